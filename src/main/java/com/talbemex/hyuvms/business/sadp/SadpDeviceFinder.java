/*
 * Wraps the native SADP discovery library with a reference-counted search session and
 * configuration calls. A callback turns each found-device record into an SADPDevice and mirrors it
 * in SadpDeviceStore. setSearchTimeout starts the native search on the first call, and the
 * matching last stopSearch stops it and clears the store. Each callback and each successful
 * isSameDevice notifies the registered listeners. Failures go to ErrorTranslator with the
 * library's last error code and return false.
 */
package com.talbemex.hyuvms.business.sadp;

import com.talbemex.hyuvms.util.ByteUtils;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.business.service.SadpDeviceManager;
import com.talbemex.hyuvms.data.sadp.SadpDeviceStore;
import com.talbemex.hyuvms.entity.SADPDevice;
import com.hikvision.sadp.DeviceFindCallBack;
import com.hikvision.sadp.SADP_DEVICE_INFO;
import com.hikvision.sadp.SADP_DEV_LOCK_INFO;
import com.hikvision.sadp.SADP_DEV_NET_PARAM;
import com.hikvision.sadp.SADP_HCPLATFORM_STATUS_INFO;
import com.hikvision.sadp.SADP_VERIFICATION_CODE_INFO;
import com.hikvision.sadp.Sadp;

import java.util.ArrayList;

public class SadpDeviceFinder implements SadpDeviceManager {
    private static SadpDeviceFinder instance = null;
    /**
     * Guarded by synchronizing on the list itself.
     */
    private volatile ArrayList<SadpSearchListener> listeners = new ArrayList<>();
    /**
     * Counts setSearchTimeout calls not yet matched by stopSearch. The native search runs only
     * while this is above zero.
     */
    private int refCount = 0;

    private SADPDevice toDevice(SADP_DEVICE_INFO devInfo) {
        // Only serial, IPv4 fields, MAC and description pass through trimNulls; software version
        // and IPv6 fields are decoded raw. activated is true when byActivated is 0, while the
        // three platform flags are true only at 1.
        byte[] serialNO = ByteUtils.trimNulls(devInfo.szSerialNO);
        byte[] ipv4 = ByteUtils.trimNulls(devInfo.szIPv4Address);
        byte[] gateway = ByteUtils.trimNulls(devInfo.szIPv4Gateway);
        byte[] subnetMask = ByteUtils.trimNulls(devInfo.szIPv4SubnetMask);
        byte[] mac = ByteUtils.trimNulls(devInfo.szMAC);
        byte[] devDesc = ByteUtils.trimNulls(devInfo.szDevDesc);
        boolean activated = (0 == devInfo.byActivated);
        byte[] devSoftwareVersion = devInfo.szDeviceSoftwareVersion;
        byte[] ipv6Addr = devInfo.szIPv6Address;
        byte[] ipv6Gateway = devInfo.szIPv6Gateway;
        byte byMaskLen = devInfo.byIPv6MaskLen;
        byte isDhcp = devInfo.byDhcpEnabled;
        short httpPort = devInfo.wHttpPort;
        int tcpPort = devInfo.dwPort;
        boolean isPreDefined = (1 == devInfo.byHCPlatform);
        boolean isEnableHCPlatform = (1 == devInfo.byEnableHCPlatform);
        boolean isModifyVerificationCode = (1 == devInfo.byModifyVerificationCode);

        SADPDevice newDevice = new SADPDevice();

        newDevice.setSerialNo(bytesToString(serialNO));
        newDevice.setIpv4Address(bytesToString(ipv4));
        newDevice.setPort(tcpPort);
        newDevice.setSubnetMask(bytesToString(subnetMask));
        newDevice.setGateway(bytesToString(gateway));
        newDevice.setMac(bytesToString(mac));
        newDevice.setActivated(activated);
        newDevice.setSoftwareVersion(bytesToString(devSoftwareVersion));
        newDevice.setIpv6Address(bytesToString(ipv6Addr));
        newDevice.setIpv6Gateway(bytesToString(ipv6Gateway));
        newDevice.setIpv6MaskLen(byMaskLen);
        newDevice.setDhcpEnabled(isDhcp);
        newDevice.setHttpPort(httpPort);
        newDevice.setDescription(bytesToString(devDesc));
        newDevice.setHcPlatform(isPreDefined);
        newDevice.setHcPlatformEnabled(isEnableHCPlatform);
        newDevice.setVerificationCodeModifiable(isModifyVerificationCode) ;

        return newDevice;
    }

