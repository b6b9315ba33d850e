/*
 * Searches a device's recordings for one channel over a time range through the Hikvision network
 * SDK and stores the found segments on the channel. searchRecords builds a file-search condition
 * from the start and stop calendars, opens a search handle and polls it until the SDK reports no
 * more files, an error, or the channel asks to stop. Found files become PlaybackSegment objects in
 * the order returned; the first and last give the channel's start and end time. Failures are
 * reported through the SDK error table or ErrorTranslator code 5300, and the method returns false.
 */
package com.talbemex.hyuvms.business.capture;

import com.talbemex.hyuvms.business.service.RecordSearcher;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.entity.PlaybackSegment;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.util.Logger;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_FILECOND;
import com.hikvision.netsdk.NET_DVR_FINDDATA_V30;
import com.hikvision.netsdk.NET_DVR_TIME;
import hik.pm.service.hcnet.HcNetErrorMessages;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;

public class LocalRecordBusiness extends BaseRecordBusiness implements RecordSearcher {
    private static RecordSearcher instance;

    /**
     * Lazily creates the single searcher under the class lock.
     */
    public static synchronized RecordSearcher getInstance() {
        if (instance == null) {
            instance = new LocalRecordBusiness();
        }
        return instance;
    }

    /**
     * 将设备时间转换为Calendar
     */
    private Calendar toCalendar(NET_DVR_TIME date) {
        // Device months count from 1 and Calendar months from 0, so dwMonth 3 becomes
        // Calendar.MARCH.
        Calendar result = new GregorianCalendar(date.dwYear, date.dwMonth - 1,
                date.dwDay, date.dwHour, date.dwMinute, date.dwSecond);

        return result;
    }

    @Override
    public boolean searchRecords(int loginId, LocalChannel target, Calendar startTime,
                                          Calendar stopTime) {
        // A login id of -1 or a null channel returns false before the channel's records are
        // touched.
        if (-1 == loginId || target == null) {
            return false;
        }

        // Old records are cleared before searching, so a failed search leaves the channel without
        // records.
        target.setSearching(false);
        target.clearRecords();

        LinkedList<PlaybackSegment> playbackSegments = new LinkedList<PlaybackSegment>();

        NET_DVR_FILECOND condition = new NET_DVR_FILECOND();
        condition.lChannel = target.getType();
        // All file types and lock states are requested, and card-number filtering is off.
        condition.dwFileType = 255;
        condition.dwIsLocked = 0xff;
        condition.dwUseCardNo = 0;
        condition.struStartTime.dwYear = startTime.get(Calendar.YEAR);
        // Adds 1 to turn Calendar's 0-based month into the device's 1-based month; toCalendar
        // reverses it.
        condition.struStartTime.dwMonth = startTime.get(Calendar.MONTH) + 1;
        condition.struStartTime.dwDay = startTime.get(Calendar.DAY_OF_MONTH);
        condition.struStartTime.dwHour = startTime.get(Calendar.HOUR_OF_DAY);
        condition.struStartTime.dwMinute = startTime.get(Calendar.MINUTE);
        condition.struStartTime.dwSecond = startTime.get(Calendar.SECOND);
        condition.struStopTime.dwYear = stopTime.get(Calendar.YEAR);
        condition.struStopTime.dwMonth = stopTime.get(Calendar.MONTH) + 1;
        condition.struStopTime.dwDay = stopTime.get(Calendar.DAY_OF_MONTH);
        condition.struStopTime.dwHour = stopTime.get(Calendar.HOUR_OF_DAY);
        condition.struStopTime.dwMinute = stopTime.get(Calendar.MINUTE);
        condition.struStopTime.dwSecond = stopTime.get(Calendar.SECOND);

        int findHandle = HCNetSDK.getInstance().NET_DVR_FindFile_V30(loginId, condition);
        Logger.info("LocalChannelBusiness", "findHandle :" + findHandle);
        // No handle was opened, so only the error is reported.
        if (-1 == findHandle) {
            HcNetErrorMessages.getInstance().dispatch(HCNetSDK.getInstance().NET_DVR_GetLastError());
            return false;
        }

        NET_DVR_FINDDATA_V30 findData = new NET_DVR_FINDDATA_V30();

        // Loops until the SDK reports no more files, an error, or the channel requests a stop;
        // each found file reuses findData.
        while (true) {
            if (target.isStopRequested()) {
                // A stop keeps segments found so far; with none found it is reported as code 5300
                // below.
                break;
            }

            int result = HCNetSDK.getInstance().NET_DVR_FindNextFile_V30(findHandle, findData);
            // 1000：找到文件，1001：未找到，1002：正在查找，1003：没有更多文件
            if (1000 == result) {
                Calendar beginTime = toCalendar(findData.struStartTime);
                Calendar endTime = toCalendar(findData.struStopTime);

                PlaybackSegment segment = new PlaybackSegment(beginTime, endTime);
                playbackSegments.add(segment);

            } else if (1001 == result) {
                HCNetSDK.getInstance().NET_DVR_FindClose_V30(findHandle);
                ErrorTranslator.getInstance().dispatch(5300);
                return false;
            } else if (1002 == result) {
                try {
                    // Waits 10 ms before polling again while the device is still searching.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (1003 == result) {
                break;
            } else {
                HcNetErrorMessages.getInstance().dispatch(HCNetSDK.getInstance().NET_DVR_GetLastError());
                HCNetSDK.getInstance().NET_DVR_FindClose_V30(findHandle);
                return false;
            }
        }

        // Closed here for both the stop request and the normal end of results.
        HCNetSDK.getInstance().NET_DVR_FindClose_V30(findHandle);

        if (playbackSegments.isEmpty()) {
            Logger.info("LocalChannelBusiness", "LocalChannelBusiness 搜索录像成功，但没有录像文件，不应该走到该流程！");
            ErrorTranslator.getInstance().dispatch(5300);
            return false;
        } else {
            // Bounds come from the first and last segments, which are the first and last files the
            // SDK returned.
            alignStartTime(playbackSegments.get(0).getStartTime(), startTime);
            alignStopTime(playbackSegments.get(playbackSegments.size() - 1).getStopTime(), stopTime);
            target.addRecords(playbackSegments);
            target.setStartTime(playbackSegments.get(0).getStartTime());
            target.setEndTime(playbackSegments.get(playbackSegments.size() - 1).getStopTime());

            return true;
        }
    }

}
