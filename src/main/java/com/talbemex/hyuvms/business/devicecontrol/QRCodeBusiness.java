/*
 * Builds and reads QR codes for device lists and saves images to the phone's gallery, as a lazily
 * created singleton behind ImageHelper. serializeItems turns a device list and password into a QR
 * string through MobileUtility and caches it for getCachePath. decodeSampledBitmap draws a string
 * as a ZXing code with a framed logo centred on top. parseJson decodes a code from an image file,
 * shrinking the image until it reads or becomes too small. toBase64 writes a bitmap as a JPEG
 * through MediaStore and returns its path, and copyFile checks a password against the one embedded
 * in a QR string.
 */
package com.talbemex.hyuvms.business.devicecontrol;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;

import com.talbemex.hyuvms.util.AppPaths;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.service.ImageHelper;
import com.talbemex.hyuvms.entity.DeviceItem;
import com.talbemex.hyuvms.ui.control.devices.qrcode.BitmapLuminanceSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hik.mobileutility.MobileUtility;

import java.io.File;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.List;

public class QRCodeBusiness implements ImageHelper {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object.
     */
    private static volatile ImageHelper instance = null;
    private int qrWidth = 0;
    /**
     * Last string built by serializeItems; null until it succeeds with a non-empty list.
     */
    private String qrContent = null;

    private QRCodeBusiness() {
    }

    public static ImageHelper getInstance() {
        if (instance == null) {

            synchronized (QRCodeBusiness.class) {
                if (instance == null) {
                    instance = new QRCodeBusiness();
                }
            }
        }
        return instance;
    }

    private void setQrContent(String content) {
        qrContent = content;
    }

