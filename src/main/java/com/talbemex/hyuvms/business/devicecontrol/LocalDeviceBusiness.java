/*
 * Implements PlaybackMonitor for devices reached by address, logging in through HCNetSDK and
 * rebuilding each device's channel list from the login reply and the IP-channel configuration.
 * Logins are reference counted. loginDevice reuses a held handle (getChannelLimit >= 0) and
 * increments the count. removeChannel decrements the count and, when it reaches zero, schedules
 * logoutDelayed after 3 seconds; that method logs out only if the count is still zero. Each login
 * and logout path synchronizes on device.getLoginLock(). The auto-login threads started by
 * startMonitor and stopMonitor go through isMonitored, then release with removeChannel. attach
 * must supply the context before any path that reads resources or sends the broadcast.
 */
package com.talbemex.hyuvms.business.devicecontrol;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.ByteUtils;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.util.NetworkUtils;
import com.talbemex.hyuvms.common.constant.DateFormats;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.cloudmessage.CloudMessageManager;
import com.talbemex.hyuvms.business.ddns2.CloudAddressManager;
import com.talbemex.hyuvms.business.service.PlaybackMonitor;
import com.talbemex.hyuvms.business.upgrade.DeviceUpdateConfigBusinessImpl;
import com.talbemex.hyuvms.database.ConfigManager;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_ACTIVATECFG;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_IPPARACFG_V40;
import com.hikvision.netsdk.NET_DVR_NETCFG_V30;
import com.hikvision.netsdk.NET_DVR_PICCFG_V30;
import com.hikvision.netsdk.NET_DVR_UPNP_NAT_STATE;
import com.hikvision.netsdk.NET_DVR_ZEROCHANCFG;
import hik.pm.service.hcnet.HcNetErrorMessages;

import java.util.ArrayList;
import java.util.Locale;

public class LocalDeviceBusiness implements PlaybackMonitor {
    /**
     * Set by attach and null until then. loginDevice, addDefaultChannel and AutoLoginTask all read
     * it.
     */
    private Context context = null;
    private static LocalDeviceBusiness instance = null;
    /**
     * Checked by AutoLoginTask before each device so a pass can stop early; startMonitor and
     * stopMonitor reset them to false before starting a pass.
     */
    private boolean cancelNormalLogin = false;
    private boolean cancelDdnsLogin = false;

    /**
     * A change counts only when a serial was stored before, so a first login with an empty stored
     * serial gives false. A stored "A1" against a reported "B2" gives true.
     */
    private boolean isSerialChanged(String serial, String serialNo) {
        return !TextUtils.isEmpty(serial) && !serialNo.equals(serial);
    }

    public static PlaybackMonitor getInstance() {
        if (instance == null) {
            instance = new LocalDeviceBusiness();
        }
        return instance;
    }

    private LocalDeviceBusiness() {

    }

