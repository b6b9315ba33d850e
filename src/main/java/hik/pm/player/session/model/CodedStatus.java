/*
 * Adds an integer code to OperationStatus; the constructor always overwrites the -1 default.
 */
package hik.pm.player.session.model;

public class CodedStatus extends OperationStatus {
    private int code = -1;

    public CodedStatus(int code, boolean success, String message) {
        super(success, message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
