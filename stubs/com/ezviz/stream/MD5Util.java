// Stand-in for the cloud stream SDK's hashing helper MD5Util.
package com.ezviz.stream;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Util {
    /** lower-case hex MD5 of the UTF-8 text, "" for null */
    public static String getMD5String(String s) {
        if (s == null) return "";
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            return "";
        }
    }
}
