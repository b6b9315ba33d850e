/*
 * Keeps the playback speed of the selected channel in step with two copies of the speed bar and
 * with a small popup that holds a fast icon and a slow icon. One copy of the bar is found in the
 * fragment's portrait layout and the other in its landscape layout. A single click listener maps
 * each of the five preset buttons to a fixed speed and maps the fast and slow controls to one-step
 * changes. Each speed change stores the speed on the PlayItem, sends the step difference to the
 * secondary PreviewManager, then refreshes the selected icons, the toolbar speed icon and each
 * window's OSD. currentPlayer is re-read from the fragment on every click and is the channel that
 * later calls act on.
 */
package com.talbemex.hyuvms.ui.control.playback;

import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.playback.queue.PreviewManager;
import com.talbemex.hyuvms.entity.channel.DeviceChannel;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.component.popup.PopupHelper;
import com.talbemex.hyuvms.ui.component.popup.event.PopupClickEvent;
import com.talbemex.hyuvms.ui.component.popup.event.PopupSelectionListener;
import com.talbemex.hyuvms.ui.control.dialog.ViewUtils;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem.PlaybackSpeed;

/**
 * 回放控制条中的倍速控制
 */

public class PlaybackSpeedControl {

    /**
     * Owning fragment; it supplies both speed containers, the current channel, the window toolbar
     * and the channel controller whose windows updateOsd walks.
     */
    private PlaybackFragment playbackFragment;
    private Toolbar toolbar;
    /**
     * Portrait speed layout; popupContainer below is the landscape one, and both are searched with
     * the same view ids, so every button exists twice and the click listener compares against both
     * copies.
     */
    private LinearLayout topContainer;
    private LinearLayout popupContainer;
    /**
     * newBar is the bar made visible by initViews and by toggleSpeedPanel; oldBar is the
     * alternative that setBarVisible(false) shows in its place.
     */
    private LinearLayout newBar;
    private LinearLayout oldBar;
    /**
     * Tapping this bar switches the portrait container from the new bar to the old bar.
     */
    private LinearLayout backBar;

    private LinearLayout backBarPopup;
    /**
     * 四分之一倍速
     */
    private LinearLayout quarterLayout;
    private ImageView quarterIcon;
    /**
     * 二分之一倍速
     */
    private LinearLayout halfLayout;
    private ImageView halfIcon;
    /**
     * 正常倍速
     */
    private LinearLayout oneLayout;
    private ImageView oneIcon;
    /**
     * 两倍速
     */
    private LinearLayout doubleLayout;
    private ImageView doubleIcon;
    /**
     * 4倍速
     */
    private LinearLayout fourfoldLayout;
    private ImageView fourfoldIcon;

    /**
     * 四分之一倍速
     */
    private LinearLayout quarterLayoutPopup;
    private ImageView quarterIconPopup;
    /**
     * 二分之一倍速
     */
    private LinearLayout halfLayoutPopup;
    private ImageView halfIconPopup;
    /**
     * 正常倍速
     */
    private LinearLayout oneLayoutPopup;
    private ImageView oneIconPopup;
    /**
     * 两倍速
     */
    private LinearLayout doubleLayoutPopup;
    private ImageView doubleIconPopup;
    /**
     * 4倍速
     */
    private LinearLayout fourfoldLayoutPopup;
    private ImageView fourfoldIconPopup;

    /**
     * 倍速调整界面
     */
    private LinearLayout slowLayout;//减速按钮，降低倍速
    private LinearLayout fastLayout;//加速按钮，提高倍速
    /**
     * Popup anchored on the toolbar's speed item; its content view supplies fastIcon and slowIcon.
     */
    private PopupHelper speedPopup;
    private ImageView fastIcon;
    private ImageView slowIcon;
    private LinearLayout slowLayoutPopup;//减速按钮，降低倍速
    private LinearLayout fastLayoutPopup;//加速按钮，提高倍速
    /**
     * 当前播放的通道
     */
    private PlayItem currentPlayer;

    /**
     * The order matters: initViews fills every field and, through initPopup, creates fastIcon and
     * slowIcon, which initListeners then attaches the click listener to.
     */
    public PlaybackSpeedControl(PlaybackFragment playbackFragment, Toolbar toolbar) {
        this.playbackFragment = playbackFragment;
        this.toolbar = toolbar;
        topContainer = playbackFragment.getSpeedLayoutPortrait();
        popupContainer = playbackFragment.getLandscapeSpeedLayout();
        initViews();
        initListeners();
    }

