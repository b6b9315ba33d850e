package com.altelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** GLog's init result codes, and a Java crash written to <logPath>/<package>/crashs/. */
@RunWith(RobolectricTestRunner.class)
public class GLogTest {
    @Test
    public void initCodesAndCrashFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File logPath = new File(context.getCacheDir(), "glog");
        GLog glog = GLog.getInstance();

        assertEquals(401, glog.startCrashMonitoring());
        assertEquals(401, glog.init(null, logPath.getPath()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(403, glog.init(context, logPath.getPath()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(402, glog.init(context, ""));
        assertEquals(404, glog.init(context, logPath.getPath(), 241));
        assertEquals(400, glog.init(context, logPath.getPath(), 24));
        assertEquals(400, glog.initWriteLogger("app", true));
        assertFalse(glog.isAppExistNewCrash());

        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // the platform always has a default handler, which the crash handler keeps
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                }
            });
            assertEquals(400, glog.startCrashMonitoring());
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("crashed"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertTrue(glog.isAppExistNewCrash());
        File[] crashes = new File(logPath, context.getPackageName() + "/crashs").listFiles();
        assertEquals(1, crashes.length);
        assertTrue(crashes[0].getName().matches("crash_\\d{17}\\.crash"));
        glog.terminate();
    }
}
