/*
 * Bundles work for Scheduler: a kind that picks the dispatch path, a background flag that picks
 * the looper and idle flag, and an executor that does the work.
 */
package com.talbemex.hyuvms.scheduler;

public class Command {

    public enum Kind {
        //抓拍
        CAPTURE,
        PTZ,
        UPDATE_CLOUD_MSG,
        CHANNEL_ENABLE_CHANGE
    }

    private boolean background = false;
    private Kind kind = Kind.CAPTURE;
    /**
     * Starts at 0 and has no setter, so getDelay always returns 0.
     */
    private long delayMillis = 0;
    private CommandExecutor executor;

    public Command(Kind kind, boolean background, CommandExecutor executor) {
        this.kind = kind;
        this.background = background;
        this.executor = executor;
    }

    public boolean isBackground() {
        return background;
    }

    public long getDelay() {
        return delayMillis;
    }

    public Kind getKind() {
        return kind;
    }

    public boolean execute() {
        // A null executor is not rejected by the constructor; it throws NullPointerException here.
        return executor.execute();
    }
}
