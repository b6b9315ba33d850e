/*
 * Holds a four-value FetchState that can be set and read, with listeners added or removed to
 * receive onStateChanged, plus a refreshDdnsInfo call.
 */
package com.talbemex.hyuvms.business.service;

public interface StateTracker {
    interface FetchStateListener {
        void onStateChanged(FetchState state);
    }

    enum FetchState {
        HAVE_NOT, GETTING, GET_SUCCESS, ERROR
    }

    void setStatus(FetchState state);

    FetchState getStatus();

    void addListener(FetchStateListener listener);

    void removeListener(FetchStateListener listener);

    void refreshDdnsInfo();
}
