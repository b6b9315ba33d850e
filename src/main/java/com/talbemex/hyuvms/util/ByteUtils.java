package com.talbemex.hyuvms.util;

import java.util.Arrays;

/**
 * SDK 返回的 C 字符串缓冲: the bytes before the first NUL.
 */
public class ByteUtils {

	public static byte[] trimNulls(byte[] buf) {
		if (buf == null) {
			return new byte[0];
		}
		int len = 0;
		while (len < buf.length && buf[len] != 0) {
			len++;
		}
		return Arrays.copyOf(buf, len);
	}

	public static String bytesToString(byte[] buf) {
		return new String(trimNulls(buf));
	}
}
