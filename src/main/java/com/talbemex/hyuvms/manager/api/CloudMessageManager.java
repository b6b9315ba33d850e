package com.talbemex.hyuvms.manager.api;

import com.talbemex.hyuvms.entity.AlarmMessage;

import java.util.LinkedList;

/**
 * The alarm messages of the local devices and of the cloud account, paged from the cloud.
 */
public interface CloudMessageManager {

    interface MessageObserver {
        /** The list was reloaded. */
        void onRefresh();

        /** A reload failed; the text tells why. */
        void onDeviceChanged(String message);
    }

    interface UnreadCountListener {
        void onUnreadCountChanged(Integer count);
    }

    void addObserver(MessageObserver observer);

    void removeObserver(MessageObserver observer);

    void addUnreadListener(UnreadCountListener listener);

    void removeMessagesByDevice(String deviceSerial);

    boolean addMessage(AlarmMessage message);

    LinkedList<AlarmMessage> getMessages();

    void notifyUnreadCount(boolean enableLog);

    boolean removeMessage(AlarmMessage message);

    void clearMessages();

    void setNeedReload(boolean flag);

    void clearEzvizMessages();

    void loadMessages();

    void loadNextPage();
}