    /**
     * 调整倍速
     *
     * @param deltaSpeed 倍速档位的调整量
     */
    private void adjustSpeed(int deltaSpeed) {
        // Moves a signed number of steps along PlaybackSpeed.value. Below SIXTEENTH only the slow
        // controls are disabled, and above SIXTEENFOLD only the fast controls are disabled; both
        // cases return with the speed unchanged. For example, pressing fast at SIXTEENFOLD gives
        // SIXTEENFOLD.value + 1, which disables fast and leaves the speed as it was.
        PlaybackSpeed oldSpeed = currentPlayer.getSpeed();
        int newSpeedValue = oldSpeed.value + deltaSpeed;
        //超出最小视频倍数
        if (newSpeedValue < PlaybackSpeed.SIXTEENTH.value) {
            slowLayoutPopup.setEnabled(false);
            slowLayout.setEnabled(false);
            slowIcon.setEnabled(false);
            return;
        } else if (newSpeedValue <= PlaybackSpeed.SIXTEENFOLD.value) {
            //在正常倍数范围之内
            slowLayoutPopup.setEnabled(true);
            slowLayout.setEnabled(true);

            fastLayout.setEnabled(true);
            fastLayoutPopup.setEnabled(true);

            fastIcon.setEnabled(true);
            slowIcon.setEnabled(true);
        } else {
            //超出最大视频倍数
            fastLayout.setEnabled(false);
            fastLayoutPopup.setEnabled(false);
            fastIcon.setEnabled(false);
            return;
        }
        // Linear search for the constant whose value equals newSpeedValue; if none matches,
        // newSpeed stays null and nothing below runs, so only the enable states set above take
        // effect.
        PlaybackSpeed newSpeed = null;
        for (int i = 0; i < PlaybackSpeed.values().length; i++) {
            if (PlaybackSpeed.values()[i].value == newSpeedValue) {
                newSpeed = PlaybackSpeed.values()[i];
                break;
            }
        }
        if (newSpeed != null) {
            // The speed is stored first and oldSpeed was captured before it, so applySpeedChange
            // receives the true step difference while the icon and OSD refreshes read the new
            // stored speed.
            currentPlayer.setSpeed(newSpeed);
            applySpeedChange(currentPlayer, oldSpeed, newSpeed);

            updateSpeedIcons(currentPlayer, newSpeed);
            updateOsd(currentPlayer);
        }
    }

    /**
     * 设置按钮是否可用
     */
    private void setIconEnabled(ImageView view, boolean enable) {
        // Null views are ignored; alpha 255 is fully opaque and 127 is about half, so a disabled
        // icon looks dimmed as well as refusing clicks.
        if (view == null) {
            return;
        }
        view.setEnabled(enable);
        view.getDrawable().setAlpha(enable ? 255 : 127);
    }

    private void setLayoutEnabled(LinearLayout view, boolean enable) {
        if (view == null) {
            return;
        }
        view.setEnabled(enable);
        // Only the first child is dimmed, and only when it is an ImageView; any other children
        // keep their alpha.
        View childView = view.getChildAt(0);
        if (childView != null && childView instanceof ImageView) {
            ((ImageView) childView).getDrawable().setAlpha(enable ? 255 : 127);
        }
    }

    /**
     * 根据参数设置通道播放倍速
     */
    private void setSpeed(PlaybackSpeed value) {
        // Unlike adjustSpeed, no range check is made: a preset can jump several steps at once, and
        // applySpeedChange issues one speed command per step.
        PlaybackSpeed oldSpeed = currentPlayer.getSpeed();
        currentPlayer.setSpeed(value);
        applySpeedChange(currentPlayer, oldSpeed, value);
        //更新倍速条上的倍速按钮界面
        updateSpeedIcons(currentPlayer, value);
        updateOsd(currentPlayer);
    }

