/*
 * Turns push-message intents into AlarmMessage objects and, on some paths, hands them to
 * CloudMessageManagerImpl. It handles two payload shapes. In the first, a keyword message type
 * plus a comma-separated ext field with an ISO-style timestamp and zone offset goes through
 * buildItem, applyAlarmType and parseExtInfo. In the second, an ext field starting with tag "1",
 * followed by a "yyyy-MM-dd HH:mm:ss" time, serial, channel and numeric alarm code, goes through
 * buildItemFromIntent or handleExtIntent, with saveItem turning the code into a label. dispatch
 * sends an intent either to saveDeviceMessage, which rebuilds a message from bundle extras, or to
 * handleExtIntent. Both of those store a message only when its serial matches a device in
 * DeviceManager or TaskManager.
 */
package com.talbemex.hyuvms.business.cloudmessage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.constant.PushMessageKeys;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.service.ShareIntentHandler;
import com.talbemex.hyuvms.manager.impl.CloudMessageManagerImpl;
import com.talbemex.hyuvms.manager.impl.RotatingSlotPool;
import com.talbemex.hyuvms.manager.task.TaskManager;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.manager.api.DeviceEvents;
import com.talbemex.hyuvms.entity.AlarmMessage;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The only field is the shared instance, so calls carry no state from one message to the next.
 */
public class CloudMessageParser implements ShareIntentHandler {
    private static CloudMessageParser instance = null;

    /**
     * Synchronized lazy creation, so concurrent first calls all receive the same instance.
     */
    public static synchronized ShareIntentHandler getInstance() {
        if (instance == null) {
            instance = new CloudMessageParser();
        }
        return instance;
    }

    /**
     * Rebuilds an alarm from individual bundle extras. The bundle must be present, and the device
     * serial must be non-null for the matching loops below.
     */
    private void saveDeviceMessage(Intent intent){
        Bundle bundle = intent.getExtras();
        String deviceSerial = bundle.getString("notification_device_serial");
        String deviceName = bundle.getString("notification_device_name");
        int channelNumber = bundle.getInt("notification_channel_number");
        String channelName = bundle.getString("notification_channel_name");
        String messageType = bundle.getString("notification_message_type");
        int index = bundle.getInt("notification_message_type_index");
        long appTime = bundle.getLong("notification_message_app_time");
        long deviceTime = bundle.getLong("notification_message_device_time");

        int deviceType = bundle.getInt("notification_messsage_device_type");
        String version = bundle.getString("notification_version");

        int notificationId = bundle.getInt("notification_id");
        // Released before any filtering, so the slot is returned even when the message is later
        // dropped.
        RotatingSlotPool.getInstance().releaseSlot(notificationId);

        AlarmMessage msg = new AlarmMessage();
         msg.setDeviceSerial(deviceSerial);
         msg.setDeviceName(deviceName);
         msg.setChannelNo(channelNumber);
         msg.setChannelName(channelName);
         msg.setMessageType(messageType);
         msg.setMessageTypeIndex(index);
         msg.setAppTime(appTime);
         msg.setDeviceTime(deviceTime);
         msg.setVersion(version);

        // A device type of 0 marks a local device. The message is added only if some DeviceManager
        // session has the same serial, and break ensures it is added at most once.
        if(deviceType==0){
            msg.setDeviceType(AlarmMessage.DeviceType.LOCALDEVICE);

            DeviceEvents deviceManager = DeviceManager.getInstance();
            List<DeviceSession> list = deviceManager.getDevices();
            for (DeviceSession device: list) {
                if(msg.getDeviceSerial().equals(device.getSerial())){
                    CloudMessageManagerImpl.getInstance().addMessage(msg);
                    break;
                }
            }
            return;
        }
        // Any nonzero type is treated as an account device. It is stored only when
        // EzvizAccountBusiness is enabled and a TaskManager item has the same serial.
        msg.setDeviceType(AlarmMessage.DeviceType.EZVIZDEVICE);

        if (!EzvizAccountBusiness.getInstance().isEnabled()) {
            return;
        }
        List<Device> list = TaskManager.getInstance().getItems();
        for (Device device : list) {
            if (msg.getDeviceSerial().equals(device.getSerial())) {
                CloudMessageManagerImpl.getInstance().addMessage(msg);
                break;
            }
        }
    }

