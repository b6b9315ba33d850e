/*
 * Base status value: a success flag plus an optional message, both fixed at construction because
 * no setters exist.
 */
package hik.pm.player.session.model;

public class OperationStatus {
    private boolean success = false;
    private String message = null;

    public OperationStatus(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return this.message;
    }
}