    private String bytesToString(byte[] array) {
        // Uses the platform default charset; null yields an empty string.
        return (array == null ? "" : new String(array));
    }

    private void dispatchFindResult(int result, SADPDevice dev) {
        // Result codes map onto the store: 1 adds, 2 updates, 3 removes, and 4 updates a known
        // device or else adds it, acting as an upsert. Any other code is ignored.
        switch (result) {
            case 1:
                SadpDeviceStore.getInstance().addDevice(dev);
                break;
            case 2:
                SadpDeviceStore.getInstance().updateDevice(dev);
                break;
            case 3:
                SadpDeviceStore.getInstance().removeDevice(dev);
                break;
            case 4: {
                if (SadpDeviceStore.getInstance().containsDevice(dev)) {
                    SadpDeviceStore.getInstance().updateDevice(dev);
                } else {
                    SadpDeviceStore.getInstance().addDevice(dev);
                }
            }
            break;
            default:
                break;
        }
    }

    public static SadpDeviceManager getInstance() {
        if (instance == null) {
            instance = new SadpDeviceFinder();
        }
        return instance;
    }

    private void notifyListeners() {
        ArrayList<SadpSearchListener> snapshot;
        synchronized (listeners) {
            // Listeners run on a copy outside the lock, so one may add or remove listeners inside
            // onSearchFinished without a ConcurrentModificationException.
            snapshot = new ArrayList<>(listeners);
        }
        for (SadpSearchListener listener : snapshot) {
            listener.onSearchFinished();
        }
    }

    private SadpDeviceFinder() {
    }

    private DeviceFindCallBack findCallback = new DeviceFindCallBack() {
        @Override
        public void fDeviceFindCallBack(SADP_DEVICE_INFO devInfo) {
            SADPDevice newDev = toDevice(devInfo);
            if (newDev != null) {
                // The store is updated before listeners are told, so onSearchFinished sees the new
                // state.
                dispatchFindResult(devInfo.iResult, newDev);
                notifyListeners();
            }
        }
    };

