/*
 * Thread factory that numbers its threads from 1. Each call sets the daemon flag and priority
 * explicitly.
 */
package hik.pm.gaia.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gaia 线程池的线程工厂: named, non-daemon threads of normal priority.
 */
public class GaiaThreadFactory implements ThreadFactory {
    /**
     * getAndIncrement makes names unique even when several threads create threads at once.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "Gaia-thread-" + threadNumber.getAndIncrement());
        // A new Thread copies its daemon flag and priority from the creating thread, so both are
        // reset here.
        thread.setDaemon(false);
        thread.setPriority(Thread.NORM_PRIORITY);
        return thread;
    }
}
