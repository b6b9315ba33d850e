/*
 * Four-level logging contract taking a tag and message; LogcatLogger implements it.
 */
package hik.pm.gaia.module.init;

public interface Logger {
    void debug(String tag, String message);

    void info(String tag, String message);

    void warn(String tag, String message);

    void error(String tag, String message);
}
