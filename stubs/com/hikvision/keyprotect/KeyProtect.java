// Stand-in for the key protection SDK (KeyProtect): derives the SDK protect key from the app parameter with SHA-256; no native code.
package com.hikvision.keyprotect;

import java.security.MessageDigest;

public class KeyProtect {
    private static KeyProtect instance;

    /** the singleton */
    public static synchronized KeyProtect a() {
        if (instance == null) instance = new KeyProtect();
        return instance;
    }

    /** fills outLen bytes of key from the first inLen bytes of in: 0 ok, -1 bad arguments */
    public int ENCRYPT_GetKey(byte[] in, int inLen, byte[] out, int outLen) {
        if (in == null || out == null || inLen < 0 || inLen > in.length || outLen <= 0 || outLen > out.length) return -1;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] block = new byte[0];
            for (int off = 0; off < outLen; off += block.length) {
                md.update(in, 0, inLen);
                md.update(block);
                block = md.digest();
                System.arraycopy(block, 0, out, off, Math.min(block.length, outLen - off));
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
