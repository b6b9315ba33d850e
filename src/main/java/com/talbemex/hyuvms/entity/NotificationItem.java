package com.talbemex.hyuvms.entity;

/**
 * 通知栏位: a notification slot and whether it is taken (kept as JSON by SystemConfig)
 */
public class NotificationItem {
    private int slot;
    private boolean used;

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
