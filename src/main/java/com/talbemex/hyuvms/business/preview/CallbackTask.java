/*
 * A scheduler step that, when executed, calls the optional listener's onComplete and then returns
 * false; with a null listener it only returns false.
 */
package com.talbemex.hyuvms.business.preview;

import com.talbemex.hyuvms.scheduler.CommandExecutor;

public class CallbackTask extends CommandExecutor {
    private Listener listener;

    public interface Listener {
        void onComplete();
    }

    public CallbackTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean execute() {
        if (listener != null) {
            listener.onComplete();
        }
        return false;
    }

}