    private void initViews() {
        // The new bar starts visible and the old bar starts hidden; setBarVisible later swaps the
        // two.
        newBar = (LinearLayout) topContainer.findViewById(R.id.playback_speed_new_bar);
        newBar.setVisibility(View.VISIBLE);
        oldBar = (LinearLayout) topContainer.findViewById(R.id.playback_speed_old_bar);
        oldBar.setVisibility(View.GONE);

        quarterLayout = (LinearLayout) topContainer.findViewById(R.id.playback_speed_quarter);
        quarterIcon = (ImageView) topContainer.findViewById(R.id.playback_speed_quarter_img);
        halfLayout = (LinearLayout) topContainer.findViewById(R.id.playback_speed_half);
        halfIcon = (ImageView) topContainer.findViewById(R.id.playback_speed_half_img);
        oneLayout = (LinearLayout) topContainer.findViewById(R.id.playback_speed_one);
        oneIcon = (ImageView) topContainer.findViewById(R.id.playback_speed_one_img);
        doubleLayout = (LinearLayout) topContainer.findViewById(R.id.playback_speed_double);
        doubleIcon = (ImageView) topContainer.findViewById(R.id.playback_speed_double_img);
        fourfoldLayout = (LinearLayout) topContainer.findViewById(R.id.playback_speed_fourfold);
        fourfoldIcon = (ImageView) topContainer.findViewById(R.id.playback_speed_fourfold_img);

        slowLayout = (LinearLayout) topContainer.findViewById(R.id.playback_speed_slow_layout);
        fastLayout = (LinearLayout) topContainer.findViewById(R.id.playback_speed_fast_layout);

        backBar = (LinearLayout) topContainer.findViewById(R.id.playback_speed_switch_old_bar);

        // Same ids as above but looked up in the landscape container, giving a second, independent
        // set of views that must be kept in step.
        quarterLayoutPopup = (LinearLayout) popupContainer.findViewById(R.id.playback_speed_quarter);
        quarterIconPopup = (ImageView) popupContainer.findViewById(R.id.playback_speed_quarter_img);
        halfLayoutPopup = (LinearLayout) popupContainer.findViewById(R.id.playback_speed_half);
        halfIconPopup = (ImageView) popupContainer.findViewById(R.id.playback_speed_half_img);
        oneLayoutPopup = (LinearLayout) popupContainer.findViewById(R.id.playback_speed_one);
        oneIconPopup = (ImageView) popupContainer.findViewById(R.id.playback_speed_one_img);
        doubleLayoutPopup = (LinearLayout) popupContainer.findViewById(R.id.playback_speed_double);
        doubleIconPopup = (ImageView) popupContainer.findViewById(R.id.playback_speed_double_img);
        fourfoldLayoutPopup = (LinearLayout) popupContainer.findViewById(R.id.playback_speed_fourfold);
        fourfoldIconPopup = (ImageView) popupContainer.findViewById(R.id.playback_speed_fourfold_img);
        slowLayoutPopup = (LinearLayout) popupContainer.findViewById(R.id.playback_speed_slow_layout);
        fastLayoutPopup = (LinearLayout) popupContainer.findViewById(R.id.playback_speed_fast_layout);
        // initPopup has to run here, before initListeners, because that is where fastIcon and
        // slowIcon get their values.
        initPopup();

    }

