/*
 * Keeps a long-lived push connection for this device. startPushing runs ConnectThread, which loops
 * until stopRequested and calls connect whenever isConnected() is false. connect checks
 * CloudAddressManager.isPlaying(), posts an XML request to the getHost() address for the push
 * server ip and port, then registers for a device ID and an XMPP host and port, and finally builds
 * a new u instance from them. These values are cached in fields and fetched again only after they
 * are cleared. stopPushing runs LogoutThread, which detaches the listeners, sets stopRequested,
 * sends a logout and clears the cache under connectionLock; an error reported to
 * XmppConnectionListener restarts ConnectThread when none is alive.
 */
package com.talbemex.hyuvms.business.cloudmessage.xmpp;

import android.text.TextUtils;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.business.cloudmessage.CloudMessageHttp;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.util.StringUtils2;

import java.util.Locale;

import org.b.a.d_2;
import org.b.a.f_2;
import org.b.a.j;
import org.b.a.u;
import org.b.a.v;

/**
 * 推送服务器消息推送相关操作管理类(发送注册信息、接收推送消息等和推送服务器的相关操作)，实现类对象为单例.
 */
public class XmppPushManager {

    /** 唯一实例的对象 */
    private static XmppPushManager instance = null;
    
    /**
     * 获取实例
     * @return XmppPushManager 实例
     */
    public static synchronized XmppPushManager getInstance() {
        // Created on first use; the synchronized method keeps concurrent first calls from making
        // two instances.
        if (null == instance) {
            instance = new XmppPushManager();
        }
        return instance;
    }

    // Connection to the server.
    private final Object connectionLock = new Object();
    /**
     * Read and replaced under connectionLock in isConnected, connect and LogoutThread; each
     * rebuild in connect puts a new instance here.
     */
    private u connection = null;

    // Server address info
    private String serverIp = "";
    /**
     * Push server address from fetchServerInfo, kept as strings; an empty or null value makes the
     * next connect fetch it again.
     */
    private String serverPort = "";

    // XMPP Host
    private String xmppHost = "";
    /**
     * -1 marks an unknown port; hasCredentials and registerDevice treat it as missing.
     */
    private int xmppPort = -1;

    // Device id
    private String deviceId = "";

    private ConnectThread connectThread = null;
    /**
     * volatile because LogoutThread sets it while ConnectThread reads it; ConnectThread sets it
     * back to false when its loop ends.
     */
    private volatile boolean stopRequested = false;

    private final f_2 connectionListener = new XmppConnectionListener();
    private final j packetListener = new PushPacketListener();

    private void clearCredentials() {
        // null and empty count the same under TextUtils.isEmpty, so after this the next connect
        // fetches the address and registers again.
        this.serverIp = null;
        this.serverPort = null;
        this.xmppHost = null;
        this.xmppPort = -1;
        this.deviceId = null;
    }

    private boolean hasCredentials() {
        // All five values must be present; if any is missing, registerDevice sends a new
        // registration.
        boolean hasServerAddress = (!TextUtils.isEmpty(serverIp) && !TextUtils.isEmpty(serverPort));
        boolean hasXmppInfo =
                (!TextUtils.isEmpty(xmppHost) && xmppPort != -1);
        boolean hasDeviceId = (!TextUtils.isEmpty(deviceId));
        return hasServerAddress && hasXmppInfo && hasDeviceId;
    }

    private boolean isConnected() {
        synchronized (connectionLock) {
            // Needs a non-null connection with both e() and n() true; taking connectionLock makes
            // this wait while connect or LogoutThread holds the lock.
            return (connection != null && connection.e() && connection.n());
        }
    }

