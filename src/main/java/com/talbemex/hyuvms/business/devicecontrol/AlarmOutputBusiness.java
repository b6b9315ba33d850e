/*
 * Reads and drives a device's alarm outputs through the network SDK, as a lazily created singleton
 * behind ChannelStatusChecker. isReady fetches the on/off state of the outputs, builds one
 * ChannelOption per output with a numbered default label, renames each from the device's stored
 * output name and hands the list to the session as sub-devices. hasStatus writes one option's
 * enabled flag back to its output. Both first check the phone's network and
 * LocalDeviceBusiness.isMonitored, and both return false without touching the device when either
 * check fails.
 */
package com.talbemex.hyuvms.business.devicecontrol;

import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.util.NetworkUtils;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.service.ChannelStatusChecker;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_ALARMOUTCFG_V30;
import com.hikvision.netsdk.NET_DVR_ALARMOUTSTATUS_V30;
import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.ByteUtils;
import com.talbemex.hyuvms.entity.device.DeviceSession.ChannelOption;
import hik.pm.service.hcnet.HcNetErrorMessages;

import java.util.ArrayList;

public class AlarmOutputBusiness implements ChannelStatusChecker {
    private static AlarmOutputBusiness instance;

    private AlarmOutputBusiness() {
    }

    public static ChannelStatusChecker getInstance() {
        if (instance == null) {
            instance = new AlarmOutputBusiness();
        }

        return instance;
    }

    @Override
    public boolean isReady(DeviceSession deviceSession) {
        boolean ret = false;
        if (!NetworkUtils.isNetworkConnected()) {
            // 5600: no network
            ErrorTranslator.getInstance().dispatch(5600);
        } else if (LocalDeviceBusiness.getInstance().isMonitored(deviceSession)) {
            NET_DVR_ALARMOUTSTATUS_V30 struAlarmOutStatus = new NET_DVR_ALARMOUTSTATUS_V30();
            // Fills struAlarmOutStatus.Output with one state per output; a value above zero is
            // read as on.
            if (HCNetSDK.getInstance().NET_DVR_GetAlarmOut_V30(deviceSession.getChannelLimit(), struAlarmOutStatus)) {
                Logger.info("OutputAlarmBusiness" , "OutputAlarm count " + deviceSession.getAlarmLevel());
                // A session whose output count is zero or below counts as ready, and no
                // sub-devices are built.
                if (deviceSession.getAlarmLevel() <= 0) {
                    ret = true;
                } else {
                    int channelNum = deviceSession.getAlarmLevel();
                    ArrayList<ChannelOption> channelOptions = new ArrayList<>();
                    for (int num = 0; num < channelNum; num++) {
                        String suffix;
                        // Labels are padded to two digits: index 0 gives " 01", index 8 gives "
                        // 09" and index 9 gives " 10".
                        if (num < 9) {
                            suffix = " 0" + (num + 1);
                        } else {
                            suffix = " " + (num + 1);
                        }
                        String name = CustomApplication.getInstance().getResources().getString(R.string.kAlarmOutput) + suffix;
                        // Each option keeps the SDK output index, starts enabled, and takes its on
                        // state from Output[num].
                        ChannelOption channelOption = new ChannelOption(num, true, struAlarmOutStatus.Output[num] > 0, name);
                        channelOptions.add(channelOption);
                    }

                    for (ChannelOption option : channelOptions) {
                        NET_DVR_ALARMOUTCFG_V30 struAlarmOutCfg = new NET_DVR_ALARMOUTCFG_V30();
                        // 1026: read the alarm output configuration
                        if (HCNetSDK.getInstance().NET_DVR_GetDVRConfig(deviceSession.getChannelLimit(), 1026, option.getIndex(), struAlarmOutCfg)){
                            Logger.info("OutputAlarmBusiness" , "OutputAlarmBusiness 数组长度： " + struAlarmOutCfg.sAlarmOutName.length + " outputname: " + ByteUtils.bytesToString(struAlarmOutCfg.sAlarmOutName));
                            for (int i = 0; i < struAlarmOutCfg.sAlarmOutName.length; i++) {
                                Logger.info("OutputAlarmBusiness" , "OutputAlarmBusiness byte: " + struAlarmOutCfg.sAlarmOutName[i]);
                            }
                            // A failed read keeps the numbered default label; a successful one
                            // replaces it with the device's own output name decoded from bytes.
                            String sName = ByteUtils.bytesToString(struAlarmOutCfg.sAlarmOutName);
                            option.setLabel(sName);
                        }
                    }
                    // The list replaces the session's sub-devices only after every name read has
                    // been tried.
                    deviceSession.setSubDevices(channelOptions);
                    LocalDeviceBusiness.getInstance().removeChannel(deviceSession);
                    ret = true;
                }
            } else {
                // The SDK's last error code is translated for the user, and removeChannel still
                // runs before failure is reported.
                HcNetErrorMessages.getInstance().dispatch(HCNetSDK.getInstance().NET_DVR_GetLastError());
                LocalDeviceBusiness.getInstance().removeChannel(deviceSession);
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public boolean hasStatus(DeviceSession deviceSession, ChannelOption option) {
        boolean ret = false;
        if (!NetworkUtils.isNetworkConnected()) {
            ErrorTranslator.getInstance().dispatch(5600);
        } else if (LocalDeviceBusiness.getInstance().isMonitored(deviceSession)) {
            // The output at the option's index is set to 1 when the option is enabled and to 0
            // otherwise.
            ret = HCNetSDK.getInstance().NET_DVR_SetAlarmOut(deviceSession.getChannelLimit(), option.getIndex(), option.isEnabled() ? 1 : 0);
            if (!ret) {
                // On failure the flag is flipped, so a caller that toggled it before this call
                // gets its previous value back.
                option.setEnabled(!option.isEnabled());
                HcNetErrorMessages.getInstance().dispatch(HCNetSDK.getInstance().NET_DVR_GetLastError());
            }
            // removeChannel runs whether or not the write succeeded.
            LocalDeviceBusiness.getInstance().removeChannel(deviceSession);
        }
        return ret;
    }
}
