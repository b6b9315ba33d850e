/*
 * Holds global logging switches and a decoding-mode enum whose constants carry fixed codes: SOFT
 * 0, HARD 1 and HARDNEW 2.
 */
package hik.pm.logging;

public class LogConfig {
    public static boolean verboseLog = false;
    public static boolean debugLog = false;

    public static boolean logEnabled = true;

    public enum DecodeType {
        SOFT(0), HARD(1), HARDNEW(2);

        private int code = 0;

        DecodeType(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

}
