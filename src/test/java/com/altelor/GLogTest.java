/*
 * Drives the GLog singleton through its init checks, a simulated Java crash and two uploads
 * against a local test server. The assertions are order-dependent: each init call sees the state
 * left by the calls before it, and the crash and upload assertions need the successful init.
 * upload starts several uploads at once and joins each callback's answers into one string, so a
 * missing or doubled report changes the compared text.
 */
package com.altelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.altelor.send.SendLogCallback;
import com.altelor.send.ThreadPool;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import server.StandInServer;

/** GLog's init result codes, a log line and a Java crash written, both uploaded to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GLogTest {
    @Test
    public void logsAndCrashesWrittenAndUploaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File logPath = new File(context.getCacheDir(), "glog");
        GLog glog = GLog.getInstance();

        // Before any init call is accepted, crash monitoring is refused with the same 401 that a
        // null context gets.
        assertEquals(401, glog.startCrashMonitoring());
        assertEquals(401, glog.init(null, logPath.getPath()));
        // With external storage removed, init answers 403 even with a valid context and path; the
        // state is restored before the next call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(403, glog.init(context, logPath.getPath()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(402, glog.init(context, ""));
        // The third argument 241 is refused with 404 while 24 is accepted with 400.
        assertEquals(404, glog.init(context, logPath.getPath(), 241));
        assertEquals(400, glog.init(context, logPath.getPath(), 24));
        assertEquals(400, glog.initWriteLogger("app", true));
        // No crash file exists yet, so the flag starts false.
        assertFalse(glog.isAppExistNewCrash());

        // Saved and restored in finally, so the handler GLog installs does not outlive this test.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // the platform always has a default handler, which the crash handler keeps
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                }
            });
            assertEquals(400, glog.startCrashMonitoring());
            // Calling the installed handler directly records the crash without ending the test
            // thread.
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("crashed"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertTrue(glog.isAppExistNewCrash());
        // Crash files go under the log path, then the package name, then "crashs"; the name is
        // crash_ plus 17 digits.
        File[] crashes = new File(logPath, context.getPackageName() + "/crashs").listFiles();
        assertEquals(1, crashes.length);
        assertTrue(crashes[0].getName().matches("crash_\\d{17}\\.crash"));

        GLog.i("GLogTest", "a line for the log file");
        StandInServer server = StandInServer.forTest();
        // the log and the crash uploads started together each report to their own caller
        assertEquals("log crash", upload(glog, server.url() + "/api/1.0/send", true, false));
        // One post per upload, log first, because uploads are started in argument order.
        assertEquals(2, server.uploads.size());
        assertEquals("1", server.uploads.get(0).get("type"));
        assertTrue(server.uploads.get(0).get("entries").matches("app_\\d{8}\\.xlog"));
        assertEquals(crashes[0].getName(), server.uploads.get(1).get("entries"));
        // After the crash report is uploaded, the new-crash flag reads false again.
        assertFalse(glog.isAppExistNewCrash());
        glog.terminate();
    }

    /** Starts the uploads of the logs or the crashes, one after another; each callback's answers, "log"/"crash" or the fail code. */
    private static String upload(GLog glog, String url, boolean... logs) throws InterruptedException {
        // One slot per started upload, so each callback writes only to its own caller's slot.
        final String[] result = new String[logs.length];
        final CountDownLatch done = new CountDownLatch(logs.length);
        for (int i = 0; i < logs.length; i++) {
            final int caller = i;
            SendLogCallback callback = new SendLogCallback() {
                @Override
                public void sendLogFail(int code, String message, boolean isLog) {
                    // A second report to the same caller is appended with "+", so it shows in the
                    // result instead of overwriting the first.
                    result[caller] = result[caller] == null ? String.valueOf(code) : result[caller] + "+" + code;
                    done.countDown();
                }

                @Override
                public void sendLogSuccess(boolean isLog) {
                    String answer = isLog ? "log" : "crash";
                    result[caller] = result[caller] == null ? answer : result[caller] + "+" + answer;
                    done.countDown();
                }
            };
            if (logs[i]) {
                glog.uploadLogFiles(url, callback);
            } else {
                glog.upLoadCrashReport(url, callback);
            }
        }
        // The latch counts callbacks, not callers; a caller that answers twice can open it while
        // another caller has not answered yet.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // the clean-up after the callback runs on the same upload thread
        final CountDownLatch idle = new CountDownLatch(1);
        // This no-op is queued behind the upload work, and the wait on it keeps the clean-up from
        // racing the caller's next steps.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                idle.countDown();
            }
        });
        assertTrue(idle.await(10, TimeUnit.SECONDS));
        // Slots join in start order, for example "log crash"; a caller that never answered shows
        // as "null".
        return String.join(" ", result);
    }
}
