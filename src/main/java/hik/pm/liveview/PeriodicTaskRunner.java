/*
 * Runs registered tasks on one shared background thread, calling each task's execute about every
 * pollIntervalMs milliseconds. addTask starts the thread when none exists. removeTask stops and
 * joins the thread once the list is empty, so the next addTask starts a new one. Because the
 * runner is a lazily created singleton, every caller shares one thread and one task list.
 */
package hik.pm.liveview;

import java.util.ArrayList;

public class PeriodicTaskRunner implements Runnable {

    private static PeriodicTaskRunner instance = null;

    public static synchronized PeriodicTaskRunner getInstance() {
        if (instance == null) {
            instance = new PeriodicTaskRunner();
        }
        return instance;
    }

    /**
     * These fields are public and static; a new interval applies from the loop's next sleep.
     * timeoutTicks is not read in this class.
     */
    public static int pollIntervalMs = 1000;
    public static int timeoutTicks = 300;

    private Thread worker = null;
    private volatile boolean stopped = false;

    private final ArrayList<PeriodicTask> tasks = new ArrayList<>();

    /**
     * Tasks are compared by identity, so a task added twice still runs once per tick.
     */
    public synchronized void addTask(PeriodicTask task) {
        boolean exist = false;
        synchronized (tasks) {
            if (tasks.size() == 0) {
                tasks.add(task);
            } else {
                for (PeriodicTask existTask : tasks) {
                    exist = existTask == task || exist;
                }
                if (!exist) {
                    tasks.add(task);
                }
            }
        }
        if (worker == null) {
            stopped = false;
            worker = new Thread(this);
            worker.start();
        }
    }

    public synchronized void removeTask(PeriodicTask task) {
        synchronized (tasks) {
            if (tasks.contains(task)) {
                tasks.remove(task);
            }
        }
        if (tasks.isEmpty()) {
            // Setting stopped lets the loop leave after its current sleep and tick. join waits for
            // that before worker is cleared.
            stopped = true;
            try {
                if (worker != null) {
                    worker.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            worker = null;
        }
    }

    @Override
    public void run() {
        // Tasks run while the tasks lock is held, so addTask and removeTask block until the
        // current tick finishes.
        while (false == stopped) {
            try {
                Thread.sleep(pollIntervalMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            synchronized (tasks) {
                for (PeriodicTask task : tasks) {
                    task.execute();
                }
            }
        }
    }

    public interface PeriodicTask {
        void execute();
    }
}
