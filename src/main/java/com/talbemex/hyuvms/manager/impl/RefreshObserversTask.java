/*
 * Scheduler task that asks each observer in the list to refresh. execute returns false only when
 * no list was given, so an empty list still returns true.
 */
package com.talbemex.hyuvms.manager.impl;

import com.talbemex.hyuvms.manager.api.CloudMessageManager.MessageObserver;
import com.talbemex.hyuvms.scheduler.CommandExecutor;

import java.util.ArrayList;

public class RefreshObserversTask extends CommandExecutor {
    private ArrayList<MessageObserver> items = null;

    public RefreshObserversTask(ArrayList<MessageObserver> items) {
        this.items = items;
    }

    @Override
    public boolean execute() {
        boolean succeed = false;

        if (this.items == null) {
            succeed = false;
        } else {
            for (final MessageObserver item : this.items) {
                // An exception from any observer ends the loop before the remaining observers are
                // called.
                item.onRefresh();
            }

            succeed = true;
        }

        return succeed;
    }
}
