// Stand-in for the servers the app names (push server, cloud Getui registration, DDNS server, alarm count, device alarm-host and motion-detection config, firmware packages, upgrade statistics, log upload, real-IP report, cloud device addresses): one com.sun.net.httpserver server on 127.0.0.1, which the setting hyuvms.server (host:port) points the app at.
package server;

import com.moblie.deviceupdate.DeviceUpdate;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.videogo.exception.BaseException;
import com.videogo.openapi.CloudData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import sim.SimDevices;

/**
 * Start with {@link #start(int)} (or main, port from hyuvms.server, default 8088); tests use
 * {@link #forTest()}.
 * What each path answers follows the code that calls it and the replies it parses.
 */
public class StandInServer {
    public static final String PROPERTY = "hyuvms.server";
    public static final String DEFAULT = "127.0.0.1:8088";
    /** the XMPP endpoint a push registration of type 1 is given */
    static final String XMPP_HOST = "127.0.0.1:5222";

    private static StandInServer shared;
    private final HttpServer http;
    /** push registrations: user name (hardware code or account) -> token or device id */
    public final Map<String, String> pushRegistrations = new ConcurrentHashMap<>();
    /** DDNS user-device registry: user id -> device serials */
    public final Map<String, Set<String>> userDevices = new ConcurrentHashMap<>();
    /** alarm-host notification set on each device (serial -> the PUT XML) */
    public final Map<String, String> alarmHosts = new ConcurrentHashMap<>();
    /** upgrade statistics reports, each the query's fields */
    public final List<Map<String, String>> statistics = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** uploads that arrived, each the form fields and "entries" (the zip's file names) */
    public final List<Map<String, String>> uploads = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** the upload secret key that is accepted; null accepts any */
    public volatile String uploadKey;
    /** the answer of the real-IP service; null answers the caller's address, an int text an HTTP error */
    public volatile String realIpStatus;

    private StandInServer(HttpServer http) {
        this.http = http;
    }

    public static void main(String[] args) throws IOException {
        String address = System.getProperty(PROPERTY, DEFAULT);
        start(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
        System.out.println("stand-in servers on " + address);
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0)).serve();
    }

