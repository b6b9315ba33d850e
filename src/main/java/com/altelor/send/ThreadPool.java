package com.altelor.send;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上传线程: one worker, so zips and uploads run one after another.
 */
public class ThreadPool {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
