/*
 * Static helpers for the live-view screens: geometry (touch distance, point-in-polygon, dp to px),
 * screen and storage queries, and IP and subnet-mask checks. A set of show methods builds a
 * "device-title" status line and writes it into a PlayItem's window-info text. Each show method
 * then calls requestLayout so the text view is measured again; several also switch the item's play
 * or stop state first.
 */
package com.talbemex.hyuvms.ui.control.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.StatFs;
import android.view.Display;
import android.view.WindowManager;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.entity.channel.BaseChannel;
import com.talbemex.hyuvms.entity.device.BaseDevice;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem;
import hik.pm.gaia.error.base.ErrorPair;

import java.io.File;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 *     setText
 * 等方法
 */
public class ViewUtils {
    //手势滑动两点距离
    static public float calculateDistance(float[] axis1,float[] axis2){
        // Euclidean distance between two {x, y} points; only indices 0 and 1 are read. Example:
        // (0,0) to (3,4) gives 5.
        float xDistance = axis1[0] - axis2[0];
        float yDistance = axis1[1] - axis2[1];
        return (float)Math.sqrt(xDistance * xDistance + yDistance * yDistance);
    }

    // 获取可见区域高度，未隐藏状态栏时减去状态栏高度
    static public int getVisibleHeight(Activity activity, boolean isLandscapeOrTablet,boolean isHiddenStatusBar){
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();

        // Raw display height. When the status bar is shown its height is subtracted, and a failed
        // lookup counts as 0.
        int result = display.getHeight();
        if(!isHiddenStatusBar){
            result = display.getHeight() - getStatusBarHeight(activity);
        }
        return result;
    }


