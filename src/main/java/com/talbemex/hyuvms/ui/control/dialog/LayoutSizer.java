/*
 * Works out window and play-area sizes and stores them in the application-wide network-state
 * object. updateLayoutMetrics measures the display and status bar, reads the title, toolbar,
 * controlbar, window-space and window-text dimensions from resources, and records them all.
 * applyWindowSize then reuses the stored bar heights to recompute the play-area height for a new
 * window size, so updateLayoutMetrics must run first.
 */
package com.talbemex.hyuvms.ui.control.dialog;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;

/**
 * 综合调整布局尺寸
 */
public class LayoutSizer {
    static public void applyWindowSize(int width, int height){
        // Bar heights come from the saved state, not from resources.
        int titleHeight = CustomApplication.getInstance().getNetworkState().getTitleHeight();
        int controlbarHeight = CustomApplication.getInstance().getNetworkState().getControlbarHeight();
        int toolbarHeight = CustomApplication.getInstance().getNetworkState().getToolbarHeight();

        CustomApplication.getInstance().getNetworkState().setScreenWidth(width);
        CustomApplication.getInstance().getNetworkState().setScreenHeight(height);

        // In full screen the whole height goes to the play area. Example with height 1920, title
        // 96, toolbar 120 and controlbar 144: tablet mode gives 1920-120-96 = 1704, and phone mode
        // also removes the controlbar, giving 1560.
        if(!CustomApplication.getInstance().getNetworkState().isFullScreen()){
            if(CustomApplication.getInstance().getNetworkState().isTabletMode()){
                height = height - toolbarHeight-titleHeight;
            }
            else {
                height = height - titleHeight-toolbarHeight - controlbarHeight;
            }
        }
        CustomApplication.getInstance().getNetworkState().setPlayAreaHeight(height);


    }
    static public void updateLayoutMetrics(Activity activity,boolean isHiddenStatusBar){
        //屏幕信息
        Display display = activity.getWindowManager().getDefaultDisplay();
        //判断当前横屏还是竖屏
        boolean isLandscapeOrTablet = CustomApplication.getInstance().getNetworkState().isTabletMode();
        DisplayMetrics metrics = new DisplayMetrics();
        metrics = activity.getResources().getDisplayMetrics();
        //保存
        CustomApplication.getInstance().getNetworkState().setDensity(metrics.density);
        //获取宽高
        int width = display.getWidth();
        // The height leaves out the status bar unless isHiddenStatusBar is true; the width is the
        // full display width.
        int height = ViewUtils.getVisibleHeight(activity,isLandscapeOrTablet,isHiddenStatusBar);
        CustomApplication.getInstance().getNetworkState().setScreenWidth(width);
        CustomApplication.getInstance().getNetworkState().setScreenHeight(height);
        //状态栏高度
        int statusBarHeight = ViewUtils.getStatusBarHeight(activity);
        CustomApplication.getInstance().getNetworkState().setStatusBarHeight(statusBarHeight);
        //标题栏高度
        int titleHeight = (int)CustomApplication.getInstance().getResources().getDimension(R.dimen.content_title_height);
        CustomApplication.getInstance().getNetworkState().setTitleHeight(titleHeight);
        //工具栏高度
        int toolbarHeight = (int) CustomApplication.getInstance().getApplicationContext().getResources().getDimension(R.dimen.toolbar_height);
        CustomApplication.getInstance().getNetworkState().setToolbarHeight(toolbarHeight);

        //控制栏高度
        int controlbarHeight = (int)CustomApplication.getInstance().getApplicationContext().getResources().getDimension(R.dimen.controlbar_height);
        CustomApplication.getInstance().getNetworkState().setControlbarHeight(controlbarHeight);

        //播放窗边矩形
        int cameraWindowSpace = (int)CustomApplication.getInstance().getResources().getDimension(R.dimen.surface_container_space);
        CustomApplication.getInstance().getNetworkState().setWindowSpace(cameraWindowSpace);

        //播放窗显示到文字高度
        int cameraWindowTextHeight = (int)CustomApplication.getInstance().getResources().getDimension(R.dimen.window_text_height);
        CustomApplication.getInstance().getNetworkState().setWindowTextHeight(cameraWindowTextHeight);

        // Either way, the play-area height is the visible height minus the title, toolbar and
        // controlbar heights.
        if(isLandscapeOrTablet){
            height = height - titleHeight-toolbarHeight-controlbarHeight;
        }else {
            height = height - titleHeight-toolbarHeight-controlbarHeight;
        }
        CustomApplication.getInstance().getNetworkState().setPlayAreaHeight(height);
    }
}
