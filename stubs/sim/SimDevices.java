// Part of the device-SDK stand-ins (stubs/): the registry of simulated cameras and recorders, read from one plain data file.
package sim;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The devices come from the file named by the system property {@code hyuvms.devices}, else from
 * {@code devices.txt} on the class path (stubs/devices.txt). Each "[device]" block holds
 * "key = value" lines; the file is read again when the property names another file.
 */
public final class SimDevices {
    public static final String PROPERTY = "hyuvms.devices";
    /** Resolution codes shared by the streams, the abilities and the player: code, width, height. */
    public static final int[][] RESOLUTIONS = {{2, 176, 144}, {1, 352, 288}, {16, 640, 480}, {3, 704, 576},
            {19, 1280, 720}, {27, 1920, 1080}};

    public static final class Channel {
        public int no;
        public String name;
        public boolean ip;
        public final List<long[]> records = new ArrayList<>();
        /** main resolution, fps, kbps, then the same for the sub stream */
        public final int[] compression = {27, 25, 2048, 1, 15, 512};
        public int pan, tilt, zoom, focus, iris;
        public final Map<Integer, int[]> presets = new HashMap<>();
        public boolean autoPan, light, wiper;
        /** fisheye mount type (0 ceiling, 1 wall, 2 desktop, 3 none): mountType.<channel>, else the device's */
        public int mountType;
        /** a thermal camera's spot temperature in °C (thermal.<channel>), NaN when none */
        public float thermal = Float.NaN;
        /** the motion detection settings its web service reads and writes */
        public String motionDetection = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MotionDetection><enabled>false</enabled><sensitivityLevel>50</sensitivityLevel></MotionDetection>";
    }

    public static final class Device {
        public String address, user, password, serial, type, mac, mask, gateway, nickname, firmware, newFirmware;
        public int port, httpPort, upnpPort, alarmIn, zeroChannels, audioCodec, region;
        public boolean activated, encrypted, dhcp, online = true, wifiSetup, playbackTranscode = true;
        /** the network a device joined through one-step Wi-Fi setup */
        public String ssid = "";
        public final List<Channel> channels = new ArrayList<>();
        public final List<String> alarmOutNames = new ArrayList<>();
        public boolean[] alarmOut = new boolean[0];
        /** device clock minus local clock, in ms; set by the time sync */
        public long clockOffset;
        public final List<Integer> keys = new ArrayList<>();
        public String verificationCode = "";
        public boolean platformEnabled;

        public int analogCount() {
            int n = 0;
            for (Channel c : channels) if (!c.ip) n++;
            return n;
        }

        public Channel channel(int no) {
            for (Channel c : channels) if (c.no == no) return c;
            return null;
        }

        /** the 9-character short serial printed on the label */
        public String shortSerial() {
            String s = serial == null ? "" : serial;
            return s.length() > 9 ? s.substring(s.length() - 9) : s;
        }
    }

    private static List<Device> devices;
    private static String loadedFrom;

    private SimDevices() {
    }

    public static synchronized List<Device> all() {
        String file = System.getProperty(PROPERTY, "");
        if (devices == null || !file.equals(loadedFrom)) {
            loadedFrom = file;
            devices = load(file);
        }
        return devices;
    }

    public static Device find(String address, int port) {
        for (Device d : all()) if (d.address.equals(address) && d.port == port) return d;
        return null;
    }

    /** by full serial, short serial, MAC or nickname */
    public static Device lookup(String key) {
        if (key == null || key.isEmpty()) return null;
        for (Device d : all()) {
            if (key.equalsIgnoreCase(d.serial) || key.equalsIgnoreCase(d.shortSerial()) || key.equalsIgnoreCase(d.mac)
                    || key.equalsIgnoreCase(d.nickname)) return d;
        }
        return null;
    }

