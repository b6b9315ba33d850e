// Stand-in for the player SDK (PlayM4 Player): decodes the stand-in stream format of sim.SimMedia, reports frames, makes real JPEG/BMP pictures and plays files written by the stream converter stand-in; no native code.
package org.MediaPlayer.PlayM4;

import android.view.SurfaceHolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sim.SimMedia;

public class Player {
    public static class MPInteger {
        public int value;
    }

    public static class MPRect {
        public int left, top, right, bottom;
    }

    public static class MPSystemTime {
        public int year, month, day, hour, min, sec, ms;
    }

    public static class MPVR_FISH_PARAM {
        public float xLeft, xRight, yTop, yBottom, angle, PTZX, PTZY, zoom;
    }

    // player error codes
    static final int PARA_OVER = 1, ORDER_ERROR = 2, DEC_VIDEO_ERROR = 4, OPEN_FILE_ERROR = 7, BUF_OVER = 11,
            NOT_SUPPORT = 16, KEY_ERROR = 24;
    static final int MAX_PORTS = 32;
    static final int BUF_FRAMES = 5; // frames a stream's buffer holds before inputData refuses more
    private static final byte[] END = new byte[0]; // the end-of-stream marker in a stream's buffer

    private static Player instance;
    private final Port[] ports = new Port[MAX_PORTS];
    private final int[] errors = new int[MAX_PORTS];
    private final ExecutorService callbacks = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "player-callback");
        t.setDaemon(true);
        return t;
    });

    private static class Port {
        byte[] header, key;
        boolean playing, paused, sound, preRecord, preHeaderSent, encryptReported, ended;
        int frames, channel, decode, speed, openMode, firstFrame;
        long time;
        SurfaceHolder holder;
        MPRect region;
        PlayerCallBack.PlayerDisplayCB displayCb;
        PlayerCallBack.PlayerPlayEndCB endCb;
        PlayerCallBack.PlayerEncryptTypeCB encryptCb;
        PlayerCallBack.PlayerPreRecordCB preCb;
        PlayerCallBack.PlayerIVSDrawFunCB ivsCb;
        PlayerCallBack.PlayerFileRefCB refCb;
        List<byte[]> file; // packets of an opened file
        int filePos;
        Thread fileThread;
        final ArrayDeque<byte[]> buffer = new ArrayDeque<>(); // a stream's packets not yet shown
        Thread display; // shows them at the stream's rate and speed
        int privateData;
        float[] fish;
    }

    public static synchronized Player getInstance() {
        if (instance == null) instance = new Player();
        return instance;
    }

    public int getSdkVersion() {
        // Always gives this fixed number in this stub, while the player SDK reports the version of
        // the library actually loaded.
        return 0x07030000;
    }

    public synchronized int getPort() {
        for (int i = 0; i < MAX_PORTS; i++) {
            if (ports[i] == null) {
                ports[i] = new Port();
                errors[i] = 0;
                return i;
            }
        }
        return -1;
    }

    public boolean freePort(int port) {
        Port p = port(port);
        if (p == null) return false;
        stopFile(p);
        stopDisplay(p);
        synchronized (this) {
            ports[port] = null;
        }
        return true;
    }

    public int getLastError(int port) {
        return port >= 0 && port < MAX_PORTS ? errors[port] : PARA_OVER;
    }

    private synchronized Port port(int port) {
        if (port < 0 || port >= MAX_PORTS) return null;
        if (ports[port] == null) errors[port] = ORDER_ERROR;
        return ports[port];
    }

    private boolean fail(int port, int code) {
        if (port >= 0 && port < MAX_PORTS) errors[port] = code;
        return false;
    }

    private boolean set(int port, java.util.function.Consumer<Port> c) {
        Port p = port(port);
        if (p == null) return false;
        synchronized (p) {
            c.accept(p);
        }
        return true;
    }

    // ---- settings
    public boolean setStreamOpenMode(int port, int mode) {
        return mode >= 0 && mode <= 1 ? set(port, p -> p.openMode = mode) : fail(port, PARA_OVER);
    }

    public boolean setDisplayBuf(int port, int frames) {
        // Only checks that frames is positive and keeps nothing; the player SDK sets how many
        // frames its display buffer holds, but here a stream's buffer is fixed at BUF_FRAMES.
        return frames > 0 ? set(port, p -> { }) : fail(port, PARA_OVER);
    }

    public boolean setSecretKey(int port, int keyType, byte[] key, int keyLenBits) {
        if (key == null || keyLenBits <= 0 || keyLenBits / 8 > key.length) return fail(port, PARA_OVER);
        return set(port, p -> p.key = Arrays.copyOf(key, keyLenBits / 8));
    }

    public boolean setHardDecode(int port, int decode) {
        return set(port, p -> p.decode = decode);
    }

    public int getDecoderType(int port) {
        Port p = port(port);
        return p == null ? -1 : p.decode;
    }

    /**
     * Keeps nothing, so bad data is never looked for here, while the player SDK's switch decides
     * whether data it cannot decode is skipped.
     */
    public boolean skipErrorData(int port, int skip) {
        return set(port, p -> { });
    }

    /**
     * Keeps nothing; the display thread paces video only by frame rate and speed, while the player
     * SDK's switch ties video timing to the audio clock.
     */
    public boolean syncToAudio(int port, int sync) {
        return set(port, p -> { });
    }

    /**
     * Only checks the range 0 to 3 and still hands on every frame, while the player SDK then
     * decodes just the chosen frame types, such as key frames only.
     */
    public boolean setDecodeFrameType(int port, int type) {
        return type >= 0 && type <= 3 ? set(port, p -> { }) : fail(port, PARA_OVER);
    }

    public boolean setDisplayCB(int port, PlayerCallBack.PlayerDisplayCB cb) {
        return set(port, p -> p.displayCb = cb);
    }

    public boolean setFileEndCB(int port, PlayerCallBack.PlayerPlayEndCB cb) {
        return set(port, p -> p.endCb = cb);
    }

    public boolean setEncryptTypeCallBack(int port, int type, PlayerCallBack.PlayerEncryptTypeCB cb) {
        return set(port, p -> p.encryptCb = cb);
    }

    public boolean setIVSDrawFunCallback(int port, PlayerCallBack.PlayerIVSDrawFunCB cb) {
        return set(port, p -> p.ivsCb = cb);
    }

    public boolean setFileRefCB(int port, PlayerCallBack.PlayerFileRefCB cb) {
        return set(port, p -> p.refCb = cb);
    }

    public boolean setPreRecordCallBack(int port, PlayerCallBack.PlayerPreRecordCB cb) {
        return set(port, p -> {
            p.preCb = cb;
            p.preHeaderSent = false;
        });
    }

    public boolean setPreRecordFlag(int port, boolean flag) {
        return set(port, p -> {
            p.preRecord = flag;
            if (!flag) p.preHeaderSent = false;
        });
    }

    /**
     * The flags are kept in privateData, but nothing reads them, so no overlay is drawn; the
     * player SDK uses them to turn drawing of the stream's private data on or off.
     */
    public boolean renderPrivateData(int port, int type, int flag) {
        return set(port, p -> p.privateData = flag != 0 ? p.privateData | type : p.privateData & ~type);
    }

    public boolean renderPrivateDataEx(int port, int type, int subType, int flag) {
        return renderPrivateData(port, type | subType << 8, flag);
    }

    /**
     * Ignores the effect, and setFECDisplayParam only stores its values in fish, which nothing
     * reads; the player SDK applies fisheye correction to what it shows.
     */
    public boolean setFECDisplayEffect(int port, int subPort, int effect) {
        return set(port, p -> { });
    }

    public boolean setFECDisplayParam(int port, int subPort, MPVR_FISH_PARAM f) {
        if (f == null || f.xLeft > f.xRight || f.yTop > f.yBottom) return fail(port, PARA_OVER);
        return set(port, p -> p.fish = new float[]{f.xLeft, f.xRight, f.yTop, f.yBottom, f.angle, f.PTZX, f.PTZY, f.zoom});
    }

    /**
     * The holder is only stored: this stub never draws on the surface, while the player SDK
     * renders the decoded video into it.
     */
    public boolean setVideoWindow(int port, int regionNum, SurfaceHolder holder) {
        return set(port, p -> p.holder = holder);
    }

    /**
     * The rectangle is checked against the header's picture size and kept in region, but nothing
     * is cropped; the player SDK shows just that part of the picture.
     */
    public boolean setDisplayRegion(int port, int regionNum, MPRect rect, SurfaceHolder holder, int enable) {
        Port p = port(port);
        if (p == null) return false;
        if (rect != null && (p.header == null || rect.left < 0 || rect.top < 0 || rect.right <= rect.left
                || rect.bottom <= rect.top || rect.right > SimMedia.width(p.header) || rect.bottom > SimMedia.height(p.header))) {
            return fail(port, PARA_OVER);
        }
        return set(port, q -> q.region = rect);
    }

    // ---- stream
    public boolean openStream(int port, byte[] head, int headLen, int bufSize) {
        if (!SimMedia.isHeader(head, headLen) || bufSize <= 0) return fail(port, PARA_OVER);
        return set(port, p -> {
            p.header = Arrays.copyOf(head, SimMedia.HEADER_SIZE);
            p.frames = 0;
            p.ended = false;
            p.encryptReported = false;
        });
    }

    public boolean closeStream(int port) {
        return set(port, p -> {
            stopDisplay(p);
            p.header = null;
        });
    }

    public boolean play(int port, SurfaceHolder holder) {
        Port p = port(port);
        if (p == null) return false;
        synchronized (p) {
            if (p.header == null) return fail(port, ORDER_ERROR);
            p.holder = holder;
            p.playing = true;
            p.paused = false;
            p.notifyAll();
            if (p.file != null && p.fileThread == null) startFile(port, p);
        }
        return true;
    }

    public boolean stop(int port) {
        Port p = port(port);
        if (p == null) return false;
        stopFile(p);
        stopDisplay(p);
        synchronized (p) {
            p.playing = false;
        }
        return true;
    }

    public boolean pause(int port, int pause) {
        Port p = port(port);
        if (p == null) return false;
        synchronized (p) {
            if (!p.playing) return fail(port, ORDER_ERROR);
            p.paused = pause != 0;
            p.notifyAll();
        }
        return true;
    }

    public boolean fast(int port) {
        return speed(port, 1);
    }

    public boolean slow(int port) {
        return speed(port, -1);
    }

    private boolean speed(int port, int step) {
        Port p = port(port);
        if (p == null) return false;
        synchronized (p) {
            if (!p.playing) return fail(port, ORDER_ERROR);
            if (Math.abs(p.speed + step) > 4) return fail(port, ORDER_ERROR);
            p.speed += step;
        }
        return true;
    }

    /**
     * Only moves the sound flag to this port, and no audio is decoded or played, unlike the player
     * SDK, which plays the port's audio.
     */
    public boolean playSound(int port) {
        Port p = port(port);
        if (p == null) return false;
        if (p.header == null || (p.header[24] & 0xff) == 0x81) return fail(port, ORDER_ERROR);
        synchronized (this) {
            for (Port o : ports) if (o != null) o.sound = false;
        }
        p.sound = true;
        return true;
    }

    public synchronized boolean stopSound() {
        for (Port o : ports) if (o != null) o.sound = false;
        return true;
    }

    /** (port, null, -1) marks the end of the stream */
    public boolean inputData(int port, byte[] data, int size) {
        Port p = port(port);
        if (p == null) return false;
        if (p.header == null) return fail(port, ORDER_ERROR);
        if (data == null || size < 0) {
            synchronized (p) {
                if (!p.buffer.isEmpty()) return p.buffer.add(END); // ends once the frames before it are shown
            }
            return end(port, p);
        }
        if (size > data.length) return fail(port, PARA_OVER);
        // a new header within the stream (the device's compression changed): the size and rate from here on
        if (SimMedia.isHeader(data, size)) return set(port, q -> q.header = Arrays.copyOf(data, SimMedia.HEADER_SIZE));
        synchronized (p) {
            if (SimMedia.isThermal(data, size)) { // its frame's private data, handed on after the frame
                p.buffer.add(Arrays.copyOf(data, size));
                return true;
            }
            if (p.buffer.size() >= BUF_FRAMES) return fail(port, BUF_OVER);
            for (int off = 0; SimMedia.isPacket(data, off, size); off += SimMedia.PACKET_SIZE) {
                p.buffer.add(Arrays.copyOfRange(data, off, off + SimMedia.PACKET_SIZE));
            }
            if (p.display == null) startDisplay(port, p);
            p.notifyAll();
        }
        return true;
    }

    private boolean end(int port, Port p) {
        synchronized (p) {
            p.ended = true;
        }
        if (p.endCb != null) {
            final PlayerCallBack.PlayerPlayEndCB cb = p.endCb;
            callbacks.execute(() -> cb.onPlayEnd(port));
        }
        return true;
    }

    /** Shows the buffered frames while playing and not paused, one each period, due at absolute times from its last wait so the rate doesn't drift. */
    private void startDisplay(final int port, final Port p) {
        p.display = new Thread(() -> {
            Thread self = Thread.currentThread();
            long due = 0; // 0: after a wait (paused, stopped or no frame), at once
            try {
                while (true) {
                    byte[] pkt;
                    boolean thermal;
                    synchronized (p) {
                        while (p.display == self && (!p.playing || p.paused || p.buffer.isEmpty() || due > System.currentTimeMillis())) {
                            if (!p.playing || p.paused || p.buffer.isEmpty()) due = 0;
                            p.wait(due == 0 ? 0 : Math.max(1, due - System.currentTimeMillis()));
                        }
                        if (p.display != self) return;
                        pkt = p.buffer.poll();
                        thermal = SimMedia.isThermal(pkt, pkt.length);
                        if (!thermal) due = (due == 0 ? System.currentTimeMillis() : due) + period(p);
                    }
                    if (pkt == END) end(port, p);
                    else if (thermal) thermal(port, p, pkt);
                    else frame(port, p, pkt);
                }
            } catch (InterruptedException e) {
                return;
            }
        }, "player-display");
        p.display.setDaemon(true);
        p.display.start();
    }

    /** ms between two frames at the stream's rate and the player's speed */
    private static long period(Port p) {
        int fps = SimMedia.fps(p.header);
        return p.speed >= 0 ? (1000 / fps) >> p.speed : (1000 / fps) << -p.speed;
    }

    private void stopDisplay(Port p) {
        synchronized (p) {
            p.display = null;
            p.buffer.clear();
            p.notifyAll();
        }
    }

    private void frame(int port, Port p, byte[] pkt) {
        PlayerCallBack.PlayerPreRecordCB pre;
        PlayerCallBack.PlayerDisplayCB show = null;
        PlayerCallBack.PlayerEncryptTypeCB enc = null;
        int encrypted = -1;
        int w, h;
        synchronized (p) {
            pre = p.preRecord ? p.preCb : null;
            if (pre != null && !p.preHeaderSent) {
                // a recording begins at a key frame: the header, then that frame and the ones after it
                if (!SimMedia.isKeyFrame(pkt, p.header)) pre = null;
                else {
                    p.preHeaderSent = true;
                    pre.onPreRecord(port, p.header.clone(), SimMedia.HEADER_SIZE);
                }
            }
            w = SimMedia.width(p.header);
            h = SimMedia.height(p.header);
            if (SimMedia.encrypted(p.header)) {
                boolean keyOk = p.key != null && SimMedia.keyMatches(p.header, p.key);
                if (!p.encryptReported) {
                    p.encryptReported = true;
                    enc = p.encryptCb;
                    encrypted = keyOk ? 1 : 0;
                }
                if (!keyOk) {
                    errors[port] = KEY_ERROR;
                    pkt = null;
                }
            }
            if (pkt != null && !p.paused) {
                p.frames++;
                p.channel = SimMedia.channel(pkt, 0);
                p.time = SimMedia.time(pkt, 0);
                if (p.playing) show = p.displayCb;
            }
        }
        if (enc != null) {
            final PlayerCallBack.PlayerEncryptTypeCB cb = enc;
            final int e = encrypted;
            callbacks.execute(() -> cb.onEncrypt(port, 1, 0, e));
        }
        if (pkt == null) return;
        if (pre != null) pre.onPreRecord(port, pkt, pkt.length);
        if (show != null) {
            final PlayerCallBack.PlayerDisplayCB cb = show;
            final byte[] f = pkt;
            final int frameTime = (int) (SimMedia.time(pkt, 0) % Integer.MAX_VALUE);
            // onDisplay gets the stream packet itself, tagged with type 3, not a decoded picture
            // as the player SDK hands to this callback.
            callbacks.execute(() -> cb.onDisplay(port, f, f.length, w, h, frameTime, 3, 0));
        }
    }

    /** a frame's thermal data: to the IVS draw callback and, once a recording has begun, into it */
    private void thermal(int port, Port p, byte[] info) {
        PlayerCallBack.PlayerIVSDrawFunCB cb;
        PlayerCallBack.PlayerPreRecordCB pre;
        synchronized (p) {
            cb = p.ivsCb;
            pre = p.preRecord && p.preHeaderSent ? p.preCb : null;
        }
        if (pre != null) pre.onPreRecord(port, info, info.length);
        if (cb != null) callbacks.execute(() -> cb.onIVSDrawFun(port, 0, 0, 0, 0, 0, 0, 0, info.length, info));
    }

    // ---- what was shown
    public boolean getPictureSize(int port, MPInteger w, MPInteger h) {
        Port p = port(port);
        if (p == null) return false;
        if (p.header == null) return fail(port, ORDER_ERROR);
        w.value = SimMedia.width(p.header);
        h.value = SimMedia.height(p.header);
        return true;
    }

    private byte[] picture(int port, boolean jpeg) {
        Port p = port(port);
        if (p == null) return null;
        synchronized (p) {
            if (p.header == null || p.frames == 0) {
                errors[port] = ORDER_ERROR;
                return null;
            }
            int w = SimMedia.width(p.header), h = SimMedia.height(p.header);
            // The picture is made from the size, channel and time of the last shown frame, not
            // taken from decoded video as the player SDK does.
            return jpeg ? SimMedia.jpeg(w, h, p.channel, p.time) : SimMedia.bmp(w, h, p.channel, p.time);
        }
    }

    private boolean copy(int port, byte[] pic, byte[] buf, int size, MPInteger ret) {
        if (pic == null) return false;
        if (buf == null && size == 0) {
            ret.value = pic.length; // size query
            return true;
        }
        if (buf == null || Math.min(size, buf.length) < pic.length) return fail(port, BUF_OVER);
        System.arraycopy(pic, 0, buf, 0, pic.length);
        ret.value = pic.length;
        return true;
    }

    public boolean getJPEG(int port, byte[] buf, int size, MPInteger ret) {
        return copy(port, picture(port, true), buf, size, ret);
    }

    public boolean getBMP(int port, byte[] buf, int size, MPInteger ret) {
        return copy(port, picture(port, false), buf, size, ret);
    }

    public boolean getSystemTime(int port, MPSystemTime t) {
        Port p = port(port);
        if (p == null) return false;
        if (p.frames == 0) return fail(port, ORDER_ERROR);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(p.time);
        t.year = c.get(Calendar.YEAR);
        t.month = c.get(Calendar.MONTH) + 1;
        t.day = c.get(Calendar.DAY_OF_MONTH);
        t.hour = c.get(Calendar.HOUR_OF_DAY);
        t.min = c.get(Calendar.MINUTE);
        t.sec = c.get(Calendar.SECOND);
        t.ms = c.get(Calendar.MILLISECOND);
        return true;
    }

    public int getCurrentFrameRate(int port) {
        Port p = port(port);
        if (p == null || p.header == null) return -1;
        int fps = SimMedia.fps(p.header);
        return p.speed >= 0 ? fps << p.speed : Math.max(1, fps >> -p.speed);
    }

    public int getCurrentFrameNum(int port) {
        Port p = port(port);
        return p == null ? -1 : p.file != null ? p.filePos : p.frames;
    }

    public int getSourceBufferRemain(int port) {
        Port p = port(port);
        return p == null ? -1 : p.file != null ? (p.file.size() - p.filePos) * SimMedia.PACKET_SIZE : 0;
    }

    // ---- files written by the stream converter stand-in: header, then packets, each followed by its thermal data if any
    public boolean openFile(int port, String path) {
        Port p = port(port);
        if (p == null) return false;
        byte[] all;
        try {
            all = Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            return fail(port, OPEN_FILE_ERROR);
        }
        if (!SimMedia.isHeader(all, all.length)) return fail(port, OPEN_FILE_ERROR);
        List<byte[]> packets = new ArrayList<>();
        for (int off = SimMedia.HEADER_SIZE, end; SimMedia.isPacket(all, off, all.length); off = end) {
            end = off + SimMedia.PACKET_SIZE;
            for (int n; (n = SimMedia.thermalSize(all, end)) > 0; ) end += n;
            packets.add(Arrays.copyOfRange(all, off, end)); // the packet and its thermal data
        }
        synchronized (p) {
            p.header = Arrays.copyOf(all, SimMedia.HEADER_SIZE);
            p.file = packets;
            p.filePos = 0;
            p.frames = 0;
        }
        if (p.refCb != null) {
            final PlayerCallBack.PlayerFileRefCB cb = p.refCb;
            callbacks.execute(() -> cb.onFileRefDone(port));
        }
        return true;
    }

    public boolean closeFile(int port) {
        Port p = port(port);
        if (p == null) return false;
        stopFile(p);
        synchronized (p) {
            if (p.file == null) return fail(port, ORDER_ERROR);
            p.file = null;
            p.header = null;
        }
        return true;
    }

    private void startFile(final int port, final Port p) {
        p.fileThread = new Thread(() -> {
            try {
                while (true) {
                    byte[] pkt;
                    long sleep;
                    synchronized (p) {
                        while (p.paused) p.wait();
                        if (p.file == null || p.fileThread != Thread.currentThread()) return;
                        if (p.filePos >= p.file.size()) break;
                        pkt = p.file.get(p.filePos++);
                        sleep = period(p);
                    }
                    frame(port, p, Arrays.copyOf(pkt, SimMedia.PACKET_SIZE));
                    if (pkt.length > SimMedia.PACKET_SIZE) thermal(port, p, Arrays.copyOfRange(pkt, SimMedia.PACKET_SIZE, pkt.length));
                    Thread.sleep(Math.max(1, sleep));
                }
            } catch (InterruptedException e) {
                return;
            }
            inputData(port, null, -1);
        }, "player-file");
        p.fileThread.setDaemon(true);
        p.fileThread.start();
    }

    private void stopFile(Port p) {
        Thread t;
        synchronized (p) {
            t = p.fileThread;
            p.fileThread = null;
            p.notifyAll();
        }
        if (t != null && t != Thread.currentThread()) t.interrupt();
    }

    private boolean hasFile(int port, Port p) {
        return p != null && (p.file != null || fail(port, ORDER_ERROR));
    }

    /** length in seconds */
    public long getFileTime(int port) {
        Port p = port(port);
        if (!hasFile(port, p)) return -1;
        if (p.file.isEmpty()) return 0;
        return (SimMedia.time(p.file.get(p.file.size() - 1), 0) - SimMedia.time(p.file.get(0), 0)) / 1000 + 1;
    }

    public int getFileTotalFrames(int port) {
        Port p = port(port);
        if (!hasFile(port, p)) return -1;
        return p.file.size();
    }

    /** seconds played */
    public int getPlayedTime(int port) {
        Port p = port(port);
        if (!hasFile(port, p)) return -1;
        synchronized (p) {
            if (p.filePos == 0 || p.file.isEmpty()) return 0;
            return (int) ((SimMedia.time(p.file.get(p.filePos - 1), 0) - SimMedia.time(p.file.get(0), 0)) / 1000);
        }
    }

    public boolean setCurrentFrameNum(int port, int frame) {
        Port p = port(port);
        if (p == null) return false;
        synchronized (p) {
            if (p.file == null) return fail(port, ORDER_ERROR);
            if (frame < 0 || frame >= p.file.size()) return fail(port, PARA_OVER);
            p.filePos = frame;
        }
        return true;
    }
}
