/*
 * Scheduler task that tells each observer in the list that one device changed, passing the serial
 * given at construction. execute returns false when no list was supplied, and true once every
 * observer has been called.
 */
package com.talbemex.hyuvms.manager.impl;

import com.talbemex.hyuvms.manager.api.CloudMessageManager.MessageObserver;
import com.talbemex.hyuvms.scheduler.CommandExecutor;

import java.util.ArrayList;

public class NotifyObserversTask extends CommandExecutor {
    private ArrayList<MessageObserver> items = null;
    private String serial;

    public NotifyObserversTask(ArrayList<MessageObserver> items,String serial) {
        this.items = items;
        this.serial=serial;
    }

    @Override
    public boolean execute() {
        boolean succeed = false;

        if (this.items == null) {
            succeed = false;
        } else {
            // An exception from any observer ends the loop before later observers run.
            for (final MessageObserver item : this.items) {
                item.onDeviceChanged(serial);
            }

            succeed = true;
        }

        return succeed;
    }
}
