/*
 * Process-wide fixed-size executor built lazily by getInstance; extra tasks wait in a bounded
 * queue, overflow is logged and dropped, and afterExecute logs failures of submitted tasks that
 * would otherwise stay inside their Future.
 */
package hik.pm.gaia.thread;

import hik.pm.gaia.app.Gaia;
import hik.pm.gaia.log.StackTraceFormatter;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GaiaThreadPool extends ThreadPoolExecutor {
    /**
     * volatile lets the double-checked lock publish a fully built pool to other threads.
     */
    private static volatile GaiaThreadPool instance = null;
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Core and max are equal, e.g. 4 CPUs give 5 threads, so the pool never grows past that and
     * keep-alive has no effect unless core threads may time out.
     */
    private static final int corePoolSize = cpuCount + 1;
    private static final int maxPoolSize = corePoolSize;

    private GaiaThreadPool(int corePoolSize, int maxPoolSize,
                           long keepAliveTime, TimeUnit unit,
                           BlockingQueue<Runnable> workQueue,
                           ThreadFactory threadFactory) {
        // Rejection happens after shutdown or when all threads are busy and 64 tasks wait; the
        // task is only logged and never run, so a submit caller holds a Future that never
        // completes.
        super(corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue, threadFactory, new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                Gaia.logger.error("Gaia >>> ", "Too many task, your request has rejected!");
            }
        });
    }

    public static GaiaThreadPool getInstance() {
        if (GaiaThreadPool.instance == null) {
            synchronized (GaiaThreadPool.class) {
                if (GaiaThreadPool.instance == null) {
                    ThreadFactory threadFactory = new GaiaThreadFactory();
                    GaiaThreadPool.instance = new GaiaThreadPool(corePoolSize, maxPoolSize, 30, TimeUnit.SECONDS,
                            new ArrayBlockingQueue<>(64), threadFactory);
                }
            }
        }
        return GaiaThreadPool.instance;

    }

    // Surfaces exceptions swallowed by Future-wrapped tasks
    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // execute passes a thrown Throwable as t, but submit wraps tasks in a future that catches
        // it, leaving t null, so the outcome is read from the finished future.
        if (t == null && r instanceof Future<?>) {
            try {
                Future<?> future = (Future<?>) r;
                // Returns at once because the task has already finished; a failure arrives as
                // ExecutionException, whose cause is the real error.
                future.get();
            } catch (CancellationException ce) {
                t = ce;
            } catch (ExecutionException ee) {
                t = ee.getCause();
            } catch (InterruptedException ie) {
                // Restores the interrupt flag so the worker thread can still observe it.
                Thread.currentThread().interrupt();
            }
            if (t != null) {
                Gaia.logger.warn("Gaia >>> ", String.format("Running task appeared exception! Thread [%s], because [%s]\n%s",
                        Thread.currentThread().getName(),
                        t.getMessage(), StackTraceFormatter.formatStackTrace(t.getStackTrace())));
            }
        }
    }
}
