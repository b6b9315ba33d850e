/*
 * Builds and manages the playback screen's bottom toolbar. The constructor fills two eight-item
 * lists, one per orientation, and initialises the toolbar inside the given container. It then lays
 * the toolbar out for portrait, registers a click listener and creates seven controllers, each
 * bound to the fragment and the same toolbar. Afterwards the fragment calls setLandscape on
 * rotation, which re-lays out the items with new icons and widths. It calls updateState when the
 * active play item changes, which passes that item on to the controllers.
 */
package com.talbemex.hyuvms.ui.control.playback;

import android.graphics.Color;
import android.view.View;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.component.ToolbarContainer;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem;
import com.talbemex.hyuvms.ui.control.playback.quality.PlaybackQualityController;

import java.util.ArrayList;

public class PlaybackToolbarHelper {

    private PlaybackFragment fragment;

    private Toolbar toolbar;

    private ToolbarContainer toolbarContainer;

    /**
     * Both lists hold the same item types in the same order and differ only in icon. They are
     * public and also returned by getters, so outside code works on these same instances.
     */
    public ArrayList<Toolbar.ItemInfo> portraitItems = new ArrayList<>();

    public ArrayList<Toolbar.ItemInfo> landscapeItems = new ArrayList<>();

    // controller for actions
    private PlaybackToolbarController captureControl;
    /**
     * Created in initControllers. updateState drives playControl, recordControl, speedControl,
     * soundControl and qualityControl; captureControl and stopControl are only handed out through
     * getters.
     */
    private RecordController playControl;
    private PlayPauseController speedControl;
    private PlaybackSpeedControl soundControl;
    private SoundController recordControl;
    private EnlargeController stopControl;
    private PlaybackQualityController qualityControl;

    /**
     * @brief 构造函数，初始化各项数据成员并显示出toolbar
     *
     * @param fragment 父级fragment
     * @param rootView toolbar所在的容器
     */
    public PlaybackToolbarHelper(PlaybackFragment fragment, ToolbarContainer rootView) {
        // Order matters here. The lists must be filled and the toolbar obtained before
        // setLandscape passes them to setItems, and initControllers runs last so each controller
        // receives the toolbar set by initToolbar.
        this.fragment = fragment;
        this.toolbarContainer = rootView;

        initItems();
        initToolbar();
        setLandscape(false);
        setupItemListener();
        initControllers();
    }

