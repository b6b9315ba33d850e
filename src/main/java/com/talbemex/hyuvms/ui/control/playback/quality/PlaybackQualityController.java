/*
 * Drives the playback quality menu, which offers a clear mode and a custom mode for the selected
 * window. A toolbar click stores the fragment's current player and opens either a popup on tablets
 * or an inline panel (portrait container or landscape bar) on phones. onClick then restarts file
 * playback for clear, or opens the custom editor as a dialog or an activity. onPlayerChanged
 * resynchronises highlights and toolbar state when the window's player changes, and
 * saveCustomQuality applies a confirmed custom selection. The player field, qualityShown and
 * keepOpen are shared across these paths.
 */
package com.talbemex.hyuvms.ui.control.playback.quality;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.playback.impl.PlaybackQualityServiceImpl;
import com.talbemex.hyuvms.entity.channel.BaseChannel;
import com.talbemex.hyuvms.entity.channel.DeviceChannel;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.AlwaysMarqueeTextView;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.component.popup.PopupHelper;
import com.talbemex.hyuvms.ui.component.popup.event.PopupClickEvent;
import com.talbemex.hyuvms.ui.component.popup.event.PopupSelectionListener;
import com.talbemex.hyuvms.ui.control.dialog.ViewUtils;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem;
import com.talbemex.hyuvms.ui.control.playback.PlaybackFragment;

public class PlaybackQualityController implements View.OnClickListener {
    private PlaybackFragment fragment;
    /**
     * Set only by createPopup; on tablets it also supplies the clear and custom text views.
     */
    private PopupHelper popup = null;
    private LinearLayout container;
    private FrameLayout landscapeFrame;
    private Toolbar toolbar;
    /**
     * Set by a toolbar quality click and by handlePlayback. onClick and the save path dereference
     * it, so they depend on one of those having run first.
     */
    private   PlayItem player;
    private AlwaysMarqueeTextView clearTextView;
    private AlwaysMarqueeTextView customTextView;
    private AlwaysMarqueeTextView landscapeClearTextView;
    private AlwaysMarqueeTextView landscapeCustomTextView;
    private BaseChannel channel;
    private CustomQualityView customView;
    private CustomDialog dialog;

    private boolean qualityShown = false;
    /**
     * Raised when the custom editor opens and cleared at the start of saveCustomQuality; read
     * through isKeepOpen.
     */
    private boolean keepOpen = false;

    public PlaybackQualityController(PlaybackFragment fragment, Toolbar toolbar) {
        this.fragment = fragment;
        this.toolbar = toolbar;
        // Both layouts are fetched before initViews, which looks up its phone and landscape views
        // inside them.
        this.container = this.fragment.getQualityLayout();
        this.landscapeFrame = this.fragment.getLandscapeControlBar();
        initViews();
        setupListeners();
    }

    /**
     * 设置清晰度
     */
    private void applyQuality(PlayItem.BufferMode clearBufMode) {
        // 仅在播放或暂停状态下可设置
        if (player == null
                || (player.getState() != PlayItem.PlayState.PLAYING
                && player.getState() != PlayItem.PlayState.PAUSE)) {
            // Outside playing or paused, only the menu flag and toolbar highlight are cleared, and
            // the buffer mode is left alone.
            fragment.setQualityMenuShown(false);
            toolbar.setItemSelected(Toolbar.ToolbarItemType.QUALITY, false);
            return;
        }

        // All four highlights are cleared first because the two setters below touch only the views
        // of the current orientation.
        clearTextView.setSelected(false);
        landscapeClearTextView.setSelected(false);
        customTextView.setSelected(false);
        landscapeCustomTextView.setSelected(false);

        // A null argument reapplies the player's present mode, refreshing the highlights without
        // changing anything.
        if (clearBufMode == null) {
            clearBufMode = player.getBufferMode();
        }

        this.player.setBufferMode(clearBufMode);

        switch (clearBufMode) {
            case CLEAR:
                setClearSelected(true);
                setCustomSelected(false);
                break;
            case CUSTOM:
                setClearSelected(false);
                setCustomSelected(true);
                break;
            // Any other mode leaves both options unhighlighted.
            default:
                break;
        }
    }



