/*
 * Pre-records a live stream to a file. startPreRecord checks storage, turns on the player's
 * pre-record mode, registers a PreRecordCallback with Player and adds a listener to the shared
 * Ticker. The player then feeds packets to onPreRecord. A 40-byte packet beginning with the bytes
 * I, M, K, H starts the StreamSaver conversion into filePath, and every other packet goes through
 * inputData to the saver. Once a second the tick listener warns about low storage, and when the
 * current file reaches 512 MiB it asks the SegmentListener for a new path and switches the saver
 * to it. stopPreRecord removes the registrations and stops the saver.
 */
package hik.pm.player.core.record;

import hik.pm.gaia.error.base.ErrorPair;
import hik.pm.player.error.ErrorCodeTable;
import hik.pm.logging.StorageUtil;
import hik.pm.tool.log.Log2;

import java.io.File;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * 预录：将播放器回调的码流转换保存为录像文件
 *
 */

public class PreRecorder implements RecordListener {
    /**
     * One saver is reused across recordings; it only has a conversion handle between the arrival
     * of a header packet and a successful stop.
     */
    private StreamSaver saver = new StreamSaver();
    private int renderFlag;
    private ErrorPair lastError;
    private String filePath;
    /**
     * recording and currentFile are volatile because the tick listener on the Ticker thread and
     * the callbacks read them outside the synchronized start and stop methods.
     */
    private volatile boolean recording = false;
    private volatile File currentFile = null;
    private SegmentListener callback = null;
    private FileCallback fileListener = null;
    private Ticker.TickListener tickListener = null;
    /**
     * Holds the last length the tick listener read from currentFile; it is reset to 0 when a new
     * segment is opened.
     */
    private long fileSize = 0;
    /**
     * Limits the low-space warning to one per recording; startPreRecord clears it.
     */
    private boolean warned = false;

    public PreRecorder() {
        initTicker();
        lastError = new ErrorPair("UnknownError", -1);
    }

    /**
     * Redirects the running conversion to path. On failure the saver's error is kept and
     * currentFile is left as the caller set it (null after a rollover), so size checks pause until
     * the next start.
     */
    private boolean openFile(String path) {
        if (!saver.switchFile(path)) {
            lastError = saver.getLastError();
            return false;
        }
        fileSize = 0;
        currentFile = new File(path);
        return true;
    }

    private void initTicker() {
        tickListener = new Ticker.TickListener() {
            @Override
            public void onTick() {
                // 128 * 1024 * 1024 is 128 MiB. Because of warned, the listener is told once even
                // if space stays low on every later tick.
                if (StorageUtil.getAvailableSize() < 128 * 1024 * 1024 && !warned) {
                    warned = true;
                    if (callback != null) {
                        callback.onLowSpace();
                    }
                }
                if (currentFile == null) {
                    return;
                }
                fileSize = currentFile.length();
                // 0x20000000 bytes is 512 MiB, the size at which a segment is closed; for example,
                // a file of 600,000,000 bytes fails this check and triggers a switch.
                if (fileSize < 0x20000000) {
                    return;
                }
                // currentFile is cleared before a new path is requested. If there is no listener
                // or no path, later ticks then skip the size check instead of trying to switch
                // again every second.
                currentFile = null;
                if (callback == null) {
                    return;
                }

                String next = callback.getNextPath();
                if (next == null) {
                    return;
                }
                openFile(next);
            }
        };
    }

