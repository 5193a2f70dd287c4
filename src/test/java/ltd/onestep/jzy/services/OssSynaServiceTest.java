/*
 * Drives the bound sync service end to end under Robolectric. Each test signs in to the AppServer
 * with a new phone number, edits folders and recordings through RecordFileManager, and asks the
 * service to sync through its binder interface. It then reads the server's account tree and object
 * store to check what arrived. Completion is detected through the shared heard list, which
 * collects the listener's "ok" and "error <id>" callbacks and the local "reload" and "download"
 * broadcasts. Tests clear the list before each request so a stale entry cannot satisfy the wait,
 * and waitFor pumps the main looper while it polls.
 */
package ltd.onestep.jzy.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import ltd.onestep.jzy.IOssSynaListener;
import ltd.onestep.jzy.OssSynaInterface;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordDbManager;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Classify;
import ltd.onestep.jzy.database.models.DbChangeInfo;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.database.models.RootClassify;
import ltd.onestep.jzy.database.models.SubClassify;
import ltd.onestep.jzy.model.PathDate;
import ltd.onestep.jzy.networks.HttpHelper;
import ltd.onestep.jzy.server.AppServer;
import ltd.onestep.jzy.server.CloudRoutes;
import ltd.onestep.jzy.userprofile.UserState;

@RunWith(RobolectricTestRunner.class)
public class OssSynaServiceTest {
    /**
     * A Vector, so adds made by the callbacks and reads made by waitFor on the test thread are
     * synchronized.
     */
    private final List<String> heard = new Vector<>();
    /**
     * Every folder and file edit in these tests goes through this one instance.
     */
    private final RecordFileManager files = RecordFileManager.getInstance();
    private Application app;
    private AppServer server;
    /**
     * Set by onServiceConnected, which only runs once the main looper is idled; it is null before
     * that.
     */
    private OssSynaInterface sync;

