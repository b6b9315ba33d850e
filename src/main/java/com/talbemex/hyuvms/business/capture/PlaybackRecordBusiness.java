/*
 * Searches recordings of one device channel over a time range through the Ezviz SDK manager and
 * stores them as PlaybackSegment objects. searchRecordFiles clears the channel, asks SdkManager
 * for record files by device serial and channel type, logs each file's times, then aligns the
 * requested range to the first and last file and copies all files into segments. Failures report
 * an error code through ErrorTranslator or the SDK error table and return false.
 */
package com.talbemex.hyuvms.business.capture;

import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.entity.PlaybackSegment;
import com.talbemex.hyuvms.entity.channel.DeviceChannel;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.util.Logger;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import hik.pm.service.ezviz.error.EzvizSdkErrorTable;
import hik.pm.service.ezviz.sdk.SdkManager;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class PlaybackRecordBusiness extends BaseRecordBusiness {
    private static PlaybackRecordBusiness instance;

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static synchronized PlaybackRecordBusiness getInstance() {
        if (instance == null) {
            instance = new PlaybackRecordBusiness();
        }
        return instance;
    }

    /**
     * 将录像文件转换为回放时间段
     */
    private void convertToTimeRanges(List<EZDeviceRecordFile> recordFiles,
                                    final LinkedList<PlaybackSegment> playbackSegments) {
        // Keeps the SDK's order and adds one segment per file; an empty list adds nothing.
        for (int i = 0; i < recordFiles.size(); i++) {
            EZDeviceRecordFile recordFile = recordFiles.get(i);
            Calendar startTime = recordFile.getStartTime();
            Calendar stopTime = recordFile.getStopTime();
            playbackSegments.add(new PlaybackSegment(startTime, stopTime));
        }
    }

    public boolean searchRecordFiles(Device device, DeviceChannel target,
                                             Calendar startTime, Calendar stopTime, int timeout ) {
        // A missing device or channel reports code 5606 and leaves the channel's records
        // untouched.
        if (device == null || target == null) {
            ErrorTranslator.getInstance().dispatch(5606);
            return false;
        }

        // Existing records are cleared even when a stop is already requested.
        target.setSearching(false);
        target.clearRecords();
        LinkedList<PlaybackSegment> playbackSegments = new LinkedList<PlaybackSegment>();

        List<EZDeviceRecordFile> recordFiles = null;
        // With a stop already requested no search runs and the method returns true with the
        // channel left empty.
        if (!target.isStopRequested()) {
            try {
                recordFiles = SdkManager.getInstance().searchRecordFiles(device.getSerial(),
                        target.getChannelType(), startTime, stopTime);
            } catch (BaseException e) {
                e.printStackTrace();
                EzvizSdkErrorTable.getInstance().dispatch(e.getErrorCode());
                Logger.error("CustomLog", "搜索录像文件失败");
                return false;
            }

            if (recordFiles != null && recordFiles.size() > 0) {
                for (EZDeviceRecordFile recordFile : recordFiles) {
                    Logger.info("CustomLog", "萤石录像开始时间" + recordFile.getStartTime().getTime()
                            + "   " + "萤石录像结束时间" + recordFile.getStopTime().getTime());
                }
                //设置查询的开始时间、结束时间为本次录像回放对应的开始时间和结束时间
                alignStartTime(recordFiles.get(0).getStartTime(), startTime);
                alignStopTime(recordFiles.get(recordFiles.size() - 1).getStopTime(), stopTime);
                convertToTimeRanges(recordFiles, playbackSegments);
                target.addRecords(playbackSegments);
                // Start and end times come from the first and last segments, matching the files
                // passed to the alignment calls above.
                target.setStartTime(playbackSegments.get(0).getStartTime());
                target.setEndTime(playbackSegments.get(playbackSegments.size() - 1)
                        .getStopTime());
            } else {
                // A null or empty result is treated like the other search paths' no-recording
                // case, code 5300.
                ErrorTranslator.getInstance().dispatch(5300);
                Logger.info("CustomLog", "没有录像文件");
                return false;
            }
        }
        return true;
    }
}
