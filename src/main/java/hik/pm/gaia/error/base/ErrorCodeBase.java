/*
 * Base for error catalogs: subclasses give a type and a code-to-text table; dispatch records the
 * described error through ErrorDispatcher, while newErrorPair only builds it.
 */
package hik.pm.gaia.error.base;

import android.text.TextUtils;
import android.util.SparseArray;

import hik.pm.gaia.app.Gaia;

public abstract class ErrorCodeBase {
    /**
     * A missing table or code yields "type :code", e.g. type "Net" and code 7 give "Net :7"; an
     * empty type becomes "UnknownError".
     */
    public String describe(int code) {
        if (getErrorTable() != null) {
            String descStr = getErrorTable().get(code);
            if (descStr != null) return descStr;
        }
        String t = TextUtils.isEmpty(getErrorType()) ? "UnknownError" : getErrorType();
        return t + " :" + code;
    }

    protected String getString(int resId) {
        return Gaia.getAppContext().getString(resId);
    }

    public abstract String getErrorType();

    public abstract SparseArray<String> getErrorTable();

    public final ErrorPair dispatch(int errorCode) {
        return ErrorDispatcher.newError(getErrorType(), errorCode, describe(errorCode));
    }

    public final ErrorPair newErrorPair(int errorCode) {
        return new ErrorPair(getErrorType(), errorCode, describe(errorCode));
    }
}