    //dp转px
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. Example: 10 dp
        // at density 2.625 is 26.25 + 0.5 = 26.75, giving 26.
        return (int) (dp * scale + 0.5f);
    }

    public static String stripWhitespace(String sequence) throws PatternSyntaxException {
        // [\\s] matches every whitespace character, so spaces, tabs and line breaks are removed
        // throughout the string, not only at the ends.
        Pattern pattern = Pattern.compile("[\\s]");
        Matcher matcher = pattern.matcher(sequence);
        return matcher.replaceAll("");
    }
    public static void showModifyingQualityStatus(PlayItem playItem) {
        StringBuffer sb = new StringBuffer();
        // Shows "stream name-channel title" followed by the modifying-quality text.
        sb.append(playItem.getStreamInfo().getName()).append("-").append(playItem.getChannelInfo().getTitle());
        sb.append(" ").append(CustomApplication.getInstance().getResources().getString(R.string.kModifyingQuality));
        playItem.getContainer().getWindowInfoText().setText(sb.toString());
        playItem.getContainer().getWindowInfoText().requestLayout();
    }

    public static void showStreamStatus(PlayItem playItem, BaseDevice tmpDevice, BaseChannel tmpInfo) {
        StringBuffer sb = new StringBuffer();
        String title = tmpInfo.getTitle();
        sb.append(tmpDevice.getName()).append("-").append(title);
        // The stream index for each quality label depends on device type, as the quality bar's
        // (StreamConfigImpl's record index and count). Type 0 uses 0 for kQuality3 and 1 for
        // kQuality1; type 1 uses 1 and 2. Other types keep -1 for both, so normally no label is shown.
        int _main = -1;
        int _ext = -1;
        switch(tmpDevice.getDeviceType()) {
            case 0:
                _main = 0;
                _ext = 1;
                break;
            case 1:
                _main = 1;
                _ext = 2;
        }

        if(tmpInfo.getStreamIndex() == _main) {
            sb.append(" (").append(CustomApplication.getInstance().getResources().getString(R.string.kQuality3)).append(")");
        } else if(tmpInfo.getStreamIndex() == _ext) {
            sb.append(" (").append(CustomApplication.getInstance().getResources().getString(R.string.kQuality1)).append(")");
        }

        playItem.getContainer().getWindowInfoText().setText(sb.toString());
        playItem.getContainer().getWindowInfoText().requestLayout();
    }

    public static void showStatusResourceSimple(PlayItem playItem, String deviceName, String title, int resId, boolean isPlaying) {
        String result = "";
        // A resId of 0 or less leaves the string empty, so the text ends in "[]". Going through
        // showStatusWithBracket means this path calls activateStop, not activatePlay.
        if(resId > 0) {
            result = CustomApplication.getInstance().getResources().getString(resId);
        }

        showStatusWithBracket(playItem, deviceName, title, result, isPlaying);
    }

    //hint中重要有一个方法requestLayout()--当view的大小发生一些变化时，可调用这个方法，更新界面显示
    public static void showStatusWithResource(PlayItem playItem, String deviceName, String title, int resId,boolean isPlaying) {
        playItem.activatePlay(isPlaying);
        StringBuilder sb = new StringBuilder();
        sb.append(deviceName).append("-");
        sb.append(title).append(" ");
        // Without a resource the text keeps the trailing space after the title.
        if(resId > 0) {
            sb.append(CustomApplication.getInstance().getResources().getString(resId));
        }

        playItem.getContainer().getWindowInfoText().setText(sb.toString());
        playItem.getContainer().getWindowInfoText().requestLayout();
    }

    public static void showStatusWithError(PlayItem playItem, String deviceName, String channelTitle, ErrorPair errorCode, boolean isPlaying) {
        if(null == errorCode) {
            // A null error becomes a placeholder pair with code -1, so the translator always gets
            // an ErrorPair.
            errorCode = new ErrorPair("UnknownError", -1);
        }

        playItem.activatePlay(isPlaying);
        StringBuffer sb = new StringBuffer();
        sb.append(deviceName).append("-").append(channelTitle).append(" [").append(ErrorTranslator.getInstance().getErrorMessage(errorCode)).append("]");
        playItem.getContainer().getWindowInfoText().setText(sb.toString());
        playItem.getContainer().getWindowInfoText().requestLayout();
    }

    public static void showStatusText(PlayItem playItem, String deviceName, String title, String resString) {
        // Always sets the not-playing state; a null string is left out, leaving "name-title ".
        playItem.activatePlay(false);
        StringBuilder sb = new StringBuilder();
        sb.append(deviceName).append("-").append(title).append(" ");
        if(resString != null) {
            sb.append(resString);
        }

        playItem.getContainer().getWindowInfoText().setText(sb.toString());
        playItem.getContainer().getWindowInfoText().requestLayout();
    }

    public static void showStatusWithBracket(PlayItem playItem, String deviceName, String title, String resString, boolean isPlaying) {
        playItem.activateStop(isPlaying);
        StringBuffer sb = new StringBuffer();
        sb.append(deviceName).append("-").append(title).append(" [").append(resString).append("]");
        playItem.getContainer().getWindowInfoText().setText(sb.toString());
        playItem.getContainer().getWindowInfoText().requestLayout();
    }
    // sd卡是否存在
    public static boolean isSdCardMounted()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    //判断touch点是否在区域内
    //参数：int nCount, float[]xpoints, float[]ypoints 多边形x,y坐标, float x,float y 判断点坐标
    //returns true 多边形内, false多边形外
    public static boolean isPointInPolygon(int nCount, float[] xpoints, float[] ypoints, float x, float y) {
        boolean flag = false;

        int j = nCount - 1;
        for(int i = 0; i < nCount; j = i++) {
            // Even-odd ray casting. The first test keeps only edges that straddle the horizontal
            // line through y; their y values differ, so the division cannot be by zero. The second
            // test checks that the crossing lies right of x, and each crossing flips the result.
            // Example: square (0,0),(2,0),(2,2),(0,2) and point (1,1): only the right edge
            // crosses, at x=2 > 1, so there is one flip and the point is inside. nCount 0 gives
            // false, and both arrays need at least nCount entries.
            if(ypoints[i] > y != ypoints[j] > y &&  x < (xpoints[j] - xpoints[i]) * (y - ypoints[i]) / (ypoints[j] - ypoints[i]) + xpoints[i]) {
                flag = !flag;
            }
        }

        return flag;
    }
    //判断是否是大屏幕设备
    public static boolean isLargeScreen(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // True for SCREENLAYOUT_SIZE_LARGE and XLARGE; small, normal and undefined sizes give
        // false.
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    //获取状态栏高度
    public static int getStatusBarHeight(Context context) {
        Class<?> c;

        Object obj;

        Field field;

        int x, sbar = 0;
        try {
            // Reads the framework's internal status_bar_height resource id by reflection; on any
            // exception it prints the trace and returns 0.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = context.getResources().getDimensionPixelSize(x);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sbar;
    }


    public static boolean isValidIpAddress(String ipAddressStr) throws PatternSyntaxException {
        Pattern pattern = Pattern.compile("^((\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])\\.){3}([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-4])$");
        Matcher matcher = pattern.matcher(ipAddressStr);
        return matcher.matches();
    }
    public static boolean isLandscapeOrTablet(Context context) {
        // True in tablet mode, and otherwise whenever the configuration orientation is portrait.
        return CustomApplication.getInstance().getNetworkState().isTabletMode() || context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }


    /**
     * An easy way to get the available space in Byte unit on external storage.
     */
    public static long getAvailableStorageBytes() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlcock = stat.getAvailableBlocks();
        // Both factors are long, so the product cannot overflow int; only blocks available to the
        // app are counted.
        return availableBlcock * blockSize;
    }

    public static void showStreamNameStatus(PlayItem playItem, BaseDevice tmpDevice, BaseChannel tmpInfo) {
        StringBuffer sb = new StringBuffer();
        String title = tmpInfo.getTitle();
        // Device name and channel title only, without the quality suffix that showStreamStatus
        // adds.
        sb.append(tmpDevice.getName()).append("-").append(title);
        playItem.getContainer().getWindowInfoText().setText(sb.toString());
        playItem.getContainer().getWindowInfoText().requestLayout();
    }

    public static boolean isValidSubnetMask(String maskString) throws PatternSyntaxException {
        Pattern pattern = Pattern.compile("^(254|252|248|240|224|192|128)\\.0\\.0\\.0|255\\.(254|252|248|240|224|192|128|0)\\.0\\.0|255\\.255\\.(254|252|248|240|224|192|128|0)\\.0|255\\.255\\.255\\.(252|248|240|224|192|128|0)$");
        Matcher matcher = pattern.matcher(maskString);
        return matcher.matches();
    }

}
