package com.talbemex.hyuvms.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.talbemex.hyuvms.entity.PlaybackSegment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Playback time ruler: the middle line marks the play time, the recordings are drawn as bars
 * along the hours. Dragging the ruler moves the time under the middle line (reported while it
 * moves), and lifting the finger picks that time to play from.
 */
public class TimeBar extends View {

    /**
     * Time shown across the whole width.
     */
    static final long VISIBLE_SPAN_MS = 2 * 60 * 60 * 1000L;
    private static final long TICK_MS = 10 * 60 * 1000L;

    private static final int RECORD_COLOR = 0xFF4A90E2;
    private static final int CURSOR_COLOR = Color.RED;
    private static final int TEXT_COLOR = Color.DKGRAY;
    private static final int LANDSCAPE_TEXT_COLOR = Color.WHITE;

    private long currentTime = System.currentTimeMillis();
    private final List<TimeSpan> spans = new ArrayList<>();
    private TimeBarCallback timeBarCallback;
    private boolean touchDown = false;
    private boolean landscape = false;
    private float lastX;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat labelFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public TimeBar(Context context) {
        this(context, null);
    }

    public TimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTimeBarCallback(TimeBarCallback callback) {
        this.timeBarCallback = callback;
    }

    /**
     * Puts the time under the middle line, as the start of a new search range.
     */
    public void initTime(Date time) {
        currentTime = time.getTime();
        invalidate();
    }

    /**
     * Follows the player; ignored while the finger holds the ruler.
     */
    public void setCurrentTime(Date time) {
        if (!touchDown) {
            currentTime = time.getTime();
            invalidate();
        }
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setSegments(List<PlaybackSegment> segments) {
        spans.clear();
        if (segments != null) {
            for (int i = 0; i < segments.size(); i++) {
                PlaybackSegment segment = segments.get(i);
                spans.add(new TimeSpan(0, 0, 0, 0, i, segment.getStartTime(), segment.getStopTime()));
            }
        }
        invalidate();
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        invalidate();
    }

    public boolean getTouchDownFlag() {
        return touchDown;
    }

    /**
     * The time at x on a ruler of the given width whose middle shows centerTime.
     */
    static long timeAt(float x, long centerTime, int width) {
        return centerTime + (long) ((x - width / 2f) * VISIBLE_SPAN_MS / width);
    }

    /**
     * Where the time lies on a ruler of the given width whose middle shows centerTime.
     */
    static float positionOf(long time, long centerTime, int width) {
        return width / 2f + (float) (time - centerTime) * width / VISIBLE_SPAN_MS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                lastX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging the ruler to the right brings earlier times under the middle line.
                currentTime = timeAt(getWidth() / 2f - (event.getX() - lastX), currentTime, getWidth());
                lastX = event.getX();
                invalidate();
                if (timeBarCallback != null) {
                    timeBarCallback.onTimeChanged(currentTime);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchDown = false;
                if (timeBarCallback != null) {
                    Calendar picked = Calendar.getInstance();
                    picked.setTimeInMillis(currentTime);
                    timeBarCallback.onTimePicked(picked);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0) {
            return;
        }
        // Recordings: bars over the lower half.
        paint.setColor(RECORD_COLOR);
        for (TimeSpan span : spans) {
            float left = positionOf(span.getStartMillis(), currentTime, width);
            float right = positionOf(span.getEndMillis(), currentTime, width);
            span.setBounds(left, height / 2f, (int) (right - left), height / 2);
            span.draw(canvas, paint, 0, width);
        }
        // Ticks every 10 minutes, a label every hour.
        paint.setColor(landscape ? LANDSCAPE_TEXT_COLOR : TEXT_COLOR);
        long first = timeAt(0, currentTime, width);
        Calendar tick = Calendar.getInstance();
        tick.setTimeInMillis(first);
        tick.set(Calendar.SECOND, 0);
        tick.set(Calendar.MILLISECOND, 0);
        tick.set(Calendar.MINUTE, tick.get(Calendar.MINUTE) / 10 * 10);
        long last = timeAt(width, currentTime, width);
        for (long t = tick.getTimeInMillis(); t <= last; t += TICK_MS) {
            float x = positionOf(t, currentTime, width);
            tick.setTimeInMillis(t);
            boolean hour = tick.get(Calendar.MINUTE) == 0;
            canvas.drawLine(x, height / 2f, x, height / 2f - (hour ? height / 4f : height / 8f), paint);
            if (hour) {
                canvas.drawText(labelFormat.format(new Date(t)), x, height / 4f, paint);
            }
        }
        // The play time.
        paint.setColor(CURSOR_COLOR);
        canvas.drawLine(width / 2f, 0, width / 2f, height, paint);
    }

    public interface TimeBarCallback {
        /**
         * The time under the middle line while the ruler is dragged.
         */
        void onTimeChanged(long timeInMillis);

        /**
         * The time picked when the ruler is let go.
         */
        void onTimePicked(Calendar time);
    }
}
