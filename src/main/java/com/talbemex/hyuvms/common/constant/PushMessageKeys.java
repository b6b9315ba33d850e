/*
 * Holds shared string keys as public static fields. None is final, so any code can reassign a key,
 * and every later reader then sees the new value.
 */
package com.talbemex.hyuvms.common.constant;

public class PushMessageKeys {
    public static String messageFrom = "message_from";
    public static String message = "message";
    public static String isFromGetui = "is_from_getui";
    public static String ext = "ext";
    public static String idKey = "id";
    public static String from = "from";
    public static String collapseKey = "collapse_key";
    public static String ezvizMessage = "ezviz_message";
    public static String localDeviceMessage = "local_device_message";
}
