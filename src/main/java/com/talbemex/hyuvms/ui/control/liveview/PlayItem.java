/*
 * Holds the per-window state of one live-view pane: its play state, buffer mode and playback
 * speed, the device and channel bound to it, and the container views it draws into. The
 * constructor hooks the container's window layout so that selection changes go to whatever
 * PlayItemSelectListener is set at that moment. setActionListener wires two container buttons to a
 * PlayStateListener. activatePlay and activateStop start a five-second idle timer that re-arms
 * itself while the item keeps being touched, then asks ViewUtils to show the stream or stream-name
 * status. Only state reads and writes are synchronized.
 */
package com.talbemex.hyuvms.ui.control.liveview;

import android.os.Handler;
import android.view.View;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.entity.channel.BaseChannel;
import com.talbemex.hyuvms.entity.device.BaseDevice;
import com.talbemex.hyuvms.ui.component.PlayItemContainer;
import com.talbemex.hyuvms.ui.component.WindowLinearLayout;
import com.talbemex.hyuvms.ui.control.dialog.ViewUtils;

import java.util.Calendar;

public class PlayItem {

    private PlayState state;
    private BufferMode bufferMode;
    private PlaybackSpeed speed;
    private boolean holding;
    private PlayItemSelectListener listener;
    private BaseDevice streamInfo;
    private BaseChannel channelInfo;
    /**
     * Nothing in this class moves the calendar, so getTimeMillis returns the instant the item was
     * created.
     */
    private final Calendar calendar = Calendar.getInstance();
    private int index;
    private boolean active;
    private WindowLinearLayout.OnViewSelectedListener selectionListener;
    /**
     * Wall-clock millis of the last touch call; the delayed tasks compare against it to decide
     * whether the item has been idle for five seconds.
     */
    private long lastTouchTime;
    /**
     * True while a DelayedPlayTask or DelayedStopTask is queued; both share it, so at most one
     * such task is in flight per item.
     */
    private boolean delayedPending;
    private boolean enabled;
    private PlayItemContainer container;
    private PlayStateListener actionListener;
    private boolean ready;

    public PlayItemContainer getContainer() {
        return container;
    }

    public void setChannelInfo(BaseChannel channelInfo) {
        this.channelInfo = channelInfo;
    }

    public void setStreamInfo(BaseDevice streamInfo) {
        this.streamInfo = streamInfo;
    }

