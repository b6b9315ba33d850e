/*
 * Calls every registered listener's onTick about every 300 ms from one background thread. The
 * first addListener starts the thread; when removeListener leaves the list empty it sets
 * stopThread and joins the thread, and a later addListener starts a new one. The listener list is
 * locked both while ticking and while it is changed, so a tick round never sees a half-made
 * change.
 */
package hik.pm.logging;

import java.util.LinkedList;

public class TickDispatcher implements Runnable {

    private static TickDispatcher mInstance = null;

    private Thread thread = null;

    public static TickDispatcher getInstance() {
        if (mInstance == null)
            mInstance = new TickDispatcher();

        return mInstance;
    }

    private LinkedList<TickListener> listeners = new LinkedList<TickListener>();

    private volatile boolean stopThread = false;

    public synchronized void addListener(TickListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }

        if (thread == null) {
            stopThread = false;
            thread = new Thread(this);
            thread.start();
        }
    }

    public synchronized void removeListener(TickListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }

        // join blocks the caller until the loop sees stopThread, which can take up to one 300 ms
        // sleep plus a last tick round.
        if (listeners.isEmpty()) {
            stopThread = true;

            try {
                if (thread != null)
                    thread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            thread = null;
        }
    }

    public interface TickListener {
        public void onTick();
    }

    @Override
    public void run() {
        while (!stopThread) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            synchronized (listeners) {
                for (TickListener listener : listeners) {
                    listener.onTick();
                }
            }
        }
    }

}
