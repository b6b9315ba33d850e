/*
 * Keeps a process-wide list of activities plus a separate reference to the activity most recently
 * marked as current. The list changes only through the synchronized add and remove methods, while
 * the current activity is a plain field written from CustomApplication's resume callback;
 * getInstance creates the single instance lazily on first call.
 */
package com.talbemex.hyuvms.app;

import android.app.Activity;

import java.util.ArrayList;

/**
 * activity栈
 */
public class ActivityStack {
    private static ActivityStack instance;
    /**
     * Keeps insertion order; remove deletes only the first equal entry, so an activity added twice
     * needs two removes.
     */
    private final ArrayList<Activity> activities = new ArrayList<>();
    /**
     * Overwritten on every activity resume and never cleared here, so it can still point at an
     * activity that has since stopped.
     */
    private Activity currentActivity = null;

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }

        return instance;
    }

    /**
     * 添加activity
     *
     * @param activity
     */
    public synchronized void addActivity(Activity activity) {
        this.activities.add(activity);
    }

    /**
     * 获取当前Activity
     *
     * @return
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 移除activity
     *
     * @param activity
     */
    public synchronized void removeActivity(Activity activity) {
        this.activities.remove(activity);
    }

    /**
     * 设置当前的activity
     *
     * @param activity
     */
    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }
}
