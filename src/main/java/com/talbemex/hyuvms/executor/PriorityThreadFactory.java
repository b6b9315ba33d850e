/*
 * Thread factory for PriorityExecutor that names threads tag-pool-N-thread-M, where N counts
 * factories created in the process and M counts threads from this factory, and makes each thread
 * non-daemon at normal priority. Example: the first factory's second thread is
 * Priority-pool-1-thread-2.
 */
package com.talbemex.hyuvms.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 优先级线程工厂
 */
final class PriorityThreadFactory implements ThreadFactory {
    /**
     * 线程池编号的自增数值
     */
    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);

    /**
     * 线程编号
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    /**
     * 线程组
     */
    private final ThreadGroup group;

    /**
     * 线程前缀
     */
    private final String namePrefix;

    PriorityThreadFactory(String tag) {
        SecurityManager securityManager = System.getSecurityManager();

        // 获取线程组
        this.group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();

        this.namePrefix = tag + "-pool-" + POOL_NUMBER.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
        // Stack size 0 leaves the stack size to the VM.
        Thread thread = new Thread(this.group, r, namePrefix + this.threadNumber.getAndIncrement(), 0L);
        // A new thread inherits daemon status and priority from the thread creating it, hence both
        // resets.
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }

        if (thread.getPriority() != Thread.NORM_PRIORITY) {
            thread.setPriority(Thread.NORM_PRIORITY);
        }

        return thread;
    }
}
