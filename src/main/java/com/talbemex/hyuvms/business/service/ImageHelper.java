/*
 * Image utility contract: decoding a sampled Bitmap to a target size with a minimum size and a
 * down-sample flag, Base64 encoding, a quality value chosen by a Wi-Fi flag, cache copying, and
 * DeviceItem list serialization.
 */
package com.talbemex.hyuvms.business.service;

import android.graphics.Bitmap;

import com.talbemex.hyuvms.entity.DeviceItem;

import java.util.List;

public interface ImageHelper {
    Bitmap decodeSampledBitmap(String picPath, int width, int height, int minSize, boolean canDownSample);

    int getImageQuality(boolean isWifi);

    String toBase64(Bitmap bmp);

    boolean copyFile(String imageUrl, String cacheDir);

    com.google.zxing.Result parseJson(String tag);

    String getCachePath();

    String serializeItems(List<DeviceItem> items, String tag);
}
