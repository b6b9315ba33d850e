/*
 * Zips an app's log or crash folder and posts each resulting zip as a multipart form to an upload
 * URL, one at a time, reporting the outcome through a SendLogCallback. The public uploadAppLog
 * checks the path, then on ThreadPool zips the folder, queues one Runnable per zip in
 * uploadLogList and starts the first. A server reply that parses to "200" makes handleLogResponse
 * start the next one. An empty queue counts as success and cleans up. Any failure reports its
 * code, deletes the zip directory and ends the chain. isLog picks the logs or the crashs subfolder
 * throughout.
 */
package com.altelor.send;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.altelor.util.DeviceUtils;
import com.altelor.util.ToolUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class UploadServer {
    private static final String TAG = "UploadServer";
    private static final String MULTIPART_FROM_DATA = "multipart/form-data";
    private static final int TIME_OUT = 15000;  // 超时15秒
    private static final String HTTPS_PREFIX = "https://";
    private static final String HTTP_PREFIX = "http://";
    /**
     * Six dashes: the two-dash multipart delimiter marker plus the four dashes that the
     * Content-Type header puts before BOUNDARY, so PREFIX + BOUNDARY forms a delimiter line.
     */
    private static final String PREFIX = "------";
    private static final String LINEND = "\r\n";
    /**
     * One random UUID per class load, so every request from every instance uses the same boundary.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString();
    /**
     * 上传的zip包最大byte
     */
    private static final long MAX_UPLOAD_ZIP_FILE_SIZE = 1024 * 1024 * 10;
    private Context mContext;
    /**
     * Root path from the latest public uploadAppLog call. The cleanup methods rebuild the logs or
     * crashs folder from it later on pool threads, so it must still hold that run's path when they
     * run.
     */
    private String pathTransmittedByUploadMethod;
    /**
     * Static, so one key is shared by all instances. It stays empty until setSecretKey gets a
     * non-empty value.
     */
    private static String upLoadKey = "";
    /**
     * Queue of pending per-zip uploads. Each run replaces it, and startUploadLogOneByOne drains it
     * from the head.
     */
    List<Runnable> uploadLogList;
    private final String defaultUploadLogPath = "http://" + System.getProperty("hyuvms.server", "127.0.0.1:8088") + "/api/1.0/send";
    /**
     * Replaced by each public call and may be null, which is why every use checks it first.
     */
    private SendLogCallback logCallback;

    /**
     * 构造函数
     *
     * @param mContext activity.getApplicationContext();
     */
    public UploadServer(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 设置上传密钥，空值时保留原密钥
     */
    public void setSecretKey(String keyValue) {
        // upLoadKey is static, so the new key applies to uploads from every instance.
        if (!TextUtils.isEmpty(keyValue)) {
            upLoadKey = keyValue;
        }
    }

    /**
     * Fails at once with 303 on an empty path. Otherwise the zipping and the uploads run later on
     * ThreadPool, so holding this lock covers only the setup below.
     */
    public synchronized void uploadAppLog(String url, final SendLogCallback logCallback, String path, final boolean isLog) {

        String uploadUrl = url;
        if (TextUtils.isEmpty(url)) {
            uploadUrl = defaultUploadLogPath;
        }

        // Stored before the path check, so the pool-thread steps and failure handlers report to
        // this caller's callback.
        this.logCallback = logCallback;
        if (TextUtils.isEmpty(path)) {
            if (this.logCallback != null) {
                this.logCallback.sendLogFail(303, "Not enable write file.", isLog);
            }
            return;
        }
        // Kept for deleteZipFileDirectory and deleteCrashLogAfterUploadSucceeded, which need it
        // after this method has returned.
        pathTransmittedByUploadMethod = path;
        // Gets a scheme if it has none, so a bare "host:port/path" becomes an http URL.
        final String logURL = checkURL(uploadUrl);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // checkFile builds the zips. initUploadLogRunnableList then needs at least one
                // file in the zip directory. Either step failing is reported as 301.
                if (!checkFile(isLog, path)
                        || !initUploadLogRunnableList(logURL, getLogsPathFile(path, isLog), isLog)) {
                    if (UploadServer.this.logCallback != null) {
                        UploadServer.this.logCallback.sendLogFail(301, "Log file does not exist.", isLog);
                    }

                    return;
                }

                startUploadLogOneByOne(isLog);
            }
        });
    }

    /**
     * Returns false when the folder is missing or has no entries. Otherwise it zips the folder and
     * returns true without checking the zip output.
     */
    private boolean checkFile(boolean isLog, String provideLogPath) {

        String logPath = "";
        if (!TextUtils.isEmpty(provideLogPath)) {
            logPath = provideLogPath;
        }
        if (logPath == null || logPath.equals("")) {
            return false;
        }

        File logsFile = getLogsPathFile(logPath, isLog);
        if (!logsFile.exists()) {
            return false;
        }

        File[] files = logsFile.listFiles();
        if (files == null || files.length == 0) {
            return false;
        }

        // The zips go into the directory from ZipUtil.getZipFilePath for this folder, which is the
        // same directory initUploadLogRunnableList lists next.
        ZipUtil.zipFolder(logsFile.getAbsolutePath(),
                ZipUtil.getZipFilePath(logsFile, isLog),
                MAX_UPLOAD_ZIP_FILE_SIZE);

        return true;
    }

    private boolean initUploadLogRunnableList(final String logUrl, File logFilePath, final boolean isLog) {

        boolean result = false;
        // A new list each run, so runnables left over from an earlier failed run are dropped.
        uploadLogList = new LinkedList<>();
        File fileZipPath = new File(ZipUtil.getZipFilePath(logFilePath, isLog));
        if (!fileZipPath.exists()) {
            return result;
        }

        File[] zipFiles = fileZipPath.listFiles();
        if (zipFiles == null || zipFiles.length <= 0) {
            return result;
        }

        // Queue order follows File.listFiles, which guarantees no particular order.
        for (final File zipFile : zipFiles) {
            if (zipFile != null) {
                Log.e(TAG, "zipFile:" + zipFile.getAbsolutePath());
                Runnable uploadAppLogRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // collectInfo2Server runs when the runnable runs, not when it is queued,
                        // so a key set in between is still sent.
                        uploadAppLog(logUrl,
                                DeviceUtils.collectInfo2Server(mContext, upLoadKey, isLog),
                                zipFile.getAbsolutePath(), isLog);
                    }
                };

                uploadLogList.add(uploadAppLogRunnable);
            }
        }
        result = true;
        return result;
    }

    /**
     * An empty queue means every queued zip was accepted. Success is reported, the zip directory
     * is removed, and crash uploads also clear the crash folder.
     */
    private void startUploadLogOneByOne(boolean isLog) {
        if (uploadLogList == null || uploadLogList.size() == 0) {
            if (logCallback != null) {
                logCallback.sendLogSuccess(isLog);
            }

            deleteZipFileDirectory(isLog);

            if (!isLog) {
                deleteCrashLogAfterUploadSucceeded();
            }

            return;
        }

        // Removing the head before running it means each queued upload runs only once.
        Runnable runnable = uploadLogList.remove(0);
        ThreadPool.execute(runnable);
    }

    private String checkURL(String logURL) {
        String result = logURL;

        if (!result.startsWith(HTTPS_PREFIX)
                && !result.startsWith(HTTP_PREFIX)) {
            result = HTTP_PREFIX + logURL;
        }

        return result;
    }

    /**
     * 上传单个文件
     *
     * @param params  上传的表单参数
     * @param picPath 待上传的zip文件路径
     */
    private synchronized void uploadAppLog(String logURL,
                                           Map<String, String> params, String picPath, final boolean isLog) {
        // Reads the whole zip into memory and deletes the file in the finally, even when reading
        // failed, so a failed upload is never retried from this file. If the read threw, the
        // upload is reported as failed and no request is sent.
        HttpURLConnection req = null;// 请求对象
        DataOutputStream out = null;// 输出流,向服务器写数据
        InputStream in = null;// 输入流，读取响应结果
        File file = new File(picPath);
        InputStream is = null;
        byte[] byteContent = null;
        try {
            is = new FileInputStream(file);
            byteContent = new byte[is.available()];
            int readByte = is.read(byteContent);
            if (readByte == 0) {
                Log.d(TAG, "is.read is 0");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
            handleNetworkFailed(211, "Upload fail.", isLog);
            return;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!file.delete()) {
                Log.e(TAG, "file delete fail.");
            }
        }

        try {

            // 使用自定义的证书校验。
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // MyTrustManager passes server chains to the platform's default trust manager, so
            // certificates are still checked against the system trust store.
            sslContext.init(null, new TrustManager[]{new MyTrustManager()}, new SecureRandom());
            // The trust manager and hostname verifier apply only to this connection, not to
            // other HttpsURLConnections in the app.
            URL url = new URL(logURL);
            if (logURL.toLowerCase().startsWith("https://")) {
                HttpsURLConnection httpsReq = (HttpsURLConnection) url.openConnection();
                httpsReq.setSSLSocketFactory(sslContext.getSocketFactory());
                // 使用自定义的主机名校验。
                if ("www.upload-host.example".equals(url.getHost())) {
                    httpsReq.setHostnameVerifier(new MyHostnameVerifier());
                }
                req = httpsReq;

            } else {
                req = (HttpURLConnection) url.openConnection();
            }
            req.setDoInput(true);
            req.setDoOutput(true);
            req.setUseCaches(false);
            req.setConnectTimeout(TIME_OUT);// 设置连接超时时间
            req.setReadTimeout(TIME_OUT);// 设置读取超时时间
            req.setRequestMethod("POST");// 设置请求方法，只有大写才有效。
            // The declared boundary is "----" + BOUNDARY. Adding the multipart "--" gives PREFIX +
            // BOUNDARY, the delimiter written before each part.
            req.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
                    + "; boundary=----" + BOUNDARY);
            req.setRequestProperty("Connection", "keep-alive");
            req.setRequestProperty("Accept", "*/*");
            req.setRequestProperty("User-Agent", "glog");
            req.setRequestProperty("Accept-Encoding", "gzip");

            req.connect();

            out = new DataOutputStream(req.getOutputStream());

            StringBuilder requestHeader = new StringBuilder();
            // Each text part is a delimiter line, a Content-Disposition line, a blank line and the
            // value. A missing map key is written as the text "null" because of string
            // concatenation.
            requestHeader.append(PREFIX + BOUNDARY + LINEND);
            requestHeader
                    .append("Content-Disposition: form-data; name=\"appID\"" + LINEND);
            requestHeader.append(LINEND);
            requestHeader.append(params.get("appID") + LINEND);

            requestHeader.append(PREFIX + BOUNDARY + LINEND);
            requestHeader
                    .append("Content-Disposition: form-data; name=\"type\"" + LINEND);
            requestHeader.append(LINEND);
            // type must be a decimal integer string, and parseInt normalizes it. For example,
            // "007" is sent as 7.
            requestHeader.append(Integer.parseInt(params.get("type"))
                    + LINEND);

            requestHeader.append(PREFIX + BOUNDARY + LINEND);
            requestHeader
                    .append("Content-Disposition: form-data; name=\"client_type\"" + LINEND);
            requestHeader.append(LINEND);
            requestHeader.append(Integer.parseInt(params.get("client_type"))
                    + LINEND);

            requestHeader.append(PREFIX + BOUNDARY + LINEND);
            requestHeader
                    .append("Content-Disposition: form-data; name=\"device_id\"" + LINEND);
            requestHeader.append(LINEND);
            requestHeader.append(params.get("device_id") + LINEND);

            requestHeader.append(PREFIX + BOUNDARY + LINEND);
            requestHeader
                    .append("Content-Disposition: form-data; name=\"device_type\"" + LINEND);
            requestHeader.append(LINEND);
            requestHeader.append(params.get("device_type") + LINEND);

            requestHeader.append(PREFIX + BOUNDARY + LINEND);
            requestHeader
                    .append("Content-Disposition: form-data; name=\"system_version\"" + LINEND);
            requestHeader.append(LINEND);
            requestHeader.append(params.get("system_version") + LINEND);

            requestHeader.append(PREFIX + BOUNDARY + LINEND);
            requestHeader
                    .append("Content-Disposition: form-data; name=\"name\"" + LINEND);
            requestHeader.append(LINEND);
            requestHeader.append(params.get("name") + LINEND);

            requestHeader.append(PREFIX + BOUNDARY + LINEND);
            requestHeader
                    .append("Content-Disposition: form-data; name=\"version_name\"" + LINEND);
            requestHeader.append(LINEND);
            requestHeader.append(params.get("version_name") + LINEND);

            requestHeader.append(PREFIX + BOUNDARY + LINEND);
            requestHeader
                    .append("Content-Disposition: form-data; name=\"version_code\"" + LINEND);
            requestHeader.append(LINEND);
            // A null or empty version_code is sent as 999 instead of being parsed.
            if (!TextUtils.isEmpty(params.get("version_code"))) {
                requestHeader.append(Integer.parseInt(params.get("version_code")) + LINEND);
            } else {
                requestHeader.append("999" + LINEND);
            }

            requestHeader.append(PREFIX + BOUNDARY + LINEND);
            requestHeader
                    .append("Content-Disposition: form-data; name=\"ip\"" + LINEND);
            requestHeader.append(LINEND);
            requestHeader.append(params.get("ip") + LINEND);

            requestHeader.append(PREFIX + BOUNDARY + LINEND);
            requestHeader
                    .append("Content-Disposition: form-data; name=\"secretkey\"" + LINEND);
            requestHeader.append(LINEND);
            requestHeader.append(params.get("secretkey") + LINEND);

            requestHeader.append(PREFIX + BOUNDARY + LINEND);
            requestHeader
                    .append("Content-Disposition: form-data; name=\"network_type\"" + LINEND);
            requestHeader.append(LINEND);
            requestHeader.append(params.get("network_type") + LINEND);

            requestHeader.append(PREFIX + BOUNDARY + LINEND);
            requestHeader
                    .append("Content-Disposition: form-data; name=\"root\"" + LINEND);
            requestHeader.append(LINEND);
            requestHeader.append(params.get("root") + LINEND);

            requestHeader.append(PREFIX + BOUNDARY + LINEND);
            requestHeader
                    .append("Content-Disposition: form-data; name=\"encrypt\"" + LINEND);
            requestHeader.append(LINEND);
            requestHeader.append(params.get("encrypt") + LINEND);

            // The file part is named after the zip on disk and typed application/zip. Its raw
            // bytes follow the header directly.
            requestHeader.append(PREFIX + BOUNDARY + LINEND);
            requestHeader
                    .append("Content-Disposition: form-data; "
                            + "name=\"file\"; filename=\"" + file.getName() + "\"" + LINEND);
            requestHeader.append("Content-Type: application/zip"
                    + LINEND);
            requestHeader.append(LINEND);

            // The header is encoded as UTF-8, so non-ASCII values such as the file name or device
            // fields are sent as UTF-8 bytes.
            out.write(requestHeader.toString().getBytes("UTF-8"));

            // 3.传入文件数据
            if (byteContent != null) {
                out.write(byteContent);
            }

            // A line break ends the file bytes, then the boundary is written with trailing dashes
            // to close the form.
            String requestFooter = LINEND + PREFIX + BOUNDARY + PREFIX;
            out.write(requestFooter.getBytes("UTF-8"));

            out.flush();

            // 发送POST请求之后得到响应码
            int code = req.getResponseCode();
            in = req.getInputStream();
            StringBuilder buffer = new StringBuilder();
            if (code == 200) {
                // 读取响应的字节流
                int ch;
                while ((ch = in.read()) != -1) {
                    buffer.append((char) ch);
                }

                // Only a 200 body is parsed. Its own return code decides whether the next zip is
                // sent.
                handleLogResponse(buffer.toString(), isLog);
            } else {
                // Other status codes, such as 302, are passed on with the server's reason phrase.
                handleNetworkFailed(code, req.getResponseMessage(), isLog);
            }
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
            handleNetworkFailed(211, "Upload fail.", isLog);
        } finally {
            // Streams are closed before disconnect, and each close is wrapped separately so one
            // failure doesn't skip the others.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (req != null) {
                try {
                    req.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * ToolUtils.parseXml pulls a code string out of the body. "200" continues the chain. Any other
     * value is reported as an int, so "500" becomes sendLogFail(500, "Server params error.",
     * isLog).
     */
    private void handleLogResponse(final String responseInfo, final boolean isLog) {
        Log.d(TAG, "handleLogResponse::" + responseInfo);
        String returnCode = ToolUtils.parseXml(responseInfo);

        if (returnCode.equals("200")) {
            startUploadLogOneByOne(isLog);
            return;
        }

        Log.d(TAG, "failed ---- 10");
        handleNetworkFailed(Integer.parseInt(returnCode), "Server params error.", isLog);
    }

    /**
     * Leaves any remaining runnables in uploadLogList unrun, because startUploadLogOneByOne isn't
     * called again. The next public call replaces that list.
     */
    private void handleNetworkFailed(final int code, final String message, final boolean isLog) {

        if (logCallback != null) {
            logCallback.sendLogFail(code, message, isLog);
        }

        // Remove the zip directory built for this upload.
        deleteZipFileDirectory(isLog);
    }

    /**
     * Deletes the whole crash folder, then recreates it empty so later crash logs have somewhere
     * to go. For example, root "/data/x" and package "a.b" give "/data/x/a.b/crashs/".
     */
    private void deleteCrashLogAfterUploadSucceeded() {
        if (!ToolUtils.isEmptyCharSequence(pathTransmittedByUploadMethod)) {
            File logsFile = getLogsPathFile(pathTransmittedByUploadMethod, false);
            FileUtils.deleteDir(logsFile);
            if (!logsFile.exists()) {
                Log.e(TAG, "logsFile.mkdirs() result is: " + logsFile.mkdirs());
            }
        }
    }

    /**
     * Removes only the zip directory built for the current root and isLog. The source logs are
     * left untouched.
     */
    private void deleteZipFileDirectory(final boolean isLog) {
        if (!ToolUtils.isEmptyCharSequence(pathTransmittedByUploadMethod)) {
            File logsFile = getLogsPathFile(pathTransmittedByUploadMethod, isLog);
            File zipFile = new File(ZipUtil.getZipFilePath(logsFile, isLog));
            if (zipFile.exists()) {
                FileUtils.deleteDir(zipFile);
            }
        }
    }

    /**
     * Adds a trailing slash, then the package folder and subfolder unless the path already ends in
     * them. For example, "/sd/app" with isLog true and package "a.b" gives "/sd/app/a.b/logs/",
     * while "/sd/app/a.b/logs" only gains the slash.
     */
    private File getLogsPathFile(String absolutePath, boolean isLog) {

        String logPath = absolutePath;

        if (!logPath.endsWith("/")) {
            logPath += "/";
        }

        if (isLog) {
            if (!logPath.endsWith("/logs/")) {
                logPath += (mContext.getPackageName() + "/logs/");
            }
        } else {
            if (!logPath.endsWith("/crashs/")) {
                logPath += (mContext.getPackageName() + "/crashs/");
            }
        }

        return new File(logPath);
    }

    /**
     * Used only to build the SSLContext for upload connections. Server checks go to the platform
     * trust manager.
     */
    private static class MyTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(
                X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(
                X509Certificate[] chain, String authType) throws CertificateException {
            // 交给系统默认的 TrustManager 校验服务器证书链。
            try {
                TrustManagerFactory factory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the system's default trust store.
                factory.init((KeyStore) null);
                for (TrustManager trustManager : factory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
                        // Only the first X509TrustManager from the factory is consulted. If its
                        // check throws, that exception reaches the TLS handshake.
                        return;
                    }
                }
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                throw new CertificateException(e);
            }
            // Reached only when the factory returned no X509TrustManager, so the chain is rejected
            // instead of being accepted unchecked.
            throw new CertificateException("No system trust manager.");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

    }

    /**
     * SYSTEM_VERIFIER is set when this class first initializes, on the first new
     * MyHostnameVerifier(). The default is never replaced, so it holds the system's verifier.
     */
    private static class MyHostnameVerifier implements HostnameVerifier {
        // 系统默认的主机名校验器，在替换默认校验器之前取得。
        private static final HostnameVerifier SYSTEM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

        /**
         * Both conditions must hold: the name must be the upload host, and the system verifier
         * must match the session's certificate to it. Any other host is rejected.
         */
        public boolean verify(String hostName, SSLSession session) {
            // 只接受上传服务器，且证书须与主机名匹配。
            if ("www.upload-host.example".equals(hostName) && SYSTEM_VERIFIER.verify(hostName, session)) {
                return true;
            } else {
                return false;
            }
        }
    }
}
