/*
 * Unit tests of the folder tree, file records, change log and login state kept by
 * RecordFileManager, RecordDbManager and UserState. Before each test the singletons and shared
 * preferences are nulled by reflection, AsyncTasks run inline and the account is signed out and
 * reloaded, so no state carries over from an earlier test. Helpers write real MP3 and MP4 files,
 * collect the change statuses the sync would send for an id, and reach the database directly to
 * check what was persisted.
 */
package ltd.onestep.jzy.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.common.SharePreferenceUtils;
import ltd.onestep.jzy.database.models.Classify;
import ltd.onestep.jzy.database.models.DbChangeInfo;
import ltd.onestep.jzy.database.models.DbFileinfo;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.database.models.RootClassify;
import ltd.onestep.jzy.database.models.SubClassify;
import ltd.onestep.jzy.encoder.Taglib;
import ltd.onestep.jzy.userprofile.UserState;
import ltd.onestep.jzy.wxapi.wxLoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class RecordFileManagerTest {
    /**
     * The Robolectric application; the singletons are rebuilt on it for each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private RecordFileManager files;

    /** The app's singletons outlive a test: each test starts them on its own application. */
    @Before
    public void startLoggedOut() throws Exception {
        // Nulling the static instance fields makes the next getInstance build a new object.
        clear(RecordFileManager.class, "instance");
        clear(RecordDbManager.class, "instance");
        clear(UserState.class, "instance");
        clear(SharePreferenceUtils.class, "sharedPreferences");
        SharePreferenceUtils.init(context);
        // AsyncTasks run on the calling thread, so background work finishes inside the call and
        // reload() only has to idle the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        files = RecordFileManager.getInstance();
        // An empty account is the signed-out state.
        files.setAccount("");
        reload();
    }

    @Test
    public void foldersAndAFileGoThroughTheirLife() throws Exception {
        RootClassify root = new RootClassify();
        root.setClsname("Work");
        // The false flag records no change for these adds: first's only change is written by hand
        // below, while second, added with true, gets STATUS_CREATE_SUB from the manager.
        files.addRootClassify(root, false);
        Classify cls = new Classify();
        cls.setParent(root);
        files.addClassify(cls, false);
        SubClassify first = new SubClassify();
        first.setParent(cls);
        files.addSubClassify(first, false);
        DbChangeInfo created = new DbChangeInfo();
        created.setFileid(first.getPathid());
        created.setStatus(DbChangeInfo.STATUS_CREATE_ROOT);
        db().createChangeinfo(created);
        SubClassify second = new SubClassify();
        second.setParent(cls);
        second.setClsname("May");
        files.addSubClassify(second, true);
        // Two roots: the one the reload in setup provides, and "Work".
        assertEquals(2, files.getAllRootClassify().size());
        // Sub-classes keep the order they were added in.
        assertEquals(Arrays.asList(first, second), files.findClassify(cls.getPathid()).getSubClassifies());

        // The MP3 is written into the current path under the stem passed to createFile.
        writeMp3(new File(files.getCurrentPath(), "rec.mp3"));
        String id = files.createFile("rec", "Talk", ".mp3", first);
        Fileinfo file = files.findFile(id);
        assertEquals("Talk", file.getFilename());
        assertEquals(first, file.getParent());
        // The display name is also written into the file's tag, which Taglib reads back from the
        // UTF-8 path bytes.
        assertEquals("Talk", Taglib.getName(path(file)));
        // Without this, the create record would also appear in changes(id) below, which expects
        // only the four later statuses.
        db().deleteChangeinfo(db().getCreateFile(id).getId()); // the sync uploaded it

        files.renameFile(id, "Talk 2");
        files.moveFileTo(file, second);
        // The database keeps the name with its extension, while Fileinfo keeps it without.
        assertEquals("Talk 2.mp3", db().getFileinfoWithID(id).getFilename());
        assertEquals(second.getPathid(), db().getFileinfoWithID(id).getPathid());
        // The move also rewrites the path-ids tag to the new sub-class's full path id.
        assertEquals(second.getFullPathID(), Taglib.getIDS(path(file)));
        // Delete moves the file to the trash; restore brings it back with normal status.
        files.deleteFile(file);
        assertEquals(Collections.singletonList(file), second.getTrashs());
        files.restoreFile(file);
        assertEquals(Collections.singletonList(file), second.getFiles());
        assertEquals(DbFileinfo.STATUS_NOLMAL, db().getFileinfoWithID(id).getStatus());
        // Delete then remove erases the file on disk while the row stays, marked deleted.
        files.deleteFile(file);
        files.removeFile(file);
        assertTrue(second.getTrashs().isEmpty());
        assertFalse(file.getFile().exists());
        assertEquals(DbFileinfo.STATUS_DELETE, db().getFileinfoWithID(id).getStatus());

        // what the sync will send
        assertEquals(Arrays.asList(DbChangeInfo.STATUS_CHANGE_NAME, DbChangeInfo.STATUS_CHANGE_PATH,
                DbChangeInfo.STATUS_RECYCLE, DbChangeInfo.STATUS_DELETE), changes(id));
        // The first sub-class has only the record made by hand.
        assertEquals(Collections.singletonList(DbChangeInfo.STATUS_CREATE_ROOT), changes(first.getPathid()));
        assertEquals(Collections.singletonList(DbChangeInfo.STATUS_CREATE_SUB), changes(second.getPathid()));
    }

    @Test
    public void reloadRebuildsTaggedFilesThatLostTheirRows() throws Exception {
        // The tree a fresh reload builds: one root whose first class holds a sub-class.
        RootClassify root = files.getCurrentRootClassfiy();
        SubClassify first = root.getClassifies().get(0).getSubClassifies().get(0);
        SubClassify second = new SubClassify();
        second.setParent(first.getParent());
        second.setClsname("B");
        // Second shares first's class and is named "B"; third sits in a new class "Other"; one
        // file is created in each of the three.
        files.addSubClassify(second, true);
        Classify other = new Classify();
        other.setParent(root);
        other.setClsname("Other");
        files.addClassify(other, false);
        SubClassify third = new SubClassify();
        third.setParent(other);
        files.addSubClassify(third, false);
        writeMp3(new File(files.getCurrentPath(), "a.mp3"));
        writeMp4(new File(files.getCurrentPath(), "b.mp4"));
        writeMp3(new File(files.getCurrentPath(), "c.mp3"));
        String song = files.createFile("a", "Song", ".mp3", first);
        String clip = files.createFile("b", "Clip", ".mp4", second);
        String note = files.createFile("c", "Note", ".mp3", third);

        // Only the files and their tags are left to rebuild from.
        context.deleteDatabase("record.db"); // the files outlive their database
        // Dropping the manager makes it open the new, empty database.
        clear(RecordDbManager.class, "instance");
        reload();

        // One root with two classes, and first's class again holding two sub-classes: the same
        // shape as before, rebuilt from tags alone.
        assertEquals(1, files.getAllRootClassify().size());
        assertEquals(2, files.getAllRootClassify().get(0).getClassifies().size());
        assertEquals(2, files.findClassify(first.getParent().getPathid()).getSubClassifies().size());
        assertEquals("Song", files.findFile(song).getFilename());
        assertEquals(first.getPathid(), files.findFile(song).getParent().getPathid());
        assertEquals("Clip", files.findFile(clip).getFilename());
        assertEquals("B", files.findFile(clip).getParent().getClsname());
        // Even the class name comes back from the file.
        assertEquals("Other", files.findFile(note).getClassify().getClsname());
        // Rebuilt rows store the name with its extension, as createFile's rows did.
        assertEquals("Clip.mp4", db().getFileinfoWithID(clip).getFilename());
        // Each rebuilt file gets exactly one STATUS_NEW record.
        assertEquals(Collections.singletonList(DbChangeInfo.STATUS_NEW), changes(song));
        assertEquals(Collections.singletonList(DbChangeInfo.STATUS_NEW), changes(clip));
        // the tags moved the media data: it still reads
        ByteBuffer sample = MovieCreator.build(files.findFile(clip).getFile().getPath())
                .getTracks().get(0).getSamples().get(0).asByteBuffer();
        // The first sample of the timed-text track still ends with "clip", the text writeMp4
        // stored.
        assertTrue(StandardCharsets.UTF_8.decode(sample).toString().endsWith("clip"));
    }

    @Test
    public void loginDataSurvivesANewUserStateAndExpiryStopsSync() throws Exception {
        // Expiry is in Unix seconds a year ahead: now in ms divided by 1000, plus 365 days of
        // 86400 seconds.
        long inAYear = System.currentTimeMillis() / 1000 + 365 * 86400;
        UserState state = UserState.getInstance(context);
        assertTrue(state.checkCanSync()); // signed out: the login strip, not the expiry tip
        state.setLogin(true);
        // The JSON uses unquoted keys and single quotes, which fromJson accepts.
        state.setLoginData(wxLoginInfo.fromJson("{ret:0, retMsg:'success', jzyToken:'t1', data:{AcctID:'a1',"
                + " FreeSize:5, TotalSize:9, FreeUsed:4, ExpirationTime:" + inAYear + "}}"));
        // Dropping the instance forces the next getInstance to read the saved login back.
        clear(UserState.class, "instance");

        UserState again = UserState.getInstance(context);
        assertTrue(again.isLogin());
        assertEquals("a1", again.getLoginData().getLoginData().getAcctID());
        assertEquals("t1", again.getBaseParm().get("jzyToken"));
        // A year ahead with free space left, so sync is allowed.
        assertTrue(again.checkCanSync());
        // Expiration 0, FreeSize 0 and FreeUsed equal to TotalSize stop both sync and the
        // free-space check.
        again.updateAccountState(wxLoginInfo.fromJson("{ret:0, retMsg:'', jzyToken:'t1', data:{AcctID:'a1',"
                + " FreeSize:0, TotalSize:9, FreeUsed:9, ExpirationTime:0}}"));
        assertFalse(again.checkCanSync());
        assertFalse(again.checkFreeSpace());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsLogsOutAndTellsTheApp() throws Exception {
        UserState state = UserState.getInstance(context);
        state.setLogin(true);
        // A token the server is not expected to know, and no ExpirationTime.
        state.setLoginData(wxLoginInfo.fromJson("{ret:0, retMsg:'success', jzyToken:'stale', data:{AcctID:'a1',"
                + " FreeSize:5, TotalSize:9, FreeUsed:4}}"));
        List<String> told = new ArrayList<>();
        // Records the action of each local WX_ONLOGINTIMEOUT broadcast.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                told.add(intent.getAction());
            }
        }, new IntentFilter(DataBroadcast.WX_ONLOGINTIMEOUT));

        files.updateUserInfo(false);
        // Gives the server round trip up to 100 times 50 ms, idling the main looper each time so
        // the broadcast is delivered.
        for (int i = 0; i < 100 && told.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one timeout broadcast, after which the state is signed out with no login data.
        assertEquals(Collections.singletonList(DataBroadcast.WX_ONLOGINTIMEOUT), told);
        assertFalse(state.isLogin());
        assertEquals(null, state.getLoginData());
    }

    private RecordDbManager db() {
        return RecordDbManager.getInstance(context);
    }

    private void reload() {
        files.beginReload();
        // Idling the main looper runs whatever the reload queued there, so the tree is complete
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Integer> changes(String id) {
        List<Integer> statuses = new ArrayList<>();
        for (DbChangeInfo change : db().getChangeFiles(""))
            if (change.getFileid().equals(id))
                statuses.add(change.getStatus());
        // Sorted, so callers compare statuses by value and not by the order the changes were made.
        Collections.sort(statuses);
        return statuses;
    }

    private static byte[] path(Fileinfo file) {
        // Taglib takes the path as UTF-8 bytes.
        return file.getFile().getAbsolutePath().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Nulls a private static field by reflection; the next getInstance or init rebuilds it.
     */
    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Half a second of a 440 Hz tone, encoded by LAME. */
    private static void writeMp3(File file) throws Exception {
        // The input is 16 kHz, 16-bit, mono, signed, little-endian PCM.
        LameEncoder lame = new LameEncoder(new AudioFormat(16000, 16, 1, true, false), 32,
                LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_LOW, false);
        // 16000 bytes are 8000 samples, half a second at 16 kHz.
        byte[] pcm = new byte[16000];
        for (int i = 0; i < pcm.length / 2; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
            // Low byte first, matching the little-endian format.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        byte[] mp3 = new byte[lame.getMP3BufferSize()];
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Fed in chunks of at most the encoder's PCM buffer size, the last chunk being the
            // remainder; encodeFinish then writes what LAME still holds.
            for (int i = 0; i < pcm.length; i += lame.getPCMBufferSize())
                out.write(mp3, 0, lame.encodeBuffer(pcm, i, Math.min(lame.getPCMBufferSize(), pcm.length - i), mp3));
            out.write(mp3, 0, lame.encodeFinish(mp3));
        }
        lame.close();
    }

    /** A one-track MP4 (a timed text), moov before mdat. */
    private static void writeMp4(File file) throws Exception {
        TextTrackImpl text = new TextTrackImpl();
        // One line from 0 to 1000 ms reading "clip", which the reload test reads back.
        text.getSubs().add(new TextTrackImpl.Line(0, 1000, "clip"));
        Movie movie = new Movie();
        movie.addTrack(text);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The built container is written through the stream's channel.
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
    }
}
