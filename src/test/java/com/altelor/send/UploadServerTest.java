package com.altelor.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Crash upload: the crash folder is zipped and posted; a "200" answer clears the folder and the zips. */
@RunWith(RobolectricTestRunner.class)
public class UploadServerTest {
    @Test
    public void uploadedCrashesAreCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = new File(context.getCacheDir(), "upload");
        File crashes = new File(root, context.getPackageName() + "/crashs");
        crashes.mkdirs();
        FileWriter writer = new FileWriter(new File(crashes, "crash_20260101000000000.crash"));
        writer.write("java.lang.IllegalStateException: crashed");
        writer.close();

        final AtomicInteger posts = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/send", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                posts.incrementAndGet();
                byte[] body = "<response><code>200</code></response>".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] success = {false};
        final String[] failure = {null};
        try {
            new UploadServer(context).uploadAppLog("http://127.0.0.1:" + server.getAddress().getPort() + "/send",
                    new SendLogCallback() {
                        @Override
                        public void sendLogFail(int code, String message, boolean isLog) {
                            failure[0] = code + " " + message;
                            done.countDown();
                        }

                        @Override
                        public void sendLogSuccess(boolean isLog) {
                            success[0] = !isLog;
                            done.countDown();
                        }
                    }, root.getPath(), false);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            // the clean-up after the callback runs on the same upload thread
            final CountDownLatch idle = new CountDownLatch(1);
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    idle.countDown();
                }
            });
            assertTrue(idle.await(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
        assertEquals(null, failure[0]);
        assertTrue(success[0]);
        assertEquals(1, posts.get());
        assertTrue(crashes.isDirectory());
        assertEquals(0, crashes.list().length);
        assertTrue(!new File(root, context.getPackageName() + "/crashZip").exists());
    }
}