    @Override
    public int getImageQuality(boolean isLightTheme) {
        float width;

        if (isLightTheme) {
            width = 256.0f;
        } else {
            width = 512.0f;
        }
        // Converts dp to pixels and truncates: at a density of 2.0 the light theme gives 256 × 2 =
        // 512 px and the dark theme 1024 px.
        qrWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
                CustomApplication.getInstance().getResources().getDisplayMetrics());
        Logger.debug("QRCodeConfigBusiness", "mQRWidth --> " + qrWidth);
        return qrWidth;
    }

    @Override
    public Bitmap decodeSampledBitmap(String content, int descWidth, int descHeight, int resource, boolean isLightTheme) {
        Bitmap qr = generateQrCode(content, descWidth, descHeight, isLightTheme);
        Bitmap logo = BitmapFactory.decodeResource(CustomApplication.getInstance().getResources(), resource);
        Bitmap ret = overlayLogo(qr, logo);
        // The overlay may return the same bitmap or null; only a distinct new bitmap causes the
        // plain code to be recycled, so the bitmap returned is not the one recycled here.
        if (null != ret && ret != qr) {
            if (!qr.isRecycled()) {
                qr.recycle();
            }
            qr = ret;
        }
        return qr;
    }

    public Bitmap generateQrCode(String content, int width, int height, boolean isLightTheme) {
        Bitmap qr = null;
        // A zero width or height returns null before encoding.
        if (width == 0 || height == 0) return qr;
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix matrix = new QRCodeWriter().encode(content.toString(), BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Pixels are stored row by row at y * width + x; set modules are opaque
                        // black.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        // Unset modules are transparent in the light theme, which needs ARGB_8888
                        // to keep alpha, and opaque white in the dark theme, where RGB_565 has no
                        // alpha channel.
                        pixels[y * width + x] = isLightTheme ? 0 : 0xffffffff;
                    }
                }
            }
            qr = Bitmap.createBitmap(width, height,
                    isLightTheme ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            qr.setPixels(pixels, 0, width, 0, 0, width, height);

        } catch (WriterException e) {
            // An encoding failure is only printed, leaving qr null.
            e.printStackTrace();
        }
        return qr;
    }

    private Bitmap overlayLogo(Bitmap qr, Bitmap logo) {
        if (qr == null) {
            return null;
        }

        if (logo == null) {
            return qr;
        }

        // The logo gets a 10 dp white margin on every side: with a 100 × 100 px logo at density
        // 2.0, expandPix is 20, the frame is 140 × 140 px and the corner radius is 40.
        float expandPix = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f,
                CustomApplication.getInstance().getResources().getDisplayMetrics());
        Bitmap btFrame = Bitmap.createBitmap(logo.getWidth() + (int) expandPix * 2,
                logo.getHeight() + (int) expandPix * 2, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(btFrame);
            final Rect clipRect = canvas.getClipBounds();
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            RectF rect = new RectF(0, 0, clipRect.right, clipRect.bottom);
            canvas.drawRoundRect(rect, expandPix * 2, expandPix * 2, paint);
            // The logo is drawn offset by the margin, so it sits in the middle of the rounded
            // white frame.
            canvas.drawBitmap(logo, expandPix, expandPix, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            e.getStackTrace();
            btFrame = null;
        }
        // Without a frame the plain code is returned unchanged.
        if (btFrame == null) {
            return qr;
        }


        int qrWidth = qr.getWidth();
        int qrHeight = qr.getHeight();
        int lWidth = btFrame.getWidth();
        int lHeight = btFrame.getHeight();
        if (qrWidth == 0 || qrHeight == 0) {
            return null;
        }
        if (lWidth == 0 || lHeight == 0) {
            return qr;
        }

        // Scales the frame to one seventh of the code's width: a 512 px code and a 140 px frame
        // give 512 / 7 / 140 ≈ 0.52, so the frame shows about 73 px wide.
        float scaleFactor = qrWidth * 1.0f / 7 / lWidth;


        Bitmap logoBitmap = null;
        Bitmap bitmap = Bitmap.createBitmap(qr);

        try {
            Canvas canvas = new Canvas(bitmap);
            // Scaling about the centre and then drawing the frame at its centred position keeps
            // the shrunken frame in the middle of the code.
            canvas.scale(scaleFactor, scaleFactor, qrWidth / 2, qrHeight / 2);
            canvas.drawBitmap(btFrame, (qrWidth - lWidth) / 2, (qrHeight - lHeight) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            logoBitmap = bitmap;
        } catch (Exception e) {
            e.getStackTrace();
            logoBitmap = null;
        } finally {
            if (btFrame != null && !btFrame.isRecycled()) {
                btFrame.recycle();
            }
        }

        return logoBitmap;
    }

    @Override
    public Result parseJson(String path) {
        Result result = null;
        if (TextUtils.isEmpty(path)) {
            return result;
        }
        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        float expandPix = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 512.0f,
                CustomApplication.getInstance().getResources().getDisplayMetrics());
        // The starting sample is the image height over 512 dp in pixels, at least 1: at density
        // 2.0 a 3000 px tall image gives 3000 / 1024, truncated to 2.
        int widthSample = (int) (options.outHeight / expandPix);
        if (widthSample <= 0) {
            widthSample = 1;
        }
        result = parseJsonWithOptions(path, options, widthSample);
        return result;
    }

    /**
     * Recursion ends at the first decoded result, or with null once decoding fails or the bitmap
     * is 64 px wide or less.
     */
    private Result parseJsonWithOptions(String path, BitmapFactory.Options options, int sample) {
        Result result = null;

        if (TextUtils.isEmpty(path) || null == options) {
            return result;
        }

        options.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        if (null == bmp || bmp.getWidth() <= 64) {
            return result;
        }

        BitmapLuminanceSource source = new BitmapLuminanceSource(bmp);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        if (null != bmp && !bmp.isRecycled()) {
            bmp.recycle();
        }
        try {
            // Any decode exception, including no code found, leaves result null; reset clears the
            // reader's state afterwards.
            result = reader.decode(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != reader) {
                reader.reset();
            }
        }

        // retry with a coarser sample until the image becomes too small
        if (null == result) {
            result = parseJsonWithOptions(path, options, sample + 1);
        }

        return result;
    }

    @Override
    public String getCachePath() {
        // Returns the string cached by serializeItems, not a file path.
        return qrContent;
    }

    @Override
    public String toBase64(Bitmap bitmap) {
        String result = null;
        if (null == bitmap) {
            return result;
        }

        // mkdir creates only the last directory level.
        File dir = new File(AppPaths.getPictureDir());
        if (!dir.exists()) {
            dir.mkdir();
        }

        String pictureName = AppPaths.newPictureName();
        // The MediaStore row points at this path, and both the size update and the returned value
        // read it.
        File testFile = new File(dir, pictureName);

        long dateTaken = System.currentTimeMillis();
        try {
            long dateSeconds = dateTaken / 1000;
            ContentValues values = new ContentValues();
            ContentResolver resolver = CustomApplication.getInstance().getContentResolver();
            values.put(MediaStore.Images.Media.DATA, testFile.getAbsolutePath());
            values.put(MediaStore.Images.Media.TITLE, pictureName);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, pictureName);
            // DATE_TAKEN is in milliseconds, while DATE_ADDED and DATE_MODIFIED take seconds,
            // hence the division by 1000.
            values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
            values.put(MediaStore.Images.Media.DATE_ADDED, dateSeconds);
            values.put(MediaStore.Images.Media.DATE_MODIFIED, dateSeconds);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The width and height columns are filled only on API 16 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                values.put(MediaStore.Images.Media.WIDTH, bitmap.getWidth());
                values.put(MediaStore.Images.Media.HEIGHT, bitmap.getHeight());
            }
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream os = resolver.openOutputStream(uri);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
            } finally {
                if (os != null) {
                    os.close();
                }
            }
            values.clear();
            // SIZE is set in a second update because the file length is known only after the
            // stream has been written and closed.
            values.put(MediaStore.Images.Media.SIZE, new File(testFile.getAbsolutePath()).length());
            resolver.update(uri, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null.
            return result;
        } finally {
            // The passed bitmap is recycled on every path, so callers must not use it after this
            // call.
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        return testFile.toString();
    }

    @Override
    public String serializeItems(List<DeviceItem> list, String password) {
        String result = null;
        // A null or empty list returns null and leaves the cached string unchanged.
        if (null != list && !list.isEmpty()) {
            String qr = MobileUtility.getInstance().getDeviceQRStringEx(DeviceItem.toDeviceInfoList(list), password);
            setQrContent(qr);
            result = qr;
        }

        return result;
    }

    @Override
    public boolean copyFile(String content, String key) {
        // True only when the password embedded in content equals key exactly.
        String qrCodePwd = MobileUtility.getInstance().findQRPassword(content);
        return qrCodePwd.equals(key);
    }
}
