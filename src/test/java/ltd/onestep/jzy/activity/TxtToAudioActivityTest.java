/*
 * Drives the text-to-speech screen end to end in Robolectric. open() reaches the screen through
 * the home page's record menu, optionally after a phone sign-in against the test AppServer, and
 * stores both the activity and the sub-class it was opened for. The long test chooses a male voice
 * and a speed, previews, synthesises imported and typed text and saves twice through save(). It
 * then follows the saved file into the player and the transcript screen. synthesised() waits for
 * the progress overlay to hide, which the tests take as the end of a synthesis.
 */
package ltd.onestep.jzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import de.sciss.jump3r.lowlevel.LameDecoder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.IntStream;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.common.AudioPlayer;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.database.models.SubClassify;
import ltd.onestep.jzy.server.AppServer;
import ltd.onestep.jzy.server.SpeechServer;
import ltd.onestep.jzy.userprofile.UserState;
import ltd.onestep.jzy.wxapi.Answers;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // signed out first: the sign-in's threads outlive its test
public class TxtToAudioActivityTest {
    /**
     * Set by open(); each test calls open() first, so the helpers below read it without checks.
     */
    private TxtToAudioActivity activity;
    /**
     * The sub-class current when the screen opened; saved files are looked up in a fresh find by
     * its path id, since the folder objects may be renewed.
     */
    private SubClassify sub;

    @Test
    public void synthesisesAnImportedTextWithTheChosenVoiceAndSpeedPreviewsSavesAndShowsItsText() throws Exception {
        // Every media source reports a duration of 2000 ms, which is why the total time shown
        // below is "00:02".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        open(true);
        activity.txtChoseVcn.performClick();
        activity.txt_vcn_man.performClick();
        // Lets the voice list lay out so row() can find view holders; before layout
        // findViewHolderForAdapterPosition returns null.
        Launch.settle(300);
        String[] men = activity.getResources().getStringArray(R.array.man_vcn);
        row(1).findViewById(R.id.vcn_chose).performClick();
        // Speed 80 is fed straight to the listener as a user change; the full synthesis later must
        // send it as "speed".
        shadowOf(activity.seekBarSpeed).getOnSeekBarChangeListener().onProgressChanged(activity.seekBarSpeed, 80, true);

        // Previewing row 0 synthesises with that row's voice, men[0], while the chosen voice stays
        // men[1] for the full synthesis below.
        row(0).findViewById(R.id.vcn_play).performClick();
        synthesised();
        assertEquals(men[0], SpeechServer.lastBusiness.getString("vcn"));
        assertEquals("00:02", activity.txtTotalTime.getText().toString());
        assertEquals(R.drawable.ic_player_pause_textdisplay, shadowOf(activity.btnPlay.getDrawable()).getCreatedFromResId());
        assertNotNull(Launch.text(activity.mTopBar, activity.getString(R.string.import_text)));

        // Both the empty string and a two-character text are refused with the toast, and the
        // progress overlay never shows.
        for (String shortText : new String[]{"", "ab"}) {
            activity.mEdit.setText(shortText);
            activity.findViewById(R.id.btn_to_text).performClick();
            assertEquals("至少输入3个字", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, activity.relative_progress.getVisibility());
        }
        Launch.text(activity.mTopBar, activity.getString(R.string.import_text)).performClick();
        File text = new File(activity.getCacheDir(), "hello.txt");
        // Written in GBK, so the import has to read a non-UTF-8 file to reproduce the Chinese
        // text; the editor then holds it with a trailing newline.
        Files.write(text.toPath(), "你好，世界".getBytes("GBK"));
        // The import button started a file picker; replying to that started intent with the file's
        // URI is how the activity receives the choice.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertEquals("你好，世界\n", activity.mEdit.getText().toString());
        activity.findViewById(R.id.btn_to_text).performClick();
        synthesised();
        assertEquals(men[1], SpeechServer.lastBusiness.getString("vcn"));
        assertEquals(80, SpeechServer.lastBusiness.getInt("speed"));
        save("Greeting");

        // The first file of the sub-class's fresh lookup is the one just saved, named as typed in
        // the save dialog.
        Fileinfo file = RecordFileManager.getInstance().findSubClassify(sub.getPathid()).getFiles().get(0);
        assertEquals("Greeting", file.getFilename());
        // 4608 bytes are decoded from the start of the MP3; any non-zero byte shows audio was
        // encoded rather than silence.
        ByteBuffer pcm = ByteBuffer.allocate(4608);
        new LameDecoder(file.getFile().getPath()).decode(pcm, true);
        assertTrue(IntStream.range(0, 4608).anyMatch(i -> pcm.get(i) != 0));
        // A successful save leaves the editor empty.
        assertEquals("", activity.mEdit.getText().toString());

        // The save also started the player for the new file; building that intent into a
        // PlayActivity continues the flow.
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        play.findViewById(R.id.btn_to_text).performClick();
        Intent toText = shadowOf(play).getNextStartedActivity();
        TextDisplayActivity display = Robolectric.buildActivity(TextDisplayActivity.class, toText).setup().get();
        // The transcript screen first reports progress, then after the long settle shows the
        // finished text in its scroll view.
        Answers.await(() -> display.txt_req_result.getText().toString().startsWith("in progress,"));
        Launch.settle(10000);
        Answers.await(() -> display.scrollView.getVisibility() == View.VISIBLE);
        String heard = "Transcript of Greeting.";
        assertEquals(heard, display.txt_text.getText().toString().trim());
        // The transcript is also written, as UTF-8, to the path passed in the "textPath" extra.
        assertEquals(heard, new String(Files.readAllBytes(new File(toText.getStringExtra("textPath")).toPath()), "UTF-8"));
        display.playBtnFull.performClick();
        // After 1.2 s of playing, the bar's maximum equals the 2000 ms duration from the media
        // info provider.
        Launch.settle(1200);
        assertEquals(2000, display.playBarFull.getMax());
        // A second screen built from the same intent must show the same transcript once ready.
        TextDisplayActivity again = Robolectric.buildActivity(TextDisplayActivity.class, toText).setup().get();
        Answers.await(() -> again.scrollView.getVisibility() == View.VISIBLE);
        assertEquals(heard, again.txt_text.getText().toString().trim());

        // a second save in the same visit, after the first one's reload renewed the folders
        activity.mEdit.setText("再见，世界");
        activity.findViewById(R.id.btn_to_text).performClick();
        synthesised();
        save("Farewell");
        // The player singleton now holds the second file, so the second save was filed and played
        // rather than the first.
        assertEquals("Farewell", AudioPlayer.getInstance(activity).getCurrentPlayFile().getFilename());
        // The second save starts PlayActivity again.
        assertEquals(PlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignedOutUserIsRefused() throws Exception {
        // No sign-in, so the user is signed out.
        open(false);
        activity.mEdit.setText("你好，世界");
        activity.findViewById(R.id.btn_to_text).performClick();
        Launch.settle(100);
        // The refusal is a dialog with the login-required text, and the progress overlay stays
        // hidden.
        assertNotNull(Launch.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.loginrequired)));
        assertEquals(View.GONE, activity.relative_progress.getVisibility());
    }

