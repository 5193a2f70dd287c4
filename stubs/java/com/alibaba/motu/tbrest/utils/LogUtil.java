// Stand-in for com.alibaba.motu.tbrest.utils.LogUtil (not served by a registry): logs to logcat.
package com.alibaba.motu.tbrest.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