    /**
     * The servers of this test run: started once on a free port below 32768 (the SDK keeps server
     * ports in a short), so every part that keeps an address keeps a live one, and set as
     * hyuvms.server; what the last test left is cleared.
     */
    public static synchronized StandInServer forTest() throws IOException {
        if (shared == null) {
            Random random = new Random();
            for (int i = 0; shared == null; i++) {
                int port = 20000 + random.nextInt(12000);
                try {
                    shared = new StandInServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0)).serve();
                } catch (BindException e) {
                    if (i > 50) throw e;
                }
            }
        }
        System.setProperty(PROPERTY, "127.0.0.1:" + shared.port());
        shared.pushRegistrations.clear();
        shared.userDevices.clear();
        shared.alarmHosts.clear();
        shared.statistics.clear();
        shared.uploads.clear();
        shared.uploadKey = null;
        shared.realIpStatus = null;
        return shared;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    private StandInServer serve() {
        context("/client_api.do", new Handler() { String answer(HttpExchange x, byte[] body) { return push(form(new String(body, StandardCharsets.UTF_8))); } });
        context("/inter.do", new Handler() { String answer(HttpExchange x, byte[] body) {
            return push(form(body.length > 0 ? new String(body, StandardCharsets.UTF_8) : x.getRequestURI().getRawQuery()));
        } });
        context("/api/push/getui/sdk/", new Handler() { String answer(HttpExchange x, byte[] body) { return getui(x, form(new String(body, StandardCharsets.UTF_8))); } });
        context("/mobileService/queryServerInfo.do", new Handler() { String answer(HttpExchange x, byte[] body) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><ret>0</ret><ip>127.0.0.1</ip><port>" + port() + "</port></response>";
        } });
        context("/mobileService/modifyUserDevice.do", new Handler() { String answer(HttpExchange x, byte[] body) { return modifyUserDevice(attributes(body)); } });
        context("/deviceService/queryDeviceAlarmCount.do", new Handler() { String answer(HttpExchange x, byte[] body) { return alarmCount(attributes(body)); } });
        Handler alarmHost = new Handler() { String answer(HttpExchange x, byte[] body) { return httpHost(x, body); } };
        Handler motion = new Handler() { String answer(HttpExchange x, byte[] body) { return motionDetection(x, body); } };
        context("/PSIA/Custom/Event/notification/httpHost", alarmHost);
        context("/ISAPI/System/Video/inputs/channels/", motion);
        context("/firmware/", new Handler() { String answer(HttpExchange x, byte[] body) throws IOException { return firmware(x); } });
        context("/statistics.do", new Handler() { String answer(HttpExchange x, byte[] body) {
            Map<String, String> q = form(x.getRequestURI().getRawQuery());
            if (!q.containsKey("systemName") || !q.containsKey("sid")) return status(x, 400);
            statistics.add(q);
            return "{\"code\":200}";
        } });
        context("/api/1.0/send", new Handler() { String answer(HttpExchange x, byte[] body) { return upload(x, body); } });
        context("/api/v2/realip", new Handler() { String answer(HttpExchange x, byte[] body) {
            String s = realIpStatus;
            if (s != null) return status(x, Integer.parseInt(s));
            return "{\"realIp\":\"" + x.getRemoteAddress().getAddress().getHostAddress() + "\"}";
        } });
        context("/api/lapp/ddns/list", new Handler() { String answer(HttpExchange x, byte[] body) { return ddnsList(form(new String(body, StandardCharsets.UTF_8))); } });
        http.start();
        // each simulated device's own web service at its address and HTTP port, where that port is free
        for (SimDevices.Device d : SimDevices.all()) {
            try {
                HttpServer web = HttpServer.create(new InetSocketAddress(d.address, d.httpPort), 0);
                web.createContext("/PSIA/Custom/Event/notification/httpHost", alarmHost);
                web.createContext("/ISAPI/System/Video/inputs/channels/", motion);
                web.start();
            } catch (IOException e) {
                // taken: the device's web service answers only where its httpPort is this server's port
            }
        }
        return this;
    }

    private abstract static class Handler implements HttpHandler {
        int status = 200;

        abstract String answer(HttpExchange x, byte[] body) throws IOException;

        @Override
        public void handle(HttpExchange x) throws IOException {
            byte[] reply;
            int code;
            synchronized (this) {
                status = 200;
                reply = answer(x, read(x.getRequestBody())).getBytes(StandardCharsets.UTF_8);
                code = status;
            }
            if (x.getResponseCode() < 0) {
                x.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
                OutputStream out = x.getResponseBody();
                out.write(reply);
                out.close();
            }
            x.close();
        }
    }

    private void context(String path, Handler handler) {
        http.createContext(path, handler);
    }

    private static String status(HttpExchange x, int code) {
        ((Handler) x.getHttpContext().getHandler()).status = code;
        return "";
    }

    /** client_api.do / inter.do: register (type 1 = XMPP: "0,deviceid,host:port"; else "1") or log out ("1"). */
    private String push(Map<String, String> f) {
        String user = f.get("username");
        if (user == null || user.isEmpty()) return "100";
        if ("register".equals(f.get("action"))) {
            if ("1".equals(f.get("type"))) {
                String id = UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8)).toString();
                pushRegistrations.put(user, id);
                return "0," + id + "," + XMPP_HOST;
            }
            String token = f.get("token");
            if (token == null || token.isEmpty()) return "0";
            pushRegistrations.put(user, token);
            return "1";
        }
        if ("logout".equals(f.get("action"))) {
            String id = f.get("deviceid");
            if (id != null && id.equals(pushRegistrations.get(user))) pushRegistrations.remove(user);
            return "1";
        }
        return "0";
    }

    /** the cloud's Getui registration: resultCode 200 ok, 100 parameters missing, 101 not registered */
    private String getui(HttpExchange x, Map<String, String> f) {
        String user = f.get("username"), token = f.get("token");
        String code;
        if (user == null || user.isEmpty() || token == null || token.isEmpty()) code = "100";
        else if (x.getRequestURI().getPath().endsWith("/register")) {
            pushRegistrations.put(user, token);
            code = "200";
        } else code = pushRegistrations.remove(user, token) ? "200" : "101";
        return "{\"resultCode\":\"" + code + "\",\"clientId\":\"" + (token == null ? "" : token) + "\"}";
    }

    /** type 1 add, 2 delete, 3 clear; ret 0 ok, 1 bad parameter, 2 no such record, 3 bad password */
    private String modifyUserDevice(Map<String, String> a) {
        String user = a.get("userid");
        String type = String.valueOf(a.get("type"));
        String serial = a.get("serial");
        int ret;
        if (user == null || user.isEmpty()) ret = 1;
        else if (!password(user).equals(a.get("password"))) ret = 3;
        else if ("3".equals(type)) {
            userDevices.remove(user);
            ret = 0;
        } else if (serial == null || serial.isEmpty()) ret = 1;
        else if ("1".equals(type)) {
            Set<String> set = userDevices.get(user);
            if (set == null) userDevices.put(user, set = Collections.synchronizedSet(new HashSet<String>()));
            set.add(serial);
            ret = 0;
        } else if ("2".equals(type)) {
            Set<String> set = userDevices.get(user);
            ret = set != null && set.remove(serial) ? 0 : 2;
        } else ret = 1;
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><ret>" + ret + "</ret></response>";
    }

    /** how many users keep the device in their registry, and whether this user is one of them */
    private String alarmCount(Map<String, String> a) {
        String user = a.get("userid");
        String serial = a.get("serial");
        if (user == null || serial == null || serial.isEmpty()) return "<response><ret>1</ret></response>";
        if (!password(user).equals(a.get("password"))) return "<response><ret>3</ret></response>";
        int total = 0;
        for (Set<String> set : userDevices.values()) if (set.contains(serial)) total++;
        Set<String> own = userDevices.get(user);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><ret>0</ret><totalalarmevents>" + total
                + "</totalalarmevents><userhavealarmevent>" + (own != null && own.contains(serial))
                + "</userhavealarmevent></response>";
    }

    /** a device's web service at its HTTP port: Basic or Digest credentials pick the simulated device; null after a 401 */
    private SimDevices.Device loggedIn(HttpExchange x) {
        String auth = x.getRequestHeaders().getFirst("Authorization");
        SimDevices.Device device = null;
        for (SimDevices.Device d : SimDevices.all()) {
            if (d.httpPort == x.getLocalAddress().getPort() && auth != null && authorized(auth, d, x)) device = d;
        }
        if (device == null) {
            x.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\""
                    + UUID.randomUUID().toString().replace("-", "") + "\"");
            status(x, 401);
        }
        return device;
    }

    static final String RESPONSE_OK = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ResponseStatus><statusCode>1</statusCode><statusString>OK</statusString></ResponseStatus>";

    private String httpHost(HttpExchange x, byte[] body) {
        SimDevices.Device device = loggedIn(x);
        if (device == null) return "";
        if (!"PUT".equals(x.getRequestMethod())) return status(x, 405);
        alarmHosts.put(device.serial, new String(body, StandardCharsets.UTF_8));
        return RESPONSE_OK;
    }

    /** .../channels/<n>/motionDetection: read or write channel n's motion detection (numbered as the app numbers them: analog, then IP) */
    private String motionDetection(HttpExchange x, byte[] body) {
        SimDevices.Device device = loggedIn(x);
        if (device == null) return "";
        Matcher m = Pattern.compile("/channels/(\\d+)/motionDetection$").matcher(x.getRequestURI().getPath());
        int no = m.find() ? Integer.parseInt(m.group(1)) : 0;
        if (no < 1 || no > device.channels.size()) return status(x, 404);
        SimDevices.Channel channel = device.channels.get(no - 1);
        if ("GET".equals(x.getRequestMethod())) return channel.motionDetection;
        String xml = new String(body, StandardCharsets.UTF_8);
        if (!"PUT".equals(x.getRequestMethod()) || !xml.contains("<MotionDetection")) return status(x, 400);
        channel.motionDetection = xml;
        return RESPONSE_OK;
    }

    static final String REALM = "device";

    private static boolean authorized(String auth, SimDevices.Device d, HttpExchange x) {
        if (auth.startsWith("Basic ")) {
            String up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            return up.equals(d.user + ":" + d.password);
        }
        Map<String, String> a = new LinkedHashMap<>();
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(auth);
        while (m.find()) a.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        if (!auth.startsWith("Digest ") || !d.user.equals(a.get("username"))) return false;
        String ha1 = md5Hex(d.user + ":" + REALM + ":" + d.password);
        String ha2 = md5Hex(x.getRequestMethod() + ":" + a.get("uri"));
        String expected = a.containsKey("qop")
                ? md5Hex(ha1 + ":" + a.get("nonce") + ":" + a.get("nc") + ":" + a.get("cnonce") + ":" + a.get("qop") + ":" + ha2)
                : md5Hex(ha1 + ":" + a.get("nonce") + ":" + ha2);
        return expected.equals(a.get("response"));
    }

    static String md5Hex(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** /firmware/<type>/<version>.dav: the package of a simulated device's newer firmware */
    private String firmware(HttpExchange x) throws IOException {
        Matcher m = Pattern.compile("/firmware/([^/]+)/([^/]+)\\.dav").matcher(x.getRequestURI().getPath());
        if (m.matches()) {
            for (SimDevices.Device d : SimDevices.all()) {
                if (d.type.equals(m.group(1)) && d.newFirmware.split(" ")[0].equals(m.group(2))) {
                    byte[] pkg = DeviceUpdate.packageOf(d.type, d.newFirmware);
                    x.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    x.sendResponseHeaders(200, pkg.length);
                    OutputStream out = x.getResponseBody();
                    out.write(pkg);
                    out.close();
                    return "";
                }
            }
        }
        return status(x, 404);
    }

    /** multipart form with a zip in "file": code 200, 400 for a bad form or zip, 403 for a wrong key */
    private String upload(HttpExchange x, byte[] body) {
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = null;
        String type = x.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b >= 0) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(b + 9);
            for (String part : text.split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (head < 0 || !name.find()) continue;
                String value = part.substring(head + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                if ("file".equals(name.group(1))) file = value.getBytes(StandardCharsets.ISO_8859_1);
                else fields.put(name.group(1), value);
            }
        }
        int code = 200;
        List<String> entries = new ArrayList<>();
        try {
            if (file == null || !fields.containsKey("appID")) throw new IOException("no file");
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file));
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) entries.add(e.getName());
            if (entries.isEmpty()) throw new IOException("empty zip");
            String key = uploadKey;
            if (key != null && !key.equals(fields.get("secretkey"))) code = 403;
        } catch (IOException e) {
            code = 400;
        }
        if (code == 200) {
            fields.put("entries", String.join(",", entries));
            uploads.add(fields);
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><code>" + code + "</code></Response>";
    }

    /** one page (pageStart, pageSize) of the signed-in cloud account's devices with address and ports; code 10002 for another token */
    private String ddnsList(Map<String, String> f) {
        CloudData cloud = CloudData.get();
        List<CloudData.Device> all;
        try {
            if (!String.valueOf(cloud.token()).equals(f.get("accessToken"))) throw new BaseException("token", 10002);
            all = cloud.devicesOfCurrent();
        } catch (BaseException e) {
            return "{\"code\":10002}";
        }
        int size = Integer.parseInt(f.getOrDefault("pageSize", "20")), start = Integer.parseInt(f.getOrDefault("pageStart", "0")) * size;
        StringBuilder data = new StringBuilder();
        for (int i = start; i < Math.min(all.size(), start + size); i++) {
            CloudData.Device d = all.get(i);
            data.append(data.length() == 0 ? "" : ",").append(String.format("{\"subSerial\":\"%s\",\"deviceName\":\"%s\",\"domain\":\"%s\","
                    + "\"deviceIp\":\"%s\",\"upnpMappingMode\":0,\"hiddnsCmdPort\":%d}", d.serial, d.name, d.serial, d.ip, d.cmdPort));
        }
        return "{\"code\":200,\"data\":[" + data + "]}";
    }

    static String password(String user) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5")
                    .digest((user + "PASSWORD_SALT").getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    /** the attributes of the XML request element */
    static Map<String, String> attributes(byte[] body) {
        Map<String, String> map = new LinkedHashMap<>();
        Matcher m = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"").matcher(new String(body, StandardCharsets.UTF_8)
                .replaceFirst("^<\\?xml[^>]*\\?>", ""));
        while (m.find()) map.put(m.group(1), m.group(2));
        return map;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
