/*
 * Shares one Handler bound to the main looper, created when the class loads, so Runnables posted
 * through it run on the UI thread.
 */
package com.talbemex.hyuvms.executor;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程执行器
 */
public class MainThreadExecutor {
    private static final MainThreadExecutor INSTANCE = new MainThreadExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadExecutor getInstance() {
        return INSTANCE;
    }

    public Handler getHandler() {
        return handler;
    }
}
