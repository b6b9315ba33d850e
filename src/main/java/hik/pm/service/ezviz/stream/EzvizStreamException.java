package hik.pm.service.ezviz.stream;

/**
 * A failed stream load or token fetch: the error table's type, its code, and the object that
 * raised it (the StreamLoader, or the SDK's error object).
 */
public class EzvizStreamException extends Exception {
    private final String errorType;
    private final int errorCode;
    private final Object source;

    public EzvizStreamException(String errorType, int errorCode, Object source) {
        super(errorType + " :" + errorCode);
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.source = source;
    }

    public String getErrorType() {
        return errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Object getSource() {
        return source;
    }
}
