/*
 * Turns a playing channel's fisheye view on and off from the fisheye toolbar button. Mode buttons
 * in a portrait or tablet frame and in a landscape frame switch among 180, 360, PTZ and wide-angle
 * display. Enabling saves the window group's mode, forces single-window mode, disables window
 * touch and notifies the listener set through setEnlargeController; disableFisheye reverses these
 * steps and clears every mode. The mount type read on enabling decides which mode buttons are
 * enabled and which preview fisheye mode each click sends, and only one display mode is active at
 * a time.
 */
package com.talbemex.hyuvms.ui.control.liveview;

import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.display.MountTypeProvider;
import com.talbemex.hyuvms.business.preview3.PreviewParams;
import com.talbemex.hyuvms.business.playback.queue.PreviewManager;
import com.talbemex.hyuvms.entity.channel.BaseChannel;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.component.fishparam.FishEyeLinearLayout;
import com.talbemex.hyuvms.ui.control.dialog.ViewUtils;

public class FisheyeController implements View.OnClickListener {

    /**
     * Told when the fisheye view shows and hides; the listener stored in enlargeController
     * implements it.
     */
    public interface FisheyeStateListener {
        void onFisheyeShow();
        void onFisheyeHide();
    }

    /**
     * Window group mode from before enabling; disableFisheye restores it if the group is still in
     * mode 1.
     */
    private int savedWindowMode;
    /**
     * enableFisheye and disableFisheye call this without a null check, so setEnlargeController
     * must run before the fisheye button is used.
     */
    private FisheyeStateListener enlargeController;

    private boolean fisheyeActive = false;
    /**
     * Mount type from MountTypeProvider.countRecords. Values 0 and 1 allow 180 and 360, 2 allows
     * wide angle, and 3 is treated as an error and leaves fisheye off.
     */
    private int fisheyeMode;

    private LinearLayout fisheyeFrame;
    private FishEyeLinearLayout fishEyeLayout;
    private LinearLayout landscapeFisheyeFrame;

    private ImageView fisheye180;
    private ImageView fisheye360;
    private ImageView fisheyePtz;
    private ImageView fisheyeWideAngle;
    private ImageButton landscape180Button;
    private ImageButton landscape360Button;
    private ImageButton landscapePtzButton;
    private ImageButton landscapeWideAngleButton;

    private Toolbar primaryToolbar, secondaryToolbar;

    /**
     * Static, so every instance reads the host given to the most recently constructed one.
     */
    private static LiveViewLayout host;
    private Handler handler;

    /**
     * host is assigned first because initViews and initToolbar read its toolbars and frames.
     */
    public FisheyeController(LiveViewLayout view) {

        host = view;

        initViews();
        initToolbar();

    }

    /**
     * Copies the image adjustments field by field, so the player gets its own copy of the layout's
     * values; a field added to the params class must also be copied here.
     */
    private PreviewParams convertParams(PreviewParams params) {
        PreviewParams param = new PreviewParams();
        param.setSharpness(params.getSharpness());
        param.setSmoothing(params.getSmoothing());
        param.setGain(params.getGain());
        param.setContrast(params.getContrast());
        param.setSaturation(params.getSaturation());
        param.setHue(params.getHue());
        param.setNoiseThreshold(params.getNoiseThreshold());
        param.setBrightness(params.getBrightness());

        return param;
    }



    /**
     * Per-mode flags. At most one is true, because enabling any mode first runs resetModeButtons.
     */
    private boolean is180Active = false;
    private boolean is360Active = false;
    private boolean isWideAngleActive = false;
    private boolean isPtzActive = false;