    /**
     * 登录设备，获取用户ID
     */
    private boolean loginDevice(DeviceSession device) {

        // Returns true with a live handle in getChannelLimit and the login count incremented, or
        // false with the device marked offline. A fresh login reconciles the serial, adds the
        // device to DeviceManager if it is absent, and rebuilds the channels in list order: analog
        // first, then IP, then one zero channel. Callers hold the login lock.
        Logger.log("LocalDeviceBusiness", "设备名称A： " + device.getName()
                + "\n regType: " + device.getConnectType()
                + " ip: " + device.getIpAddress()
                + "\n port: " + device.getPort()
                + " domain: " + device.getDomain());
        // A held handle is reused without contacting the device, so the channel list is not
        // rebuilt on this path.
        if (device.getChannelLimit() >= 0) {
            device.incrementLoginCount();
            return true;
        }
        // Ends as 1 on success, 0 after error 250, and stays -1 for any other failure.
        device.setPlaybackIndex(-1);
        // 登录设备，获取LoginID
        if (DateFormats.DdnsType.DDNS == device.getConnectType()) {
            // A DDNS device needs stopChannel to return true before the login, and an IPSERVER
            // device needs isChannelOpen. Other types go straight to the login.
            if (!CloudAddressManager.getInstance().stopChannel(device)) {
                device.setOnline(false);
                return false;
            }
        } else if (DateFormats.DdnsType.IPSERVER == device.getConnectType()) {
            if (!CloudAddressManager.getInstance().isChannelOpen(device)) {
                device.setOnline(false);
                return false;
            }
        }

        // 登录设备

        String ipAddress = device.getIpAddress();
        int port = device.getPort();
        String address = device.getAddress();
        String password = device.getPassword();

        NET_DVR_DEVICEINFO_V30 m_oDeviceInfo = new NET_DVR_DEVICEINFO_V30();
        // On success m_oDeviceInfo supplies every channel count and start number used below.
        int loginID = HCNetSDK.getInstance().NET_DVR_Login_V30(ipAddress
                , port, address, password, m_oDeviceInfo);

        if (loginID < 0) {
            device.setOnline(false);
            if(250 == HCNetSDK.getInstance().NET_DVR_GetLastError()){
                device.setPlaybackIndex(0);
            }
            HcNetErrorMessages.getInstance().dispatch(HCNetSDK.getInstance().NET_DVR_GetLastError());
            return false;
        } else {
            device.setOnline(true);
        }
        // This stored handle is what later calls check for >= 0 and pass to the logout.
        device.setChannelLimit(loginID);
        device.setPlaybackIndex(1);
        device.setAlarmLevel(m_oDeviceInfo.byAlarmOutPortNum);
        device.setAlarmInputCount(m_oDeviceInfo.byAlarmInPortNum);
        device.setChannelNo(m_oDeviceInfo.byStartDTalkChan);
        byte[] bSerialNo = ByteUtils.trimNulls(m_oDeviceInfo.sSerialNumber);
        String serialNo = new String(bSerialNo);
        // On a changed serial the device is deleted from DeviceManager after setAudioMode(0), so
        // the check below can add it again.
        if (isSerialChanged(device.getSerial(), serialNo)) {
            CloudMessageManager.getInstance().isDownloading(device);
            device.setAudioMode(0);
            DeviceManager.getInstance().deleteDevice(device.getDeviceId());
        }
        if(!isDeviceAdded(device)) {
            DeviceManager.getInstance().addDevice(device);
        }
        // Stored after the comparison so the next login compares against this serial.
        device.setSerial(serialNo);
        Logger.log("LocalDeviceBusiness", "设备名称： " + device.getName()
                + " serialNo: " + serialNo
                + "\n regType: " + device.getConnectType()
                + " ip: " + device.getIpAddress()
                + "\n port: " + device.getPort()
                + " domain: " + device.getDomain());
        // 通道列表
        ArrayList<LocalChannel> channelList = device.getChannels();

        // Every channel is disabled first, and only channels the device reports are re-enabled
        // below. Slots beyond the reported counts stay in the list but disabled.
        for (LocalChannel channel : channelList) {
            channel.setVideoEnabled(false);
        }

        int iCount = channelList.size();
        // Analog channel i uses list slot i. With byStartChan 1, byChanNum 4 and a list of 2,
        // slots 0 and 1 get types 1 and 2. Slots 2 and 3 are created as "<kCamera> 03" and
        // "<kCamera> 04" with types 3 and 4.
        for (int i = 0; i < m_oDeviceInfo.byChanNum; i++) {
            if (i < iCount) {
                LocalChannel localChannel = channelList.get(i);
                localChannel.setChannelNo(1);
                localChannel.setType(m_oDeviceInfo.byStartChan + i);
                localChannel
                        .setVideoEnabled(true);
                DeviceManager.getInstance().notifyParamSaved(localChannel);
            } else {
                String localFormatStr = context.getResources().getString(R.string.kCamera);
                String cameraStr = String.format(Locale.getDefault(), localFormatStr + " %02d",
                        i + 1);
                LocalChannel localChannel = new LocalChannel(device.getDeviceId(),
                        cameraStr, 1, i + m_oDeviceInfo.byStartChan,
                        true);
                channelList.add(localChannel);
                DeviceManager.getInstance().saveParam(localChannel);
            }
        }
        device.setChannelType(m_oDeviceInfo.byStartChan);
        device.setProtocolType(m_oDeviceInfo.byChanNum);
        // The IP channel count joins a high byte and a low byte: byHighDChanNum 1 with byIPChanNum
        // 4 gives 260.
        int dChannelNum = m_oDeviceInfo.byHighDChanNum * 256
                + m_oDeviceInfo.byIPChanNum;
        // Configurations come in groups of 64, and the group counts are rounded up. For 8 analog
        // and 260 IP channels: groupIndex 1 with mods 8, dchanGroupeIndex 5 with dmods 4, so
        // groupTotal is 5.
        int mods = m_oDeviceInfo.byChanNum % 64;
        int dmods = dChannelNum % 64;
        int groupIndex = m_oDeviceInfo.byChanNum / 64;
        if (mods != 0) {
            groupIndex += 1;
        }

        int dchanGroupeIndex = dChannelNum / 64;
        if (dmods != 0) {
            dchanGroupeIndex += 1;
        }
        int groupTotal = groupIndex < dchanGroupeIndex ? dchanGroupeIndex : groupIndex;

        for (int groupInd = 0; groupInd < groupTotal; groupInd++) {

            NET_DVR_IPPARACFG_V40 m_oDevIPParaCfg = new NET_DVR_IPPARACFG_V40();
            // groupInd selects the group. A failed read leaves that group's channels as the first
            // pass set them.
            if (HCNetSDK.getInstance().NET_DVR_GetDVRConfig(loginID,
                    HCNetSDK.NET_DVR_GET_IPPARACFG_V40, groupInd,
                    m_oDevIPParaCfg)) {

                if (m_oDeviceInfo.byChanNum > 0) {
                    int groupCount = 64;
                    // Only the last analog group uses the remainder; full groups use 64.
                    if (mods != 0 && groupInd == groupIndex - 1) {
                        // 如果是第几个组 则用余数
                        groupCount = mods;
                    }

                    // The groupInd < groupIndex condition stops analog updates once the analog
                    // groups are done. A nonzero byAnalogChanEnable[i] overrides the enabled state
                    // set earlier.
                    for (int i = 0; groupInd < groupIndex && i < groupCount; i++) {
                        LocalChannel localChannel = channelList.get(i);
                        localChannel.setVideoEnabled((m_oDevIPParaCfg.byAnalogChanEnable[i] != 0) ? true
                                : false);
                        DeviceManager.getInstance().notifyParamSaved(localChannel);
                    }
                }

                int localsize = channelList.size();
                // With no IP channels, the retry-times and session-timeout updates below are
                // skipped as well.
                if (dChannelNum <= 0) {
                    continue;
                }

                int groupCount = 64;
                if (dmods != 0 && groupInd == dchanGroupeIndex - 1) {
                    // 如果是第几个组 则用余数
                    groupCount = dmods;
                }

                for (int i = 0; i < groupCount; i++) {

                    // IP channel k = groupInd*64+i sits in list slot byChanNum+k. For byChanNum 8,
                    // group 1 and i 3, that is slot 75 with type byStartDChan+67, named
                    // "IP<kCamera> 68" when created.
                    if (groupInd * 64 + i + m_oDeviceInfo.byChanNum < localsize) {

                        LocalChannel localChannel = channelList.get(groupInd
                                * 64 + i + m_oDeviceInfo.byChanNum);
                        localChannel.setChannelNo(0);
                        localChannel.setType(m_oDeviceInfo.byStartDChan + i + groupInd
                                * 64);
                        localChannel
                                .setVideoEnabled((m_oDevIPParaCfg.struIPChanInfo[i].byEnable != 0) ? true
                                        : false);
                        DeviceManager.getInstance().notifyParamSaved(localChannel);
                    } else {

                        String localFormatStr2 = context.getResources().getString(
                                R.string.kCamera);
                        String cameraStr2 = String.format(Locale.getDefault(), "IP"
                                        + localFormatStr2 + " %02d", groupInd * 64 + i
                                        + 1);
                        boolean enabled = ((m_oDevIPParaCfg.struIPChanInfo[i].byEnable != 0) ? true
                                : false);
                        LocalChannel localChannel = new LocalChannel(device.getDeviceId(),
                                cameraStr2, 0, m_oDeviceInfo.byStartDChan + groupInd
                                * 64 + i, enabled);
                        channelList.add(localChannel);
                        DeviceManager.getInstance().saveParam(
                                localChannel);
                    }
                }
                // Stores the IP channel count, which the zero-channel step reads back to find its
                // slot.
                device.setRetryTimes(dChannelNum);

                Log.i("", "dChannelNum:" + dChannelNum);
                device.setSessionTimeout(m_oDeviceInfo.byStartDChan);
            }

        }

        // The zero channel stays enabled when its configuration read fails. It goes in the slot
        // after all analog and IP channels. If no group read in this login reached the
        // setRetryTimes call, the value from an earlier login is used.
        if (m_oDeviceInfo.byZeroChanNum > 0) {
            boolean enable = true;
            NET_DVR_ZEROCHANCFG zeroCfg = new NET_DVR_ZEROCHANCFG();
            if (HCNetSDK.getInstance().NET_DVR_GetDVRConfig(device.getChannelLimit(),
                    HCNetSDK.NET_DVR_GET_ZEROCHANCFG, 1, zeroCfg)) {

                enable = (zeroCfg.byEnable != 0 ? true : false);
            }

            int localsize = channelList.size();
            int chanIndex = m_oDeviceInfo.byChanNum + device.getRetryTimes();
            // For byChanNum 8 and 260 IP channels, the zero channel is slot 268.
            if (chanIndex < localsize) {

                LocalChannel localChannel = channelList.get(chanIndex);
                localChannel.setChannelNo(3);
                localChannel.setType(1);
                localChannel.setVideoEnabled(enable);
                localChannel.setTitle(context.getResources().getString(
                        R.string.kZeroChannel));
                localChannel.setStreamIndex(0);
                DeviceManager.getInstance().notifyParamSaved(localChannel);
            } else {

                String formatStr2 = context.getResources().getString(R.string.kZeroChannel);
                LocalChannel localChannel = new LocalChannel(device.getDeviceId(),
                        formatStr2, 3, 1, enable);
                localChannel.setStreamIndex(0);
                channelList.add(localChannel);
                DeviceManager.getInstance().saveParam(localChannel);
            }
            device.setStatus(1);

        }

        // The count is incremented only after the device's channels are replaced with the finished
        // list.
        device.clearChannels();
        Log.i("", "channelList.size():" + channelList.size());
        device.addChannels(channelList);
        device.incrementLoginCount();
        return true;
    }