    /**
     * 更新清晰度未选择
     */
    private void updateQualityState(PlayItem player) {
        // The toolbar item is deselected when the player is neither playing nor paused. It is also
        // deselected whenever the channel is a DeviceChannel, whatever its state.
        if ((player.getState() != PlayItem.PlayState.PLAYING
                && player.getState() != PlayItem.PlayState.PAUSE)
                || player.getChannelInfo() instanceof DeviceChannel) {
            /* 设置清晰度选择项 */
            this.toolbar.setItemSelected(Toolbar.ToolbarItemType.QUALITY, false);
            fragment.setQualityMenuShown(false);
        }
    }

    private void initViews() {
        // Must run first, because on tablets the two option views come from the popup's content.
        createPopup();

        if (CustomApplication.getInstance().getNetworkState().isTablet()) {
            clearTextView = (AlwaysMarqueeTextView) this.popup.getContentView().findViewById(R.id.quality_clear_textview);
            customTextView = (AlwaysMarqueeTextView) this.popup.getContentView().findViewById(R.id.quality_custom_textview);
        } else {
            clearTextView = (AlwaysMarqueeTextView) container.findViewById(R.id.quality_clear);
            customTextView = (AlwaysMarqueeTextView) container.findViewById(R.id.quality_custom);
        }

        // The views of both orientations share this controller as listener, and onClick tells them
        // apart by id.
        clearTextView.setOnClickListener(this);
        customTextView.setOnClickListener(this);

        ((LinearLayout) landscapeFrame.findViewById(R.id.landscape_page_splite_frame)).setVisibility(View.GONE);
        ((LinearLayout) landscapeFrame.findViewById(R.id.landscape_ptz_control_frame)).setVisibility(View.GONE);
        ((LinearLayout) landscapeFrame.findViewById(R.id.landscape_quality_control_frame)).setVisibility(View.VISIBLE);
        // The landscape bar is switched to its quality frame with the fluent option hidden, as
        // createPopup does for the popup.
        landscapeFrame.findViewById(R.id.landscape_quality_fluent).setVisibility(View.GONE);

        landscapeClearTextView = (AlwaysMarqueeTextView) landscapeFrame.findViewById(R.id.landscape_quality_clear_tv);
        landscapeClearTextView.setOnClickListener(this);

        landscapeCustomTextView = (AlwaysMarqueeTextView) landscapeFrame.findViewById(R.id.landscape_quality_custom_tv);
        landscapeCustomTextView.setOnClickListener(this);
    }


    /**
     * 处理播放自定义清晰度播放回放
     */
    private void handlePlayback(PlayItem player) {
        // When the new player cannot be adjusted, the menu flag is cleared and the panel is hidden
        // if it was open.
        if (player == null
                || (player.getState() != PlayItem.PlayState.PLAYING
                && player.getState() != PlayItem.PlayState.PAUSE)) {
            fragment.setQualityMenuShown(false);

            if (isQualityShown()) {
                setQualityVisible(false);
            }
            return;
        }

        if (this.toolbar.isItemSelected(Toolbar.ToolbarItemType.QUALITY)) {
            fragment.setQualityMenuShown(true);
        }

        // Only a LocalChannel on a DeviceSession is adopted; for any other pairing, the stored
        // player and channel stay as they were.
        if (player.getChannelInfo() instanceof LocalChannel
                && player.getStreamInfo() instanceof DeviceSession) {
            this.player = player;
            this.channel = player.getChannelInfo();
            if (isQualityShown()) {
                updateCustomEnabled();
            }

            // A channel with a current stream is shown in custom mode; without one it counts as
            // clear.
            if (((LocalChannel) this.channel).getCurrentStream() != null) {
                applyQuality(PlayItem.BufferMode.CUSTOM);
            } else {
                applyQuality(PlayItem.BufferMode.CLEAR);
            }
        }

        updateToolbarVisibility(player);
    }

