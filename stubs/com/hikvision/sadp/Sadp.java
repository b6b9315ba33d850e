// Stand-in for the LAN discovery SDK (Sadp): finds, activates and re-addresses the simulated devices of sim.SimDevices; no native code, no network.
package com.hikvision.sadp;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import sim.SimDevices;
import sim.SimDevices.Device;

public class Sadp {
    // error codes
    static final int NOT_START = 2001, DEVICE_NOT_FOUND = 2002, PASSWORD_ERROR = 2003, PARAMETER_ERROR = 2004,
            HAS_ACTIVATED = 2005, WEAK_PASSWORD = 2006, NOT_SUPPORT = 2007;

    private static Sadp instance;
    private volatile int lastError;
    private volatile int interval = 60;
    private volatile Thread search;
    private volatile DeviceFindCallBack callBack;

    public static synchronized Sadp getInstance() {
        if (instance == null) instance = new Sadp();
        return instance;
    }

    public int SADP_GetLastError() {
        return lastError;
    }

    private boolean fail(int code) {
        lastError = code;
        return false;
    }

    private int failed(int code) {
        lastError = code;
        return 0;
    }

    /** reports every device at once (1 = new), then again each interval (2 = updated) */
    public synchronized boolean SADP_Start_V30(DeviceFindCallBack cb) {
        if (cb == null) return fail(PARAMETER_ERROR);
        SADP_Stop();
        callBack = cb;
        Thread t = new Thread(() -> {
            int result = 1;
            try {
                while (search == Thread.currentThread()) {
                    for (Device d : SimDevices.all()) if (d.online) report(d, result);
                    result = 2;
                    // the interval set while the search runs (callers set it right after starting) counts at once
                    long since = System.currentTimeMillis();
                    while (search == Thread.currentThread() && System.currentTimeMillis() < since + interval * 1000L) Thread.sleep(20);
                }
            } catch (InterruptedException ignored) {
            }
        }, "sadp-search");
        t.setDaemon(true);
        search = t;
        t.start();
        lastError = 0;
        return true;
    }

    public synchronized boolean SADP_Stop() {
        if (search == null) return fail(NOT_START);
        search.interrupt();
        search = null;
        lastError = 0;
        return true;
    }

    public boolean SADP_SetAutoRequestInterval(int seconds) {
        if (seconds <= 0) return fail(PARAMETER_ERROR);
        interval = seconds;
        lastError = 0;
        return true;
    }

    private void report(Device d, int result) {
        DeviceFindCallBack cb = callBack;
        if (cb == null || search == null) return;
        SADP_DEVICE_INFO i = new SADP_DEVICE_INFO();
        i.iResult = result;
        put(i.szSerialNO, d.serial);
        put(i.szMAC, d.mac);
        put(i.szIPv4Address, d.address);
        put(i.szIPv4SubnetMask, d.mask);
        put(i.szIPv4Gateway, d.gateway);
        put(i.szIPv6Address, "::");
        put(i.szIPv6Gateway, "::");
        i.byIPv6MaskLen = 64;
        i.byDhcpEnabled = (byte) (d.dhcp ? 1 : 0);
        i.dwPort = d.port;
        i.wHttpPort = (short) d.httpPort;
        put(i.szDevDesc, d.type);
        put(i.szDeviceSoftwareVersion, d.firmware);
        i.byActivated = (byte) (d.activated ? 0 : 1);
        i.byHCPlatform = 1;
        i.byEnableHCPlatform = (byte) (d.platformEnabled ? 1 : 0);
        i.byModifyVerificationCode = 1;
        cb.fDeviceFindCallBack(i);
    }

    private void changed(final Device d) {
        if (search != null) {
            Thread t = new Thread(() -> report(d, 2), "sadp-update");
            t.setDaemon(true);
            t.start();
        }
    }

    static void put(byte[] dst, String s) {
        Arrays.fill(dst, (byte) 0);
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, dst, 0, Math.min(b.length, dst.length - 1));
    }

    static String str(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) n++;
        return new String(b, 0, n, StandardCharsets.UTF_8).trim();
    }

    /** 1 = activated */
    public int SADP_ActivateDevice(String serial, String password) {
        Device d = SimDevices.lookup(serial);
        if (d == null) return failed(DEVICE_NOT_FOUND);
        if (d.activated) return failed(HAS_ACTIVATED);
        if (password == null || password.length() < 8) return failed(WEAK_PASSWORD);
        d.password = password;
        d.activated = true;
        lastError = 0;
        changed(d);
        return 1;
    }

    /** 1 = changed */
    public int SADP_ModifyDeviceNetParam(String mac, String password, SADP_DEV_NET_PARAM p) {
        Device d = SimDevices.lookup(mac);
        if (d == null) return failed(DEVICE_NOT_FOUND);
        if (!d.activated || !d.password.equals(password)) return failed(PASSWORD_ERROR);
        String ip = str(p.szIPv4Address);
        int port = p.wPort & 0xffff, http = p.wHttpPort & 0xffff;
        if (p.byDhcpEnabled == 0 && !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}") || port == 0 || http == 0) {
            return failed(PARAMETER_ERROR);
        }
        if (p.byDhcpEnabled == 0) {
            d.address = ip;
            d.mask = str(p.szIPv4SubnetMask);
            d.gateway = str(p.szIPv4Gateway);
        }
        d.dhcp = p.byDhcpEnabled != 0;
        d.port = port;
        d.httpPort = http;
        lastError = 0;
        changed(d);
        return 1;
    }

    /** type 9: verification code (SADP_VERIFICATION_CODE_INFO), 8: platform access (SADP_HCPLATFORM_STATUS_INFO) */
    public boolean SADP_SetDeviceConfig(String serial, int type, Object in, SADP_DEV_LOCK_INFO out) {
        Device d = SimDevices.lookup(serial);
        if (d == null) return fail(DEVICE_NOT_FOUND);
        if (type == 9 && in instanceof SADP_VERIFICATION_CODE_INFO) {
            SADP_VERIFICATION_CODE_INFO v = (SADP_VERIFICATION_CODE_INFO) in;
            if (!d.password.equals(str(v.szPassword))) return fail(PASSWORD_ERROR);
            String code = str(v.szVerificationCode);
            if (code.length() < 6) return fail(PARAMETER_ERROR);
            d.verificationCode = code;
        } else if (type == 8 && in instanceof SADP_HCPLATFORM_STATUS_INFO) {
            SADP_HCPLATFORM_STATUS_INFO s = (SADP_HCPLATFORM_STATUS_INFO) in;
            if (!d.password.equals(str(s.szPassword))) return fail(PASSWORD_ERROR);
            if (s.byEnableHCPlatform != 1 && s.byEnableHCPlatform != 2) return fail(PARAMETER_ERROR);
            d.platformEnabled = s.byEnableHCPlatform == 1;
        } else {
            return fail(NOT_SUPPORT);
        }
        lastError = 0;
        changed(d);
        return true;
    }
}
