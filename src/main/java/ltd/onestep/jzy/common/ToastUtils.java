/*
 * Shows short or long toasts through an application context that is read once when the class
 * loads.
 */
package ltd.onestep.jzy.common;

import android.content.Context;
import android.widget.Toast;

import ltd.onestep.jzy.MainApplication;

public class ToastUtils {
    /**
     * Read once at class load. If MainApplication.mainApplication is still null at that moment,
     * this stays null and both methods show nothing.
     */
    public static Context context = MainApplication.mainApplication;


    /**
     * Toast.makeText needs a thread with a Looper, which normally means calling this from the main
     * thread.
     */
    public static void showShort(String text) {
        if (context != null) {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static void showLong(String text) {
        if (context != null) {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