    /**
     * 显示自定义清晰度
     */
    private void showCustomQuality(boolean isDialog) {
        // The casts rely on the stored player holding a DeviceSession and a LocalChannel, which
        // handlePlayback checks before adopting it.
        DeviceSession session = (DeviceSession) player.getStreamInfo();
        LocalChannel channel = (LocalChannel) player.getChannelInfo();
        boolean isPb =
                PlaybackQualityServiceImpl.getInstance().matchesRecord(session, channel);

        // Custom quality needs both a matching record from the service and a ready quality state.
        // If either fails, the not-supported status is shown instead.
        if (isPb) {
            isPb = session.getQualityState().isReady();
        }
        if (isPb) {
            // The dialog is used only for the tablet popup's custom entry; the phone and landscape
            // entries open a full activity.
            if (isDialog) {
                showCustomDialog();
            } else {
                Intent intent = new Intent();
                // The key convert_channel_id carries the channel type, and convert_channel_type
                // carries the channel number.
                intent.putExtra("convert_device_db_id", player.getStreamInfo().getDeviceId());
                intent.putExtra("convert_channel_id", player.getChannelInfo().getType());
                intent.putExtra("convert_channel_type", player.getChannelInfo().getChannelNo());
                intent.setClass(fragment.getActivity(), PlaybackCustomQualityActivity.class);
                fragment.startActivityForResult(intent, 999);
                // The transition animation follows orientation: a left slide in landscape, the
                // popup animation otherwise.
                if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
                    fragment.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    fragment.getActivity().overridePendingTransition(R.anim.popup_show, R.anim.popup_dismiss);
                }
            }
            // Marks the editor as open until saveCustomQuality clears the flag.
            setKeepOpen(true);
        } else {
            ViewUtils.showStatusResourceSimple(player,
                    player.getStreamInfo().getName(),
                    player.getChannelInfo().getTitle(),
                    R.string.kNetDvrErrorNoSupport, true);
            // Reruns the player-change sync so highlights and toolbar state match the unchanged
            // mode.
            onPlayerChanged(player);
        }
    }

    private void setupListeners() {
        Toolbar.ToolbarListener listener = new Toolbar.ToolbarListener() {
            @Override
            public void onItemClick(Toolbar.ToolbarItem item) {
                if (item.getItemData().getType() == Toolbar.ToolbarItemType.QUALITY) {
                    // The player is refreshed from the fragment on every quality click, before the
                    // state check, so the stored player follows the active window even when
                    // nothing opens.
                    player = fragment.getCurrentChannel();

                    if (player != null
                            && (player.getState() == PlayItem.PlayState.PLAYING || player.getState() == PlayItem.PlayState.PAUSE)) {
                        // A click on an already selected item closes the panel.
                        if (toolbar.isItemSelected(Toolbar.ToolbarItemType.QUALITY)) {
                            setQualityVisible(false);
                        } else {
                            if (CustomApplication.getInstance().getNetworkState().isTablet()) {
                                popup.show(toolbar.getItem(Toolbar.ToolbarItemType.QUALITY), 2);
                            } else {
                                // On phones, an enlarged view is exited before the inline panel
                                // opens.
                                if (toolbar.isItemSelected(Toolbar.ToolbarItemType.ENLARGE)) {
                                    fragment.getWindowToolbar().getStopControl().exitEnlarge(player.getContainer().getSurfaceView());
                                }

                                setQualityVisible(true);
                            }
                        }
                    }
                }

            }
        };
        this.toolbar.addToolbarListener(listener);

        if (this.popup != null) {
            this.popup.setSizeCallback(new PopupHelper.PopupSizeCallback() {
                @Override
                public int getItemCount() {
                    // Matches the two rows left after createPopup hides the fluent entry.
                    return 2;
                }

                @Override
                public Point getItemSize() {
                    // Width is six times the text size rounded up, so a 14.5-pixel text size gives
                    // 15 and a width of 90 pixels. Height comes from a fixed dimension.
                    int textWidth = (int) Math.ceil(clearTextView.getTextSize());
                    int height = fragment.getContext().getResources().getDimensionPixelSize(R.dimen.tool_bar_pop_item_height);
                    return new Point(6 * textWidth, height);
                }
            });

            PopupSelectionListener selectionListener = new PopupSelectionListener() {
                @Override
                public void onShow(PopupClickEvent event) {
                    // The clicked toolbar button mirrors the popup: selected while it shows,
                    // deselected once it hides.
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

            this.popup.setSelectionListener(selectionListener);
        }
    }


    /**
     * 更新工具条
     */
    private void updateToolbarVisibility(PlayItem player) {
        // The quality item is disabled only for a DeviceChannel on a Device; every other pairing
        // enables it.
        if (player.getChannelInfo() instanceof DeviceChannel
                && player.getStreamInfo() instanceof Device) {
            this.toolbar.setItemEnabled(Toolbar.ToolbarItemType.QUALITY, false);
        } else {
            this.toolbar.setItemEnabled(Toolbar.ToolbarItemType.QUALITY, true);
        }
    }

    /**
     * 是否显示清晰度
     */
    private void applyPanelVisibility(boolean isShowed) {
        // Only the panel for the current orientation changes; the other keeps whatever visibility
        // it had.
        boolean isLandscape = CustomApplication.getInstance().getNetworkState().isLandscape();
        if (isShowed) {
            if (isLandscape) {
                this.landscapeFrame.setVisibility(View.VISIBLE);
            } else {
                this.container.setVisibility(View.VISIBLE);
            }
        } else {
            if (isLandscape) {
                this.landscapeFrame.setVisibility(View.GONE);
            } else {
                this.container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置清晰度显示
     */
    private void setQualityShown(boolean shown) {
        // Records whether the inline panel is open, which handlePlayback checks before hiding it
        // or refreshing the custom option.
        this.qualityShown = shown;
    }

    private boolean isQualityShown() {
        return this.qualityShown;
    }

    /**
     * 更新自定义是否可选
     */
    private void updateCustomEnabled() {
        if (channel instanceof LocalChannel) {
            customTextView.setEnabled(true);
            landscapeCustomTextView.setEnabled(true);
        } else {
            customTextView.setEnabled(false);
            landscapeCustomTextView.setEnabled(false);
        }
    }



    /**
     * 设置清晰度选中
     */
    private void setClearSelected(boolean selected) {
        // Only the view for the current orientation is highlighted, which is why applyQuality
        // clears all four beforehand.
        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            this.landscapeClearTextView.setSelected(selected);
        } else {
            this.clearTextView.setSelected(selected);
        }
    }

    private void showCustomDialog() {
        // A fresh view is built for each dialog, so it always loads the channel's present
        // settings.
        this.customView = new CustomQualityView(fragment.getContext());
        // Arguments follow bind's order: device id, channel type, channel number.
        this.customView.bind(this, player.getStreamInfo().getDeviceId(), player.getChannelInfo().getType(), player.getChannelInfo().getChannelNo());

        CustomDialog.Builder builder = new CustomDialog.Builder(fragment.getContext());
        builder.setCustomViewCompat(this.customView);
        // Only the confirm button saves. Cancelling or touching outside closes the dialog without
        // calling saveCustomQuality.
        builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveCustomQuality(customView.getPlaybackShowCompress(), customView.isSettingsChanged());
            }
        });

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }


    /**
     * 设置自定义选中
     */
    private void setCustomSelected(boolean selected) {
        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            this.landscapeCustomTextView.setSelected(selected);
        } else {
            this.customTextView.setSelected(selected);
        }
    }



    private void createPopup() {
        this.popup = new PopupHelper(fragment.getContentView());
        this.popup.setContentLayout(R.layout.tool_bar_pop_quality);
        this.popup.getContentView().findViewById(R.id.quality_fluent_textview).setVisibility(View.GONE);
    }

    public void onPlayerChanged(PlayItem player) {
        // Order matters: updateQualityState may deselect the toolbar item, and handlePlayback then
        // sets the menu flag only if the item is still selected.
        updateQualityState(player);
        handlePlayback(player);
    }

    /**
     * 保存自定义品质
     */
    public void saveCustomQuality(QualitySelector settings, boolean isModified) {
        // keepOpen is cleared after the null check but before the state check, so a save on a
        // stopped player still releases it.
        if (this.player == null) {
            return;
        }

        setKeepOpen(false);

        if ((this.player.getState() != PlayItem.PlayState.PLAYING)
                && (this.player.getState() != PlayItem.PlayState.PAUSE)) {
            return;
        }

        // The casts rely on the player holding a LocalChannel and a DeviceSession.
        LocalChannel channelInfo = (LocalChannel) this.player.getChannelInfo();
        DeviceSession streamInfo = (DeviceSession) this.player.getStreamInfo();
        if (streamInfo == null || channelInfo == null) {
            return;
        }

        if (isModified) {
            // The device's stored playback quality, used below either to roll the stream back or
            // to build a new one.
            QualityState streamState = streamInfo.getPlaybackQuality();
            if (settings != null) {
                PlaybackQualityServiceImpl.getInstance().matchesQuality(channelInfo, settings);
                // On a matching record, playback restarts with the new settings: as for clear,
                // the mode is checked on the running player, then the window stops and replays.
                // On failure, a status with a bracketed error code is shown.
                if (PlaybackQualityServiceImpl.getInstance().isRecordOf(streamInfo, channelInfo)) {
                    // playFile gets true here, while the clear option passes false.
                    if (fragment.getChannelController().playFile(this.player, channelInfo, true)) {
                        fragment.getChannelController().stopWindowPlayback(this.player, true);
                        fragment.pauseCurrentChannel();
                    } else {
                        /* 播放失败 */
                        ViewUtils.showStatusWithBracket(this.player, streamInfo.getName(), channelInfo.getTitle(), String.valueOf(hik.pm.gaia.error.base.ErrorDispatcher.getLastError().getErrorCode()), true);
                    }
                } else {
                    // Without a matching record, the current stream is rolled back to the device's
                    // stored resolution, bitrate and frame rate before the failure status is
                    // shown.
                    channelInfo.getCurrentStream().setResolution(streamState.getResolution().getValue());
                    channelInfo.getCurrentStream().setBitrate(streamState.getBitrate().getValue());
                    channelInfo.getCurrentStream().setFrameRate(streamState.getFrameRate().getValue());
                    ViewUtils.showStatusResourceSimple(this.player, streamInfo.getName(), channelInfo.getTitle(), R.string.kModifyQualityFail, true);
                }
            } else {
                // With no settings given, the channel receives a new stream built from the
                // device's stored values.
                channelInfo.setCurrentStream(new hik.pm.player.session.model.PlaybackMode(streamState.getResolution().getValue(), streamState.getFrameRate().getValue(), streamState.getBitrate().getValue()));
            }
        } else {
            // An unchanged selection only shows the stream's name status again.
            ViewUtils.showStreamNameStatus(this.player, streamInfo, channelInfo);
        }
    }

    public void setQualityVisible(boolean show) {
        // The speed menu is closed first so the two menus are never open together.
        if (fragment.isSpeedMenuShown()) {
            toolbar.setItemSelected(Toolbar.ToolbarItemType.PLAY_SPEED, false);
            fragment.setSpeedMenuShown(false);
        }

        setQualityShown(show);
        applyPanelVisibility(show);
        toolbar.setItemSelected(Toolbar.ToolbarItemType.QUALITY, show);
        fragment.setQualityMenuShown(show);
        // The OSD is refreshed last, after the flags, panel and toolbar reflect the new state.
        fragment.getWindowToolbar().getSoundControl().updateOsd(player);
    }

    public boolean isKeepOpen() {
        return keepOpen;
    }

    /**
     * The dialog exists only after showCustomDialog has run, hence the null checks.
     */
    public void dismissPopups() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }

        if (this.popup != null) {
            this.popup.dismiss();
        }
    }

    public void setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
    }

    @Override
    public void onClick(View v) {
        // The stored player's mode is read before the switch, so any click depends on player
        // having been set.
        PlayItem.BufferMode clearBufMode = this.player.getBufferMode();
        // Each option has three ids: one for the phone panel, one for the tablet popup and one for
        // the landscape bar.
        switch (v.getId()) {
            case R.id.quality_clear:
            case R.id.quality_clear_textview:
            case R.id.landscape_quality_clear_tv: //设置清晰度
                // Switching to clear restarts file playback, and only on success are the window
                // stopped, clear applied and the channel paused. Choosing clear while already in
                // clear just closes the popup.
                if (clearBufMode != PlayItem.BufferMode.CLEAR) {
                    if (fragment.getChannelController().playFile(this.player, (LocalChannel) this.player.getChannelInfo(), false)) {
                        fragment.getChannelController().stopWindowPlayback(this.player, true);
                        applyQuality(PlayItem.BufferMode.CLEAR);
                        fragment.pauseCurrentChannel();
                    }
                } else {
                    if (this.popup != null) {
                        popup.dismiss();
                    }
                }

                break;
            case R.id.quality_custom:
            case R.id.quality_custom_textview:
            case R.id.landscape_quality_custom_tv: //显示自定义清晰度
                // Only the tablet popup id asks for the dialog, and only that entry closes the
                // popup afterwards.
                showCustomQuality(v.getId() == R.id.quality_custom_textview);

                if (v.getId() == R.id.quality_custom_textview && this.popup != null) {
                    this.popup.dismiss();
                }
                break;
            default:
                break;
        }
    }
}
