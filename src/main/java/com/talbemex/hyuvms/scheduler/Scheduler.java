/*
 * Routes Commands either to the main looper or to one HandlerThread, based on the kind of the
 * first command in each submitted list. A capture batch runs only when both idle flags are set,
 * and each of its commands sets its flag back to idle after running. PTZ commands pass through a
 * queue that keeps only the newest waiting command after each run. Cloud-message updates are
 * posted to the main looper behind a timestamp check. The queue, the idle flags and lastRunTime
 * are shared between the caller's thread and both loopers, so queue access is synchronized and the
 * flags are volatile.
 */
package com.talbemex.hyuvms.scheduler;

import android.os.Handler;
import android.os.HandlerThread;

import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.app.CustomApplication;

import java.util.ArrayList;

public class Scheduler {

    /**
     * Built by the first getInstance call and reused after that; the constructor reads the main
     * looper from CustomApplication.getInstance().
     */
    private static Scheduler self;
    private Handler mainHandler = null;

    // Worker Thread
    private HandlerThread backgroundThread = null;
    private Handler backgroundHandler = null;

    /**
     * A non-empty queue means a QueueDrainer is pending or running on the background looper.
     */
    private final ArrayList<Command> queue = new ArrayList<>();

    private volatile boolean uiIdle = true;
    private volatile boolean backgroundIdle = true;

    private long lastRunTime = 0;

    private Scheduler() {
        mainHandler = new Handler(CustomApplication.getInstance().getMainLooper());
        backgroundThread = new HandlerThread("background_loop_thread");
        // start must come before getLooper, which returns null for a thread that is not alive.
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    public static Scheduler getInstance() {
        if (null == self) {
            self = new Scheduler();
        }
        return self;
    }

    private void dispatchBackground(Command command) {
        synchronized (queue) {
            // A command with its background flag set is only logged here and never runs.
            if (command.isBackground()) {
                Logger.log("Invoker", "Invoker 云台控制操作命令应该在后台线程执行");
            } else {
                // A drainer is already active, so the command is only appended; the drainer picks
                // the newest entry when it finishes.
                if (!queue.isEmpty()) {
                    queue.add(command);
                } else {
                    queue.add(command);
                    backgroundHandler.post(new QueueDrainer(command));
                }
            }
        }
    }

    private void postToMain(Command command) {
        if (!command.isBackground()) {
            Logger.log("Invoker", "Invoker 更新消息操作应该在UI线程执行");
        }

        // Each call moves this stamp forward, so a DelayedCheck posted earlier that runs before
        // the new delay has passed skips its command.
        lastRunTime = System.currentTimeMillis();
        mainHandler.postDelayed(new DelayedCheck(command), command.getDelay());
    }

    private void dispatchBatch(ArrayList<Command> commands) {
        // If any earlier capture command is still pending, the whole batch is dropped and none of
        // it runs.
        boolean preEnd = (uiIdle && backgroundIdle);

        if (!preEnd) {
            Logger.log("Invoker", "Invoker preEnd: " + preEnd + " 执行太频繁了");
            return;
        }

        for (Command command : commands) {
            // A true flag sends the command to the main looper and clears uiIdle; a false flag
            // sends it to the background looper and clears backgroundIdle. FlagRelease gets the
            // same flag, so it resets the matching flag.
            if (command.isBackground()) {
                uiIdle = false;
                mainHandler.post(new FlagRelease(command, command.isBackground()));
            } else {
                backgroundIdle = false;
                backgroundHandler.post(new FlagRelease(command, command.isBackground()));
            }
        }
    }

    public void submit(ArrayList<Command> commands) {
        if (null == commands || commands.isEmpty()) {
            return;
        }

        // Only the first element's kind picks the path. Only CAPTURE uses the whole list; PTZ and
        // UPDATE_CLOUD_MSG take element 0 and ignore the rest.
        if (Command.Kind.CAPTURE == commands.get(0).getKind()) {
            dispatchBatch(commands);
        } else if (Command.Kind.PTZ == commands.get(0).getKind()) {
            dispatchBackground(commands.get(0));
        } else if (Command.Kind.CHANNEL_ENABLE_CHANGE == commands.get(0).getKind()) {
            // channel enable changes are not dispatched
        } else if (Command.Kind.UPDATE_CLOUD_MSG == commands.get(0).getKind()) {
            postToMain(commands.get(0));
        }

    }

    private class QueueDrainer implements Runnable {
        private Command command = null;

        private QueueDrainer(Command command) {
            this.command = command;
        }

        @Override
        public void run() {
            // Runs outside the lock, so submit does not block while the command executes.
            command.execute();

            synchronized (queue) {
                // If A is running and B and C arrive, the queue is [A, B, C]. Its size is 3, so C
                // is posted and B is skipped.
                if (queue.size() <= 1) {
                    queue.clear();
                } else {
                    Command next = queue.get(queue.size() - 1);
                    queue.clear();
                    // next is not put back into the queue, so the queue is empty while it runs,
                    // and a new command starts its own drainer behind it on the same thread.
                    backgroundHandler.post(new QueueDrainer(next));
                }
            }
        }

    }

    private class FlagRelease implements Runnable {

        private Command command = null;
        private boolean background = false;

        private FlagRelease(Command command, boolean background) {
            this.command = command;
            this.background = background;
        }

        @Override
        public void run() {
            command.execute();
            if (background) {
                uiIdle = true;
            } else {
                backgroundIdle = true;
            }
        }
    }

    private class DelayedCheck implements Runnable {

        private Command command = null;

        private DelayedCheck(Command command) {
            this.command = command;
        }

        @Override
        public void run() {
            // The command runs only if no later postToMain moved lastRunTime forward within the
            // delay, which is 0 as Command sets it.
            if (System.currentTimeMillis() - lastRunTime >= command.getDelay()) {
                command.execute();
            }
        }
    }
}
