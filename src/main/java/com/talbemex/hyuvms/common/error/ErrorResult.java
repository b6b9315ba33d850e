/*
 * Mutable holder for an error outcome: a code, an enabled flag, a host entry, an error pair and a
 * retry flag, filled through setters or the two-argument constructor. Only the code, the enabled
 * flag and the error pair have getters. The no-argument constructor leaves the code 0, both flags
 * false and both references null.
 */
package com.talbemex.hyuvms.common.error;

import hik.pm.gaia.error.base.ErrorPair;

public class ErrorResult {
    private int errorCode = 0;
    private boolean enabled;

    private HostEntry hostEntry;
    private ErrorPair errorType;
    private boolean retryEnabled;

    public ErrorResult() {
    }

    public ErrorResult(boolean enabled, int errorCode) {
        this.enabled = enabled;
        this.errorCode = errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setHostEntry(HostEntry hostEntry) {
        this.hostEntry = hostEntry;
    }

    public void setErrorType(ErrorPair errorType) {
        this.errorType = errorType;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

    public ErrorPair getErrorType() {
        return errorType;
    }
}