    @Override
    public void attach(Context context) {
        this.context = context;
    }

    @Override
    public void clear() {
        // Sets audio mode 0 on every managed device and persists each one.
        ArrayList<DeviceSession> deviceList = DeviceManager.getInstance().getDevices();
        for (DeviceSession device : deviceList) {
            device.setAudioMode(0);
            DeviceManager.getInstance().updateDevice(device, false);
        }
    }

    @Override
    public void addChannel(DeviceSession device) {
        // Logs out at once, without the delay removeChannel uses, and resets the count to zero. A
        // pending delayed logout then finds the handle at -1 and does nothing.
        synchronized (device.getLoginLock()) {
            if (device.getChannelLimit() >= 0) {
                Logger.log("LocalDeviceBusiness", "logoutImmediately() 正执行登出操作" + device.getName() + " 登陆计数：" + device.getLoginCount());
                HCNetSDK.getInstance().NET_DVR_Logout_V30(device.getChannelLimit());
                device.resetLoginCount();
                device.setChannelLimit(-1);
            }
        }
    }

    @Override
    public boolean isOnline(DeviceSession device) {
        // Always returns true at once. The login and the name refresh run on a new thread, and
        // their result is not reported.
        LoginTask loginTask = new LoginTask(device);
        new Thread(loginTask).start();
        return true;
    }

