/*
 * Wraps one private SharedPreferences file named "ybyAndroid" in static getters and setters. init
 * must run first. Until it does, each put returns false without storing, getString and getInt
 * return the given default, and getBoolean returns false. Each write is committed synchronously on
 * the calling thread.
 */
package ltd.onestep.jzy.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {
    private static SharedPreferences sharedPreferences;

    public static void init(Context context) {
        // Only the first call's context is used; later calls change nothing.
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("ybyAndroid", Context.MODE_PRIVATE);
        }
    }

    public static boolean putString(String key, String value) {
        boolean res = false;
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            // commit blocks until the write finishes and returns whether it succeeded.
            res = editor.commit();
        }
        return res;

    }

    public static String getString(String key, String defValue) {
        String res = defValue;
        if (sharedPreferences != null) {
            res = sharedPreferences.getString(key, defValue);
        }
        return res;
    }

    public static boolean putBoolean(String key, boolean value) {
        boolean res = false;
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            res = editor.commit();
        }
        return res;

    }

    public static boolean getBoolean(String key, boolean defValue) {
        // Before init this returns false, not defValue.
        boolean res = false;
        if (sharedPreferences != null) {
            res = sharedPreferences.getBoolean(key, defValue);
        }
        return res;
    }

    public static boolean putInt(String key, int value) {
        boolean res = false;
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            res = editor.commit();
        }
        return res;

    }

    public static int getInt(String key, int defValue) {
        int res = defValue;
        if (sharedPreferences != null) {
            res = sharedPreferences.getInt(key, defValue);
        }
        return res;
    }


}
