// Stand-in for the cloud account SDK's checked exception (com.videogo): an error code and the object it concerns.
package com.videogo.exception;

public class BaseException extends Exception {
    private final int errorCode;
    private final Object object;

    public BaseException(String message, int errorCode) {
        this(message, errorCode, null);
    }

    public BaseException(String message, int errorCode, Object object) {
        super(message + " (" + errorCode + ")");
        this.errorCode = errorCode;
        this.object = object;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Object getObject() {
        return object;
    }
}