    private void setBarVisible(boolean showNew){
        if(showNew){
            newBar.setVisibility(View.VISIBLE);
            oldBar.setVisibility(View.GONE);
        }else{
            newBar.setVisibility(View.GONE);
            oldBar.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 初始化倍速弹出菜单
     */
    private void initPopup() {
        // The popup hangs off the fragment's content view and inflates tool_bar_playback_speed;
        // the fast and slow icons are looked up inside that inflated content.
        speedPopup = new PopupHelper(playbackFragment.getContentView());
        speedPopup.setContentLayout(R.layout.tool_bar_playback_speed);
        fastIcon = (ImageView) speedPopup.getContentView().findViewById(R.id.speed_fast);
        slowIcon = (ImageView) speedPopup.getContentView().findViewById(R.id.speed_slow);
    }

    private void initListeners() {

        Toolbar.ToolbarListener toolbarListener = new Toolbar.ToolbarListener() {
            @Override
            public void onItemClick(Toolbar.ToolbarItem toolbarItem) {
                // Only the PLAY_SPEED toolbar item is handled, and the channel is re-read on each
                // tap so the popup always targets the current window.
                if (toolbarItem.getItemData().getType() == Toolbar.ToolbarItemType.PLAY_SPEED) {
                    currentPlayer = playbackFragment.getCurrentChannel();
                    //视频流播放模式下，才可以调节倍数
                    if (currentPlayer != null && currentPlayer.getState() == PlayItem.PlayState.PLAYING && !(currentPlayer.getChannelInfo() instanceof DeviceChannel)) {
                        if (toolbar.isItemSelected(Toolbar.ToolbarItemType.PLAY_SPEED)) {
                            //隐藏倍数设置面板
                            toggleSpeedPanel(false);
                        } else {
                            // With an active network the popup is shown; without one the speed
                            // panel is shown instead, after leaving enlarge mode if it is on.
                            if (CustomApplication.getInstance().getNetworkState().isActive()) {
                                //显示Popup菜单
                                toolbar.setItemSelected(Toolbar.ToolbarItemType.PLAY_SPEED, true);
                                // The item is marked selected before updateOsd runs, which makes
                                // every playing window show its speed label.
                                speedPopup.show(toolbar.getItem(Toolbar.ToolbarItemType.PLAY_SPEED), 2);
                                updateOsd(currentPlayer);
                            } else {
                                if (toolbar.isItemSelected(Toolbar.ToolbarItemType.ENLARGE)) {
                                    playbackFragment.getWindowToolbar().getStopControl().exitEnlarge(currentPlayer.getContainer().getSurfaceView());
                                }
                                toggleSpeedPanel(true);
                            }

                        }
                    }

                }
            }
        };
        toolbar.addToolbarListener(toolbarListener);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every branch below, except the back bar branch, reads or changes currentPlayer,
                // so it is refreshed before dispatching on the clicked view.
                currentPlayer = playbackFragment.getCurrentChannel();
                if (v == quarterLayout || v == quarterLayoutPopup) {
                    setSpeed(PlaybackSpeed.QUARTER);
                } else if (v == halfLayout || v == halfLayoutPopup) {
                    setSpeed(PlaybackSpeed.HALF);
                } else if (v == oneLayout || v == oneLayoutPopup) {
                    setSpeed(PlaybackSpeed.ONE);
                } else if (v == doubleLayout || v == doubleLayoutPopup) {
                    setSpeed(PlaybackSpeed.DOUBLE);
                } else if (v == fourfoldLayout || v == fourfoldLayoutPopup) {
                    setSpeed(PlaybackSpeed.FOURFOLD);
                } else if (v == backBar || v == backBarPopup) {
                    // The back bar switches to the old bar and changes no speed.
                    setBarVisible(false);
                } else if (v == fastLayout || v == fastLayoutPopup || v == fastIcon) {
                    // The fast and slow controls step by exactly one value in either direction,
                    // with the bounds enforced by adjustSpeed.
                    adjustSpeed(1);
                } else if (v == slowLayout || v == slowLayoutPopup || v == slowIcon) {
                    adjustSpeed(-1);
                }
            }
        };
        quarterLayout.setOnClickListener(clickListener);
        halfLayout.setOnClickListener(clickListener);
        oneLayout.setOnClickListener(clickListener);
        doubleLayout.setOnClickListener(clickListener);
        fourfoldLayout.setOnClickListener(clickListener);

        quarterLayoutPopup.setOnClickListener(clickListener);
        halfLayoutPopup.setOnClickListener(clickListener);
        oneLayoutPopup.setOnClickListener(clickListener);
        doubleLayoutPopup.setOnClickListener(clickListener);
        fourfoldLayoutPopup.setOnClickListener(clickListener);

        slowLayout.setOnClickListener(clickListener);
        fastLayout.setOnClickListener(clickListener);

        slowLayoutPopup.setOnClickListener(clickListener);
        fastLayoutPopup.setOnClickListener(clickListener);

        fastIcon.setOnClickListener(clickListener);
        slowIcon.setOnClickListener(clickListener);

        //popup菜单大小回调
        PopupHelper.PopupSizeCallback popupSizeCallback = new PopupHelper.PopupSizeCallback() {
            @Override
            public int getItemCount() {
                // The popup is sized as two items, each taking its width and height from the
                // tool_bar_pop_item dimension resources.
                return 2;
            }

            @Override
            public Point getItemSize() {
                int height = playbackFragment.getContext().getResources().getDimensionPixelSize(R.dimen.tool_bar_pop_item_height);
                int width = playbackFragment.getContext().getResources().getDimensionPixelSize(R.dimen.tool_bar_pop_item_width);
                return new Point(width, height);
            }
        };
        speedPopup.setSizeCallback(popupSizeCallback);

        //popup菜单显示与消失回调
        PopupSelectionListener selectionListener = new PopupSelectionListener() {
            @Override
            public void onShow(PopupClickEvent event) {
                // Marks the anchor button selected while the popup is open.
                if (event.getClickBtnView() != null) {
                    event.getClickBtnView().setSelected(true);
                }
            }

            @Override
            public void onHide(PopupClickEvent event) {
                // The PLAY_SPEED selection is cleared before updateOsd, so the OSD redraws without
                // the speed label.
                if (event.getClickBtnView() != null) {
                    event.getClickBtnView().setSelected(false);
                    toolbar.setItemSelected(Toolbar.ToolbarItemType.PLAY_SPEED, false);
                    //更新osd信息显示
                    updateOsd(currentPlayer);
                }
            }
        };
        speedPopup.setSelectionListener(selectionListener);
    }

