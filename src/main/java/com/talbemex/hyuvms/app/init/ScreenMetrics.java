/*
 * Stores screen and layout measurements plus a portrait flag for the app. The constructor resolves
 * the flag from SettingsManager's stored value and records density and width from the resource
 * DisplayMetrics; every other size starts at 0 until callers fill it in through setters.
 * isPortrait feeds a large set of methods that return the same value, and isLandscape combines it
 * with the current configuration orientation. loadOrientation writes the resolved choice back to
 * SettingsManager, so a stored -1 becomes 0 or 1 after the first load.
 */
package com.talbemex.hyuvms.app.init;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.talbemex.hyuvms.business.settings.SettingsManager;
import com.talbemex.hyuvms.ui.control.dialog.ViewUtils;

public class ScreenMetrics {

    private Context context = null;

    /**
     * Only density and widthPixels are filled at construction; heightPixels, dpi and scaleFactor
     * stay 0 until their setters run.
     */
    private int widthPixels;
    private int heightPixels;
    private float density;
    private int dpi;
    private int scaleFactor;

    /**
     * Insets and bar heights are stored exactly as setters give them; nothing here derives them.
     */
    private int topInset;
    private int bottomInset;
    private int leftInset;
    private int rightInset;

    private int contentHeight;
    private int statusBarHeight;
    private int navBarHeight;
    /**
     * Resolved by loadOrientation and read by isPortrait and by every method that delegates to it.
     */
    private boolean portrait;

    /**
     * Set by callers. Some getters expose these fields under other names: getPadding returns
     * windowSpace, getBorderSize returns windowTextHeight and getFullScreenHeight returns
     * playAreaHeight.
     */
    private int titleHeight;
    private int toolbarHeight;
    private int controlbarHeight;
    private int windowWidth;
    private int windowHeight;
    private int windowSpace;
    private int windowTextHeight;
    private int playAreaHeight;


    public ScreenMetrics(Context c) {
        this.context = c;
        this.initDisplayMetrics();
    }

    /**
     * Persists 0 for true and 1 for false, the values loadOrientation maps back, then updates the
     * field.
     */
    private void applyPortrait(boolean protrait) {
        if (protrait) {
            SettingsManager.getInstance().setStoredValue(0);
        } else {
            SettingsManager.getInstance().setStoredValue(1);
        }
        this.portrait = protrait;
    }

    public void loadOrientation() {
        // A stored -1 defers to ViewUtils.isLargeScreen, 0 means true, and any other value, such
        // as 1 or 5, means false. Example: a stored -1 on a screen that isLargeScreen reports as
        // large stores 0, so later loads take the 0 branch without checking the screen again.
        int value = SettingsManager.getInstance().getStoredValue();
        switch (value) {
            case -1:
                this.applyPortrait(ViewUtils.isLargeScreen(this.context));
                break;
            case 0:
                this.applyPortrait(true);
                break;
            default:
                this.applyPortrait(false);
                break;
        }
    }

    private void initDisplayMetrics() {
        // DisplayMetrics is read once, at construction; later rotation or resizing is not picked
        // up unless setWidthPixels or setScreenWidth is called.
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        this.loadOrientation();
        this.setDensity(dm.density);
        this.setWidthPixels(dm.widthPixels);
    }


    public int getWidthPixels() {
        return widthPixels;
    }

    public void setWidthPixels(int widthPixels) {
        this.widthPixels = widthPixels;
    }

    public int getHeightPixels() {
        return heightPixels;
    }