    private void initViews() {
        // The Handler binds to the looper of the thread running the constructor.
        handler = new Handler();

        primaryToolbar = host.getToolbar();
        secondaryToolbar = host.getLandscapeToolbar();

        // In tablet mode the tablet frame uses the landscape ids, so its views match the same
        // onClick cases.
        if (CustomApplication.getInstance().getNetworkState().isTablet()) {
            fisheyeFrame = host.getTabletFisheyeFrame();
            fisheye180 = (ImageView) fisheyeFrame.findViewById(R.id.landscape_fisheye_180_img);
            fisheye180.setOnClickListener(this);
            fisheye360 = (ImageView) fisheyeFrame.findViewById(R.id.landscape_fisheye_360_img);
            fisheye360.setOnClickListener(this);
            fisheyeWideAngle = (ImageView) fisheyeFrame.findViewById(R.id.landscape_fisheye_wideangle_img);
            fisheyeWideAngle.setOnClickListener(this);
            fisheyePtz = (ImageView) fisheyeFrame.findViewById(R.id.landscape_fisheye_ptz_img);
            fisheyePtz.setOnClickListener(this);
        } else {
            fisheyeFrame = host.getFisheyeFrame();
            fisheye180 = (ImageView) fisheyeFrame.findViewById(R.id.fisheye_180);
            fisheye180.setOnClickListener(this);
            fisheye360 = (ImageView) fisheyeFrame.findViewById(R.id.fisheye_360);
            fisheye360.setOnClickListener(this);
            fisheyeWideAngle = (ImageView) fisheyeFrame.findViewById(R.id.fisheye_wideangle);
            fisheyeWideAngle.setOnClickListener(this);
            fisheyePtz = (ImageView) fisheyeFrame.findViewById(R.id.fisheye_ptz);
            fisheyePtz.setOnClickListener(this);
        }

        // The landscape frame is bound in both branches. On a tablet its ids match the tablet
        // frame's, so clicks from either frame land in the same onClick case.
        landscapeFisheyeFrame = host.getLandscapeFisheyeFrame();
        landscape180Button = (ImageButton) landscapeFisheyeFrame.findViewById(R.id.landscape_fisheye_180_img);
        landscape180Button.setOnClickListener(this);
        landscape360Button = (ImageButton) landscapeFisheyeFrame.findViewById(R.id.landscape_fisheye_360_img);
        landscape360Button.setOnClickListener(this);
        landscapeWideAngleButton = (ImageButton) landscapeFisheyeFrame.findViewById(R.id.landscape_fisheye_wideangle_img);
        landscapeWideAngleButton.setOnClickListener(this);
        landscapePtzButton = (ImageButton) landscapeFisheyeFrame.findViewById(R.id.landscape_fisheye_ptz_img);
        landscapePtzButton.setOnClickListener(this);
    }

    private void initToolbar() {
        Toolbar.ToolbarListener listener = new Toolbar.ToolbarListener() {
            @Override
            public void onItemClick(Toolbar.ToolbarItem item) {
                // Clicks before any play item is set are ignored; toggleFisheye does the playing
                // check.
                if (playItem != null && item.getItemData().getType() == Toolbar.ToolbarItemType.FISHEYE) {
                    toggleFisheye();
                }
            }
        };

        primaryToolbar.addToolbarListener(listener);
        secondaryToolbar.addToolbarListener(listener);
    }

    private void setFisheyeActive(boolean active) {
        fisheyeActive = active;
    }

    /**
     * Turning off skips every check. Turning on needs a playing item, no capture in progress and
     * device type 0; other device types do nothing.
     */
    private void toggleFisheye() {
        if (isFisheyeActive()) {
            disableFisheye();
        } else {
            if (playItem == null || playItem.getState() != PlayItem.PlayState.PLAYING) {
                return;
            }

            if (PreviewManager.getInstance().isCapturing(playItem.getContainer().getSurfaceView())) {
                ToastUtil.showToast(host.getContext(), R.string.kNotSupportCaptureAndEnlargeAndFisheye, 0);
                return;
            }

            // Only device type 0 goes on, and its stream and channel are cast to DeviceSession and
            // LocalChannel. onPlayItemChanged hides the button for type 1.
            if (playItem.getStreamInfo().getDeviceType() == 0) {
                DeviceSession ds = (DeviceSession) playItem.getStreamInfo();
                LocalChannel ch = (LocalChannel) playItem.getChannelInfo();
                fisheyeMode = MountTypeProvider.getInstance().countRecords(ds, ch);

                // Mode 3 shows the channel's status with the last error and leaves fisheye off.
                if (fisheyeMode == 3) {
                    ViewUtils.showStatusWithError(playItem, playItem.getStreamInfo().getName(),
                            playItem.getChannelInfo().getTitle(), hik.pm.gaia.error.base.ErrorDispatcher.getLastError(), true);
                } else {
                    enableFisheye();

                    // Runs after enabling so the mode buttons match the mode just read. It runs
                    // even when enableFisheye skipped activation because the item stopped playing.
                    updateButtonStates();
                }
            }
        }
    }

