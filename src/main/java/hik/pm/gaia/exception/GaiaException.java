/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package hik.pm.gaia.exception;

public class GaiaException extends RuntimeException {
    public GaiaException(String message) {
        super(message);
    }
}
