// Stand-in for the phone-side audio engine SDK (AudioEngine): capture yields encoded silence frames of the configured codec on a background thread; no native code, no sound device.
package com.hikvision.audio;

/**
 * Capture needs open, capture parameters and a callback first; a daemon thread then hands the
 * callback a copy of one fixed frame every 20 ms until stopRecord clears it, where the real engine
 * delivers microphone audio. Data given to inputData is only counted by length and reaches no
 * sound output, unlike the real engine, which plays it.
 */
public class AudioEngine {
    // results
    static final int OK = 0, NOT_OPEN = 1, PARAM_ERROR = 2, ORDER_ERROR = 3;

    private final int mode;
    private boolean open, playing;
    private AudioCodecParam record, play;
    private AudioEngineCallBack.RecordDataCallBack recordCallBack;
    private volatile Thread recorder;
    private long played;

    public AudioEngine(int mode) {
        this.mode = mode;
    }

    public synchronized int open() {
        if (open) return ORDER_ERROR;
        open = true;
        return OK;
    }

    public synchronized int close() {
        if (!open) return NOT_OPEN;
        stopRecord();
        stopPlay();
        open = false;
        return OK;
    }

    /** dir 1 capture, 2 playback */
    public synchronized int setAudioParam(AudioCodecParam p, int dir) {
        if (!open) return NOT_OPEN;
        if (p == null || p.nCodecType < 1 || p.nCodecType > 6 || p.nSampleRate < 8000 || p.nSampleRate > 48000
                || p.nBitWidth != 2 || p.nChannel != 1 || (dir != 1 && dir != 2)) return PARAM_ERROR;
        AudioCodecParam c = new AudioCodecParam();
        c.nCodecType = p.nCodecType;
        c.nSampleRate = p.nSampleRate;
        c.nBitRate = p.nBitRate;
        c.nBitWidth = p.nBitWidth;
        c.nChannel = p.nChannel;
        if (dir == 1) record = c;
        else play = c;
        return OK;
    }

    public synchronized int setAudioCallBack(AudioEngineCallBack.RecordDataCallBack cb, int type) {
        if (!open) return NOT_OPEN;
        if (type != 2) return PARAM_ERROR;
        recordCallBack = cb;
        return OK;
    }

    public synchronized int startPlay() {
        if (!open) return NOT_OPEN;
        if (play == null || playing) return ORDER_ERROR;
        playing = true;
        return OK;
    }

    public synchronized int stopPlay() {
        if (!playing) return ORDER_ERROR;
        playing = false;
        return OK;
    }

    public synchronized int inputData(byte[] data, int len) {
        if (!playing) return ORDER_ERROR;
        if (data == null || len <= 0 || len > data.length) return PARAM_ERROR;
        played += len;
        return OK;
    }

    /** one 20 ms frame every 20 ms */
    public synchronized int startRecord() {
        if (!open) return NOT_OPEN;
        if (record == null || recordCallBack == null || recorder != null) return ORDER_ERROR;
        final AudioCodecParam c = record;
        final AudioEngineCallBack.RecordDataCallBack cb = recordCallBack;
        int bytes = c.nCodecType <= 2 ? c.nSampleRate / 50 : Math.max(1, c.nBitRate / 8 / 50);
        final byte[] frame = new byte[bytes];
        java.util.Arrays.fill(frame, (byte) (c.nCodecType == 1 ? 0xD5 : c.nCodecType == 2 ? 0xFF : 0));
        Thread t = new Thread(() -> {
            try {
                while (recorder == Thread.currentThread()) {
                    Thread.sleep(20);
                    if (recorder == Thread.currentThread()) cb.onRecordDataCallBack(frame.clone(), frame.length);
                }
            } catch (InterruptedException ignored) {
            }
        }, "audio-record");
        t.setDaemon(true);
        recorder = t;
        t.start();
        return OK;
    }

    public synchronized int stopRecord() {
        Thread t = recorder;
        if (t == null) return ORDER_ERROR;
        recorder = null;
        t.interrupt();
        return OK;
    }
}