    /**
     * A null listener is ignored and keeps any earlier one. The refresh image triggers
     * onPlayStarted and the add-channel image triggers onPlayStopped; the constructor guarantees
     * getContainer is set.
     */
    public void setActionListener(final PlayStateListener listener) {
        if (listener != null) {
            this.actionListener = listener;
            getContainer().getRefreshImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onPlayStarted(PlayItem.this);
                }
            });
            getContainer().getAddChannelImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onPlayStopped(PlayItem.this);
                }
            });
        }
    }

    public PlayItem(PlayItemContainer container) {
        state = PlayState.IDLE;
        speed = PlaybackSpeed.ONE;
        bufferMode = BufferMode.CLEAR;
        holding = false;
        index = -1;
        active = false;
        lastTouchTime = 0;
        delayedPending = false;
        enabled = true;
        ready = false;

        this.container = container;
        // Reads the listener field at callback time, so setListener may be called after
        // construction; selection events before that are dropped.
        selectionListener = new WindowLinearLayout.OnViewSelectedListener() {
            @Override
            public void onViewSelected(boolean state) {
                if (listener != null) {
                    listener.onItemSelected(PlayItem.this, state);
                }
            }
        };
        container.getWindowLayout().setOnViewSelectedListener(selectionListener);
    }

    public PlayState getState() {
        synchronized (this) {
            return state;
        }
    }

    public void setListener(PlayItemSelectListener listener) {
        this.listener = listener;
    }

    public void setBufferMode(BufferMode mode) {
        bufferMode = mode;
    }

    public void setSpeed(PlaybackSpeed speed) {
        this.speed = speed;
    }

    public void setState(PlayState state) {
        synchronized (this) {
            this.state = state;
        }
    }

    public void setHolding(boolean state) {
        holding = state;
    }

    public boolean isHolding() {
        return holding;
    }

    public BaseChannel getChannelInfo() {
        return channelInfo;
    }

    public BaseDevice getStreamInfo() {
        return streamInfo;
    }

    public long getTimeMillis() {
        return calendar.getTimeInMillis();
    }

    public PlaybackSpeed getSpeed() {
        return speed;
    }

    public BufferMode getBufferMode() {
        return bufferMode;
    }

    /**
     * Passing false only clears the flag, and any pending task then ends without showing anything.
     * On true, repeated calls while a task is pending just refresh the touch time, which delays
     * the status. Example: activate at t=0 and again at t=3000; the task runs at 5000, sees 2000
     * ms elapsed, re-posts, runs at 10000, sees 7000 ms and shows the status.
     */
    public void activatePlay(boolean state) {
        active = state;
        if (active) {
            touch();
            if (!isDelayedPending()) {
                setDelayedPending(true);
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, normally the main thread.
                new Handler().postDelayed(new DelayedPlayTask(), 5000);
            }
        }
    }

    public void activateStop(boolean state) {
        active = state;
        if (active) {
            touch();
            if (!isDelayedPending()) {
                setDelayedPending(true);
                new Handler().postDelayed(new DelayedStopTask(), 5000);
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    public void touch() {
        lastTouchTime = System.currentTimeMillis();
    }

    public long getLastTouchTime() {
        return lastTouchTime;
    }

    public boolean isDelayedPending() {
        return delayedPending;
    }

    public void setDelayedPending(boolean pending) {
        this.delayedPending = pending;
    }

    public enum PlayState {
        REQUEST_PLAYING,
        PLAYING,
        REQUEST_STOPING,
        PLAY_FAIL,
        IDLE,
        PAUSE
    }

    public enum BufferMode {
        CLEAR,
        BALANCED,
        FLUENT,
        CUSTOM
    }

    public interface PlayItemSelectListener {
        void onItemSelected(PlayItem item, boolean selected);
    }

    /**
     * value runs from -2 to 6 in step with the enum order, with ONE at 2; label is the display
     * text.
     */
    public enum PlaybackSpeed {
        SIXTEENTH(-2, "1/16X"),
        OKTA(-1, "1/8X"),
        QUARTER(0, "1/4X"),
        HALF(1, "1/2X"),
        ONE(2, "1X"),
        DOUBLE(3, "2X"),
        FOURFOLD(4, "4X"),
        EIGHTFOLD(5, "8X"),
        SIXTEENFOLD(6, "16X");

        public int value;
        public String label;

        PlaybackSpeed(int value, String label) {
            this.value = value;
            this.label = label;
        }
    }

    public class DelayedStopTask implements Runnable {
        @Override
        public void run() {
            if (PlayItem.this.isActive()) {
                // Touched within the last 5 seconds: check again later
                if (System.currentTimeMillis() - getLastTouchTime() < 5000) {
                    // Follow-up checks go to the application handler rather than a new Handler.
                    CustomApplication.getInstance().getHandler().postDelayed(new DelayedStopTask(), 5000);
                } else {
                    ViewUtils.showStreamNameStatus(PlayItem.this, getStreamInfo(), getChannelInfo());
                    // Clearing the flag here lets the next activate call post a fresh task.
                    setDelayedPending(false);
                }
            } else {
                setDelayedPending(false);
            }
        }
    }

    public class DelayedPlayTask implements Runnable {
        @Override
        public void run() {
            if (PlayItem.this.isActive()) {
                // Touched within the last 5 seconds: check again later
                if (System.currentTimeMillis() - getLastTouchTime() < 5000) {
                    CustomApplication.getInstance().getHandler().postDelayed(new DelayedPlayTask(), 5000);
                } else {
                    ViewUtils.showStreamStatus(PlayItem.this, getStreamInfo(), getChannelInfo());
                    setDelayedPending(false);
                }
            } else {
                setDelayedPending(false);
            }
        }
    }

}