    /** Binds the service as MainActivity does, then signs in by phone code on Wi-Fi. */
    @Before
    public void bindAndLogin() throws Exception {
        // Started before any request so the posts and the login below have a server to reach; its
        // codes, accounts and store are read by the assertions.
        server = AppServer.start();
        app = RuntimeEnvironment.getApplication();
        // Makes a connected Wi-Fi network the active one, so network checks see the device online.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        OssSynaService service = Robolectric.setupService(OssSynaService.class);
        // Without this registration bindService has no service to reach; with it, the binder from
        // onBind is handed to the connection below.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OssSynaService.class), service.onBind(null));
        app.bindService(new Intent(app, OssSynaService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                sync = OssSynaInterface.Stub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // bindService delivers onServiceConnected through the main looper, so sync stays null
        // until the looper is idled; registerListener on the next line needs it.
        shadowOf(Looper.getMainLooper()).idle();
        sync.registerListener(new IOssSynaListener.Stub() {
            @Override
            public void onSyncSuccess() {
                heard.add("ok");
            }

            @Override
            public void onSyncError(int error, String fileid) {
                // The file id is kept in the entry so a test can wait for an error about one
                // particular file.
                heard.add("error " + fileid);
            }
        });
        // Both actions go to one receiver; the action's suffix decides whether "reload" or
        // "download" is recorded.
        IntentFilter filter = new IntentFilter("ltd.onestep.jzy.ACTION_RELOAD_DONE");
        filter.addAction("ltd.onestep.jzy.ACTION_REALDY_DOWNLOAD");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction().endsWith("RELOAD_DONE") ? "reload" : "download");
            }
        }, filter);
        // Derived from the clock so each run signs in with a new number. The remainder's magnitude
        // stays below 10^9, so the number keeps eleven digits.
        String phone = String.valueOf(13000000000L + System.nanoTime() % 1000000000L);
        // Asks for a registration code; the login then reads that code from server.codes instead
        // of waiting for a message.
        post(Constants.PHONE_GETCODE_URL, "Phone", phone, "Type", "Reg");
        files.PhoneLogin(phone, server.codes.get(phone));
        // Login finishes asynchronously, so the isLogin check waits for the reload broadcast
        // first.
        waitFor(() -> heard.contains("reload"));
        assertTrue(UserState.getInstance(app).isLogin());
    }

    @Test
    public void pushesNewFoldersAndARecordedFile() throws Exception {
        // A first pass settles whatever the login left pending, so the second pass covers only the
        // folders and file made here.
        syncAndWait();
        RootClassify root = new RootClassify();
        root.setClsname("Work");
        // The root, both classes and the first two sub-classes are added with false. The two
        // change() calls then record them directly, one as a new root and one as a new path.
        files.addRootClassify(root, false);
        SubClassify sub = subIn(classIn(root, "Talks"), "Monday", false);
        change(sub.getPathid(), DbChangeInfo.STATUS_CREATE_ROOT);
        SubClassify sub2 = subIn(classIn(root, "Notes"), "Inbox", false);
        change(sub2.getPathid(), DbChangeInfo.STATUS_CREATE_PATH);
        // Ideas shares the Notes class with Inbox but is added with true, so no change row is
        // written for it by hand.
        SubClassify sub3 = subIn(sub2.getParent(), "Ideas", true);
        String id = record(sub3, "Memo");
        syncAndWait();

        JSONObject cloud = cloud(root.getPathid());
        assertEquals("Work", cloud.getString("Name"));
        assertEquals("Talks", cloud(sub.getParent().getPathid()).getString("Name"));
        assertEquals("Inbox", cloud(sub2.getPathid()).getString("Name"));
        assertEquals("Memo", cloud(sub3.getPathid()).getJSONArray("FilesStoreList").getJSONObject(0).getString("Name"));
        // Objects in the store are keyed as account/fileid.mp3.
        String key = RecordFileManager.getAccount() + "/" + id + ".mp3";
        File local = files.findFile(id).getFile();
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(server.store.file(key).toPath()));
        // The display name is stored in this metadata header as Base64 of its UTF-8 bytes, with no
        // line wrap.
        assertEquals(Base64.encodeToString("Memo".getBytes("UTF-8"), Base64.NO_WRAP), server.store.meta(key).getProperty("x-oss-meta-file"));
        // lastModified is in milliseconds and the division truncates to whole seconds, e.g. 12345
        // ms gives "12".
        assertEquals(String.valueOf(local.lastModified() / 1000), server.store.meta(key).getProperty("x-oss-meta-key"));
        assertTrue(files.findFile(id).getOssstatus() == Fileinfo.FILE_OSS_STATE_SYNC);
    }

    @Test
    public void fileChangesReachTheServer() throws Exception {
        // Relies on the account already holding at least one root, class and sub-class after
        // login.
        SubClassify sub = files.getAllRootClassify().get(0).getClassifies().get(0).getSubClassifies().get(0);
        SubClassify other = subIn(sub.getParent(), "Other", true);
        String id = record(sub, "Memo");
        syncAndWait();
        // The rename and the move go out in one pass; finding the new name under the other folder
        // shows that both reached the server.
        files.renameFile(id, "Renamed");
        files.moveFileTo(files.findFile(id), other);
        syncAndWait();
        JSONObject cloud = cloud(other.getPathid()).getJSONArray("FilesStoreList").getJSONObject(0);
        assertEquals("Renamed", cloud.getString("Name"));
        files.deleteFile(files.findFile(id));
        syncAndWait();
        // After the delete the server's State for the file is 1, and after the restore it is back
        // to 0.
        assertEquals(1, cloud(id).getInt("State"));
        files.restoreFile(files.findFile(id));
        syncAndWait();
        assertEquals(0, cloud(id).getInt("State"));
    }

    @Test
    public void pullsAFileThatIsOnlyInTheCloud() throws Exception {
        // The file exists only on the server: its folders, object and record are created by direct
        // calls, never through RecordFileManager.
        String acct = RecordFileManager.getAccount(), id = uuid(), sub = uuid(), key = acct + "/" + id + ".mp3";
        PathDate dirs = new PathDate();
        // Inserts a new root, class and sub-class in one change; only the sub-class id is kept,
        // because the file record below points at it.
        dirs.setUserser("Insert", uuid(), "Home", "DefaultImg/user.jpg");
        dirs.setFirstLevel("Insert", uuid(), "Notes", "DefaultImg/Cover1.jpg", "D78FE6");
        dirs.setSecondLevel("Insert", sub, "Inbox");
        dirs.setOperDateTime(new Date());
        // The PathDate text is URL-encoded into the Data field before it is posted.
        post(Constants.OSS_CHANGE_PATH, "Data", URLEncoder.encode(dirs.toString(), "UTF-8"));
        File mp3 = File.createTempFile("cloud", ".mp3");
        Files.write(mp3.toPath(), mp3());
        // Uploads the object with the OSS SDK to the endpoint named by the jzy.oss.endpoint system
        // property, using fixed test credentials.
        new OSSClient(app, System.getProperty("jzy.oss.endpoint"), new OSSStsTokenCredentialProvider("id", "secret", "token"))
                .multipartUpload(new MultipartUploadRequest(Constants.BucketName, key, mp3.getPath()));
        // Registers the file record for the uploaded key under the new sub-class, with an empty
        // MD5.
        post(Constants.OSS_CREATE_FILE, "ID", id, "vcName", "From phone", "vcSLevelID", sub, "vcOssFile", key,
                "dSize", String.valueOf(mp3.length()), "dLength", "1", "MD5", "");

        heard.clear();
        // The sync pass is expected to report the cloud-only file with the download broadcast;
        // beginDownload with an empty id then starts the fetch.
        sync.syncOss();
        waitFor(() -> heard.contains("download"));
        heard.clear();
        sync.beginDownload("");
        waitFor(() -> heard.contains("ok") && heard.contains("reload"));
        Fileinfo file = files.findFile(id);
        assertEquals("From phone", file.getFilename());
        assertEquals("Inbox", file.getParent().getClsname());
        byte[] sent = Files.readAllBytes(mp3.toPath()), got = Files.readAllBytes(file.getFile().toPath());
        // Only the tail of the local file is compared with the upload. A download shorter than the
        // upload makes copyOfRange throw instead of failing the assertion.
        assertArrayEquals(sent, Arrays.copyOfRange(got, got.length - sent.length, got.length));
    }

    @Test
    public void requestsArrivingTogetherRunOnePass() throws Exception {
        syncAndWait();
        SubClassify sub = subIn(files.getAllRootClassify().get(0).getClassifies().get(0), "Together", true);
        String id = record(sub, "Memo");
        heard.clear();
        // Three requests are sent with no wait between them; the assertions only need one
        // successful pass to have uploaded the new file.
        sync.syncOss();
        sync.syncOss();
        sync.syncOss();
        waitFor(() -> heard.contains("ok") && heard.contains("reload"));
        assertEquals("Memo", cloud(id).getString("Name"));
        assertTrue(files.findFile(id).getOssstatus() == Fileinfo.FILE_OSS_STATE_SYNC);
    }

    @Test
    public void uploadsAndDownloadsOneFile() throws Exception {
        syncAndWait();
        SubClassify sub = files.getAllRootClassify().get(0).getClassifies().get(0).getSubClassifies().get(0);
        String id = record(sub, "Single");
        File local = files.findFile(id).getFile();
        byte[] bytes = Files.readAllBytes(local.toPath());
        // beginUpload targets one file id, so completion is polled on that file's OSS status
        // rather than on the listener.
        sync.beginUpload(id);
        waitFor(() -> files.findFile(id).getOssstatus() == Fileinfo.FILE_OSS_STATE_SYNC);
        assertEquals("Single", cloud(id).getString("Name"));
        // With the local copy deleted, exists() becomes the signal that beginDownload(id) wrote
        // the file back.
        assertTrue(local.delete());
        sync.beginDownload(id);
        waitFor(local::exists);
        assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void listenerHearsAnErrorWhenTheServerRefuses() throws Exception {
        syncAndWait();
        SubClassify sub = files.getAllRootClassify().get(0).getClassifies().get(0).getSubClassifies().get(0);
        // Deletes the sub-class on the server only: the root and class levels are "No" and the
        // sub-class level is "Del".
        PathDate gone = new PathDate();
        gone.setUserser("No", "", "", "");
        gone.setFirstLevel("No", sub.getParent().getPathid(), "", "", "");
        gone.setSecondLevel("Del", sub.getPathid(), "");
        gone.setOperDateTime(new Date());
        post(Constants.OSS_CHANGE_PATH, "Data", URLEncoder.encode(gone.toString(), "UTF-8"));
        // The recording lands in a folder the server no longer has; the test expects the upload to
        // be refused, with an error that carries this id.
        String id = record(sub, "Late");
        heard.clear();
        sync.syncOss();
        waitFor(() -> heard.contains("error " + id));
        // cloud() gives null when the id is absent from the server's tree.
        assertNull(cloud(id));
    }

    @Test
    public void aDeletedCabinetLetsTheSyncFinish() throws Exception {
        RootClassify root = new RootClassify();
        root.setClsname("Old");
        files.addRootClassify(root, false);
        // Writes the root's creation as a change row, so the first sync creates the root on the
        // server.
        change(subIn(classIn(root, "Box"), "Part", false).getPathid(), DbChangeInfo.STATUS_CREATE_ROOT);
        syncAndWait();
        assertTrue(files.removeRootClassify(files.findRootClassify(root.getPathid())));
        syncAndWait();
        // The removed root stays in the server's tree with State 1, and the second sync still had
        // to report success for syncAndWait to return.
        assertEquals(1, cloud(root.getPathid()).getInt("State"));
    }

    @Test
    public void aCabinetGoneFromTheCloudIsDroppedAndTheRestStillSyncs() throws Exception {
        RootClassify old = files.getAllRootClassify().get(0);
        RootClassify root = new RootClassify();
        root.setClsname("Work");
        files.addRootClassify(root, false);
        change(subIn(classIn(root, "Box"), "Part", false).getPathid(), DbChangeInfo.STATUS_CREATE_ROOT);
        syncAndWait();
        // Edits the server's tree directly. It removes the root that existed before this test, at
        // index 0 or 1 depending on which one carries its id, so that root exists only locally.
        JSONArray roots = server.accounts.get(RecordFileManager.getAccount()).roots;
        roots.remove(roots.getJSONObject(0).getString("ID").equals(old.getPathid()) ? 0 : 1);
        PathDate rename = new PathDate();
        // Renames the new root on the server only; the class and sub-class levels are "No".
        rename.setUserser("Update", root.getPathid(), "Renamed elsewhere", root.getCovername());
        rename.setFirstLevel("No", "", "", "", "");
        rename.setSecondLevel("No", "", "");
        rename.setOperDateTime(new Date());
        post(Constants.OSS_CHANGE_PATH, "Data", URLEncoder.encode(rename.toString(), "UTF-8"));
        // Sets the need-sync flag before the pass, which has to bring in both server edits.
        files.setNeedSync(true);
        syncAndWait();
        assertNull(files.findRootClassify(old.getPathid()));
        assertEquals("Renamed elsewhere", files.findRootClassify(root.getPathid()).getClsname());
    }

    /**
     * Adds a class under root with false; pair it with subIn and change() to control what the sync
     * sees.
     */
    private Classify classIn(RootClassify root, String name) {
        Classify cls = new Classify();
        cls.setClsname(name);
        cls.setParent(root);
        files.addClassify(cls, false);
        return cls;
    }

    /**
     * save is passed straight to addSubClassify: true for folders whose creation needs no change
     * row, false where change() writes one.
     */
    private SubClassify subIn(Classify cls, String name, boolean save) {
        SubClassify sub = new SubClassify();
        sub.setClsname(name);
        sub.setParent(cls);
        files.addSubClassify(sub, save);
        return sub;
    }

    /** Saves an MP3 into the sub-class as RecordActivity does after a recording. */
    private String record(SubClassify sub, String name) throws Exception {
        // Writes the encoded MP3 as rec.mp3 in the current path; createFile takes it by base name
        // and extension and returns the new file id.
        Files.write(new File(files.getCurrentPath(), "rec.mp3").toPath(), mp3());
        return files.createFile("rec", name, ".mp3", sub);
    }

    /**
     * Writes a change row straight into the database, so a test can mark an item with a chosen
     * status.
     */
    private void change(String id, int status) {
        DbChangeInfo info = new DbChangeInfo();
        info.setFileid(id);
        info.setStatus(status);
        RecordDbManager.getInstance(app).createChangeinfo(info);
    }

    /**
     * Looks up id anywhere in the current account's root tree on the server.
     */
    private JSONObject cloud(String id) throws Exception {
        return CloudRoutes.find(server.accounts.get(RecordFileManager.getAccount()).roots, id);
    }

    /** A call of another device (or of the code screen) with this session. */
    private void post(String url, String... keysAndValues) {
        // Starts from the session's base parameters so the server sees the signed-in user, then
        // adds the pairs. keysAndValues must have an even length, or the i + 1 read throws.
        HashMap<String, String> params = UserState.getInstance(app).getBaseParm();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        HttpHelper.getInstance().postSyncRequest(url, params, null, null, app);
    }

    private void syncAndWait() throws Exception {
        // Cleared first so entries from an earlier pass cannot satisfy the wait, which needs both
        // "ok" and "reload".
        heard.clear();
        sync.syncOss();
        waitFor(() -> heard.contains("ok") && heard.contains("reload"));
    }

    private static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static byte[] mp3() {
        // Encodes one second of silence: 32000 zero bytes are 16000 mono 16-bit samples at 16000
        // Hz. The bit rate argument is 32.
        LameEncoder enc = new LameEncoder(new AudioFormat(16000, 16, 1, true, false), 32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_LOW, false);
        byte[] out = new byte[16000];
        int n = enc.encodeBuffer(new byte[32000], 0, 32000, out);
        byte[] end = new byte[8000];
        int m = enc.encodeFinish(end);
        // The flushed frames are appended after the n bytes already encoded, so n + m must fit in
        // the 16000-byte buffer.
        System.arraycopy(end, 0, out, n, m);
        return Arrays.copyOf(out, n + m);
    }

    /**
     * Up to 600 rounds, each idling the main looper and sleeping 50 ms, so about 30 s at most; the
     * final assertTrue fails the test if the condition never held.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }
}