    private void initItems() {
        portraitItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.CAPTURE_PIC,
                R.drawable.liveview_capturepic_selector));
        portraitItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.RECORD,
                R.drawable.playback_cut_s));
        portraitItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.PLAY_PAUSE,
                R.drawable.playback_playpause_s));
        portraitItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.PLAY_SPEED,
                R.drawable.playback_speed_s));
        portraitItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.STOP_ALL,
                R.drawable.liveview_stop_selector));
        portraitItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.SOUND,
                R.drawable.liveview_sound_selector));
        portraitItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.QUALITY,
                R.drawable.liveview_quality_selector));
        portraitItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.ENLARGE,
                R.drawable.liveview_enlarge_selector));

        landscapeItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.CAPTURE_PIC,
                R.drawable.landscape_capturepic_selector));
        landscapeItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.RECORD,
                R.drawable.fullscreen_playback_cut_s));
        landscapeItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.PLAY_PAUSE,
                R.drawable.fullscreen_playback_playpause_s));
        landscapeItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.PLAY_SPEED,
                R.drawable.fullscreen_playback_speed_s));
        landscapeItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.STOP_ALL,
                R.drawable.landscape_stop_selector));
        landscapeItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.SOUND,
                R.drawable.landscape_sound_selector));
        landscapeItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.QUALITY,
                R.drawable.landscape_quality_selector));
        landscapeItems.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.ENLARGE,
                R.drawable.landscape_enlarge_selector));
    }

    /**
     * toolbar 初始化
     */
    private void initToolbar() {
        toolbarContainer.init();
        toolbar = toolbarContainer.getToolbar();
    }

    /**
     * 显示竖屏时toolbar
     */
    private void showPortraitToolbar() {
        // Portrait shows the left and right controls and uses the portrait background.
        toolbarContainer.getToolBarRightControler().setVisibility(View.VISIBLE);
        toolbarContainer.getToolBarLeftControler().setVisibility(View.VISIBLE);
        toolbarContainer.setBackgroundResource(R.drawable.toolbar_bg);
        // The width per item is the screen width divided by the item count. On a pad the divisor
        // is all eight items, so a 1080px screen gives 135px each; on a phone it is the smaller of
        // 8 and Toolbar.MAX_VISIBLE_ITEMS.
        int count = portraitItems.size();
        if (!CustomApplication.getInstance().getNetworkState().isPad()) {
            count = portraitItems.size() > Toolbar.MAX_VISIBLE_ITEMS ?
                    Toolbar.MAX_VISIBLE_ITEMS : portraitItems.size();
        }
        int width = fragment.getResources().getDisplayMetrics().widthPixels / count;
        // The orientation's own list is passed first and the other orientation's list second;
        // showLandscapeToolbar swaps them.
        toolbarContainer.getToolbar().setItems(portraitItems, landscapeItems, width);
    }

    /**
     * 显示横屏时toolbar
     */
    private void showLandscapeToolbar() {
        // INVISIBLE rather than GONE keeps the controls' space in the layout.
        toolbarContainer.getToolBarRightControler().setVisibility(View.INVISIBLE);
        toolbarContainer.getToolBarLeftControler().setVisibility(View.INVISIBLE);
        // The backgrounds along the container's getRootView chain are set to transparent before
        // the landscape background is applied to the container itself.
        toolbarContainer.getRootView().getRootView().getRootView().getRootView()
                .setBackgroundColor(Color.TRANSPARENT);
        toolbarContainer.getRootView().getRootView().getRootView()
                .setBackgroundColor(Color.TRANSPARENT);
        toolbarContainer.getRootView().getRootView().setBackgroundColor(Color.TRANSPARENT);
        toolbarContainer.getRootView().setBackgroundColor(Color.TRANSPARENT);
        toolbarContainer.setBackgroundResource(R.drawable.toolbar_landscape_bg);
        // Landscape divides the screen width by the item count plus two, with no pad or phone cap.
        // On a 1920px-wide screen the eight items get 1920 / 10 = 192px each.
        int width = fragment.getResources().getDisplayMetrics().widthPixels
                / (landscapeItems.size() + 2);
        toolbarContainer.getToolbar().setItems(landscapeItems, portraitItems, width);
    }


    /**
     * toolbar按钮监听器
     */
    private void setupItemListener() {
        Toolbar.ToolbarListener listener = new Toolbar.ToolbarListener() {
            @Override
            public void onItemClick(Toolbar.ToolbarItem item) {
                // Only STOP_ALL is handled here, stopping all windows through the channel
                // controller with true; every other item type does nothing in this listener.
                switch (item.getItemData().getType()) {
                    case STOP_ALL: {
                        fragment.getChannelController().stopAllWindows(true);
                    } break;

                    default:
                        break;
                }
            }
        };
        toolbarContainer.getToolbar().addToolbarListener(listener);
    }

    private void initControllers() {
        captureControl = new PlaybackToolbarController(fragment, toolbar);
        playControl = new RecordController(fragment,toolbar);
        speedControl = new PlayPauseController(fragment, toolbar);
        soundControl = new PlaybackSpeedControl(fragment, toolbar);
        recordControl = new SoundController(fragment,toolbar);
        stopControl = new EnlargeController(fragment,toolbar);
        qualityControl = new PlaybackQualityController(fragment, toolbar);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }


    /**
     * 更新状态
     *
     * @param item item
     */
    public void updateState(PlayItem item) {
        // The record state is true only when the item is PLAYING or PAUSE and its channel reports
        // recording. Any other play state forces it to false even if the channel is recording.
        if (item.getState() == PlayItem.PlayState.PLAYING
                || item.getState() == PlayItem.PlayState.PAUSE) {
            if (item.getChannelInfo().isRecording()) {
                playControl.setRecording(item, true);
            } else {
                playControl.setRecording(item, false);
            }
        } else {
            playControl.setRecording(item, false);
        }

        // The remaining controllers are refreshed from the same item on each call; the speed
        // refresh passes null as its second argument.
        recordControl.onSoundStateChanged(item);
        speedControl.onPlayStateChanged(item);
        soundControl.refreshSpeed(item, null);
        qualityControl.onPlayerChanged(item);
    }


    /**
     * 横竖屏切换
     * false 竖屏
     * true 横屏
     *
     * @param landscape landscape
     */
    public void setLandscape(boolean landscape) {
        // Each call resets the toolbar's items and per-item width for the chosen orientation
        // rather than toggling existing views.
        if (landscape) {
            showLandscapeToolbar();
        } else {
            showPortraitToolbar();
        }
    }

    public PlaybackToolbarController getCaptureControl() {
        return captureControl;
    }

    public RecordController getPlayControl() {
        return playControl;
    }

    public EnlargeController getStopControl() {
        return stopControl;
    }

    public ArrayList<Toolbar.ItemInfo> getPortraitItems() {
        return portraitItems;
    }

    public ArrayList<Toolbar.ItemInfo> getLandscapeItems() {
        return landscapeItems;
    }

    public PlaybackSpeedControl getSoundControl() {
        return soundControl;
    }

    public PlayPauseController getSpeedControl() {
        return speedControl;
    }

    public PlaybackQualityController getQualityControl() {
        return qualityControl;
    }
}
