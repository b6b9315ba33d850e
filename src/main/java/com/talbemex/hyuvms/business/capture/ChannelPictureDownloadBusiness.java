/*
 * Refreshes the preview picture of each local channel in a list, reusing a saved picture that is
 * under an hour old and otherwise capturing a new one from the device. downloadPictures runs three
 * RxJava map stages on an IO thread. The first finds a saved picture path, the second decides
 * whether a capture is needed and builds a CaptureInfo, and the third captures and saves.
 * Capturing uses queryAbilityXml and parseResolutionIndex to pick the picture size, then
 * capturePicture and savePicture. Registered PictureDownloadListener objects are then told on the
 * main thread about each channel whose note ends up holding a non-empty picture path.
 */
package com.talbemex.hyuvms.business.capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.c.channel.ChannelPictureManager;
import com.talbemex.hyuvms.c.channel.PictureRecord;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.util.AppPaths;
import com.talbemex.hyuvms.util.ByteUtils;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.INT_PTR;
import com.hikvision.netsdk.NET_DVR_JPEGPARA;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ChannelPictureDownloadBusiness{

    /**
     * 获取列表中的最小值，列表为空时返回-1
     */
    private int findMinValue(List<Integer> list) {
        // An empty list returns -1, the same value parseResolutionIndex uses for failure.
        if (list.size() < 1) {
            return -1;
        }
        // Starting at Integer.MAX_VALUE means any stored value replaces it; for example [5, 2, 9]
        // returns 2.
        int miniNum = Integer.MAX_VALUE;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) < miniNum) {
                miniNum = list.get(i);
            }
        }
        return miniNum;
    }

    /**
     * 实例
     */
    private static ChannelPictureDownloadBusiness instance;

    /**
     * Lazily creates the single instance; the method lock keeps two threads from each building
     * one.
     */
    public static synchronized ChannelPictureDownloadBusiness getInstance() {
        if (instance == null) {
            instance = new ChannelPictureDownloadBusiness();
        }
        return instance;
    }

    /**
     * 图片下载监听接口
     */
    public static interface PictureDownloadListener {
        /**
         * Called on the main thread with the channel whose note holds the picture path, plus the
         * cloudReplay flag and replay start time passed to downloadPictures.
         */
        void onPictureDownloaded(LocalChannel channel, boolean cloudReplay, long playbackTime);
    }

    private static String TAG = "ChannelPictureDownloadBusiness";
    /**
     * Shared between the IO-thread pipeline's callers and the main-thread notifier, so every
     * access locks on the list itself.
     */
    private ArrayList<PictureDownloadListener> listeners = new ArrayList<PictureDownloadListener>();

    /**
     * 创建本地图片文件，失败时返回null
     */
    private File createFileIfMissing(String filePath) {
        // An existing file is returned unchanged and is overwritten later by savePicture; null
        // only comes back when creation throws.
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            }
        }
        return file;
    }


    /**
     * 生成查询通道抓图能力集的XML
     */
    private String buildJpegAbilityXml(int channelNO) {
        // Stays null if building or serialising the DOM throws, and queryAbilityXml treats null as
        // failure.
        String result = null;
        try {
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            // For channel number 5 the output is the element JpegCaptureAbility with version 2.0
            // wrapping one channelNO element holding 5.
            Element jpegRootElement = document.createElement("JpegCaptureAbility");
            jpegRootElement.setAttribute("version", "2.0");
            Element mainElement = document.createElement("channelNO");
            mainElement.setTextContent(String.valueOf(channelNO));
            jpegRootElement.appendChild(mainElement);
            document.appendChild(jpegRootElement);

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            DOMSource source = new DOMSource(document);
            transformer.setOutputProperty("encoding", "UTF-8");
            // The XML declaration is left out, so the string starts directly with the root
            // element.
            transformer.setOutputProperty("omit-xml-declaration", "yes");
            StringWriter sw = new StringWriter();
            StreamResult result0 = new StreamResult(sw);
            transformer.transform(source, result0);
            result = sw.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取通道的抓图能力集XML
     */
    private String queryAbilityXml(DeviceSession session, LocalChannel channel) {
        boolean isSuccess = false;
        String vvca = null;
        // Returns null before any SDK call when the session is not monitored.
        if (!LocalDeviceBusiness.getInstance().isMonitored(session)) {
            return vvca;
        }
        byte[] bytesInput = null;
        try {
            // channel.getType() is the channel number placed in the request XML, the same value
            // later used as the capture channel and in the picture file name.
            vvca = buildJpegAbilityXml(channel.getType());
            if (vvca == null) {
                return null;
            }
            bytesInput = vvca.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Encoding failure releases the session's channel before giving up, as the SDK failure
            // paths below also do.
            LocalDeviceBusiness.getInstance().removeChannel(session);
            return null;
        }
        // 输出参数
        byte[] vvca_bytesOutput = new byte[128 * 1024];
        INT_PTR iPicSize = new INT_PTR();

        // The output buffer is fixed at 128 KB; the SDK writes the reply there and its length into
        // iPicSize, which is not read afterwards.
        isSuccess = HCNetSDK.getInstance().NET_DVR_GetXMLAbility(session.getChannelLimit(),
                15, bytesInput, bytesInput.length,
                vvca_bytesOutput, 128 * 1024, iPicSize);
        if (!isSuccess) {
            // Only error 1001 gets a second attempt with ability type 1026 and a fresh 128 KB
            // buffer; any other error, or a failed retry, returns null.
            if (1001 == HCNetSDK.getInstance().NET_DVR_GetLastError()) {
                vvca_bytesOutput = new byte[128 * 1024];
                iPicSize = new INT_PTR();
                isSuccess = HCNetSDK.getInstance().NET_DVR_GetXMLAbility(session.getChannelLimit(),
                        1026, bytesInput, bytesInput.length,
                        vvca_bytesOutput, 128 * 1024 , iPicSize);
                if (!isSuccess) {
                    LocalDeviceBusiness.getInstance().removeChannel(session);
                    return null;
                }
            } else {
                LocalDeviceBusiness.getInstance().removeChannel(session);
                return null;
            }
        }
        // Marked loaded only after one of the two SDK calls has succeeded.
        channel.getCapability().loaded = true;
        LocalDeviceBusiness.getInstance().removeChannel(session);
        // The unused tail of the 128 KB buffer is zero-filled, so trailing nulls are cut before
        // the bytes become a string in the platform default charset.
        byte[] buf = ByteUtils.trimNulls(vvca_bytesOutput);
        String strJpegXml = null;
        if (buf != null) {
            strJpegXml = new String(buf);
        }
        return strJpegXml;
    }

    /**
     * 压缩抓取的图片并保存到本地
     */
    private void savePicture(CaptureInfo info, LocalChannel channel,
                             byte[] picture) {

        InputStream in = null;
        FileOutputStream out = null;
        // Created before decoding, so an empty file can be left behind if decoding or compressing
        // later throws.
        File file = createFileIfMissing(info.getPath());
        in = new ByteArrayInputStream(picture);
        try {
            // Any failure here, including a null bitmap when the bytes are not a picture, lands in
            // the catch, which clears the channel note.
            Bitmap bm = BitmapFactory.decodeStream(in);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Re-encoding at quality 100 measures the size; the check below uses integer
            // kilobytes, so only output above 1024 KB, about 1,049,600 bytes or more, is
            // re-encoded at quality 50.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
            //大小超过1MB压缩
            if (os.toByteArray().length / 1024 > 1024) {
                //清空os
                os.reset();
                bm.compress(Bitmap.CompressFormat.JPEG, 50, os);
            }
            // A bounds-only decode of the re-encoded bytes reads the width and height without
            // allocating pixels.
            ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeStream(is, null, options);
            // 重新设置标志
            options.inJustDecodeBounds = false;

            // The sample size scales the longer side toward 144 wide or 176 high; for 704 by 576,
            // 704 / 144 = 4.88 truncates to 4, giving about 176 by 144. A square picture matches
            // neither branch and keeps 1.
            int w = options.outWidth;
            int h = options.outHeight;
            int inSampleSize = 1;
            if (w > h && w > 144f) {
                inSampleSize = (int) (options.outWidth / 144f);
            } else if (w < h && h > 176f) {
                inSampleSize = (int) (options.outHeight / 176f);
            }
            if (inSampleSize <= 0) {
                inSampleSize = 1;
            }
            options.inSampleSize = inSampleSize;
            in = new ByteArrayInputStream(os.toByteArray());
            // Decodes from the start of the re-encoded bytes with the computed sample size; the
            // earlier stream was consumed by the bounds decode.
            Bitmap targetBitmap = BitmapFactory.decodeStream(in, null, options);
            // With no file the scaled bitmap is dropped and the note keeps whatever path the first
            // stage set.
            if (file != null){
                out = new FileOutputStream(file);
                targetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                Log.i(TAG, "下载成功");
                // Setting the note to the new path is what makes the subscriber notify listeners
                // for this channel.
                channel.setNote(info.getPath());
                // Registers the picture under the device serial; the first pipeline stage later
                // looks it up by channel title and file name.
                ChannelPictureManager.getInstance().addPicture(info.getDevice().getSerial(),
                        file.getName(), file.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.e(TAG, "图片保存或压缩失败");
            channel.setNote("");
        } finally {
            // Both streams are closed even when decoding or writing threw; out stays null if the
            // file was never opened.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 抓图，缓冲区不足时扩大缓冲区后重试
     */
    private void capturePicture(CaptureInfo info, final LocalChannel channel,
                                byte[] picture, int outBufferLength) {
        boolean isSuccess = false;
        INT_PTR iPicSize = new INT_PTR();

        // The capture writes into picture up to outBufferLength bytes, using the device's channel
        // limit as the handle and the channel type as channel number.
        isSuccess = HCNetSDK.getInstance().NET_DVR_CaptureJPEGPicture_NEW(info.getDevice().getChannelLimit(),
                channel.getType(), info.getJpegParams(), picture, outBufferLength, iPicSize);
        /*如果抓图成功则保存图片*/
        if (isSuccess) {
            // The whole buffer is passed on; BitmapFactory reads the picture from the start and
            // ignores the bytes after it.
            savePicture(info, channel, picture);
        } else {
            int errCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
            Log.i(TAG, "download error is" + errCode + "channel message" + "channelNo:"
                    + channel.getType() + "DBID：" + channel.getChannelId());

            // Error 43 retries recursively with a buffer four times larger, for example 101376
            // bytes becoming 405504, as long as wPicQuality stays below 20054016.
            if (errCode == 43) {
                outBufferLength *= 4;
                if (info.getJpegParams().wPicQuality < 20054016)
                    capturePicture(info, channel, new byte[outBufferLength], outBufferLength);
            } else {
                // Any other error clears the note so the subscriber skips this channel.
                channel.setNote("");
            }
        }
    }


    /**
     * 匹配图片规格
     */
    private int getBufferSizeForQuality (int resolution){
        int outBufferLength;
        // Maps a picture size index to a starting capture buffer size in bytes; index 0 gives 176
        // * 144 * 4 = 101376, and indexes not listed, such as 9 or 19, use the default.
        switch (resolution) {
            case 0:
                outBufferLength = 176 * 144 * 4;
                break;
            case 1:
                outBufferLength = 25344;
                break;
            case 2:
                outBufferLength = 532224;
                break;
            case 3:
                outBufferLength = 1920000;
                break;
            case 4:
                outBufferLength = 500 * 240 * 4;
                break;
            case 5:
                outBufferLength = 640 * 360 * 4;
                break;
            case 6:
                outBufferLength = 307200;
                break;
            case 7:
                outBufferLength = 1228800;
                break;
            case 8:
                outBufferLength = 1440000;
                break;
            case 10:
                outBufferLength = 4915200;
                break;
            case 11:
                outBufferLength = 486400;
                break;
            case 12:
                outBufferLength = 1536 * 512 * 4;
                break;
            case 13:
                outBufferLength = 5013504;
                break;
            case 14:
                outBufferLength = 2937600;
                break;
            case 15:
                outBufferLength = 1958400;
                break;
            case 16:
                outBufferLength = 786432;
                break;
            case 17:
                outBufferLength = 1310720;
                break;
            case 18:
                outBufferLength = 552960;
                break;
            case 20:
                outBufferLength = 331776;
                break;
            case 21:
                outBufferLength = 2359296;
                break;
            case 22:
                outBufferLength = 3686400;
                break;
            default:
                outBufferLength = 2073600;
                break;
        }
        return outBufferLength;
    }

    /**
     * 解析能力集XML，返回手动抓图支持的最小分辨率索引，失败返回-1
     */
    private int parseResolutionIndex(String xml) {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                .newInstance();
        DocumentBuilder documentBuilder = null;
        Document document = null;
        InputSource is = null;
        int resolutionIndex = -1;
        // A null or empty reply, which queryAbilityXml returns on failure, gives -1 without
        // parsing.
        if (xml == null || "".equals(xml)) {
            return resolutionIndex;
        }
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            is = new InputSource(new StringReader(xml));
            document = documentBuilder.parse(is);
            document.normalize();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return resolutionIndex;
        } catch (SAXException e) {
            e.printStackTrace();
            return resolutionIndex;
        } catch (IOException e) {
            e.printStackTrace();
            return resolutionIndex;
        }
        // Only the first ManualCapture element is read; a reply without one gives -1.
        NodeList resolutionNodeList = document.getElementsByTagName("ManualCapture");
        if (resolutionNodeList == null || resolutionNodeList.getLength() < 1) {
            return -1;
        }
        Element rootElement = (Element) resolutionNodeList.item(0);
        //分辨率节点列表
        NodeList indexNodeList = rootElement.getElementsByTagName("ResolutionEntry");
        if (indexNodeList == null || indexNodeList.getLength() < 1) {
            return -1;
        }
        // Each ResolutionEntry contributes the text of its first index child; entries without one
        // are skipped. Text that is not an integer throws NumberFormatException, which this method
        // does not catch.
        List<Integer> resolutionList = new ArrayList<>();
        for (int i = 0; i < indexNodeList.getLength(); i++) {
            rootElement = (Element) indexNodeList.item(i);
            NodeList res = rootElement.getElementsByTagName("index");
            if (res != null && res.getLength() >= 1) {
                String resolution = res.item(0).getFirstChild().getNodeValue();
                resolutionList.add(Integer.valueOf(resolution));
            }
        }
        if (resolutionList.size() < 1) {
            return -1;
        } else {
            // The smallest index wins; entries 3, 1 and 5 give 1.
            resolutionIndex = findMinValue(resolutionList);
        }
        return resolutionIndex;
    }

    /**
     * A null listener is ignored, while the same listener can be added twice and is then notified
     * twice per picture.
     */
    public void addListener(PictureDownloadListener listener) {
        synchronized (listeners) {
            if (listener != null) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Channels are handled one at a time in list order on an RxJava IO thread, so device calls
     * here block only that thread.
     */
    public void downloadPictures(final ArrayList<LocalChannel> channels, final boolean cloudReplay, final long replayStartTime) {
        Observable.from(channels)
                //预处理本地图片信息
                .map(new Func1<LocalChannel, LocalChannel>() {
                    @Override
                    public LocalChannel call(LocalChannel localChannel) {
                        // A null returned by any stage flows through the later stages as null and
                        // is dropped by the subscriber, so one skipped channel does not stop the
                        // rest.
                        if(localChannel == null){
                            return null;
                        }

                        // Channels with channel number 3 skip capture entirely.
                        if(localChannel.getChannelNo() == 3){
                            return null;
                        }

                        String picturePath = "";
                        boolean ifHasMatch = false;
                        // Searches the stored names for the channel title, then that name's
                        // records for a file named by the channel type padded to three digits plus
                        // .jpg, so type 7 matches 007.jpg.
                        for(String name: ChannelPictureManager.getInstance().getChannelNames()){
                            if(name.equals(localChannel.getTitle())){
                                for(PictureRecord pictureRecord: ChannelPictureManager.getInstance().getPictures(localChannel.getTitle())){
                                    if(pictureRecord.getFileName().equals(String.format(Locale.getDefault(),
                                            "%03d", localChannel.getType()) + ".jpg")){
                                        picturePath = pictureRecord.getPath();
                                        ifHasMatch = true;
                                        break;
                                    }
                                }
                            }

                            //已经找到匹配的图片
                            if(ifHasMatch){
                                break;
                            }
                        }
                        // An empty string means no saved picture; the next stage then captures.
                        localChannel.setNote(picturePath);
                        return localChannel;
                    }

                })

                //生成任务处理列表
                .map(new Func1<LocalChannel, CaptureInfo>() {
                    @Override
                    public CaptureInfo call(LocalChannel localChannel) {
                        if(localChannel == null){
                            return null;
                        }
                        CaptureInfo captureInfo = null;
                        // The saved picture is reused only if its path is non-empty, the file
                        // exists, is not empty and was modified within the last 3,600,000 ms (one
                        // hour).
                        File oldFile = new File(localChannel.getNote());
                        long nowDate = System.currentTimeMillis();
                        //图片有效且一小时之内，不再更新图片
                        if(oldFile.exists() && !localChannel.getNote().equals("")
                                && nowDate - oldFile.lastModified() <= 60* 60 * 1000
                                && oldFile.length() != 0){
                            // A CaptureInfo with a null device tells the third stage to return the
                            // channel untouched so listeners get the saved path.
                            captureInfo = new CaptureInfo(null, null, null, localChannel);

                        } else {
                            //更新图片
                            DeviceSession session = new DeviceSession();
                            // The last session whose device id equals the channel id is used; with
                            // no match a fresh DeviceSession goes to queryAbilityXml.
                            for (DeviceSession s : DeviceManager.getInstance().getDevices()) {
                                if (s.getDeviceId() != localChannel.getChannelId()) {
                                    continue;
                                }
                                session = s;
                            }
                            String resolution = queryAbilityXml(session, localChannel);
                            // A failed ability query or a reply without usable indexes gives -1,
                            // which yields a null CaptureInfo and no capture for this channel.
                            int resolutionIndex = parseResolutionIndex(resolution);
                            if(resolutionIndex != -1){
                                NET_DVR_JPEGPARA jpegpara = new NET_DVR_JPEGPARA();
                                // The lowest supported resolution index goes into wPicSize and
                                // also selects the initial buffer size.
                                jpegpara.wPicSize = (short)resolutionIndex;
                                // Quality value 2 stays fixed for every capture made here.
                                jpegpara.wPicQuality = 2;
                                // The target path comes from the channel type's folder and the
                                // session serial; savePicture writes to it and stores it as the
                                // note.
                                String folder = AppPaths.getChannelDirectory(localChannel.getType());
                                String path = AppPaths.buildPicturePath(session.getSerial(), folder, true);
                                captureInfo = new CaptureInfo(session, jpegpara, path, localChannel);
                            }
                        }
                        return captureInfo;
                    }
                })

                //执行抓图
                .map(new Func1<CaptureInfo, LocalChannel>() {
                    @Override
                    public LocalChannel call(CaptureInfo captureInfo) {
                        if(captureInfo == null){
                            return null;
                        }

                        LocalChannel channel = captureInfo.getConfig();

                        // The cached-picture case from the previous stage; no device call is made.
                        if(captureInfo.getDevice() == null){

                            return channel;

                        }else{

                            // Sessions that are not monitored produce null, so no listener is told
                            // about this channel.
                            if (!LocalDeviceBusiness.getInstance().isMonitored(captureInfo.getDevice())){
                                return null;
                            }

                            if (channel == null) {
                                return null;
                            }
                            // The first attempt is sized from the index stored in wPicSize;
                            // capturePicture grows the buffer itself if the SDK reports it too
                            // small.
                            int outBufferLength = getBufferSizeForQuality(captureInfo.getJpegParams().wPicSize);
                            Log.i(TAG, "outBufferLength is" + outBufferLength);
                            byte[] picture = new byte[outBufferLength];
                            capturePicture(captureInfo, channel, picture, outBufferLength);
                            // Runs after capturePicture, including its retries, has returned.
                            LocalDeviceBusiness.getInstance().removeChannel(captureInfo.getDevice());
                            return channel;
                        }
                    }
                })

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                //执行监听器
                .subscribe(new Action1<LocalChannel>() {
                    @Override
                    public void call(LocalChannel channel) {
                        //下载图片失败
                        if (channel == null || channel.getNote()== null ||
                                "".equals(channel.getNote().trim())) {
                            // A null channel or a blank note means neither a cached nor a new
                            // picture is available.
                            return;
                        }

                        // Listeners run on the main thread while the list lock is held. They are
                        // called from a copy, so adding or removing a listener from inside
                        // onPictureDownloaded does not disturb this round of notifications.
                        synchronized (listeners) {
                            for (PictureDownloadListener l : new ArrayList<PictureDownloadListener>(listeners)) {
                                l.onPictureDownloaded(channel, cloudReplay,
                                        replayStartTime);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Only logged; an exception in any stage ends the stream, so later
                        // channels in the list are not processed.
                        Log.e(TAG, "downLoad picture occurs error");
                    }
                });
    }

    public void removeListener(PictureDownloadListener listener) {
        synchronized (listeners) {
            // Removes one occurrence, so a listener added twice stays registered once.
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

}