    /**
     * Maps a lowercase keyword to a localized label and an index, then writes both into msg. For
     * example, "IO" becomes "io", which gives kIOAlarm with index 1. Unknown keywords return false
     * and leave msg untouched. "vmd" keeps index 0, "shelteralarm" and "tamperdetection" share
     * label and index 3, and "pir" uses the literal "PIR" instead of a resource. Index 1 selects
     * the packed channel decoding in parseExtInfo.
     */
    private boolean applyAlarmType(Context context, String type, AlarmMessage msg) {
        int alarmType = 0;
        Resources res = context.getResources();
        String temp = type.toLowerCase(Locale.getDefault());
        if ("vmd".equalsIgnoreCase(temp)) {
            type = res.getString(R.string.kMotionDetectionAlarm);
            //MotionDetect
        }else if ("io".equalsIgnoreCase(temp)) {
            type = res.getString(R.string.kIOAlarm);
            //IO
            alarmType = 1;
        }else if ("shelteralarm".equalsIgnoreCase(temp)) {
            type = res.getString(R.string.kShelterAlarm);
            //shelteralarm
            alarmType = 3;
        }else if ("videoloss".equalsIgnoreCase(temp)) {
            type = res.getString(R.string.kVideoLossAlarm);
            //videoloss
            alarmType = 2;
        }else if ("tamperdetection".equalsIgnoreCase(temp)) {
            type = res.getString(R.string.kShelterAlarm);
            //tamperdetection
            alarmType = 3;
        }else if ("facedetection".equalsIgnoreCase(temp)) {
            type = res.getString(R.string.kFaceDetectionAlarm);
            //facedetection
            alarmType = 4;
        }else if ("defocus".equalsIgnoreCase(temp)) {
            type = res.getString(R.string.kDefocusAlarm);
            //defocus
            alarmType = 5;
        }else if ("audioexception".equalsIgnoreCase(temp)) {
            type = res.getString(R.string.kAudioExceptionAlarm);
            //audioexception
            alarmType = 6;
        }else if ("scenechangedetection".equalsIgnoreCase(temp)){
            type = res.getString(R.string.kSceneChangeDetectionAlarm);
            alarmType = 7;
        }else if ("fielddetection".equalsIgnoreCase(temp)) {
            type = res.getString(R.string.kFieldDetectionAlarm);
            alarmType = 8;
        }else if ("linedetection".equalsIgnoreCase(temp)) {
            type = res.getString(R.string.kLineDetectionAlarm);
            alarmType = 9;
        }else if ("pir".equalsIgnoreCase(temp)) {
            type = "PIR";
            alarmType = 10;
        }else if ("firedetection".equalsIgnoreCase(temp)) {
            type = res.getString(R.string.kFireDetectionAlarm);
            alarmType = 11;
        }else if ("regionentrance".equalsIgnoreCase(temp)) {
            type = res.getString(R.string.kRegionEnterAlarm);
            alarmType = 12;
        }else if ("regionexiting".equalsIgnoreCase(temp)) {
            type = res.getString(R.string.kRegionExitAlarm);
            alarmType = 13;
        }else if ("shipdetection".equalsIgnoreCase(temp)) {
            type = res.getString(R.string.kShipDetectionAlarm);
            alarmType = 14;
        }else if ("prewarntemperature".equalsIgnoreCase(temp)) {
            type = res.getString(R.string.kTemperaturePreAlarm);
            alarmType = 15;
        }else if ("temperaturealarm".equalsIgnoreCase(temp)) {
            type = res.getString(R.string.kTemperatureAlarm);
            alarmType = 16;
        }else if ("difftemperaturealarm".equalsIgnoreCase(temp)) {
            type = res.getString(R.string.kTemperatureDifferentAlarm);
            alarmType = 17;
        }else {
            return false;
        }

        msg.setMessageType(type);
        msg.setMessageTypeIndex(alarmType);

        return true;
    }

