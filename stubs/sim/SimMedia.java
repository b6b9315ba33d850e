// Part of the device-SDK stand-ins (stubs/): the small stream format shared by the network SDK, the player and the stream converter, and the pictures made from it.
package sim;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

/**
 * Header: 40 bytes, "IMKH", bytes 10-11 video type, 12-13 audio type, 16-17 width, 18-19 height,
 * 20 encrypted, 21 frames per second, 24 = 0x81 when there is no audio, 28-31 key check (little endian).
 * Packet: "FRAM", channel (int), frame number (int), time of the frame in ms (long), all big endian;
 * a stream's frames are numbered from 0, each fps-th a key frame (about one a second).
 * Thermal private data (read by the mobile utility stand-in): 'H', region id, type (3 = point), unit,
 * colour (ints), highest, lowest, average, point and difference temperatures (floats), point count,
 * then x, y of each point (floats, 0..1 of the picture), big endian.
 */
public final class SimMedia {
    public static final int HEADER_SIZE = 40;
    public static final int PACKET_SIZE = 20;

    private SimMedia() {
    }

    /** key: the stream key when the stream is encrypted, else null; bytes 28-31 hold its check value */
    public static byte[] header(int width, int height, int fps, boolean audio, String key) {
        boolean encrypted = key != null;
        ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        b.put("IMKH".getBytes());
        b.putShort(10, (short) 0x100).putShort(12, (short) (audio ? 0x7111 : 0));
        b.putShort(16, (short) width).putShort(18, (short) height);
        b.put(20, (byte) (encrypted ? 1 : 0)).put(21, (byte) Math.max(1, fps)).put(24, (byte) (audio ? 0 : 0x81));
        b.putInt(28, encrypted ? key.hashCode() : 0);
        return b.array();
    }

    public static boolean isHeader(byte[] h, int len) {
        return h != null && len >= HEADER_SIZE && h[0] == 'I' && h[1] == 'M' && h[2] == 'K' && h[3] == 'H';
    }

    public static int width(byte[] h) {
        return ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN).getShort(16) & 0xffff;
    }

    public static int height(byte[] h) {
        return ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN).getShort(18) & 0xffff;
    }

    public static boolean encrypted(byte[] h) {
        return h[20] != 0;
    }

    public static boolean keyMatches(byte[] h, byte[] key) {
        return ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN).getInt(28) == new String(key).hashCode();
    }

    public static int fps(byte[] h) {
        return Math.max(1, h[21]);
    }

    public static byte[] packet(int channel, int frame, long time) {
        return ByteBuffer.allocate(PACKET_SIZE).put("FRAM".getBytes()).putInt(channel).putInt(frame).putLong(time).array();
    }

    /** the private data of a spot thermometer at the picture's centre */
    public static byte[] thermal(float temp) {
        return ByteBuffer.allocate(49).put((byte) 'H').putInt(1).putInt(3).putInt(0).putInt(0)
                .putFloat(temp).putFloat(temp).putFloat(temp).putFloat(temp).putFloat(0f)
                .putInt(1).putFloat(0.5f).putFloat(0.5f).array();
    }

    public static boolean isThermal(byte[] p, int len) {
        return p != null && len > 0 && p[0] == 'H';
    }

    /** the length of the thermal data at off, 0 if there is none */
    public static int thermalSize(byte[] p, int off) {
        int size = p.length - off > 41 && p[off] == 'H' ? 41 + 8 * ByteBuffer.wrap(p).getInt(off + 37) : 0;
        return size > 41 && size <= p.length - off ? size : 0;
    }

    public static boolean isKeyFrame(byte[] p, byte[] header) {
        return frame(p, 0) % fps(header) == 0;
    }

    public static boolean isPacket(byte[] p, int off, int len) {
        return p != null && len - off >= PACKET_SIZE && p[off] == 'F' && p[off + 1] == 'R' && p[off + 2] == 'A' && p[off + 3] == 'M';
    }

    public static int channel(byte[] p, int off) {
        return ByteBuffer.wrap(p).getInt(off + 4);
    }

    public static int frame(byte[] p, int off) {
        return ByteBuffer.wrap(p).getInt(off + 8);
    }

    public static long time(byte[] p, int off) {
        return ByteBuffer.wrap(p).getLong(off + 12);
    }

    /** A picture of the frame: its colours follow the channel and the time, a bar marks the second. */
    public static int[] pixels(int width, int height, int channel, long time) {
        int[] px = new int[width * height];
        int base = (channel * 0x3f5a1 + (int) (time / 1000 % 60) * 0x040404) & 0xffffff;
        int bar = (int) (time / 1000 % 60) * width / 60;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                px[y * width + x] = x < bar && y > height * 9 / 10 ? 0xffffff : (base + (y * 255 / Math.max(1, height) << 8)) & 0xffffff;
            }
        }
        return px;
    }

    public static byte[] jpeg(int width, int height, int channel, long time) {
        try {
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            img.setRGB(0, 0, width, height, pixels(width, height, channel, time), 0, width);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** 24-bit uncompressed BMP */
    public static byte[] bmp(int width, int height, int channel, long time) {
        int row = (width * 3 + 3) & ~3;
        ByteBuffer b = ByteBuffer.allocate(54 + row * height).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(54 + row * height).putInt(0).putInt(54);
        b.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24).putInt(0)
                .putInt(row * height).putInt(2835).putInt(2835).putInt(0).putInt(0);
        int[] px = pixels(width, height, channel, time);
        for (int y = height - 1; y >= 0; y--) {
            int start = b.position();
            for (int x = 0; x < width; x++) {
                int c = px[y * width + x];
                b.put((byte) c).put((byte) (c >> 8)).put((byte) (c >> 16));
            }
            b.position(start + row);
        }
        return b.array();
    }
}