    /**
     * The layout's fisheye flag and mode are set before the play-state check. A stopped item
     * therefore gets them without the window, toolbar and touch changes below.
     */
    private void enableFisheye() {
        fishEyeLayout = playItem.getContainer().getWindowSurfaceViewBG();
        fishEyeLayout.setFishEyeOpen(true);
        fishEyeLayout.setFishEyeMode(fisheyeMode);

        if (playItem.getState() == PlayItem.PlayState.PLAYING) {
            // Saved before the switch to mode 1 below, so disableFisheye can return to it.
            savedWindowMode = host.getWindowGroup().getWindowMode();
            enlargeController.onFisheyeShow();

            setFisheyeActive(true);
            setControlsVisible(true);

            if(host.getWindowGroup().getWindowMode() > 1) {
                host.getWindowGroup().setWindowMode(1);
            }
            // Both toolbars show the button as selected, so switching orientation keeps the state
            // visible.
            primaryToolbar.setItemSelected(Toolbar.ToolbarItemType.FISHEYE, true);
            secondaryToolbar.setItemSelected(Toolbar.ToolbarItemType.FISHEYE, true);

            host.getWindowGroup().setIsTouchEnable(false);
        }
    }

    /**
     * Clears the selection on both button sets and all four flags, leaving no display mode active.
     */
    private void resetModeButtons() {
        setButton180Selected(false);
        setButton360Selected(false);
        setPtzSelected(false);
        setWideAngleSelected(false);

        set180Active(false);
        set360Active(false);
        setPtzActive(false);
        setWideAngleActive(false);
    }

    /**
     * Enables every button, then disables some by mount type: 0 or 1 turns off wide angle, and 2
     * turns off 180 and 360. PTZ always stays enabled, and any other value leaves all buttons on.
     */
    public void updateButtonStates() {
        fisheye180.setEnabled(true);
        fisheye360.setEnabled(true);
        fisheyeWideAngle.setEnabled(true);
        landscape180Button.setEnabled(true);
        landscape360Button.setEnabled(true);
        landscapeWideAngleButton.setEnabled(true);

        if (fisheyeMode == 0 || fisheyeMode == 1) {

            fisheyeWideAngle.setEnabled(false);
            landscapeWideAngleButton.setEnabled(false);
        } else if (fisheyeMode == 2) {

            fisheye180.setEnabled(false);
            fisheye360.setEnabled(false);
            landscape180Button.setEnabled(false);
            landscape360Button.setEnabled(false);
        }
    }

    public void setSavedWindowMode(int windowMode) {
        savedWindowMode = windowMode;
    }

    public void setEnlargeController(FisheyeStateListener controller) {
        enlargeController = controller;
    }

    /**
     * Set only through onPlayItemChanged; every toggle and click reads it at the moment it runs.
     */
    private PlayItem playItem;
    /**
     * For a null item with fisheye on, fisheye is disabled before playItem is replaced, so the old
     * item's layout and surface are reset. For a non-null item the disables below run after
     * assignment and act on the new item.
     */
    public void onPlayItemChanged(PlayItem newItem) {
        if (null == newItem && isFisheyeActive()) {
            disableFisheye();
        }
        playItem = newItem;

        if (null != newItem && newItem.getState() == PlayItem.PlayState.PLAYING) {
            // Device type 1 hides the button. Other types hide it only for a LocalChannel numbered
            // 3, which also turns fisheye off; otherwise the button is shown.
            if (playItem.getStreamInfo().getDeviceType() == 1) {
                primaryToolbar.setItemVisible(Toolbar.ToolbarItemType.FISHEYE, false);
                secondaryToolbar.setItemVisible(Toolbar.ToolbarItemType.FISHEYE, false);
            } else {
                BaseChannel ch = newItem.getChannelInfo();
                if (ch instanceof LocalChannel && ch.getChannelNo() == 3) {
                    primaryToolbar.setItemVisible(Toolbar.ToolbarItemType.FISHEYE, false);
                    secondaryToolbar.setItemVisible(Toolbar.ToolbarItemType.FISHEYE, false);

                    if (isFisheyeActive()) {
                        disableFisheye();
                    }
                } else {
                    primaryToolbar.setItemVisible(Toolbar.ToolbarItemType.FISHEYE, true);
                    secondaryToolbar.setItemVisible(Toolbar.ToolbarItemType.FISHEYE, true);
                }
            }
        } else {
            // A stopped or null item still shows the button, but any active fisheye is turned off.
            primaryToolbar.setItemVisible(Toolbar.ToolbarItemType.FISHEYE, true);
            secondaryToolbar.setItemVisible(Toolbar.ToolbarItemType.FISHEYE, true);

            if (isFisheyeActive()) {
                disableFisheye();
            }
        }
    }