    /**
     * 播放倍速发生变化时，按档位差逐级加速或减速播放
     */
    public void applySpeedChange(PlayItem playItem, PlayItem.PlaybackSpeed oldSpeed, PlayItem.PlaybackSpeed newSpeed) {
        // One slowDown or speedUp command is sent per step of difference; for example, if
        // newSpeed.value is two more than oldSpeed.value, speedUp is called twice, and equal
        // values send nothing.
        int diffValue = newSpeed.value - oldSpeed.value;
        if (diffValue < 0) {
            for (int i = 0; i < -diffValue; i++) {
                // The last argument is 1 when the target speed is FOURFOLD or faster and 0
                // otherwise; it is computed from the target, not from each intermediate step.
                PreviewManager.getSecondaryInstance().slowDown(playItem.getContainer().getSurfaceView(), newSpeed.value >= PlaybackSpeed.FOURFOLD.value ? 1 : 0);
            }
        } else if (diffValue > 0) {
            for (int i = 0; i < diffValue; i++) {
                PreviewManager.getSecondaryInstance().speedUp(playItem.getContainer().getSurfaceView(), newSpeed.value >= PlaybackSpeed.FOURFOLD.value ? 1 : 0);
            }
        }
    }

    private void updateSpeedButtons(PlayItem currentPlayer) {
        // Three ranges apply: at or below SIXTEENTH slow is disabled, at or above SIXTEENFOLD fast
        // is disabled, and in between both are enabled. These helpers also dim or restore the
        // images.
        if (currentPlayer.getSpeed().value <= PlayItem.PlaybackSpeed.SIXTEENTH.value) {
            setLayoutEnabled(slowLayout, false);
            setLayoutEnabled(slowLayoutPopup, false);
            setIconEnabled(slowIcon, false);

            setLayoutEnabled(fastLayout, true);
            setLayoutEnabled(fastLayoutPopup, true);
            setIconEnabled(fastIcon, true);
        } else if (currentPlayer.getSpeed().value >= PlayItem.PlaybackSpeed.SIXTEENFOLD.value) {
            setLayoutEnabled(fastLayout, false);
            setLayoutEnabled(fastLayoutPopup, false);
            setIconEnabled(fastIcon, false);
            setLayoutEnabled(slowLayoutPopup, true);
            setLayoutEnabled(slowLayout, true);
            setIconEnabled(slowIcon, true);
        } else {
            setLayoutEnabled(slowLayoutPopup, true);
            setLayoutEnabled(slowLayout, true);
            setLayoutEnabled(fastLayout, true);
            setLayoutEnabled(fastLayoutPopup, true);
            setIconEnabled(slowIcon, true);
            setIconEnabled(fastIcon, true);
        }
    }

    public void dismissPopup() {
        if (speedPopup != null) {
            speedPopup.dismiss();
        }
    }

    public void refreshPlayState(PlayItem playItem) {
        // Only clears the selection: it deselects PLAY_SPEED and hides the speed menu when the
        // channel is not PLAYING or is a DeviceChannel, and it never sets them to shown.
        if (playItem.getState() != PlayItem.PlayState.PLAYING || playItem.getChannelInfo() instanceof DeviceChannel) {
            toolbar.setItemSelected(Toolbar.ToolbarItemType.PLAY_SPEED, false);
            playbackFragment.setSpeedMenuShown(false);
        }
    }

