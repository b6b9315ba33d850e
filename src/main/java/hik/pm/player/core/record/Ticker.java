/*
 * Runs one shared background thread that calls every registered TickListener about once a second.
 * addListener starts the thread for the first listener, and removeListener stops and joins it once
 * the list is empty, so a later add starts a fresh thread.
 */
package hik.pm.player.core.record;

import java.util.Iterator;
import java.util.LinkedList;

class Ticker implements Runnable {
    static Ticker instance = null;
    private Thread thread = null;
    private volatile boolean stopped = false;
    private LinkedList<TickListener> listeners = new LinkedList<>();

    public static synchronized Ticker getInstance() {
        if (null == instance) {
            instance = new Ticker();
        }
        return instance;
    }

    public synchronized void addListener(TickListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        if (null == thread) {
            stopped = false;
            thread = new Thread(this);
            thread.start();
        }
    }

    public synchronized void removeListener(TickListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
        if (listeners.isEmpty() && null != thread) {
            stopped = true;
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            thread = null;
        }
    }

    @Override
    public void run() {
        while (!stopped) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Listeners run on this thread while the list lock is held, so add and remove wait for
            // a running tick to finish, and stopping also waits out the current sleep of up to one
            // second.
            synchronized (listeners) {
                Iterator<TickListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    TickListener listener = iterator.next();
                    listener.onTick();
                }
            }
        }
    }

    public interface TickListener {
        void onTick();
    }
}