    /**
     * A phone held sideways shows selection only on the landscape button, otherwise only the frame's
     * own one does. The other button is always cleared.
     */
    public void setButton180Selected(boolean checked){
        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            landscape180Button.setSelected(checked);
            fisheye180.setSelected(false);
        } else {
            fisheye180.setSelected(checked);
            landscape180Button.setSelected(false);
        }
    }

    /**
     * Returns without changes when no item is set, so the flags and buttons then stay as they
     * were.
     */
    public void disableFisheye() {
        if (playItem == null) {
            return;
        }

        fishEyeLayout = playItem.getContainer().getWindowSurfaceViewBG();
        fishEyeLayout.setFishEyeOpen(false);

        // Restored only while the group is still in mode 1, so a mode changed in the meantime is
        // kept.
        if (host.getWindowGroup().getWindowMode() == 1) {
            host.getWindowGroup().setWindowMode(savedWindowMode);
        }

        // Fisheye mode 0 is also what each mode button sends when it is switched off.
        PreviewManager.getInstance().setFisheyeMode(playItem.getContainer().getSurfaceView(), 0);

        enlargeController.onFisheyeHide();

        setFisheyeActive(false);
        setControlsVisible(false);
        resetModeButtons();

        primaryToolbar.setItemSelected(Toolbar.ToolbarItemType.FISHEYE, false);
        secondaryToolbar.setItemSelected(Toolbar.ToolbarItemType.FISHEYE, false);

        host.getWindowGroup().setIsTouchEnable(true);
    }

    public void setButton360Selected(boolean checked){
        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            landscape360Button.setSelected(checked);
            fisheye360.setSelected(false);
        } else {
            fisheye360.setSelected(checked);
            landscape360Button.setSelected(false);
        }
    }

    public void setWideAngleSelected(boolean checked){
        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            landscapeWideAngleButton.setSelected(checked);
            fisheyeWideAngle.setSelected(false);
        } else {
            fisheyeWideAngle.setSelected(checked);
            landscapeWideAngleButton.setSelected(false);
        }
    }

    public boolean isFisheyeActive(){
        return fisheyeActive;
    }

    public int getSavedWindowMode() {
        return savedWindowMode;
    }

    public void setPtzSelected(boolean checked){
        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            landscapePtzButton.setSelected(checked);
            fisheyePtz.setSelected(false);
        } else {
            fisheyePtz.setSelected(checked);
            landscapePtzButton.setSelected(false);
        }
    }

    /**
     * A phone held sideways uses the landscape frame; otherwise the fisheye frame (the tablet frame
     * in tablet mode) shows together with the PTZ pop frame.
     */
    public void setControlsVisible(boolean visible) {
        // Orientation is read on each call, so the frame shown or hidden is the one for the
        // orientation at that moment.
        boolean isLandscape = CustomApplication.getInstance().getNetworkState().isLandscape();

        if (visible) {
            if(isLandscape) {
                landscapeFisheyeFrame.setVisibility(View.VISIBLE);
            } else {
                host.getPtzPopFrame().setVisibility(View.VISIBLE);
                fisheyeFrame.setVisibility(View.VISIBLE);
            }
        } else {
            if(isLandscape) {
                landscapeFisheyeFrame.setVisibility(View.GONE);
            } else {
                host.getPtzPopFrame().setVisibility(View.GONE);
                fisheyeFrame.setVisibility(View.GONE);
            }
        }
    }

    public boolean is180ModeActive() {
        return is180Active;
    }

    public void set180Active(boolean active) {
        is180Active = active;
    }

    public boolean is360ModeActive(){
        return is360Active;
    }

    public void set360Active(boolean active){
        is360Active = active;
    }

    public boolean isWideAngleModeActive(){
        return isWideAngleActive;
    }

    public void setWideAngleActive(boolean active){
        isWideAngleActive = active;
    }

    public boolean isPtzModeActive(){
        return isPtzActive;
    }

    public void setPtzActive(boolean active){
        isPtzActive = active;
    }

    @Override
    public void onClick(View v) {
        // Mode buttons do nothing unless the current item is playing; fisheyeActive is not checked
        // here.
        if (playItem == null || playItem.getState() != PlayItem.PlayState.PLAYING) {
            return;
        }

        // Each case pairs the portrait id with the landscape and tablet id.
        switch (v.getId()) {
            case R.id.fisheye_180:
            case R.id.landscape_fisheye_180_img:
                // Clicking the active mode again switches the surface back to fisheye mode 0 and
                // clears only this mode.
                if (is180Active) {
                    PreviewManager.getInstance().setFisheyeMode(playItem.getContainer().getSurfaceView(), 0);

                    setButton180Selected(false);
                    set180Active(false);
                } else {
                    // Clears whichever mode was active, on both button sets, before selecting this
                    // one.
                    resetModeButtons();

                    setButton180Selected(true);
                    set180Active(true);

                    // Mount type 0 sends 5 and type 1 sends 7. Type 2 sends nothing, and
                    // updateButtonStates keeps this button disabled for it.
                    if (fisheyeMode == 0) {
                        PreviewManager.getInstance().setFisheyeMode(playItem.getContainer().getSurfaceView(), 5);
                    } else if (fisheyeMode == 1) {
                        PreviewManager.getInstance().setFisheyeMode(playItem.getContainer().getSurfaceView(), 7);
                    }
                }
                break;
            case R.id.fisheye_360:
            case R.id.landscape_fisheye_360_img:
                if (is360Active) {
                    PreviewManager.getInstance().setFisheyeMode(playItem.getContainer().getSurfaceView(), 0);

                    setButton360Selected(false);
                    set360Active(false);
                } else {
                    resetModeButtons();

                    setButton360Selected(true);
                    set360Active(true);

                    // Mount type 0 sends 4 and type 1 sends 6, while type 2 sends nothing.
                    if (fisheyeMode == 0) {
                        PreviewManager.getInstance().setFisheyeMode(playItem.getContainer().getSurfaceView(), 4);
                    } else if (fisheyeMode == 1) {
                        PreviewManager.getInstance().setFisheyeMode(playItem.getContainer().getSurfaceView(), 6);
                    }
                }
                break;
            case R.id.fisheye_ptz:
            case R.id.landscape_fisheye_ptz_img:
                if (isPtzActive) {
                    PreviewManager.getInstance().setFisheyeMode(playItem.getContainer().getSurfaceView(), 0);

                    setPtzSelected(false);
                    setPtzActive(false);
                } else {
                    resetModeButtons();

                    setPtzSelected(true);
                    setPtzActive(true);

                    // convertParams copies the values from each arrow and zoom action, which are
                    // then applied to the current item's surface. The listeners read playItem when
                    // they fire, not when they are registered.
                    fishEyeLayout.setOnFishEyeArrowActionListener(new FishEyeLinearLayout.ArrowActionListener() {
                        @Override
                        public void onArrowAction(PreviewParams params) {
                            PreviewParams param = convertParams(params);
                            PreviewManager.getInstance().applyOptions(playItem.getContainer().getSurfaceView(), param);
                        }
                    });

                    fishEyeLayout.setOnFishEyeZoomActionListener(new FishEyeLinearLayout.ZoomActionListener() {
                        @Override
                        public void onZoomAction(PreviewParams params) {
                            PreviewParams param = convertParams(params);
                            PreviewManager.getInstance().applyOptions(playItem.getContainer().getSurfaceView(), param);
                        }
                    });

                    // Each mount type has its own PTZ mode: 0 sends 1, 1 sends 2 and 2 sends 3.
                    if (fisheyeMode == 0) {
                        PreviewManager.getInstance().setFisheyeMode(playItem.getContainer().getSurfaceView(), 1);
                    } else if (fisheyeMode == 1) {
                        PreviewManager.getInstance().setFisheyeMode(playItem.getContainer().getSurfaceView(), 2);
                    } else if (fisheyeMode == 2) {
                        PreviewManager.getInstance().setFisheyeMode(playItem.getContainer().getSurfaceView(), 3);
                    }

                    // The layout's current values are applied right after the mode switch, so the
                    // view matches them before any arrow or zoom action.
                    PreviewParams param = convertParams(fishEyeLayout.getParams());
                    PreviewManager.getInstance().applyOptions(playItem.getContainer().getSurfaceView(), param);
                }
                break;
            case R.id.fisheye_wideangle:
            case R.id.landscape_fisheye_wideangle_img:
                if (isWideAngleActive) {
                    PreviewManager.getInstance().setFisheyeMode(playItem.getContainer().getSurfaceView(), 0);

                    setWideAngleSelected(false);
                    setWideAngleActive(false);
                } else {
                    resetModeButtons();

                    setWideAngleSelected(true);
                    setWideAngleActive(true);

                    // Only mount type 2 sends mode 8; updateButtonStates disables this button for
                    // types 0 and 1.
                    if (fisheyeMode == 2) {
                        PreviewManager.getInstance().setFisheyeMode(playItem.getContainer().getSurfaceView(), 8);
                    }
                }
                break;
            default:
                break;
        }
    }
}
