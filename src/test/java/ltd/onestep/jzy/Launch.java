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
import android.os.IBinder;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.SubClassify;

/**
 * Starts the app as the device would for the tests: permissions granted, the app's service
 * bindings answered with the services' own binders, MainActivity set up and its first reload done.
 */
public final class Launch {
    private Launch() {
    }

    /**
     * Also accepts the agreement and saves n recordings ("Take 0" … oldest first) into the first
     * sub-class as the app saves them.
     */
    public static MainActivity start(int n) throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.btnYES).performClick();
        RecordFileManager fm = RecordFileManager.getInstance();
        SubClassify sub = fm.getCurrentRootClassfiy().getClassifies().get(0).getSubClassifies().get(0);
        for (int i = 0; i < n; i++) {
            Files.write(new File(fm.getCurrentPath(), "t" + i + ".mp3").toPath(), new byte[100]);
            fm.createFile("t" + i, "Take " + i, ".mp3", sub);
            Thread.sleep(2); // a creation time of its own, so the order is known
        }
        settle(600);
        return activity;
    }

    public static MainActivity start() throws Exception {
        forget();
        host();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1500);
        return activity;
    }

    /** The host's part: the permissions granted, the app's bindings answered with its services' binders (the bound services returned). */
    public static List<ServiceController<? extends Service>> host() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        List<ServiceController<? extends Service>> bound = new ArrayList<>();
        for (ServiceInfo s : info.services) {
            Class<? extends Service> cls = Class.forName(s.name).asSubclass(Service.class);
            Intent intent = new Intent(app, cls);
            ServiceController<? extends Service> service = Robolectric.buildService(cls, intent).create();
            IBinder binder = service.get().onBind(intent);
            if (binder == null) { // a started service (the screen recorder): the app starts it itself
                service.destroy();
                continue;
            }
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
            bound.add(service);
        }
        return bound;
    }

    /** Drops the singletons an earlier test's app left in this class loader. */
    static void forget() throws Exception {
        String[][] singletons = {
                {"ltd.onestep.jzy.database.RecordFileManager", "instance", "mAccount"},
                {"ltd.onestep.jzy.database.RecordDbManager", "instance", "mDatabaseHelper"},
                {"ltd.onestep.jzy.userprofile.UserState", "instance"},
                {"ltd.onestep.jzy.common.AudioPlayer", "instance"},
                {"ltd.onestep.jzy.common.ShareHelper", "instance"},
                {"android.support.v4.content.LocalBroadcastManager", "mInstance"}};
        for (String[] singleton : singletons) {
            for (int i = 1; i < singleton.length; i++) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[i]);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        Glide.tearDown();
    }

    /**
     * Runs the main looper for at least ms of its clock, and on while AsyncTasks are still at work
     * on their threads.
     */
    public static void settle(long ms) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (long t = 0; t < ms || (t < ms + 20000 && pool.getActiveCount() + pool.getQueue().size() > 0); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View row(View list, int i) {
        return ((RecyclerView) list).findViewHolderForAdapterPosition(i).itemView;
    }

    /** The first shown view under root that matches. */
    private static View find(View root, Predicate<View> match) {
        if (root.isShown() && match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), match);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The shown view whose text is text, searched from root. */
    public static View text(View root, CharSequence text) {
        return find(root, v -> v instanceof TextView && text.toString().equals(((TextView) v).getText().toString()));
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
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof EditText)).setText(text);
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
