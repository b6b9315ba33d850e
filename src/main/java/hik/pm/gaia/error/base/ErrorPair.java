/*
 * Value holding an error's type, code and description; the getters substitute fallbacks, so
 * callers never receive an empty type or description.
 */
package hik.pm.gaia.error.base;

import android.text.TextUtils;

public class ErrorPair {
    private String errorType;
    private int errorCode = -1;
    private String description;

    /**
     * Leaves description null, so getDescription returns the fixed fallback text.
     */
    public ErrorPair(String errorType, int errorCode) {
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public ErrorPair(String errorType, int errorCode, String description) {
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.description = description;
    }

    public String getErrorType() {
        return TextUtils.isEmpty(errorType) ? "UnknownError" : errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return TextUtils.isEmpty(description) ? "未知错误" : description;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a null type or description shows as null here, unlike the
        // getters.
        return "ErrorPair{" +
                "mErrorType=" + errorType +
                ", mErrorCode=" + errorCode +
                ", mDescription='" + description + '\'' +
                '}';
    }
}
