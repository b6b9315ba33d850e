// Stand-in for the stream converter SDK (StreamConvert): writes the stream header, packets and thermal data it is given to the target file, which the player stand-in can open; no native code.
package com.hik.streamconvert;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import sim.SimMedia;

/**
 * Writes the header and simulated-format packets it is given into a plain file instead of remuxing
 * to PS or MP4 as the converter SDK does, so the target type is only checked and matched against
 * each input. Create gives a handle, Start opens the file and ignores its source path, InputData
 * appends, ManualSwitch moves to a new file, Stop closes it and Release drops the handle.
 */
public class StreamConvert {
    // error codes
    static final int PARA_ERROR = 1, ORDER_ERROR = 2, FILE_ERROR = 3, WRITE_ERROR = 4;

    private static StreamConvert instance;
    private final AtomicInteger handles = new AtomicInteger();
    private final Map<Integer, Converter> converters = new ConcurrentHashMap<>();
    private volatile int lastError;

    private static class Converter {
        final byte[] header;
        final int type;
        FileOutputStream out;

        Converter(byte[] header, int type) {
            this.header = header;
            this.type = type;
        }
    }

    /** the singleton */
    public static synchronized StreamConvert a() {
        if (instance == null) instance = new StreamConvert();
        return instance;
    }

    public int getLastError() {
        return lastError;
    }

    private boolean fail(int code) {
        lastError = code;
        return false;
    }

    /** targetType 2 = PS, 5 = MP4 (both kept in the stand-in stream format) */
    public int Create(byte[] head, int headLen, int targetType) {
        if (!SimMedia.isHeader(head, headLen) || (targetType != 2 && targetType != 5)) {
            lastError = PARA_ERROR;
            return -1;
        }
        int h = handles.getAndIncrement();
        converters.put(h, new Converter(java.util.Arrays.copyOf(head, SimMedia.HEADER_SIZE), targetType));
        lastError = 0;
        return h;
    }

    private boolean open(Converter c, String path) {
        try {
            if (c.out != null) c.out.close();
            c.out = new FileOutputStream(path);
            c.out.write(c.header);
            lastError = 0;
            return true;
        } catch (IOException e) {
            c.out = null;
            return fail(FILE_ERROR);
        }
    }

    public boolean Start(int handle, String srcPath, String dstPath) {
        Converter c = converters.get(handle);
        if (c == null || c.out != null) return fail(ORDER_ERROR);
        if (dstPath == null || dstPath.isEmpty()) return fail(PARA_ERROR);
        synchronized (c) {
            return open(c, dstPath);
        }
    }

    public boolean InputData(int h, int type, byte[] data, int len) {
        Converter c = converters.get(h);
        if (c == null || c.out == null) return fail(ORDER_ERROR);
        if (data == null || len <= 0 || len > data.length || type != c.type) return fail(PARA_ERROR);
        try {
            synchronized (c) {
                if (SimMedia.isThermal(data, len)) c.out.write(data, 0, len); // a frame's thermal data, kept after it
                for (int off = 0; SimMedia.isPacket(data, off, len); off += SimMedia.PACKET_SIZE) {
                    c.out.write(data, off, SimMedia.PACKET_SIZE);
                }
            }
            lastError = 0;
            return true;
        } catch (IOException e) {
            return fail(WRITE_ERROR);
        }
    }

    /** closes the current file and goes on in a new one */
    public boolean ManualSwitch(int h, String path) {
        Converter c = converters.get(h);
        if (c == null || c.out == null) return fail(ORDER_ERROR);
        synchronized (c) {
            return open(c, path);
        }
    }

    public boolean Stop(int h) {
        Converter c = converters.get(h);
        if (c == null || c.out == null) return fail(ORDER_ERROR);
        try {
            synchronized (c) {
                c.out.close();
                c.out = null;
            }
            lastError = 0;
            return true;
        } catch (IOException e) {
            return fail(WRITE_ERROR);
        }
    }

    public boolean Release(int h) {
        if (converters.containsKey(h) && converters.get(h).out != null) Stop(h);
        if (converters.remove(h) == null) return fail(ORDER_ERROR);
        lastError = 0;
        return true;
    }
}
