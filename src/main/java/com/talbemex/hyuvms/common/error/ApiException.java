/*
 * Checked exception carrying an integer code and a detail text, both set by the only constructor;
 * only the detail can be read back, through getDetail.
 */
package com.talbemex.hyuvms.common.error;

public class ApiException extends Exception {
    private int code;
    private String detail;

    public ApiException(int code, String detail) {
        this.code = code;
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
