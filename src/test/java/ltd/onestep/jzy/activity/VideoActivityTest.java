package ltd.onestep.jzy.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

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
    public void newRecorder() {
        Constants.debugOldRecord = false;
    }

    /** Record, pause, record, pause, save: the two parts are joined into one MP4 in the sub-class. */
    @Test
    public void twoSegmentsAreJoinedAndSaved() throws Exception {
        // the device: a back camera and its 720p profile; parts as on releases before pause()
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(0, 0, 1, 2, 2000000, 30, 1280, 720, 3, 64000, 8000, 1));
        Constants.debugOldRecord = true;

        MainActivity main = Launch.start();
        main.findViewById(R.id.record_btn).performClick();
        Launch.menu(1);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        SurfaceView surface = video.surfaceView;
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        video.onWindowFocusChanged(true);
        for (int i = 0; i < 4; i++) {
            video.recordBtn.performClick();
            Launch.settle(1200);
        }
        video.finishBtn.performClick();
        Launch.settle(500);
        Launch.dialogAction(video.getString(R.string.confirm));
        Launch.settle(3000);

        Intent play = shadowOf(video).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        SubClassify sub = RecordFileManager.getInstance().getCurrentSubClassify();
        Fileinfo saved = sub.getFiles().get(0);
        assertEquals(".mp4", saved.getExt());
        Movie movie = MovieCreator.build(saved.getFile().getAbsolutePath());
        for (Track t : movie.getTracks()) {
            System.out.println(t.getHandler() + " " + t.getSamples().size() + " " + t.getDuration());
        }
        File[] left = new File(RecordFileManager.getInstance().getCurrentPath()).listFiles((d, n) -> n.contains(".part"));
        assertEquals(0, left.length);
    }
}