    public void updateSpeedIcons(PlayItem playItem, PlayItem.PlaybackSpeed play_speed) {
        // A null item, or one that is neither playing nor paused, resets the toolbar speed icon to
        // the 1x image and closes the speed menu.
        if (playItem == null || (playItem.getState() != PlayItem.PlayState.PLAYING && playItem.getState() != PlayItem.PlayState.PAUSE)) {
            //未在播放或暂停
            playbackFragment.setSpeedMenuShown(false);
            //切换成1x
            playbackFragment.getWindowToolbar().getPortraitItems().get(3).setIcon(R.drawable.playback_speed_one_s);
            playbackFragment.getWindowToolbar().getLandscapeItems().get(3).setIcon(R.drawable.fullscreen_playback_speed_one_s);
            toolbar.setItemSelected(Toolbar.ToolbarItemType.PLAY_SPEED, false);
        } else {
            // All ten preset selection flags are cleared first, so at most one pair is left
            // selected by the switch below.
            quarterIcon.setSelected(false);
            quarterIconPopup.setSelected(false);
            halfIcon.setSelected(false);
            halfIconPopup.setSelected(false);
            oneIcon.setSelected(false);
            oneIconPopup.setSelected(false);
            doubleIcon.setSelected(false);
            doubleIconPopup.setSelected(false);
            fourfoldIcon.setSelected(false);
            fourfoldIconPopup.setSelected(false);
            //未指定倍速时使用通道当前倍速
            if (play_speed == null) {
                // A null speed means "use the channel's stored speed", which lets refreshSpeed
                // callers omit it.
                play_speed = playItem.getSpeed();
            }
            switch (play_speed) {
                // SIXTEENTH, OKTA, EIGHTFOLD and SIXTEENFOLD have no preset button, so only the
                // toolbar icon changes and all preset icons stay unselected.
                case SIXTEENTH:
                    //刷新toolbar显示
                    playbackFragment.getWindowToolbar().getPortraitItems().get(3).setIcon(R.drawable.playback_speed_sixteenth_s);
                    playbackFragment.getWindowToolbar().getLandscapeItems().get(3).setIcon(R.drawable.fullscreen_playback_speed_sixteenth_s);
                    break;
                case OKTA:
                    //刷新toolbar显示
                    playbackFragment.getWindowToolbar().getPortraitItems().get(3).setIcon(R.drawable.playback_speed_okta_s);
                    playbackFragment.getWindowToolbar().getLandscapeItems().get(3).setIcon(R.drawable.fullscreen_playback_speed_okta_s);
                    break;
                case QUARTER:
                    quarterIcon.setSelected(true);
                    quarterIconPopup.setSelected(true);
                    //刷新toolbar显示
                    playbackFragment.getWindowToolbar().getPortraitItems().get(3).setIcon(R.drawable.playback_speed_quarter_s);
                    playbackFragment.getWindowToolbar().getLandscapeItems().get(3).setIcon(R.drawable.fullscreen_playback_speed_quarter_s);
                    break;
                case HALF:
                    halfIcon.setSelected(true);
                    halfIconPopup.setSelected(true);
                    //刷新toolbar显示
                    playbackFragment.getWindowToolbar().getPortraitItems().get(3).setIcon(R.drawable.playback_speed_half_s);
                    playbackFragment.getWindowToolbar().getLandscapeItems().get(3).setIcon(R.drawable.fullscreen_playback_speed_half_s);
                    break;
                case ONE:
                    oneIcon.setSelected(true);
                    oneIconPopup.setSelected(true);
                    //刷新toolbar显示
                    playbackFragment.getWindowToolbar().getPortraitItems().get(3).setIcon(R.drawable.playback_speed_one_s);
                    playbackFragment.getWindowToolbar().getLandscapeItems().get(3).setIcon(R.drawable.fullscreen_playback_speed_one_s);
                    break;
                case DOUBLE:
                    doubleIcon.setSelected(true);
                    doubleIconPopup.setSelected(true);
                    //刷新toolbar显示
                    playbackFragment.getWindowToolbar().getPortraitItems().get(3).setIcon(R.drawable.playback_speed_double_s);
                    playbackFragment.getWindowToolbar().getLandscapeItems().get(3).setIcon(R.drawable.fullscreen_playback_speed_double_s);
                    break;
                case FOURFOLD:
                    fourfoldIcon.setSelected(true);
                    fourfoldIconPopup.setSelected(true);
                    //刷新toolbar显示
                    playbackFragment.getWindowToolbar().getPortraitItems().get(3).setIcon(R.drawable.playback_speed_fourfold_s);
                    playbackFragment.getWindowToolbar().getLandscapeItems().get(3).setIcon(R.drawable.fullscreen_playback_speed_fourfold_s);
                    break;
                case EIGHTFOLD:
                    //刷新toolbar显示
                    playbackFragment.getWindowToolbar().getPortraitItems().get(3).setIcon(R.drawable.playback_speed_eightfold_s);
                    playbackFragment.getWindowToolbar().getLandscapeItems().get(3).setIcon(R.drawable.fullscreen_playback_speed_eightfold_s);
                    break;
                case SIXTEENFOLD:
                    //刷新toolbar显示
                    playbackFragment.getWindowToolbar().getPortraitItems().get(3).setIcon(R.drawable.playback_speed_sixteenfold_s);
                    playbackFragment.getWindowToolbar().getLandscapeItems().get(3).setIcon(R.drawable.fullscreen_playback_speed_sixteenfold_s);
                    break;
            }
        }
        // Runs in both branches so the toolbar redraws with the icon and selection chosen above.
        toolbar.refresh();
    }

