/*
 * Runs one HTTP GET on the AsyncTask background thread and returns the whole body as UTF-8 text.
 * Any non-200 status or exception gives null. onPostExecute then forwards the result to
 * RealIpManager's handler on the main thread.
 */
package com.xiaomi.netreport;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the real-IP answer and posts its text to the manager's handler as message 3 (null when
 * the fetch fails).
 */
class RealIpTask extends AsyncTask<String, Void, String> {
    private final RealIpManager manager;

    RealIpTask(RealIpManager manager) {
        this.manager = manager;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection conn = null;
        try {
            // Only the first URL passed to execute is used, and none passed throws inside the try,
            // which yields null.
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Redirects that end in 200 pass; any other final status, such as 204 or 302, gives
            // null without reading a body.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream, and with a non-empty buffer it never returns 0, so
            // the loop ends only at the end of the body.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread after the fetch, so the message goes out even when the result is
        // null.
        manager.handler.obtainMessage(3, result).sendToTarget();
    }
}
