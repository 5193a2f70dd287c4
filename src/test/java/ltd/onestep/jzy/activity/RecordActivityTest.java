/*
 * Drives the recording screen end to end. The home page's record button opens RecordActivity, and
 * Robolectric's AudioRecord shadow feeds it a generated tone at real-time pace. The tests pause,
 * resume, reset and save recordings, talk to RecordService through its binder, recover a recording
 * left behind, and import a picked file. startRecording, or the import test, sets the shared
 * fields main, activity and sub. recording() derives the in-progress file from them, and named()
 * finds a saved one. waitFor and settle advance the main looper while the recorder's threads run
 * in real time.
 */
package ltd.onestep.jzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import de.sciss.jump3r.lowlevel.LameDecoder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.RecorderInterface;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.database.models.SubClassify;
import ltd.onestep.jzy.encoder.Taglib;
import ltd.onestep.jzy.services.RecordService;

import org.apache.commons.io.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    private MainActivity main;
    private RecordActivity activity;
    /**
     * The sub-class current after the first row of the home menu is tapped; saved and imported
     * files are looked up in it by pathid.
     */
    private SubClassify sub;

    /**
     * Leaving through the top bar ends a session a test left open. The tone provider is then
     * cleared so it does not carry into other tests.
     */
    @After
    public void stopRecorder() throws Exception {
        if (activity != null && !activity.isDestroyed()) {
            activity.mTopBar.findViewById(R.id.qmui_topbar_item_left_back).performClick();
        }
        Launch.settle(300);
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsPausesResumesAndSavesATaggedMp3InTheSubClass() throws Exception {
        startRecording();
        // recordBtn toggles. After a pause its label reads continue and the time text must stay
        // the same across a tick.
        activity.recordBtn.performClick(); // pause
        String paused = activity.timeTxt.getText().toString();
        long size = recording().length();
        // The sleep is real time and the settle then runs the looper, so a one-second tick would
        // have had its chance to change the time.
        Thread.sleep(1100); // a tick of the screen's one-second timer
        Launch.settle(100);
        assertEquals(paused, activity.timeTxt.getText().toString());
        assertEquals(activity.getString(R.string.continueRecord), activity.recordBtn.getText().toString());
        activity.recordBtn.performClick(); // resume
        record(1);
        // The same file grows after resuming, so the pause kept one file rather than starting
        // another.
        assertTrue(recording().length() > size);

        EditText name = saveDialog();
        name.setText("Talk");
        Launch.dialogAction(activity.getString(R.string.save));
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        Intent play = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        Fileinfo file = named("Talk");
        // The in-progress file, pathid.name.mp3, is gone once the save is done.
        assertFalse(recording().exists());
        // Taglib reads the title tag from the UTF-8 bytes of the path; it must hold the name typed
        // in the dialog.
        byte[] path = file.getFile().getAbsolutePath().getBytes(StandardCharsets.UTF_8);
        assertEquals("Talk", Taglib.getName(path));
        assertTrue(decodesAsMp3(file.getFile()));
    }

    @Test
    public void resetDropsWhatWasRecordedAndAnEmptyOrTooLongNameIsRefused() throws Exception {
        startRecording();
        activity.recordBtn.performClick();
        String before = activity.timeTxt.getText().toString();
        long size = recording().length();
        // Reset asks first. Confirming cuts the file below its earlier size and sends the time
        // back, while the button still reads pause because recording goes on.
        activity.resetBtn.performClick();
        Launch.dialogAction(activity.getString(R.string.resetRecord));
        waitFor(() -> recording().length() < size);
        assertTrue(recording().length() < size);
        waitFor(() -> !activity.timeTxt.getText().toString().equals(before));
        // Both texts have equal-width digits, as in 00:01 against 00:03, so string order is time
        // order.
        assertTrue(activity.timeTxt.getText().toString().compareTo(before) < 0);
        assertEquals(activity.getString(R.string.pauseRecord), activity.recordBtn.getText().toString());

        record(1);
        int files = sub.getFiles().size();
        EditText name = saveDialog();
        // An empty name brings up the filename-required tip. The sub-class, read again from the
        // manager, gains no file.
        name.setText("");
        Launch.dialogAction(activity.getString(R.string.save));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertNotNull(Launch.text(tip.getWindow().getDecorView(), activity.getString(R.string.filenamerequire)));
        assertEquals(files, RecordFileManager.getInstance().findSubClassify(sub.getPathid()).getFiles().size());
        name.setText(new String(new char[65]).replace('\0', 'a'));
        assertEquals(64, name.getText().length()); // the dialog's filter keeps a name to 64 characters
    }

    @Test
    public void aStartWaitsForTheLastSessionToEndAndAResetThatCannotReopenTheFileStillEndsIt() throws Exception {
        startRecording();
        // A one-element array lets the anonymous connection hand its proxy out to the test.
        RecorderInterface[] service = new RecorderInterface[1];
        main.bindService(new Intent(main, RecordService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = RecorderInterface.Stub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Running the looper delivers onServiceConnected with the binder that Launch.host
        // registered for RecordService.
        Launch.settle(50);
        service[0].stopRecord();
        assertFalse(service[0].startRecord(recording().getPath())); // the stopped session still closes its file
        waitFor(() -> done(service[0]));
        assertTrue(service[0].startRecord(recording().getPath()));
        waitFor(() -> !done(service[0]));

        // With the directory gone, the reset cannot make the file again. isRecordedDone must still
        // turn true, showing the session was ended.
        FileUtils.deleteDirectory(recording().getParentFile());
        activity.resetBtn.performClick();
        Launch.dialogAction(activity.getString(R.string.resetRecord));
        waitFor(() -> done(service[0]));
        assertTrue(done(service[0])); // the recorder is released though the file could not be made again
    }

    @Test
    public void aRecordingLeftByTheTopBarBackIsRecoveredOnReturn() throws Exception {
        startRecording();
        File left = recording();
        // The file is left on disk. Pausing and resuming main as the device would brings up a save
        // dialog whose name field holds the recording's shown name.
        activity.mTopBar.findViewById(R.id.qmui_topbar_item_left_back).performClick();
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        device.callActivityOnPause(main);
        device.callActivityOnResume(main);
        EditText name = (EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof EditText);
        assertEquals(activity.filenameTxt.getText().toString(), name.getText().toString());
        name.setText("Kept");
        Launch.dialogAction(activity.getString(R.string.save));
        waitFor(() -> named("Kept") != null);
        assertTrue(named("Kept").getFile().exists());
        // Saving under the new name leaves no file at the old in-progress path.
        assertFalse(left.exists());
    }

    @Test
    public void anAudioFileIsImportedIntoTheClassUnlessItsNameIsTooLong() throws Exception {
        main = Launch.start();
        String tooLong = new String(new char[65]).replace('\0', 'a');
        for (String title : new String[]{tooLong, "Song"}) {
            File picked = new File(main.getCacheDir(), title + ".mp3");
            Files.write(picked.toPath(), new byte[1]);
            // The video button's first menu row starts an activity for result. receiveResult
            // answers it with a file Uri from the cache directory, once for the 65-character name
            // and once for Song.
            find(main.getWindow().getDecorView(), v -> v.getId() == R.id.video_btn).performClick();
            tapMenu(0);
            sub = RecordFileManager.getInstance().getCurrentSubClassify();
            Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            Launch.settle(300);
        }
        waitFor(() -> named("Song") != null);
        assertTrue(named("Song").getFile().exists());
        assertNull(named(tooLong));
    }

    /** Opens the record screen from the home page's record button; it records a 440 Hz tone. */
    private void startRecording() throws Exception {
        // The provider gives each AudioRecord a source that sleeps for the buffer's length,
        // keeping real-time pace, and fills the buffer with a sine of amplitude 8000. n carries
        // the sample index across reads so the wave runs on. For example, at 8000 Hz, 800 samples
        // sleep 100 ms and hold 44 cycles. An interrupt yields 0 samples.
        final int[] n = {0};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / record.getSampleRate());
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++, n[0]++) {
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n[0] / record.getSampleRate()));
                }
                return size;
            }
        });
        main = Launch.start();
        find(main.getWindow().getDecorView(), v -> v.getId() == R.id.record_btn).performClick();
        tapMenu(0);
        sub = RecordFileManager.getInstance().getCurrentSubClassify();
        ActivityController<RecordActivity> controller =
                Robolectric.buildActivity(RecordActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Gives the screen window focus, as a device does once the window is shown.
        controller.windowFocusChanged(true);
        activity = controller.get();
        record(1);
        assertEquals(activity.getString(R.string.pauseRecord), activity.recordBtn.getText().toString());
        assertTrue(activity.waveLineView.isRunning());
        assertTrue(recording().length() > 0);
    }

    /** Waits until the screen shows that seconds more have been recorded. */
    private void record(int seconds) throws InterruptedException {
        // The seconds come from the time text after its first three characters: 00:07 gives 7, so
        // record(1) then waits for 8 or more.
        int target = seconds + Integer.parseInt(activity.timeTxt.getText().toString().substring(3));
        waitFor(() -> Integer.parseInt(activity.timeTxt.getText().toString().substring(3)) >= target);
    }

    /** Runs the app for up to 10 s of real time, until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round settles 50 ms of looper clock, which also sleeps in real time. It returns
        // quietly on timeout, so callers assert the condition again.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Launch.settle(50);
        }
    }

    private void tapMenu(int row) throws InterruptedException {
        View menu = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's ListView is searched for, wherever it sits in the content view.
        shadowOf((ListView) find(menu, v -> v instanceof ListView)).performItemClick(row);
        Launch.settle(100);
    }

    /**
     * A RemoteException becomes an AssertionError so this can be used inside the BooleanSupplier
     * lambdas, which cannot throw checked exceptions.
     */
    private static boolean done(RecorderInterface service) {
        try {
            return service.isRecordedDone();
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }

    private Fileinfo named(String name) {
        // Looks the sub-class up again by pathid and returns null when no file has that name.
        for (Fileinfo f : RecordFileManager.getInstance().findSubClassify(sub.getPathid()).getFiles()) {
            if (name.equals(f.getFilename())) {
                return f;
            }
        }
        return null;
    }

    /**
     * The in-progress file sits in the manager's current path, named pathid, a dot, the screen's
     * filename and .mp3.
     */
    private File recording() {
        return new File(RecordFileManager.getInstance().getCurrentPath(),
                sub.getPathid() + "." + activity.filenameTxt.getText() + ".mp3");
    }

    private EditText saveDialog() throws InterruptedException {
        activity.finishBtn.performClick();
        Launch.settle(100);
        return (EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof EditText);
    }

    /**
     * Unlike Launch.find, this also matches views that are not shown; it searches depth first.
     */
    private static View find(View root, Predicate<View> wanted) {
        if (wanted.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), wanted);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Decodes up to 20 frames into a buffer of 1152 16-bit samples and returns true on the first
     * nonzero byte; 20 frames of silence give false.
     */
    private static boolean decodesAsMp3(File file) {
        LameDecoder decoder = new LameDecoder(file.getAbsolutePath());
        ByteBuffer pcm = ByteBuffer.allocate(1152 * 2);
        for (int frame = 0; frame < 20; frame++) {
            decoder.decode(pcm, true);
            for (byte b : pcm.array()) {
                if (b != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