    /**
     * @param showSpeedMenu 为true时显示倍数设置面板，否则不显示
     */
    public void toggleSpeedPanel(boolean showSpeedMenu) {
        // The quality menu is closed first so the two menus are not shown together; after that the
        // selection is set, the OSD follows it, and the bar is reset to the new bar.
        if (playbackFragment.isQualityMenuShown()) {
            toolbar.setItemSelected(Toolbar.ToolbarItemType.QUALITY, false);
            playbackFragment.setQualityMenuShown(false);
        }
        toolbar.setItemSelected(Toolbar.ToolbarItemType.PLAY_SPEED, showSpeedMenu);
        playbackFragment.setSpeedMenuShown(showSpeedMenu);
        updateOsd(currentPlayer);
        setBarVisible(true);
    }

    public void updatePlaySpeedButton(PlayItem playItem) {
        // The speed item is disabled while paused, or for a DeviceChannel in any state other than
        // IDLE; the background alpha mirrors the enabled state at 127 or 255.
        if (playItem.getState() == PlayItem.PlayState.PAUSE || ((playItem.getChannelInfo() instanceof DeviceChannel)&&playItem.getState()!=PlayItem.PlayState.IDLE)) {
            //暂停状态图标变为不可选中
            toolbar.getItem(Toolbar.ToolbarItemType.PLAY_SPEED).getBackground().setAlpha(127);
            toolbar.setItemEnabled(Toolbar.ToolbarItemType.PLAY_SPEED, false);
        } else {
            toolbar.getItem(Toolbar.ToolbarItemType.PLAY_SPEED).getBackground().setAlpha(255);
            toolbar.setItemEnabled(Toolbar.ToolbarItemType.PLAY_SPEED, true);
        }
    }

    public void refreshSpeed(PlayItem playItem, PlayItem.PlaybackSpeed play_speed) {
        // Play state is refreshed first so that a stale PLAY_SPEED selection is cleared before
        // updateSpeedIcons and updateOsd read it.
        refreshPlayState(playItem);
        updateSpeedIcons(playItem, play_speed);
        updatePlaySpeedButton(playItem);
        updateOsd(playItem);
    }

    /**
     * 更新所有播放窗口的OSD
     */
    public void updateOsd(PlayItem p) {
        // Every playing window is redrawn, not only p, because the speed label's visibility
        // depends on the shared toolbar selection.
        for (PlayItem playItem : playbackFragment.getChannelController().getWindows()) {
            if (playItem != null && playItem.getState() == PlayItem.PlayState.PLAYING) {
                if (toolbar.isItemSelected(Toolbar.ToolbarItemType.PLAY_SPEED)) {
                    String speed;
                    // The label is the speed's label wrapped in parentheses and passed as the last
                    // status text argument; null removes it.
                    speed = "(" + playItem.getSpeed().label + ")";
                    ViewUtils.showStatusText(playItem, playItem.getStreamInfo().getName(), playItem.getChannelInfo().getTitle(), speed);
                    //设置倍数调整的合法性
                    if (p != null && playItem.equals(p)) {
                        updateSpeedButtons(p);
                    }

                } else {
                    ViewUtils.showStatusText(playItem, playItem.getStreamInfo().getName(), playItem.getChannelInfo().getTitle(), null);
                }
            }
        }
    }
}
