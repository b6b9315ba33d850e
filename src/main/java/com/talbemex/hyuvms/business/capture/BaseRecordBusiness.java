package com.talbemex.hyuvms.business.capture;

import java.util.Calendar;

/**
 * 录像搜索基类: the found records are cut to the searched window.
 */
public abstract class BaseRecordBusiness {

    /**
     * 录像开始时间早于查询开始时间时, 以查询开始时间为准
     */
    protected void alignStartTime(Calendar recordStart, Calendar searchStart) {
        if (recordStart != null && searchStart != null && recordStart.before(searchStart)) {
            recordStart.setTimeInMillis(searchStart.getTimeInMillis());
        }
    }

    /**
     * 录像结束时间晚于查询结束时间时, 以查询结束时间为准
     */
    protected void alignStopTime(Calendar recordStop, Calendar searchStop) {
        if (recordStop != null && searchStop != null && recordStop.after(searchStop)) {
            recordStop.setTimeInMillis(searchStop.getTimeInMillis());
        }
    }
}
