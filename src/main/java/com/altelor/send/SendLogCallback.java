package com.altelor.send;

/**
 * 日志/crash上传结果回调; isLog: true 为APP日志, false 为crash.
 */
public interface SendLogCallback {
    void sendLogFail(int code, String message, boolean isLog);

    void sendLogSuccess(boolean isLog);
}
