/*
 * Runs commands on a ThreadPoolExecutor whose work queue is a PriorityBlockingQueue, so commands
 * that have to wait are taken in comparator order rather than submission order. Both comparators
 * order PriorityRunnable or PriorityFutureTask pairs by sequence number and differ only in which
 * operand's compareBySequence is called; any other pair compares as 0.
 */
package com.talbemex.hyuvms.executor;

import java.util.Comparator;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 优先级执行器
 */
public class PriorityExecutor implements Executor {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    /**
     * Example: 4 processors give 9; this is also the queue's initial capacity.
     */
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final Comparator<Runnable> PRIORITY_COMPARATOR =
            new Comparator<Runnable>() {
                // Calls the second item's method, giving oldest first: for sequences 3 and 5,
                // compare(3, 5) asks 5 > 3, gets -1, so 3 is taken first.
                int compareRunnables(Runnable first, Runnable second) {
                    int result = 0;
                    if (first instanceof PriorityFutureTask && second instanceof PriorityFutureTask) {
                        PriorityFutureTask firstTask = (PriorityFutureTask) first;
                        result = ((PriorityFutureTask) second).compareBySequence(firstTask);
                    } else if (first instanceof PriorityRunnable && second instanceof PriorityRunnable) {
                        PriorityRunnable firstRunnable = (PriorityRunnable) first;
                        result = ((PriorityRunnable) second).compareBySequence(firstRunnable);
                    }

                    return result;
                }

                @Override
                public int compare(Runnable first, Runnable second) {
                    return this.compareRunnables(first, second);
                }
            };

    /**
     * Calls the first item's method, giving newest first: compare(3, 5) asks 3 > 5, gets 1, so 5
     * is taken first.
     */
    private static final Comparator<Runnable> SEQUENCE_COMPARATOR = new Comparator<Runnable>() {
        @Override
        public int compare(Runnable first, Runnable second) {
            return this.compareRunnables(first, second);
        }

        int compareRunnables(Runnable first, Runnable second) {
            int result;
            if (first instanceof PriorityFutureTask && second instanceof PriorityFutureTask) {
                result = ((PriorityFutureTask) first).compareBySequence((PriorityFutureTask) second);
            } else if (first instanceof PriorityRunnable && second instanceof PriorityRunnable) {
                result = ((PriorityRunnable) first).compareBySequence((PriorityRunnable) second);
            } else {
                result = 0;
            }

            return result;
        }
    };

    private final ThreadPoolExecutor executor;

    public PriorityExecutor(int corePoolSize, boolean needPriority) {
        // Because the priority queue is unbounded, the pool does not grow past corePoolSize; idle
        // threads above it would end after 10 seconds.
        this.executor = new ThreadPoolExecutor(corePoolSize, MAX_POOL_SIZE, 10L, TimeUnit.SECONDS,
                new PriorityBlockingQueue(
                        MAX_POOL_SIZE, needPriority ? PRIORITY_COMPARATOR : SEQUENCE_COMPARATOR),
                new PriorityThreadFactory("Priority"));
    }

    @Override
    public void execute(Runnable command) {
        this.executor.execute(command);
    }
}
