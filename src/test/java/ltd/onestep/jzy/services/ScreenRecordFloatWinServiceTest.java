/*
 * Walks a screen recording from the record menu to a saved MP4. The capture permission request is
 * answered with a proxy projection token, and the service is started as the activity's own
 * instance. From then on the test drives it only by clicking views of its notification, checking
 * the paused title, the saved file and the stopped service.
 */
package ltd.onestep.jzy.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.view.View;
import android.widget.TextView;

import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.database.models.SubClassify;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordFloatWinServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Started from the record menu; the notification pauses, stops (saving the MP4) and closes it. */
    @Test
    public void theNotificationPausesAndStopsAndTheRecordingIsSaved() throws Exception {
        // Overlay drawing is allowed before the record button is pressed, and menu entry 2 is
        // chosen to start screen capture.
        MainActivity main = Launch.start();
        ShadowSettings.setCanDrawOverlays(true);
        main.findViewById(R.id.record_btn).performClick();
        Launch.menu(2);
        SubClassify sub = RecordFileManager.getInstance().getCurrentSubClassify();
        // the system's capture dialog: allowed, with a projection token
        IMediaProjection token = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.TRUE
                        : m.getReturnType() == int.class ? 0 : null);
        // The proxy answers true for boolean methods, 0 for int methods and null otherwise.
        // Attaching it to the binder makes queryLocalInterface return it, so the projection is
        // obtained without IPC.
        Binder binder = new Binder();
        binder.attachInterface(token, "android.media.projection.IMediaProjection");
        // Answers the activity's capture request with RESULT_OK and the binder as the projection
        // extra.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder));
        // Built from the activity's own service instance, so the test drives the same object the
        // activity holds.
        Robolectric.buildService(ScreenRecordFloatWinService.class, main.mScreenRecordFloatWinService)
                .create().startCommand(0, 1);
        Launch.settle(2000);
        // Cleared so the check below sees only activities started after the reload broadcast; a
        // reload during recording must start none.
        shadowOf(main).clearNextStartedActivities();
        DataBroadcast.SendBroadcast(main, DataBroadcast.RELOAD_DONE); // a reload (a delete, a sync) while it records
        Launch.settle(300);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Pausing switches the notification's title to the continue text.
        tap(R.id.notification_img_pause);
        assertEquals(app.getString(R.string.notification_title_continue),
                ((TextView) notification().findViewById(R.id.txt_title)).getText().toString());
        tap(R.id.notification_img_stop);
        // Stopping saves exactly one file in the sub-class that was current when recording began;
        // it is named with the newscreen string, and its first track has a video handler.
        assertEquals(1, RecordFileManager.getInstance().findSubClassify(sub.getPathid()).getFiles().size());
        Fileinfo saved = RecordFileManager.getInstance().findSubClassify(sub.getPathid()).getFiles().get(0);
        assertEquals(app.getString(R.string.newscreen), saved.getFilename());
        assertEquals("vide", MovieCreator.build(saved.getFile().getAbsolutePath()).getTracks().get(0).getHandler());
        // Closing stops the service itself.
        tap(R.id.notification_img_close);
        assertEquals(ScreenRecordFloatWinService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Inflates a new copy of the posted notification's content view on each call, so clicks and
     * reads use its latest state; 10001 is the notification id used here.
     */
    private View notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(10001).contentView.apply(app, null);
    }

    private void tap(int id) throws InterruptedException {
        notification().findViewById(id).performClick();
        Launch.settle(300);
    }
}
