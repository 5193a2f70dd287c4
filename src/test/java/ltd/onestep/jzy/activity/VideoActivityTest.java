/*
 * Exercises the video recording screen with Robolectric's camera and camcorder shadows. open()
 * registers a back camera and a 720p profile, reaches the screen through the home record menu,
 * then fires the preview surface callbacks and window focus so recording can start. The first test
 * forces the segment path through Constants.debugOldRecord and checks the joined MP4's tracks; the
 * @After resets that static flag. The second checks that a reset after a pause drops the paused
 * recorder.
 */
package ltd.onestep.jzy.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.ShadowSegmentMediaRecorder;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.database.models.SubClassify;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    @After
    public void pauseTheRecorderAgain() {
        // The flag is static, so it would otherwise stay set for later tests in the same JVM.
        Constants.debugOldRecord = false;
    }

    /**
     * Record, pause, record, pause, save. Each stretch is kept as a part (the path of releases
     * without MediaRecorder.pause(), taken here by the app's own switch); saving joins the parts
     * into one MP4 in the sub-class and opens it in the player.
     */
    @Test
    public void twoSegmentsWithAPauseBetweenAreSavedAsOneMp4() throws Exception {
        Constants.debugOldRecord = true;
        VideoActivity video = open();
        SubClassify sub = RecordFileManager.getInstance().getCurrentSubClassify();
        // Four clicks: start, pause, resume, pause; even i begin a recorded stretch and odd i end
        // one.
        for (int i = 0; i < 4; i++) {
            video.recordBtn.performClick();
            if (i % 2 == 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a second of the clock recorded
            } else {
                // After a pause the main looper is settled for a second before the next click.
                Launch.settle(1000);
            }
        }
        video.finishBtn.performClick();
        Launch.dialogAction(video.getString(R.string.confirm));
        // Waits up to 50 times 100 ms for the save to finish the activity.
        for (int i = 0; i < 50 && !video.isFinishing(); i++) {
            Launch.settle(100);
        }

        assertEquals(PlayActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        // The saved file is the first in a fresh lookup of the sub-class by path id.
        Fileinfo saved = RecordFileManager.getInstance().findSubClassify(sub.getPathid()).getFiles().get(0);
        assertEquals(".mp4", saved.getExt());
        // Tracks keyed by handler type: "vide" for video, "soun" for sound.
        Map<String, Track> tracks = new HashMap<>();
        for (Track t : MovieCreator.build(saved.getFile().getAbsolutePath()).getTracks()) {
            tracks.put(t.getHandler(), t);
        }
        // Each recorded part contributes ShadowSegmentMediaRecorder.FRAMES video samples, so two
        // parts give twice that.
        assertEquals(2 * ShadowSegmentMediaRecorder.FRAMES, tracks.get("vide").getSamples().size());
        Track sound = tracks.get("soun");
        // Seconds are duration divided by timescale; two one-second stretches give about 2.0,
        // within 0.1.
        assertEquals(2.0, (double) sound.getDuration() / sound.getTrackMetaData().getTimescale(), 0.1);
        // No file whose name starts with the sub-class path id is left beside the saved one.
        assertEquals(0, new File(saved.getFile().getParent()).list((d, n) -> n.startsWith(sub.getPathid())).length);
    }

    /** A reset while paused (MediaRecorder.pause(), API 24+) drops that recorder: the next start records anew. */
    @Test
    public void aResetAfterAPauseStartsANewRecorder() throws Exception {
        VideoActivity video = open();
        video.recordBtn.performClick();
        Launch.settle(1000);
        video.recordBtn.performClick();
        // Read by reflection from the private field, to compare identity after the reset.
        MediaRecorder paused = ReflectionHelpers.getField(video, "mediaRecorder");
        video.resetBtn.performClick();
        Launch.dialogAction(video.getString(R.string.resetRecord));
        video.recordBtn.performClick();
        Launch.settle(1000);
        // After reset and a new start, the field holds a different recorder object.
        assertNotSame(paused, ReflectionHelpers.getField(video, "mediaRecorder"));
    }

    /** The camera screen opened from the home page's record menu, on a device with a back camera and a 720p profile. */
    private static VideoActivity open() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        // A back camera mounted at 90 degrees.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // A 1280 by 720 profile at 30 frames per second, registered as QUALITY_720P for camera 0.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(0, 0, 1, 2, 2000000, 30, 1280, 720, 3, 64000, 8000, 1));
        MainActivity main = Launch.start();
        main.findViewById(R.id.record_btn).performClick();
        // Item 1 of the record menu opens the camera screen.
        Launch.menu(1);
        ActivityController<VideoActivity> controller =
                Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        VideoActivity video = controller.get();
        // Robolectric does not create the surface itself, so each registered callback is told it
        // exists.
        for (SurfaceHolder.Callback preview : shadowOf(video.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            preview.surfaceCreated(video.surfaceView.getHolder());
        }
        // Focus is given after the surface is created, in the order a device would deliver them.
        controller.windowFocusChanged(true);
        return video;
    }
}
