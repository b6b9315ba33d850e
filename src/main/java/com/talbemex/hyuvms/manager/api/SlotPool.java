package com.talbemex.hyuvms.manager.api;

/**
 * Notification ids handed out in turn (RotatingSlotPool).
 */
public interface SlotPool {

    int acquireSlot();

    void releaseSlot(int slot);
}
