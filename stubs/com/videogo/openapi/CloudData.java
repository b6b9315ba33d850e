// Stand-in for the cloud account service behind com.videogo: accounts, their devices, record spans and alarms from one plain data file, and the signed-in session.
package com.videogo.openapi;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.videogo.exception.BaseException;
import com.videogo.util.MD5Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The data come from the file named by the system property {@code hyuvms.cloud}, else from
 * {@code ezviz-cloud.txt} on the class path or in stubs/. "[server]", "[account]", "[device]" and
 * "[alarm]" blocks hold "key = value" lines. Adding or deleting devices and marking alarms changes
 * the data held in memory, as a server would; the file is read again when the property changes.
 */
public final class CloudData {
    public static final String PROPERTY = "hyuvms.cloud";
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    static final int ERR_PARAM = 110001;
    static final int ERR_TOKEN = 110002;
    static final int ERR_USER = 110004;
    static final int ERR_PASSWORD = 110019;
    static final int ERR_DEVICE_NOT_EXIST = 120002;
    static final int ERR_OFFLINE = 120007;
    static final int ERR_VERIFY_CODE = 120010;
    static final int ERR_ADDED_BY_SELF = 120017;
    static final int ERR_ADDED_BY_OTHER = 120022;
    static final int ERR_CHANNEL = 120032;
    static final int ERR_ALARM = 120201;
    static final int ERR_PTZ = 160000;

    public static final class Account {
        public String user, password, nickname, avatar, areaDomain;
    }

    public static final class Device {
        public String serial, owner, name, type, verifyCode, ip, belong;
        public int channels, cmdPort, streamPort, belongNo, videoLevel;
        public boolean online, encrypt, ptz;
        /** channel, first and last second of the day, recorded every day */
        public final List<int[]> records = new ArrayList<>();
    }

    public static final class Alarm {
        public String id, serial, name, time;
        public int channel, type;
        public boolean read;
    }

    private static CloudData instance;
    private static String loadedFrom;

    private final Map<String, String> server = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final List<Device> devices = new ArrayList<>();
    private final List<Alarm> alarms = new ArrayList<>();
    private SharedPreferences prefs;
    private String user;
    private String token;
    private String clientId;

    public static synchronized CloudData get() {
        String file = System.getProperty(PROPERTY, "");
        if (instance == null || !file.equals(loadedFrom)) {
            CloudData data = new CloudData();
            data.load(file);
            if (instance != null) {
                data.attach(instance.prefs);
            }
            instance = data;
            loadedFrom = file;
        }
        return instance;
    }

    /** Keeps the session and the client id in the application's preferences, as the SDK does. */
    synchronized void attach(Application application) {
        attach(application == null ? null : application.getSharedPreferences("videogo_standin", Context.MODE_PRIVATE));
    }

    private void attach(SharedPreferences p) {
        prefs = p;
        if (p != null) {
            user = p.getString("user", null);
            token = p.getString("token", null);
            clientId = p.getString("clientId", null);
            if (user != null && account(user) == null) {
                user = null;
                token = null;
            }
        }
    }

    private void save() {
        if (prefs != null) {
            prefs.edit().putString("user", user).putString("token", token).putString("clientId", clientId).apply();
        }
    }

