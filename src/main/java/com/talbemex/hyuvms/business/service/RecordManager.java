/*
 * Record bookkeeping contract: LocalChannel records are added per session or removed, counted and
 * indexed per BaseChannel, checked or deleted by channel and index, compared with a session,
 * tested for lock and deletability, and reloaded.
 */
package com.talbemex.hyuvms.business.service;

import com.talbemex.hyuvms.entity.channel.BaseChannel;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;

public interface RecordManager {
    void addRecord(DeviceSession session, LocalChannel record);

    int getRecordCount(BaseChannel channel);

    int getRecordIndex(BaseChannel channel);

    void removeRecord(LocalChannel record);

    boolean deleteRecord(BaseChannel channel, int index);

    boolean isSameRecord(DeviceSession session, LocalChannel record);

    boolean isLocked(LocalChannel record);

    boolean hasRecord(BaseChannel channel, int index);

    boolean canDelete(LocalChannel record);

    void reload();
}
