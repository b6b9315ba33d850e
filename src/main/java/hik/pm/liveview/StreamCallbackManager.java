/*
 * Singleton that keeps one background thread calling onTick on every registered StreamCallback,
 * sleeping interval milliseconds (1000 by default) between rounds. addListener starts the thread
 * when none exists; removeListener stops and joins it once the list is empty, so a later add
 * starts a new one.
 */
package hik.pm.liveview;

import java.util.ArrayList;

class StreamCallbackManager implements Runnable {

    private static StreamCallbackManager instance = null;

    public static int interval = 1000;
    public static int maxCount = 15;

    private Thread thread = null;
    private volatile boolean stopped = false;

    /**
     * Guarded by its own lock too, because the tick thread iterates it without the manager's lock;
     * each onTick runs while that lock is held.
     */
    private final ArrayList<StreamCallback> listeners = new ArrayList();

    public synchronized static StreamCallbackManager getInstance() {
        if (instance == null) {
            instance = new StreamCallbackManager();
        }
        return instance;
    }

    public synchronized void addListener(StreamCallback callback) {
        synchronized (listeners) {
            listeners.add(callback);
        }
        if (thread == null) {
            stopped = false;
            thread = new Thread(this);
            thread.start();
        }
    }

    public synchronized void removeListener(StreamCallback listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
        if (listeners.isEmpty()) {
            stopped = true;
            try {
                if (null != thread) {
                    thread.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            thread = null;
        }
    }

    @Override
    public void run() {
        // stopped is volatile, so once removeListener sets it the loop ends after at most one more
        // sleep and round of ticks.
        while (!stopped) {
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            synchronized (listeners) {
                for (StreamCallback callback : listeners) {
                    callback.onTick();
                }
            }
        }
    }

    public static interface StreamCallback {
        void onTick();
    }

}