    @Override
    public boolean isMonitored(DeviceSession device) {
        boolean ret = true;
        /*
        * 1.当连接出错时不会导致没有默认设备, 此时加入默认设备
        * 2.使用loginlock对选择某个设备进行登录，显示，注销操作进行同步，防止出错
        * */
        if (!NetworkUtils.isNetworkConnected()) {
            if (device.getChannels().size() < 1) {
                addDefaultChannel(device);
            }
            ErrorTranslator.getInstance().dispatch(5600);
            ret = false;
        } else {
            // The device is persisted after either outcome, and the time is synced only after a
            // successful login. A successful login holds one count that the caller must release
            // with removeChannel.
            synchronized (device.getLoginLock()) {
                ret = loginDevice(device);
                if (!ret && device.getChannels().size() < 1) {
                    addDefaultChannel(device);
                }
                DeviceManager.getInstance().updateDevice(device, false);
                if (ret) {
                    DeviceTimeSync.getInstance().syncTime(device);
                }
            }
        }
        return ret;
    }

    @Override
    public boolean isPlayable(DeviceSession device) {
        // Checked in order: null (5606), audio mode other than 1 (5607), then
        // CloudMessageManager.canDownload. Only when all three pass is the deleteDevice result
        // returned.
        boolean succeed = true;
        if (null == device) {
            ErrorTranslator.getInstance().dispatch(5606);
            succeed = false;
        } else if (device.getAudioMode() != 1) {
            ErrorTranslator.getInstance().dispatch(5607);
            succeed = false;
        } else if (!CloudMessageManager.getInstance().canDownload(device)) {
            succeed = false;
        } else {
            succeed = DeviceManager.getInstance().deleteDevice(device.getDeviceId());
        }
        return succeed;
    }

