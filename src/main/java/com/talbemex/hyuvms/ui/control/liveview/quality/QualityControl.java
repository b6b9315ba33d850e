/*
 * Drives the clear, fluent and custom quality choices for the live view's selected play window.
 * The constructor takes the portrait and landscape text views from the LiveViewLayout. Toolbar
 * clicks, onPlayWindowChanged, autoSwitchStream and the text views' clicks all read and write
 * shared state: playWindow, currentChannel, currentDevice, subStreamSupported and the two flags.
 * Clear and fluent clicks ask StreamConfigImpl to change the channel's stream and then have the
 * QualityCallback refresh playback. Custom clicks start a background task that opens the
 * custom-quality screen or dialog, or sets the video level through the SDK. setQualityCallback
 * must run before enableQuality or disableQuality, which call the callback without a null check.
 */
package com.talbemex.hyuvms.ui.control.liveview.quality;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.business.streamconfig.StreamConfigImpl;
import com.talbemex.hyuvms.entity.channel.BaseChannel;
import com.talbemex.hyuvms.entity.channel.DeviceChannel;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.channel.StreamSettings;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.AlwaysMarqueeTextView;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.component.popup.PopupHelper;
import com.talbemex.hyuvms.ui.component.popup.event.PopupClickEvent;
import com.talbemex.hyuvms.ui.component.popup.event.PopupSelectionListener;
import com.talbemex.hyuvms.ui.control.dialog.DialogHelper;
import com.talbemex.hyuvms.ui.control.dialog.ViewUtils;
import com.talbemex.hyuvms.ui.control.liveview.LiveViewLayout;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem;
import com.videogo.exception.BaseException;

import java.util.ArrayList;

/**
 * 清晰度/画质操作。
 */
public class QualityControl implements View.OnClickListener {
    /**
     * Source of the toolbars, quality frames, popup, window mode, context and host fragment used
     * throughout.
     */
    private LiveViewLayout liveView;
    /**
     * Stays null until setQualityCallback runs; only autoSwitchStream checks for null before using
     * it.
     */
    private QualityCallback callback;
    // 当前可切换清晰度的播放窗口
    private PlayItem playWindow;
    /**
     * Both toolbars get the same listener, and the QUALITY item's selected and enabled states are
     * always set on both together.
     */
    private Toolbar portraitToolbar,landscapeToolbar;
    /**
     * Set only when a playing LocalChannel on a DeviceSession is shown; CustomizeCheckTask passes
     * it to StreamConfigImpl.isSameRecord.
     */
    private DeviceSession currentDevice;
    /**
     * Channel whose stream index the buttons reflect; refreshQualityButtons and onClick
     * dereference it, so it must have been set by onPlayWindowChanged first.
     */
    private BaseChannel currentChannel;
    /**
     * portraitLayout comes from getLandscapeQualityFrameOrPtz and landscapeLayout from
     * getLandscapeQualityFrame.
     */
    private LinearLayout portraitLayout,landscapeLayout;
    /**
     * On tablets these come from the quality popup's content view; on phones they come from
     * portraitLayout.
     */
    private AlwaysMarqueeTextView portraitClearText,portraitFluentText,portraitCustomText;
    /**
     * Changed only through setQualitySwitchOn; the tablet branch of enableQuality leaves it false,
     * so on tablets each toolbar click goes to enableQuality again.
     */
    private boolean qualitySwitchOn = false;
    /**
     * Set by refreshQualityButtons: the capability's isMainSupported value for a LocalChannel,
     * otherwise true. updateQualityState reads it after that refresh.
     */
    private boolean subStreamSupported = false;    // 是否支持子码流
    /**
     * A new instance is made on each showQualityDialog call; the confirm dialog's positive button
     * calls notifyIfChanged on the latest one.
     */
    private QualityView qualityDialogView;
    // 平板上的自定义清晰度对话框
    private CustomDialog qualityPickerDialog;
    // 自定义清晰度确认对话框
    private CustomDialog customizeConfirmDialog;
    /**
     * Set true just before the custom-quality screen is started; while true, onPlayWindowChanged
     * keeps the old playWindow. Only the public setter clears it.
     */
    private boolean customQualityRequested;    // 自定义清晰度是否被点击
    private AlwaysMarqueeTextView landscapeClearText,landscapeFluentText,landscapeCustomText;    // 横屏状态的文本控件

    /**
     * initViews has to run before initListeners, because the listeners are attached to the text
     * views and toolbars that initViews stores. The callback is still null after construction.
     */
    public QualityControl(LiveViewLayout liveView) {
        this.liveView = liveView;
        // 初始化UI
        initViews();
        // 注册UI事件
        initListeners();
    }

