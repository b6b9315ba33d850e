/*
 * FutureTask carrying a sequence number for PriorityExecutor's comparators; compareTo delegates to
 * compareBySequence, which gives -1 when this sequence is larger and 1 otherwise, never 0.
 */
package com.talbemex.hyuvms.executor;

import java.util.concurrent.FutureTask;

/**
 * 优先级 FutureTask
 */
public class PriorityFutureTask extends FutureTask<Object> implements Comparable {
    private static long sequenceCounter = 0;
    private long sequence;

    /**
     * 序列排序
     *
     * @param target
     */
    public int compareBySequence(PriorityFutureTask target) {
        return this.sequence > target.getSequence() ? -1 : 1;
    }

    public long getSequence() {
        return sequence;
    }


    @Override
    public int compareTo(Object o) {
        return compareBySequence((PriorityFutureTask) o);
    }

    protected PriorityFutureTask() {
        super(null);
    }
}
