/*
 * Sends one HTTP request with a caller-chosen method, header pairs and string body, and returns
 * the status code and response body in an HttpResult. sendRequestWithFallback selects either the
 * url/content pair or the url1/content1 pair by isProduct. When the first attempt throws, it calls
 * itself once more with isProduct false, and that inner call cannot recurse again, so there are at
 * most two attempts. sendRequest performs the same exchange once, with no fallback. Both use
 * 10-second connect and read timeouts, print exceptions instead of throwing them, and disconnect
 * in finally.
 */
package com.talbemex.hyuvms.business.cloudmessage;

import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.util.StringUtils2;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CloudMessageHttp {

    /**
     * Result holder. Its defaults, code -1 and body null, remain whenever the exchange fails
     * before the matching setter runs.
     */
    public static class HttpResult {
        private int code = -1;
        private String body = null;

        public int getCode() {
            return code;
        }
        public void setCode(int code) {
            this.code = code;
        }

        public void setBody(String body) {
            this.body = body;
        }
        public String getBody() {
            return body;
        }
    }

    public static HttpResult sendRequestWithFallback(final String url, final String url1, final String method, String[][] header, final String content,
                                                     final String content1, boolean isProduct) {
        // url goes with content and url1 goes with content1, so the flag never mixes a URL from
        // one pair with the body of the other.
        String _url = isProduct ? url : url1;
        String _content = isProduct ? content : content1;

        HttpResult result = new HttpResult();
        HttpURLConnection urlConnection = null;
        try {
            URL _url1 = new URL(_url);
            urlConnection = (HttpURLConnection) _url1.openConnection();
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);

            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod(method);

            // Each header row supplies the name at index 0 and the value at index 1. An empty
            // array sends no extra headers.
            for(int i=0;i<header.length;i++) {
                urlConnection.setRequestProperty(header[i][0],header[i][1]);
            }

            // String.getBytes() encodes with the platform default charset. The body must be fully
            // written and closed before getResponseCode, which waits for the server's reply.
            DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
            os.write(_content.getBytes(), 0, _content.getBytes().length);
            os.flush();
            os.close();

            // The code is stored before the body is read. When getInputStream throws, as
            // HttpURLConnection does for error statuses, the result keeps the real code and a null
            // body.
            result.setCode(urlConnection.getResponseCode());
            result.setBody(StringUtils2.readStream(new BufferedInputStream(urlConnection.getInputStream())));

        } catch (Exception e) {
            e.printStackTrace();

            // Any exception in the primary attempt, including an error status from getInputStream,
            // replaces the result with the outcome of the url1/content1 request. A failure in that
            // second attempt is only printed.
            if (isProduct) {
                result = sendRequestWithFallback(url, url1,method,header, content, content1, false);
                Logger.info("CustomLog", "使用的没有/1的地址");
            }
        } finally {
            // Logs the status again before disconnecting. getResponseCode can throw here when no
            // response arrived, so it has its own guard and disconnect still runs.
            if (urlConnection != null) {
                try {
                    Logger.info("CustomLog", "CustomLog "+" connect responseCode: " + urlConnection.getResponseCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                urlConnection.disconnect();
            }
        }
        return result;
    }

    public static HttpResult sendRequest(String url1,String method,String[][] header,String content) {
        HttpResult result = new HttpResult();
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(url1);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);

            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod(method);

            for(int i=0;i<header.length;i++) {
                urlConnection.setRequestProperty(header[i][0],header[i][1]);
            }

            DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
//以二进制流形式写出并且缓存
            os.write(content.getBytes(), 0, content.getBytes().length);
            os.flush();
            os.close();

            //读取response
            result.setCode(urlConnection.getResponseCode());
            result.setBody(StringUtils2.readStream(new BufferedInputStream(urlConnection.getInputStream())));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                try {
                    Logger.info("CustomLog", "CustomLog "+" connect responseCode: " + urlConnection.getResponseCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                urlConnection.disconnect();
            }
        }
        return result;
    }
}