    /**
     * Only the layout for the orientation reported at call time changes, so the other
     * orientation's layout keeps whatever visibility it had.
     */
    private void setQualityLayoutVisible(boolean visible) {
        boolean isLandscape = CustomApplication.getInstance().getNetworkState().isLandscape();
        if (visible) {
            if (isLandscape) {
                landscapeLayout.setVisibility(View.VISIBLE);
            }else {
                portraitLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (isLandscape) {
                landscapeLayout.setVisibility(View.GONE);
            }else {
                portraitLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Like the three setters below, this touches only the current orientation's view; the other
     * orientation's view keeps its old state until a later call made in that orientation.
     */
    private void setClearSelected(boolean clearSelected) {
        boolean isLandscape = CustomApplication.getInstance().getNetworkState().isLandscape();
        if (isLandscape) {
            landscapeClearText.setSelected(clearSelected);
        }else {
            portraitClearText.setSelected(clearSelected);
        }
    }

    /**
     * Orientation is read again on every call, so a rotation between calls sends the state to the
     * other set of text views.
     */
    private void setFluentSelected(boolean fluentSelected) {
        boolean isLandscape = CustomApplication.getInstance().getNetworkState().isLandscape();
        if (isLandscape) {
            landscapeFluentText.setSelected(fluentSelected);
        }else {
            portraitFluentText.setSelected(fluentSelected);
        }
    }

    /**
     * Same orientation rule as setClearSelected, applied to the enabled state.
     */
    private void setClearEnabled(boolean clearEnabled) {
        boolean isLandscape = CustomApplication.getInstance().getNetworkState().isLandscape();
        if (isLandscape) {
            landscapeClearText.setEnabled(clearEnabled);
        }else {
            portraitClearText.setEnabled(clearEnabled);
        }
    }

    /**
     * Same orientation rule as setClearSelected, applied to the fluent view's enabled state.
     */
    private void setFluentEnabled(boolean fluentEnabled) {
        boolean isLandscape = CustomApplication.getInstance().getNetworkState().isLandscape();
        if (isLandscape) {
            landscapeFluentText.setEnabled(fluentEnabled);
        }else {
            portraitFluentText.setEnabled(fluentEnabled);
        }
    }

    /**
     * Builds the confirm dialog without showing it; showCustomizeDialog shows it later. If this
     * has not run yet, the picker's OK button does nothing.
     */
    private void buildCustomizeDialog() {
        CustomDialog.Builder customizeBuilder = new CustomDialog.Builder(liveView.getContext());
        customizeBuilder.setTitle(liveView.getContext().getResources().getString(R.string.kPrompt));
        customizeBuilder.setMessage(R.string.kCustomizeQuality);
        customizeBuilder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirm dialog is cancelled first. After that, the picker view reports its
                // changes, but only if a picker view was ever created.
                customizeConfirmDialog.cancel();
                if (qualityDialogView != null) {
                    qualityDialogView.notifyIfChanged();
                }
            }
        });
        customizeBuilder.setNegativeButton(R.string.kCancel, null);
        customizeConfirmDialog = customizeBuilder.create();
    }

    /**
     * 更新当前码流的状态
     * 也就是清晰度、流畅度显示是否可用的状态
     */
    private synchronized void updateQualityState(boolean isMutilMode) {
        // Returns before refreshQualityButtons, which would dereference a null channel.
        if (currentChannel == null) {
            return;
        }
        // Runs first so subStreamSupported matches currentChannel before the branches below read
        // it.
        refreshQualityButtons();
        // Callers pass getWindowMode() == 1, which autoSwitchStream treats as the single-window
        // case. Example: true with subStreamSupported false enables clear and disables fluent;
        // false with subStreamSupported true disables clear and enables fluent.
        if (isMutilMode) {
            currentChannel.setOnline(true);
            setClearEnabled(true);
            if (subStreamSupported) {
                setFluentEnabled(true);
            }else {
                setFluentEnabled(false);
            }
        }else {
            currentChannel.setOnline(false);
            if (subStreamSupported) {
                setClearEnabled(false);
                setFluentEnabled(true);
            } else {
                setClearEnabled(true);
                setFluentEnabled(false);
            }
        }
    }

    /**
     * Looks up every view this control uses. It fails if the LiveViewLayout does not yet hold the
     * toolbars, frames and popup.
     */
    private void initViews() {
        this.portraitToolbar = liveView.getToolbar();
        this.landscapeToolbar = liveView.getLandscapeToolbar();
        this.portraitLayout = liveView.getLandscapeQualityFrameOrPtz();
        this.landscapeLayout = liveView.getLandscapeQualityFrame();
        // 判断是否是平板
        boolean isTablet = CustomApplication.getInstance().getNetworkState().isTablet();
        // Tablet and phone use different view ids, so onClick lists the ids of both sets along
        // with the landscape ids.
        if (isTablet) {
            this.portraitClearText = (AlwaysMarqueeTextView) liveView.getQualityPopup().getContentView().findViewById(R.id.quality_clear_textview);
            this.portraitFluentText = (AlwaysMarqueeTextView) liveView.getQualityPopup().getContentView().findViewById(R.id.quality_fluent_textview);
            this.portraitCustomText = (AlwaysMarqueeTextView) liveView.getQualityPopup().getContentView().findViewById(R.id.quality_custom_textview);
        }else {
            this.portraitClearText = (AlwaysMarqueeTextView) this.portraitLayout.findViewById(R.id.quality_clear);
            this.portraitFluentText = (AlwaysMarqueeTextView) this.portraitLayout.findViewById(R.id.quality_fluent);
            this.portraitCustomText = (AlwaysMarqueeTextView) this.portraitLayout.findViewById(R.id.quality_custom);
        }
        // 横屏布局
        landscapeLayout = liveView.getLandscapeQualityFrame();
        // The landscape text views always come from the landscape frame, whatever the device type.
        landscapeClearText = (AlwaysMarqueeTextView) landscapeLayout.findViewById(R.id.landscape_quality_clear_tv);
        landscapeFluentText = (AlwaysMarqueeTextView) landscapeLayout.findViewById(R.id.landscape_quality_fluent_tv);
        landscapeCustomText = (AlwaysMarqueeTextView) landscapeLayout.findViewById(R.id.landscape_quality_custom_tv);
    }

    /**
     * All six text views share this class's onClick, which tells them apart by view id.
     */
    private void initListeners() {
        portraitClearText.setOnClickListener(this);
        portraitFluentText.setOnClickListener(this);
        portraitCustomText.setOnClickListener(this);
        landscapeClearText.setOnClickListener(this);
        landscapeFluentText.setOnClickListener(this);
        landscapeCustomText.setOnClickListener(this);
        // Toolbar clicks on any item other than QUALITY are ignored. A QUALITY click toggles only
        // while playWindow is set and PLAYING.
        Toolbar.ToolbarListener listener = new Toolbar.ToolbarListener() {
            @Override
            public void onItemClick(Toolbar.ToolbarItem button) {
                if (button.getItemData().getType() == Toolbar.ToolbarItemType.QUALITY) {
                    // 清晰度按钮 通道必须处于播放中
                    if (playWindow != null && playWindow.getState() == PlayItem.PlayState.PLAYING) {
                        toggleQuality();
                    }
                }
            }
        };

        portraitToolbar.addToolbarListener(listener);
        landscapeToolbar.addToolbarListener(listener);

        // The popup is sized for three rows: clear, fluent and custom.
        liveView.getQualityPopup().setSizeCallback(new PopupHelper.PopupSizeCallback() {
            @Override
            public int getItemCount() {
                return 3;
            }

            @Override
            public Point getItemSize() {
                // Width is six times the clear text size rounded up; for example, a 14.2 px text
                // size becomes 15, giving a width of 90 px. The height comes from the toolbar
                // popup item dimension.
                int rawTextSize = (int) Math.ceil(portraitClearText.getTextSize());
                int height = liveView.getContext().getResources().getDimensionPixelSize(R.dimen.tool_bar_pop_item_height);
                int width = rawTextSize * 6;
                return new Point(width, height);
            }
        });

        // The toolbar button that opened the popup stays selected while the popup is shown and is
        // unselected when it hides; events without a button view are ignored.
        PopupSelectionListener listener1 = new PopupSelectionListener() {
            @Override
            public void onShow(PopupClickEvent event) {
                if (event.getClickBtnView() != null) {
                    event.getClickBtnView().setSelected(true);
                }
            }

            @Override
            public void onHide(PopupClickEvent event) {
                if (event.getClickBtnView() != null) {
                    event.getClickBtnView().setSelected(false);
                }
            }
        };
        liveView.getQualityPopup().setSelectionListener(listener1);
    }

    /**
     * Switches between showing and hiding the quality choices based on qualitySwitchOn.
     */
    private void toggleQuality() {
        if (isQualitySwitchOn()) {
            disableQuality();
        }else {
            enableQuality();
        }
    }

    /**
     * Tablet-only picker for custom quality; it needs playWindow to be set because it binds the
     * device id, channel type and channel number from it.
     */
    private void showQualityDialog() {
        qualityDialogView = new QualityView(liveView.getContext());
        // 绑定设备ID、通道类型、通道号
        qualityDialogView.bind(this, playWindow.getStreamInfo().getDeviceId(), playWindow.getChannelInfo().getType(), playWindow.getChannelInfo().getChannelNo());
        CustomDialog.Builder qualityDialogBuilder = new CustomDialog.Builder(liveView.getContext());
        qualityDialogBuilder.setCustomViewCompat(qualityDialogView);
        // Confirming the picker opens the separate confirm dialog rather than applying the change
        // directly.
        qualityDialogBuilder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showCustomizeDialog();
            }
        });
        qualityPickerDialog = qualityDialogBuilder.create();
        qualityPickerDialog.setCanceledOnTouchOutside(true);
        qualityPickerDialog.setCancelable(true);
        qualityPickerDialog.show();
    }

    /**
     * Does nothing if buildCustomizeDialog has not yet run.
     */
    private void showCustomizeDialog() {
        if (customizeConfirmDialog != null) {
            customizeConfirmDialog.show();
        }
    }

    /**
     * 显示清晰度选择
     */
    public void enableQuality() {
        // On tablets the popup is anchored to the portrait toolbar's QUALITY item and the callback
        // is notified. The flag, toolbar selection and button states are left untouched.
        if (CustomApplication.getInstance().getNetworkState().isTablet()) {
            liveView.getQualityPopup().show(liveView.getToolbar().getItem(Toolbar.ToolbarItemType.QUALITY), 2);
            callback.onQualityEnabled(this.playWindow);
        }else {
            // On phones the callback is notified first, then the flag, the layout and both
            // toolbars are updated, and finally the button states are recomputed for the current
            // window mode.
            callback.onQualityEnabled(this.playWindow);
            setQualitySwitchOn(true);
            // 紧接着进行View的显示
            setQualityLayoutVisible(true);
            portraitToolbar.setItemSelected(Toolbar.ToolbarItemType.QUALITY, true);
            landscapeToolbar.setItemSelected(Toolbar.ToolbarItemType.QUALITY, true);
            updateQualityState(liveView.getWindowMode() == 1);
        }
    }

    /**
     * 更新当前播放窗口
     */
    public void onPlayWindowChanged(PlayItem item) {
        // PlayItem代表一个播放窗口，每个窗口都有自己的状态、参数、数据之类的信息
        // The window the custom-quality screen was opened for stays while that screen is open: the
        // live view stops behind it, and applyCustomQuality works on this window.
        if (!customQualityRequested) {
            // playWindow is cleared only when no custom-quality request is pending.
            this.playWindow = null;
        }
        // Otherwise playWindow was cleared just above and stays null unless the item is a playing
        // LocalChannel on a DeviceSession or a DeviceChannel on a Device. The toolbar click and
        // the dialogs only work on such a window. currentChannel and currentDevice are not cleared
        // and keep their last values.
        if (item != null && item.getState() == PlayItem.PlayState.PLAYING) {
            BaseChannel channel = item.getChannelInfo();
            // For channel number 3 on a LocalChannel, quality is disabled on both toolbars and an
            // open panel is closed; playWindow stays as set above.
            if (channel instanceof LocalChannel && channel.getChannelNo() == 3) {
                portraitToolbar.setItemEnabled(Toolbar.ToolbarItemType.QUALITY, false);
                landscapeToolbar.setItemEnabled(Toolbar.ToolbarItemType.QUALITY, false);
                if (isQualitySwitchOn()) {
                    disableQuality();
                }
            }else {
                portraitToolbar.setItemEnabled(Toolbar.ToolbarItemType.QUALITY, true);
                landscapeToolbar.setItemEnabled(Toolbar.ToolbarItemType.QUALITY, true);
                // A LocalChannel on a DeviceSession also updates currentDevice; the DeviceChannel
                // case below updates only the window and channel.
                if (item.getChannelInfo() instanceof LocalChannel && item.getStreamInfo() instanceof DeviceSession) {
                    this.playWindow = item;
                    // 更新设备和通道信息
                    currentDevice = (DeviceSession) item.getStreamInfo();
                    currentChannel = item.getChannelInfo();
                    // Buttons are refreshed here only while the panel is open; updateQualityState
                    // below refreshes them in any case once currentChannel is set.
                    if (isQualitySwitchOn()) {
                        refreshQualityButtons();
                    }
                }
                if (item.getChannelInfo() instanceof DeviceChannel && item.getStreamInfo() instanceof Device) {
                    this.playWindow = item;
                    currentChannel = item.getChannelInfo();
                    if (isQualitySwitchOn()) {
                        refreshQualityButtons();
                    }
                }
                // Runs for every playing window that reaches this branch, even when neither type
                // check matched; in that case it uses whatever currentChannel already holds.
                updateQualityState(liveView.getWindowMode() == 1);
            }
        }else {
            // A stopped or missing window re-enables the toolbar item, but an open panel is
            // closed.
            portraitToolbar.setItemEnabled(Toolbar.ToolbarItemType.QUALITY, true);
            landscapeToolbar.setItemEnabled(Toolbar.ToolbarItemType.QUALITY,true);
            if (isQualitySwitchOn()) {
                disableQuality();
            }
        }
    }

    /**
     * Must be set before enableQuality, disableQuality, applyCustomQuality or a clear or fluent
     * switch.
     */
    public void setQualityCallback(QualityCallback callback) {
        this.callback = callback;
    }

    /**
     * Applies the custom-quality screen's result to the stream that qualitySettings names. It
     * casts playWindow's channel to LocalChannel, so playWindow must still hold the window that
     * the custom screen was opened for.
     */
    public void applyCustomQuality(QualitySettings qualitySettings, boolean isStreamChanged) {
        if (qualitySettings == null) {
            return;
        }
        LocalChannel channel = (LocalChannel) playWindow.getChannelInfo();
        // 默认数据保存，进行还原操作
        int currentCameraIndex = channel.getStreamIndex();
        StreamSettings oldStreamSettings = channel.getStreamSettings();
        // 修改码流的其中一路
        channel.getStreamSettings().setResolution(qualitySettings.getStream(), qualitySettings.getResolution());
        channel.getStreamSettings().setFrameRate(qualitySettings.getStream(), qualitySettings.getFrameRate());
        channel.getStreamSettings().setBitrate(qualitySettings.getStream(), qualitySettings.getBitrate());
        // 进行数据更新，修改码流的参数
        if (StreamConfigImpl.getInstance().canDelete(channel)) {
            refreshQualityButtons();

            // When the stream itself changed, it is switched with hasRecord and all windows are
            // refreshed through refreshPlayWindow(null); otherwise only the window's status
            // overlay is updated.
            if (isStreamChanged) {
                StreamConfigImpl.getInstance().hasRecord(channel, qualitySettings.getStream());
                callback.refreshPlayWindow(null);
            }else {
                ViewUtils.showStreamStatus(playWindow, playWindow.getStreamInfo(), playWindow.getChannelInfo());
            }
        }else {
            // 还原清晰度数据，以及当前码流的索引
            channel.setStreamIndex(currentCameraIndex);
            channel.getStreamSettings().setResolution(qualitySettings.getStream(), oldStreamSettings.getResolution(qualitySettings.getStream()).getIndex());
            channel.getStreamSettings().setBitrate(qualitySettings.getStream(), oldStreamSettings.getBitrate(qualitySettings.getStream()).getIndex());
            channel.getStreamSettings().setFrameRate(qualitySettings.getStream(), oldStreamSettings.getFrameRate(qualitySettings.getStream()).getIndex());
            // Shows the last error from ErrorDispatcher on the window.
            ViewUtils.showStatusWithError(playWindow, playWindow.getStreamInfo().getName(), channel.getTitle(), hik.pm.gaia.error.base.ErrorDispatcher.getLastError(), true);
        }
    }

    /**
     * Changes only the flag; no views are updated.
     */
    public void setQualitySwitchOn(boolean isQualityOn) {
        this.qualitySwitchOn = isQualityOn;
    }

    /**
     * Needs the callback. It hides only the current orientation's layout and does not dismiss the
     * tablet popup.
     */
    public void disableQuality() {
        setQualitySwitchOn(false);
        setQualityLayoutVisible(false);
        callback.onQualityDisabled(this.playWindow);
        portraitToolbar.setItemSelected(Toolbar.ToolbarItemType.QUALITY, false);
        landscapeToolbar.setItemSelected(Toolbar.ToolbarItemType.QUALITY, false);
    }

    /**
     * Set to true by CustomizeCheckTask; onPlayWindowChanged reads it to decide whether to keep
     * playWindow.
     */
    public void setCustomQualityRequested(boolean customQualityRequested) {
        this.customQualityRequested = customQualityRequested;
    }


    public boolean isQualitySwitchOn() {
        return qualitySwitchOn;
    }

    /**
     * Needs a non-null currentChannel. Custom is enabled only for a LocalChannel, and every other
     * channel type counts as supporting the sub stream.
     */
    public void refreshQualityButtons() {
        int currentCameraIndex = currentChannel.getStreamIndex();
        if (currentChannel instanceof LocalChannel) {
            // 是否支持子码流
            subStreamSupported = ((LocalChannel) currentChannel).getCapability().isMainSupported();
            portraitCustomText.setEnabled(true);
            landscapeCustomText.setEnabled(true);
        }else {
            subStreamSupported = true;
            portraitCustomText.setEnabled(false);
            landscapeCustomText.setEnabled(false);
        }
        // Example: if getRecordIndex gives 0 and getRecordCount gives 1, index 0 selects clear,
        // index 1 selects fluent, and any other index leaves both views as they were.
        if (currentCameraIndex == StreamConfigImpl.getInstance().getRecordIndex(currentChannel)) {
            setClearSelected(true);
            if (subStreamSupported) {
                setFluentEnabled(true);
                setFluentSelected(false);
            }else {
                setFluentEnabled(false);
            }
        }else if (currentCameraIndex == StreamConfigImpl.getInstance().getRecordCount(currentChannel)){
            setClearSelected(false);
            setFluentEnabled(true);
            setFluentSelected(true);
        }
    }

    public boolean isCustomQualityRequested() {
        return customQualityRequested;
    }

    /**
     * Shares its lock with updateQualityState, so the two do not interleave. It does nothing until
     * a callback is set.
     */
    public synchronized void autoSwitchStream() {
        if (callback == null) {
            return;
        }
        ArrayList<PlayItem> playWindowList = null;
        PlayItem singleModePlayWindow = null;
        // In single-window mode the current window is moved back to the stream saved in
        // getMaxStreamCount(); in split mode each eligible window on the getRecordIndex stream is
        // forced to the getRecordCount stream.
        if (this.liveView.getWindowMode() == 1) {
            updateQualityState(true);
            Logger.info("QualityControl", "单画面不进行自动转换子码流，切换回原码流");
            singleModePlayWindow = callback.getCurrentPlayWindow();
            if (singleModePlayWindow == null || singleModePlayWindow.getChannelInfo() == null) {
                return;
            }
            BaseChannel currentChannel = singleModePlayWindow.getChannelInfo();
            if (currentChannel.getChannelNo() == 3) {
                return;
            }
            // A max stream count of 0xff is treated as no saved stream: split mode stores the
            // current index over it, and a successful restore below writes it back.
            if (!currentChannel.isChecked() && currentChannel.getMaxStreamCount() != 0xff) {
                // 还原清晰度，也就是切换流
                if (currentChannel.getStreamIndex() != currentChannel.getMaxStreamCount()) {
                    // The restore is skipped only for a LocalChannel whose saved index equals
                    // getRecordCount and whose capability reports isMainSupported as false.
                    if (currentChannel.getMaxStreamCount() != StreamConfigImpl.getInstance().getRecordCount(currentChannel)
                            || !(currentChannel instanceof LocalChannel)
                            || ((LocalChannel) currentChannel).getCapability().isMainSupported()) {
                        if (singleModePlayWindow.getState() == PlayItem.PlayState.PLAYING || singleModePlayWindow.getState() == PlayItem.PlayState.REQUEST_PLAYING) {
                            // On success the saved marker is reset, the window is refreshed and
                            // clear is selected; on failure the window shows a quality-change
                            // error.
                            if (StreamConfigImpl.getInstance().deleteRecord(currentChannel, currentChannel.getMaxStreamCount())) {
                                currentChannel.setMaxStreamCount(0xff);
                                callback.refreshPlayWindow(singleModePlayWindow);
                                setFluentSelected(false);
                                setClearSelected(true);
                            }else {
                                ViewUtils.showStatusWithResource(singleModePlayWindow, singleModePlayWindow.getStreamInfo().getName(), currentChannel.getTitle(), R.string.kModifyQualityFail, true);
                            }
                        }
                    }
                }
            }
        }else {
            // Split mode recomputes the button states first, then walks the callback's window
            // list.
            updateQualityState(false);
            // 分画面的模式
            playWindowList = callback.getPlayWindowList();
            if (playWindowList == null || playWindowList.isEmpty()) {
                return;
            }
            for (PlayItem playWindowItem : playWindowList) {
                // Only windows that are playing or about to play, that have a channel, and whose
                // channel is not number 3 or checked are considered.
                if (playWindowItem.getState() != PlayItem.PlayState.PLAYING && playWindowItem.getState() != PlayItem.PlayState.REQUEST_PLAYING) {
                    continue;
                }
                if (playWindowItem.getChannelInfo() == null) {
                    continue;
                }
                BaseChannel currentChannel = playWindowItem.getChannelInfo();
                if (currentChannel.getChannelNo() == 3 || currentChannel.isChecked()) {
                    continue;
                }
                // Saves the current stream index so single-window mode can restore it later.
                if (currentChannel.getMaxStreamCount() == 0xff) {
                    currentChannel.setMaxStreamCount(currentChannel.getStreamIndex());
                }
                int currentCameraIndex = currentChannel.getStreamIndex();
                int mainCameraIndex = StreamConfigImpl.getInstance().getRecordIndex(currentChannel);
                // Only windows currently on the getRecordIndex stream are switched.
                if (currentCameraIndex == mainCameraIndex) {
                    Logger.info("QualityControl", "当前通道是主码流");
                    boolean forceLowQuality = false;
                    boolean channelSupportMultiStream = false;
                    // A DeviceChannel always counts as multi-stream. A LocalChannel counts as
                    // multi-stream by isMainSupported, and in that case forceLowQuality follows
                    // the capability's loaded field.
                    if (currentChannel instanceof DeviceChannel) {
                        channelSupportMultiStream = true;
                        forceLowQuality = false;
                    }else if (currentChannel instanceof LocalChannel) {
                        LocalChannel localChannel = (LocalChannel) currentChannel;
                        channelSupportMultiStream = localChannel.getCapability().isMainSupported();
                        if (channelSupportMultiStream) {
                            forceLowQuality = localChannel.getCapability().loaded;
                        }
                    }
                    // This return ends the whole method, so windows later in the list are not
                    // processed.
                    if (forceLowQuality) {
                        return;
                    }else if (channelSupportMultiStream) {
                        // 强制切换到子码流
                        boolean switchResult = StreamConfigImpl.getInstance().deleteRecord(currentChannel, StreamConfigImpl.getInstance().getRecordCount(currentChannel));
                        Logger.info("QualityControl", currentChannel.getTitle() + "; 类型：" + currentChannel.getChannelNo() + "; " + " 强制子码流是否成功： " + switchResult);
                        if (switchResult) {
                            callback.refreshPlayWindow(playWindowItem);
                            setFluentSelected(true);
                            setClearSelected(false);
                        }else {
                            ViewUtils.showStatusWithResource(playWindowItem, playWindowItem.getStreamInfo().getName(), currentChannel.getTitle(), R.string.kModifyQualityFail, true);
                        }
                    }
                }
            }

        }
    }


    /**
     * autoSwitchStream uses getPlayWindowList in split mode and getCurrentPlayWindow in single
     * mode.
     */
    public interface QualityCallback {
        ArrayList<PlayItem> getPlayWindowList();    // 分窗口模式下，获取播放的窗口对应的数据、信息
        PlayItem getCurrentPlayWindow();    // 单画面，获取当前展示的播放窗口
        /**
         * Called with null after clear, fluent or custom changes, and with a specific window from
         * autoSwitchStream.
         */
        void refreshPlayWindow(PlayItem playItem);
        void onQualityEnabled(PlayItem playItem);    // 开启清晰度
        void onQualityDisabled(PlayItem playItem);    // 关闭清晰度
    }

    /**
     * 萤石设备的自定义清晰度设置
     */
    class CustomQualityTask extends AsyncTask {
        private BaseChannel channel;

        public CustomQualityTask(BaseChannel channel) {
            this.channel = channel;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work; playWindow must be set.
            ViewUtils.showStatusWithResource(playWindow, playWindow.getStreamInfo().getName(), playWindow.getChannelInfo().getTitle(), R.string.kModifyingQuality, true);
        }

        /**
         * Runs on a background thread. It calls setVideoLevel2 with the current channel's address
         * and type and returns 0 on success, or the error code of the BaseException.
         */
        protected Integer executeCustomQuality(Object... params) {
            try {
                hik.pm.service.ezviz.sdk.SdkManager.getInstance().setVideoLevel2(currentChannel.getAddress(), currentChannel.getType(), 1);
            } catch (BaseException e) {
                Logger.info("CustomLog", e.toString());
                return e.getErrorCode();
            }
            return 0;
        }

        /**
         * The result code, including 0 for success, is turned into an error pair and shown on
         * playWindow.
         */
        protected void showQualityResult(Integer errorCode) {
            if (errorCode != 0) {
                ViewUtils.showStatusWithError(playWindow, playWindow.getStreamInfo().getName(), playWindow.getChannelInfo().getTitle(), ErrorTranslator.getInstance().newErrorPair(errorCode), true);
            }else {
                ViewUtils.showStatusWithError(playWindow, playWindow.getStreamInfo().getName(), playWindow.getChannelInfo().getTitle(), ErrorTranslator.getInstance().newErrorPair(0), true);
            }
        }

        /**
         * The task uses the raw AsyncTask type, so the Integer result travels as an Object and is
         * cast back in onPostExecute.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return executeCustomQuality(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showQualityResult((Integer) o);
        }
    }

    /**
     * 点击自定义：获取码流参数，成功后打开自定义清晰度界面
     */
    class CustomizeCheckTask extends AsyncTask {
        /**
         * Created in onPreExecute and dismissed in handleCustomResult, on either outcome.
         */
        Dialog progressDialog;
        // 获取失败时的错误信息
        hik.pm.gaia.error.base.ErrorPair errorInfo = null;

        @Override
        protected void onPreExecute() {
            // The wait dialog uses the host fragment's context.
            progressDialog = DialogHelper.createThemedWaitDialog(liveView.getHostFragment().getContext(), false, false);
        }

        /**
         * Runs on a background thread. onClick starts this task only for a LocalChannel, which the
         * casts require. isLocked decides the result, and on false the last error is kept for
         * display.
         */
        protected Boolean switchToCustomStream(Object... params) {
            StreamConfigImpl.getInstance().isSameRecord(currentDevice, (LocalChannel) currentChannel);
            boolean streamResult = StreamConfigImpl.getInstance().isLocked((LocalChannel) currentChannel);
            if (streamResult == false) {
                errorInfo = hik.pm.gaia.error.base.ErrorDispatcher.getLastError();
            }
            return streamResult;
        }

        /**
         * Runs on the UI thread after the background check.
         */
        protected void handleCustomResult(Boolean result) {
            progressDialog.dismiss();
            if (result) {
                if (CustomApplication.getInstance().getNetworkState().isTablet()) {
                    // The picker is shown before the confirm dialog is built, so the confirm
                    // dialog exists by the time the picker's OK button is tapped.
                    showQualityDialog();
                    buildCustomizeDialog();
                }else {
                    // Setting the flag first keeps playWindow fixed while the screen is open. The
                    // extras carry the device id, channel type and channel number, and the host
                    // fragment receives the result under request code 555.
                    setCustomQualityRequested(true);
                    Intent intent = new Intent();
                    intent.putExtra("device_db_id", playWindow.getStreamInfo().getDeviceId());
                    intent.putExtra("channel_id", playWindow.getChannelInfo().getType());
                    intent.putExtra("channel_type", playWindow.getChannelInfo().getChannelNo());
                    intent.setClass(liveView.getContext(), CustomQualityActivity.class);
                    liveView.getHostFragment().startActivityForResult(intent, 555);
                    // The transition animation depends on orientation.
                    if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
                        ((Activity)liveView.getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        ((Activity)liveView.getContext()).overridePendingTransition(R.anim.popup_show, R.anim.popup_dismiss);
                    }
                }
            }else {
                // Shows the error captured in switchToCustomStream.
                ViewUtils.showStatusWithError(playWindow, playWindow.getStreamInfo().getName(), playWindow.getChannelInfo().getTitle(), errorInfo, true);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return switchToCustomStream(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleCustomResult((Boolean) o);
        }
    }

    @Override
    /**
     * 点击切换清晰度(流畅度)的对应的代码编写
     */
    public void onClick(View v) {
        // Each choice is matched by three ids: phone portrait, tablet popup and landscape.
        // currentChannel must be set.
        switch (v.getId()) {
            case R.id.quality_clear:
            case R.id.quality_clear_textview:
            case R.id.landscape_quality_clear_tv:
                // Clear acts only when the channel is on the getRecordCount stream. It switches
                // with hasRecord to the getRecordIndex stream, then refreshes all windows; if
                // already on clear, nothing happens.
                if (currentChannel.getStreamIndex() == StreamConfigImpl.getInstance().getRecordCount(currentChannel)) {
                    if (StreamConfigImpl.getInstance().hasRecord(currentChannel, StreamConfigImpl.getInstance().getRecordIndex(currentChannel))) {
                        callback.refreshPlayWindow(null);
                        setFluentSelected(false);
                        setClearSelected(true);
                    }else {
                        ViewUtils.showStatusWithResource(playWindow, playWindow.getStreamInfo().getName(), playWindow.getChannelInfo().getTitle(), R.string.kModifyQualityFail, true);
                    }
                }
                break;
            case R.id.quality_fluent:
            case R.id.quality_fluent_textview:
            case R.id.landscape_quality_fluent_tv:
                // Mirror of the clear case: acts only when the channel is on the getRecordIndex
                // stream and switches to the getRecordCount stream.
                if (currentChannel.getStreamIndex() == StreamConfigImpl.getInstance().getRecordIndex(currentChannel)) {
                    if (StreamConfigImpl.getInstance().hasRecord(currentChannel, StreamConfigImpl.getInstance().getRecordCount(currentChannel))) {
                        callback.refreshPlayWindow(null);
                        setFluentSelected(true);
                        setClearSelected(false);
                    }else {
                        ViewUtils.showStatusWithResource(playWindow, playWindow.getStreamInfo().getName(), playWindow.getChannelInfo().getTitle(), R.string.kModifyQualityFail, true);
                    }
                }
                break;
            case R.id.quality_custom:
            case R.id.quality_custom_textview:
            case R.id.landscape_quality_custom_tv:
                // A LocalChannel first fetches its stream parameters; any other channel goes
                // straight to the SDK video-level call.
                if (currentChannel instanceof LocalChannel) {
                    CustomizeCheckTask task = new CustomizeCheckTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else {
                    // 萤石设备
                    CustomQualityTask task = new CustomQualityTask(currentChannel);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
        }
        // The popup is dismissed after every click, whichever branch ran.
        liveView.getQualityPopup().dismiss();
    }

    /**
     * Each dialog is null-checked, so this can run before any dialog was built.
     */
    public void dismissDialogs() {
        if (qualityPickerDialog != null) {
            qualityPickerDialog.dismiss();
        }

        if (customizeConfirmDialog != null) {
            customizeConfirmDialog.dismiss();
        }

        if (liveView.getQualityPopup() != null) {
            liveView.getQualityPopup().dismiss();
        }
    }
}
