/*
 * Lazily created singleton that writes a preview frame to disk, either as a 264×264 JPEG thumbnail
 * or as the raw frame bytes. Both save methods first obtain the target through createFile, then
 * stream into it and close the stream in finally. On any exception they delete the file and return
 * false.
 */
package com.talbemex.hyuvms.business.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import hik.pm.liveview.FrameData;

public class ImageSaver {
    private static ImageSaver instance;
    private ImageSaver() {
    }

    public static synchronized ImageSaver getInstance() {
        if (instance == null) {
            instance = new ImageSaver();
        }
        return instance;
    }

    /**
     * Target pixel count for the thumbnail; it equals THUMBNAIL_WIDTH times THUMBNAIL_HEIGHT.
     */
    private static final int THUMBNAIL_AREA = 264 * 264;
    private static final int THUMBNAIL_WIDTH = 88 * 3;
    private static final int THUMBNAIL_HEIGHT = 88 * 3;

    private Bitmap decodeScaledBitmap(byte[] data, int length, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The sample size is roughly the square root of the area ratio: a 1920×1080 frame gives
        // 2073600 / 69696 = 29, whose root 5.39 minus 0.5 truncates to 4. Frames smaller than the
        // thumbnail area give 0, which the decoder treats as 1.
        int imageArea = width * height;
        // integer division, as the sample size only needs a rough ratio
        options.inSampleSize = (int) Math.abs(Math.sqrt(imageArea / THUMBNAIL_AREA) - 0.5);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length, options);
        // The decoded image is stretched to exactly 264×264 whatever its aspect ratio.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, true);
        if (thumb == null) {
            return null;
        }

        return thumb;
    }

    /**
     * Returns the file for the path, creating it empty if missing; an existing file is returned as
     * it is and later truncated by FileOutputStream. Returns null if creation throws, for example
     * when the parent directory does not exist.
     */
    private File createFile(String imagePath) {
        File localPath = new File(imagePath);
        if (!localPath.exists()) {
            try {
                localPath.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                localPath = null;
            }
        }

        return localPath;
    }

    public boolean saveImage(FrameData frameData, String path) {
        boolean isSuc = true;
        File file = createFile(path);
        Bitmap bitmap = null;
        if (file != null) {
            FileOutputStream fos = null;
            try {
                // The frame's frameType and frameFlags fields are passed as the width and height
                // used to pick the sample size.
                bitmap = decodeScaledBitmap(frameData.data, frameData.length, frameData.frameType, frameData.frameFlags);
                fos = new FileOutputStream(file);
                // A null thumbnail leaves the file empty while the method still returns true.
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuc = false;
                file.delete();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            isSuc = false;
        }

        return isSuc;
    }

    public boolean saveRawData(FrameData frameData, String path) {
        boolean isSuc = true;
        File file = createFile(path);
        if (file != null) {
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(file);
                // Writes only the first length bytes of the buffer, unchanged.
                fos.write(frameData.data, 0, frameData.length);
            } catch (Exception e) {
                e.printStackTrace();
                isSuc = false;
                file.delete();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        } else {
            isSuc = false;
        }

        return isSuc;
    }
}
