// Stand-in for the mobile utility SDK (MobileUtility): password level, device-list QR text and its parsing, thermal private-data parsing; no native code.
package com.hik.mobileutility;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * QR text: "iVMS42" + Base64(device lines) without password, "iVMS45" + Base64(password line + device
 * lines) with one; a device line is its fields, each Base64 encoded, joined by ','.
 * Private data: records of a type byte then big-endian values; 'F' fire box (x, y, w, h floats, max
 * temperature int), 'H' thermal region (id, type, unit, colour ints, five temperature floats, point
 * count int, then x, y floats per point).
 */
public class MobileUtility {
    static final String PLAIN = "iVMS42", PROTECTED = "iVMS45", LEGACY = "DVR/NVR";
    private static MobileUtility instance;

    public static synchronized MobileUtility getInstance() {
        if (instance == null) instance = new MobileUtility();
        return instance;
    }

    /** 0 risky, 1 weak, 2 medium, 3 strong */
    public int checkPasswordLevel(String password, String user) {
        if (password == null || password.length() < 8) return 0;
        if (user != null && !user.isEmpty() && (password.equalsIgnoreCase(user)
                || password.equalsIgnoreCase(new StringBuilder(user).reverse().toString()))) return 0;
        int kinds = 0;
        if (password.matches(".*[0-9].*")) kinds++;
        if (password.matches(".*[a-z].*")) kinds++;
        if (password.matches(".*[A-Z].*")) kinds++;
        if (password.matches(".*[^0-9a-zA-Z].*")) kinds++;
        return kinds <= 1 ? 0 : kinds == 2 ? 1 : kinds == 3 ? 2 : 3;
    }

    private static String enc(String s) {
        return Base64.getEncoder().encodeToString((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
    }

    private static String dec(String s) {
        return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
    }

    public String getDeviceQRStringEx(List<QRDeviceInfo> devices, String password) {
        StringBuilder b = new StringBuilder();
        boolean protect = password != null && !password.isEmpty();
        if (protect) b.append(enc(password)).append('\n');
        for (QRDeviceInfo d : devices) {
            b.append(enc(d.getName())).append(',').append(d.getAddressType()).append(',').append(enc(d.getAddress()))
                    .append(',').append(d.getPort()).append(',').append(enc(d.getDomain())).append(',')
                    .append(enc(d.getUserName())).append(',').append(enc(d.getPassword())).append('\n');
        }
        return (protect ? PROTECTED : PLAIN) + enc(b.toString());
    }

    private static String[] lines(String qr) {
        for (String prefix : new String[]{PLAIN, PROTECTED, LEGACY}) {
            if (qr != null && qr.startsWith(prefix)) {
                try {
                    return dec(qr.substring(prefix.length())).split("\n");
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** the password of a protected QR text, "" for any other */
    public String findQRPassword(String qr) {
        String[] l = qr != null && qr.startsWith(PROTECTED) ? lines(qr) : null;
        return l == null || l.length == 0 ? "" : dec(l[0]);
    }

    private static List<QRDeviceInfo> parse(String[] lines, int from) {
        List<QRDeviceInfo> list = new ArrayList<>();
        for (int i = from; lines != null && i < lines.length; i++) {
            String[] f = lines[i].split(",", -1);
            if (f.length != 7) continue;
            try {
                list.add(new QRDeviceInfo(dec(f[0]), Integer.parseInt(f[1]), dec(f[2]), Integer.parseInt(f[3]), dec(f[4]),
                        dec(f[5]), dec(f[6])));
            } catch (IllegalArgumentException ignored) {
                // a damaged line is skipped
            }
        }
        return list;
    }

    /** devices of a QR text without password; a protected one gives none */
    public List<QRDeviceInfo> getDeviceList(String qr) {
        if (qr == null || qr.startsWith(PROTECTED)) return new ArrayList<>();
        return parse(lines(qr), 0);
    }

    /** devices of a protected QR text when the password is right, else none */
    public List<QRDeviceInfo> getDeviceListEx(String qr, String password) {
        if (qr == null || !qr.startsWith(PROTECTED)) return getDeviceList(qr);
        String[] l = lines(qr);
        if (l == null || l.length == 0 || !dec(l[0]).equals(password)) return new ArrayList<>();
        return parse(l, 1);
    }

    public FireDetectInfo[] getFireInfo(byte[] data, int len) {
        List<FireDetectInfo> l = new ArrayList<>();
        ByteBuffer b = data == null ? ByteBuffer.allocate(0) : ByteBuffer.wrap(data, 0, Math.min(len, data.length));
        try {
            while (b.hasRemaining()) {
                byte type = b.get();
                if (type == 'F') l.add(new FireDetectInfo(b.getFloat(), b.getFloat(), b.getFloat(), b.getFloat(), b.getInt()));
                else if (type == 'H') skipHeat(b);
                else break;
            }
        } catch (RuntimeException ignored) {
            // a cut record ends the list
        }
        return l.toArray(new FireDetectInfo[0]);
    }

    private static HeatImageInfo heat(ByteBuffer b) {
        int id = b.getInt(), type = b.getInt(), unit = b.getInt(), color = b.getInt();
        float hi = b.getFloat(), lo = b.getFloat(), avg = b.getFloat(), idT = b.getFloat(), dist = b.getFloat();
        int n = b.getInt();
        if (n < 0 || n > 64) throw new IllegalArgumentException("points");
        Point[] p = new Point[n];
        for (int i = 0; i < n; i++) p[i] = new Point(b.getFloat(), b.getFloat());
        return new HeatImageInfo(id, type, unit, color, hi, lo, avg, idT, dist, p);
    }

    private static void skipHeat(ByteBuffer b) {
        heat(b);
    }

    public HeatImageInfo[] getHeatInfo(byte[] data, int len) {
        List<HeatImageInfo> l = new ArrayList<>();
        ByteBuffer b = data == null ? ByteBuffer.allocate(0) : ByteBuffer.wrap(data, 0, Math.min(len, data.length));
        try {
            while (b.hasRemaining()) {
                byte type = b.get();
                if (type == 'H') l.add(heat(b));
                else if (type == 'F') b.position(b.position() + 20);
                else break;
            }
        } catch (RuntimeException ignored) {
            // a cut record ends the list
        }
        return l.toArray(new HeatImageInfo[0]);
    }
}