    private void addDefaultChannel(DeviceSession device) {
        String localFormatStr = context.getResources().getString(R.string.kCamera);
        // The format has no space before the number, giving "<kCamera>01", while loginDevice gives
        // "<kCamera> 01".
        String cameraStr = String.format(Locale.getDefault(), localFormatStr + "%02d", 1);
        LocalChannel defaultChannel = new LocalChannel(device.getDeviceId(), cameraStr, 1, 1, true);
        device.setChannelType(1);
        device.addChannel(defaultChannel);
        DeviceManager.getInstance().saveParam(defaultChannel);
    }

    @Override
    public void startMonitor() {
        // Runs a background auto-login pass over every device that is not of DDNS type.
        cancelNormalLogin = false;
        new Thread(new AutoLoginTask(false)).start();

    }

    @Override
    public void stopMonitor() {
        // Runs a background auto-login pass over DDNS-type devices only.
        cancelDdnsLogin = false;
        new Thread(new AutoLoginTask(true)).start();

    }


    @Override
    public void updateStatus(boolean isActive, boolean isFile, int pos) {

    }

    @Override
    public void removeChannel(DeviceSession device) {
        synchronized (device.getLoginLock()) {
            // A count already at 0 is left alone. Reaching 0 starts a thread that waits 3000 ms
            // outside the lock; logoutDelayed then rechecks under the lock, so a login made during
            // the wait cancels the logout. An interrupt ends the wait early.
            if (device.getLoginCount() > 0) {
                device.decrementLoginCount();
                /*
                * 1.启动一个延时, 在3秒后将会执行登出操作
                * 2.如果在延时期登录设备则不会进行登出动作
                */
                if (device.getLoginCount() == 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            logoutDelayed(device);
                        }
                    }).start();

                }
            }


        }
    }

    /**
     * 登录设备后立即登出
     */
    @Override
    public boolean needsRefresh(DeviceSession device) {
        // Logs in with the stored address and credentials, bypassing the reuse in loginDevice,
        // then logs that new handle out at once, leaving any held session as it is. True only
        // means the login worked.
        synchronized (device.getLoginLock()) {
        /* 登录设备，获取LoginID
        */
            NET_DVR_DEVICEINFO_V30 m_oDeviceInfo = new NET_DVR_DEVICEINFO_V30();
            int loginID = HCNetSDK.getInstance()
                    .NET_DVR_Login_V30(device.getIpAddress(), device.getPort(),
                            device.getAddress(), device.getPassword(), m_oDeviceInfo);

            // Sets the online flag and the error-250 playback index the same way loginDevice does,
            // but never sets the index to 1.
            if (loginID < 0) {
                device.setOnline(false);
                if(250 == HCNetSDK.getInstance().NET_DVR_GetLastError()){
                    device.setPlaybackIndex(0);
                }
                HcNetErrorMessages.getInstance().dispatch(HCNetSDK.getInstance().NET_DVR_GetLastError());
                return false;
            } else {
                device.setOnline(true);
            }
            HCNetSDK.getInstance().NET_DVR_Logout_V30(loginID);
            return true;
        }
    }

    /**
     * 实际操作的登出
     */
    private void logoutDelayed(DeviceSession device) {
        synchronized (device.getLoginLock()) {
            // Logs out only if no login arrived during the delay and a handle is still held.
            // Resetting the handle to -1 makes the next loginDevice perform a fresh login.
            if (device.getLoginCount() == 0) {
                if (device.getChannelLimit() >= 0) {
                    Logger.log("LocalDeviceBusiness", "logoutAfterDelay() 正执行登出操作" + device.getName() +
                            " 登陆计数：" + device.getLoginCount());
                    HCNetSDK.getInstance()
                            .NET_DVR_Logout_V30(device.getChannelLimit());
                    device.setChannelLimit(-1);
                }
            } else {
                Logger.log("LocalDeviceBusiness", "logoutAfterDelay() 还不需要执行登出操作");
            }

        }
    }


    @Override
    public boolean checkFile(DeviceSession device, String savePassword) {
        boolean isNormalDevice = false;
        // With no network, 5600 is dispatched and false is returned.
        if (!NetworkUtils.isNetworkConnected()) {
            ErrorTranslator.getInstance().dispatch(5600);
        } else {
            // 激活设备
            NET_DVR_ACTIVATECFG parms = new NET_DVR_ACTIVATECFG();
            // Password bytes use the platform default charset and are cut to the length of
            // sPassword.
            byte[] byPasswd = savePassword.getBytes();
            System.arraycopy(byPasswd, 0, parms.sPassword, 0,
                    Math.min(byPasswd.length, parms.sPassword.length));
            boolean activeResult = HCNetSDK.getInstance()
                    .NET_DVR_ActivateDevice(device.getIpAddress(), device.getPort(), parms);

            if (!activeResult) {
                int err = HCNetSDK.getInstance().NET_DVR_GetLastError();
                // Error 252 still triggers a login attempt with playback index 1, but the method
                // returns false.
                if (252 == err) {
                    device.setPlaybackIndex(1);
                    isMonitored(device);
                }
                HcNetErrorMessages.getInstance().dispatch(err);
            } else {
                // 激活成功
                device.setPlaybackIndex(1);
                // The password is stored before isMonitored, so the login uses it. True reports
                // only the activation, not the login.
                device.setPassword(savePassword);
                isMonitored(device);
                isNormalDevice = true;
            }
        }
        return isNormalDevice;
    }

    @Override
    public boolean isRecordingOn(DeviceSession device) {
        synchronized (device.getLoginLock()) {
            // Only the login runs under the lock; the configuration reads after it do not.
            if (!loginDevice(device)) {
                return false;
            }
        }
        NET_DVR_NETCFG_V30 netConfig = new NET_DVR_NETCFG_V30();
        //默认为80
        int httpPort = 80;
        // A failed config read leaves the stored port as it is, and the comparison below is made
        // against the stored port.
        boolean state = HCNetSDK.getInstance().NET_DVR_GetDVRConfig(device.getChannelLimit(),
                HCNetSDK.NET_DVR_GET_NETCFG_V30, 0, netConfig);

        if (state) {
            // A reported HTTP port of 0 becomes 80.
            httpPort = netConfig.wHttpPortNo == 0 ? 80 : netConfig.wHttpPortNo;
            byte[] bIpEth0 = ByteUtils.trimNulls(netConfig.struEtherNet[0].struDVRIP.sIpV4);
            String ipEth0 = new String(bIpEth0);
            byte[] bIpEth1 = ByteUtils.trimNulls(netConfig.struEtherNet[1].struDVRIP.sIpV4);
            String ipEth1 = new String(bIpEth1);
            byte[] bIpPppoe = ByteUtils.trimNulls(netConfig.struPPPoE.struPPPoEIP.sIpV4);
            String ipPppoe = new String(bIpPppoe);
            /* 内网或者端口映射HttpPort*/
            if (device.getIpAddress() != null && (device.getIpAddress().equals(ipEth0)
                    || device.getIpAddress().equals(ipEth1)
                    || device.getIpAddress().equals(ipPppoe))) {
                //使用默认的端口
            } else {
                NET_DVR_UPNP_NAT_STATE natState = new NET_DVR_UPNP_NAT_STATE();
                boolean ret = HCNetSDK.getInstance().NET_DVR_GetUpnpNatState(device.getChannelLimit(), natState);
                if (ret && natState.strUpnpPort[0].dwStatus == 3) {
                    httpPort = (natState.strUpnpPort[0].wExternalPort == 0)
                            ? 80 : natState.strUpnpPort[0].wExternalPort;
                }
            }
            Logger.log("LocalDeviceBusiness", "LocalDeviceBusiness " +
                    "之前的HTTP PORT : " + device.getProxyPort() + " 新的HTTP PORT： " + httpPort);
            // Persisted only when the port changed.
            if (device.getProxyPort() != httpPort) {
                device.setProxyPort(httpPort);
                ConfigManager.getInstance().updateDevice(device.toDeviceInfo());
            }
        }

        // Releases the count taken by loginDevice, so every path after a successful login gives it
        // back.
        removeChannel(device);
        return true;
    }

    /**
     * Carries one device to refreshChannelNames on the thread isOnline starts; the boolean result
     * is discarded.
     */
    private class LoginTask implements Runnable {

        DeviceSession device = null;

        LoginTask(DeviceSession device) {
            this.device = device;
        }

        @Override
        public void run() {
            refreshChannelNames(device);
        }
    }

    private boolean refreshChannelNames(DeviceSession device) {
        // Logs in, updates titles from each enabled, non-zero channel's picture configuration,
        // then releases the login with removeChannel.
        synchronized (device.getLoginLock()) {
            if (!loginDevice(device)) {
                return false;
            }
        }
        ArrayList<LocalChannel> channels = device.getChannels();
        for (LocalChannel channel : channels) {
            /* 3 为零通道, 无需更新名称 */
            int type = channel.getChannelNo();
            /* 禁用的摄像头无法取得信息 */
            if (!channel.isVideoEnabled() || type == 3) {
                continue;
            }

            NET_DVR_PICCFG_V30 m_oNetDvrPicCfgV30 = new NET_DVR_PICCFG_V30();
            // getType serves as the SDK channel number. A failed read skips the channel with its
            // title and audio flag unchanged.
            if (!HCNetSDK.getInstance().
                    NET_DVR_GetDVRConfig(device.getChannelLimit()
                            , HCNetSDK.NET_DVR_GET_PICCFG_V30,
                            channel.getType(), m_oNetDvrPicCfgV30)) {
                continue;
            }

            boolean isChanged = false;
            // Audio is enabled on every channel whose configuration read succeeded, whatever the
            // name comparison finds.
            channel.setAudioEnabled(true);
            byte[] bChannelname = m_oNetDvrPicCfgV30.sChanName;
            String channelname = ByteUtils.bytesToString(bChannelname);
            if (TextUtils.isEmpty(channelname)) {
                isChanged = !TextUtils.isEmpty(channel.getTitle());
                channel.setTitle("");
            } else {
                // A title "Gate" with a reported name "Gate" counts as unchanged and goes to
                // deleteParam; only a different name goes to updateParam.
                isChanged = !channel.getTitle().equals(channelname);
                channel.setTitle(channelname);
            }
            if (isChanged) {
                DeviceManager.getInstance().updateParam(channel);
            } else {
                DeviceManager.getInstance().deleteParam(channel);
            }
        }
        removeChannel(device);
        return true;
    }

    /**
     * Linear scan of DeviceManager's list using DeviceSession.equals.
     */
    private boolean isDeviceAdded(DeviceSession device) {
        ArrayList<DeviceSession> devices = DeviceManager.getInstance().getDevices();
        for (DeviceSession deviceSession : devices) {
            if (deviceSession.equals(device)) {
                Logger.log("LocalDeviceBusiness", "LocalDeviceBusiness 设备已经添加");
                return true;
            }
        }
        Logger.log("LocalDeviceBusiness", "LocalDeviceBusiness 设备还未添加");
        return false;
    }

    private class AutoLoginTask implements Runnable {
        boolean ddns = false;

        AutoLoginTask(boolean ddns) {
            this.ddns = ddns;
        }

        @Override
        public void run() {
            // The DDNS pass exits at once unless CloudAddressManager.isPlaying() is true.
            if (ddns && !CloudAddressManager.getInstance().isPlaying()) {
                return;
            }
            ArrayList<DeviceSession> deviceList = DeviceManager.getInstance().getDevices();
            for (DeviceSession device : deviceList) {
                if (ddns) {
                    if (cancelDdnsLogin) {
                        break;
                    }
                    if (device.getConnectType() != DateFormats.DdnsType.DDNS) {
                        continue;
                    }
                } else {
                    if (cancelNormalLogin) {
                        break;
                    }
                    if (device.getConnectType() == DateFormats.DdnsType.DDNS) {
                        continue;
                    }
                }
                // After a successful login, isOnline starts a refresh that takes and releases its
                // own count, and removeChannel releases this pass's count. Whichever release
                // brings the count to zero schedules the delayed logout.
                if (isMonitored(device)) {
                    isOnline(device);
                    removeChannel(device);
                }
            }
            // Sent only after the normal pass, and only when DeviceUpdateConfigBusinessImpl
            // reports done. setPackage limits delivery to this application.
            if (!ddns && DeviceUpdateConfigBusinessImpl.getInstance().isDone()) {
                Intent intent = new Intent();
                intent.setAction("com.talbemex.hyuvms.business.deviceUpdate.AutoLoginEnd");
                intent.setPackage(CustomApplication.getInstance().getPackageName());
                context.sendBroadcast(intent);
            }
        }
    }

}
