/*
 * Renders stack elements one per line, each ending with a newline; an empty array gives "".
 */
package hik.pm.gaia.log;

public class StackTraceFormatter {

    /**
     * One "    at ..." line per element.
     */
    public static String formatStackTrace(StackTraceElement[] stackTrace) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : stackTrace) {
            sb.append("    at ").append(element.toString()).append('\n');
        }
        return sb.toString();
    }
}
