/*
 * Supplies the work a Command runs; Command.execute returns its result, and Scheduler discards it.
 */
package com.talbemex.hyuvms.scheduler;

public abstract class CommandExecutor {

    public abstract boolean execute();

}
