/*
 * Drives a StreamConvert conversion that writes a received stream to a file. start creates and
 * starts a converter handle from a 40-byte header, and inputData feeds packets to it using the
 * same encode type. switchFile redirects output to a new path, and stop stops and releases the
 * handle and then reports the file. handle is -1 whenever no conversion exists, and inputData and
 * stop refuse to run in that state. Every failure leaves its reason in lastError.
 */
package hik.pm.player.core.record;

import android.text.TextUtils;

import com.hik.streamconvert.StreamConvert;

import hik.pm.gaia.error.base.ErrorPair;
import hik.pm.player.error.ErrorCodeTable;
import hik.pm.logging.LogHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 码流转换保存
 *
 */

public class StreamSaver {
    /**
     * Holds a copy of the first 40 bytes of the header passed to start; inputData checks it to
     * decide whether the stream is RTP.
     */
    private byte[] header = new byte[40];
    /**
     * Converter handle returned by StreamConvert Create; -1 means there is none.
     */
    private int handle = -1;
    /**
     * Path given to start. switchFile does not change it, so stop reports the file named at start.
     */
    private String path;
    private ErrorPair lastError = new ErrorPair("UnknownError", -1);
    private boolean saveOriginal = false;
    private BufferedOutputStream outputStream = null;
    /**
     * Encode type passed to Create and to every InputData call; start overwrites the default of 5.
     */
    private int inputType = 5;

    /**
     * The RTP test is whether byte 8 of the buffer equals 0x04.
     */
    private boolean isRtpPacket(byte[] pDataBuffer) {
        return (pDataBuffer[8] == 0x04);
    }

    /**
     * The stream is flushed before it is closed so buffered bytes reach the file. An IOException
     * is only printed, and the stream reference is dropped anyway.
     */
    private void closeOutput() {
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        outputStream = null;
    }

