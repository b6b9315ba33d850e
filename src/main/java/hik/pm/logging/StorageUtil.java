/*
 * Reports the state and free space of external storage through the Android Environment and StatFs
 * APIs, returning false or 0 when storage is not mounted or the state check throws.
 */
package hik.pm.logging;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {

    public static boolean isExternalStorageMounted() {
        boolean mounted = false;
        try {
            mounted = Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mounted;
    }

    @SuppressWarnings("deprecation")
    public static long getAvailableSize() {
        if (!isExternalStorageMounted()) {
            return 0;
        }
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        long blockSize = fs.getBlockSize();

        // getAvailableBlocks returns an int but blockSize is a long, so the product is computed in
        // long: 1,000,000 × 4,096 gives 4,096,000,000 bytes without int overflow.
        return fs.getAvailableBlocks() * blockSize;
    }

    public static String getExternalPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

}
