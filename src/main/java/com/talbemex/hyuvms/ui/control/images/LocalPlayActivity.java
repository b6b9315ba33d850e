/*
 * Plays one local recording file on a surface view inside a small player screen. onCreate reads
 * the file path, index and count from the intent extras, and onResume starts PlayerController on
 * the surface. A background task then polls every 200 ms to update the time labels and seek bar,
 * and the same poll hides the controls after 10 s without a touch. Clicks go through onClick to
 * the start, pause/resume, capture and sound handlers, and refreshPlayButtons maps the player
 * state (0 idle, 1 playing, 2 paused) onto button visibility, the wake lock and the keyguard.
 * Back, playback end and a failed start each leave through openImagesView.
 */
package com.talbemex.hyuvms.ui.control.images;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.ActivityStack;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.player.PlayerController;
import com.talbemex.hyuvms.business.playback.queue.PreviewManager;
import com.talbemex.hyuvms.ui.component.CustomSurfaceView;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.component.VerifyPasswordActivity;

import hik.pm.player.session.model.FireDetection;
import hik.pm.player.session.model.HeatRegion;
import hik.pm.liveview.PlaybackController;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 本地录像播放界面
 * 负责视频本地播放
 */
public class LocalPlayActivity extends Activity implements View.OnClickListener, Animation.AnimationListener, SeekBar.OnSeekBarChangeListener {

    private Button backButton;
    private TextView titleTextView;
    private TextView playedTimeTextView;
    private TextView totalTimeTextView;
    private SeekBar progressSeekBar;
    private CustomSurfaceView surfaceView;
    RelativeLayout playWindowLayout;
    private RelativeLayout rootLayout;
    private ImageView flashImageView;
    private Button startPlayButton;
    private Button playPauseButton;
    private Button captureButton;
    private Button soundButton;
    private LinearLayout toolbarBlankLeftLayout;
    private LinearLayout toolbarBlankRightLayout;
    private RelativeLayout navigationBarLayout;
    private LinearLayout progressLayout;
    private LinearLayout toolbarLayout;


    private int toolbarHeight;

    private int currentIndex;        //list 中的第几张图片
    private int allCount;            //所有的图片数量
    // 用来标记当前是否隐藏工具条
    private boolean controlsHidden = false;

    // 用来标记当前是否正在使用seekbar拖动
    private boolean seeking = false;

    /**
     * Fades from fully opaque to transparent over 300 ms, set in onCreate; it runs on
     * flashImageView on each capture, and the animation listener below shows and hides that view
     * around it.
     */
    private final Animation hideAnimation = new AlphaAnimation(1, 0);
    //播放文件的长度，单位为秒
    private int durationSeconds = 1;
    //最后一次触摸的时间
    private long lastTouchTime;

    /**
     * Created in onCreate and used to post delayed work on the UI thread: the deferred start in
     * onResume and clearing the seeking flag after a seek.
     */
    private Handler handler;
    /**
     * Set only when onPause pauses a file that was playing, so onResume resumes that file but
     * leaves one the user paused still paused.
     */
    private boolean pausedWhilePlaying = false;
    /**
     * Non-null while a poll loop runs; stopPlayback cancels it and clears it.
     */
    private PlaybackProgressTask progressTask;
    private PlayerController playbackController = new PlayerController();


    private PowerManager powerManager;
    /**
     * Created in onCreate, acquired only while the state is 1 and released in every other state,
     * after a failed start, and when the poll loop is cancelled.
     */
    private PowerManager.WakeLock wakeLock;
    private String filePath;

