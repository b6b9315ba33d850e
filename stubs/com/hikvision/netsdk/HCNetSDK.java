// Stand-in for the device network SDK (HCNetSDK): answers from the simulated devices of sim.SimDevices, no native code, no network.
package com.hikvision.netsdk;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import sim.SimDevices;
import sim.SimDevices.Channel;
import sim.SimDevices.Device;
import sim.SimMedia;

/**
 * Answers each call from the device objects of SimDevices instead of sending a request to a
 * device, so a change made through one session, such as activation, compression or a PTZ move,
 * shows in every session on the same device. Sessions, streams, record searches, upgrades and
 * voice talks all draw their handles from the one handles counter and are kept in separate maps.
 * Stream, voice and upgrade work runs on daemon threads that push generated media or progress.
 * Each call leaves its result in a per-thread last error through fail, failHandle and ok.
 */
public class HCNetSDK {
    public static final int NET_DVR_GET_NETCFG_V30 = 1000;
    public static final int NET_DVR_GET_PICCFG_V30 = 1002;
    public static final int NET_DVR_GET_IPPARACFG_V40 = 1062;
    public static final int NET_DVR_GET_ZEROCHANCFG = 1102;

    // SDK error codes
    static final int PASSWORD_ERROR = 1, CHANNEL_ERROR = 4, NETWORK_FAIL_CONNECT = 7, ORDER_ERROR = 12,
            PARAMETER_ERROR = 17, NOSUPPORT = 23, FILEOPENFAIL = 35, NOENOUGH_BUF = 43, USERNOTEXIST = 47,
            NOT_ACTIVATED = 250, HAS_ACTIVATED = 252, XML_BUF = 1001;

    private static HCNetSDK instance;
    private final ThreadLocal<Integer> lastError = ThreadLocal.withInitial(() -> 0);
    private final AtomicInteger handles = new AtomicInteger();
    private final Map<Integer, Device> users = new ConcurrentHashMap<>();
    private final Map<Integer, Stream> streams = new ConcurrentHashMap<>();
    private final Map<Integer, List<long[]>> finds = new ConcurrentHashMap<>();
    private final Map<Integer, int[]> upgrades = new ConcurrentHashMap<>();
    private final Map<Integer, Voice> voices = new ConcurrentHashMap<>();
    /** every registered callback hears every exception: the app registers one per listener family */
    private final List<ExceptionCallBack> exceptionCallBacks = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final NET_DVR_SDKLOCAL_CFG localCfg = new NET_DVR_SDKLOCAL_CFG();

    public static synchronized HCNetSDK getInstance() {
        if (instance == null) instance = new HCNetSDK();
        return instance;
    }

    // ---- errors, helpers
    public int NET_DVR_GetLastError() {
        return lastError.get();
    }

    private boolean fail(int code) {
        lastError.set(code);
        return false;
    }

    private int failHandle(int code) {
        lastError.set(code);
        return -1;
    }

    private boolean ok() {
        lastError.set(0);
        return true;
    }

    private Device user(int userId) {
        Device d = users.get(userId);
        if (d == null) lastError.set(USERNOTEXIST);
        return d;
    }

    private Channel channel(Device d, int no) {
        Channel c = d.channel(no);
        if (c == null) lastError.set(CHANNEL_ERROR);
        return c;
    }

