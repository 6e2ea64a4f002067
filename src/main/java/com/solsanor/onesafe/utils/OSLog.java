package com.solsanor.onesafe.utils;

import android.util.Log;

import java.text.MessageFormat;

/**
 * Logging facade of the application over android.util.Log.
 *
 * Messages may carry {0}, {1}... placeholders filled from the trailing arguments (MessageFormat).
 * Verbose and debug messages are written only while trace logging is enabled
 * (ApplicationPreferences.setTraceLoggingEnabled); info, warnings and errors are always written.
 */
public final class OSLog {

    private static volatile boolean traceEnabled = false;

    private OSLog() {
    }

    /**
     * Turns the verbose and debug messages on or off.
     *
     * @param enableTrace true to write verbose and debug messages
     */
    public static void setEnableTrace(boolean enableTrace) {
        traceEnabled = enableTrace;
    }

    public static void v(String tag, String msg) {
        if (traceEnabled) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg, Object... args) {
        if (traceEnabled) {
            Log.v(tag, format(msg, args));
        }
    }

    public static void d(String tag, String msg) {
        if (traceEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (traceEnabled) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void d(String tag, String msg, Object... args) {
        if (traceEnabled) {
            Log.d(tag, format(msg, args));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, Throwable tr) {
        Log.w(tag, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    /**
     * @return the stack trace of the throwable as a string (empty for null)
     */
    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    /**
     * Fills the {n} placeholders of the pattern; a pattern MessageFormat can't read is kept as is,
     * followed by the arguments.
     */
    private static String format(String pattern, Object... args) {
        if (pattern == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return pattern;
        }
        try {
            return MessageFormat.format(pattern.replace("'", "''"), args);
        } catch (IllegalArgumentException e) {
            StringBuilder builder = new StringBuilder(pattern);
            for (Object arg : args) {
                builder.append(' ').append(arg);
            }
            return builder.toString();
        }
    }
}
