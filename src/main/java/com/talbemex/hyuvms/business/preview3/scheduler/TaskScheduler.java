/*
 * Polls registered time sources every 3 seconds on one shared java.util.Timer and feeds each
 * reading into TrafficStats. The timer starts with the first addTask and is cancelled when
 * removeTask empties the list. The pollTasks lock guards both the list and the timer field, so
 * ticks, adds and removes never interleave.
 */
package com.talbemex.hyuvms.business.preview3.scheduler;

import com.talbemex.hyuvms.business.preview.player.PreviewPlayer.TimeSource;
import com.talbemex.hyuvms.business.traffic.TrafficStats;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TaskScheduler {
    private static TaskScheduler instance = null;

    private final ArrayList<TimeSource> pollTasks;

    private Timer timer;

    public synchronized static TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    public TaskScheduler() {
        pollTasks = new ArrayList<>();
        timer = null;
    }

    private void runAllTasks() {
        synchronized(pollTasks) {
            // refreshPeriods runs before each addTraffic, so with two sources it runs twice per
            // tick.
            for (TimeSource poller : pollTasks) {
                long timeMillis = poller.getTime();

                TrafficStats.getInstance().refreshPeriods();
                TrafficStats.getInstance().addTraffic(timeMillis);
            }
        }
    }

    public void addTask(TimeSource poller) {
        synchronized (pollTasks) {
            pollTasks.add(poller);
            // A cancelled Timer cannot be rescheduled, which is why removeTask nulls the field and
            // a later add builds a fresh one; the first run starts with no delay.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runAllTasks();
                    }
                }, 0,3000);
            }
        }
    }

    public void removeTask(TimeSource poller) {
        synchronized (pollTasks) {
            // Removes one occurrence, so a source added twice keeps the timer alive until removed
            // twice.
            pollTasks.remove(poller);
            if (pollTasks.isEmpty() && timer != null) {
                /**取消定时触发*/
                timer.cancel();
                timer = null;
            }
        }
    }
}
