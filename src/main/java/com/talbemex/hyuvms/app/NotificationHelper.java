/*
 * Posts a system notification for an AlarmMessage whose tap opens LoadingActivity with the alarm
 * details as extras. The single instance caches the application context and NotificationManager at
 * creation, so it must first be used after CustomApplication.onCreate. Each call takes a slot
 * number from RotatingSlotPool and uses it as the notification id, the PendingIntent request code
 * and an extra, so notifications with different slots neither replace each other nor share an
 * intent.
 */
package com.talbemex.hyuvms.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.entity.AlarmMessage;
import com.talbemex.hyuvms.ui.control.loading.LoadingActivity;
import com.talbemex.hyuvms.manager.impl.RotatingSlotPool;

/**
 * 当接受到推送通知时 主动弹出通知
 */
public class NotificationHelper {
    private static NotificationHelper instance = null;
    private Context context;
    private String channelId = "ivms4500_notification_id";
    private NotificationManager notificationManager;
    private int notificationId = 0;

    private NotificationHelper() {
        this.context = CustomApplication.getInstance().getApplicationContext();
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    /**
     * 展示通知
     * @param message
     */
    public void showNotification(AlarmMessage message) {
        String appLabel = CustomApplication.getInstance().getSessionInfo().getAppLabel();
        // Channels exist only from API 26; the channel is created again on every call, with
        // importance 3, the default level.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(this.channelId, appLabel, 3);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{});
            this.notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, this.channelId);
        // 3 combines default sound (1) and default vibration (2).
        builder.setDefaults(3);
        builder.setSmallIcon(R.mipmap.ic_notification);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(message.getMessageType());
        builder.setContentTitle(appLabel);
        builder.setContentText(message.getMessageType());

        // Kept in a field and also sent as the notification_id extra so the opened screen can
        // refer to this notification.
        this.notificationId = RotatingSlotPool.getInstance().acquireSlot();
        Intent intent = new Intent(this.context, LoadingActivity.class);
        intent.putExtra("is_from_notification", true);
        intent.putExtra("notification_device_serial", message.getDeviceSerial());
        intent.putExtra("notification_device_name", message.getDeviceName());
        intent.putExtra("notification_channel_number", message.getChannelNo());
        intent.putExtra("notification_alarm_output_number", message.getAlarmInputNo());
        intent.putExtra("notification_channel_name", message.getChannelName());
        intent.putExtra("notification_message_type", message.getMessageType());
        intent.putExtra("notification_message_type_index", message.getMessageTypeIndex());
        intent.putExtra("notification_message_app_time", message.getAppTime());
        intent.putExtra("notification_message_device_time", message.getDeviceTime());
        // Device type is reduced to 0 for local devices and 1 for every other type.
        if (message.getDeviceType() == AlarmMessage.DeviceType.LOCALDEVICE) {
            intent.putExtra("notification_messsage_device_type", 0);
        } else {
            intent.putExtra("notification_messsage_device_type", 1);
        }

        intent.putExtra("notification_version", message.getVersion());
        intent.putExtra("notification_id", this.notificationId);
        // 以通知编号作为请求码
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, this.notificationId, intent, 134217728);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        this.notificationManager.notify(this.notificationId, notification);
    }
}