    static void put(byte[] dst, String s) {
        java.util.Arrays.fill(dst, (byte) 0);
        if (s == null) return;
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, dst, 0, Math.min(b.length, dst.length - 1));
    }

    static String str(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) n++;
        return new String(b, 0, n, StandardCharsets.UTF_8).trim();
    }

    static long millis(NET_DVR_TIME t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t.dwYear, t.dwMonth - 1, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
        return c.getTimeInMillis();
    }

    static void time(long ms, NET_DVR_TIME t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        t.dwYear = c.get(Calendar.YEAR);
        t.dwMonth = c.get(Calendar.MONTH) + 1;
        t.dwDay = c.get(Calendar.DAY_OF_MONTH);
        t.dwHour = c.get(Calendar.HOUR_OF_DAY);
        t.dwMinute = c.get(Calendar.MINUTE);
        t.dwSecond = c.get(Calendar.SECOND);
    }

    private void raise(int type, int userId, int handle) {
        if (exceptionCallBacks.isEmpty()) return;
        new Thread(() -> {
            for (ExceptionCallBack cb : exceptionCallBacks) cb.fExceptionCallBack(type, userId, handle);
        }, "sdk-exception").start();
    }

    // ---- set-up
    public boolean NET_DVR_Init() {
        return ok();
    }

    public boolean NET_DVR_Cleanup() {
        for (Integer id : new ArrayList<>(users.keySet())) NET_DVR_Logout_V30(id);
        return ok();
    }

    public boolean NET_DVR_SetConnectTime(int ms) {
        // Only checks that the time is positive; no connection ever uses it, unlike the native
        // SDK, where it bounds each connect attempt.
        return ms > 0 ? ok() : fail(PARAMETER_ERROR);
    }

    public boolean NET_DVR_SetLogToFile(int level, String dir, boolean autoDel) {
        // Only makes sure the directory exists; level and autoDel are ignored and no log is
        // written there, whereas the native SDK writes its log files to that directory.
        return dir != null && (new File(dir).isDirectory() || new File(dir).mkdirs()) ? ok() : fail(FILEOPENFAIL);
    }

    public boolean NET_DVR_SetSimAbilityPath(String apkPath, String storagePath) {
        return ok();
    }

    public boolean NET_DVR_SetNetworkEnvironment(int env) {
        return ok();
    }

    public synchronized boolean NET_DVR_GetSDKLocalConfig(NET_DVR_SDKLOCAL_CFG c) {
        c.byCompatibleType = localCfg.byCompatibleType;
        c.byEnableAbilityParse = localCfg.byEnableAbilityParse;
        System.arraycopy(localCfg.byProtectKey, 0, c.byProtectKey, 0, Math.min(c.byProtectKey.length, 128));
        return ok();
    }

    public synchronized boolean NET_DVR_SetSDKLocalConfig(NET_DVR_SDKLOCAL_CFG c) {
        localCfg.byCompatibleType = c.byCompatibleType;
        localCfg.byEnableAbilityParse = c.byEnableAbilityParse;
        System.arraycopy(c.byProtectKey, 0, localCfg.byProtectKey, 0, Math.min(c.byProtectKey.length, 128));
        return ok();
    }

    public int NET_DVR_GetSDKVersion() {
        // A fixed value here; the native SDK reports the version of the library actually loaded.
        return 0x00050300;
    }

    public int NET_DVR_GetSDKBuildVersion() {
        return 0x05030000;
    }

    public boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack cb) {
        if (cb == null) return fail(PARAMETER_ERROR);
        if (!exceptionCallBacks.contains(cb)) exceptionCallBacks.add(cb);
        return ok();
    }

    // ---- login, activation
    public int NET_DVR_Login_V30(String ip, int port, String user, String pwd, NET_DVR_DEVICEINFO_V30 info) {
        // Looks the address up in SimDevices rather than connecting, so only simulated devices can
        // log in and no network delay or timeout ever occurs.
        Device d = SimDevices.find(ip, port);
        if (d == null || !d.online) return failHandle(NETWORK_FAIL_CONNECT);
        if (!d.activated) return failHandle(NOT_ACTIVATED);
        if (!d.user.equals(user) || !d.password.equals(pwd)) return failHandle(PASSWORD_ERROR);
        int analog = d.analogCount(), ipCount = d.channels.size() - analog;
        put(info.sSerialNumber, d.serial);
        info.byChanNum = (byte) analog;
        info.byStartChan = 1;
        info.byIPChanNum = (byte) (ipCount % 256);
        info.byHighDChanNum = (byte) (ipCount / 256);
        info.byStartDChan = 33;
        info.byStartDTalkChan = (byte) (analog > 0 ? 0 : 1);
        info.byAudioChanNum = 1;
        info.byZeroChanNum = (byte) d.zeroChannels;
        info.byAlarmInPortNum = (byte) d.alarmIn;
        info.byAlarmOutPortNum = (byte) d.alarmOutNames.size();
        int id = handles.getAndIncrement();
        users.put(id, d);
        lastError.set(0);
        return id;
    }

    public boolean NET_DVR_Logout_V30(int userId) {
        if (users.remove(userId) == null) return fail(USERNOTEXIST);
        // what ran over the session drops with it
        for (Map.Entry<Integer, Stream> e : streams.entrySet()) {
            if (e.getValue().userId == userId) {
                e.getValue().running = false;
                streams.remove(e.getKey());
                if (e.getValue().playback) raise(0x8010, userId, e.getKey());
            }
        }
        for (Map.Entry<Integer, Voice> e : voices.entrySet()) {
            if (e.getValue().userId == userId) {
                e.getValue().running = false;
                voices.remove(e.getKey());
                raise(0x8001, userId, e.getKey());
            }
        }
        return ok();
    }

    public boolean NET_DVR_ActivateDevice(String ip, int port, NET_DVR_ACTIVATECFG cfg) {
        Device d = SimDevices.find(ip, port);
        if (d == null || !d.online) return fail(NETWORK_FAIL_CONNECT);
        if (d.activated) return fail(HAS_ACTIVATED);
        String pwd = str(cfg.sPassword);
        if (pwd.length() < 8) return fail(PARAMETER_ERROR);
        d.password = pwd;
        d.activated = true;
        return ok();
    }

    // ---- configuration
    public boolean NET_DVR_GetDVRConfig(int userId, int command, int channel, NET_DVR_CONFIG out) {
        Device d = user(userId);
        if (d == null) return false;
        switch (command) {
            case NET_DVR_GET_NETCFG_V30: {
                NET_DVR_NETCFG_V30 n = (NET_DVR_NETCFG_V30) out;
                put(n.struEtherNet[0].struDVRIP.sIpV4, d.address);
                put(n.struEtherNet[0].struDVRIPMask.sIpV4, d.mask);
                n.struEtherNet[0].wDVRPort = (short) d.port;
                put(n.struGatewayIpAddr.sIpV4, d.gateway);
                n.wHttpPortNo = (short) d.httpPort;
                n.struPPPoE.dwPPPOE = 0;
                return ok();
            }
            case NET_DVR_GET_PICCFG_V30: {
                Channel c = channel(d, channel);
                if (c == null) return false;
                put(((NET_DVR_PICCFG_V30) out).sChanName, c.name);
                return ok();
            }
            case 1026: {
                if (channel < 0 || channel >= d.alarmOutNames.size()) return fail(PARAMETER_ERROR);
                put(((NET_DVR_ALARMOUTCFG_V30) out).sAlarmOutName, d.alarmOutNames.get(channel));
                return ok();
            }
            case 1040: {
                Channel c = channel(d, channel);
                if (c == null) return false;
                NET_DVR_COMPRESSIONCFG_V30 cfg = (NET_DVR_COMPRESSIONCFG_V30) out;
                fill(cfg.struNormHighRecordPara, c.compression, 0);
                fill(cfg.struNetPara, c.compression, 3);
                return ok();
            }
            case NET_DVR_GET_IPPARACFG_V40: {
                NET_DVR_IPPARACFG_V40 p = (NET_DVR_IPPARACFG_V40) out;
                java.util.Arrays.fill(p.byAnalogChanEnable, (byte) 0);
                int ip = 0;
                for (Channel c : d.channels) {
                    if (!c.ip && channel == 0 && c.no - 1 < 64) p.byAnalogChanEnable[c.no - 1] = 1;
                    if (c.ip) ip++;
                }
                p.dwGroupNum = (ip + 63) / 64;
                for (int i = 0; i < 64; i++) {
                    Channel c = d.channel(33 + channel * 64 + i);
                    p.struIPChanInfo[i].byEnable = (byte) (c != null ? 1 : 0);
                    p.struIPChanInfo[i].byChannel = (byte) (c != null ? 1 : 0);
                }
                return ok();
            }
            case NET_DVR_GET_ZEROCHANCFG:
                if (d.zeroChannels == 0) return fail(NOSUPPORT);
                ((NET_DVR_ZEROCHANCFG) out).byEnable = 1;
                return ok();
            case 3211:
                if (channel(d, channel) == null) return false;
                ((NET_DVR_PREVIEW_DISPLAYCFG) out).byMountType = (byte) channel(d, channel).mountType;
                return ok();
            default:
                // Only the commands above are answered here; any other gives NOSUPPORT, though the
                // native SDK serves many more configuration commands.
                return fail(NOSUPPORT);
        }
    }

    private static void fill(NET_DVR_COMPRESSION_INFO_V30 info, int[] c, int off) {
        info.byResolution = (byte) c[off];
        info.dwVideoFrameRate = c[off + 1];
        info.dwVideoBitrate = c[off + 2];
    }

    public boolean NET_DVR_SetDVRConfig(int userId, int command, int channel, NET_DVR_CONFIG in) {
        Device d = user(userId);
        if (d == null) return false;
        switch (command) {
            case 0x77: // time
                d.clockOffset = millis((NET_DVR_TIME) in) - System.currentTimeMillis();
                return ok();
            case 1041: {
                Channel c = channel(d, channel);
                if (c == null) return false;
                NET_DVR_COMPRESSIONCFG_V30 cfg = (NET_DVR_COMPRESSIONCFG_V30) in;
                NET_DVR_COMPRESSION_INFO_V30 m = cfg.struNormHighRecordPara, s = cfg.struNetPara;
                if (!SimDevices.known(m.byResolution) || !SimDevices.known(s.byResolution)
                        || m.dwVideoFrameRate <= 0 || s.dwVideoFrameRate <= 0) return fail(PARAMETER_ERROR);
                int[] v = {m.byResolution, m.dwVideoFrameRate, m.dwVideoBitrate, s.byResolution, s.dwVideoFrameRate, s.dwVideoBitrate};
                System.arraycopy(v, 0, c.compression, 0, 6);
                // the channel's running live streams send in the new compression from now on
                for (Stream st : streams.values()) {
                    if (!st.playback && st.device == d && st.channel == c.no) st.header = st.headerOf(c.compression, st.offset);
                }
                return ok();
            }
            default:
                return fail(NOSUPPORT);
        }
    }

    public boolean NET_DVR_GetUpnpNatState(int userId, NET_DVR_UPNP_NAT_STATE s) {
        Device d = user(userId);
        if (d == null) return false;
        s.strUpnpPort[0].dwEnabled = d.upnpPort > 0 ? 1 : 0;
        s.strUpnpPort[0].dwStatus = d.upnpPort > 0 ? 3 : 0;
        s.strUpnpPort[0].wInternalPort = (short) d.port;
        s.strUpnpPort[0].wExternalPort = (short) d.upnpPort;
        return ok();
    }

    /** abilities: 1 software, 8 encoding (read by com.mobile.streamconfig), 15 picture capture, 17 record */
    public boolean NET_DVR_GetXMLAbility(int userId, int type, byte[] in, int inLen, byte[] out, int outLen, INT_PTR ret) {
        Device d = user(userId);
        if (d == null) return false;
        String req = in == null ? "" : new String(in, 0, Math.min(inLen, in.length), StandardCharsets.UTF_8);
        StringBuilder x = new StringBuilder();
        switch (type) {
            case 1:
                x.append("<DeviceAbility version=\"2.0\"><SoftwareCapability><isSupportLoginTiming>true</isSupportLoginTiming>")
                        .append("<isSupportTiming>true</isSupportTiming></SoftwareCapability></DeviceAbility>");
                break;
            case 8: {
                Channel c = channel(d, number(req, "VideoChannelNumber"));
                if (c == null) return false;
                x.append("<AudioVideoCompressInfo><VideoChannelNumber>").append(c.no).append("</VideoChannelNumber>");
                stream(x, "MainChannel", 27);
                stream(x, "SubChannel", 3);
                x.append("</AudioVideoCompressInfo>");
                break;
            }
            case 15: {
                Channel c = channel(d, number(req, "channelNO"));
                if (c == null) return false;
                int max = SimDevices.size(c.compression[0])[0] * SimDevices.size(c.compression[0])[1];
                x.append("<JpegCaptureAbility version=\"2.0\"><channelNO>").append(c.no).append("</channelNO><ManualCapture>");
                for (int[] r : JPEG_SIZES) {
                    if (r[1] * r[2] <= max) x.append("<ResolutionEntry><index>").append(r[0]).append("</index><name>")
                            .append(r[1]).append('*').append(r[2]).append("</name></ResolutionEntry>");
                }
                x.append("</ManualCapture></JpegCaptureAbility>");
                break;
            }
            case 17:
                if (!d.playbackTranscode) return fail(NOSUPPORT);
                x.append("<RecordAbility version=\"2.0\"><PlaybackTranscode>");
                for (int[] r : SimDevices.RESOLUTIONS) x.append("<Resolution><index>").append(r[0]).append("</index><name>")
                        .append(r[1]).append('*').append(r[2]).append("</name></Resolution>");
                x.append("<FrameRate>25,15,10,5</FrameRate><Bitrate>256,512,1024,2048</Bitrate></PlaybackTranscode></RecordAbility>");
                break;
            default:
                return fail(NOSUPPORT);
        }
        byte[] b = x.toString().getBytes(StandardCharsets.UTF_8);
        if (out == null || Math.min(outLen, out.length) < b.length + 1) return fail(XML_BUF);
        System.arraycopy(b, 0, out, 0, b.length);
        out[b.length] = 0;
        if (ret != null) ret.iValue = b.length;
        return ok();
    }

    /** picture sizes for snapshots: code, width, height */
    static final int[][] JPEG_SIZES = {{1, 176, 144}, {0, 352, 288}, {6, 640, 480}, {2, 704, 576}, {5, 1280, 720}, {9, 1920, 1080}};

    private static void stream(StringBuilder x, String tag, int maxResolution) {
        int[] max = SimDevices.size(maxResolution);
        x.append('<').append(tag).append('>');
        for (int[] r : SimDevices.RESOLUTIONS) {
            if (r[1] * r[2] > max[0] * max[1]) continue;
            x.append("<Resolution index=\"").append(r[0]).append("\" name=\"").append(r[1]).append('*').append(r[2])
                    .append("\" frameRates=\"25,20,15,10,5\" bitrates=\"").append(r[1] >= 1280 ? "1024,2048,4096" : "256,512,1024")
                    .append("\"/>");
        }
        x.append("</").append(tag).append('>');
    }

    private static int number(String xml, String tag) {
        int i = xml.indexOf("<" + tag + ">"), j = xml.indexOf("</" + tag + ">");
        try {
            return Integer.parseInt(xml.substring(i + tag.length() + 2, j).trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    // ---- snapshot
    public boolean NET_DVR_CaptureJPEGPicture_NEW(int userId, int ch, NET_DVR_JPEGPARA p, byte[] buf, int size, INT_PTR ret) {
        Device d = user(userId);
        if (d == null) return false;
        Channel c = channel(d, ch);
        if (c == null) return false;
        int[] wh = null;
        for (int[] r : JPEG_SIZES) if (r[0] == p.wPicSize) wh = new int[]{r[1], r[2]};
        if (wh == null) return fail(PARAMETER_ERROR);
        // The picture is drawn by SimMedia from the channel number and the device clock, not taken
        // from a camera as the native SDK does.
        byte[] jpg = SimMedia.jpeg(wh[0], wh[1], c.no, System.currentTimeMillis() + d.clockOffset);
        if (buf == null || Math.min(size, buf.length) < jpg.length) return fail(NOENOUGH_BUF);
        System.arraycopy(jpg, 0, buf, 0, jpg.length);
        if (ret != null) ret.iValue = jpg.length;
        return ok();
    }

    // ---- live view and playback
    private class Stream extends Thread {
        final int userId, channel;
        final Device device;
        final boolean playback;
        volatile byte[] header;
        final int offset; // of its compression in the channel's (main 0, sub 3)
        volatile RealPlayCallBack realCb;
        volatile PlaybackCallBack playCb;
        volatile boolean running = true, started, paused, done;
        volatile int speed = 1; // 1 normal, 2, 4... faster
        final long start, stop;
        volatile long position;
        int handle;

        Stream(int userId, Device d, int channel, int[] compression, int offset, long start, long stop, boolean playback) {
            super("sdk-stream");
            setDaemon(true);
            this.userId = userId;
            this.device = d;
            this.channel = channel;
            this.playback = playback;
            this.start = start;
            this.stop = stop;
            this.position = start;
            this.offset = offset;
            header = headerOf(compression, offset);
        }

        byte[] headerOf(int[] compression, int off) {
            int[] wh = SimDevices.size(compression[off]);
            return SimMedia.header(wh[0], wh[1], compression[off + 1], true, device.encrypted ? device.verificationCode : null);
        }

        void deliver(int type, byte[] data) {
            if (realCb != null) realCb.fRealDataCallBack(handle, type, data, data.length);
            if (playCb != null) playCb.fPlayDataCallBack(handle, type, data, data.length);
        }

        @Override
        public void run() {
            byte[] sent = header;
            int fps = SimMedia.fps(sent), frame = 0;
            try {
                while (running && !started) Thread.sleep(5);
                deliver(1, sent);
                while (running) {
                    // live view at the device's rate; a playback as fast as the reader takes it (the data callback blocks while the player refuses)
                    if (!playback || paused) Thread.sleep(1000 / fps);
                    if (sent != header) { // a new compression: its header, then frames at its rate
                        deliver(1, sent = header);
                        fps = SimMedia.fps(sent);
                    }
                    if (paused) continue;
                    long t;
                    if (playback) {
                        t = nextRecorded(position);
                        if (t >= stop) {
                            position = stop;
                            done = true;
                            break;
                        }
                        position = t + 1000L * speed / fps;
                    } else {
                        t = System.currentTimeMillis() + device.clockOffset;
                    }
                    deliver(2, SimMedia.packet(channel, frame++, t));
                    Channel c = device.channel(channel);
                    if (!playback && c != null && !Float.isNaN(c.thermal)) deliver(2, SimMedia.thermal(c.thermal));
                }
            } catch (InterruptedException ignored) {
            }
        }

        long nextRecorded(long t) {
            Channel c = device.channel(channel);
            long next = Long.MAX_VALUE;
            for (long[] r : c.records) {
                if (t >= r[0] && t < r[1]) return t;
                if (r[0] > t) next = Math.min(next, r[0]);
            }
            return next;
        }
    }

    private int startLive(int userId, int ch, int linkMode, RealPlayCallBack cb, boolean zero) {
        Device d = user(userId);
        if (d == null) return -1;
        int[] comp;
        int offset = 0;
        if (zero) {
            if (d.zeroChannels == 0 || ch != 1) return failHandle(CHANNEL_ERROR);
            comp = new int[]{3, 25, 1024};
        } else {
            Channel c = channel(d, ch);
            if (c == null) return -1;
            comp = c.compression;
            offset = (linkMode & 0x80000000) != 0 ? 3 : 0;
        }
        Stream s = new Stream(userId, d, zero ? 0 : ch, comp, offset, 0, 0, false);
        s.realCb = cb;
        s.started = true;
        s.handle = handles.getAndIncrement();
        streams.put(s.handle, s);
        s.start();
        lastError.set(0);
        return s.handle;
    }

    public int NET_DVR_RealPlay_V30(int userId, NET_DVR_CLIENTINFO ci, RealPlayCallBack cb, boolean blocked) {
        return startLive(userId, ci.lChannel, ci.lLinkMode, cb, false);
    }

    public int NET_DVR_ZeroStartPlay(int userId, NET_DVR_CLIENTINFO ci, RealPlayCallBack cb, boolean blocked) {
        return startLive(userId, ci.lChannel, ci.lLinkMode, cb, true);
    }

    public boolean NET_DVR_StopRealPlay(int h) {
        Stream s = streams.get(h);
        if (s == null || s.playback) return fail(ORDER_ERROR);
        s.running = false;
        streams.remove(h);
        return ok();
    }

    public boolean NET_DVR_MakeKeyFrame(int userId, int ch) {
        Device d = user(userId);
        // Only checks the session and the channel; the running stream gets no extra key frame,
        // unlike the native SDK, which asks the device to send one at once.
        return d != null && channel(d, ch) != null && ok();
    }

    public boolean NET_DVR_MakeKeyFrameSub(int userId, int ch) {
        return NET_DVR_MakeKeyFrame(userId, ch);
    }

    public int NET_DVR_PlayBackByTime(int userId, int ch, NET_DVR_TIME start, NET_DVR_TIME stop) {
        Device d = user(userId);
        if (d == null) return -1;
        Channel c = channel(d, ch);
        if (c == null) return -1;
        long from = millis(start), to = millis(stop);
        if (to <= from) return failHandle(PARAMETER_ERROR);
        Stream s = new Stream(userId, d, ch, c.compression, 0, from, to, true);
        s.handle = handles.getAndIncrement();
        streams.put(s.handle, s);
        s.start();
        lastError.set(0);
        return s.handle;
    }

    public boolean NET_DVR_SetPlayDataCallBack(int h, PlaybackCallBack cb) {
        Stream s = streams.get(h);
        if (s == null) return fail(ORDER_ERROR);
        s.playCb = cb;
        return ok();
    }

    /** 1 start, 2 stop, 3 pause, 4 resume, 5 faster, 6 slower, 7 normal speed, 12 position in percent (in[0]) */
    public boolean NET_DVR_PlayBackControl_V40(int h, int code, byte[] in, int inLen, NET_DVR_PLAYBACK_INFO out) {
        Stream s = streams.get(h);
        if (s == null || !s.playback) return fail(ORDER_ERROR);
        switch (code) {
            case 1: s.started = true; break;
            case 2: s.running = false; break;
            case 3: s.paused = true; break;
            case 4: s.paused = false; break;
            case 5: if (s.speed >= 16) return fail(ORDER_ERROR); s.speed *= 2; break;
            case 6: if (s.speed <= 1) return fail(ORDER_ERROR); s.speed /= 2; break;
            case 7: s.speed = 1; break;
            case 12:
                if (in == null || inLen < 1 || in[0] < 0 || in[0] > 100) return fail(PARAMETER_ERROR);
                s.position = s.start + (s.stop - s.start) * in[0] / 100;
                break;
            default: return fail(NOSUPPORT);
        }
        if (out != null) out.dwSpeed = s.speed;
        return ok();
    }

    /** 33: ask for the playback stream in other compression (before start) */
    public boolean NET_DVR_PlayBackControl_V50(int h, int code, NET_DVR_COMPRESSION_INFO_V30 in, NET_DVR_PLAYBACK_INFO out) {
        Stream s = streams.get(h);
        if (s == null || !s.playback) return fail(ORDER_ERROR);
        if (code != 33 || in == null) return fail(NOSUPPORT);
        if (s.started) return fail(ORDER_ERROR);
        int[] wh = SimDevices.size(in.byResolution);
        byte[] h2 = SimMedia.header(wh[0], wh[1], in.dwVideoFrameRate > 0 && in.dwVideoFrameRate <= 25 ? in.dwVideoFrameRate : 25,
                true, s.device.encrypted ? s.device.verificationCode : null);
        System.arraycopy(h2, 0, s.header, 0, h2.length);
        return ok();
    }

    public int NET_DVR_GetPlayBackPos(int h) {
        Stream s = streams.get(h);
        if (s == null || !s.playback) return failHandle(ORDER_ERROR);
        lastError.set(0);
        return s.done ? 100 : (int) Math.min(99, (s.position - s.start) * 100 / (s.stop - s.start));
    }

    public boolean NET_DVR_StopPlayBack(int h) {
        Stream s = streams.get(h);
        if (s == null || !s.playback) return fail(ORDER_ERROR);
        s.running = false;
        streams.remove(h);
        return ok();
    }

    // ---- record search
    public int NET_DVR_FindFile_V30(int userId, NET_DVR_FILECOND cond) {
        Device d = user(userId);
        if (d == null) return -1;
        Channel c = channel(d, cond.lChannel);
        if (c == null) return -1;
        long from = millis(cond.struStartTime), to = millis(cond.struStopTime);
        if (to <= from) return failHandle(PARAMETER_ERROR);
        List<long[]> found = new ArrayList<>();
        found.add(null); // first answer: still searching
        for (long[] r : c.records) if (r[1] > from && r[0] < to) found.add(new long[]{Math.max(r[0], from), Math.min(r[1], to)});
        int h = handles.getAndIncrement();
        finds.put(h, found);
        lastError.set(0);
        return h;
    }

    /** 1000 found, 1001 no file, 1002 searching, 1003 no more files */
    public int NET_DVR_FindNextFile_V30(int h, NET_DVR_FINDDATA_V30 data) {
        List<long[]> l = finds.get(h);
        if (l == null) return failHandle(ORDER_ERROR);
        lastError.set(0);
        synchronized (l) {
            if (l.isEmpty()) return 1003;
            long[] r = l.remove(0);
            if (r == null) return l.isEmpty() ? 1001 : 1002;
            time(r[0], data.struStartTime);
            time(r[1], data.struStopTime);
            data.sFileName = String.format("ch%02d_%d", h, r[0] / 1000);
            data.dwFileSize = (int) ((r[1] - r[0]) / 1000 * 256);
            return 1000;
        }
    }

    public boolean NET_DVR_FindClose_V30(int h) {
        return finds.remove(h) != null ? ok() : fail(ORDER_ERROR);
    }

    // ---- control
    public boolean NET_DVR_ClickKey(int userId, int key) {
        Device d = user(userId);
        if (d == null) return false;
        if (key < 0 || key > 64) return fail(PARAMETER_ERROR);
        synchronized (d.keys) {
            d.keys.add(key);
        }
        return ok();
    }

    public boolean NET_DVR_GetAlarmOut_V30(int userId, NET_DVR_ALARMOUTSTATUS_V30 s) {
        Device d = user(userId);
        if (d == null) return false;
        java.util.Arrays.fill(s.Output, (byte) 0);
        for (int i = 0; i < d.alarmOut.length && i < s.Output.length; i++) s.Output[i] = (byte) (d.alarmOut[i] ? 1 : 0);
        return ok();
    }

    public boolean NET_DVR_SetAlarmOut(int userId, int port, int value) {
        Device d = user(userId);
        if (d == null) return false;
        if (port < 0 || port >= d.alarmOut.length || value < 0 || value > 1) return fail(PARAMETER_ERROR);
        d.alarmOut[port] = value == 1;
        return ok();
    }

    private Channel ptzChannel(int realHandle) {
        Stream s = streams.get(realHandle);
        if (s == null || s.playback || s.channel == 0) {
            lastError.set(ORDER_ERROR);
            return null;
        }
        return s.device.channel(s.channel);
    }

    /** moves the simulated head one step of the given speed (1..7) per start command */
    public boolean NET_DVR_PTZControlWithSpeed(int realHandle, int cmd, int stop, int speed) {
        Channel c = ptzChannel(realHandle);
        if (c == null) return false;
        if (speed < 1 || speed > 7) return fail(PARAMETER_ERROR);
        int step = stop == 0 ? speed : 0;
        switch (cmd) {
            case 2: c.light = stop == 0; break;
            case 3: c.wiper = stop == 0; break;
            case 4: case 5: break;
            case 11: c.zoom += step; break;
            case 12: c.zoom -= step; break;
            case 13: c.focus -= step; break;
            case 14: c.focus += step; break;
            case 15: c.iris += step; break;
            case 16: c.iris -= step; break;
            case 21: c.tilt += step; break;
            case 22: c.tilt -= step; break;
            case 23: c.pan -= step; break;
            case 24: c.pan += step; break;
            case 25: c.tilt += step; c.pan -= step; break;
            case 26: c.tilt += step; c.pan += step; break;
            case 27: c.tilt -= step; c.pan -= step; break;
            case 28: c.tilt -= step; c.pan += step; break;
            case 29: c.autoPan = stop == 0; break;
            default: return fail(PARAMETER_ERROR);
        }
        c.pan = Math.floorMod(c.pan, 360);
        c.tilt = Math.max(-90, Math.min(90, c.tilt));
        c.zoom = Math.max(0, c.zoom);
        return ok();
    }

    /** 8 set, 9 clear, 39 go to */
    public boolean NET_DVR_PTZPreset(int realHandle, int cmd, int preset) {
        Channel c = ptzChannel(realHandle);
        if (c == null) return false;
        if (preset < 1 || preset > 255) return fail(PARAMETER_ERROR);
        switch (cmd) {
            case 8: c.presets.put(preset, new int[]{c.pan, c.tilt, c.zoom}); return ok();
            case 9: return c.presets.remove(preset) != null ? ok() : fail(PARAMETER_ERROR);
            case 39: {
                int[] p = c.presets.get(preset);
                if (p == null) return fail(PARAMETER_ERROR);
                c.pan = p[0];
                c.tilt = p[1];
                c.zoom = p[2];
                return ok();
            }
            default: return fail(PARAMETER_ERROR);
        }
    }

    // ---- firmware upgrade: {state, progress, step}
    public int NET_DVR_Upgrade(int userId, String file) {
        // The file is only checked to exist and its length read; its bytes are never sent. A
        // thread fakes progress in 5 percent steps every 50 ms and ends by taking newFirmware,
        // whereas the native SDK transfers the file to the device.
        Device d = user(userId);
        if (d == null) return -1;
        File f = file == null ? null : new File(file);
        if (f == null || !f.isFile()) return failHandle(FILEOPENFAIL);
        final int[] st = {2, 0, 1};
        final int h = handles.getAndIncrement();
        upgrades.put(h, st);
        final long length = f.length();
        Thread t = new Thread(() -> {
            try {
                while (st[1] < 100) {
                    Thread.sleep(50);
                    if (length == 0 && st[1] >= 10) {
                        st[0] = 3; // failed: nothing to write
                        return;
                    }
                    st[1] = Math.min(100, st[1] + 5);
                    st[2] = st[1] < 50 ? 1 : 2; // 1 sending, 2 writing flash
                }
                if (!d.newFirmware.isEmpty()) d.firmware = d.newFirmware;
                st[0] = 1;
            } catch (InterruptedException ignored) {
                st[0] = 4;
            }
        }, "sdk-upgrade");
        t.setDaemon(true);
        t.start();
        lastError.set(0);
        return h;
    }

    public int NET_DVR_GetUpgradeState(int h) {
        int[] st = upgrades.get(h);
        if (st == null) return failHandle(ORDER_ERROR);
        lastError.set(0);
        return st[0];
    }

    public int NET_DVR_GetUpgradeProgress(int h) {
        int[] st = upgrades.get(h);
        if (st == null) return failHandle(ORDER_ERROR);
        lastError.set(0);
        return st[1];
    }

    public int NET_DVR_GetUpgradeStep(int h, INT_PTR sub) {
        int[] st = upgrades.get(h);
        if (st == null) return failHandle(ORDER_ERROR);
        if (sub != null) sub.iValue = st[2] == 1 ? st[1] * 2 : (st[1] - 50) * 2;
        lastError.set(0);
        return st[2];
    }

    public boolean NET_DVR_CloseUpgradeHandle(int h) {
        return upgrades.remove(h) != null ? ok() : fail(ORDER_ERROR);
    }

    public boolean NET_DVR_RebootDVR(int userId) {
        // Only checks the session; nothing restarts and the session stays logged in, unlike the
        // native SDK, which tells the device to reboot.
        return user(userId) != null && ok();
    }

    // ---- voice talk
    private class Voice extends Thread {
        final int userId, handle;
        final VoiceDataCallBack cb;
        volatile boolean running = true;
        volatile long received;

        Voice(int userId, int handle, VoiceDataCallBack cb) {
            super("sdk-voice");
            setDaemon(true);
            this.userId = userId;
            this.handle = handle;
            this.cb = cb;
        }

        @Override
        public void run() {
            // The device side of the talk is this generated tone, and data passed to
            // NET_DVR_VoiceComSendData is only counted, where the native SDK carries audio both
            // ways over the network.
            byte[] frame = new byte[160]; // 20 ms of G.711 at 8 kHz: a 400 Hz tone
            for (int i = 0; i < frame.length; i++) frame[i] = (byte) (Math.sin(2 * Math.PI * 400 * i / 8000.0) * 64);
            try {
                while (running) {
                    Thread.sleep(20);
                    if (running && cb != null) cb.fVoiceDataCallBack(handle, frame.clone(), frame.length, 1);
                }
            } catch (InterruptedException ignored) {
            }
        }
    }

    public int NET_DVR_StartVoiceCom_MR_V30(int userId, int ch, VoiceDataCallBack cb) {
        Device d = user(userId);
        if (d == null) return -1;
        if (ch < 1 || ch > Math.max(1, d.channels.size())) return failHandle(CHANNEL_ERROR);
        for (Voice v : voices.values()) if (v.userId == userId) return failHandle(ORDER_ERROR);
        Voice v = new Voice(userId, handles.getAndIncrement(), cb);
        voices.put(v.handle, v);
        v.start();
        lastError.set(0);
        return v.handle;
    }

    public boolean NET_DVR_VoiceComSendData(int h, byte[] buf, int len) {
        Voice v = voices.get(h);
        if (v == null) return fail(ORDER_ERROR);
        if (buf == null || len <= 0 || len > buf.length) return fail(PARAMETER_ERROR);
        v.received += len;
        return ok();
    }

    public boolean NET_DVR_StopVoiceCom(int h) {
        Voice v = voices.remove(h);
        if (v == null) return fail(ORDER_ERROR);
        v.running = false;
        return ok();
    }

    private boolean audio(int userId, NET_DVR_COMPRESSION_AUDIO out) {
        Device d = user(userId);
        if (d == null) return false;
        out.byAudioEncType = (byte) d.audioCodec;
        boolean aac = d.audioCodec == 7 || d.audioCodec == 5;
        out.byAudioSamplingRate = (byte) (aac ? 1 : 5); // 16 kHz / 8 kHz
        out.byAudioBitRate = (byte) (aac ? 4 : 2);
        return ok();
    }

    public boolean NET_DVR_GetCurrentAudioCompress(int userId, NET_DVR_COMPRESSION_AUDIO out) {
        return audio(userId, out);
    }

    public boolean NET_DVR_GetCurrentAudioCompress_V50(int userId, NET_DVR_AUDIO_CHANNEL ch, NET_DVR_COMPRESSION_AUDIO out) {
        Device d = user(userId);
        if (d == null) return false;
        if (ch.dwChannelNum < 1 || ch.dwChannelNum > Math.max(1, d.channels.size())) return fail(CHANNEL_ERROR);
        return audio(userId, out);
    }

    // ---- address servers: answered from the simulated devices
    /** 0 region servers by country, 1 server by type, 2 device by DDNS nickname, 4 check DDNS nickname, 6/7 device by nickname/serial */
    public boolean NET_DVR_GetAddrInfoByServer(int type, NET_DVR_CONFIG in, NET_DVR_CONFIG out) {
        // No server is asked here: the server address in the condition is only checked for
        // emptiness and each answer comes from SimDevices, where the native SDK queries that
        // server over the network.
        switch (type) {
            case 0: {
                NET_DVR_QUERY_COUNTRYID_COND c = (NET_DVR_QUERY_COUNTRYID_COND) in;
                NET_DVR_QUERY_COUNTRYID_RET r = (NET_DVR_QUERY_COUNTRYID_RET) out;
                String server = str(c.szSvrAddr);
                if (server.isEmpty()) return fail(PARAMETER_ERROR);
                put(r.szResolveSvrAddr, server);
                put(r.szAlarmSvrAddr, server);
                return ok();
            }
            case 1: {
                NET_DVR_QUERY_SERVERTYPE_COND c = (NET_DVR_QUERY_SERVERTYPE_COND) in;
                NET_DVR_QUERY_SERVERTYPE_RET r = (NET_DVR_QUERY_SERVERTYPE_RET) out;
                String server = str(c.szSvrAddr);
                if (server.isEmpty()) return fail(PARAMETER_ERROR);
                // a server given as host:port (the stand-in servers) serves the push service itself
                int colon = server.lastIndexOf(':');
                put(r.szSvrAddr, colon < 0 ? server : server.substring(0, colon));
                r.wSvrPort = (short) (colon < 0 ? 7660 + c.wSvrType : Integer.parseInt(server.substring(colon + 1)));
                return ok();
            }
            case 2:
            case 4: {
                NET_DVR_QUERY_DDNS_COND c = (NET_DVR_QUERY_DDNS_COND) in;
                if (str(c.szResolveSvrAddr).isEmpty()) return fail(PARAMETER_ERROR);
                Device d = SimDevices.lookup(str(c.szDevNickName));
                if (d == null) d = SimDevices.lookup(str(c.szDevSerial));
                if (type == 4) {
                    NET_DVR_CHECK_DDNS_RET r = (NET_DVR_CHECK_DDNS_RET) out;
                    r.byDevStatus = (byte) (d == null ? 1 : d.online ? 0 : 2);
                    r.wRegionID = (short) (d == null ? 0 : d.region);
                    return ok();
                }
                if (d == null) return fail(NETWORK_FAIL_CONNECT);
                NET_DVR_QUERY_DDNS_RET r = (NET_DVR_QUERY_DDNS_RET) out;
                put(r.szDevIP, d.address);
                r.wCmdPort = (short) d.port;
                r.wHttpPort = (short) d.httpPort;
                return ok();
            }
            case 6:
            case 7: {
                NET_DVR_QUERY_IPSERVER_COND c = (NET_DVR_QUERY_IPSERVER_COND) in;
                if (str(c.szResolveSvrAddr).isEmpty()) return fail(PARAMETER_ERROR);
                Device d = SimDevices.lookup(str(type == 6 ? c.szDevNickName : c.szDevSerial));
                if (d == null) return fail(NETWORK_FAIL_CONNECT);
                NET_DVR_QUERY_IPSERVER_RET r = (NET_DVR_QUERY_IPSERVER_RET) out;
                put(r.szDevIP, d.address);
                r.wCmdPort = (short) d.port;
                return ok();
            }
            default:
                return fail(NOSUPPORT);
        }
    }
}
