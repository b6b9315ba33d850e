package com.talbemex.hyuvms.ui.control.devices.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * Luminance source backed by a Bitmap converted to greyscale.
 */
public final class BitmapLuminanceSource extends LuminanceSource {

  private final byte[] luminance;

  public BitmapLuminanceSource(Bitmap bitmap) {
      super(bitmap.getWidth(), bitmap.getHeight());

      int width  = bitmap.getWidth();
      int height = bitmap.getHeight();
      int[] pixels = new int[width * height];

      bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

      // Convert the entire image to a greyscale array up front.
      // Total number of pixels suffices, can ignore shape
      luminance = new byte[width * height];
      for (int y = 0; y < height; y++) {
          int offset = y * width;
          for (int x = 0; x < width; x++) {
              int pixel  = pixels[offset + x];

              int r      = (pixel >> 16) & 0xff;
              int g      = (pixel >> 8)  & 0xff;
              int b      = pixel & 0xff;

              if (r == g && g == b) {
                  // Image is already greyscale, so pick any channel.
                  luminance[offset + x] = (byte) r;
              } else {
                  // Weighted average with green counted twice.
                  luminance[offset + x] = (byte) (((r + g + g + b) >> 2));
              }
          }
      }
  }

  @Override
  public byte[] getMatrix() {
      return luminance;
  }

  @Override
  public byte[] getRow(int y, byte[] row) {
      if (y < 0 || y >= getHeight()) {
          throw new IllegalArgumentException("Requested row is outside the image: " + y);
      }
      int width = getWidth();
      if (row == null || row.length < width) {
          row = new byte[width];
      }
      System.arraycopy(luminance, y * width, row, 0, width);
      return row;
  }

}