    private static List<Device> load(String file) {
        List<Device> list = new ArrayList<>();
        try (InputStream in = open(file)) {
            if (in == null) return list;
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            Map<String, String> block = null;
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.equalsIgnoreCase("[device]")) {
                    if (block != null) list.add(build(block));
                    block = new HashMap<>();
                } else if (block != null && line.contains("=")) {
                    int i = line.indexOf('=');
                    block.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
                }
            }
            if (block != null) list.add(build(block));
        } catch (Exception e) {
            throw new IllegalStateException("bad simulated device file " + file, e);
        }
        return list;
    }

    private static InputStream open(String file) throws Exception {
        if (!file.isEmpty()) return new FileInputStream(file);
        InputStream in = SimDevices.class.getClassLoader().getResourceAsStream("devices.txt");
        if (in == null && new File("stubs/devices.txt").exists()) in = new FileInputStream("stubs/devices.txt");
        return in;
    }

    private static Device build(Map<String, String> m) {
        Device d = new Device();
        d.address = m.getOrDefault("address", "127.0.0.1");
        d.port = Integer.parseInt(m.getOrDefault("port", "8000"));
        d.httpPort = Integer.parseInt(m.getOrDefault("httpPort", "80"));
        d.upnpPort = Integer.parseInt(m.getOrDefault("upnpPort", "0"));
        d.user = m.getOrDefault("user", "admin");
        d.password = m.getOrDefault("password", "");
        d.serial = m.getOrDefault("serial", "");
        d.type = m.getOrDefault("type", "");
        d.mac = m.getOrDefault("mac", "");
        d.mask = m.getOrDefault("mask", "255.255.255.0");
        d.gateway = m.getOrDefault("gateway", "");
        d.nickname = m.getOrDefault("nickname", "");
        d.verificationCode = m.getOrDefault("verificationCode", "");
        d.firmware = m.getOrDefault("firmware", "");
        d.newFirmware = m.getOrDefault("newFirmware", "");
        d.activated = Boolean.parseBoolean(m.getOrDefault("activated", "true"));
        d.encrypted = Boolean.parseBoolean(m.getOrDefault("encrypted", "false"));
        d.dhcp = Boolean.parseBoolean(m.getOrDefault("dhcp", "false"));
        d.wifiSetup = Boolean.parseBoolean(m.getOrDefault("wifiSetup", "false"));
        d.online = !d.wifiSetup; // waits for one-step Wi-Fi setup
        d.alarmIn = Integer.parseInt(m.getOrDefault("alarmIn", "0"));
        d.zeroChannels = Integer.parseInt(m.getOrDefault("zeroChannel", "0"));
        d.audioCodec = Integer.parseInt(m.getOrDefault("audioCodec", "1"));
        d.region = Integer.parseInt(m.getOrDefault("region", "1"));
        int no = 1;
        for (String name : names(m.get("analog"))) d.channels.add(channel(no++, name, false, m));
        no = 33;
        for (String name : names(m.get("ip"))) d.channels.add(channel(no++, name, true, m));
        d.alarmOutNames.addAll(names(m.get("alarmOut")));
        d.alarmOut = new boolean[d.alarmOutNames.size()];
        return d;
    }

    private static Channel channel(int no, String name, boolean ip, Map<String, String> m) {
        Channel c = new Channel();
        c.no = no;
        c.name = name;
        c.ip = ip;
        c.mountType = Integer.parseInt(m.getOrDefault("mountType." + no, m.getOrDefault("mountType", "3")));
        c.thermal = Float.parseFloat(m.getOrDefault("thermal." + no, "NaN"));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (String span : names(m.get("record." + no))) {
            String[] se = span.split("/");
            try {
                c.records.add(new long[]{f.parse(se[0].trim()).getTime(), f.parse(se[1].trim()).getTime()});
            } catch (Exception e) {
                throw new IllegalArgumentException("bad time span " + span, e);
            }
        }
        return c;
    }

    private static List<String> names(String v) {
        List<String> l = new ArrayList<>();
        if (v != null) for (String s : v.split(",")) if (!s.trim().isEmpty()) l.add(s.trim());
        return l;
    }

    public static boolean known(int resolution) {
        for (int[] r : RESOLUTIONS) if (r[0] == resolution) return true;
        return false;
    }

    public static int[] size(int resolution) {
        for (int[] r : RESOLUTIONS) if (r[0] == resolution) return new int[]{r[1], r[2]};
        return new int[]{704, 576};
    }
}