    /**
     * Splits a second count into hours, minutes and seconds, each zero-padded to two digits, e.g.
     * 3725 gives 1, 2 and 5, so "01:02:05"; hours are not capped at 24.
     */
    private String formatTime(long seconds) {
        int hours = (int) (seconds / 3600);
        int minutes = (int) (seconds % 3600 / 60);
        int secs = (int) (seconds % 60);
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, secs);
    }

    // 点击事件时更新最后一次点击时间
    private void recordTouchTime() {
        lastTouchTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * 根据当前的状态重新配制界面的布局
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForOrientation();
    }

    /**
     * Reads the extras with getExtras(), so the activity must be started with "current_index",
     * "all_count" and "file_path" set. Playback itself does not start here; onResume starts it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the application-wide state reports portrait, the screen is forced to sensor
        // landscape before the layout is inflated.
        if (CustomApplication.getInstance().getNetworkState().isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.localplay_activity);

        this.powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and keyboard lit, and ACQUIRE_CAUSES_WAKEUP turns the
        // screen on at the moment the lock is taken.
        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, this.getClass()
                .getName());

        Bundle extras = getIntent().getExtras();
        currentIndex = extras.getInt("current_index");
        allCount = extras.getInt("all_count");
        filePath = extras.getString("file_path");

        hideAnimation.setDuration(300);
        handler = new Handler();
        bindViews();

        bindListeners();
        // Starting the touch clock here gives the controls a full 10 s before the first auto-hide.
        recordTouchTime();
        ActivityStack.getInstance().addActivity(this);
    }

    /**
     * Must run after setContentView, since every view is looked up by id in the inflated layout.
     */
    private void bindViews() {
        backButton = (Button) findViewById(R.id.localplay_back_btn);
        titleTextView = (TextView) findViewById(R.id.localplay_navigationbar_title);
        playedTimeTextView = (TextView) findViewById(R.id.localplay_played_time_textview);
        totalTimeTextView = (TextView) findViewById(R.id.localplay_total_time_textview);

        progressSeekBar = (SeekBar) findViewById(R.id.localplay_progress_seekbar);
        rootLayout = (RelativeLayout) findViewById(R.id.localplay_root_layout);
        surfaceView = (CustomSurfaceView) findViewById(R.id.localplay_surfaceview);
        flashImageView = (ImageView) findViewById(R.id.localplay_flash_imageview);
        startPlayButton = (Button) findViewById(R.id.localplay_startplaybtn);
        playPauseButton = (Button) findViewById(R.id.localplay_play_pause_btn);
        captureButton = (Button) findViewById(R.id.localplay_capture_btn);
        soundButton = (Button) findViewById(R.id.localplay_sound_btn);
        navigationBarLayout = (RelativeLayout) findViewById(R.id.localplay_navigationbar_layout);
        progressLayout = (LinearLayout) findViewById(R.id.localplay_progress_layout);
        toolbarLayout = (LinearLayout) findViewById(R.id.localplay_toolbar_layout);
        playWindowLayout = (RelativeLayout) findViewById(R.id.localplay_playwindow_layout);
        toolbarBlankLeftLayout = (LinearLayout) findViewById(R.id.localplay_toolbar_blank_layout_left);
        toolbarBlankRightLayout = (LinearLayout) findViewById(R.id.localplay_toolbar_blank_layout_right);

        // The title shows the index over the total, e.g. 3 and 10 give "3/10"; CaptureTask
        // rewrites it with the same format after each successful capture.
        String title = String.format(Locale.getDefault(), "%d/%d", currentIndex, allCount);
        titleTextView.setText(title);
        RelativeLayout.LayoutParams navigationBarLayoutParams = (LayoutParams) navigationBarLayout
                .getLayoutParams();
        // Captured once from the layout as declared, before any orientation change edits it, so
        // later passes can restore the full height or halve it.
        toolbarHeight = navigationBarLayoutParams.height;

    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        startPlayButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(this);
        hideAnimation.setAnimationListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // A finished playback returns to the image list the same way the back key does.
        playbackController.setFinishListener(new PlayerController.FinishListener() {
            @Override
            public void onFinished() {
                LocalPlayActivity.this.onPlaybackEnded();
            }
        });
        // Each stream-info callback forwards fire detections and heat regions to applyStreamInfo
        // for drawing on the surface view.
        playbackController.setFrameListener(new PlaybackController.StreamInfoCallback() {
            @Override
            public void onStreamInfo(List<FireDetection> detections, List<HeatRegion> regions) {
                LocalPlayActivity.this.applyStreamInfo(detections, regions);
            }
        });
    }

    /**
     * 根据当前的状态重新配制界面的布局。
     */
    private void updateLayoutForOrientation() {
        // Three layouts are chosen here. If the app state reports portrait, the screen is
        // full-screen with a full-height bar, because onCreate already forced landscape. Otherwise
        // the layout follows the real orientation: landscape halves the bar and hides the back
        // button, and portrait uses a 4:3 play window.
        if (CustomApplication.getInstance().getNetworkState().isPortrait()) {
            LayoutParams params;
            LayoutParams playwindowLayoutParams;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            params = (LayoutParams) navigationBarLayout.getLayoutParams();
            params.height = toolbarHeight;
            backButton.setVisibility(View.VISIBLE);
            playwindowLayoutParams = (LayoutParams) playWindowLayout.getLayoutParams();
            playwindowLayoutParams.width = LayoutParams.FILL_PARENT;
            playwindowLayoutParams.height = LayoutParams.FILL_PARENT;
            playWindowLayout.setLayoutParams(playwindowLayoutParams);
            LayoutParams progressLayoutParams = (LayoutParams) progressLayout.getLayoutParams();
            // The progress row sits above the toolbar in this mode; in the other modes it is
            // placed below the navigation bar or the play window.
            progressLayoutParams.addRule(RelativeLayout.ABOVE, R.id.localplay_toolbar_layout);
            // 横屏下应该显示的空白
            toolbarBlankLeftLayout.setVisibility(View.INVISIBLE);
            toolbarBlankRightLayout.setVisibility(View.INVISIBLE);
        } else {
            Configuration conf = getResources().getConfiguration();
            LayoutParams playwindowLayoutParams;
            LayoutParams params;
            if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                params = (LayoutParams) navigationBarLayout.getLayoutParams();
                // Landscape halves the declared bar height, e.g. 96 px becomes 48 px.
                params.height = toolbarHeight / 2;
                backButton.setVisibility(View.GONE);

                playwindowLayoutParams = (LayoutParams) playWindowLayout.getLayoutParams();


                LayoutParams progressLayoutParams = (LayoutParams) progressLayout.getLayoutParams();
                progressLayoutParams.addRule(RelativeLayout.BELOW, R.id.localplay_navigationbar_layout);
                playwindowLayoutParams.width = LayoutParams.FILL_PARENT;
                playwindowLayoutParams.height = LayoutParams.FILL_PARENT;
                playWindowLayout.setLayoutParams(playwindowLayoutParams);
                // 横屏下应该显示的空白
                toolbarBlankLeftLayout.setVisibility(View.INVISIBLE);
                toolbarBlankRightLayout.setVisibility(View.INVISIBLE);
            } else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                params = (LayoutParams) navigationBarLayout.getLayoutParams();
                params.height = toolbarHeight;
                backButton.setVisibility(View.VISIBLE);

                DisplayMetrics lDisplayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(lDisplayMetrics);

                playwindowLayoutParams = (LayoutParams) playWindowLayout.getLayoutParams();
                playwindowLayoutParams.width = LayoutParams.FILL_PARENT;
                // The play window height is three quarters of the screen width, giving a 4:3
                // window, e.g. 1080 px wide gives 810 px high.
                playwindowLayoutParams.height = (int) (lDisplayMetrics.widthPixels * 0.75f);
                playWindowLayout.setLayoutParams(playwindowLayoutParams);
                LayoutParams progressLayoutParams = (LayoutParams) progressLayout.getLayoutParams();
                progressLayoutParams.addRule(RelativeLayout.BELOW, R.id.localplay_playwindow_layout);
                // 竖屏下隐藏空白
                toolbarBlankLeftLayout.setVisibility(View.GONE);
                toolbarBlankRightLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Back is consumed and sent to the image list instead of simply finishing this activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            openImagesView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 点击事件时更新最后一次点击时间
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before any child view gets the event, so every touch on the screen restarts the 10
        // s auto-hide countdown checked in updateProgress.
        recordTouchTime();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id; a click from a view that matches none of these ids does
        // nothing.
        if (backButton.getId() == v.getId()) { /* 返回按钮 */
            handleBack();
        } else if (startPlayButton.getId() == v.getId()) {  /* 开始播放/从暂停状态恢复播放 */
            handleStart();
        } else if (playPauseButton.getId() == v.getId()) {    /* 暂停播放/恢复 */
            handlePlayPause();
        } else if (captureButton.getId() == v.getId()) {      /* 抓拍 */
            handleCapture();
        } else if (soundButton.getId() == v.getId()) {        /* 声音开启关闭设置 */
            toggleSound(false);
        } else if (rootLayout.getId() == v.getId()) {
            handleRootTap();
        }
    }

    private void handleBack() {
        openImagesView();
    }

    // 状态：0 空闲，1 播放中，2 暂停
    private void handleStart() {
        // Paused playback resumes from where it stopped; any other state goes through
        // startPlayback.
        if (2 == playbackController.getState()) {
            resumePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Toggles between playing and paused; in the idle state the button does nothing.
     */
    private void handlePlayPause() {
        if (1 == playbackController.getState()) {
            pausePlayback();
        } else {
            if (2 == playbackController.getState()) {
                resumePlayback();
            }
        }
    }

    private void handleCapture() {
        // Capture is refused with a toast when PreviewManager reports that the surface view is
        // capturing.
        if (surfaceView != null && PreviewManager.getInstance().isCapturing(surfaceView)) {
            ToastUtil.showToast(LocalPlayActivity.this,
                    R.string.kNotSupportCaptureAndEnlargeAndFisheye, 0);
            return;
        }
        // Nothing is captured while idle, and only one CaptureTask runs at a time;
        // CaptureTask.onPostExecute clears the flag again.
        if (playbackController.getState() == 0 || capturing) {
            return;
        }
        capturing = true;

        new CaptureTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The flash animation and the shutter sound start right away and do not wait for the saved
        // picture's result.
        flashImageView.startAnimation(hideAnimation);
        playShutterSound();
    }

    private void handleRootTap() {
        // When the surface view reports that it handled the tap as a temperature popup, the click
        // point is reset and the controls stay as they are.
        if (surfaceView.showTemperaturePopup(true)) {
            surfaceView.resetClickPoint();
            return;
        }
        if (!controlsHidden) {
            hideControls();
        } else {
            showControls();
        }
    }

    //显示布局
    private void showControls() {
        navigationBarLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        toolbarLayout.setVisibility(View.VISIBLE);
        controlsHidden = false;
        // Visible controls use the white list background, and hidden ones use black around the
        // video.
        rootLayout.setBackgroundColor(getResources().getColor(R.color.list_bg_white));
    }

    private void hideControls() {
        navigationBarLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        toolbarLayout.setVisibility(View.GONE);
        controlsHidden = true;
        rootLayout.setBackgroundColor(getResources().getColor(R.color.black));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While this flag is set, updateProgress still updates the time label but leaves the seek
        // bar thumb alone.
        seeking = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int seekSeconds = progressSeekBar.getProgress();
        String tvTimeStr = formatTime(seekSeconds);
        playedTimeTextView.setText(tvTimeStr);
        // Seek bar max was set to the duration in seconds, so the progress maps to a fraction,
        // e.g. 90 of 360 gives a ratio of 0.25. durationSeconds starts at 1, so the division is
        // never by zero before startPlayback sets the real length.
        double ratio = seekSeconds * 1.0 / durationSeconds;
        playbackController.seekByRatio(ratio);
        // The 400 ms delay lets the seek take effect before polling resumes moving the thumb.
        // Without it, the next poll could snap the thumb back to the old position.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seeking = false;
            }
        }, 400);
    }

    private boolean startPlayback() {
        // On failure the user gets a toast and the wake lock is released, and the false result
        // lets onResume send the user back to the image list.
        if (!playbackController.startPlay(filePath, surfaceView.getHolder())) {
            Toast.makeText(this, R.string.kPlayFail, Toast.LENGTH_SHORT).show();
            releaseWakeLock();
            return false;
        }

        if (soundButton != null) {
            soundButton.setSelected(playbackController.isFinished());
        }
        // Duration is cast to whole seconds and used both for the total label and as the seek bar
        // maximum, so seek bar progress and updateProgress positions share one unit.
        durationSeconds = (int) playbackController.getDuration();
        totalTimeTextView.setText(formatTime(durationSeconds));
        progressSeekBar.setMax(durationSeconds);

        refreshPlayButtons();

        // A new poll task is started on each successful start, and stopPlayback is what cancels
        // it.
        progressTask = new PlaybackProgressTask();
        progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    private void stopPlayback() {
        // 停止进度查询
        if (progressTask != null) {
            // cancel(false) does not interrupt the sleeping thread; the loop ends at its next
            // isCancelled check, up to 200 ms later.
            progressTask.cancel(false);
            progressTask = null;
        }

        // stop is skipped when already idle; otherwise the buttons are refreshed for the new
        // state.
        if (playbackController.getState() != 0) {
            // 停止回放
            playbackController.stop();
            refreshPlayButtons();
        }
    }

    private void pausePlayback() {
        // Buttons are refreshed only when the controller reports that the pause succeeded; on
        // failure the UI keeps its current state.
        if (playbackController.pause()) {
            refreshPlayButtons();
        }
    }

    private void resumePlayback() {
        if (playbackController.resume()) {
            refreshPlayButtons();
        }
    }

    //刷新开始和停止按钮
    private void refreshPlayButtons() {
        // Ties the screen and lock handling to the state: playing takes the wake lock and lifts
        // the keyguard, and every other state releases the wake lock. The keyguard is re-enabled
        // only in onDestroy.
        switch (playbackController.getState()) {
            case 1:
                this.acquireWakeLock();
                disableKeyguard3();
                startPlayButton.setVisibility(View.INVISIBLE);
                playedTimeTextView.setVisibility(View.VISIBLE);
                totalTimeTextView.setVisibility(View.VISIBLE);
                playPauseButton.setSelected(false);
                break;
            case 2:
                releaseWakeLock();
                startPlayButton.setVisibility(View.VISIBLE);
                playPauseButton.setSelected(true);
                break;
            case 0:
                // 重置播放状态
                startPlayButton.setVisibility(View.VISIBLE);
                // Idle hides both time labels; the paused state leaves them showing the last
                // position.
                playedTimeTextView.setVisibility(View.INVISIBLE);
                totalTimeTextView.setVisibility(View.INVISIBLE);
                playPauseButton.setSelected(false);
                releaseWakeLock();
                break;
            default:
                releaseWakeLock();
                break;
        }
    }

    // 更新播放进度
    private void updateProgress() {
        int seekSeconds;

        // Position is read and shown only while playing, so a paused or idle player leaves the
        // labels frozen.
        if (1 == playbackController.getState()) {
            seekSeconds = playbackController.getProgress();
            String playedTimeStr = formatTime(seekSeconds);
            playedTimeTextView.setText(playedTimeStr);
            // 更新进度条
            if (!seeking) {
                progressSeekBar.setProgress(seekSeconds);
            }
        }

        // 沉浸式体验
        if (!controlsHidden) {
            // Controls auto-hide once 10000 ms pass since the last touch; the check runs only on
            // poll ticks, so hiding can come up to about 200 ms late.
            if (Calendar.getInstance().getTimeInMillis() - lastTouchTime >= 10000) {
                hideControls();
            }
        }
    }

    /**
     * The background loop only paces the work; publishProgress moves each tick to onProgressUpdate
     * on the UI thread, where views may be touched.
     */
    private class PlaybackProgressTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            while (!isCancelled()) {
                try {
                    // An interrupt is swallowed here; the loop goes on to the cancel check, so
                    // only cancel ends it.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }

                if (isCancelled()) {
                    // A cancelled loop drops the wake lock from this background thread as it
                    // exits.
                    LocalPlayActivity.this.releaseWakeLock();
                    break;
                }
                this.publishProgress();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            updateProgress();
        }
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped and the pause flag is cleared before the shutter-sound player is
        // released and the keyguard is re-enabled.
        if (playbackController.getState() != 0) {
            stopPlayback();
            pausedWhilePlaying = false;
        }
        mediaPlayer.release();
        // keyguardLock is non-null only after disableKeyguard3 ran, so the keyguard is re-enabled
        // only if this activity disabled it.
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
            keyguardDisabled = false;
        }

        super.onDestroy();
        // The activity was added to ActivityStack in onCreate, and removing it here balances that
        // entry.
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    protected void onPause() {
        // Only a file that is playing is paused here, and the flag marks it for onResume to
        // resume.
        if (1 == playbackController.getState()) {
            pausePlayback();
            pausedWhilePlaying = true;
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // From idle, the start is posted 20 ms later so it runs after onResume returns. If it
        // fails, the user is sent back to the image list.
        if (playbackController.getState() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!startPlayback()) {
                        openImagesView();
                    }
                }
            }, 20);

        } else if (pausedWhilePlaying) {
            // Any other non-idle state is resumed only if onPause paused it.
            resumePlayback();
            pausedWhilePlaying = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Layout is reapplied on each start, not just on configuration changes.
        updateLayoutForOrientation();
        // When the application reports it was in the background, the password check activity is
        // started on top of the player.
        if (CustomApplication.getInstance().isInBackground()) {
            startActivity(new Intent(this, VerifyPasswordActivity.class));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * savePicture runs off the UI thread, and the result comes back on the UI thread, where the
     * title is updated.
     */
    private class CaptureTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return LocalPlayActivity.this.playbackController.savePicture();

        }

        @Override
        protected void onPostExecute(Boolean result) {
            capturing = false;
            if (result == true) {
                // A saved picture adds one to both numbers, e.g. "3/10" becomes "4/11", so
                // openImagesView later targets the new picture's position.
                currentIndex++;
                allCount++;
                String title = String.format(Locale.getDefault(), "%d/%d", currentIndex, allCount);
                titleTextView.setText(title);
            }
        }

    }

    /**
     * Set by handleCapture and cleared only in CaptureTask.onPostExecute, so it blocks a second
     * capture while one is saving.
     */
    private boolean capturing = false;

    @Override
    public void onAnimationStart(Animation animation) {
        flashImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        flashImageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * One player is reused for every shutter sound and released in onDestroy.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    private void playShutterSound() {
        try {
            // reset returns the player to idle so setDataSource and prepare can run again on each
            // capture.
            mediaPlayer.reset();
            AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.paizhao);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The asset descriptor is closed once setDataSource returns, because the player keeps
            // its own reference to the file data.
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The surface view gets the detection data together with its current size, the display height
     * and the controller's play position (named frameRate), and is set to window mode 1 and play
     * type 1.
     */
    private void applyStreamInfo(List<FireDetection> detections, List<HeatRegion> regions) {
        int frameRate = playbackController.getPlayPosition();
        // 播放窗口的宽高
        float ScreenWidth = surfaceView.getWidth();
        float ScreenHeight = surfaceView.getHeight();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int filePlayHeight = metrics.heightPixels;

        surfaceView.updateData(detections, regions);
        surfaceView.setScaleFactors(ScreenWidth, ScreenHeight);
        surfaceView.setWindowMode(1);
        surfaceView.setPlayType(1);
        surfaceView.setFilePlayHeight(filePlayHeight);
        surfaceView.setCurrentFrameRate(frameRate);
    }


    /**
     * The sound button turns off only when isSeekable reports true and on only when isReady
     * reports true; the argument is not read.
     */
    private void toggleSound(boolean playing) {
        if (soundButton.isSelected()) {
            if (playbackController.isSeekable()) {
                soundButton.setSelected(false);
            }

        } else {
            if (playbackController.isReady()) {
                soundButton.setSelected(true);
            }
        }
    }

    private void onPlaybackEnded() {
        openImagesView();
    }

    /**
     * Passes currentIndex minus one as "current_image_index", e.g. index 4 gives 3, then finishes
     * this activity so it is not left under the image list.
     */
    private void openImagesView() {
        Bundle bundle = new Bundle();
        bundle.putInt("current_image_index", currentIndex - 1);
        Intent intent = new Intent(this, ImagesViewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * The isHeld guards make repeated acquire and release calls harmless, since refreshPlayButtons
     * and the poll loop can reach them many times.
     */
    private void acquireWakeLock() {
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Tracks whether this activity has disabled the keyguard; onDestroy resets it together with
     * keyguardLock.
     */
    private boolean keyguardDisabled = false;
    private KeyguardManager.KeyguardLock keyguardLock;

    // 解除锁屏
    @SuppressWarnings("deprecation")
    private void disableKeyguard3() {
        // The keyguard is disabled at most once per activity, and onDestroy re-enables it.
        if (!keyguardDisabled) {
            KeyguardManager lKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = lKeyguardManager.newKeyguardLock("LocalPlayActivity");
            keyguardLock.disableKeyguard();
            keyguardDisabled = true;
        }
    }

}
