/*
 * Wraps three blocking alarm-message calls on the SdkManager singleton: fetching one page of alarm
 * records, marking one alarm as read, and counting unread alarm messages. Each method first
 * refuses to run on the Android main thread by dispatching 5607 through ErrorTranslator. SDK
 * exceptions have their code dispatched through EzvizSdkErrorTable. Both cases return the method's
 * empty value (null, false or 0), so callers cannot tell a refusal from a failure. The only state
 * is the lazily created singleton.
 */
package com.talbemex.hyuvms.business.ddns;

import android.os.Looper;

import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.entity.AlarmMessage;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.bean.EZAlarmInfo;

import hik.pm.service.ezviz.error.EzvizSdkErrorTable;
import hik.pm.service.ezviz.sdk.SdkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 海康萤石 消息业务
 */
public class CloudMessageBusiness {
    /**
     * Created on first getInstance call; the synchronized accessor makes the null check and the
     * creation atomic, so concurrent first callers share one object.
     */
    private static CloudMessageBusiness instance = null;

    private CloudMessageBusiness() {
    }

    public static synchronized CloudMessageBusiness getInstance() {
        if (null == instance) {
            instance = new CloudMessageBusiness();
        }
        return instance;
    }

    /**
     * @param startIndex 起始位置
     * @Description 获取报警消息 建议使用异步
     */
    public List<EZAlarmInfo> getAlarmList(int startIndex) {
        // The SDK call below blocks on the network, so it is only allowed off the thread owned by
        // the main Looper.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ErrorTranslator.getInstance().dispatch(5607);
            return null;
        }
        List<EZAlarmInfo> alarmInfoList = null;
        try {
            // Asks for 15 records starting at startIndex; startIndex is passed through unchanged.
            alarmInfoList = SdkManager.getInstance().getAlarmList2("", startIndex, 15, null, null);
        } catch (BaseException e) {
            Logger.error("CustomLog", "获取报警消息失败:" + e.getErrorCode());
            EzvizSdkErrorTable.getInstance().dispatch(e.getErrorCode());
            e.printStackTrace();
            return null;
        }
        return alarmInfoList;
    }

    /**
     * @Description 将报警消息标记为已读
     */
    public boolean markAlarmRead(AlarmMessage alarmMessage) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ErrorTranslator.getInstance().dispatch(5607);
            return false;
        }

        // Null and LOCALDEVICE messages both dispatch 5606, so only messages of other device types
        // reach the SDK.
        if (alarmMessage == null) {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        }

        if (alarmMessage.getDeviceType() == AlarmMessage.DeviceType.LOCALDEVICE) {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        }


        // The SDK call takes a list of ids, so the single alarm id is wrapped in a one-element
        // list.
        List<String> alarmList = new ArrayList<>();
        alarmList.add(alarmMessage.getAlarmId());
        try {
            return SdkManager.getInstance().setAlarmStatus2(alarmList,
                    EZConstants.EZAlarmStatus.EZAlarmStatusRead);
        } catch (BaseException e) {
            e.printStackTrace();
            EzvizSdkErrorTable.getInstance().dispatch(e.getErrorCode());
            return false;
        }
    }

    /**
     * @Description 获取未读消息数量
     */
    public int getUnreadCount() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ErrorTranslator.getInstance().dispatch(5607);
            return 0;
        }

        // A disabled account returns 0 without calling the SDK, the same value as "no unread
        // messages".
        if (!EzvizAccountBusiness.getInstance().isEnabled())
            return 0;

        try {
            Logger.debug("EZVIZCloudMessageBusiness", "获取萤石未读消息");
            // Counts only alarm-type messages, not other message types.
            return SdkManager.getInstance().getUnreadMessageCount2("", EZConstants.EZMessageType.EZMessageTypeAlarm);
        } catch (BaseException e) {
            e.printStackTrace();
            EzvizSdkErrorTable.getInstance().dispatch(e.getErrorCode());
            Logger.error("EZVIZCloudMessageBusiness", "获取萤石未读消息数量失败");
        }
        // Reached only when the SDK threw.
        return 0;
    }
}
