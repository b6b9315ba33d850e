/*
 * Keeps mobile and Wi-Fi byte counters for the current day, the current month and all time, loaded
 * from SystemConfig when the singleton is first created. addTraffic adds to one of the two sets,
 * chosen by the session's licensed flag, and saves all six counters with today's date.
 * refreshPeriods zeroes the daily counters when the last date is an earlier day, and the monthly
 * counters when it is an earlier month. formatBytes renders a count as a two-decimal KB, MB, GB or
 * TB string.
 */
package com.talbemex.hyuvms.business.traffic;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.SystemConfig;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Singleton holding mobile and wifi byte counters per day, per month and in total. Every change is
 * written straight back to SystemConfig.
 */
public class TrafficStats {

    private static TrafficStats instance;
    /**
     * Compared as a "yyyyMMdd" string by isSameDay and isSameMonth. An empty value means no date
     * is known, and refreshPeriods then skips the period resets.
     */
    private String lastDate;// 最后一次更新的日期

    private long dailyMobile;// 当日移动流量
    private long monthlyMobile;// 当月移动流量
    private long totalMobile;// 历史移动流量

    private long dailyWifi;// 当日wifi流量
    private long monthlyWifi;// 当月wifi流量
    private long totalWifi;// 历史wifi流量

    private TrafficStats() {
        loadFromPrefs();
    }

    public static synchronized TrafficStats getInstance() {
        if (instance == null) {
            instance = new TrafficStats();
        }
        return instance;
    }

    private boolean isSameMonth(String date) {
        String now = getToday();
        // Drops the last two characters, the day, from both strings, so any two dates in the same
        // year and month match on their "yyyyMM" prefix.
        return now.substring(0, now.length() - 2).equals(date.substring(0, date.length() - 2));
    }

    private boolean isSameDay(String date) {
        return getToday().equals(date);
    }

    private void loadFromPrefs() {
        lastDate = SystemConfig.getInstance().getCurrentTime();
        dailyMobile = SystemConfig.getInstance().getMobileTodayTraffic();
        monthlyMobile = SystemConfig.getInstance().getMobileMonthTraffic();
        totalMobile = SystemConfig.getInstance().getMobileHistoryTraffic();
        dailyWifi = SystemConfig.getInstance().getWifiTodayTraffic();
        monthlyWifi = SystemConfig.getInstance().getWifiMonthTraffic();
        totalWifi = SystemConfig.getInstance().getWifiHistoryTraffic();
    }

    private String getToday() {
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }

    private void saveToPrefs() {
        // The stored date is always getToday(), not the lastDate field, written together with all
        // six counters.
        SystemConfig.getInstance().saveTrafficStats(dailyMobile, monthlyMobile, totalMobile, dailyWifi,
                monthlyWifi, totalWifi, getToday());
    }

    public String formatBytes(long bytes) {
        // Under 10 bytes prints "0KB". Each branch first divides by 1024 in whole numbers: for
        // 5,242,880 bytes the MB branch computes 5120 / 1024f = 5.0 and returns "5.00MB". The
        // second test means bytes below 1 GiB, written as bytes / 1024 < 1024 * 1024.
        if (bytes < 10) {
            return "0KB";
        }
        if (bytes < 1024 * 1024) {
            return new DecimalFormat("#.00").format(bytes / 1024f) + "KB";
        }
        if (bytes / 1024 < 1024 * 1024) {
            return new DecimalFormat("#.00").format(bytes / 1024 / 1024f) + "MB";
        }
        if (bytes / 1024 / 1024 < 1024 * 1024) {
            return new DecimalFormat("#.00").format(bytes / 1024 / 1024 / 1024f) + "GB";
        }
        return new DecimalFormat("#.00").format((bytes / 1024 / 1024 / 1024 / 1024f)) + "TB";
    }

    public long getDailyMobile() {
        return dailyMobile;
    }

    public void addTraffic(long bytes) {
        // An unlicensed session counts the bytes as mobile traffic and a licensed one as Wi-Fi.
        // Every call persists all counters immediately through saveToPrefs.
        if (!CustomApplication.getInstance().getSessionInfo().isLicensed()) {
            totalMobile += bytes;
            monthlyMobile += bytes;
            dailyMobile += bytes;
        } else {
            totalWifi += bytes;
            monthlyWifi += bytes;
            dailyWifi += bytes;
        }
        saveToPrefs();
    }

    public long getMonthlyMobile() {
        return monthlyMobile;
    }

    public long getTotalMobile() {
        return totalMobile;
    }

    public long getDailyWifi() {
        return dailyWifi;
    }

    public long getMonthlyWifi() {
        return monthlyWifi;
    }

    public long getTotalWifi() {
        return totalWifi;
    }

    public void reset() {
        dailyMobile = 0;
        monthlyMobile = 0;
        totalMobile = 0;
        dailyWifi = 0;
        monthlyWifi = 0;
        totalWifi = 0;
        saveToPrefs();
    }

    public void refreshPeriods() {
        // On the same day it returns with nothing changed. Otherwise the daily counters reset, and
        // the monthly ones too when the "yyyyMM" part differs. Nothing is saved here, so the
        // cleared values reach SystemConfig only on the next saveToPrefs call.
        if (!"".equals(lastDate)) {
            if (isSameDay(lastDate)) {
                return;
            }
            dailyWifi = 0;
            dailyMobile = 0;
            if (!isSameMonth(lastDate)) {
                monthlyWifi = 0;
                monthlyMobile = 0;
            }
        }
        lastDate = getToday();
    }
}
