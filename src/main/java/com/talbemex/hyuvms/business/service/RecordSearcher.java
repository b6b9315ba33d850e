/*
 * Searches records of a LocalChannel with an integer filter and a time window; the end time comes
 * before the start time in the parameters.
 */
package com.talbemex.hyuvms.business.service;

import com.talbemex.hyuvms.entity.channel.LocalChannel;

import java.util.Calendar;

public interface RecordSearcher {
    boolean searchRecords(int filter, LocalChannel channel, Calendar end, Calendar start);
}
