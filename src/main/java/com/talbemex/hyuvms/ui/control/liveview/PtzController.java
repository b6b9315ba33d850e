/*
 * Runs the pan-tilt-zoom (PTZ) controls of a live-view layout. It wires the toolbars, the phone,
 * tablet and landscape panel buttons, the press-and-hold add/subtract buttons and three digit
 * wheels, and turns user input into numeric commands for the selected PlayItem. Most commands pass
 * through sendPtzCommand, which checks play state and channel type and submits a StartPreviewTask
 * to the Scheduler. Results come back through onPreviewFinished, which reports failures and tracks
 * auto rotation. Preset commands go through PreviewManager on a worker thread. Toolbar PTZ clicks
 * do nothing until setChannel supplies a channel, and startPtz and stopPtz call the listener from
 * setStateListener, so it has to be set first.
 */
package com.talbemex.hyuvms.ui.control.liveview;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.playback.queue.PreviewManager;
import com.talbemex.hyuvms.business.preview2.StartPreviewTask;
import com.talbemex.hyuvms.scheduler.Command;
import com.talbemex.hyuvms.scheduler.Scheduler;
import com.talbemex.hyuvms.entity.channel.BaseChannel;
import com.talbemex.hyuvms.entity.channel.DeviceChannel;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.ui.component.PTZPopFrame;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.component.wheel.NumberPicker;
import com.talbemex.hyuvms.ui.component.wheel.WheelAdapter;
import com.talbemex.hyuvms.ui.control.dialog.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PtzController implements
        View.OnClickListener,
        StartPreviewTask.PreviewCallback,
        PTZPopFrame.OnArrowActionListener,
        PTZPopFrame.OnZoomActionListener {

    public interface PtzStateListener {
        void onPtzStarted(PlayItem channel);
        void onPtzStopped(PlayItem channel);
    }

    public interface PickerChangeListener {
        void onValueChanged();
    }

    /**
     * Source of the toolbars, PTZ frames, window group and context that this controller drives.
     */
    private LiveViewLayout controller;
    private PickerChangeListener pickerListener;
    private Toolbar.ToolbarListener toolbarListener;
    private View.OnTouchListener touchListener;
    private PtzStateListener stateListener;

    /**
     * Created in initViews; every result and state change reaches the views through posts to it.
     */
    private Handler handler;
    private Toolbar mainToolbar;
    private Toolbar sideToolbar;
    /**
     * Currently selected item; most command paths dereference it, and toolbar clicks are ignored
     * while it is null.
     */
    private PlayItem channel;

    //PTZ PANEL
    private ImageView autoImage;
    private ImageView apertureImage;
    private ImageView presetPointImage;
    private ImageView focalLengthImage;
    private ImageView focusImage;

    private ImageButton landscapeAutoButton;
    private ImageButton landscapeApertureButton;
    private ImageButton landscapePresetButton;
    private ImageButton landscapeFocalLengthButton;
    private ImageButton landscapeFocusButton;

    private RelativeLayout ptzPopLayout;
    private LinearLayout ptzPopPanel;
    private LinearLayout focalLengthFrame;
    private LinearLayout focusFrame;
    private LinearLayout apertureFrame;
    private LinearLayout presetFrame;

    private ImageButton focalLengthAddButton;
    private ImageButton focalLengthSubtractButton;
    private ImageButton focusAddButton;
    private ImageButton focusSubtractButton;
    private ImageButton apertureAddButton;
    private ImageButton apertureSubtractButton;
    private Button presetGetButton;
    private Button presetSetButton;
    private Button presetDelButton;

    private NumberPicker hundredPicker;
    private NumberPicker tenPicker;
    private NumberPicker onePicker;

    /**
     * Despite the name, on phones this holds the phone PTZ frame, so both device kinds share the
     * code that shows and hides it.
     */
    private LinearLayout tabletPtzLayout;
    private LinearLayout landscapePtzLayout;

    /**
     * Set only on the handler thread from onAutoStateChanged, and cleared directly by stopPtz;
     * every manual input checks it to stop auto rotation first.
     */
    private boolean autoRunning = false;
    private boolean ptzActive = false;
    /**
     * At most one of these four panel flags is true after an onClick, because opening one panel
     * first runs hideAllPanels.
     */
    private boolean focalLengthOpen = false;
    private boolean focusOpen = false;
    private boolean apertureOpen = false;
    private boolean presetOpen = false;

    /**
     * Window mode captured by startPtz before it forces single-window mode, and restored by
     * stopPtz.
     */
    private int savedWindowMode;

    /**
     * Static, so the count is shared by all controllers; it counts PtzCommandTasks that have been
     * posted but have not run yet.
     */
    private static int pendingPtzCommandCount = 0;
    /**
     * Separate counter for RetryCommandTasks, so delayed zoom stops and delayed arrow commands do
     * not cancel each other.
     */
    private static int pendingRetryCommandCount = 0;

    public PtzController(LiveViewLayout controller) {
        this.controller = controller;
        // Must run before initViews, which registers toolbarListener, touchListener and
        // pickerListener on the views; in the other order null listeners would be registered.
        initListeners();
        initViews();
    }

    private void initViews() {
        // A Handler made with no arguments binds to the Looper of the thread that runs the
        // constructor, so every later post runs on that thread.
        this.handler = new Handler();
        this.mainToolbar = controller.getToolbar();
        this.sideToolbar = controller.getLandscapeToolbar();
        mainToolbar.addToolbarListener(toolbarListener);
        sideToolbar.addToolbarListener(toolbarListener);

        // Phones and tablets use different frame and view ids, but both end up in the same fields,
        // so the rest of the class does not branch on device kind.
        if (CustomApplication.getInstance().getNetworkState().isTablet()) {
            tabletPtzLayout = controller.getTabletPtzFrame();
            autoImage = (ImageView) tabletPtzLayout.findViewById(R.id.tablet_ptz_auto_img);
            autoImage.setOnClickListener(this);
            focalLengthImage = (ImageView) tabletPtzLayout.findViewById(R.id.tablet_ptz_focal_length_img);
            focalLengthImage.setOnClickListener(this);
            focusImage = (ImageView) tabletPtzLayout.findViewById(R.id.tablet_ptz_focus_img);
            focusImage.setOnClickListener(this);
            apertureImage = (ImageView) tabletPtzLayout.findViewById(R.id.tablet_ptz_aperture_img);
            apertureImage.setOnClickListener(this);
            presetPointImage = (ImageView) tabletPtzLayout.findViewById(R.id.tablet_ptz_preset_point_img);
            presetPointImage.setOnClickListener(this);
        } else {
            tabletPtzLayout = controller.getPtzFrame();
            autoImage = (ImageView) tabletPtzLayout.findViewById(R.id.ptz_auto);
            autoImage.setOnClickListener(this);
            focalLengthImage = (ImageView) tabletPtzLayout.findViewById(R.id.ptz_focal_length);
            focalLengthImage.setOnClickListener(this);
            focusImage = (ImageView) tabletPtzLayout.findViewById(R.id.ptz_focus);
            focusImage.setOnClickListener(this);
            apertureImage = (ImageView) tabletPtzLayout.findViewById(R.id.ptz_aperture);
            apertureImage.setOnClickListener(this);
            presetPointImage = (ImageView) tabletPtzLayout.findViewById(R.id.ptz_preset_point);
            presetPointImage.setOnClickListener(this);
        }

        landscapePtzLayout = controller.getLandscapePtzFrame();
        landscapeAutoButton = (ImageButton) landscapePtzLayout.findViewById(R.id.landscape_ptz_auto_img);
        landscapeAutoButton.setOnClickListener(this);
        landscapeFocalLengthButton = (ImageButton) landscapePtzLayout.findViewById(R.id.landscape_ptz_focal_length_img);
        landscapeFocalLengthButton.setOnClickListener(this);
        landscapeFocusButton = (ImageButton) landscapePtzLayout.findViewById(R.id.landscape_ptz_focus_img);
        landscapeFocusButton.setOnClickListener(this);
        landscapeApertureButton = (ImageButton) landscapePtzLayout.findViewById(R.id.landscape_ptz_aperture_img);
        landscapeApertureButton.setOnClickListener(this);
        landscapePresetButton = (ImageButton) landscapePtzLayout.findViewById(R.id.landscape_ptz_preset_point_img);
        landscapePresetButton.setOnClickListener(this);

        ptzPopLayout = controller.getPtzPopFrame();
        ptzPopLayout.setOnClickListener(this);
        ptzPopPanel = (LinearLayout) ptzPopLayout.findViewById(R.id.ptz_pop_panel);
        focalLengthFrame = (LinearLayout) ptzPopLayout.findViewById(R.id.ptz_pop_focal_length_frame);
        focalLengthAddButton = (ImageButton) ptzPopLayout.findViewById(R.id.ptz_pop_focal_length_add);
        focalLengthSubtractButton = (ImageButton) ptzPopLayout.findViewById(R.id.ptz_pop_focal_length_subtract);
        // Touch rather than click listeners, so a press starts the motion and a release or cancel
        // stops it.
        focalLengthAddButton.setOnTouchListener(touchListener);
        focalLengthSubtractButton.setOnTouchListener(touchListener);

        focusFrame = (LinearLayout) ptzPopLayout.findViewById(R.id.ptz_pop_focus_frame);
        focusAddButton = (ImageButton) ptzPopLayout.findViewById(R.id.ptz_pop_focus_add);
        focusSubtractButton = (ImageButton) ptzPopLayout.findViewById(R.id.ptz_pop_focus_subtract);
        focusAddButton.setOnTouchListener(touchListener);
        focusSubtractButton.setOnTouchListener(touchListener);

        apertureFrame = (LinearLayout) ptzPopLayout.findViewById(R.id.ptz_pop_aperture_frame);
        apertureAddButton = (ImageButton) ptzPopLayout.findViewById(R.id.ptz_pop_aperture_add);
        apertureSubtractButton = (ImageButton) ptzPopLayout.findViewById(R.id.ptz_pop_aperture_subtract);
        apertureAddButton.setOnTouchListener(touchListener);
        apertureSubtractButton.setOnTouchListener(touchListener);

        presetFrame = (LinearLayout) ptzPopLayout.findViewById(R.id.ptz_pop_preset_frame);
        // The hundreds wheel covers 0 to 2 and the other two cover 0 to 9, so the wheels can show
        // 0 to 299; pickerListener pulls the value back into 1 to 256.
        hundredPicker = (NumberPicker) ptzPopLayout.findViewById(R.id.hundred_picker_view);
        hundredPicker.setAdapter(new WheelAdapter(0, 2, "%d"));
        hundredPicker.setCyclic(true);
        hundredPicker.addChangeListener(pickerListener);
        tenPicker = (NumberPicker) ptzPopLayout.findViewById(R.id.ten_picker_view);
        tenPicker.setAdapter(new WheelAdapter(0, 9, "%d"));
        tenPicker.setCyclic(true);
        tenPicker.addChangeListener(pickerListener);
        onePicker = (NumberPicker) ptzPopLayout.findViewById(R.id.one_picker_view);
        onePicker.setAdapter(new WheelAdapter(0, 9, "%d"));
        onePicker.setCyclic(true);
        onePicker.addChangeListener(pickerListener);
        presetGetButton = (Button) ptzPopLayout.findViewById(R.id.ptz_pop_preset_get);
        presetGetButton.setOnClickListener(this);
        presetSetButton = (Button) ptzPopLayout.findViewById(R.id.ptz_pop_preset_set);
        presetSetButton.setOnClickListener(this);
        presetDelButton = (Button) ptzPopLayout.findViewById(R.id.ptz_pop_preset_del);
        presetDelButton.setOnClickListener(this);
    }

    private void initListeners() {
        // Only PTZ-type toolbar items are handled; other item types pass through untouched.
        toolbarListener = new Toolbar.ToolbarListener() {
            @Override
            public void onItemClick(Toolbar.ToolbarItem item) {
                if (channel == null) {
                    return;
                }

                if (item.getItemData().getType() == Toolbar.ToolbarItemType.PTZ) {
                    togglePtz();
                }
            }
        };

        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs for every touch event, including moves; move events compute a code but send
                // nothing.
                int direction;

                // stop the auto rotation before any manual command
                if (isAutoRunning()) {
                    // While the auto flag is set, each event here sends another stop for command
                    // 0, until onPreviewFinished clears the flag.
                    sendPtzCommand(0, true, 2, channel);
                }

                direction = toCommandCode(v.getId());
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sendPtzCommand(direction, false, 2, channel);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    sendPtzCommand(direction, true, 2, channel);
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling,
                // such as its pressed state, still runs.
                return false;
            }
        };

        pickerListener = new PickerChangeListener() {
            @Override
            public void onValueChanged() {
                // Example: wheels at 2, 7, 0 give 270, which is above 256, so they snap to 2, 5,
                // 6; wheels at 0, 0, 0 give 0 and snap to 0, 0, 1.
                int presetValue = hundredPicker.getCurrentItem() * 100
                        + tenPicker.getCurrentItem() * 10 + onePicker.getCurrentItem();
                // Both snap targets are inside 1 to 256, so if setting the wheels calls this
                // listener again, no further change follows.
                if (presetValue > 256) {
                    hundredPicker.setCurrentItem(2, true);
                    tenPicker.setCurrentItem(5, true);
                    onePicker.setCurrentItem(6, true);
                } else if (presetValue < 1) {
                    hundredPicker.setCurrentItem(0, true);
                    tenPicker.setCurrentItem(0, true);
                    onePicker.setCurrentItem(1, true);
                }
            }
        };
    }

    // Maps an arrow index of the pop frame to its PTZ command code.
    private static int toDirectionCode(int command) {
        // Arrow indices 0 to 7 map one-to-one onto codes 1 to 8; any other index gives -1, which
        // sendPtzCommand still submits but for which it updates no arrows.
        switch (command) {
            case 0:
                return 4;
            case 1:
                return 8;
            case 2:
                return 2;
            case 3:
                return 6;
            case 4:
                return 3;
            case 5:
                return 5;
            case 6:
                return 1;
            case 7:
                return 7;
            default:
                return -1;
        }
    }

    /**
     * Maps a view id to a command code. Only the six add/subtract buttons use it through
     * touchListener, and only the three preset buttons through onClick; any other id gives -1.
     */
    private int toCommandCode(int direction) {
        int resultCode;

        switch (direction) {
            //ZOOM NEAR AND FAR
            case R.id.ptz_pop_focal_length_add:
                resultCode = 9;
                break;
            case R.id.ptz_pop_focal_length_subtract:
                resultCode = 10;
                break;
            //FOCUS NEAR AND FAR
            case R.id.ptz_pop_focus_add:
                resultCode = 11;
                break;
            case R.id.ptz_pop_focus_subtract:
                resultCode = 12;
                break;
            //APERTURE FORWARD AND REVERSAL
            case R.id.ptz_pop_aperture_add:
                resultCode = 13;
                break;
            case R.id.ptz_pop_aperture_subtract:
                resultCode = 14;
                break;
            //SET GET AND DEL PRESET POINT
            case R.id.ptz_pop_preset_set:
                resultCode = 19;
                break;
            case R.id.ptz_pop_preset_get:
                resultCode = 21;
                break;
            case R.id.ptz_pop_preset_del:
                resultCode = 20;
                break;
            case R.id.ptz_auto:
                resultCode = 0;
                break;
            default:
                resultCode = -1;
        }
        return resultCode;
    }

    /**
     * ptzActive alone decides the branch; it changes only when startPtz or stopPtz actually do
     * their work.
     */
    private void togglePtz() {
        if (isPtzActive()) {
            stopPtz();
        } else {
            startPtz();
        }
    }

    /**
     * Does nothing unless the channel is playing, so ptzActive stays false and the next toolbar
     * click tries to start again.
     */
    private void startPtz() {
        PlayItem channel = this.channel;

        if (channel.getState() == PlayItem.PlayState.PLAYING) {
            // Saved before the mode change below, so stopPtz can return to the layout the user
            // had.
            savedWindowMode = controller.getWindowGroup().getWindowMode();
            stateListener.onPtzStarted(channel);
            setPtzActive(true);
            setPopPanelVisible(true);

            // Any multi-window mode is reduced to mode 1 while PTZ is active; for example a mode
            // of 4 is saved and replaced by 1.
            if (controller.getWindowGroup().getWindowMode() > 1) {
                controller.getWindowGroup().changeWindowMode(1);
            }

            mainToolbar.setItemSelected(Toolbar.ToolbarItemType.PTZ, true);
            sideToolbar.setItemSelected(Toolbar.ToolbarItemType.PTZ, true);
            // Window touch is turned off so gestures on the video go to the PTZ controls and not
            // to window switching.
            controller.getWindowGroup().setIsTouchEnable(false);
        }
    }

    /**
     * On tablets the pop layout stays where it is; only phones hide it here.
     */
    public void hidePopPanel() {
        if (!CustomApplication.getInstance().getNetworkState().isTablet()) {
            ptzPopLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears both the visible frames and the open flags, so the toggles in onClick see every panel
     * as closed afterwards.
     */
    private void hideAllPanels() {
        setFocalLengthPanel(false);
        setFocusPanel(false);
        setAperturePanel(false);
        setPresetPanel(false);

        setFocalLengthOpen(false);
        setFocusOpen(false);
        setApertureOpen(false);
        setPresetOpen(false);

        hidePopPanel();
    }

    /**
     * The mode is restored only if the group is still in mode 1; a mode changed by the user during
     * PTZ is kept.
     */
    public void stopPtz() {
        if (this.channel != null) {
            if (controller.getWindowGroup().getWindowMode() == 1) {
                controller.getWindowGroup().changeWindowMode(savedWindowMode);
            }
            stateListener.onPtzStopped(this.channel);
            setPtzActive(false);
            hideAllPanels();
            setPopPanelVisible(false);
            // Clears the auto flag locally without sending a stop command for auto rotation.
            setAutoRunning(false);
            updateAutoSelected(false);
            mainToolbar.setItemSelected(Toolbar.ToolbarItemType.PTZ, false);
            sideToolbar.setItemSelected(Toolbar.ToolbarItemType.PTZ, false);
            controller.getWindowGroup().setIsTouchEnable(true);
        }
    }

    /**
     * Submits one PTZ command as a StartPreviewTask on the Scheduler, with this controller as the
     * callback that receives onPreviewFinished.
     */
    private void sendPtzCommand(int command, boolean stop, int speed, final PlayItem channel) {
        // The stop flag goes into StartPreviewTask's second argument, and onPreviewFinished later
        // gets a matching pause flag.
        boolean retry = stop;

        if (PlayItem.PlayState.PLAYING != channel.getState()) {
            return;
        }

        // device channels only accept directions, zoom and stop commands
        if (channel.getChannelInfo() instanceof DeviceChannel
                && command > 4 && command != 10
                && command != 9 && !stop) {
                return;
        }

        StartPreviewTask task = new StartPreviewTask(channel.getContainer().getSurfaceView(),
                retry, command, speed, this);

        Command ptzCommand = new Command(Command.Kind.PTZ, false, task);
        ArrayList<Command> commands = new ArrayList<>();
        commands.add(ptzCommand);
        Scheduler.getInstance().submit(commands);

        // The on-screen arrows change as soon as the command is submitted, not when the device
        // answers; codes 1 to 8 update the direction arrows and 9 and 10 the add/subtract arrows.
        switch (command) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                channel.getContainer().updateArrows(stop, command);
                break;
            case 9:
            case 10:
                channel.getContainer().updateAddSubArrows(stop, command);
                break;
        }
    }

    private void showCommandResult(final hik.pm.gaia.error.base.ErrorPair error) {
        // Posted so the error view is updated on the handler's thread, because the preset worker
        // thread also calls this.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The channel field is read when the post runs, not when the error happened, so a
                // channel switched in between gets the status.
                ViewUtils.showStatusWithError(PtzController.this.channel,
                        channel.getStreamInfo().getName(),
                        channel.getChannelInfo().getTitle(),
                        error,
                        true);
            }
        });
    }

    @Override
    public void onArrowAction(int direction, int speed, boolean stop, boolean abort) {
        int command;

        if (isAutoRunning()) {
            sendPtzCommand(0, true, speed, this.channel);
        }

        command = toDirectionCode(direction);

        // With abort set, the command is delayed 300 ms and dropped if a newer one is scheduled in
        // that time; otherwise it is sent at once.
        if (abort) {
            schedulePtzCommand(command, stop, speed, this.channel);
        } else {
            sendPtzCommand(command, stop, speed, this.channel);
        }
    }

    @Override
    public void onZoomAction(boolean stop) {
        if (isAutoRunning()) {
            sendPtzCommand(0, true, 2, this.channel);
        }

        if (stop) {
            sendPtzCommand(9, false, 2, this.channel);
            scheduleRetryCommand(9, true, 2, this.channel);
        } else {
            sendPtzCommand(10, false, 2, this.channel);
            scheduleRetryCommand(10, true, 2, this.channel);
        }
    }

    /**
     * Runs a preset get, set or delete through PreviewManager.seekTo; for example, get on preset
     * 37 becomes seekTo(surfaceView, 21, 37).
     */
    private void sendPresetCommand(int command, int preset) {
        final int presetCommand = command;
        final int presetArg = preset;

        // The play state is checked here on the calling thread; the worker thread below reads the
        // channel field again when it starts.
        if (PlayItem.PlayState.PLAYING != this.channel.getState()) {
            return;
        }

        // The call runs on a new thread, so seekTo does not block the thread that handled the
        // click.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success =
                        PreviewManager.getInstance().seekTo(channel
                                .getContainer()
                                .getSurfaceView(), presetCommand, presetArg);
                if (!success) {
                    // On failure the last error is fetched on the worker thread and shown through
                    // the handler.
                    showCommandResult(hik.pm.gaia.error.base.ErrorDispatcher.getLastError());
                }
            }
        }).start();
    }

    /**
     * Four controls in each layout follow the argument, while both focal-length buttons are always
     * enabled; setChannel passes false for DeviceChannels, and sendPtzCommand still lets their
     * zoom codes 9 and 10 through.
     */
    void setControlsEnabled(boolean enable) {
        autoImage.setEnabled(enable);
        apertureImage.setEnabled(enable);
        presetPointImage.setEnabled(enable);
        focusImage.setEnabled(enable);
        landscapeFocusButton.setEnabled(enable);
        landscapeAutoButton.setEnabled(enable);
        landscapeApertureButton.setEnabled(enable);
        landscapePresetButton.setEnabled(enable);

        focalLengthImage.setEnabled(true);
        landscapeFocalLengthButton.setEnabled(true);
    }

    /**
     * Places the pop panel above the bottom edge. Landscape uses a fixed dimension, and portrait
     * adds half the screen height left over below the video windows.
     */
    public void adjustPopMargin() {
        int margin;
        int surfaceHeight;
        int adjustMargin;

        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            margin = (int) controller.getContext().getResources().getDimension(R.dimen.landscape_pop_frame_bottom_margin);
        } else {
            surfaceHeight = CustomApplication.getInstance().getNetworkState().getScreenHeight();
            // Example: screen height 1920, window height 600 and window mode 2 give (1920 - 1200 +
            // 1) / 2 = 360 after integer division, added to the portrait dimension.
            adjustMargin = (surfaceHeight - (CustomApplication.getInstance().getNetworkState().getWindowHeight()
                    * controller.getWindowMode()) + (controller.getWindowMode() - 1)) / 2;
            margin = (int) controller.getContext().getResources().getDimension(R.dimen.portrait_pop_frame_bottom_margin)
                    + adjustMargin;
        }

        ((RelativeLayout.LayoutParams) this.ptzPopPanel.getLayoutParams()).bottomMargin = margin;
    }

    // Only the last of several quickly scheduled tasks sends its command.
    public class PtzCommandTask implements Runnable {

        private int command = -1;
        private boolean stop = false;
        private int speed = -1;
        private PlayItem channel;

        /**
         * The count is raised when the task is built, so a task scheduled before an earlier one
         * runs makes the earlier one skip.
         */
        public PtzCommandTask(int command, boolean stop, int speed, PlayItem channel) {
            pendingPtzCommandCount++;
            this.command = command;
            this.stop = stop;
            this.speed = speed;
            this.channel = channel;
        }

        @Override
        public void run() {
            if (pendingPtzCommandCount != 1) {
                pendingPtzCommandCount--;
                return;
            }

            pendingPtzCommandCount--;
            sendPtzCommand(this.command, this.stop, this.speed, this.channel);
        }
    }

    // Only the last of several quickly scheduled tasks sends its command.
    public class RetryCommandTask implements Runnable {

        private int command = -1;
        private boolean stop = false;
        private int speed = -1;
        private PlayItem channel;

        public RetryCommandTask(int command, boolean stop, int speed, PlayItem channel) {
            pendingRetryCommandCount++;
            this.command = command;
            this.stop = stop;
            this.speed = speed;
            this.channel = channel;
        }

        @Override
        public void run() {
            if (pendingRetryCommandCount != 1) {
                pendingRetryCommandCount--;
                return;
            }
            pendingRetryCommandCount--;
            sendPtzCommand(this.command, this.stop, this.speed, this.channel);
        }
    }

    /**
     * The stop and speed arguments are not used: the task is always built with stop true and speed
     * 2.
     */
    public void scheduleRetryCommand(int command, boolean stop, int speed, final PlayItem channel) {
        handler.postDelayed(new RetryCommandTask(command, true, 2, channel), 300);
    }

    /**
     * Unlike the retry variant, this one passes the caller's stop and speed through.
     */
    public void schedulePtzCommand(int command, boolean stop, int speed, final PlayItem channel) {
        handler.postDelayed(new PtzCommandTask(command, stop, speed, channel), 300);
    }

    /**
     * Only the control for the current orientation is marked, so after a rotation the other
     * layout's auto control can show the older state.
     */
    public void updateAutoSelected(boolean selected) {
        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            landscapeAutoButton.setSelected(selected);
        } else {
            autoImage.setSelected(selected);
        }
    }

    /**
     * Both branches post to the handler, so the auto flag and its selected state change together
     * on the handler's thread, whatever thread the callback comes on.
     */
    private void onAutoStateChanged(boolean stopped) {
        if (!stopped) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateAutoSelected(true);
                    setAutoRunning(true);
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateAutoSelected(false);
                    setAutoRunning(false);
                }
            });
        }
    }

    @Override
    public void onPreviewFinished(int command, boolean pause, boolean success, hik.pm.gaia.error.base.ErrorPair error) {
        if (!success && !pause) {
            showCommandResult(error);
        }
        // Only a successful command 0 changes the auto state: a start, with pause false, marks
        // auto as running, and a stop marks it stopped. A failed auto toggle leaves the flag as it
        // was.
        if (command == 0 && success) {
            onAutoStateChanged(pause);
        }
    }

    public void setStateListener(PtzStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Stores the channel first, so even a channel that is not playing becomes the target for later
     * commands.
     */
    public void setChannel(PlayItem channel) {
        this.channel = channel;

        // With no channel or a channel that is not playing, the PTZ item stays enabled and the pop
        // frame listeners are not registered; startPtz then does nothing.
        if (channel == null || channel.getState() != PlayItem.PlayState.PLAYING) {
            mainToolbar.setItemEnabled(Toolbar.ToolbarItemType.PTZ, true);
            sideToolbar.setItemEnabled(Toolbar.ToolbarItemType.PTZ, true);
            return;
        }

        BaseChannel playItem = channel.getChannelInfo();
        // A LocalChannel numbered 3 has its PTZ toolbar item disabled and gets no pop frame
        // listeners.
        if (playItem instanceof LocalChannel && playItem.getChannelNo() == 3) {
            mainToolbar.setItemEnabled(Toolbar.ToolbarItemType.PTZ, false);
            sideToolbar.setItemEnabled(Toolbar.ToolbarItemType.PTZ, false);
        } else {
            if (playItem instanceof DeviceChannel) {
                setControlsEnabled(false);
            } else {
                setControlsEnabled(true);
            }

            mainToolbar.setItemEnabled(Toolbar.ToolbarItemType.PTZ, true);
            sideToolbar.setItemEnabled(Toolbar.ToolbarItemType.PTZ, true);

            // The listeners go on the new channel's own pop frame, so arrow and zoom actions reach
            // this controller for whichever channel was set.
            PTZPopFrame ptzPopFrame = channel.getContainer().getPTZPopFrame();
            ptzPopFrame.setOnArrowActionListener(this);
            ptzPopFrame.setOnZoomActionListener(this);
        }
    }

    public int getSavedWindowMode() {
        return savedWindowMode;
    }

    public void setSavedWindowMode(int savedWindowMode) {
        this.savedWindowMode = savedWindowMode;
    }

    /**
     * Unlike the other three panel setters, this one makes the pop layout visible on both
     * branches; in hideAllPanels the later hidePopPanel hides it again on phones, while on tablets
     * it stays visible.
     */
    public void setFocalLengthPanel(boolean isOpen) {
        ptzPopLayout.setVisibility(View.VISIBLE);
        if (isOpen) {
            focalLengthFrame.setVisibility(View.VISIBLE);
        } else {
            focalLengthFrame.setVisibility(View.GONE);
        }

        // The selected state goes only to the control of the current orientation.
        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            landscapeFocalLengthButton.setSelected(isOpen);
        } else {
            focalLengthImage.setSelected(isOpen);
        }
    }

    public void setFocusPanel(boolean isOpen) {
        if (isOpen) {
            ptzPopLayout.setVisibility(View.VISIBLE);
            focusFrame.setVisibility(View.VISIBLE);
        } else {
            focusFrame.setVisibility(View.GONE);
        }

        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            landscapeFocusButton.setSelected(isOpen);
        } else {
            focusImage.setSelected(isOpen);
        }
    }

    public void setAperturePanel(boolean isOpen) {
        if (isOpen) {
            ptzPopLayout.setVisibility(View.VISIBLE);
            apertureFrame.setVisibility(View.VISIBLE);
        } else {
            apertureFrame.setVisibility(View.GONE);
        }

        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            landscapeApertureButton.setSelected(isOpen);
        } else {
            apertureImage.setSelected(isOpen);
        }
    }

    /**
     * Each opening resets the wheels to 0, 0, 1, that is preset 1, without animation.
     */
    public void setPresetPanel(boolean isOpen) {
        if (isOpen) {
            hundredPicker.setCurrentItem(0, false);
            tenPicker.setCurrentItem(0, false);
            onePicker.setCurrentItem(1, false);
            ptzPopLayout.setVisibility(View.VISIBLE);
            presetFrame.setVisibility(View.VISIBLE);
        } else {
            presetFrame.setVisibility(View.GONE);
        }

        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            landscapePresetButton.setSelected(isOpen);
        } else {
            presetPointImage.setSelected(isOpen);
        }
    }

    /**
     * In landscape only the landscape strip changes; otherwise the pop layout and the phone or
     * tablet frame change together.
     */
    public void setPopPanelVisible(boolean visible) {
        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            if (visible) {
                landscapePtzLayout.setVisibility(View.VISIBLE);
            } else {
                landscapePtzLayout.setVisibility(View.GONE);
            }
        } else {
            if (visible) {
                ptzPopLayout.setVisibility(View.VISIBLE);
                tabletPtzLayout.setVisibility(View.VISIBLE);
            } else {
                ptzPopLayout.setVisibility(View.GONE);
                tabletPtzLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the pop frame closes every panel on phones. On tablets only the layout is
            // hidden and the open flags stay set, so the next tap on that panel's button takes its
            // closing branch.
            case R.id.ptz_pop_frame:
                if (!CustomApplication.getInstance().getNetworkState().isTablet()) {
                    hideAllPanels();
                } else {
                    ptzPopLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.landscape_ptz_focal_length_img:
            case R.id.tablet_ptz_focal_length_img:
            case R.id.ptz_focal_length:
                // Each panel button toggles: a second tap closes the panel, and opening one first
                // closes the others with hideAllPanels.
                if (isFocalLengthOpen()) {
                    setFocalLengthPanel(false);
                    setFocalLengthOpen(false);
                    hidePopPanel();
                } else {
                    hideAllPanels();
                    setFocalLengthPanel(true);
                    setFocalLengthOpen(true);
                }
                break;
            case R.id.landscape_ptz_focus_img:
            case R.id.tablet_ptz_focus_img:
            case R.id.ptz_focus:
                if (isFocusOpen()) {
                    setFocusPanel(false);
                    setFocusOpen(false);
                    hidePopPanel();
                } else {
                    hideAllPanels();
                    setFocusPanel(true);
                    setFocusOpen(true);
                }
                break;
            case R.id.landscape_ptz_aperture_img:
            case R.id.tablet_ptz_aperture_img:
            case R.id.ptz_aperture:
                if (isApertureOpen()) {
                    setAperturePanel(false);
                    setApertureOpen(false);
                    hidePopPanel();
                } else {
                    hideAllPanels();
                    setAperturePanel(true);
                    setApertureOpen(true);
                }
                break;
            case R.id.landscape_ptz_preset_point_img:
            case R.id.tablet_ptz_preset_point_img:
            case R.id.ptz_preset_point:
                if (isPresetOpen()) {
                    setPresetPanel(false);
                    setPresetOpen(false);
                    hidePopPanel();
                } else {
                    hideAllPanels();
                    setPresetPanel(true);
                    setPresetOpen(true);
                }
                break;
            case R.id.landscape_ptz_auto_img:
            case R.id.tablet_ptz_auto_img:
            case R.id.ptz_auto:
                // The auto flag is not changed here; it flips only when onPreviewFinished reports
                // success, so a failed command leaves the button as it was.
                if (isAutoRunning()) {
                    sendPtzCommand(0, true, 2, channel);
                } else {
                    sendPtzCommand(0, false, 2, channel);
                }
                break;
            case R.id.ptz_pop_preset_get:
            case R.id.ptz_pop_preset_set:
            case R.id.ptz_pop_preset_del:
                // The wheels are read again here, because pickerListener clamps only on changes
                // and the range has to hold at click time too.
                int preset = hundredPicker.getCurrentItem() * 100
                        + tenPicker.getCurrentItem() * 10 + onePicker.getCurrentItem();
                if (preset < 1 || preset > 256) {
                    ToastUtil.showToast(controller.getContext(),
                            R.string.kPresetPositionRange,
                            Toast.LENGTH_SHORT);
                    return;
                }

                // Auto rotation is stopped first, so the preset does not run while the camera
                // keeps rotating.
                if (isAutoRunning()) {
                    sendPtzCommand(0, true, 2, channel);
                }
                // The three preset buttons map to codes 19 (set), 21 (get) and 20 (delete).
                sendPresetCommand(toCommandCode(v.getId()), preset);
                break;
        }
    }

    public boolean isAutoRunning() {
        return autoRunning;
    }

    /**
     * Called from onAutoStateChanged with the result of command 0, and from stopPtz to clear the
     * flag.
     */
    public void setAutoRunning(boolean isRunning) {
        this.autoRunning = isRunning;
    }

    public boolean isPtzActive() {
        return ptzActive;
    }

    public void setPtzActive(boolean ptzActive) {
        this.ptzActive = ptzActive;
    }

    public boolean isFocalLengthOpen() {
        return focalLengthOpen;
    }

    public void setFocalLengthOpen(boolean isOpen) {
        this.focalLengthOpen = isOpen;
    }

    public boolean isFocusOpen() {
        return focusOpen;
    }

    public void setFocusOpen(boolean isOpen) {
        this.focusOpen = isOpen;
    }

    public boolean isApertureOpen() {
        return apertureOpen;
    }

    public void setApertureOpen(boolean isOpen) {
        this.apertureOpen = isOpen;
    }

    public boolean isPresetOpen() {
        return presetOpen;
    }

    public void setPresetOpen(boolean isOpen) {
        this.presetOpen = isOpen;
    }
}
