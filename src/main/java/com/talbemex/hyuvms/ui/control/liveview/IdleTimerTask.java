/*
 * Polls every half second in the background and, on the UI thread, calls onTimeout once more than
 * 8 seconds have passed since the last resetTimer. The clock starts when the task begins running.
 */
package com.talbemex.hyuvms.ui.control.liveview;

import android.os.AsyncTask;

import java.util.Calendar;

public class IdleTimerTask extends AsyncTask<Object, Object, Object> {

    public interface TimeoutListener {
        void onTimeout();
    }

    private TimeoutListener listener;
    private long lastTickTime = 0;

    public IdleTimerTask(TimeoutListener l) {
      listener = l;
    }

    public void resetTimer() {
        lastTickTime = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    protected Object doInBackground(Object... objects) {
        resetTimer();
        while (!isCancelled()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isCancelled()) {
                break;
            }
            publishProgress();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        long now = Calendar.getInstance().getTimeInMillis();
        // Fires on every tick past the limit, about twice a second, until resetTimer is called.
        // After a reset at 0 ms, the first call comes on the first tick after 8000 ms.
        if (now - lastTickTime > 8 * 1000 && listener != null) {
            listener.onTimeout();
        }
    }
}