    /**
     * Any open side file is closed first. The new file starts with the 40-byte header, and false
     * is returned if opening or that first write fails.
     */
    private boolean openOutput(String path) {
        if (outputStream != null) {
            closeOutput();
        }

        boolean result = false;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(path));
            outputStream.write(header);
            result = true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            LogHelper.warn("StreamSaver", "文件未找到！");
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.warn("StreamSaver", "写入数据头失败！");
        }
        return result;
    }

    /**
     * 设置4字节rtp包的数据长度
     *
     * @param rtpLength  数组
     * @param dataLength 数据长度
     * @return 是否成功
     */
    private boolean writeRtpLength(byte[] rtpLength, int dataLength) {
        boolean res = true;
        if (rtpLength.length != 4) {
            res = false;
            LogHelper.warn("StreamSaver", "长度不是4字节！");
        } else {
            for (int i = 0; i < 4; i += 1) {
                // Writes dataLength big-endian: i=0 takes bits 24 to 31 and i=3 takes bits 0 to 7,
                // so 1000 (0x3E8) becomes 00 00 03 E8.
                rtpLength[i] = (byte) ((dataLength >> (24 - i * 8)) & 0xff);
            }
        }
        return res;
    }

    public ErrorPair getLastError() {
        return lastError;
    }

    /**
     * 停止转换
     *
     * @return true-成功 false-失败
     */
    public boolean stop(SaveFileCallback callback) {
        if (-1 == handle) {
            lastError = ErrorCodeTable.getInstance().dispatch(7);
            return false;
        }

        // Stop must succeed before Release. If either fails, handle keeps its value, so a later
        // stop call tries again.
        if (!StreamConvert.a().Stop(handle)) {
            lastError = ErrorCodeTable.getInstance().dispatch(StreamConvert.a().getLastError());
            return false;
        }

        if (!StreamConvert.a().Release(handle)) {
            lastError = ErrorCodeTable.getInstance().dispatch(StreamConvert.a().getLastError());
            return false;
        }
        handle = -1;
        // 关闭文件
        if (saveOriginal) {
            closeOutput();
        }
        // The file is reported only once the conversion has stopped and written it.
        if (callback != null && path != null) {
            callback.onFileSaved(new File(path));
        }
        return true;
    }

    /**
     * 手动切换录像文件
     *
     * @param path 文件路径
     * @return true-成功 false-失败
     */
    public boolean switchFile(String path) {
        if (TextUtils.isEmpty(path)) {
            lastError = ErrorCodeTable.getInstance().dispatch(7);
            return false;
        }

        if (!StreamConvert.a().ManualSwitch(handle, path)) {
            lastError = ErrorCodeTable.getInstance().dispatch(StreamConvert.a().getLastError());
            return false;
        }
        return true;
    }

    /**
     * 码流转换
     *
     * @param sdcardPath       sdcard路径
     * @param headerBuf        包头 40字节
     * @param length           包头长度
     * @param streamEncodeType StreamConvert type
     * @return true-成功 false-失败
     */
    public boolean start(final String sdcardPath, final byte[] headerBuf, final int length, int streamEncodeType) {
        // Copies exactly 40 bytes, so headerBuf must hold at least that many or arraycopy throws;
        // length is the value Create receives.
        System.arraycopy(headerBuf, 0, header, 0, header.length);
        inputType = streamEncodeType;

        this.path = sdcardPath;
        if (saveOriginal) {
            LogHelper.warn("StreamSaver", "保存原始码流...");
            openOutput(sdcardPath+".OriginalStream");
        }

        LogHelper.warn("StreamSaver", "StreamSaver rtp: " + isRtpPacket(headerBuf));
        handle = StreamConvert.a().Create(headerBuf, length, inputType);
        if (-1 == handle) {
            LogHelper.logPlayError(new Throwable("StreamConvert create() fail"));
            lastError = ErrorCodeTable.getInstance().dispatch(StreamConvert.a().getLastError());
            return false;
        }

        // If Start fails, the created handle is released and reset to -1 so that inputData and
        // stop treat the saver as idle.
        if (!StreamConvert.a().Start(handle, null, sdcardPath)) {
            StreamConvert.a().Release(handle);
            handle = -1;
            LogHelper.logPlayError(new Throwable("StreamConvert Start() fail"));
            lastError = ErrorCodeTable.getInstance().dispatch(StreamConvert.a().getLastError());
            return false;
        }
        LogHelper.warn("StreamSaver", "StreamSaverStreamConvert start() succ");
        return true;
    }

    /**
     * 输入码流进行转换
     *
     * @param dataBuffer 数据
     * @param dataSize   大小
     * @return 是否成功 true-成功 false-失败
     */
    public boolean inputData(byte[] dataBuffer, int dataSize) {
        if (-1 == handle) {
            lastError = ErrorCodeTable.getInstance().dispatch(7);
            return false;
        }

        if (saveOriginal) {
            if (outputStream != null) {
                try {
                    // In the raw copy, each packet of an RTP stream is preceded by its 4-byte
                    // length.
                    if (isRtpPacket(header)) {
                        byte[] dataLengthArr = new byte[4];
                        writeRtpLength(dataLengthArr, dataSize);
                        try {
                            outputStream.write(dataLengthArr);
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogHelper.warn("StreamSaver", "RTP包写入4字节长度失败！");
                            return false;
                        }
                    }

                    outputStream.write(dataBuffer, 0, dataSize);
                } catch (IOException e) {
                    e.printStackTrace();
                    LogHelper.warn("StreamSaver", "原始数据写入失败！");
                    return false;
                }
            }
        }

        // Packets always reach the converter here unless a raw write above failed, in which case
        // the method returns first and that packet is not converted.
        if (!StreamConvert.a().InputData(handle, inputType, dataBuffer, dataSize)) {
            lastError = ErrorCodeTable.getInstance().dispatch(StreamConvert.a().getLastError());
            return false;
        }
        return true;
    }

    public interface SaveFileCallback {
        void onFileSaved(File file);
    }
}
