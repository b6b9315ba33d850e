/*
 * Checks UploadServer against a local test server. Two large log files must arrive as separate
 * posts. A refused key must give the server's code and keep the crash files. An empty log folder
 * must give 301 without any post. zipFolder must not lose files when it makes many parts quickly.
 * Each test writes fresh files under the cache directory.
 */
package com.altelor.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** The upload's rules: zips of at most 10 MiB posted one by one, the server's fail code, no logs (301). */
@RunWith(RobolectricTestRunner.class)
public class UploadServerTest {
    private Context context;
    private File root;
    private StandInServer server;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        root = new File(context.getCacheDir(), "upload");
        server = StandInServer.forTest();
    }

    @Test
    public void logsArePostedInPartsOneByOne() throws Exception {
        File logs = new File(root, context.getPackageName() + "/logs");
        // 6 << 20 is 6 MiB; two such files, 12 MiB in all, exceed the 10 MiB part limit, so the
        // upload needs two posts.
        write(new File(logs, "app_20260101.xlog"), 6 << 20);
        write(new File(logs, "app_20260102.xlog"), 6 << 20);

        assertEquals("ok", upload(true));
        assertEquals(2, server.uploads.size());
        assertFalse(server.uploads.get(0).get("entries").equals(server.uploads.get(1).get("entries")));
        // The source logs stay on disk after upload, and the temporary logZip folder is removed.
        assertEquals(2, logs.list().length);
        assertFalse(new File(root, context.getPackageName() + "/logZip").exists());
    }

    @Test
    public void refusedUploadKeepsTheCrashes() throws Exception {
        File crashes = new File(root, context.getPackageName() + "/crashs");
        write(new File(crashes, "crash_20260101000000000.crash"), 100);
        server.uploadKey = "right";
        // Set on a separate instance, yet the test expects it to apply to the UploadServer that
        // upload builds.
        new UploadServer(context).setSecretKey("wrong");

        // The server's refusal code 403 reaches the callback as the fail code.
        assertEquals("403", upload(false));
        assertEquals(1, crashes.list().length);
        assertFalse(new File(root, context.getPackageName() + "/crashZip").exists());
        // No log folder was written in this test, so the log upload fails with 301.
        assertEquals("301", upload(true));
        // Neither the refused crash post nor the empty log upload is recorded.
        assertTrue(server.uploads.isEmpty());
    }

    @Test
    public void partsMadeInOneMillisecondKeepTheirFiles() throws Exception {
        File logs = new File(root, "parts");
        for (int i = 0; i < 20; i++) {
            write(new File(logs, "app_" + i + ".xlog"), 10);
        }
        File zips = new File(root, "partZips");
        zips.mkdirs();
        // With 1 as the third argument, zipFolder makes many parts in quick succession; summing
        // entries over all zips shows whether any part overwrote another.
        ZipUtil.zipFolder(logs.getPath(), zips.getPath(), 1);
        int entries = 0;
        for (File zip : zips.listFiles()) {
            ZipFile zipFile = new ZipFile(zip);
            entries += zipFile.size();
            zipFile.close();
        }
        // All 20 files must be found across the parts, each counted once.
        assertEquals(20, entries);
    }

    private static void write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        // Random bytes do not compress, so a 6 MiB file stays near 6 MiB inside its zip; seeding
        // with the size keeps the content the same from run to run.
        new Random(size).nextBytes(data);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    /** "ok" or the fail code, once the upload thread is idle again. */
    private String upload(boolean logs) throws InterruptedException {
        final String[] result = {null};
        final CountDownLatch done = new CountDownLatch(1);
        // Always the same endpoint path on the test server; logs picks the log upload, otherwise
        // the crash upload.
        new UploadServer(context).uploadAppLog(server.url() + "/api/1.0/send", new SendLogCallback() {
            @Override
            public void sendLogFail(int code, String message, boolean isLog) {
                result[0] = String.valueOf(code);
                done.countDown();
            }

            @Override
            public void sendLogSuccess(boolean isLog) {
                result[0] = "ok";
                done.countDown();
            }
        }, root.getPath(), logs);
        // 20 seconds, longer than in GLogTest, since 12 MiB must be zipped and posted.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        final CountDownLatch idle = new CountDownLatch(1);
        // Same idle wait as in GLogTest: it returns only after the pool runs this no-op queued
        // behind the upload.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                idle.countDown();
            }
        });
        assertTrue(idle.await(10, TimeUnit.SECONDS));
        return result[0];
    }
}
