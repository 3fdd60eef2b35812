/*
 * Wraps logging behind a static level threshold: each call checks logLevel and drops the message
 * when the level is too low. Verbose goes straight to android.util.Log, while debug through error
 * go to JLogger with the tag prefixed to the message.
 */
package com.dranodor.core.utils;

import com.dranodor.log.JLogger;

public class Log {
    /**
     * A higher level means more output: 1 error, 2 warn, 3 info, 4 debug, 5 verbose. The default
     * of 0 logs nothing until setLogLevel is called.
     */
    private static int logLevel;

    public Log() {
    }

    public static void setLogLevel(int lvl) {
        logLevel = lvl;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void v(String tag, String msg) {
        if (logLevel >= 5) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable exception) {
        if (logLevel >= 5) {
            android.util.Log.v(tag, msg, exception);
        }
    }

    public static void d(String tag, String msg) {
        if (logLevel >= 4) {
            JLogger.getLogger(tag).debug(tag + " : " + msg);
        }
    }

    public static void d(String tag, String msg, Throwable exception) {
        if (logLevel >= 4) {
            JLogger.getLogger(tag).debug(tag + " : " + msg, exception);
        }
    }

    public static void i(String tag, String msg) {
        if (logLevel >= 3) {
            JLogger.getLogger(tag).info(tag + " : " + msg);
        }
    }

    /**
     * This overload is package-private, so only classes in this package can log info with an
     * exception.
     */
    static void i(String tag, String msg, Throwable exception) {
        if (logLevel >= 3) {
            JLogger.getLogger(tag).info(tag + " : " + msg, exception);
        }
    }

    public static void w(String tag, String msg) {
        if (logLevel >= 2) {
            JLogger.getLogger(tag).warn(tag + " : " + msg);
        }
    }

    public static void w(String tag, String msg, Throwable exception) {
        if (logLevel >= 2) {
            JLogger.getLogger(tag).warn(tag + " : " + msg, exception);
        }
    }

    public static void e(String tag, String msg) {
        if (logLevel >= 1) {
            JLogger.getLogger(tag).error(tag + " : " + msg);
        }
    }

    public static void e(String tag, String msg, Throwable exception) {
        if (logLevel >= 1) {
            JLogger.getLogger(tag).error(tag + " : " + msg, exception);
        }
    }
}
