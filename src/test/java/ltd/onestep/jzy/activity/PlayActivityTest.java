/*
 * Plays a two-file playlist through PlayActivity using the shared AudioPlayer and Robolectric's
 * MediaPlayer shadow, where every source reports 3000 ms. The test seeks with the bar and cycles
 * the play mode so playback moves on to the second file and then stops after it. It also changes
 * speed, restarts after an outside stop, and leaves with RESULT_OK.
 */
package ltd.onestep.jzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.common.AudioPlayer;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.SubClassify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    @Test
    public void playsAPlaylistSeeksMovesOnPerPlayModeAndChangesSpeed() throws Exception {
        MainActivity main = Launch.start();
        RecordFileManager files = RecordFileManager.getInstance();
        SubClassify sub = files.getCurrentRootClassfiy().getClassifies().get(0).getSubClassifies().get(0);
        for (String name : new String[]{"One", "Two"}) {
            // One-byte files are enough, because the info provider below gives every source a
            // length of 3000 ms and no audio is read.
            Files.write(new File(files.getCurrentPath(), name + ".mp3").toPath(), new byte[1]);
            files.createFile(name, name, ".mp3", sub);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        AudioPlayer player = AudioPlayer.getInstance(main);
        player.setPlayList(sub.getFiles(), 0);
        // The needplay extra asks the screen to play the list from index 0 on open, which the wait
        // for isPlaying confirms.
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class,
                new Intent(main, PlayActivity.class).putExtra("needplay", true)).setup().get();
        RecordActivityTest.waitFor(player::isPlaying);
        assertEquals(sub.getFiles().get(0).getFilename(), play.filenameTxt.getText().toString());

        // setProgress alone only reports a change, so the stop-tracking callback is called by hand
        // to apply the seek. 2000 ms shows as 00:02, and the 2500 bound allows for clock the
        // settle advanced.
        play.playBar.setProgress(2000);
        shadowOf(play.playBar).getOnSeekBarChangeListener().onStopTrackingTouch(play.playBar);
        Launch.settle(0);
        assertTrue(player.getCurrentPlayPosition() >= 2000 && player.getCurrentPlayPosition() < 2500);
        assertEquals("00:02", play.playedTimeTxt.getText().toString());

        // Two taps reach list repeat. About 2000 ms of One's 3000 have played, so the 1500 ms
        // settle runs past its end onto Two.
        play.playModeBtn.performClick();
        play.playModeBtn.performClick();
        Launch.settle(1500);
        assertEquals(AudioPlayer.Play_Mode_Repeat_List, player.getPlaymode());
        RecordActivityTest.waitFor(() -> play.filenameTxt.getText().toString().equals(sub.getFiles().get(1).getFilename()));
        assertEquals(sub.getFiles().get(1).getFilename(), play.filenameTxt.getText().toString());
        RecordActivityTest.waitFor(player::isPlaying);

        // A third tap sets play-once. 3500 ms is longer than Two's 3000 ms, so playback ends on
        // Two and does not wrap back to One.
        play.playModeBtn.performClick();
        Launch.settle(3500);
        assertEquals(AudioPlayer.Play_Mode_Once, player.getPlaymode());
        assertFalse(player.isPlaying());
        assertEquals(sub.getFiles().get(1), player.getCurrentPlayFile());

        play.playBtn.performClick();
        // One tap on the speed label sets 1.25X, and the underlying MediaPlayer's playback params
        // must carry the same value exactly.
        play.txtSpeed.performClick();
        assertEquals("1.25X", play.txtSpeed.getText().toString());
        assertEquals(1.25f, player.player.getPlaybackParams().getSpeed(), 0f);

        // EMULATE makes the shadow react to calls in a wrong state as a device player does,
        // instead of throwing, so the restart after StopPlay is checked under device rules.
        shadowOf(player.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        player.StopPlay(); // as a recording or a delete does
        Launch.settle(0);
        play.playBtn.performClick();
        RecordActivityTest.waitFor(player::isPlaying);
        assertTrue(player.isPlaying());

        play.onBackPressed();
        assertTrue(play.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
    }
}