    public void setCallback(SegmentListener callback) {
        this.callback = callback;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * 停止预录
     *
     * @param port 播放端口
     * @return boolean false:失败 true:成功
     */
    synchronized public boolean stopPreRecord(int port) {
        if (!recording) {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            return false;
        }
        // recording is cleared first so that onPreRecord ignores packets that still arrive while
        // the player callback is being removed.
        recording = false;
        Player.getInstance().setPreRecordCallBack(port, null);
        Player.getInstance().setPreRecordFlag(port, false);
        if (!saver.stop(new StreamSaver.SaveFileCallback() {
            @Override
            public void onFileSaved(File file) {
                if (file.exists() && file.length() <= 40 && fileListener != null) {
                    fileSize = 0;
                    fileListener.onFileSaved(file);
                }
            }
        })) {
            lastError = saver.getLastError();
            Ticker.getInstance().removeListener(tickListener);
            return false;
        }
        // The ticker listener is removed whether or not the saver stops successfully.
        Ticker.getInstance().removeListener(tickListener);
        currentFile = null;
        return true;
    }

    /**
     * 开始预录
     *
     * @param port       播放端口
     * @param filePath   文件路径
     * @param header     文件头
     * @param headerSize header大小
     * @param packets    未使用
     * @param renderFlag 私有渲染标志
     * @return boolean false:失败 true:成功
     */
    synchronized public boolean startPreRecord(int port, String filePath, byte[] header,
                                               int headerSize, String packets, int renderFlag) {
        // Resetting lastError here means a failure below never reports the error left by an
        // earlier call.
        lastError = new ErrorPair("UnknownError", -1);
        if (recording) {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            return false;
        }
        if (!StorageUtil.isExternalStorageMounted()) {
            lastError = ErrorCodeTable.getInstance().dispatch(5);
            return false;
        }

        long available = StorageUtil.getAvailableSize();
        // Starting needs strictly more than 128 MiB free, the same threshold at which the tick
        // listener warns.
        if (available <= 128 * 1024 * 1024) {
            lastError = ErrorCodeTable.getInstance().dispatch(6);
            return false;
        }

        this.filePath = filePath;
        this.renderFlag=renderFlag;
        // Nothing is written yet: the saver only starts when the player delivers a header packet
        // to the registered callback.
        Player.getInstance().setPreRecordFlag(port, true);
        Player.getInstance().setPreRecordCallBack(port, new PreRecordCallback());
        warned = false;
        // currentFile points at the target path at once so the tick listener can watch its size;
        // File.length() returns 0 until the converter creates the file.
        currentFile = new File(filePath);
        Ticker.getInstance().addListener(tickListener);
        // recording becomes true only after every registration, so onPreRecord ignores any packets
        // that arrive before then.
        recording = true;
        return true;
    }

    /**
     * 输入码流进行转换
     *
     * @param dataBuffer 数据
     * @param dataSize   大小
     * @return true-成功 false-失败
     */
    public boolean inputData(byte[] dataBuffer, int dataSize) {
        // Packets are rejected when not recording. Before a header packet has started the saver,
        // the saver rejects them itself because it has no handle.
        if (!recording) {
            lastError = ErrorCodeTable.getInstance().dispatch(1);
            return false;
        }
        if (!saver.inputData(dataBuffer, dataSize)) {
            lastError = saver.getLastError();
            return false;
        }
        return true;
    }

    public ErrorPair getLastError() {
        return lastError;
    }

    public class PreRecordCallback implements PlayerCallBack.PlayerPreRecordCB {
        /**
         * Reads bytes 10 and 11 as a little-endian 16-bit value: the loop starts at the last byte
         * and shifts it up, so frame[10]=0x00 and frame[11]=0x01 give 0x0100 = 256.
         */
        private int parseVideoType(byte[] frame) {
            int result = 0;
            byte[] array = new byte[]{frame[10], frame[11]};
            for (int i = array.length - 1; i >= 0; i--) {
                result <<= 8;
                result |= (array[i] & 0xff);
            }
            return result;
        }

        /**
         * Uses the same little-endian read as parseVideoType, over bytes 12 and 13.
         */
        private int parseAudioType(byte[] frame) {
            int result = 0;
            byte[] array = new byte[]{frame[12], frame[13]};
            for (int i = array.length - 1; i >= 0; i--) {
                result <<= 8;
                result |= (array[i] & 0xff);
            }
            return result;
        }

        @Override
        public void onPreRecord(int nPort, byte[] pDataBuffer, int iDataSize) {
            if (isRecording()) {
                // Only a packet of exactly 40 bytes beginning with I, M, K, H counts as the stream
                // header; it starts a new conversion and is not fed in as data.
                if (pDataBuffer[0] == 'I' && pDataBuffer[1] == 'M' && pDataBuffer[2] == 'K' && pDataBuffer[3] == 'H' && iDataSize == 40) {
                    boolean audioSuport = true;
                    // When byte 24 is 0x81, audio counts as unsupported and type 2 is kept.
                    if (pDataBuffer[24] == (byte) 0x81) {
                        audioSuport = false;
                    }
                    // 默认PS封装
                    int mStreamEncodeType = 2;
                    Log2.info("RecordComponent", "RecordComponent pDataBuffer.length:" + pDataBuffer.length + ",iDataSize:" + iDataSize + ",mRenderPrivateFlag:" + renderFlag);
                    int videoTypeValue = parseVideoType(pDataBuffer);
                    int audioTypeValue = parseAudioType(pDataBuffer);
                    Log2.info("RecordComponent", "RecordComponent videoTypeValue:" + videoTypeValue);
                    Log2.info("RecordComponent", "RecordComponent audioTypeValue:" + audioTypeValue);
                    Log2.info("RecordComponent", "RecordComponent编码格式 TRANS_SYSTEM_MPEG2_PS");
                    // Type 5 is chosen only when renderFlag is 0, audio is supported and both
                    // parsed types are in the listed sets. For example, video 256 with audio 0
                    // selects 5, while video 2 keeps 2.
                    if (renderFlag == 0 && audioSuport && (videoTypeValue == 1 || videoTypeValue == 3 || videoTypeValue == 256 || videoTypeValue == 5) && (audioTypeValue == 28945 || audioTypeValue == 28944 || audioTypeValue == 8193 || audioTypeValue == 0)) {
                        mStreamEncodeType = 5;
                        Log2.info("RecordComponent", "RecordComponent编码格式 TRANS_SYSTEM_MPEG4");
                    }
                    // A failed start is only stored in lastError; the saver then rejects the
                    // following packets because it has no handle.
                    if (!saver.start(filePath, pDataBuffer, iDataSize, mStreamEncodeType)) {
                        lastError = saver.getLastError();
                    }
                    return;
                }
                inputData(pDataBuffer, iDataSize);
            }
        }
    }
}
