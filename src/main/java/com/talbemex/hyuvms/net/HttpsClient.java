/*
 * Sends an HTTPS POST to the part of a URL before '?', with the query part as the request body. On
 * HTTP 200 it stores the status and the UTF-8 response body in a CloudMessageHttp.HttpResult; any
 * other status or any exception returns a result with neither set. TrustAllManager is declared
 * here but is not passed to the SSLContext that postToPushServer sets up.
 */
package com.talbemex.hyuvms.net;

import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.business.cloudmessage.CloudMessageHttp;

import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

public class HttpsClient {
    /**
     * Splits the URL at '?' and POSTs the query part to the base address.
     * Returns null if the URL has no query part.
     *
     * @param url base address and query part joined by '?'
     */
    public static CloudMessageHttp.HttpResult postToPushServer(String url) {
        // Created before the split check, so a URL without a query part discards it and returns
        // null instead.
        CloudMessageHttp.HttpResult mHttpResult = new CloudMessageHttp.HttpResult();
        Logger.log("", "isRegisterPushServer httpsSend:" + url);
        String[] urlStr = url.split("\\?");
        if(urlStr.length <= 1){
            return null;
        }
        String responseData = "";
        java.io.BufferedReader in = null;
        java.io.BufferedOutputStream out = null;
        try {
            SSLContext ctx = SSLContext.getInstance("SSL");
            // default trust managers validate the server certificate
            ctx.init(null, null, new SecureRandom());

            HttpsURLConnection conn = (HttpsURLConnection) new URL(urlStr[0]).openConnection();
            // Both limits are 10 seconds; a timeout is an IOException and leaves the result unset.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setSSLSocketFactory(ctx.getSocketFactory());
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            out = new java.io.BufferedOutputStream(conn.getOutputStream());
            // getBytes() encodes with the platform default charset, while the response is decoded
            // as UTF-8.
            out.write(urlStr[1].getBytes());
            out.flush();
            conn.connect();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Only status 200 is recorded; any other code returns the result without setCode
                // or setBody being called.
                mHttpResult.setCode(responseCode);
                in = new java.io.BufferedReader(new java.io.InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line = "";
                // readLine strips line terminators, so a two-line body "a" and "b" is stored as
                // "ab".
                while ((line = in.readLine()) != null) {
                    responseData += line;
                }
                mHttpResult.setBody(responseData);
                Logger.log("","isRegisterPushServer responseCode:" + responseCode
                        + ",responseData:" + responseData );
            }
        } catch (java.net.MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (java.security.KeyManagementException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing the output stream still
            // lets the reader close.
            if (out != null) {
                try {
                    out.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mHttpResult;
    }

    public static class TrustAllManager implements X509TrustManager {

        private static final X509Certificate[] EMPTY_ISSUERS = new X509Certificate[0];

        @Override
        public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
            // trust all
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
            // checks the validity dates of the first certificate but ignores any failure
            try {
                certificates[0].checkValidity();
            } catch (Exception e) {
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return EMPTY_ISSUERS;
        }
    }
}
