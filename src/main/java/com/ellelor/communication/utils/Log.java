package com.ellelor.communication.utils;

import java.util.Arrays;

/**
 * The SDK's log: plain messages, and method calls with their arguments (p) at a level.
 */
public class Log {

    public enum Level {
        DEBUG, INFO, WARN
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    /** Logs a method and its arguments, e.g. "setTime [true]". */
    public static void p(String tag, Level level, String method, Object... args) {
        String msg = method + " " + Arrays.toString(args);
        switch (level) {
            case DEBUG:
                android.util.Log.d(tag, msg);
                break;
            case INFO:
                android.util.Log.i(tag, msg);
                break;
            default:
                android.util.Log.w(tag, msg);
                break;
        }
    }
}
