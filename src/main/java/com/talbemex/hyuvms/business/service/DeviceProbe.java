/*
 * Probe contract keyed by serial string: online and credential checks, starting or stopping
 * probing, fetching an EZProbeDeviceInfo, and reporting progress through the four-value
 * QueryState.
 */
package com.talbemex.hyuvms.business.service;

import com.videogo.openapi.bean.EZProbeDeviceInfo;

public interface DeviceProbe {
    interface ProbeListener {
        void onProbed();
    }

    enum QueryState {
        HAVE_NOT,
        GETTING,
        GET_SUCCESS,
        ERROR
    }

    boolean isOnline(String serial);

    boolean checkCredential(String serial, String verifyCode);

    boolean setProbing(boolean start);

    QueryState getProbeState();

    EZProbeDeviceInfo getDeviceInfo(String serial);
}
