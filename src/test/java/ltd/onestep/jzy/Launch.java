package ltd.onestep.jzy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ltd.onestep.jzy.activity.MainActivity;

/**
 * Starts the app as the device would for the tests: permissions granted, the app's service
 * bindings answered with the services' own binders, MainActivity set up and its first reload done.
 */
public final class Launch {
    private Launch() {
    }

    public static MainActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        for (ServiceInfo s : info.services) {
            Class<? extends Service> cls = Class.forName(s.name).asSubclass(Service.class);
            Intent intent = new Intent(app, cls);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                    Robolectric.buildService(cls, intent).create().get().onBind(intent));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1500);
        return activity;
    }

    /** Runs the main looper for ms of its clock while background tasks finish on their threads. */
    public static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view whose text is text, searched from root. */
    public static View text(View root, CharSequence text) {
        if (root instanceof TextView && text.toString().equals(((TextView) root).getText().toString())
                && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = text(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The last overlay of that class the app added to the activity's window. */
    public static <T extends View> T overlay(Activity activity, Class<T> cls) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (cls.isInstance(decor.getChildAt(i))) {
                return cls.cast(decor.getChildAt(i));
            }
        }
        return null;
    }

    /** Types text into the latest dialog's input. */
    public static void dialogType(String text) {
        View v = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        while (!(v instanceof EditText)) {
            ViewGroup box = (ViewGroup) v;
            v = box.getChildAt(box.getChildAt(0) instanceof EditText || box.getChildCount() == 1 ? 0 : 1);
        }
        ((EditText) v).setText(text);
    }

    /** Taps the action of the latest dialog that reads text. */
    public static void dialogAction(String text) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        text(dialog.getWindow().getDecorView(), text).performClick();
        settle(600);
    }

    /** Taps row i of the latest popup menu. */
    public static void menu(int i) throws InterruptedException {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = content instanceof ListView ? (ListView) content : content.findViewById(R.id.listView);
        shadowOf(list).performItemClick(i);
        settle(600);
    }
}
