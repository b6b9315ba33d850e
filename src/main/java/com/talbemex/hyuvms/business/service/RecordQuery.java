/*
 * Boolean checks matching a LocalChannel against a device session, in two forms, or against a
 * QualitySelector from the playback UI.
 */
package com.talbemex.hyuvms.business.service;

import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.control.playback.quality.QualitySelector;

public interface RecordQuery {
    boolean matchesRecord(DeviceSession session, LocalChannel channel);

    boolean matchesQuality(LocalChannel channel, QualitySelector selector);

    boolean isRecordOf(DeviceSession session, LocalChannel channel);
}
