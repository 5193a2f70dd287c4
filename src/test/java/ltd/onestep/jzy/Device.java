package ltd.onestep.jzy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.media.CamcorderProfile;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.googlecode.mp4parser.util.Path;
import com.mpatric.mp3agic.Mp3File;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.apache.commons.io.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.wxapi.Answers;
import ltd.onestep.jzy.wxapi.WXEntryActivity;
import ltd.onestep.jzy.wxapi.WXPayEntryActivity;

/**
 * The host's part for the start command (README): the server stand-ins start with the app
 * (TestMainApplication) and point the settings at themselves; this starts the app through its manifest (MainApplication, then MainActivity),
 * grants the permissions it asks for, answers its service bindings with the services' real
 * binders, starts the activities it asks for and hands their results back, answers a pending
 * picker (GET_CONTENT, PICK, OPEN_DOCUMENT) with a file the user names, and reads one action a line from standard input:
 *   tap ID|TEXT · longtap ID|TEXT · type ID TEXT · enter ID (the keyboard's action key) ·
 *   item ID N (list row) · scroll ID (drag a list up one screen) · drag ID PERCENT (seek bar) ·
 *   back · pick PATH · wait MS · screen · shot FILE.png · wechat CODE · wechatpay · qq ·
 *   cleardata (the phone's "clear storage": the app stopped, its data deleted, started again) · quit
 * A view is found by id name or text, then by its class's simple name in the focused window; a view
 * below the fold of a list or scroll view is scrolled into view first, and a tap in a list row is
 * that row's item click. The clock moves with the wall clock alone, and the shown windows are
 * drawn as it moves, each tick, as the display does; a shot is that screen (every shown window in
 * its place and order, a dialog over its dim, at the device's time). Back goes to the focused
 * window. It prints the new toasts and the screen (visible views: id name, class, text) after each action.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowLengthMediaMetadataRetriever.class)
public class Device {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Device.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /** The activity that started each one for a result. */
    private final Map<Activity, Activity> resultTo = new HashMap<>();
    /** The started services, by class name. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;
    private ShadowActivity.IntentForResult pendingPick;
    private Activity pickFrom;
    private Bitmap frame;
    private int toastsShown;
    private ShadowActivity.IntentForResult pendingQQ;
    private Activity qqFrom;
    /** The services that answer the app's bindings (Launch.host). */
    private List<ServiceController<? extends Service>> bound;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        bound = Launch.host();
        ShadowSettings.setCanDrawOverlays(true);
        ShadowChoreographer.setPaused(true); // a frame waits for the clock, and does not move it on
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature("00")}; // not WeChat's own: the SDK sends it nothing
        shadowOf(app.getPackageManager()).installPackage(weChat);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(0, 0, 1, 2, 2000000, 30, 1280, 720, 3, 64000, 8000, 1));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                duration(Uri.parse(ReflectionHelpers.getField(source, "dataSource")).getPath()), 0));
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private long n;
            private long begin = -1;

            /** Hands over a buffer once the device's clock has passed its end. */
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                begin = begin < 0 ? SystemClock.uptimeMillis() : begin;
                while (SystemClock.uptimeMillis() < begin + (n + size) * 1000 / record.getSampleRate()) {
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return 0;
                    }
                }
                for (int i = 0; i < size; i++, n++) {
                    buffer[offset + i] = (short) (4000 * Math.sin(2 * Math.PI * 440 * n / record.getSampleRate()));
                }
                return size;
            }
        });
        start(new Intent(app, MainActivity.class), null);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        print();
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                act(words);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle(300);
            print();
        }
    }

    private void act(String[] w) throws Exception {
        switch (w[0]) {
            case "tap": tap(reach(find(w[1]))); break;
            case "longtap": touchable(reach(find(w[1]))).performLongClick(); break;
            case "type": ((TextView) reach(find(w[1]))).setText(w.length > 2 ? w[2] : ""); break;
            case "enter": {
                TextView field = (TextView) reach(find(w[1]));
                field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
                break;
            }
            case "scroll": {
                View list = find(w[1]);
                stroke(list, list.getWidth() / 2f, list.getHeight() - 1, list.getWidth() / 2f, -1);
                break;
            }
            case "drag": {
                View bar = find(w[1]);
                float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * Float.parseFloat(w[2]) / 100;
                stroke(bar, x, bar.getHeight() / 2f, x, bar.getHeight() / 2f);
                break;
            }
            case "item": {
                View list = find(w[1]);
                int n = Integer.parseInt(w[2]);
                if (list instanceof RecyclerView) {
                    ((RecyclerView) list).scrollToPosition(n);
                    settle(50);
                    ((RecyclerView) list).findViewHolderForAdapterPosition(n).itemView.performClick();
                } else {
                    AdapterView<?> adapterView = (AdapterView<?>) list;
                    adapterView.performItemClick(adapterView.getChildAt(n), n, adapterView.getItemIdAtPosition(n));
                }
                break;
            }
            case "back": {
                View window = topWindow();
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
            case "pick": {
                Intent data = new Intent().setData(Uri.fromFile(new File(w[1])));
                shadowOf(pickFrom).receiveResult(pendingPick.intent, Activity.RESULT_OK, data);
                pendingPick = null;
                break;
            }
            case "wait": settle(Long.parseLong(w[1])); break;
            case "shot": {
                draw();
                try (FileOutputStream out = new FileOutputStream(w[1])) {
                    frame.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            }
            case "screen": break;
            case "wechat": {
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.code = w[1];
                resp.state = "wechat_sdk_ltd_onestep_jzy";
                Answers.send(resp, WXEntryActivity.class);
                break;
            }
            case "wechatpay": {
                PayResp paid = new PayResp();
                paid.prepayId = RecordFileManager.getInstance().strOrderID;
                Answers.send(paid, WXPayEntryActivity.class);
                break;
            }
            case "qq": {
                shadowOf(qqFrom).receiveResult(pendingQQ.intent, Activity.RESULT_OK, new Intent()
                        .putExtra("openid", "qq-open").putExtra("access_token", "qq-token").putExtra("expires_in", 7776000L));
                pendingQQ = null;
                break;
            }
            case "cleardata": clearData(); break;
            default: System.out.println("? tap|longtap|type|enter|item|scroll|drag|back|pick|wait|screen|shot|wechat CODE|wechatpay|qq|cleardata|quit");
        }
    }

    /** Runs the main looper for ms of its clock, at the wall clock's pace, starting the activities the app asks for. */
    private void settle(long ms) throws Exception {
        long wall = System.nanoTime();
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(Math.max(0, (t + 50) - (System.nanoTime() - wall) / 1000000));
            Activity top = top();
            draw();
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                ComponentName component = next.intent.getComponent();
                if (component != null && component.getPackageName().equals(app.getPackageName())) {
                    activities.peek().pause().windowFocusChanged(false).stop();
                    start(next.intent, next.requestCode >= 0 ? top : null);
                } else if (component != null && component.getClassName().endsWith("MediaProjectionPermissionActivity")) {
                    shadowOf(top).receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra(
                            MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projection()));
                } else if (Arrays.asList(Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK, Intent.ACTION_OPEN_DOCUMENT).contains(next.intent.getAction())) {
                    pendingPick = next;
                    pickFrom = top;
                    System.out.println("(a picker waits: pick PATH)");
                } else if (component != null && component.getPackageName().equals("com.tencent.mobileqq") && next.requestCode == 11101) {
                    pendingQQ = next;
                    qqFrom = top;
                    System.out.println("(QQ's sign-in waits: qq)");
                } else {
                    System.out.println("(outside the app: " + next.intent + ")");
                }
            }
            services();
            finished();
        }
    }

    /**
     * Draws the shown windows into the screen's frame, as the display does each frame: each in its
     * place (gravity, x, y), a dialog over the dim behind it, at the device's time (a view that
     * fades in takes its look from that time; a ViewPager, for one, moves its page in draw).
     */
    private void draw() throws Exception {
        if (frame == null) {
            frame = Bitmap.createBitmap(app.getResources().getDisplayMetrics().widthPixels, app.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
        }
        Canvas screen = new Canvas(frame);
        screen.drawColor(Color.BLACK);
        for (View root : roots()) {
            if (!onScreen(root)) continue;
            WindowManager.LayoutParams window = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) screen.drawColor(Color.argb(Math.round(window.dimAmount * 255), 0, 0, 0));
            Rect place = new Rect();
            Gravity.apply(window.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, frame.getWidth(), frame.getHeight()), window.x, window.y, place);
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            screen.save();
            screen.translate(place.left, place.top);
            root.draw(screen);
            screen.restore();
        }
    }

    /** A finger on the view: down at (x0, y0), ten moves to (x1, y1), a rest there (so nothing flings), up. */
    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Starts the services the app starts (once each), and destroys those stopped by the app or by themselves. */
    private void services() throws Exception {
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            String name = started.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create());
            }
            services.get(name).withIntent(started).startCommand(0, 1);
        }
        Intent stopped = shadowOf(app).getNextStoppedService();
        services.entrySet().removeIf(service -> {
            boolean stop = (stopped != null && stopped.getComponent().getClassName().equals(service.getKey()))
                    || shadowOf(service.getValue().get()).isStoppedBySelf();
            if (stop) service.getValue().destroy();
            return stop;
        });
    }

    /** Removes each finishing activity (not the last), handing its result to the activity that started it for one. */
    private void finished() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            if (!activity.isFinishing() || activities.size() == 1) continue;
            boolean wasTop = activity == top();
            activities.remove(controller);
            (wasTop ? controller.pause().windowFocusChanged(false).stop() : controller).destroy();
            Activity starter = resultTo.remove(activity);
            resultTo.values().removeIf(activity::equals);
            if (starter != null) {
                shadowOf(starter).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            if (wasTop) activities.peek().restart().resume().windowFocusChanged(true);
        }
    }

    /**
     * The phone's "clear storage": the app stops as its process would end (its activities finished,
     * its windows closed, its services and the threads running its code stopped), its files,
     * databases and preferences are deleted, its singletons dropped (Launch), and it starts again
     * from the launcher.
     */
    @SuppressWarnings("removal")
    private void clearData() throws Exception {
        for (ActivityController<? extends Activity> controller : activities) {
            (controller.get() == top() ? controller.pause().windowFocusChanged(false).stop() : controller).destroy();
        }
        Object windows = windows();
        windows.getClass().getMethod("closeAll", IBinder.class, String.class, String.class).invoke(windows, null, null, null); // its dialogs too
        activities.clear();
        resultTo.clear();
        services.values().forEach(ServiceController::destroy);
        services.clear();
        bound.forEach(ServiceController::destroy);
        Thread.getAllStackTraces().forEach((thread, stack) -> { // those running the app's code, not the host's or the stand-ins'
            if (Arrays.stream(stack).anyMatch(f -> f.getClassName().matches("ltd\\.onestep\\.jzy\\.(?!server\\.|Device).*"))) thread.stop();
        });
        File[] prefs = new File(app.getDataDir(), "shared_prefs").listFiles();
        for (File file : prefs == null ? new File[0] : prefs) { // the app keeps them in memory too
            app.getSharedPreferences(file.getName().replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
        FileUtils.cleanDirectory(app.getDataDir());
        FileUtils.deleteDirectory(app.getExternalFilesDir(null).getParentFile());
        Launch.forget();
        bound = Launch.host();
        start(new Intent(app, MainActivity.class), null);
    }

    /** Starts an activity on top, with the window focus; starter gets its result, if any. */
    private void start(Intent intent, Activity starter) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activities.push(Robolectric.buildActivity(cls, intent).setup());
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay()); // its window is attached on its first frame,
        Thread.sleep(ShadowChoreographer.getFrameDelay().toMillis()); // a frame of both clocks later
        activities.peek().windowFocusChanged(true);
        surfaces(top().getWindow().getDecorView());
        if (starter != null) resultTo.put(top(), starter);
    }

    /** The screen-capture permission the user gives: a projection token. */
    private static IBinder projection() {
        IMediaProjection token = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.TRUE
                        : m.getReturnType() == int.class ? 0 : null);
        Binder binder = new Binder();
        binder.attachInterface(token, "android.media.projection.IMediaProjection");
        return binder;
    }

    /** The display gives each shown SurfaceView its surface. */
    private static void surfaces(View view) {
        if (view instanceof SurfaceView) {
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(((SurfaceView) view).getHolder());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The length in ms of a recording, as the device's player would read it. */
    static int duration(String path) {
        try {
            if (path.endsWith(".mp4")) {
                MovieHeaderBox header = Path.getPath(new IsoFile(path), "moov/mvhd");
                return (int) (header.getDuration() * 1000 / header.getTimescale());
            }
            return (int) new Mp3File(path).getLengthInMilliseconds();
        } catch (Exception e) {
            return 0;
        }
    }

    private Activity top() {
        return activities.peek().get();
    }

    /** The process's window manager (WindowManagerGlobal), which holds every window's root view. */
    private static Object windows() throws Exception {
        return Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
    }

    /** The views of every window but those of the activities below the top one (theirs, their dialogs' and pop-ups'), the top window last (overlays over the app's). */
    @SuppressWarnings("unchecked")
    private List<View> roots() throws Exception {
        Object windows = windows();
        Field views = windows.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = new ArrayList<>((List<View>) views.get(windows));
        for (ActivityController<? extends Activity> below : activities) {
            if (below.get() == top()) continue;
            View decor = below.get().getWindow().getDecorView(); // and its dialogs and pop-ups, under the top activity as on the phone
            roots.removeIf(root -> {
                IBinder token = ((WindowManager.LayoutParams) root.getLayoutParams()).token;
                return root == decor || (token != null && (token == decor.getWindowToken() || token == below.get().getWindow().getAttributes().token));
            });
        }
        roots.sort(Comparator.comparing(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW));
        return roots;
    }

    /** The focused window, which takes the keys: the top shown one that can take focus, else the top activity's. */
    private View topWindow() throws Exception {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (onScreen(roots.get(i)) && (((WindowManager.LayoutParams) roots.get(i).getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) return roots.get(i);
        }
        return top().getWindow().getDecorView();
    }

    /**
     * Finds a shown view by id name or by its text, in the top window first, then one below the fold
     * of a shown list or scroll view; else the view of that simple class name in the focused window.
     */
    private View find(String key) throws Exception {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        Predicate<View> named = v -> (id != 0 && v.getId() == id) || (v instanceof TextView && key.contentEquals(((TextView) v).getText()));
        List<View> roots = roots();
        for (boolean reach : new boolean[] {false, true}) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = find(roots.get(i), named, reach);
                if (found != null) return found;
            }
        }
        View found = find(topWindow(), v -> v.getClass().getSimpleName().equals(key), false);
        if (found != null) return found;
        throw new IllegalArgumentException("no shown view " + key);
    }

    /** The view a finger on this one's middle reaches: the deepest clickable view there, or the list row it is in. */
    private static View touchable(View view) {
        Rect middle = new Rect();
        view.getGlobalVisibleRect(middle);
        for (View v = under(view, middle.centerX(), middle.centerY()); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.isLongClickable() || v.getParent() instanceof AdapterView) return v;
        }
        return view;
    }

    /** The deepest shown view at (x, y) of the screen within this one. */
    private static View under(View view, int x, int y) {
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View child = ((ViewGroup) view).getChildAt(i);
            Rect rect = new Rect();
            if (child.isShown() && child.getGlobalVisibleRect(rect) && rect.contains(x, y)) return under(child, x, y);
        }
        return view;
    }

    /** A tap: a finger down and up on the middle of the view it reaches, or the item click of a list row. */
    private static void tap(View view) {
        View v = touchable(view);
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int n = list.getPositionForView(v);
            list.performItemClick(v, n, list.getItemIdAtPosition(n));
        } else {
            stroke(v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() / 2f, v.getHeight() / 2f);
        }
    }

    /** The nearest parent that scrolls up or down (a list or scroll view), or null. */
    private static View scroller(View view) {
        for (View v = view; v.getParent() instanceof View; ) {
            v = (View) v.getParent();
            if (v.canScrollVertically(1) || v.canScrollVertically(-1)) return v;
        }
        return null;
    }

    /** Scrolls a view below the fold into view, as a finger on its list or scroll view would. */
    private static View reach(View view) {
        if (!onScreen(view)) view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        return view;
    }

    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** With reach, also a view that a shown list or scroll view holds out of sight. */
    private static View find(View view, Predicate<View> match, boolean reach) {
        if (!onScreen(view) && !(reach && view.isShown() && scroller(view) != null && onScreen(scroller(view)))) return null;
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), match, reach);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void print() throws Exception {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            System.out.println("(toast) " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text"));
        }
        System.out.println("== " + top().getClass().getSimpleName());
        for (View root : roots()) {
            print(root, "");
        }
        System.out.flush();
    }

    private void print(View view, String indent) {
        if (!onScreen(view)) return;
        String name = view.getId() > 0 ? idName(view.getId()) : "";
        String text = view instanceof TextView ? ((TextView) view).getText().toString().replace('\n', ' ') : "";
        if (!name.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + name + " " + view.getClass().getSimpleName() + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), name.isEmpty() ? indent : indent + "  ");
            }
        }
    }

    private String idName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return "";
        }
    }
}
