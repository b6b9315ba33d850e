/*
 * Static string helpers: random numbers and ids, zero padding, stream reading, digest encoding,
 * tag extraction and character checks.
 */
package com.talbemex.hyuvms.util;

import android.text.TextUtils;

import com.talbemex.hyuvms.codec.Base64Encoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.UUID;
import java.util.regex.Pattern;

public class StringUtils2 {
	/**
	 * 生成一个10000000 ～ 99999999的随机数。
	 */
	public static String generateRandomNumber() {
		// 使用密码级的随机数实现
		SecureRandom random = new SecureRandom();
		// nextInt(90000000) yields 0–89999999, so adding 10000000 always gives eight digits.
		int number = random.nextInt(90000000) + 10000000;
		return String.valueOf(number);
	}
	
	public static String padTwoDigits(int number) {
		// Values below 10 get a leading zero, e.g. 7 becomes "07"; 12 stays "12".
		if (number >= 10) {
			return String.valueOf(number);
		} else {
			return "0" + String.valueOf(number);
		}
	}
	
	public static String readStream(InputStream inputStream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuffer response = new StringBuffer();
		try {
			String line;
			// readLine() drops line terminators, so "a\nb" comes back as "ab". An IOException
			// returns whatever was read so far.
			while ( (line = reader.readLine()) != null) {
				response.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return response.toString();
	}
	
	public static String md5(String str) {
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			md.update(str.getBytes());
			byte[] array = md.digest();
			Base64Encoder encoder = new Base64Encoder();
			// The 16-byte digest is encoded with Base64Encoder, not hex. Any exception, including
			// a null input, returns null.
			result = encoder.encode(array);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String substringBetween(String str, String tag1, String tag2) {
		String result = null;
		// Only the first occurrence of each tag counts. With "<a>x</a>", tags "<a>" and "</a>",
		// index1 is 0 and index2 is 4. Since 0+3 < 4, the result is "x".
		int index1 = str.indexOf(tag1);
		int index2 = str.indexOf(tag2);
		// Empty content between the tags, or tag2 before tag1, gives null rather than "".
		if (index1 >= 0 && index2 >= 0 && index1 + tag1.length() < index2) {
			result = str.substring(index1 + tag1.length(), index2);
		}
		return result;
	}
	/**
	 * 生成uuid
	 */
	public static String generateUuid() {
		String uuid = UUID.randomUUID().toString();
		String uuidString = "";
		// The 36-character UUID text loses its four hyphens, leaving 32 hex characters.
		for (int i = 0; i < uuid.length(); i ++) {
			if (uuid.charAt(i) == '-')
				continue;
			else
				uuidString += uuid.charAt(i);
		}
		Logger.info("生成UUID", uuidString);
		return uuidString;
	}
	/**
	 * 是否只包含数字和字母
	 */
	public static boolean isAlphanumeric(String strName)
	{
        // Null or empty gives false; only ASCII letters and digits match.
        return !TextUtils.isEmpty(strName) && Pattern.compile("[0-9a-zA-Z]*").matcher(strName).matches();
    }
}
