package com.talbemex.hyuvms.database.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the text that the app keeps in its database and preferences (device addresses, user
 * names, passwords). encrypt gives Base64 text of the AES cipher; decrypt and decode turn it back.
 * Text that is not such a value (an empty default, an old plain value) comes back unchanged.
 */
public class CryptoUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static CryptoUtil instance = null;
    private final SecretKeySpec key = new SecretKeySpec("com.talbemex.hyu".getBytes(UTF8), "AES");

    private CryptoUtil() {
    }

    public static synchronized CryptoUtil getInstance() {
        if (instance == null) {
            instance = new CryptoUtil();
        }
        return instance;
    }

    public String encrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }
    }

    public String decrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            return text;
        }
    }

    /** Reads back the device columns that DeviceDao wrote through encrypt. */
    public String decode(String text) {
        return decrypt(text);
    }

    /** Reads back an account password saved by SystemConfig.saveAccount. */
    public String decryptLegacy(String text) {
        return decrypt(text);
    }
}
