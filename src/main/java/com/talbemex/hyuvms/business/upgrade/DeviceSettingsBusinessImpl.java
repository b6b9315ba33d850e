/*
 * Checks whether a device's network settings let it be reached for an upgrade, returning an
 * ErrorResult that carries an enabled flag, an error code or a host to retry. toTask requires
 * Wi-Fi and a monitored session, then reads the device's network configuration through HCNetSDK.
 * It compares the reported IPv4 address with the session's own to choose between accepting,
 * rejecting, or re-checking through a rebuilt session. Each rejection sets a code on the result
 * and dispatches it to an error translator.
 */
package com.talbemex.hyuvms.business.upgrade;

import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.business.upgrade.api.DownloadTaskMapper;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.util.NetworkUtils;
import com.talbemex.hyuvms.common.constant.DateFormats.DdnsType;
import com.talbemex.hyuvms.common.error.ErrorResult;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.common.error.HostEntry;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_NETCFG_V30;

import hik.pm.gaia.error.base.ErrorDispatcher;
import hik.pm.service.hcnet.HcNetErrorMessages;

public class DeviceSettingsBusinessImpl implements DownloadTaskMapper {
    private static DeviceSettingsBusinessImpl instance;

    public synchronized static DownloadTaskMapper getInstance() {
        if (instance == null) {
            synchronized (DeviceSettingsBusinessImpl.class) {
                if (instance == null) {
                    instance = new DeviceSettingsBusinessImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public ErrorResult toTask(DeviceSession deviceSession) {
        ErrorResult task = new ErrorResult();

        // Without Wi-Fi the check stops early with code 1100014 and the SDK is never called.
        if (!NetworkUtils.isWifiConnected()) {
            task.setEnabled(false);
            task.setErrorCode(1100014);
            ErrorTranslator.getInstance().dispatch(1100014);
            return task;
        }

        HCNetSDK hCNetSDK;
        if (!LocalDeviceBusiness.getInstance().isMonitored(deviceSession)) {
            task.setEnabled(false);
            // The error code comes from the last error recorded by the monitoring check.
            task.setErrorCode(ErrorDispatcher.getLastError().getErrorCode());
            return task;
        } else {
            hCNetSDK = HCNetSDK.getInstance();
            NET_DVR_NETCFG_V30 netCfg = new NET_DVR_NETCFG_V30();
            if (hCNetSDK.NET_DVR_GetDVRConfig(deviceSession.getChannelLimit(), 1000, -1, netCfg)) {
                // Only the first Ethernet entry is read. trim removes the NUL padding of the
                // fixed-size byte field as well as spaces, since it strips every character at or
                // below U+0020.
                String AddressIP = new String(netCfg.struEtherNet[0].struDVRIP.sIpV4).trim();
                int port = netCfg.struEtherNet[0].wDVRPort;
                int dwPPPOE = netCfg.struPPPoE.dwPPPOE;
                // The channel is removed before the branch; only the fallback path below adds it
                // back, and only when the channel limit is non-negative.
                LocalDeviceBusiness.getInstance().removeChannel(deviceSession);
                Logger.debug("CustomLog", "设备ip地址：" + AddressIP);
                Logger.debug("CustomLog", "设备端口是：" + port);
                DdnsType ddnsType = deviceSession.getConnectType();
                String ipAddress = deviceSession.getIpAddress();
                // 域名方式连接且设备上报的IP与当前IP一致
                if (ddnsType.equals(DdnsType.IP_DOMAIN) && AddressIP.equals(ipAddress)) {
                    // In that case a zero PPPoE flag accepts the device; any other value rejects
                    // it with 1100003.
                    if (dwPPPOE == 0) {
                        task.setEnabled(true);
                    } else {
                        task.setEnabled(false);
                        task.setErrorCode(1100003);
                        ErrorTranslator.getInstance().dispatch(1100003);
                    }
                } else {
                    if (deviceSession.getChannelLimit() >= 0) {
                        LocalDeviceBusiness.getInstance().addChannel(deviceSession);
                    }
                    // A fresh session is built from the reported IP and port with the original
                    // address and password, and needsRefresh on it decides the outcome. Success
                    // enables retry toward that host.
                    DeviceSession device = new DeviceSession();
                    device.setPort(port);
                    device.setIpAddress(AddressIP);
                    device.setAddress(deviceSession.getAddress());
                    device.setPassword(deviceSession.getPassword());
                    boolean isRegistered = LocalDeviceBusiness.getInstance().needsRefresh(device);
                    task.setEnabled(isRegistered);
                    if (isRegistered) {
                        task.setRetryEnabled(true);
                        task.setHostEntry(new HostEntry(AddressIP, port));
                    } else {
                        task.setErrorCode(1100004);
                        ErrorTranslator.getInstance().dispatch(1100004);
                    }
                }
            } else {
                // When the configuration read fails, the SDK's own error code is reported and the
                // channel is removed.
                int errorCode = hCNetSDK.NET_DVR_GetLastError();
                task.setEnabled(false);
                task.setErrorCode(errorCode);
                HcNetErrorMessages.getInstance().dispatch(errorCode);
                LocalDeviceBusiness.getInstance().removeChannel(deviceSession);
            }
        }

        return task;
    }
}