    public void setHeightPixels(int heightPixels) {
        this.heightPixels = heightPixels;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public int getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(int scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public int getTopInset() {
        return topInset;
    }

    public void setTopInset(int topInset) {
        this.topInset = topInset;
    }

    public int getBottomInset() {
        return bottomInset;
    }

    public void setBottomInset(int bottomInset) {
        this.bottomInset = bottomInset;
    }

    public int getLeftInset() {
        return leftInset;
    }

    public void setLeftInset(int leftInset) {
        this.leftInset = leftInset;
    }

    public int getRightInset() {
        return rightInset;
    }

    public void setRightInset(int rightInset) {
        this.rightInset = rightInset;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public int getNavBarHeight() {
        return navBarHeight;
    }

    public void setNavBarHeight(int navBarHeight) {
        this.navBarHeight = navBarHeight;
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    public boolean isPortrait() {
        return this.portrait;
    }

    public boolean isLandscape() {
        // orientation stays 0 for portrait and for any undefined value, so the result is true only
        // when the configuration is landscape and the portrait flag is false. Example: a landscape
        // configuration with the portrait flag true gives false.
        int orientation = 0;
        if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 0;
        } else if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 1;
        }
        return orientation != 0 && !this.isPortrait();
    }
    // 以下为调用方使用的名称：平板模式（即 portrait 标志）、全屏（即 isLandscape）与布局尺寸
    public boolean isTablet() {
        // This method and the next thirteen all return isPortrait unchanged, so they always agree
        // with one another and with the portrait flag.
        return isPortrait();
    }

    public boolean isPad() {
        return isPortrait();
    }

    public boolean isPadMode() {
        return isPortrait();
    }

    public boolean isTabletMode() {
        return isPortrait();
    }

    public boolean isLandscapeMode() {
        return isPortrait();
    }

    public boolean isLandscapeOnly() {
        return isPortrait();
    }

    public boolean isForceLandscape() {
        return isPortrait();
    }

    public boolean isDialogMode() {
        return isPortrait();
    }

    public boolean useLeftPushAnimation() {
        return isPortrait();
    }

    public boolean isAvailable() {
        return isPortrait();
    }

    public boolean isNetworkAvailable() {
        return isPortrait();
    }

    public boolean isWifi() {
        return isPortrait();
    }

    public boolean isMobileNetwork() {
        return isPortrait();
    }

    public boolean isActive() {
        return isPortrait();
    }

    public boolean isFullScreen() {
        // Both full-screen spellings return isLandscape, so they depend on both the configuration
        // orientation and the portrait flag.
        return isLandscape();
    }

    public boolean isFullscreen() {
        return isLandscape();
    }

    public int getScreenWidth() {
        return widthPixels;
    }

    /**
     * Writes the same field as setWidthPixels; the width and height aliases share storage with the
     * plain setters.
     */
    public void setScreenWidth(int width) {
        this.widthPixels = width;
    }

    public int getScreenHeight() {
        return heightPixels;
    }

    public void setScreenHeight(int height) {
        this.heightPixels = height;
    }

    /**
     * getStatusHeight and getNavigationHeight read the same fields as getStatusBarHeight and
     * getNavBarHeight.
     */
    public int getStatusHeight() {
        return statusBarHeight;
    }

    public int getNavigationHeight() {
        return navBarHeight;
    }

    public int getTitleHeight() {
        return titleHeight;
    }

    public void setTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
    }

    public int getToolbarHeight() {
        return toolbarHeight;
    }

    public void setToolbarHeight(int toolbarHeight) {
        this.toolbarHeight = toolbarHeight;
    }

    public int getControlbarHeight() {
        return controlbarHeight;
    }

    public void setControlbarHeight(int controlbarHeight) {
        this.controlbarHeight = controlbarHeight;
    }

    public int getWindowWidth() {
        return windowWidth;
    }

    public void setWindowWidth(int windowWidth) {
        this.windowWidth = windowWidth;
    }

    public int getWindowHeight() {
        return windowHeight;
    }

    public void setWindowHeight(int windowHeight) {
        this.windowHeight = windowHeight;
    }

    public int getPadding() {
        return windowSpace;
    }

    public void setWindowSpace(int windowSpace) {
        this.windowSpace = windowSpace;
    }

    public int getBorderSize() {
        return windowTextHeight;
    }

    public void setWindowTextHeight(int windowTextHeight) {
        this.windowTextHeight = windowTextHeight;
    }

    public int getFullScreenHeight() {
        return playAreaHeight;
    }

    public void setPlayAreaHeight(int playAreaHeight) {
        this.playAreaHeight = playAreaHeight;
    }
}
