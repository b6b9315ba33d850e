/*
 * Holds the fields of one log record and formats them as a single newline-terminated text line.
 */
package com.altelor.send.other;

import android.os.Process;
import android.util.Log;

public class LogBean {
    public int level = 0;
    public String tag = "";
    public String func = "";
    public int line;
    public String msg = "";
    public String className = "";
    public String timeStr = "";

    /**
     * Maps an android.util.Log priority to its letter; any other value, ASSERT included, gives
     * "D", and VERBOSE falls through to default, which only breaks, keeping "V".
     */
    private String getLevel(int level) {
        String str = "D";
        switch (level) {
            case Log.INFO:
                str = "I";
                break;
            case Log.DEBUG:
                str = "D";
                break;
            case Log.WARN:
                str = "W";
                break;
            case Log.ERROR:
                str = "E";
                break;
            case Log.VERBOSE:
                str = "V";
            default:
                break;
        }
        return str;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(timeStr);
        sb.append(' ')
                .append(Process.myPid() + "-" + Process.myTid())
                .append('/')
                .append(className)
                .append(' ')
                .append(getLevel(level))
                .append('/')
                .append("L(" + line + ")")
                .append('/')
                .append(func)
                .append('/')
                .append(tag)
                .append(':')
                .append(msg)
                .append("\n");
        return sb.toString();
    }


}
