/*
 * Accepts a trimmed string only when it has four dot-separated groups of 1–3 digits, each at most
 * 255.
 */
package com.talbemex.hyuvms.util;

import android.text.TextUtils;

public class IpAddressValidator {
	public static boolean isValidIp(String value) {
		boolean result = false;
		if (!TextUtils.isEmpty(value)) {
			value = value.trim();
			if (value.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
				String[] segments = value.split("\\.");
				if (Integer.parseInt(segments[0]) <= 255
					&& Integer.parseInt(segments[1]) <= 255
					&& Integer.parseInt(segments[2]) <= 255
					&& Integer.parseInt(segments[3]) <= 255) {
					result = true;
				}
			}
		}
		return result;
	}
}