    /** Signs in by phone if asked, then opens text to speech from the home page's record menu. */
    private void open(boolean login) throws Exception {
        MainActivity main = Answers.start();
        if (login) {
            Answers.await(main::getLoadDone);
            // Clearing the last sync date lets the wait below tell when the sign-in's sync has
            // ended, since the sync sets it again.
            UserState.getInstance(main).setLastSyncDate("");
            // The test server hands out this code for this phone, so the phone login with it
            // succeeds.
            AppServer.start().codes.put("13800000000", "123456");
            RecordFileManager.getInstance().PhoneLogin("13800000000", "123456");
            Answers.await(() -> !UserState.getInstance(main).getLastSyncDate().isEmpty());
            Launch.settle(500);
            // the sync's last reload renews the folders: the screen must open on the new ones
            Answers.await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        }
        main.findViewById(R.id.record_btn).performClick();
        // The record button opens a popup menu; item 3 of its list opens text to speech.
        View menu = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf((ListView) menu.findViewById(R.id.listView)).performItemClick(3);
        // Read before the activity is built, so it names the sub-class the screen opens for.
        sub = RecordFileManager.getInstance().getCurrentSubClassify();
        activity = Robolectric.buildActivity(TxtToAudioActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private View row(int i) {
        // Callers settle the layout first, since a row not yet laid out has no view holder.
        return activity.recycleViewVcn.findViewHolderForAdapterPosition(i).itemView;
    }

    private void save(String name) throws Exception {
        // Opens the name dialog from the top bar's save button.
        Launch.text(activity.mTopBar, activity.getString(R.string.save)).performClick();
        Launch.settle(100);
        // The first focusable EditText of the dialog takes the name; get() throws if the dialog
        // has none.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().getFocusables(View.FOCUS_DOWN).stream()
                .filter(v -> v instanceof EditText).findFirst().map(v -> (EditText) v).get().setText(name);
        // Confirms with the dialog's save action.
        Launch.dialogAction(activity.getString(R.string.save));
    }

    private void synthesised() throws Exception {
        // The overlay is hidden again when synthesis ends; the tests take that as done.
        Answers.await(() -> activity.relative_progress.getVisibility() == View.GONE);
    }
}