    public synchronized String clientId() {
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            save();
        }
        return clientId;
    }

    public synchronized String server(String key, String def) {
        String v = server.get(key);
        return v == null || v.isEmpty() ? def : v;
    }

    // ---- account ----

    /** Signs in with an account of the file; the token then stands for the session. */
    public synchronized void signIn(String name, String password) throws BaseException {
        Account a = account(name);
        if (a == null) {
            throw new BaseException("user does not exist", ERR_USER);
        }
        if (!a.password.equals(password)) {
            throw new BaseException("wrong password", ERR_PASSWORD);
        }
        user = a.user;
        token = "at." + MD5Util.getMD5String(a.user + ":" + UUID.randomUUID());
        save();
    }

    public synchronized void changePassword(String name, String oldPassword, String newPassword) throws BaseException {
        signIn(name, oldPassword);
        if (newPassword == null || newPassword.isEmpty()) {
            throw new BaseException("empty password", ERR_PARAM);
        }
        account(name).password = newPassword;
    }

    synchronized void signOut() {
        user = null;
        token = null;
        save();
    }

    public synchronized String token() {
        return token;
    }

    synchronized Account current() throws BaseException {
        Account a = user == null ? null : account(user);
        if (a == null || token == null) {
            throw new BaseException("not signed in", ERR_TOKEN);
        }
        return a;
    }

    private Account account(String name) {
        for (Account a : accounts) {
            if (a.user.equals(name)) {
                return a;
            }
        }
        return null;
    }

    // ---- devices ----

    public synchronized List<Device> devicesOfCurrent() throws BaseException {
        Account a = current();
        List<Device> list = new ArrayList<>();
        for (Device d : devices) {
            if (a.user.equals(d.owner)) {
                list.add(d);
            }
        }
        return list;
    }

    synchronized Device find(String serial) throws BaseException {
        if (serial == null || serial.trim().isEmpty()) {
            throw new BaseException("no serial", ERR_PARAM);
        }
        for (Device d : devices) {
            if (d.serial.equalsIgnoreCase(serial.trim())) {
                return d;
            }
        }
        throw new BaseException("device does not exist", ERR_DEVICE_NOT_EXIST);
    }

    /** A device of the signed-in account. */
    synchronized Device owned(String serial) throws BaseException {
        Account a = current();
        Device d = find(serial);
        if (!a.user.equals(d.owner)) {
            throw new BaseException("device does not exist", ERR_DEVICE_NOT_EXIST);
        }
        return d;
    }

    synchronized Device online(String serial, int channel) throws BaseException {
        Device d = owned(serial);
        if (!d.online) {
            throw new BaseException("device offline", ERR_OFFLINE);
        }
        if (channel > d.channels) {
            throw new BaseException("no such channel", ERR_CHANNEL);
        }
        return d;
    }

    synchronized void add(String serial, String verifyCode) throws BaseException {
        Account a = current();
        Device d = find(serial);
        if (a.user.equals(d.owner)) {
            throw new BaseException("device already added", ERR_ADDED_BY_SELF);
        }
        if (d.owner != null && !d.owner.isEmpty()) {
            throw new BaseException("device added by another account", ERR_ADDED_BY_OTHER);
        }
        if (verifyCode == null || !verifyCode.trim().equalsIgnoreCase(d.verifyCode)) {
            throw new BaseException("wrong verify code", ERR_VERIFY_CODE);
        }
        d.owner = a.user;
    }

    synchronized void delete(String serial) throws BaseException {
        owned(serial).owner = "";
        for (int i = alarms.size() - 1; i >= 0; i--) {
            if (alarms.get(i).serial.equalsIgnoreCase(serial)) {
                alarms.remove(i);
            }
        }
    }

    /** The daily record spans of a channel that meet [start, end], cut to it. */
    synchronized List<Calendar[]> records(String serial, int channel, Calendar start, Calendar end) throws BaseException {
        Device d = online(serial, channel);
        if (start == null || end == null || !start.before(end)) {
            throw new BaseException("bad time span", ERR_PARAM);
        }
        List<Calendar[]> list = new ArrayList<>();
        Calendar day = (Calendar) start.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (; day.before(end); day.add(Calendar.DAY_OF_MONTH, 1)) {
            for (int[] r : d.records) {
                if (r[0] != channel) {
                    continue;
                }
                Calendar s = (Calendar) day.clone();
                s.add(Calendar.SECOND, r[1]);
                Calendar e = (Calendar) day.clone();
                e.add(Calendar.SECOND, r[2]);
                if (e.after(start) && s.before(end)) {
                    list.add(new Calendar[]{s.before(start) ? (Calendar) start.clone() : s, e.after(end) ? (Calendar) end.clone() : e});
                }
            }
        }
        return list;
    }

    // ---- alarms ----

    /** Alarms of the account's devices (or of one device), newest first, in the time span when given. */
    synchronized List<Alarm> alarms(String serial, Calendar start, Calendar end) throws BaseException {
        List<Device> mine = devicesOfCurrent();
        SimpleDateFormat f = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        List<Alarm> list = new ArrayList<>();
        for (Alarm al : alarms) {
            boolean ofMine = false;
            for (Device d : mine) {
                ofMine |= d.serial.equalsIgnoreCase(al.serial);
            }
            if (!ofMine || (serial != null && !serial.isEmpty() && !serial.equalsIgnoreCase(al.serial))) {
                continue;
            }
            try {
                long t = f.parse(al.time).getTime();
                if ((start != null && t < start.getTimeInMillis()) || (end != null && t > end.getTimeInMillis())) {
                    continue;
                }
            } catch (java.text.ParseException e) {
                continue;
            }
            list.add(al);
        }
        Collections.sort(list, new Comparator<Alarm>() {
            @Override
            public int compare(Alarm a, Alarm b) {
                return b.time.compareTo(a.time);
            }
        });
        return list;
    }

    synchronized List<Alarm> alarmsById(List<String> ids) throws BaseException {
        if (ids == null || ids.isEmpty()) {
            throw new BaseException("no alarm", ERR_PARAM);
        }
        List<Alarm> mine = alarms(null, null, null);
        List<Alarm> list = new ArrayList<>();
        for (String id : ids) {
            Alarm found = null;
            for (Alarm al : mine) {
                if (al.id.equals(id)) {
                    found = al;
                }
            }
            if (found == null) {
                throw new BaseException("no such alarm " + id, ERR_ALARM);
            }
            list.add(found);
        }
        return list;
    }

    synchronized void removeAlarms(List<Alarm> list) {
        alarms.removeAll(list);
    }

    // ---- the file ----

    private void load(String file) {
        try (InputStream in = open(file)) {
            if (in == null) {
                return;
            }
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String kind = null;
            Map<String, String> block = null;
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    add(kind, block);
                    kind = line.substring(1, line.length() - 1).trim().toLowerCase(Locale.US);
                    block = new HashMap<>();
                } else if (block != null && line.contains("=")) {
                    int i = line.indexOf('=');
                    block.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
                }
            }
            add(kind, block);
        } catch (Exception e) {
            throw new IllegalStateException("bad cloud data file " + file, e);
        }
    }

    private static InputStream open(String file) throws Exception {
        if (!file.isEmpty()) {
            return new FileInputStream(file);
        }
        InputStream in = CloudData.class.getClassLoader().getResourceAsStream("ezviz-cloud.txt");
        if (in == null && new File("stubs/ezviz-cloud.txt").exists()) {
            in = new FileInputStream("stubs/ezviz-cloud.txt");
        }
        return in;
    }

    private void add(String kind, Map<String, String> m) {
        if (kind == null) {
            return;
        }
        switch (kind) {
            case "server":
                server.putAll(m);
                break;
            case "account":
                Account a = new Account();
                a.user = m.get("user");
                a.password = m.getOrDefault("password", "");
                a.nickname = m.getOrDefault("nickname", a.user);
                a.avatar = m.getOrDefault("avatar", "");
                a.areaDomain = m.get("areaDomain");
                accounts.add(a);
                break;
            case "device":
                Device d = new Device();
                d.serial = m.get("serial");
                d.owner = m.getOrDefault("owner", "");
                d.name = m.getOrDefault("name", d.serial);
                d.type = m.getOrDefault("type", "");
                d.verifyCode = m.getOrDefault("verifyCode", "");
                d.ip = m.getOrDefault("ip", "127.0.0.1");
                d.channels = Integer.parseInt(m.getOrDefault("channels", "1"));
                d.cmdPort = Integer.parseInt(m.getOrDefault("cmdPort", "8000"));
                d.streamPort = Integer.parseInt(m.getOrDefault("streamPort", "8000"));
                d.online = Boolean.parseBoolean(m.getOrDefault("online", "true"));
                d.encrypt = Boolean.parseBoolean(m.getOrDefault("encrypt", "false"));
                d.ptz = Boolean.parseBoolean(m.getOrDefault("ptz", "false"));
                d.belong = m.get("belong");
                d.belongNo = Integer.parseInt(m.getOrDefault("belongNo", "0"));
                // "1 08:00:00-09:30:00, 2 13:00:00-14:00:00": channel and a span of every day
                for (String span : m.getOrDefault("records", "").split(",")) {
                    String[] p = span.trim().split("[ \\-]+");
                    if (p.length == 3) {
                        d.records.add(new int[]{Integer.parseInt(p[0]), seconds(p[1]), seconds(p[2])});
                    }
                }
                devices.add(d);
                break;
            case "alarm":
                Alarm al = new Alarm();
                al.id = m.get("id");
                al.serial = m.get("serial");
                al.name = m.getOrDefault("name", "");
                al.time = m.get("time");
                al.channel = Integer.parseInt(m.getOrDefault("channel", "1"));
                al.type = Integer.parseInt(m.getOrDefault("type", "0"));
                al.read = Boolean.parseBoolean(m.getOrDefault("read", "false"));
                alarms.add(al);
                break;
            default:
                break;
        }
    }

    private static int seconds(String hms) {
        String[] p = hms.split(":");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + (p.length > 2 ? Integer.parseInt(p[2]) : 0);
    }
}