    /**
     * Reads ext as serial, timestamp, channel value and version, at indexes 0 to 3. It fills msg,
     * then returns whether the alarm should be kept. Missing fields or non-numeric parts throw,
     * because nothing in this method catches them.
     */
    private boolean parseExtInfo(String ext, AlarmMessage msg) {
        String[] infos = ext.split(",");
        msg.setDeviceSerial(infos[0]);
        if (msg.getMessageTypeIndex() == 1) {
            // For IO alarms the value packs the channel in the bits above 16 and the alarm input
            // in the low 8 bits. For example, 196610 is 0x30002, which gives channel 3 and input
            // 2. When the high part is 0, the channel is not set.
            int chN = Integer.valueOf(infos[2]);
            if (chN >> 16 > 0) {
                msg.setChannelNo(chN >> 16);
            }
            msg.setAlarmInputNo(chN & 0x00ff);
        } else {
            Logger.verbose("CloudMsgParser", "setChannelNo:" + Integer.valueOf(infos[2]));
            // A channel of 0 is stored as channel 1.
            if (Integer.valueOf(infos[2]) == 0) {
                msg.setChannelNo(1);
            } else {
                msg.setChannelNo(Integer.valueOf(infos[2]));
            }
        }
        msg.setVersion(infos[3]);
        String timeStr = infos[1];

        // A trailing Z becomes +00:00, so the offset split below always finds a sign. For example,
        // "10:00:00Z" becomes "10:00:00+00:00".
        if (timeStr.contains("Z")) {
            timeStr = timeStr.replaceAll("Z", "+00:00");
        }

        Calendar cal = Calendar.getInstance();
        // 将字符串分解开
        String[] timeArray = timeStr.split("T");
        String dateString = timeArray[0];
        String timeString = timeArray[1];

        boolean positive = true;
        // + - 一定存在。。
        String[] timeGgtArray = timeString.split("\\+");
        if (timeGgtArray == null || timeGgtArray.length <= 1) {
            timeGgtArray = timeString.split("\\-");
            positive = false;
        } else {
            positive = true;
        }
        String str = timeGgtArray[0];
        String timeZoneString = timeGgtArray[1];

        // 获取年月日
        String[] dateArray = dateString.split("-");
        int year = Integer.valueOf(dateArray[0]);
        int month = Integer.valueOf(dateArray[1]);
        int day = Integer.valueOf(dateArray[2]);

        // 获取时分秒
        String[] timeArr = str.split(":");

        int hour = Integer.valueOf(timeArr[0]);
        int min = Integer.valueOf(timeArr[1]);
        int sec = Integer.valueOf(timeArr[2]);

        // 获取时区差
        String[] zoneArray = timeZoneString.split(":");
        int zhour = Integer.valueOf(zoneArray[0]);
        int zmin = Integer.valueOf(zoneArray[1]);
        // The offset's hour and minute are both taken as positive numbers, and the sign is applied
        // later. For example, "08:30" gives 8 × 3600000 + 30 × 60000 = 30600000 ms.
        long zoneDiff = zhour * 3600000L + zmin * 60000L;

        // Calendar months start at 0, hence month − 1. The wall-clock fields are read in the
        // phone's default zone, so deviceTime holds the device's local clock as if it were local
        // here.
        cal.set(year, month - 1, day, hour, min, sec);
        // 毫秒
        long timemillons = cal.getTimeInMillis();
        msg.setDeviceTime(timemillons);// 设备的time
        // Converts to UTC, then to the phone's raw offset. For example, "10:00+08:00" on a phone
        // at UTC+01:00 gives 10:00 − 8h + 1h = 03:00. The phone's offset includes daylight saving.
        if (positive) {
            timemillons = timemillons - zoneDiff;
        } else {
            timemillons = timemillons + zoneDiff;
        }
        long currentTimeZoneDiffirent = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        timemillons = timemillons + currentTimeZoneDiffirent;

		cal.setTimeInMillis(timemillons);
		msg.setAppTime(cal.getTimeInMillis());

        // Keeps the alarm only for a known session whose getAudioMode() is 1. That session
        // supplies the name and id. A matching channel supplies its title and the alarm is kept.
        // Without a matching channel, only IO alarms, index 1, are kept.
        boolean isSave = false;
        DeviceSession dSession = DeviceManager.getInstance().getDeviceBySerial(msg.getDeviceSerial());
        if (null == dSession) {
            isSave = false;

        } else if (dSession.getAudioMode() != 1) {
            isSave = false;

        } else {
            msg.setDeviceName(dSession.getName());
            msg.setDeviceId(dSession.getDeviceId());

            LocalChannel channel = dSession.findChannelById(msg.getChannelNo());
            if (null != channel){
                msg.setChannelName(channel.getTitle());
                isSave = true;
            }else {
                isSave = (msg.getMessageTypeIndex() == 1);
            }
        }

        return isSave;
    }

