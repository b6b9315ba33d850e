/*
 * Checks the hash of the first signing certificate of the fixed package against a constant. On a
 * mismatch, it writes to index 10 of a 10-element array, which throws
 * ArrayIndexOutOfBoundsException.
 */
package com.talbemex.hyuvms.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SignatureChecker {

	public static void verifySignature(Context context) {
		int signatureHashCode = 0;
		try {
			PackageManager pm = context.getPackageManager();
			// 当前应用的签名信息
			PackageInfo packageInfo = pm.getPackageInfo("com.talbemex.hyuvms", PackageManager.GET_SIGNATURES);
			// 签名信息哈希值
			signatureHashCode = packageInfo.signatures[0].hashCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (2139721063 != signatureHashCode) {
			// 签名不符时故意触发数组越界异常
			int[] numbers = new int[10];
			numbers[10] = signatureHashCode;
		}
		return;
	}
}