    @Override
    public void addListener(SadpSearchListener listener) {
        synchronized (listeners) {
            // Null and already-registered listeners are ignored, so each is notified once per
            // event.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public boolean stopSearch() {
        // Example: after two starts refCount is 2. The first stop makes it 1 and returns true with
        // no native call. The second makes it 0, stops the search and clears the store. At 0 the
        // call does nothing; if SADP_Stop fails the count stays 0 and the store keeps its devices.
        if (refCount > 0) {
            refCount--;
            if (refCount == 0) {// stop search
                if (!Sadp.getInstance().SADP_Stop()) {
                    ErrorTranslator.getInstance().dispatch(Sadp.getInstance().SADP_GetLastError());
                    return false;
                } else {
                    SadpDeviceStore.getInstance().clearDevices();
                    return true;
                }
            }
        } else {
            return true;
        }
        return true;
    }

    @Override
    public boolean setSearchTimeout(int timeout) {
        // Only the call finding refCount at 0 starts the search and applies timeout as the auto
        // request interval; later calls just count up and their timeout is dropped. A failed start
        // leaves the count at 0, so the next call tries again.
        if (refCount > 0) {
            refCount++;
        } else { // start search
            if (!Sadp.getInstance().SADP_Start_V30(findCallback)) {
                ErrorTranslator.getInstance().dispatch(Sadp.getInstance().SADP_GetLastError());
                return false;
            } else {
                Sadp.getInstance().SADP_SetAutoRequestInterval(timeout);
                refCount++;
            }
        }
        return true;
    }

    private int minLength(byte[] a1, byte[] a2) {
        // Clamps each copy to the shorter of input and fixed SDK buffer: longer input is
        // truncated, and shorter input overwrites only its own length.
        return a1.length < a2.length ? a1.length : a2.length;
    }

    @Override
    public boolean activateDevice(SADPDevice dev, String verificationCode, String newPsw) {
        // Sends the default-charset password and verification code as config command 9 addressed
        // by serial number; both strings must be non-null.
        SADP_VERIFICATION_CODE_INFO pInBuf = new SADP_VERIFICATION_CODE_INFO();
        int szPasswordLen = minLength(newPsw.getBytes(), pInBuf.szPassword);
        System.arraycopy(newPsw.getBytes(), 0, pInBuf.szPassword, 0, szPasswordLen);
        int szVerificationCodeLen = minLength(pInBuf.szVerificationCode, verificationCode.getBytes());
        System.arraycopy(verificationCode.getBytes(), 0, pInBuf.szVerificationCode, 0, szVerificationCodeLen);
        SADP_DEV_LOCK_INFO pOutBuf = new SADP_DEV_LOCK_INFO();

        if (!Sadp.getInstance().SADP_SetDeviceConfig(dev.getSerialNo(),
                9,
                pInBuf, pOutBuf)) {
            ErrorTranslator.getInstance().dispatch(Sadp.getInstance().SADP_GetLastError());
            return false;
        }

        return true;
    }

    /**
     * 开启或关闭 HCPlatform（1 开启，2 关闭）
     */
    @Override
    public boolean modifyNetwork(SADPDevice dev, boolean enableHCPlatform, String password) {
        // The clamped password and flag byte go out as config command 8 addressed by serial
        // number; password must be non-null.
        SADP_HCPLATFORM_STATUS_INFO pInBuf = new SADP_HCPLATFORM_STATUS_INFO();
        int passwordLen = minLength(password.getBytes(), pInBuf.szPassword);
        System.arraycopy(password.getBytes(), 0, pInBuf.szPassword, 0, passwordLen);
        pInBuf.byEnableHCPlatform = (byte) (enableHCPlatform ? 1 : 2);

        SADP_DEV_LOCK_INFO pOutBuf = new SADP_DEV_LOCK_INFO();

        if (!Sadp.getInstance().SADP_SetDeviceConfig(dev.getSerialNo(),
                8,
                pInBuf, pOutBuf)) {
            ErrorTranslator.getInstance().dispatch(Sadp.getInstance().SADP_GetLastError());
            return false;
        }

        return true;
    }

    @Override
    public boolean isSameDevice(String serialID, SADPDevice dev) {
        // Only a return of 1 from SADP_ActivateDevice counts; the local copy is then marked
        // activated and stored, and listeners are told. If the store update returns false, the
        // library's last error is still reported and false returned despite the native success.
        if (1 == Sadp.getInstance().SADP_ActivateDevice(dev.getSerialNo(), serialID)) {
            dev.setActivated(true);
            if (SadpDeviceStore.getInstance().updateDevice(dev)) {
                notifyListeners();
                return true;
            } else {
                ErrorTranslator.getInstance().dispatch(Sadp.getInstance().SADP_GetLastError());
                return false;
            }
        } else {
            ErrorTranslator.getInstance().dispatch(Sadp.getInstance().SADP_GetLastError());
            return false;
        }

    }

    @Override
    public void removeListener(SadpSearchListener listener) {
        synchronized (listeners) {
            if (listener != null && listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    @Override
    public boolean verifyDevice(String password, SADPDevice dev) {
        SADP_DEV_NET_PARAM pNetParam = new SADP_DEV_NET_PARAM();

        // Sends the device's cached IPv4 address, mask and gateway, each clamped, plus "::" for
        // both IPv6 fields, keyed by MAC with the password. Only a return of 1 is success, and all
        // three IPv4 getters must be non-null.
        int szIPv4AddressLen = minLength(pNetParam.szIPv4Address, dev.getIpv4Address().getBytes());
        System.arraycopy(dev.getIpv4Address().getBytes(), 0, pNetParam.szIPv4Address, 0, szIPv4AddressLen);
        int szIPv4SubnetMaskLen = minLength(pNetParam.szIPv4SubnetMask, dev.getSubnetMask().getBytes());
        System.arraycopy(dev.getSubnetMask().getBytes(), 0, pNetParam.szIPv4SubnetMask, 0, szIPv4SubnetMaskLen);
        int gatewayLen = minLength(pNetParam.szIPv4Gateway, dev.getGateway().getBytes());
        System.arraycopy(dev.getGateway().getBytes(), 0, pNetParam.szIPv4Gateway, 0, gatewayLen);
        System.arraycopy("::".getBytes(), 0, pNetParam.szIPv6Address, 0, "::".getBytes().length);
        System.arraycopy("::".getBytes(), 0, pNetParam.szIPv6Gateway, 0, "::".getBytes().length);
        // Narrowing keeps the low 16 bits: 40000 becomes -25536 as a short, the same bits as port
        // 40000.
        pNetParam.wPort = (short) dev.getPort();
        pNetParam.wHttpPort = dev.getHttpPort();
        pNetParam.byDhcpEnabled = (byte) dev.getDhcpEnabled();

        if (1 != Sadp.getInstance().SADP_ModifyDeviceNetParam(dev.getMac(), password, pNetParam)) {
            ErrorTranslator.getInstance().dispatch(Sadp.getInstance().SADP_GetLastError());
            return false;
        }

        return true;
    }
}
