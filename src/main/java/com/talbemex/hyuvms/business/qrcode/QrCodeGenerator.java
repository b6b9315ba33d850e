/*
 * Builds a Wi-Fi join QR code as an Android bitmap. createWifiQrBitmap assembles a
 * "WIFI:T:...;S:...;P:...;;" payload from a WifiConfig, escaping the SSID and password with
 * escapeWifiField. It encodes the payload with ZXing's QRCodeWriter at the requested size and
 * copies the module matrix into black and white ARGB pixels. The synchronized getInstance creates
 * one shared instance lazily.
 */
package com.talbemex.hyuvms.business.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.talbemex.hyuvms.common.constant.WifiSecurityConfig;
import com.talbemex.hyuvms.entity.WifiConfig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeGenerator {

    private static QrCodeGenerator instance;

    public static synchronized QrCodeGenerator getInstance() {
        if (instance == null) {
            instance = new QrCodeGenerator();
        }
        return instance;
    }

    public Bitmap createWifiQrBitmap(WifiConfig wifiConfig, int width, int height) {
        // A zero width or height returns null before any encoding. A WriterException from ZXing
        // also ends in null, because bitmap is only assigned after encoding succeeds.
        if (width == 0 || height == 0) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // 生成二维矩阵,编码时指定大小
            String encryptType = WifiSecurityConfig.SECURITY_NAMES[wifiConfig.getSecurityType()];
            String wifiName = wifiConfig.getSsid();
            String wifiPd = wifiConfig.getPassword();
            String wifiCode = "WIFI:T:" + encryptType + ";S:" + escapeWifiField(wifiName)
                    + ";P:" + escapeWifiField(wifiPd) + ";;";
            // 配置参数
            Hashtable<EncodeHintType, Object> hashtable = new Hashtable<>();
            hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix matrix = new QRCodeWriter()
                    .encode(wifiCode, BarcodeFormat.QR_CODE, width, height, hashtable);

            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are filled row by row, so pixel (x, y) lands at y * width + x. With
                    // width 200, the module at x 3, y 2 goes to index 403, and setPixels below
                    // reads rows with the same stride.
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = Color.BLACK;
                    } else {
                        pixels[y * width + x] = Color.WHITE;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static String escapeWifiField(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Backslash, semicolon, comma and colon delimit the Wi-Fi payload, so each gets a
            // leading backslash: "ab;c" becomes "ab\;c".
            if (c == '\\' || c == ';' || c == ',' || c == ':') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