    /**
     * 获取推送服务器信息、注册本机并与推送服务器建立常连接.
     */
    private void connect() {
        try {
            // When isPlaying() is false it returns with no request, and ConnectThread simply calls
            // again on its next pass.
            if (!CloudAddressManager.getInstance().isPlaying()) {
                return;
            }

            if (!fetchServerInfo()) {
                clearCredentials();
                return;
            }

            // A failed registration drops the XMPP host, port and device ID but keeps the server
            // address, so the next pass skips fetchServerInfo.
            if (!registerDevice()) {
                xmppHost = null;
                xmppPort = -1;
                deviceId = null;
                return;
            }

            // The connection is rebuilt only when none is usable, and the whole replacement
            // happens under connectionLock.
            if (!isConnected()) {
                synchronized (connectionLock) {

                    // Create the configuration for this new connection
                    d_2 connectionConfig = new d_2(xmppHost, xmppPort);
                    connectionConfig.a(org.b.a.d_2.a_2.required);
                    connectionConfig.c(false);
                    connectionConfig.b(false);

                    // Create a new connection
                    if (connection != null) {
                        // The old instance gets the same b(connectionListener) and
                        // a(packetListener) calls that LogoutThread makes, then h() when e() is
                        // true, before the field is replaced.
                        connection.b(connectionListener);
                        connection.a(packetListener);
                        if (connection.e()) {
                            connection.h();
                        }
                    }
                    connection = new u(connectionConfig);
                    connection.t();

                    org.b.a.c.c pm = org.b.a.c.c.a();

                    // The name notification, the namespace string androidpn:iq:notification and a
                    // NotificationIqProvider are passed to a() on the object from org.b.a.c.c.a();
                    // PushPacketListener checks for the same string.
                    pm.a(
                            "notification",
                            "androidpn:iq:notification",
                            new NotificationIqProvider());
                    connection.a(deviceId,null,"HIK");
                    // Create a filter
                    org.b.a.a.c packetFilter =
                            new org.b.a.a.c(
                                    NotificationPacket.class);

                    connection.a(connectionListener);
                    // packetListener is added with a filter built from NotificationPacket.class.
                    connection.a(packetListener, packetFilter);

                    Logger.log("XMPPPushServerOperator", "XMPPPushServerOperator  " + "与推送服务器建立常连接      成功");
                }
            }
        } catch (v xe) {
            // A v exception whose message contains 401 clears every cached value, so the next pass
            // fetches and registers again; other failures keep the cache.
            xe.printStackTrace();
            // 认证失败(401)时清空已获取的信息
            if (xe.getMessage().contains("401")) {
                clearCredentials();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean fetchServerInfo() {
        // Returns true with no request when ip and port are already cached.
        boolean success = true;

        // 从服务器获取推送服务器地址
        if (TextUtils.isEmpty(serverIp)
                || TextUtils.isEmpty(serverPort)) {
            String ddnsAddress = CloudAddressManager.getInstance().getHost();
            String url = String.format(Locale.getDefault(), "http://%s/mobileService/queryServerInfo.do", ddnsAddress);

            String version = CustomApplication.getInstance().getSessionInfo().getVersionName();
            // e.g. label L and version 2.1 give <request servertype="6" version="1.0"
            // clientversion="L V2.1"></request> after the XML declaration.
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<request servertype=\"6\" version=\"1.0\" clientversion=\"" + CustomApplication.getInstance().getSessionInfo().getAppLabel()
                    + " V" + version + "\">" + "</request>";
            String ret = CloudMessageHttp.sendRequest(url, "POST",
                    new String[][]{{"Content-type", "text/xml; charset=utf-8"}},
                    xml).getBody();
            Logger.log("XMPPPushServerOperator", "XMPPPushServerOperator  " + "获取推送服务器地址      返回值：" + ret);
            if (ret == null) {
                success = false;

            } else {
                // 从返回的XML中解析<ip>和<port>
                serverIp = StringUtils2.substringBetween(ret, "<ip>", "</ip>");
                // e.g. a reply containing <ip>h</ip><port>7660</port> gives serverIp h and
                // serverPort 7660; a missing tag leaves a value empty or null, and then all cached
                // values are cleared.
                serverPort = StringUtils2.substringBetween(ret, "<port>", "</port>");

                if (TextUtils.isEmpty(serverIp)
                        || TextUtils.isEmpty(serverPort)) {
                    clearCredentials();
                    success = false;
                }
            }
        }

        return success;
    }

    private boolean registerDevice() {
        // Returns true with no request when hasCredentials() finds every value cached.
        boolean success = true;

        if (!hasCredentials()) {
            String hardwareCode = SystemConfig.getInstance().getHardwareCode();
            String version = CustomApplication.getInstance().getSessionInfo().getVersionName();

            // 发送注册信息
            StringBuffer buffer = new StringBuffer();
            buffer.append("action=register");
            buffer.append("&");
            buffer.append("username=");
            buffer.append(hardwareCode);
            buffer.append("&");
            buffer.append("type=1");
            buffer.append("&");
            // Unlike PushRegistrar, sim carries the hardware code and token is sent empty.
            buffer.append("sim=" + hardwareCode);
            buffer.append("&");
            buffer.append("token=");
            buffer.append("");
            buffer.append("&");
            buffer.append("ver=");
            buffer.append(version);
            buffer.append("&");
            buffer.append("app=");
            buffer.append(CustomApplication.getInstance().getSessionInfo().getAppLabel());

            // Posts to the push server address fetched above, not to the CloudAddressManager
            // address.
            String url = String.format(Locale.getDefault(), "http://%s:%s/client_api.do", serverIp, serverPort);
            String[][] headers = new String[][]{{"Content-type", "application/x-www-form-urlencoded"}};

            Logger.log("XMPPPushServerOperator", "XMPPPushServerOperator " + "buffer = " + buffer.toString());
            String ret = CloudMessageHttp.sendRequest(url, "POST", headers,
                    buffer.toString()).getBody();
            Logger.log("XMPPPushServerOperator", "XMPPPushServerOperator  " + "向推送服务器注册手机      返回值：" + ret);
            if (ret == null) {
                success = false;

            } else {
                // 返回格式: 状态,deviceid,host:port
                String[] regStatusSet = ret.split(",");
                // The reply format is status,deviceid,host:port, and fewer than three fields
                // fails; e.g. 2,D1,h:5222 gives deviceId D1, xmppHost h and xmppPort 5222.
                if (regStatusSet == null || regStatusSet.length < 3) {
                    success = false;

                } else {
                    String registerStatus = regStatusSet[0];
                    // Statuses 100 and 101 are rejected, and any other first field is accepted.
                    if ("100".equals(registerStatus) || "101".equals(registerStatus)) {
                        success = false;
                    } else {
                        // deviceId is written before the host checks, so a later failure leaves it
                        // set until connect clears it.
                        deviceId = regStatusSet[1];
                        if (TextUtils.isEmpty(deviceId)) {
                            success = false;
                        } else {
                            String hostStr = regStatusSet[2];
                            String[] hostSet = hostStr.split(":");
                            if (hostSet == null || hostSet.length < 2) {
                                success = false;

                            } else {
                                xmppHost = hostSet[0];
                                if (TextUtils.isEmpty(hostSet[1])) {
                                    success = false;
                                } else {
                                    // A non-numeric port makes Integer.valueOf throw
                                    // NumberFormatException, which connect's generic catch only
                                    // prints.
                                    xmppPort = Integer.valueOf(hostSet[1]);
                                    if (TextUtils.isEmpty(xmppHost)
                                            || xmppPort == -1) {
                                        success = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return success;
    }

    private void unregisterDevice() {
        try {
            // A logout is sent only when a device ID is cached, and it goes to the cached server
            // address.
            if (!TextUtils.isEmpty(deviceId)) {
                String hardwareCode = SystemConfig.getInstance().getHardwareCode();

                // 发送注销信息
                StringBuffer buffer = new StringBuffer();
                buffer.append("action=logout");
                buffer.append("&");
                buffer.append("username=");
                buffer.append(hardwareCode);
                buffer.append("&");
                buffer.append("type=1");
                buffer.append("&");
                buffer.append("deviceid=");
                buffer.append(deviceId);

                String url = String.format(Locale.getDefault(), "http://%s:%s/client_api.do", serverIp, serverPort);
                String[][] headers = new String[][]{{"Content-type", "application/x-www-form-urlencoded"}};
                String ret = CloudMessageHttp.sendRequest(url, "POST", headers,
                        buffer.toString()).getBody();
                Logger.log("XMPPPushServerOperator", "XMPPPushServerOperator " + "向推送服务器注销手机      返回值: " + ret);
                if (ret != null) {
                    // deviceId is cleared only for a reply parsing to 1; a non-numeric reply
                    // throws, and the catch below prints it.
                    int result = Integer.valueOf(ret);
                    if (1 == result) {
                        deviceId = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a persistent connection to the Notification Service.
     */
    public synchronized void startPushing() {
        Logger.log("XMPPPushServerOperator", "XMPPPushServerOperator  " + "执行开启消息推送的流程");

        // Each call starts a new ConnectThread without checking for an earlier one.
        connectThread = new ConnectThread();
        connectThread.start();
    }

    /**
     * Stops the persistent connection to the Notification Service.
     */
    public synchronized void stopPushing() {
        // Returns at once; the logout and disconnect run on LogoutThread.
        Logger.log("XMPPPushServerOperator", "XMPPPushServerOperator  " + "执行关闭消息推送的流程");

        (new LogoutThread()).start();
    }

    private class ConnectThread extends Thread {

        @Override
        public void run() {
            try {
                // If running, try to connect to the server
                while (!stopRequested) {
                    // While connected, the loop polls every 3 seconds; otherwise it calls connect
                    // at once, and stopRequested is read only between these steps.
                    if (!isConnected()) {
                        connect();
                    } else {
                        Thread.sleep(3 * 1000);
                    }
                }
                // Set back to false so a later startPushing gets a running loop; any exception,
                // including an interrupt during sleep, ends the loop for good.
                stopRequested = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class LogoutThread extends Thread {
        @Override
        public void run() {
            // Holding connectionLock throughout keeps this logout from interleaving with the
            // connection replacement in connect.
            synchronized (connectionLock) {
                if (connection != null) {
                    connection.b(connectionListener);
                    connection.a(packetListener);
                }

                // A ConnectThread already inside connect finishes that pass before it sees this
                // flag.
                stopRequested = true;

                unregisterDevice();

                if (connection != null && connection.e()) {
                    connection.h();
                }

                // With every cached value cleared, the next startPushing fetches the address and
                // registers afresh.
                clearCredentials();
            }
        }
    }

    /**
     * Only a(Exception) acts; the other two callbacks just log.
     */
    private class XmppConnectionListener implements f_2 {

        @Override
        public void a() {
            Logger.log("XMPPPushServerOperator", "XMPPPushServerOperator  " + "connectionClosed");
        }

        @Override
        public void a(Exception e) {
            Logger.log("XMPPPushServerOperator", "XMPPPushServerOperator  " + "connectionClosedOnError");

            e.printStackTrace();
            // Closes the connection via h() when e() is true, then starts a new ConnectThread only
            // if none is alive, so a running loop is not duplicated.
            if (connection != null) {
                if (connection.e()) {
                    connection.h();
                }
            }
            // Locking XmppPushManager.this uses the same monitor as the synchronized startPushing
            // and stopPushing.
            synchronized (XmppPushManager.this) {
                if (connectThread == null || !connectThread.isAlive()) {
                    startPushing();
                }
            }
        }

        @Override
        public void b() {
            Logger.log("XMPPPushServerOperator", "XMPPPushServerOperator  " + "reconnectionSuccessful");
        }
    }
}
