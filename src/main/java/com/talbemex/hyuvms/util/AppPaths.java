package com.talbemex.hyuvms.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用文件路径: pictures, records, thumbnails, channel pictures and firmware packages, all under
 * one folder of the external storage.
 */
public class AppPaths {
	private static final String ROOT_NAME = "HYUVMS";

	private static String getRoot() {
		return Environment.getExternalStorageDirectory().getPath() + File.separator + ROOT_NAME;
	}

	/** 抓图目录 */
	public static String getPictureDir() {
		return getRoot() + File.separator + "Pictures";
	}

	/** 录像目录 */
	public static String getRecordDir() {
		return getRoot() + File.separator + "Records";
	}

	private static String getThumbnailDir() {
		return getRoot() + File.separator + "Thumbnails";
	}

	/** 通道封面图目录: one folder per device serial, one "%03d.jpg" per channel */
	public static String getChannelPictureDir() {
		return getRoot() + File.separator + "ChannelPictures";
	}

	/** 固件升级包缓存目录 */
	public static String getDownloadDir() {
		return getRoot() + File.separator + "Firmware";
	}

	private static String timeStamp() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	/** Name of a capture or record: "<camera>_<channel>_<time>", as PlayerController parses it back. */
	public static String buildPictureName(String cameraName, int channel) {
		return cameraName + "_" + channel + "_" + timeStamp();
	}

	public static String newPictureName() {
		return timeStamp() + ".jpg";
	}

	public static String getPicturePath(String picName) {
		return inDir(getPictureDir(), picName + ".jpg", true);
	}

	/** Record file of a recording. */
	public static String buildDirPath(String baseName, boolean create) {
		return inDir(getRecordDir(), baseName + ".mp4", create);
	}

	/** Thumbnail of a capture or a record, named after it. */
	public static String buildImagePath(String baseName, boolean create) {
		return inDir(getThumbnailDir(), baseName + ".jpg", create);
	}

	public static String getChannelDirectory(int channelNo) {
		return String.format(Locale.US, "%03d", channelNo);
	}

	public static String buildPicturePath(String serial, String name, boolean create) {
		return inDir(getChannelPictureDir() + File.separator + serial, name + ".jpg", create);
	}

	private static String inDir(String dir, String fileName, boolean create) {
		if (create) {
			createDirectory(dir);
		}
		return dir + File.separator + fileName;
	}

	/** mkdirs; true when the directory exists afterwards. */
	public static boolean createDirectory(String dir) {
		File file = new File(dir);
		return file.isDirectory() || file.mkdirs();
	}

	/** Lower-case hex MD5 of the file, "" when it can't be read. */
	public static String getFileMd5(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
