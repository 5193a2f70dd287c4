/*
 * Wraps android.util.Log so that messages are dropped unless Constants.isDebug is true;
 * getStackTraceString is not gated by that flag.
 */
package ltd.onestep.jzy.base;

import ltd.onestep.jzy.config.Constants;

/**
 * 日志工具类
 */

public class Log {
    /**
     * A public tag constant; the methods here do not use it and log under whatever tag they are
     * given.
     */
    public static final String TAG = "ybyAndroid";

    public static void e(String tag, String msg) {
        if (Constants.isDebug) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Exception e) {
        if (Constants.isDebug) {
            // The exception text is appended with no separator, and a null message appears as
            // "null"; printStackTrace writes the trace to standard error, not to logcat.
            android.util.Log.e(tag, msg + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    public static void i(String tag, String msg) {
        if (Constants.isDebug) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (Constants.isDebug) {
            android.util.Log.d(tag, msg);
        }
    }
    public static void d(String tag, String msg,Exception e) {
        if (Constants.isDebug) {
            android.util.Log.d(tag, msg,e);

        }
    }

    public static void w(String tag, String msg) {
        if (Constants.isDebug) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (Constants.isDebug) {
            android.util.Log.v(tag, msg);
        }
    }


    public static String getStackTraceString(Exception ex) {
        return android.util.Log.getStackTraceString(ex);
    }
}