    /**
     * Requires at least five comma fields with tag "1" in field 0. Fields 1 to 4 are the time,
     * serial, channel and numeric alarm code.
     */
    private void handleExtIntent(Intent intent) {
        String ext = intent.getStringExtra("NOTIFICATION_EXT");
        if(!TextUtils.isEmpty(ext)){
            String msg[] = ext.split(",");

            if (msg == null ||
                    msg.length < 5) {

                return;
            }

            if(!msg[0].equals("1")){
                return;
            }

            AlarmMessage alarm = new AlarmMessage();

            int alarmType = 0;

            try {
                // 设备序列号
                String serialName = msg[2].trim();
                alarm.setDeviceSerial(serialName);
                // 通道号
                alarm.setChannelNo(Integer.parseInt(msg[3]));
                // 报警Type
                alarmType = Integer.parseInt(msg[4]);
                alarm.setMessageTypeIndex(alarmType);
                long alamaTime = 0;
                // parseTime does not throw on bad text. It returns -1, which then becomes both
                // timestamps.
                alamaTime = parseTime(msg[1]);
                alarm.setAppTime(alamaTime);
                alarm.setDeviceTime(alamaTime);
            } catch (NumberFormatException nfe) {
                return;
            }

            // saveItem rejects code -1 and otherwise sets the label and any alarm input number.
            // Storage then also needs an enabled account and a TaskManager item with the same
            // serial, which supplies the device name.
            if (!saveItem(alarm)) {
                return;
            }

            if (!EzvizAccountBusiness.getInstance().isEnabled()) {
                return;
            }
            List<Device> list = TaskManager.getInstance().getItems();
            for (Device device : list) {
                if (alarm.getDeviceSerial().equals(device.getSerial())) {
                    alarm.setDeviceName(device.getName());
                    CloudMessageManagerImpl.getInstance().addMessage(alarm);
                    break;
                }
            }
        }
    }


    /**
     * Deserializes body as GetuiMessageJson with Jackson. Both message and ext must be non-empty,
     * and ext uses the same five-field layout as handleExtIntent. Code -1 skips saveItem, which
     * would reject it, so such alarms pass without a label. Serial and device type are set only
     * once the alarm is accepted. Parse or number errors return false.
     */
    private boolean parseGetuiMessage(String body, AlarmMessage alarm) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            GetuiMessageJson msg = mapper.readValue(body, GetuiMessageJson.class);

            String extra = msg.getMessage();
            String ext = msg.getExt();

            Logger.debug("CloudMsgParser", "parseMessage[message_extra]: " + ext);
            Logger.debug("CloudMsgParser", "parseMessage[message_info]: " + extra);

            if (TextUtils.isEmpty(ext) || TextUtils.isEmpty(extra)) {
                return false;
            }

            String[] messageList = ext.split(",");
            if (messageList == null || messageList.length < 5) {
                return false;
            }

            String tag = messageList[0];
            if (!tag.equals("1")) {
                return false;
            }

            alarm.setDeviceTime(getInstance().parseTime(messageList[1]));
            alarm.setChannelNo(Integer.parseInt(messageList[3])); // 通道号
            alarm.setMessageTypeIndex(Integer.parseInt(messageList[4])); // 报警类型

            boolean saveResult = false;
            if (alarm.getMessageTypeIndex() == -1) {
                saveResult = true;
            } else {
                saveResult = saveItem(alarm);
            }

