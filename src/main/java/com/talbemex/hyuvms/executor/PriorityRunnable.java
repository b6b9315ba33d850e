/*
 * Wraps a Runnable with a sequence number taken from a static counter at construction, so later
 * wrappers get larger numbers; run simply delegates to the wrapped task.
 */
package com.talbemex.hyuvms.executor;

/**
 * 可排序优先级 Runnable
 */
public class PriorityRunnable implements Comparable, Runnable {
    /**
     * 序号自增 计数器
     */
    private static long sequenceCounter = 0;

    /**
     * 被封装捆绑的执行器
     */
    private Runnable task;

    /**
     * 序列号
     */
    private long sequence;

    public PriorityRunnable(Runnable task) {
        this.task = task;
        this.sequence = sequenceCounter++;
    }

    public int compareBySequence(PriorityRunnable target) {
        // Equal sequences still give 1, so no two wrappers ever compare as equal.
        return this.sequence > target.getSequence() ? -1 : 1;
    }

    public long getSequence() {
        return sequence;
    }

    @Override
    public int compareTo(Object o) {
        return compareBySequence((PriorityRunnable) o);
    }

    @Override
    public final void run() {
        task.run();
    }
}
