// Stand-in for the cloud account SDK's constants (com.videogo): PTZ commands and actions, alarm status, message type.
package com.videogo.openapi;

public class EZConstants {
    public enum EZPTZCommand {
        EZPTZCommandUp, EZPTZCommandDown, EZPTZCommandLeft, EZPTZCommandRight, EZPTZCommandZoomIn, EZPTZCommandZoomOut
    }

    public enum EZPTZAction {
        EZPTZActionSTART, EZPTZActionSTOP
    }

    public enum EZAlarmStatus {
        EZAlarmStatusRead
    }

    public enum EZMessageType {
        EZMessageTypeAlarm
    }
}
