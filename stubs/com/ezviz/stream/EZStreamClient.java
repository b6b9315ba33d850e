// Stand-in for the cloud stream SDK's stream session EZStreamClient: streams a simulated device (found by serial in sim.SimDevices) in the stand-in stream format on a background thread.
package com.ezviz.stream;

import java.text.SimpleDateFormat;
import java.util.Locale;

import sim.SimDevices;
import sim.SimDevices.Channel;
import sim.SimDevices.Device;
import sim.SimMedia;

/**
 * Streams a device found by serial in sim.SimDevices instead of opening a network session as the
 * cloud SDK does: each start checks that device, its channel and one token from the shared
 * manager, then a daemon thread hands the callback a header and one packet per frame until stopped
 * or until a playback's recorded span ends.
 */
public class EZStreamClient {
    // results
    static final int OK = 0, TOKEN_NEEDED = 7, PARAM_ERROR = 2, DEVICE_OFFLINE = 3, ORDER_ERROR = 5, CHANNEL_ERROR = 4;

    private final EZStreamClientManager manager;
    private final InitParam param;
    private volatile EZStreamCallback callback;
    private volatile Thread preview, playback;
    private boolean talking;

    EZStreamClient(EZStreamClientManager manager, InitParam param) {
        this.manager = manager;
        this.param = param;
    }

    public void setCallback(EZStreamCallback cb) {
        callback = cb;
    }

    private int check() {
        Device d = SimDevices.lookup(param.szDevSerial);
        if (d == null || !d.online) return DEVICE_OFFLINE;
        if (channel(d) == null) return CHANNEL_ERROR;
        if (param.iStreamInhibit != 0) return PARAM_ERROR;
        if (manager.takeToken() == null) return TOKEN_NEEDED;
        return OK;
    }

    /** the cloud device's camera numbers (1..n) are the device's channels in order (an NVR's IP channels start at 33) */
    private Channel channel(Device d) {
        int i = param.iChannelNumber - 1;
        return i >= 0 && i < d.channels.size() ? d.channels.get(i) : null;
    }

    private Thread run(final long from, final long to) {
        final Device d = SimDevices.lookup(param.szDevSerial);
        final Channel c = channel(d);
        final int[] comp = param.iStreamType == 2 ? new int[]{c.compression[3], c.compression[4]} : c.compression;
        int[] wh = SimDevices.size(comp[0]);
        final byte[] header = SimMedia.header(wh[0], wh[1], comp[1], true, d.encrypted ? d.verificationCode : null);
        Thread t = new Thread(() -> {
            Thread self = Thread.currentThread();
            try {
                send(1, header);
                long t0 = from;
                for (int frame = 0; self == preview || self == playback; frame++) {
                    // a playback's frames after its first go as fast as the reader takes them
                    if (to == 0 || frame == 0) Thread.sleep(1000 / comp[1]);
                    long now;
                    if (to > 0) {
                        t0 = next(c, t0);
                        if (t0 >= to) {
                            send(100, new byte[0]);
                            return;
                        }
                        now = t0;
                        t0 += 1000 / comp[1];
                    } else {
                        now = System.currentTimeMillis() + d.clockOffset;
                    }
                    send(2, SimMedia.packet(c.no, frame, now));
                }
            } catch (InterruptedException ignored) {
            }
        }, "ezstream");
        t.setDaemon(true);
        return t;
    }

    private static long next(Channel c, long t) {
        long n = Long.MAX_VALUE;
        for (long[] r : c.records) {
            if (t >= r[0] && t < r[1]) return t;
            if (r[0] > t) n = Math.min(n, r[0]);
        }
        return n;
    }

    private void send(int type, byte[] data) {
        EZStreamCallback cb = callback;
        if (cb != null) cb.onDataCallBack(type, data, data.length);
    }

    public synchronized int startPreview() {
        if (preview != null) return ORDER_ERROR;
        int r = check();
        if (r != OK) return r;
        preview = run(0, 0);
        preview.start();
        return OK;
    }

    public synchronized int stopPreview() {
        if (preview == null) return ORDER_ERROR;
        preview.interrupt();
        preview = null;
        return OK;
    }

    /** times as yyyyMMdd'T'HHmmss'Z', in the phone's local time as the callers write them */
    public synchronized int startPlayback(String start, String stop, Object reserved) {
        if (playback != null) return ORDER_ERROR;
        long from, to;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            from = f.parse(start).getTime();
            to = f.parse(stop).getTime();
        } catch (Exception e) {
            return PARAM_ERROR;
        }
        if (to <= from) return PARAM_ERROR;
        int r = check();
        if (r != OK) return r;
        playback = run(from, to);
        playback.start();
        return OK;
    }

    public synchronized int stopPlayback() {
        if (playback == null) return ORDER_ERROR;
        playback.interrupt();
        playback = null;
        return OK;
    }

    /** >= 0 ok, else the negated error */
    public synchronized int startVoiceTalk() {
        if (talking) return -ORDER_ERROR;
        int r = check();
        if (r != OK) return -r;
        // Voice talk only sets this flag after the checks and sends or receives no audio, unlike
        // the SDK, which opens a talk session with the device.
        talking = true;
        return OK;
    }

    public synchronized int stopVoiceTalk() {
        if (!talking) return ORDER_ERROR;
        talking = false;
        return OK;
    }
}