            if (saveResult) {
                alarm.setDeviceSerial(messageList[2]); // 设备序列号
                alarm.setDeviceType(AlarmMessage.DeviceType.EZVIZDEVICE); // 萤石云报警消息
                return true;
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Handles the same comma layout as a plain string. The time is parsed before the tag check, so
     * a tag other than "1" returns false with only deviceTime filled. As in parseGetuiMessage,
     * code -1 is accepted without a label.
     */
    private boolean parseTextMessage(String body, AlarmMessage alarm) {
        boolean ret = false;
        try {
            String[] bodys = body.split(",");

            long alamaTime = 0;
            alamaTime = parseTime(bodys[1]);
            alarm.setDeviceTime(alamaTime);
            if (bodys[0].equals("1")) {
                try {
                    // 通道号
                    alarm.setChannelNo(Integer.parseInt(bodys[3]));
                    // 报警Type
                    alarm.setMessageTypeIndex(Integer.parseInt(bodys[4]));

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return false;
                }

                boolean saveResult = false;
                if (alarm.getMessageTypeIndex() == -1) {
                    saveResult = true;
                } else {
                    saveResult = saveItem(alarm);
                }

                if (saveResult) {
                    alarm.setDeviceSerial(bodys[2]);
                    alarm.setDeviceType(AlarmMessage.DeviceType.EZVIZDEVICE);
                    ret = true;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and returns epoch milliseconds, or -1
     * when parsing fails. A new formatter is made on each call, so no SimpleDateFormat instance,
     * which is not thread-safe, is shared.
     */
    @Override
    public long parseTime(String value) {
        long ret = -1;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = simpleDateFormat.parse(value);
            ret = date.getTime();
            Calendar ca = Calendar.getInstance();
            ca.setTime(date);
            ca.get(Calendar.YEAR);
            ca.get(Calendar.MONTH);
            ca.get(Calendar.DAY_OF_MONTH);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        return ret;
    }

    /**
     * Builds a local-device alarm from the message keyword and the ext string. It returns null
     * when either extra is null, when ext is empty, or when getDeviceCount() is negative.
     * Otherwise it returns the message only if applyAlarmType recognizes the keyword and
     * parseExtInfo decides to keep it.
     */
    @Override
    public AlarmMessage buildItem(Context context,Intent intent) {
        AlarmMessage ret = null;

        String msg = intent.getStringExtra(PushMessageKeys.message);
        String extra = intent.getStringExtra(PushMessageKeys.ext);
        if( DeviceManager.getInstance().getDeviceCount() < 0 ){
            return ret;
        }

        if( msg == null || extra == null ){
            return ret;
        }
         if ("".equals(extra)){
            return ret;
         }

        //设置新的报警消息
        AlarmMessage m = new AlarmMessage();
        m.setDeviceType(AlarmMessage.DeviceType.LOCALDEVICE);
        if( applyAlarmType(context,msg ,m) ){
            if(parseExtInfo(extra, m)){
                ret = m;
            }
        }

        return ret;
    }

    /**
     * Routing depends only on the flag: false rebuilds the message from notification extras, and
     * true parses NOTIFICATION_EXT.
     */
    @Override
    public void dispatch(Intent intent,boolean isGetuiMessage) {
        if (!isGetuiMessage) {
            this.saveDeviceMessage(intent);
        } else {
            this.handleExtIntent(intent);
        }
    }

    /**
     * Stores nothing itself. It rejects null and code -1, sets a localized label for every other
     * code, and returns true. Unknown codes get kEzvizUnknownMessage. Both 10012 and 12001 mean
     * video loss. Codes 10100 to 10116 are IO alarms whose input number is the code minus 10100,
     * so 10105 gives input 5.
     */
    @Override
    public boolean saveItem(AlarmMessage msg) {
        if (msg == null) {
            return false;
        }

        // 类型异常的报警不保存,主动采取丢弃操作
        if (msg.getMessageTypeIndex() == -1) {
            return false;
        }

        Resources resInfo = CustomApplication.getInstance().getResources();
        String desc = "";
        switch (msg.getMessageTypeIndex()) {
            case 10000:
                desc = resInfo.getString(R.string.kPIRAlarm);
                break;
            case 10002:
                desc = resInfo.getString(R.string.kMotionDetectionAlarm);
                break;
            case 10011:
                desc = resInfo.getString(R.string.kShelterAlarm);
                break;
            case 10012:
            case 12001:
                desc = resInfo.getString(R.string.kVideoLossAlarm);
                break;
            case 10013:
                desc = resInfo.getString(R.string.kLineDetectionAlarm);
                break;
            case 10014:
                desc = resInfo.getString(R.string.kFieldDetectionAlarm);
                break;
            case 10015:
                desc = resInfo.getString(R.string.kFaceDetectionAlarm);
                break;
            case 10020:
                desc = resInfo.getString(R.string.kSceneChangeDetectionAlarm);
                break;
            case 10021:
                desc = resInfo.getString(R.string.kDefocusAlarm);
                break;
            case 10022:
                desc = resInfo.getString(R.string.kAudioExceptionAlarm);
                break;
            case 10029:
                desc = resInfo.getString(R.string.kRegionEnterAlarm);
                break;
            case 10030:
                desc = resInfo.getString(R.string.kRegionExitAlarm);
                break;
            case 10100:
                desc = resInfo.getString(R.string.kIOAlarm);
                msg.setAlarmInputNo(0);
                break;
            case 10101:
                desc = resInfo.getString(R.string.kIOAlarm);
                msg.setAlarmInputNo(1);
                break;
            case 10102:
                desc = resInfo.getString(R.string.kIOAlarm);
                msg.setAlarmInputNo(2);
                break;
            case 10103:
                desc = resInfo.getString(R.string.kIOAlarm);
                msg.setAlarmInputNo(3);
                break;
            case 10104:
                desc = resInfo.getString(R.string.kIOAlarm);
                msg.setAlarmInputNo(4);
                break;
            case 10105:
                desc = resInfo.getString(R.string.kIOAlarm);
                msg.setAlarmInputNo(5);
                break;
            case 10106:
                desc = resInfo.getString(R.string.kIOAlarm);
                msg.setAlarmInputNo(6);
                break;
            case 10107:
                desc = resInfo.getString(R.string.kIOAlarm);
                msg.setAlarmInputNo(7);
                break;
            case 10108:
                desc = resInfo.getString(R.string.kIOAlarm);
                msg.setAlarmInputNo(8);
                break;
            case 10109:
                desc = resInfo.getString(R.string.kIOAlarm);
                msg.setAlarmInputNo(9);
                break;
            case 10110:
                desc = resInfo.getString(R.string.kIOAlarm);
                msg.setAlarmInputNo(10);
                break;
            case 10111:
                desc = resInfo.getString(R.string.kIOAlarm);
                msg.setAlarmInputNo(11);
                break;
            case 10112:
                desc = resInfo.getString(R.string.kIOAlarm);
                msg.setAlarmInputNo(12);
                break;
            case 10113:
                desc = resInfo.getString(R.string.kIOAlarm);
                msg.setAlarmInputNo(13);
                break;
            case 10114:
                desc = resInfo.getString(R.string.kIOAlarm);
                msg.setAlarmInputNo(14);
                break;
            case 10115:
                desc = resInfo.getString(R.string.kIOAlarm);
                msg.setAlarmInputNo(15);
                break;
            case 10116:
                desc = resInfo.getString(R.string.kIOAlarm);
                msg.setAlarmInputNo(16);
                break;

            default:
                desc = resInfo.getString(R.string.kEzvizUnknownMessage);
                break;
        }
        msg.setMessageType(desc);

        return true;
    }

    /**
     * The isFromGetui extra defaults to false, which selects the plain-text parser. An empty ext
     * or a failed parse yields null instead of a half-filled message.
     */
    @Override
    public AlarmMessage buildItemFromIntent(Context context,Intent intent) {
        AlarmMessage item = null;
        String message_extra = intent.getStringExtra(PushMessageKeys.ext);

        if (TextUtils.isEmpty(message_extra)){
            return null;
        }

        boolean loadResult = false;
        AlarmMessage msg = new AlarmMessage();
        if (!intent.getBooleanExtra(PushMessageKeys.isFromGetui, false)) {
            loadResult = parseTextMessage(message_extra, msg);
        } else {
            loadResult = parseGetuiMessage(message_extra, msg);
        }
        if (loadResult) {
            item = msg;
        }
        return item;
    }

}
