/*
 * Runs the account's cloud sync as a bound Android service. Binder calls start or resume one
 * SynaThread, which pushes locally recorded changes to the app server and the OSS bucket, then
 * pulls the cloud listing and brings the local folder tree, database rows and files into line with
 * it. A pass goes syncOss (login, network and STS token checks), then getAccountFiles (cloud
 * snapshot into ossDate), then uploadNext working through arrNeedChange one head item at a time,
 * and finally checkDownload, which fills arrNeedDownload for downloadNext. Almost every step is
 * asynchronous, so the next step starts from an HTTP or OSS callback: currentUploadDone,
 * currentUploadPass and currentDownloadDone move a queue on, while uploadError and downloadError
 * count failures in the shared tryTime. Progress reaches the app through DataBroadcast intents and
 * reaches bound clients through the registered IOssSynaListener callbacks.
 */
package ltd.onestep.jzy.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import ltd.onestep.jzy.IOssSynaListener;
import ltd.onestep.jzy.OssSynaInterface;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.common.ToastUtils;
import ltd.onestep.jzy.common.ToolUtils;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordDbManager;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Classify;
import ltd.onestep.jzy.database.models.DbChangeInfo;
import ltd.onestep.jzy.database.models.DbFileinfo;
import ltd.onestep.jzy.database.models.DbPathinfo;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.database.models.RootClassify;
import ltd.onestep.jzy.database.models.SubClassify;
import ltd.onestep.jzy.model.OSSAccount;
import ltd.onestep.jzy.model.OSSClassify;
import ltd.onestep.jzy.model.OSSDate;
import ltd.onestep.jzy.model.OSSFile;
import ltd.onestep.jzy.model.OSSRootClassify;
import ltd.onestep.jzy.model.OSSSubClassify;
import ltd.onestep.jzy.model.PathDate;
import ltd.onestep.jzy.networks.HttpHelper;
import ltd.onestep.jzy.userprofile.UserState;
import ltd.onestep.jzy.wxapi.OssToken;
import ltd.onestep.jzy.wxapi.wxLoginInfo;
import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

// Background service that syncs the user's files with OSS on a worker thread.
public class OssSynaService extends Service {


    /**
     * Values of SynaThread.ossState. For OSS_STATE_BEGIN, checkRun starts a full pass with
     * syncOss. For OSS_STATE_DOWNLOAD, it only drains the prepared download queue through
     * downloadNext.
     */
    static int OSS_STATE_BEGIN = 0;
    /**
     * The binder's beginDownload sets this state. The binder's syncOss and every newly created
     * thread set OSS_STATE_BEGIN.
     */
    static int OSS_STATE_DOWNLOAD = 1;
    /**
     * Static copies of the latest STS key pair, written in getOssToken when a token arrives;
     * getAccessKeyID exposes the id. Both stay empty until the first token has been fetched in
     * this process.
     */
    private static String AccessKeyID = "";
    private static String AccessKeySecret = "";
    /**
     * Created on demand by the binder's syncOss or beginUpload and then reused. Most of its work
     * runs inside callbacks, so this one object keeps the queues and counters from pass to pass.
     */
    private SynaThread syncThread;
    /**
     * Every object read, head check and upload in this class targets this bucket.
     */
    private String BucketName = Constants.BucketName;
    /**
     * When set, downloadNext moves this file's queue entry to the front, or adds an entry if the
     * file's local audio is missing. currentDownloadDone clears it and turns needCheckWifi back on
     * once that entry completes.
     */
    private String firstDownloadFile = null;

    /**
     * Set by the binder's stopSync(). The next uploadNext or downloadNext step logs it, clears it
     * and clears isSyncing, then carries on with that step. syncOss also clears it when a pass
     * begins, so an earlier stop request does not reach the new pass.
     */
    private boolean stopSync = false;

    /**
     * Bound clients' IOssSynaListener callbacks. notifyListeners sends success or a per-file
     * failure to every entry, and RemoteCallbackList drops entries whose process dies.
     */
    private RemoteCallbackList<IOssSynaListener> callbackList = new RemoteCallbackList<IOssSynaListener>();

    // OSS同步线程
    /**
     * Worker that holds the OSS client and the pending change list. Upload callbacks run on the
     * SDK's threads and call back into this object. It also holds the state of one sync pass: the
     * busy flag, the cloud snapshot, the retry counter, the download queue and the ids of local
     * files missing from the cloud.
     */
    private class SynaThread extends Thread {
        /**
         * OSS client built by the first successful getOssToken; later tokens only replace its
         * credential provider. Null means no token has arrived yet, and getOss() then flags a full
         * resync.
         */
        private OSS mOss;
        /**
         * Busy flag of a pass. It is set when syncOss decides to sync and cleared by syncEnd, at
         * the end of checkDownload, when a stop request is handled, or by the binder's restart
         * logic. It is an AtomicBoolean because binder threads, HTTP callbacks and OSS callbacks
         * all read and write it.
         */
        private AtomicBoolean isSyncing = new AtomicBoolean(false);
        /**
         * 是否需要同步
         */
        public boolean needSync = false;
        /**
         * Time the file-list request was posted, reset to 0 when its answer arrives; the failure
         * callback does not reset it. The binder's syncOss restarts a busy thread only when this
         * is nonzero and more than 30 seconds old, that is, when a listing request got no answer.
         */
        public Long beginGetAccount = 0L;
        /**
         * Chooses what run() does through checkRun: OSS_STATE_BEGIN or OSS_STATE_DOWNLOAD.
         */
        public int ossState = OSS_STATE_BEGIN;
        /**
         * This is the cloud snapshot the pass reconciles against. It is also read after the try
         * block of checkDownload, so a null value there is not caught.
         */
        private OSSDate ossDate;
        /**
         * 处理上传
         */
        private List<DbChangeInfo> arrNeedChange;
        /**
         * checkDownload only appends to the list and never allocates or clears it. It must be
         * non-null before the call, because its size is read outside the try block.
         */
        private List<DbChangeInfo> arrNeedDownload;
        /**
         * Passed as checkWifi to networkIsOK by downloadNext, so queued downloads need Wi-Fi
         * unless the user allows mobile data. It starts true and is turned back on when the
         * firstDownloadFile entry finishes.
         */
        private boolean needCheckWifi = true;
        /**
         * Ids of local files, normal or in the trash, that the latest cloud snapshot does not
         * list. checkDownload rebuilds it, and checkLostFile consumes it from the head.
         */
        private List<String> arrLostFiles = new ArrayList<String>();
        /**
         * Failure count for the current head item of whichever queue is running, shared by uploads
         * and downloads. uploadNext and downloadNext give the head up at 3, checkDownload skips
         * its reconciliation at 5, and completed items reset it to 0.
         */
        private int tryTime = 0;
        /**
         * Counts how often uploadFilePark found a file larger than the free space; the trace in
         * uploadFilePark shows how it cycles.
         */
        private int uploadtrytime = 0;
        /**
         * 最后一次操作服务器
         */
        private Long lastDoing;

        /**
         * Reports whether a pass is running. It first ends a pass whose last server activity is
         * more than 120 seconds old. Upload and download steps and upload progress refresh
         * lastDoing, so with lastDoing at 0 s and the clock at 121 s, syncEnd clears the flag and
         * broadcasts the end before the flag is read.
         */
        public boolean isSyncing() {
            if (isSyncing.get()) {
                Long now = System.currentTimeMillis();
                if (now - 1000 * 120 > lastDoing) {
                    Log.e("ybyAndroid", "***********超时停止同步状态");
                    this.syncEnd();
                }
            }
            return isSyncing.get();
        }

        /**
         * Returns the shared client. When the client is still null it also raises
         * RecordFileManager's needSync, so the next syncOss goes into a full pass instead of
         * stopping at "sync pass". Every caller checks the result for null before using it.
         */
        public OSS getOss() {
            if (mOss == null) {
                RecordFileManager.getInstance().setNeedSync(true);
            }
            return mOss;
        }

        /**
         * Thread.start() runs this on the worker thread, but the binder also calls run() directly
         * on its own thread. If it ever runs on the main thread, the work moves to a new thread,
         * because the download path calls doesObjectExist and headObject synchronously.
         */
        @Override
        public void run() {
            boolean isMain = isMainThread("run");
            if (isMain) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkRun();
                    }
                }).start();
            } else {
                Log.i("ybyAndroid", "**************run**************");
                checkRun();
            }
        }

        /**
         * Dispatches on ossState; any value other than the two known states does nothing.
         */
        private void checkRun() {
            if (ossState == OSS_STATE_BEGIN) {
                syncOss();
            } else if (ossState == OSS_STATE_DOWNLOAD) {
                Log.w("ybyAndroid", "**********开始下载**********");
                downloadNext();
            }
        }

        /**
         * Completes the queue head. The file's change is broadcast, the change row is deleted from
         * the database so it is not loaded again, tryTime is reset, and uploadNext moves to the
         * next item. With an empty queue, only the reset and the next step happen.
         */
        private void currentUploadDone() {
            if (arrNeedChange.size() > 0) {
                DbChangeInfo info = arrNeedChange.get(0);
                DataBroadcast.SendBroadcast(OssSynaService.this,
                        "ltd.onestep.jzy.ACTION_FILECHANGED", info.getFileid());
                //完成之后，从数据库里删除记录
                RecordDbManager.getInstance(OssSynaService.this).deleteChangeinfo(info.getId());
                Log.i("ybyAndroid", "arrNeedChange.size = " + arrNeedChange.size() + ",从数据库表DbChangeInfo中删除记录 fileid = " + info.getFileid());
                arrNeedChange.remove(0);
            }
            tryTime = 0;
            uploadNext();
        }

        /**
         * Like currentUploadDone, but the change row stays in the database. The item leaves this
         * pass's queue but is loaded again by the next getChangeFiles. This happens for files over
         * the member limit and files larger than the free space.
         */
        private void currentUploadPass() {
            if (arrNeedChange.size() > 0) {
                DbChangeInfo info = arrNeedChange.get(0);
                DataBroadcast.SendBroadcast(OssSynaService.this,
                        "ltd.onestep.jzy.ACTION_FILECHANGED", info.getFileid());
                arrNeedChange.remove(0);
            }
            tryTime = 0;
            uploadNext();
        }

        /**
         * Completes the head of the download queue and continues with downloadNext, which finishes
         * the pass once the queue is empty. The head's id is read before the size check, so the
         * queue must hold an entry when this is called.
         */
        private void currentDownloadDone() {
            DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_FILECHANGED", arrNeedDownload.get(0).getFileid());
            if (arrNeedDownload.size() > 0) {
                if (!TextUtils.isEmpty(firstDownloadFile) && arrNeedDownload.get(0).getFileid().equals(firstDownloadFile)) {
                    needCheckWifi = true;
                    firstDownloadFile = null;
                }
                arrNeedDownload.remove(0);
            }
            downloadNext();
        }

        /**
         * Starts a pass. Under the thread's monitor it checks, in order, that no pass is running,
         * that the user is logged in, that the network is up, and that a usable STS token and
         * client exist. A missing or nearly expired token triggers getOssToken, whose success
         * calls back here through needSync. It then loads the pending changes and, if there are
         * any or a full resync is flagged, marks the pass busy and fetches the cloud file list.
         */
        private void syncOss() {
            synchronized (this) {
                try {
                    isMainThread("syncOss");
                    // Each binder call runs this on a thread of its own, so requests that arrive
                    // together queue here: a pass already running keeps its change list alone.
                    if (isSyncing.get())
                        return;
                    // A stop request made before this pass began is dropped here.
                    stopSync = false;
                    // isLogin and networkIsOK call syncEnd themselves on failure, so returning
                    // here leaves the pass closed and broadcast as ended.
                    if (!isLogin())
                        return;
                    if (!networkIsOK(false))
                        return;
                    wxLoginInfo login = UserState.getInstance(OssSynaService.this).getLoginData();
                    // Without a token or a client nothing can be uploaded. needSync makes
                    // getOssToken's success call syncOss again, and the return keeps this call
                    // from going on with a null client.
                    if (login.getOssToken() == null || mOss == null) {
                        needSync = true;
                        getOssToken();
                        return;
                    } else {
                        // Token expiry arrives either as ISO-8601 UTC with a 'T' separator or as a
                        // 'yyyy/MM/dd HH:mm:ss' string. The first form is parsed in GMT, the
                        // second in the device time zone.
                        String date = login.getOssToken().getExpiration();
                        SimpleDateFormat df;
                        if (date.indexOf("T") > 0) {
                            df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                            df.setTimeZone(new java.util.SimpleTimeZone(0, "GMT"));
                        } else
                            df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        Date exp = df.parse(date);
                        Date now = new Date();
                        // temp is now minus expiry, so it is below -30000 only when more than 30
                        // seconds of validity remain. Example: expiry 20 s ahead gives -20000,
                        // isExp is false, and a new token is requested before syncing. Expiry 10
                        // minutes ahead gives -600000, and the pass goes on. A parse failure lands
                        // in the catch below.
                        Long temp = now.getTime() - exp.getTime();
                        boolean isExp = temp < -30 * 1000;
                        if (!isExp) {
                            needSync = true;
                            getOssToken();
                            return;
                        }
                    }

                    {
                        // The queue is loaded from the database only when it is empty or null, so
                        // a queue left over from an interrupted pass resumes as it stands.
                        if (arrNeedChange == null || arrNeedChange.size() == 0) {
                            String currentAcctid = UserState.getInstance(OssSynaService.this).getLoginData().getLoginData().getAcctID();
                            arrNeedChange = RecordDbManager.getInstance(OssSynaService.this).getChangeFiles(currentAcctid);
                        }
                    }
                    //需要重新同步或者有未同步的变更时开始同步
                    if (RecordFileManager.getInstance().needSync || arrNeedChange.size() != 0) {
                        // Set before the asynchronous request is posted. The rest of the pass runs
                        // in callbacks after this method has released the monitor, so the flag is
                        // what keeps a second pass out.
                        isSyncing.set(true);
                        DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_SYNC_BEGIN");
                        // false routes the listing's callback to the upload side; checkDownload
                        // runs only after the upload queue drains.
                        getAccountFiles(false);
                    } else {
                        Log.w("ybyAndroid", "*****sync pass");
                    }
                } catch (Exception err) {
                    // Any failure here, including an unparseable expiry date, clears the busy flag
                    // without the end broadcast.
                    Log.e("ybyAndroid", "sync error:", err);
                    isSyncing.set(false);
                }
            }
        }

        /**
         * Closes a pass by clearing the busy flag and broadcasting both the hide-loading and the
         * sync-end actions. It is called from many failure points and can run more than once for
         * the same pass, since networkIsOK and isLogin call it before their callers do.
         */
        private void syncEnd() {
            isSyncing.set(false);
            DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
            DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_SYNC_END");
        }

        /**
         * Decides whether the network allows syncing. With checkWifi false, any available active
         * network is enough. With checkWifi true, Constants.debugNetworkNotDownload blocks it
         * outright, and unless the user's mobile-data setting is above 0, only a Wi-Fi connection
         * counts. Every false result except the debug block also calls syncEnd.
         */
        private boolean networkIsOK(boolean checkWifi) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) OssSynaService.this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            boolean netWorkState = false;
            if (mNetworkInfo != null) {

                UserState us = UserState.getInstance(OssSynaService.this);
                if (checkWifi) {
                    if (Constants.debugNetworkNotDownload)  //开发调试时不下载
                        return false;
                    if (us.getUseMobieNetwork() <= 0) {   //如果没有设置允许使用移动网络，则当网络状态为非wifi时，不同步
                        if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            netWorkState = true;
                        } else {
                            netWorkState = false;
                        }
                    } else
                        netWorkState = mNetworkInfo.isAvailable();
                } else
                    netWorkState = mNetworkInfo.isAvailable();
            }
            if (!netWorkState) {
                Log.w("ybyAndroid", "***********网络未连接***********");
                syncEnd();
            }
            return netWorkState;
        }

        /**
         * Returns the login state and calls syncEnd when logged out, so every caller that stops on
         * false leaves the pass ended.
         */
        private boolean isLogin() {
            UserState us = UserState.getInstance(OssSynaService.this);
            if (!us.isLogin()) {
                Log.w("ybyAndroid", "***********未登录***********");
                syncEnd();
            }
            return us.isLogin();
        }

        /**
         * Handles the head of arrNeedDownload. It stops when logged out or when the network fails,
         * checking for Wi-Fi while needCheckWifi is set, and gives up the head after three
         * failures. Otherwise it starts the download that fits the head's kind; the async
         * callbacks call currentDownloadDone or downloadError, which lead back here. An empty
         * queue finishes the whole sync.
         */
        private void downloadNext() {
            lastDoing = System.currentTimeMillis();
            // The queue is left as it is, so a later beginDownload call resumes with the same
            // head.
            if (!isLogin() || !networkIsOK(needCheckWifi)) {
                Log.w("ybyAndroid", "***********因网络停止下载***********");
                syncEnd();
                return;
            }
            // A stop request only clears the stop flag and the busy flag here; the step still goes
            // on with the current head.
            if (stopSync) {
                Log.w("ybyAndroid", "***********下载中断***********");
                stopSync = false;
                isSyncing.set(false);
            }

            // Third failure of the same head: tryTime is reset, and the head is reported to
            // listeners as failed and dropped. A new-file entry marks the file
            // FILE_OSS_STATE_ERROR first. If that file no longer exists in memory, the pass ends
            // and the head stays in place.
            if (tryTime >= 3) {
                tryTime = 0;
                DbChangeInfo info = this.arrNeedDownload.get(0);
                if (info.getStatus() == DbChangeInfo.STATUS_NEW) {
                    Fileinfo fileinfo = RecordFileManager.getInstance().findFile(info.getFileid());
                    if (fileinfo == null || TextUtils.isEmpty(fileinfo.getFileid())) {
                        syncEnd();
                        return;
                    }
                    fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_ERROR);
                }
                Log.w("ybyAndroid", "***********下载文件失败3次，下载下一个文件***********");
                notifyListeners(false, info.getStatus(), info.getFileid());
                currentDownloadDone();
            } else {
                // A call on the main thread starts the head with a fresh retry count.
                if (isMainThread("downloadNext"))
                    tryTime = 0;
                if (this.arrNeedDownload != null && this.arrNeedDownload.size() > 0) {

                    // Reorders for firstDownloadFile. An existing entry moves to index 0.
                    // Otherwise, when the file is known locally but its audio file is missing, a
                    // new STATUS_NEW entry is inserted at the front. A known file whose audio is
                    // present gets no entry.
                    if (firstDownloadFile != null) {    //调整列表位置
                        boolean find = false;
                        for (int i = 0; i < arrNeedDownload.size(); i++) {
                            DbChangeInfo info = arrNeedDownload.get(i);
                            if (firstDownloadFile.equals(info.getFileid())) { //找到
                                DbChangeInfo temp = arrNeedDownload.remove(i);
                                arrNeedDownload.add(0, temp);
                                find = true;
                                break;
                            }
                        }
                        if (!find) {    //是否要加入列表
                            List<Fileinfo> arrFiles = RecordFileManager.getInstance().getAllFiles();
                            for (Fileinfo fileinfo : arrFiles) {
                                if (fileinfo.getFileid().equals(firstDownloadFile)) {
                                    if (!fileinfo.getFile().exists()) {
                                        DbChangeInfo info = new DbChangeInfo();
                                        info.setStatus(DbChangeInfo.STATUS_NEW);
                                        info.setFileid(fileinfo.getFileid());
                                        info.setCreatetime(fileinfo.getCreatetime());
                                        arrNeedDownload.add(0, info);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    RecordFileManager factory = RecordFileManager.getInstance();
                    // Cover entries keep the full object key in acctid, as checkDownload stores
                    // it. Root and column covers are saved in the current path under the key's
                    // last segment. The account head image goes to getCurrentCover(). A record
                    // cover's acctid holds '<fileid>.jpg' and gets the account prefix for the key.
                    // Unknown kinds are skipped.
                    DbChangeInfo info = this.arrNeedDownload.get(0);
                    if (info.getStatus() == DbChangeInfo.STATUS_COVER_ROOT) {
                        String objectKey = info.getAcctid();
                        objectKey = getObjectFileName(objectKey);
                            downloadImage(info.getAcctid(), new File(factory.getCurrentPath(), objectKey), true);
                    } else if (info.getStatus() == DbChangeInfo.STATUS_COVER_PATH) {
                        String objectKey = info.getAcctid();
                        objectKey = getObjectFileName(objectKey);
                            downloadImage(info.getAcctid(), new File(factory.getCurrentPath(), objectKey), true);
                    } else if (info.getStatus() == DbChangeInfo.STATUS_COVER_HEAD) {
                        downloadImage(info.getAcctid(), factory.getCurrentCover(), true);
                    } else if (info.getStatus() == DbChangeInfo.STATUS_COVER_FILE) {
                         downloadImage(getObjectKey(info.getAcctid()), new File(factory.getCurrentPath(), info.getAcctid()), true);
                    } else if (info.getStatus() == DbChangeInfo.STATUS_NEW) {
                        // checkDownload adds each file to RecordFileManager before queuing it, so
                        // this lookup resolves the entries that checkDownload created.
                        Fileinfo fileinfo = factory.findFile(info.getFileid());
                        fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_DOWNLOADING);
                        DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_FILECHANGED", fileinfo.getFileid());

                         downloadFile(fileinfo, true);
                    } else {
                        Log.w("ybyAndroid", "downloadNext 跳过未知文件");
                        currentDownloadDone();
                    }
                } else {
                    UserState us = UserState.getInstance(OssSynaService.this);
                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    us.setLastSyncDate(simpleDateFormat1.format(new Date()));
                    Log.w("ybyAndroid", "**********下载完成了**********");
                    RecordFileManager.getInstance().needSync = false;
                    RecordFileManager.getInstance().beginReload();
                    syncEnd();
                    notifyListeners(true, 0, null);
                }
            }

        }


    	
    	/**
    	 * Reduces an object key to a local file name. Keys containing "DefaultImg" are kept whole;
    	 * any other key keeps only the part after its last '/'. Example: 'acct/root1.jpg' becomes
    	 * 'root1.jpg', while 'DefaultImg/user.jpg' stays as it is.
    	 */
    	private String getObjectFileName(String url) {
    		String fileName = url;
    		if (fileName.indexOf("DefaultImg") == -1) {
    			String filenames[] = fileName.split("/");
    			fileName = filenames[filenames.length - 1];
    		}
    		return fileName;
    	}
    	
		/**
		 * 从下一个队列中上传文件
		 */
    	private void uploadNext(){
    		// Handles the head of arrNeedChange. Login and network failures drop the in-memory
    		// queue, which syncOss later reloads from the database. After three failures the head
    		// is dropped and reported. Otherwise the head's status range picks a handler whose
    		// async callback continues the queue. An empty queue is refilled from the database
    		// once more; when that holds nothing uploadable, the pass moves on to the cloud
    		// listing and the download check.
    		try{
	    		lastDoing = System.currentTimeMillis();
	    		//	未登陆终止本次循环
	    		if (!isLogin()) {
	    			// A null queue makes the next syncOss reload it from the database; isLogin has
	    			// already ended the pass.
	    			arrNeedChange = null;
	    			return;
	    		}
	    		
	    		//	不联网时也暂停循环
	    		if (!networkIsOK(false)) {
	    			arrNeedChange = null;
	    			return;
	    		}
	    		
	    		//	用户已经进行下一项操作，更加新的数据状态重新开始同步
	        	if (stopSync) {
	        		Log.w("ybyAndroid", "***********上传中断***********");
	        		stopSync = false;
	        		isSyncing.set(false);
	        	}
	        	
        		// Only logs when called on the main thread; the work continues either way.
        		isMainThread("uploadNext");
	        	RecordFileManager fileDb = RecordFileManager.getInstance();
	
	    		Fileinfo currentFileInfo = null;
	    		// Third failure of the head: the file is marked FILE_OSS_STATE_ERROR and
	    		// broadcast, and the entry leaves the queue while its database row stays.
	    		// Listeners then get onSyncError with the change status, and the next head is
	    		// tried at once. The pass ends if that was the last entry.
	    		if (tryTime >= 3) {
	    			//	起码是重试三次，还是没成功只好跳过吧
	    			Log.w("ybyAndroid", "***********同步文件失败3次***********" + arrNeedChange.size());
	    			tryTime = 0;
	    			if (arrNeedChange != null && arrNeedChange.size() > 0) {
	    				DbChangeInfo changeInfo = arrNeedChange.get(0);
	    				currentFileInfo = RecordFileManager.getInstance().findFile(changeInfo.getFileid());
	    		    	if (currentFileInfo != null && !TextUtils.isEmpty(currentFileInfo.getFileid())) {
	    		    		currentFileInfo.setOssstatus(Fileinfo.FILE_OSS_STATE_ERROR);
	    		    		DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_FILECHANGED", currentFileInfo.getFileid());
	    				}
	    				arrNeedChange.remove(0);
	    				notifyListeners(false, changeInfo.getStatus(), changeInfo.getFileid());
	    				if (arrNeedChange.size() == 0) {
	    					syncEnd();
	    					return;
	    				}
	    				uploadNext();
	    			}
	    			return;
	    		}
	    		
	    		if (arrNeedChange != null && arrNeedChange.size() > 0) {
	    			DbChangeInfo changeInfo = arrNeedChange.get(0);
	    			// Change statuses are grouped in ranges that are tested in this order: file
	    			// changes from STATUS_SYNC to STATUS_DELETE, root changes from
	    			// STATUS_CREATE_ROOT to STATUS_DELETE_ROOT, column changes from
	    			// STATUS_CREATE_PATH to STATUS_DELETE_PATH, folder changes from
	    			// STATUS_CREATE_SUB to STATUS_DELETE_SUB, then STATUS_COVER_FILE. Any other
	    			// status is taken as a head image change.
	    			if (changeInfo.getStatus() >= DbChangeInfo.STATUS_SYNC && changeInfo.getStatus() <= DbChangeInfo.STATUS_DELETE) {
		    			//	找到了要上传的文件
		    			currentFileInfo = fileDb.findFile(changeInfo.getFileid());
		            	// A file missing from memory is rebuilt from its database row so the
		            	// change can still be sent. Without that row the pass ends and the head
		            	// waits for a later pass.
		            	if (currentFileInfo == null || TextUtils.isEmpty(currentFileInfo.getFileid())) {
		            		//	没有找到
		            		DbFileinfo file = RecordDbManager.getInstance(OssSynaService.this).getFileinfoWithID(changeInfo.getFileid());
		            		if (file == null || TextUtils.isEmpty(file.getFileid())) {
		                		Log.e("ybyAndroid", "get file info error:" + changeInfo.getFileid());
		            			syncEnd();
								return;
		            		}
		            		currentFileInfo = new Fileinfo();
		            		// The stored name is split at its last dot, with '.mp3' used when no
		            		// dot follows the first character. Example: 'memo.m4a' gives name
		            		// 'memo' and ext '.m4a'; 'memo' keeps the whole name and gets '.mp3'.
		            		String fileName = file.getFilename(), fileExt = ".mp3";
		            		if (fileName.indexOf(".") > 0) {
			    				fileName = file.getFilename().substring(0, file.getFilename().lastIndexOf("."));
			    				fileExt = file.getFilename().substring(file.getFilename().lastIndexOf("."));
		            		}
							currentFileInfo.setFileid(file.getFileid());
							currentFileInfo.setFilename(fileName);
							currentFileInfo.setExt(fileExt);
							currentFileInfo.setCreatetime(file.getCreatetime());
							currentFileInfo.setOsssize(file.getFilesize());
							currentFileInfo.setStatus(file.getStatus());
			            	// The parent folder is found by matching the row's pathid against
			            	// every folder in the tree. Each loop breaks once a parent is set, so
			            	// only the first match is used, and the parent stays null when nothing
			            	// matches.
			            	for (RootClassify classify : RecordFileManager.getInstance().getAllRootClassify()) {
			            		for (Classify cls : classify.getClassifies()) {
			            			for (SubClassify sub : cls.getSubClassifies()) {
			            				if (sub.getPathid().equals(file.getPathid())) {
											currentFileInfo.setParent(sub);
											break;
										}
			            			}
			            			if (currentFileInfo.getParent() != null)
			            				break;
			            		}
			            		if (currentFileInfo.getParent() != null)
									break;
		            		}
		            	}
	                	//	检查文件是不是已经在OSS服务器上
						if (currentFileInfo != null && !currentFileInfo.checkLimit()) {
							//	新上传的不限制
		                	if (getOSSFile(currentFileInfo) == null) {
								// This branch runs when checkLimit() is false and the snapshot has
								// no copy of the file. The file is marked as needing upload and is
								// passed over with its change row kept. A file over the limit that
								// is already in the cloud is synced as usual.
								Log.w("ybyAndroid", "非会员不上传时长超过限制文件:" + currentFileInfo.getFileid());
								currentFileInfo.setOssstatus(Fileinfo.FILE_OSS_STATE_NEED_UPLOAD);
								//	将任务从队列中删除，看下一个
								currentUploadPass();
								return;
		                	} else {
								Log.i("ybyAndroid", "已上传的时长超过限制文件:" + currentFileInfo.getFileid());
                			}
						}
	                	// A file in the removed state only goes through for a delete change. Any
	                	// other change for it is completed, and its row deleted, without
	                	// contacting the server.
	                	if (currentFileInfo.getStatus() == Fileinfo.FILE_STATE_REMOVE && changeInfo.getStatus() != DbChangeInfo.STATUS_DELETE) {
		                	//	被删除的文件不同步
	                		Log.w("ybyAndroid", "跳过一个已删除文件:" + currentFileInfo.getFileid());
	                		currentUploadDone();
	                		return;
						}
	                	
						if (changeInfo.getStatus() == DbChangeInfo.STATUS_NEW) {
							// 新文件直接上传
		                	if (getOSSFile(currentFileInfo) != null) {
		                		//	要上传的文件已经在OSS服务器上
		                		Log.i("ybyAndroid", "跳过一个已存在文件:" + currentFileInfo.getFileid());
		                		currentUploadDone();
		                		return;
		                	}
		                	// A new file already present in the snapshot was completed just above
		                	// without uploading. Otherwise uploadFilePark uploads it, createFile
		                	// registers it, and that callback continues the queue.
		                	Log.w("ybyAndroid", "uploadFilePark:" + currentFileInfo.getFileid());
		                	uploadFilePark(currentFileInfo, true);
						} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_CHANGE_NAME) {
		                	//	文件名发生变化
		                	Log.w("ybyAndroid", "changeFileName:" + currentFileInfo.getFilename() + "(" + currentFileInfo.getFileid() + ")");
		                	// Each handler below posts one request and continues the queue from
		                	// its callbacks. With an empty login token a handler returns without
		                	// continuing, and the pass stays busy until a later isSyncing() call
		                	// finds 120 quiet seconds.
		                	changeFileName(currentFileInfo);
						} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_CHANGE_PATH) {
							//	路径发生变化
		                	Log.w("ybyAndroid", "changeFilePath:" + currentFileInfo.getFilename() + "(" + currentFileInfo.getFileid() + ")");
		                	changeFilePath(currentFileInfo);
						} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_RECYCLE) {
							//	被删除(放入回收站)
		                	Log.w("ybyAndroid", "removeFile:" + currentFileInfo.getFilename() + "(" + currentFileInfo.getFileid() + ")");
		                	removeFile(currentFileInfo);
						} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_RESTORE) {
							//	被恢复(从回收站中恢复)
							Log.w("ybyAndroid", "restoreFile:" + currentFileInfo.getFilename() + "(" + currentFileInfo.getFileid() + ")");
		                	restoreFile(currentFileInfo);
						} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_DELETE) {
							//	被删除(从数据库中彻底删除)
							Log.w("ybyAndroid", "deleteFile:" + currentFileInfo.getFilename() + "(" + currentFileInfo.getFileid() + ")");
		                	deleteFile(currentFileInfo);
						}
						// Every file branch returns here; the next step is started by the
						// handler's callback, not by this method.
						return;
	    			} else if (changeInfo.getStatus() >= DbChangeInfo.STATUS_CREATE_ROOT && changeInfo.getStatus() <= DbChangeInfo.STATUS_DELETE_ROOT) {
	    				//	找到了需要同步数据的文件柜
	    				DbPathinfo pathinfo = null;
	    				// For a create-root change, the stored id belongs to the new folder at the
	    				// bottom of the chain, and createRootPath walks up from it to the column
	    				// and the root. Every other root change stores the root id itself.
	    				if (changeInfo.getStatus() == DbChangeInfo.STATUS_CREATE_ROOT)
		    				pathinfo = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(changeInfo.getFileid(), DbPathinfo.TYPE_SUB);
	    				else
		    				pathinfo = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(changeInfo.getFileid(), DbPathinfo.TYPE_ROOT);
	    				
	        			// An empty path id means no row was found; the change is completed and its
	        			// row deleted.
	        			if (TextUtils.isEmpty(pathinfo.getPathid())) {
	                		//	该文件柜不存在不处理
	                		Log.i("ybyAndroid", "跳过一个不存在文件柜:" + changeInfo.getFileid());
	                		currentUploadDone();
	                		return;
	        			}
	        			
	        			if (changeInfo.getStatus() == DbChangeInfo.STATUS_DELETE_ROOT) {
		        			//	文件柜被删除
	                		Log.w("ybyAndroid", "deleteRootPath:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
		                	deleteRootPath(pathinfo);
	        			} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_RENAME_ROOT) {
		        			//	文件柜名称修改
	                		Log.w("ybyAndroid", "renameRootPath:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
		                	renameRootPath(pathinfo);
	        			} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_COVER_ROOT) {
	        				//	文件柜封面修改
	        				Log.w("ybyAndroid", "changeRootImage:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
	        				changeRootImage(pathinfo);
	        			} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_CREATE_ROOT) {
	        				//	文件柜新建
	        				Log.w("ybyAndroid", "createRootPath:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
	        				// The change row itself is passed because createRootPath needs both
	        				// its folder id and its creation time.
	        				createRootPath(changeInfo);
	        			}
	        			return;
	    			} else if (changeInfo.getStatus() >= DbChangeInfo.STATUS_CREATE_PATH && changeInfo.getStatus() <= DbChangeInfo.STATUS_DELETE_PATH) {
	        			//	找到了需要同步的文件栏
	    				DbPathinfo pathinfo = null;
	    				// As with roots, a create-column change stores the id of the folder
	    				// created with it, and createPath walks up from there.
	    				if (changeInfo.getStatus() == DbChangeInfo.STATUS_CREATE_PATH)
	    					pathinfo = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(changeInfo.getFileid(), DbPathinfo.TYPE_SUB);
	    				else
	    					pathinfo = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(changeInfo.getFileid(), DbPathinfo.TYPE_CLS);
	    				
	        			if (TextUtils.isEmpty(pathinfo.getPathid())) {
	                		//	该文件栏不存在不处理
	                		Log.i("ybyAndroid", "跳过一个不存在文件栏:" + changeInfo.getFileid());
	                		currentUploadDone();
	                		return;
	        			}

	    				if (changeInfo.getStatus() == DbChangeInfo.STATUS_DELETE_PATH) {
		        			//	文件栏被删除
	                		Log.w("ybyAndroid", "deletePath:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
		                	deletePath(pathinfo);
	        			} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_COVER_PATH) {
	        				//	文件栏封面修改
	        				Log.w("ybyAndroid", "changeCoverPath:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
	        				changeCoverPath(pathinfo);
	        			} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_CREATE_PATH) {
	        				//	文件栏新建
	                		Log.w("ybyAndroid", "createPath:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
	                		createPath(pathinfo);
	        			} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_RENAME_PATH) {
		        			//	文件栏名称修改
	                		Log.w("ybyAndroid", "renamePath:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
		                	renamePath(pathinfo);
	        			}
	        			return;
	    			} else if (changeInfo.getStatus() >= DbChangeInfo.STATUS_CREATE_SUB && changeInfo.getStatus() <= DbChangeInfo.STATUS_DELETE_SUB) {
                        //	找到了一个文件夹
	    				DbPathinfo pathinfo = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(changeInfo.getFileid(), DbPathinfo.TYPE_SUB);
	    				
	    				if (changeInfo.getStatus() == DbChangeInfo.STATUS_DELETE_SUB) {
		        			//	文件夹被删除
	                		Log.w("ybyAndroid", "deleteSubPath:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
		                	deleteSubPath(pathinfo);
	        			} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_RENAME_SUB) {
		        			//	文件夹名称修改
	                		Log.w("ybyAndroid", "renameSubPath:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
		                	renameSubPath(pathinfo);
	        			} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_CREATE_SUB) {
	        				//	文件夹新建
	        				Log.w("ybyAndroid", "createSubPath:" + pathinfo.getPathname() + "(" + pathinfo.getPathid() + ")");
	        				createSubPath(pathinfo);
	        			}
	        			return;
	    			} else if (changeInfo.getStatus() == DbChangeInfo.STATUS_COVER_FILE) {
        				Log.w("ybyAndroid", "changeFileImage:" + changeInfo.getFileid());
        				// A record cover follows the same member-limit rule as files: the cover of
        				// an over-limit file that never reached the cloud is passed over with its
        				// row kept.
        				Fileinfo file = fileDb.findFile(changeInfo.getFileid());
						if (file != null && !file.checkLimit()) {
							//	新上传的不限制
		                	if (getOSSFile(file) == null) {
								Log.w("ybyAndroid", "非会员不上传时长超过限制文件的封面:" + file.getFileid());
								//	将任务从队列中删除，看下一个
								currentUploadPass();
								return;
		                	}
						}
        				//	文件封面
        				changeFileImage(changeInfo);
                    } else {
        				//	其余变更为头像修改
        				changeHeadImage();
        			}
	    			// Each branch above has either started an async step or already moved the
	    			// queue.
	    			return;
	    		}

				// The in-memory queue is empty, so the database is read again to pick up changes
				// recorded during the pass.
				String accountId = UserState.getInstance(OssSynaService.this).getLoginData().getLoginData().getAcctID();
				//	查找当前登录用户的所有需要同步的文件
	        	List<DbChangeInfo> changeInfos = RecordDbManager.getInstance(OssSynaService.this).getChangeFiles(accountId);
	
	        	if (changeInfos != null && changeInfos.size() > 0) {
					boolean bHaveUpload = false;
		    		// An entry counts as uploadable when its file is within the limit or already
		    		// in the cloud; entries whose id findFile does not resolve never count. The
		    		// list becomes the new queue only if at least one entry counts. Otherwise
		    		// every remaining row would just be passed over again, so the pass moves on
		    		// instead of cycling through them.
		    		for (DbChangeInfo fileChange : changeInfos) {
		    			currentFileInfo = RecordFileManager.getInstance().findFile(fileChange.getFileid());
	                	if (currentFileInfo != null && !TextUtils.isEmpty(currentFileInfo.getFileid())) {
							if (currentFileInfo.checkLimit() || getOSSFile(currentFileInfo) != null) {
								bHaveUpload = true;
							}
	                	} else {
							Log.i("ybyAndroid", "要跳过一个找不到的文件");
                		}
		    		}
		        	//	如果文件的大小超过限制并且从来没有上传过，取消同步
		    		if (bHaveUpload) {
		    			arrNeedChange = changeInfos;
		        		uploadNext();
		        		return;
		    		} else {
						Log.i("ybyAndroid", "共有" + changeInfos.size() + "个大文件跳过的上传");
						//	获取账号文件列表
						getAccountFiles(true);
						return;
					}
	        	} else {
					Log.i("ybyAndroid", "**********上传完成了**********");
					//	获取账号文件列表
					getAccountFiles(true);
				}
    		} catch (Exception e) {
        		// Any exception ends the pass. The queue keeps its head, so the next pass starts
        		// with it.
        		Log.e("ybyAndroid", "uploadNext Sync Error:", e);
        		syncEnd();
    		}
		}


        /**
         * Reconciles the local tree with the cloud snapshot in ossDate. Local roots, columns and
         * folders missing from the cloud are deleted unless they still hold files waiting for
         * upload. Cloud roots, columns, folders and files are created or updated locally, and
         * covers and audio that are missing or older locally are queued in arrNeedDownload. It
         * then lists local files missing from the cloud for checkLostFile and decides whether to
         * reload, offer downloads or finish.
         */
        private void checkDownload(){
            isMainThread("checkDownload");
            // Five accumulated failures skip the whole reconciliation for this call; only the root
            // count check below still runs.
            if (tryTime>=5) {
                tryTime=0;
                Log.i("ybyAndroid","download error 5 time");
            }else {
                try{
                    RecordFileManager fileManager=RecordFileManager.getInstance();
                    // Each level iterates over a copy because matching entries are removed from
                    // the live list inside the loop.
                    for (RootClassify rootClassify:new ArrayList<>(fileManager.getAllRootClassify())) {
                        boolean isInCloud=false;
                        for (OSSRootClassify ossRootClassify:ossDate.getData().getUserList()) {
                            if (ossRootClassify.getId().equals(rootClassify.getPathid())){
                                isInCloud=true;
                                break;
                            }
                        }
                        if (!isInCloud){
                            Log.i("ybyAndroid","发现一个未处理的已删除文件柜:"+rootClassify.getClsname()+"("+rootClassify.getPathid()+")");
                            DbPathinfo dbAlbum= RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(rootClassify.getPathid(), DbPathinfo.TYPE_ROOT);
                            // Only rows still in the normal state are deleted here; a missing row,
                            // or one in another state, leaves the root untouched.
                            if (dbAlbum!=null && !TextUtils.isEmpty(dbAlbum.getPathid()) && dbAlbum.getStatus()==DbPathinfo.STATE_NORMAL){
                                boolean hasNew=false;
                                for (Classify classify:rootClassify.getClassifies()){
                                    for (SubClassify sub:classify.getSubClassifies()){
                                        for (Fileinfo fileinfo:sub.getFiles()){
                                            // One file still marked for upload, or recorded while
                                            // signed out and not yet reloaded for the account, is
                                            // enough to keep the whole root, so content that never
                                            // reached the cloud is not discarded.
                                            if (fileinfo.getOssstatus()==Fileinfo.FILE_OSS_STATE_NEED_UPLOAD || fileinfo.getOssstatus()==Fileinfo.FILE_OSS_STATE_LOCAL){
                                                hasNew=true;
                                                Log.i("ybyAndroid","但是还有文件没有上传:"+fileinfo.getFilename()+"("+fileinfo.getFileid()+")");
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Deleting a root marks every file and trash entry under it as
                                // deleted in the database and drops it from the in-memory lists.
                                // It then broadcasts each folder, each column and the root so
                                // views refresh.
                                if (!hasNew){
                                    RecordDbManager.getInstance(OssSynaService.this).deletePathinfo(rootClassify.getPathid(),DbPathinfo.TYPE_ROOT);
                                    fileManager.getAllRootClassify().remove(rootClassify);
                                    for (Classify classify:rootClassify.getClassifies()){
                                        for (SubClassify sub:classify.getSubClassifies()){
                                            for (Fileinfo fileinfo:sub.getFiles()){
                                                fileManager.getAllFiles().remove(fileinfo);
                                                DbFileinfo dbFile=RecordDbManager.getInstance(OssSynaService.this).getFileinfoWithID(fileinfo.getFileid());
                                                if (dbFile!=null && !TextUtils.isEmpty(dbFile.getFileid())){
                                                    dbFile.setStatus(DbFileinfo.STATUS_DELETE);
                                                    RecordDbManager.getInstance(OssSynaService.this).updateFileinfo(dbFile);
                                                }
                                            }
                                            for (Fileinfo fileinfo:sub.getTrashs()){
                                                fileManager.getAllTrashes().remove(fileinfo);
                                                DbFileinfo dbFile=RecordDbManager.getInstance(OssSynaService.this).getFileinfoWithID(fileinfo.getFileid());
                                                if (dbFile!=null && !TextUtils.isEmpty(dbFile.getFileid())){
                                                    dbFile.setStatus(DbFileinfo.STATUS_DELETE);
                                                    RecordDbManager.getInstance(OssSynaService.this).updateFileinfo(dbFile);
                                                }
                                            }
                                            DataBroadcast.SendBroadcast(OssSynaService.this,"ltd.onestep.jzy.ACTION_SUBCLSCHANGED",sub.getPathid());
                                        }
                                        DataBroadcast.SendBroadcast(OssSynaService.this,"ltd.onestep.jzy.ACTION_CLSCHANGED",classify.getPathid());
                                    }
                                    DataBroadcast.SendBroadcast(OssSynaService.this,"ltd.onestep.jzy.ACTION_ROOTCLSCHANGED",rootClassify.getPathid());
                                }
                            }
                        }
                    }
                    // The account head image lives at '<account>/<account>.jpg'. It is queued only
                    // when checkImageNeedDownload finds the cloud copy newer or the local one
                    // missing.
                    String acctid=RecordFileManager.getAccount()+"/"+RecordFileManager.getAccount()+".jpg";
                    if (checkImageNeedDownload(acctid,fileManager.getCurrentCover())){
                        DbChangeInfo ci=new DbChangeInfo();
                        ci.setStatus(DbChangeInfo.STATUS_COVER_HEAD);
                        ci.setFileid(RecordFileManager.getAccount());
                        ci.setAcctid(acctid);
                        arrNeedDownload.add(ci);
                    }
                    for (OSSRootClassify ossCls:ossDate.getData().getUserList()) {
                        // Cloud entries with status 1 are skipped at each level, so they are never
                        // created locally.
                        if (ossCls.getStatus()==1){
                            continue;
                        }
                        RootClassify rootClassify=null;
                        rootClassify = fileManager.findRootClassify(ossCls.getId());
                        // A root unknown locally is created with its name, the file name of its
                        // head image and its creation time. addRootClassify gets false, like the
                        // other RecordFileManager update calls in this method.
                        if (rootClassify==null){
                            rootClassify=new RootClassify();
                            Log.i("ybyAndroid","生成文件柜:"+ossCls.getName());
                            rootClassify.setPathid(ossCls.getId());
                            rootClassify.setClsname(ossCls.getName());
                            rootClassify.setCoverfile(getObjectFileName(ossCls.getHeadImg()));
                            rootClassify.setCreatetime(ossCls.getCreateDate());
                            fileManager.addRootClassify(rootClassify,false);
                            DataBroadcast.SendBroadcast(OssSynaService.this,"ltd.onestep.jzy.ACTION_ROOTCLSCHANGED",rootClassify.getPathid());
                        }else{
                            if (!ossCls.getName().equals(rootClassify.getClsname())){
                                rootClassify.setClsname(ossCls.getName());
                                fileManager.renameRootClassic(rootClassify.getPathid(),ossCls.getName(),false);
                                DataBroadcast.SendBroadcast(OssSynaService.this,"ltd.onestep.jzy.ACTION_ROOTCLSCHANGED",rootClassify.getPathid());
                            }
                            String coverFileName=getObjectFileName(ossCls.getHeadImg());
                            if (!coverFileName.equals(rootClassify.getCovername())){
                                rootClassify.setCoverfile(coverFileName);
                                fileManager.changeRootClassicCover(rootClassify,coverFileName,false);
                                DataBroadcast.SendBroadcast(OssSynaService.this,"ltd.onestep.jzy.ACTION_ROOTCLSCHANGED",rootClassify.getPathid());
                            }
                            // Columns of a known root are pruned the same way as roots. At this
                            // level and at the folder level, only files marked
                            // FILE_OSS_STATE_NEED_UPLOAD keep an entry; the root level also keeps
                            // roots holding FILE_OSS_STATE_LOCAL files.
                            for (Classify classify:new ArrayList<>(rootClassify.getClassifies())) {
                                boolean isInCloud=false;
                                for (OSSClassify ossClassify:ossCls.getFirstLevelList()) {
                                    if (ossClassify.getId().equals(classify.getPathid())){
                                        isInCloud=true;
                                        break;
                                    }
                                }
                                if (!isInCloud){
                                    Log.i("ybyAndroid","发现一个未处理的已删除文件栏:"+classify.getClsname()+"("+classify.getPathid()+")");
                                    DbPathinfo dbAlbum= RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(classify.getPathid(), DbPathinfo.TYPE_CLS);
                                    if (dbAlbum!=null && !TextUtils.isEmpty(dbAlbum.getPathid()) && dbAlbum.getStatus()==DbPathinfo.STATE_NORMAL){
                                        boolean hasNew=false;
                                        for (SubClassify sub:classify.getSubClassifies()){
                                            for (Fileinfo fileinfo:sub.getFiles()){
                                                if (fileinfo.getOssstatus()==Fileinfo.FILE_OSS_STATE_NEED_UPLOAD){
                                                    hasNew=true;
                                                    Log.i("ybyAndroid","但是还有文件没有上传:"+fileinfo.getFilename()+"("+fileinfo.getFileid()+")");
                                                    break;
                                                }
                                            }
                                        }
                                        if (!hasNew){
                                            RecordDbManager.getInstance(OssSynaService.this).deletePathinfo(classify.getPathid(),DbPathinfo.TYPE_CLS);
                                            rootClassify.getClassifies().remove(classify);
                                            for (SubClassify sub:classify.getSubClassifies()){
                                                for (Fileinfo fileinfo:sub.getFiles()){
                                                    fileManager.getAllFiles().remove(fileinfo);
                                                    DbFileinfo dbFile=RecordDbManager.getInstance(OssSynaService.this).getFileinfoWithID(fileinfo.getFileid());
                                                    if (dbFile!=null && !TextUtils.isEmpty(dbFile.getFileid())){
                                                        dbFile.setStatus(DbFileinfo.STATUS_DELETE);
                                                        RecordDbManager.getInstance(OssSynaService.this).updateFileinfo(dbFile);
                                                    }
                                                }
                                                for (Fileinfo fileinfo:sub.getTrashs()){
                                                    fileManager.getAllTrashes().remove(fileinfo);
                                                    DbFileinfo dbFile=RecordDbManager.getInstance(OssSynaService.this).getFileinfoWithID(fileinfo.getFileid());
                                                    if (dbFile!=null && !TextUtils.isEmpty(dbFile.getFileid())){
                                                        dbFile.setStatus(DbFileinfo.STATUS_DELETE);
                                                        RecordDbManager.getInstance(OssSynaService.this).updateFileinfo(dbFile);
                                                    }
                                                }
                                                DataBroadcast.SendBroadcast(OssSynaService.this,"ltd.onestep.jzy.ACTION_SUBCLSCHANGED",sub.getPathid());
                                            }
                                            DataBroadcast.SendBroadcast(OssSynaService.this,"ltd.onestep.jzy.ACTION_CLSCHANGED",classify.getPathid());
                                        }
                                    }
                                }
                            }
                        }
                        // Custom root covers are checked for download, whether the root was just
                        // created or already known; keys containing "DefaultImg" are left alone.
                        if (ossCls.getHeadImg().indexOf("DefaultImg") < 0) {
                            String imgCoverName=ossCls.getHeadImg();
                            if (checkImageNeedDownload(imgCoverName,new File(fileManager.getCurrentPath(), getObjectFileName(imgCoverName)))) {
                                DbChangeInfo ci=new DbChangeInfo();
                                ci.setStatus(DbChangeInfo.STATUS_COVER_ROOT);
                                ci.setFileid(ossCls.getId());
                                ci.setAcctid(ossCls.getHeadImg());
                                arrNeedDownload.add(ci);
                            }
                        }
                        for (OSSClassify ossClassify:ossCls.getFirstLevelList()) {
                            if (ossClassify.getStatus()==1){
                                continue;
                            }
                            Classify classify=null;
                            classify = fileManager.findClassify(ossClassify.getId());
                            if (classify==null){
                                classify=new Classify();
                                Log.i("ybyAndroid","生成文件文件栏:"+ossClassify.getName());
                                classify.setPathid(ossClassify.getId());
                                classify.setClsname(ossClassify.getName());
                                classify.setBgColor(ossClassify.getBg());
                                classify.setCoverfile(getObjectFileName(ossClassify.getCover()));
                                classify.setParent(rootClassify);
                                classify.setCreatetime(ossClassify.getCreateDate());
                                fileManager.addClassify(classify,false);
                                DataBroadcast.SendBroadcast(OssSynaService.this,"ltd.onestep.jzy.ACTION_ROOTCLSCHANGED",rootClassify.getPathid());
                            }else{
                                // The cloud colour has no '#', so the local colour is compared
                                // with '#' removed, and the colour is stored without it. Example:
                                // local '#FF8800' and cloud 'FF8800' match, so nothing is renamed.
                                if (!ossClassify.getName().equals(classify.getClsname()) ||
                                ! ossClassify.getBg().equals(classify.getBgColor().replace("#",""))){
                                    classify.setClsname(ossClassify.getName());
                                    classify.setBgColor(ossClassify.getBg().replace("#",""));
                                    fileManager.renameClassic(classify.getPathid(),ossClassify.getName(),ossClassify.getBg(),false);
                                    DataBroadcast.SendBroadcast(OssSynaService.this,"ltd.onestep.jzy.ACTION_CLSCHANGED",classify.getPathid());
                                }
                                String coverFileName=getObjectFileName(ossClassify.getCover());
                                if (!coverFileName.equals(classify.getCoverName())){
                                    classify.setCoverfile(coverFileName);
                                    fileManager.changeClassicCover(classify.getPathid(),coverFileName,false);
                                    DataBroadcast.SendBroadcast(OssSynaService.this,"ltd.onestep.jzy.ACTION_CLSCHANGED",classify.getPathid());
                                }
                                for (SubClassify sub:new ArrayList<>(classify.getSubClassifies())){
                                    boolean isInCloud=false;
                                    for (OSSSubClassify ossSubClassify:ossClassify.getSecondLevelList()) {
                                        if (ossSubClassify.getId().equals(sub.getPathid())){
                                            isInCloud=true;
                                            break;
                                        }
                                    }
                                    if (!isInCloud){
                                        Log.i("ybyAndroid","发现一个未处理的已删除文件夹:"+sub.getClsname()+"("+sub.getPathid()+")");
                                        DbPathinfo dbAlbum= RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(sub.getPathid(), DbPathinfo.TYPE_SUB);
                                        if (dbAlbum!=null && !TextUtils.isEmpty(dbAlbum.getPathid()) && dbAlbum.getStatus()==DbPathinfo.STATE_NORMAL){
                                            boolean hasNew=false;
                                            for (Fileinfo fileinfo:sub.getFiles()){
                                                // Stops scanning as soon as one pending upload has
                                                // been found.
                                                if (hasNew) {break;}
                                                if (fileinfo.getOssstatus()==Fileinfo.FILE_OSS_STATE_NEED_UPLOAD){
                                                    hasNew=true;
                                                    Log.i("ybyAndroid","但是还有文件没有上传:"+fileinfo.getFilename()+"("+fileinfo.getFileid()+")");
                                                }
                                            }
                                            if (!hasNew){
                                                RecordDbManager.getInstance(OssSynaService.this).deletePathinfo(sub.getPathid(),DbPathinfo.TYPE_SUB);
                                                classify.getSubClassifies().remove(sub);
                                                for (Fileinfo fileinfo:sub.getFiles()){
                                                    fileManager.getAllFiles().remove(fileinfo);
                                                    DbFileinfo dbFile=RecordDbManager.getInstance(OssSynaService.this).getFileinfoWithID(fileinfo.getFileid());
                                                    if (dbFile!=null && !TextUtils.isEmpty(dbFile.getFileid())){
                                                        dbFile.setStatus(DbFileinfo.STATUS_DELETE);
                                                        RecordDbManager.getInstance(OssSynaService.this).updateFileinfo(dbFile);
                                                    }
                                                }
                                                for (Fileinfo fileinfo:sub.getTrashs()){
                                                    fileManager.getAllTrashes().remove(fileinfo);
                                                    DbFileinfo dbFile=RecordDbManager.getInstance(OssSynaService.this).getFileinfoWithID(fileinfo.getFileid());
                                                    if (dbFile!=null && !TextUtils.isEmpty(dbFile.getFileid())){
                                                        dbFile.setStatus(DbFileinfo.STATUS_DELETE);
                                                        RecordDbManager.getInstance(OssSynaService.this).updateFileinfo(dbFile);
                                                    }
                                                }
                                                DataBroadcast.SendBroadcast(OssSynaService.this,"ltd.onestep.jzy.ACTION_SUBCLSCHANGED",sub.getPathid());
                                            }
                                        }
                                    }

                                }
                            }
                            if (ossClassify.getCover().indexOf("DefaultImg") < 0) {
                                String imgCoverName=ossClassify.getCover();
                                if (checkImageNeedDownload(imgCoverName,new File(fileManager.getCurrentPath(), getObjectFileName(imgCoverName)))) {
                                    DbChangeInfo ci=new DbChangeInfo();
                                    ci.setStatus(DbChangeInfo.STATUS_COVER_PATH);
                                    ci.setFileid(ossClassify.getId());
                                    ci.setAcctid(ossClassify.getCover());
                                    arrNeedDownload.add(ci);
                                }
                            }
                            for (OSSSubClassify ossSubClassify:ossClassify.getSecondLevelList()) {
                                if (ossSubClassify.getStatus()==1){
                                    continue;
                                }
                                SubClassify subClassify=null;
                                subClassify = fileManager.findSubClassify(ossSubClassify.getId());

                                // Unknown folders are created under the column just resolved,
                                // which is either the existing one or the one created above.
                                if (subClassify==null){
                                    subClassify=new SubClassify();
                                    Log.i("ybyAndroid","生成文件夹:"+ossSubClassify.getName());
                                    subClassify.setPathid(ossSubClassify.getId());
                                    subClassify.setClsname(ossSubClassify.getName());
                                    subClassify.setParent(classify);
                                    subClassify.setCreatetime(ossSubClassify.getCreateDate());
                                    fileManager.addSubClassify(subClassify,false);
                                    DataBroadcast.SendBroadcast(OssSynaService.this,"ltd.onestep.jzy.ACTION_CLSCHANGED",classify.getPathid());

                                }else{
                                    if (!ossSubClassify.getName().equals(subClassify.getClsname())){
                                        subClassify.setClsname(ossSubClassify.getName());
                                        fileManager.renameSubClassic(subClassify.getPathid(),ossSubClassify.getName(),false);
                                        DataBroadcast.SendBroadcast(OssSynaService.this,"ltd.onestep.jzy.ACTION_SUBCLSCHANGED",subClassify.getPathid());
                                    }
                                }

                                for (OSSFile ossFile:ossSubClassify.getFilesStoreList()){
                                    // The extension comes from the stored object key and defaults
                                    // to '.mp3'. Example: 'acct/r/c/s/f1.m4a' gives '.m4a', while
                                    // the display name comes from getName().
                                    String fileName=ossFile.getName();
                                    String fileExt=".mp3";
                                    if (ossFile.getOssFile().lastIndexOf(".")>=0){
                                        fileExt=ossFile.getOssFile().substring(ossFile.getOssFile().lastIndexOf("."));
                                    }

                                    Fileinfo fileinfo=fileManager.findFile(ossFile.getId());
                                    // A file the cloud marks as removed is deleted locally. Its
                                    // database row goes to STATUS_DELETE, the audio is removed
                                    // from disk, and the entry leaves its folder and the global
                                    // normal or trash list.
                                    if (ossFile.getState()==OSSFile.FILE_STATE_REMOVED){
                                        if (fileinfo!=null && fileinfo.getFileid()!=null){
                                            if (fileinfo.getStatus()==Fileinfo.FILE_STATE_NOMAL){
                                                Log.i("ybyAndroid","发现一个未处理的已删除文件:"+fileinfo.getFullName()+"("+fileinfo.getFileid()+")");
                                                DbFileinfo db = fileinfo.getDbFileInfo();
                                                db.setStatus(DbFileinfo.STATUS_DELETE);
                                                db.updateDbInfo();
                                                fileinfo.getFile().delete();
                                                fileinfo.getParent().getFiles().remove(fileinfo);
                                                fileManager.getAllFiles().remove(fileinfo);
                                                DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_FILECHANGED", fileinfo.getFileid());

                                            }else if (fileinfo.getStatus()==Fileinfo.FILE_STATE_TRASH){
                                                Log.i("ybyAndroid","回收站内发现一个未处理的已删除文件:"+fileinfo.getFullName()+"("+fileinfo.getFileid()+")");
                                                DbFileinfo db = fileinfo.getDbFileInfo();
                                                db.setStatus(DbFileinfo.STATUS_DELETE);
                                                db.updateDbInfo();
                                                fileinfo.getFile().delete();
                                                fileinfo.getParent().getTrashs().remove(fileinfo);
                                                fileManager.getAllTrashes().remove(fileinfo);
                                                DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_FILECHANGED", fileinfo.getFileid());

                                            }
                                        }
                                    }else{
                                        // need_brocast collects whether a known file changed, so a
                                        // single FILECHANGED broadcast covers any mix of rename,
                                        // move and state change.
                                        boolean need_brocast=false;
                                        // A file new to this device is created from the cloud
                                        // entry and added to RecordFileManager, and its folder is
                                        // broadcast.
                                        if (fileinfo==null){
                                            fileinfo=new Fileinfo();
                                            fileinfo.setParent(subClassify);
                                            fileinfo.setFileid(ossFile.getId());
                                            fileinfo.setFilename(fileName);
                                            fileinfo.setExt(fileExt);
                                            fileinfo.setDuration(ossFile.getLength().intValue());
                                            fileinfo.setCreatetime(ossFile.getCreateDate());
                                            fileinfo.setOsssize(ossFile.getSize());
                                            fileinfo.setCurrentsize(fileinfo.getFilesize());
                                            fileinfo.setStatus(ossFile.getState());
                                            fileManager.addFile(fileinfo);
                                            DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_SUBCLSCHANGED", subClassify.getPathid());

                                        }else{
                                            if (!ossFile.getName().equals(fileinfo.getFilename())){
                                                fileinfo.setFilename(ossFile.getName());
                                                fileManager.setFileTag(fileinfo);
                                                need_brocast=true;
                                            }

                                            // A moved file is taken out of its old folder and
                                            // added to the new one, both in the database and in
                                            // memory, and both folders are broadcast.
                                            if (!fileinfo.getParent().getPathid().equals(subClassify.getPathid())){
                                                DbFileinfo db = RecordDbManager.getInstance(OssSynaService.this).getFileinfoWithID(fileinfo.getFileid());
                                                db.setPathid(subClassify.getPathid());
                                                db.updateDbInfo();

                                                String oldID=fileinfo.getParent().getPathid();
                                                fileinfo.getParent().getFiles().remove(fileinfo);
                                                subClassify.getFiles().add(fileinfo);
                                                fileinfo.setParent(subClassify);
                                                fileManager.setFileTag(fileinfo);
                                                DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_SUBCLSCHANGED", oldID);
                                                DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_SUBCLSCHANGED", subClassify.getPathid());
                                            }
                                            if (fileinfo.getStatus()!=ossFile.getState()) {
                                                Log.i("ybyAndroid","发现一个状态变化的文件:"+fileinfo.getFullName()+"("+fileinfo.getFileid()+")");
                                                // only apply the cloud state when no local recycle/restore change is pending
                                                DbChangeInfo dbInfo = RecordDbManager.getInstance(OssSynaService.this).getChangeWithStatus(fileinfo.getFileid(), DbChangeInfo.STATUS_RECYCLE, DbChangeInfo.STATUS_RESTORE);
                                                if (dbInfo == null || TextUtils.isEmpty(dbInfo.getFileid())) {
                                                    need_brocast=true;
                                                    // The cloud recycle state moves the file from the
                                                    // normal lists to the front of the trash lists; any
                                                    // other state moves it back to the front of the
                                                    // normal lists.
                                                    if (ossFile.getState() == OSSFile.FILE_STATE_RECYCLE) {
                                                        fileinfo.setStatus(Fileinfo.FILE_STATE_TRASH);
                                                        fileinfo.getParent().getTrashs().add(0, fileinfo);
                                                        fileinfo.getParent().getFiles().remove(fileinfo);
                                                        fileManager.getAllTrashes().add(0, fileinfo);
                                                        fileManager.getAllFiles().remove(fileinfo);
                                                    } else {
                                                        fileinfo.setStatus(Fileinfo.FILE_STATE_NOMAL);
                                                        fileinfo.getParent().getFiles().add(0, fileinfo);
                                                        fileinfo.getParent().getTrashs().remove(fileinfo);
                                                        fileManager.getAllFiles().add(0, fileinfo);
                                                        fileManager.getAllTrashes().remove(fileinfo);
                                                    }
                                                }
                                            }
                                            if (need_brocast) {
                                                DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_FILECHANGED", fileinfo.getFileid());
                                            }
                                        }
                                        // After the branches above, the in-memory status always
                                        // takes the cloud value. The database row is then updated,
                                        // only if name with extension, folder or status differ, or
                                        // created when missing.
                                        fileinfo.setStatus(ossFile.getState());
                                        DbFileinfo dbFile = fileinfo.getDbFileInfo();
                                        if (dbFile != null && !TextUtils.isEmpty(dbFile.getFileid())) {
                                            if (!dbFile.getFilename().equals((ossFile.getName()+fileExt)) || !dbFile.getPathid().equals(subClassify.getPathid())
                                                    || dbFile.getStatus()!=ossFile.getState()) {
                                                dbFile.setFilename(ossFile.getName() + fileExt);
                                                dbFile.setPathid(subClassify.getPathid());
                                                dbFile.setPathname(subClassify.getClsname());
                                                dbFile.setCovername(classify.getCoverName());
                                                dbFile.setStatus(ossFile.getState());
                                                RecordDbManager.getInstance(OssSynaService.this).updateFileinfo(dbFile);
                                            }
                                        } else {
                                            // No row exists yet, so one is created for the current
                                            // account from the cloud's id, time, size, state and
                                            // location.
                                            DbFileinfo dbinfo = new DbFileinfo();
                                            dbinfo.setFileid(ossFile.getId());
                                            dbinfo.setCreatetime(ossFile.getCreateDate());
                                            dbinfo.setFilename(fileName + fileExt);
                                            dbinfo.setAcctid(RecordFileManager.getAccount());
                                            dbinfo.setAcctname(fileManager.getUserName());
                                            dbinfo.setFilesize(ossFile.getSize());
                                            dbinfo.setStatus(ossFile.getState());
                                            dbinfo.setPathid(subClassify.getPathid());
                                            dbinfo.setPathname(subClassify.getClsname());
                                            dbinfo.setCovername(classify.getCoverName());
                                            RecordDbManager.getInstance(OssSynaService.this).createFileinfo(dbinfo);
                                        }
                                        // The audio is expected at '<id><ext>' in the current
                                        // path. If it is absent, the file is marked as needing
                                        // download and a STATUS_NEW entry is queued; otherwise the
                                        // file is marked synced.
                                        File tmpFile = new File(fileManager.getCurrentPath(), ossFile.getId() + fileExt);
                                        Log.i("ybyAndroid", "判断文件是否存在：" + tmpFile.exists()+","+tmpFile.getAbsolutePath());
                                        if (!tmpFile.exists()) {
                                            fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_NEED_DOWNLOAD);
                                            DbChangeInfo ci = new DbChangeInfo();
                                            ci.setStatus(DbChangeInfo.STATUS_NEW);
                                            ci.setFileid(ossFile.getId());
                                            ci.setCreatetime(ossFile.getCreateDate());
                                            arrNeedDownload.add(ci);
                                        } else {
                                            fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_SYNC);
                                        }
                                        // When getCover() is 1, the record's image '<id>.jpg'
                                        // under the account prefix is queued as STATUS_COVER_FILE
                                        // if it is newer in the cloud or missing locally.
                                        if (ossFile.getCover() == 1) {
                                            String imgCoverName = ossFile.getId() + ".jpg";
                                            if (checkImageNeedDownload(getObjectKey(imgCoverName), new File(fileManager.getCurrentPath(), imgCoverName))) {
                                                DbChangeInfo ci = new DbChangeInfo();
                                                ci.setStatus(DbChangeInfo.STATUS_COVER_FILE);
                                                ci.setAcctid(imgCoverName);
                                                ci.setFileid(ossFile.getId());
                                                ci.setCreatetime(ossFile.getCreateDate());
                                                arrNeedDownload.add(ci);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Normal and trash files that the snapshot does not contain are collected;
                    // checkLostFile then asks the server about each one in turn.
                    arrLostFiles = new ArrayList<>();
                    for (Fileinfo fileinfo : fileManager.getAllFiles()) {
                        OSSFile file = getOSSFile(fileinfo);
                        if (file == null) {
                            arrLostFiles.add(fileinfo.getFileid());
                        }
                    }
                    for (Fileinfo fileinfo : fileManager.getAllTrashes()) {
                        OSSFile file = getOSSFile(fileinfo);
                        if (file == null) {
                            arrLostFiles.add(fileinfo.getFileid());
                        }
                    }
                    // checkLostFile returns after posting its first request, so the decision below
                    // does not wait for any of the answers.
                    checkLostFile();
                }catch (Exception e){
                    Log.e("ybyAndroid","syna error"+e.getLocalizedMessage());
                    syncEnd();
                    return;
                }
            }
            // Local roots are counted against the cloud roots that are not deleted (status 1).
            // Any mismatch triggers a full reload instead of the download or finish path.
            int cloudRoots = 0;
            for (OSSRootClassify ossCls : ossDate.getData().getUserList()) {
                if (ossCls.getStatus() != 1) cloudRoots++;
            }
            if (RecordFileManager.getInstance().getAllRootClassify().size() != cloudRoots) {
                isSyncing.set(false);
                RecordFileManager.getInstance().beginReload();
            } else {
                isSyncing.set(false);
                // Downloads do not start here; the broadcasts announce them. A later beginDownload
                // call with an empty id switches ossState to download and runs downloadNext, and
                // since isSyncing is already false, that call passes its busy check.
                if (arrNeedDownload.size() > 0) {
                    Log.w("ybyAndroid", "**********可以开始下载了**********");
                    DataBroadcast.SendBroadcast(OssSynaService.this,"ltd.onestep.jzy.ACTION_RELOAD_DONE");
                    DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_REALDY_DOWNLOAD");
                } else{
                    UserState.getInstance(OssSynaService.this).setLastSyncDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    Log.w("ybyAndroid", "**********同步完成了**********");
                    RecordFileManager.getInstance().needSync=false;
                    RecordFileManager.getInstance().beginReload();
                    syncEnd();
                    notifyListeners(true, 0, null);
                }

            }
        }

        /**
         * Asks the server about the first lost file. Once the answer is handled, it removes that
         * file from the list and recurses to the next, so at most one request is in flight. The
         * chain stops without further steps when a file has no database row, when the token is
         * empty, or when a request fails.
         */
        private void checkLostFile(){
            isMainThread("checkLostFile");
            if (arrLostFiles.size()>0) {
                String fileID = arrLostFiles.get(0);
                final DbFileinfo dbFileinfo = RecordDbManager.getInstance(OssSynaService.this).getFileinfoWithID(fileID);
                if (dbFileinfo ==null || TextUtils.isEmpty(dbFileinfo.getFileid())) return;

                try {
                    UserState userState = UserState.getInstance(OssSynaService.this);
                    final HashMap<String, String> params = userState.getBaseParm();
                    HttpHelper httpHelper = HttpHelper.getInstance();
                    String token = userState.getLoginData().getJzyToken();
                    Log.i("ybyAndroid", "createFile token:" + (TextUtils.isEmpty(token) ? "none" : "***"));
                    // An empty login token ends the chain quietly; the files are listed again by
                    // the next checkDownload.
                    if (!token.isEmpty()) {
                        params.put("ID", dbFileinfo.getFileid());

                        httpHelper.postAsyncRequest(Constants.OSS_FILE_CHECK, params, new HttpHelper.HttpRequestListener() {
                            @Override
                            public void onSuccess(String result) {
                                Log.i("ybyAndroid", "checkLostFile Json:" + result);
                                try {
                                    // The answer is matched to the list head, so nothing else may
                                    // change arrLostFiles until the chain moves on. checkDownload
                                    // replaces the list object on its next run.
                                    String fileID = arrLostFiles.get(0);
                                    final DbFileinfo dbFileinfo = RecordDbManager.getInstance(OssSynaService.this).getFileinfoWithID(fileID);
                                    if (dbFileinfo != null && !TextUtils.isEmpty(dbFileinfo.getFileid())) {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // retMsg 0 leaves the file alone. 1 puts a row that is not
                                        // recycled back to the normal state and ensures a
                                        // STATUS_NEW change row exists, so the next pass uploads
                                        // the file. 10 deletes the file locally from disk, lists
                                        // and database. 404 uploads it at once through
                                        // uploadFilePark.
                                        if (jsonObject.getInt("retMsg")==0) {

                                        }else if (jsonObject.getInt("retMsg")==1) {
                                            if (dbFileinfo.getStatus()!=DbFileinfo.STATUS_RECYCLE){
                                                dbFileinfo.setStatus(DbFileinfo.STATUS_NOLMAL);
                                            }
                                            dbFileinfo.updateDbInfo();
                                            // The returned row is reused as the new change row
                                            // only when its id is empty, so a file that already
                                            // has a STATUS_NEW row does not get a second one.
                                            DbChangeInfo dbChangeInfo = RecordDbManager.getInstance(OssSynaService.this).getChangeWithStatus(fileID,DbChangeInfo.STATUS_NEW,DbChangeInfo.STATUS_NEW);
                                            if (TextUtils.isEmpty(dbChangeInfo.getFileid())) {
                                                dbChangeInfo.setFileid(fileID);
                                                dbChangeInfo.setCreatetime(dbFileinfo.getCreatetime());
                                                dbChangeInfo.setStatus(DbChangeInfo.STATUS_NEW);
                                                RecordDbManager.getInstance(OssSynaService.this).createChangeinfo(dbChangeInfo);
                                            }
                                        }else if (jsonObject.getInt("retMsg")==10) {
                                            Fileinfo fileinfo = RecordFileManager.getInstance().findFile(fileID);
                                            if (fileinfo !=null && !TextUtils.isEmpty(fileinfo.getFileid())) {
                                                if (dbFileinfo.getStatus() == DbFileinfo.STATUS_RECYCLE) {
                                                    Log.i("ybyAndroid", "回收站内发现一个未处理的已删除文件:" + fileinfo.getFullName() + "(" + fileinfo.getFileid() + ")");
                                                    if (dbFileinfo != null && !TextUtils.isEmpty(dbFileinfo.getFileid())) {
                                                        dbFileinfo.setStatus(DbFileinfo.STATUS_DELETE);
                                                        dbFileinfo.updateDbInfo();
                                                    }
                                                    fileinfo.getFile().delete();
                                                    fileinfo.getParent().getTrashs().remove(fileinfo);
                                                    RecordFileManager.getInstance().getAllTrashes().remove(fileinfo);
                                                } else {
                                                    Log.i("ybyAndroid", "发现一个未处理的已删除文件:" + fileinfo.getFullName() + "(" + fileinfo.getFileid() + ")");
                                                    if (dbFileinfo != null && !TextUtils.isEmpty(dbFileinfo.getFileid())) {
                                                        dbFileinfo.setStatus(DbFileinfo.STATUS_DELETE);
                                                        dbFileinfo.updateDbInfo();
                                                    }
                                                    fileinfo.getFile().delete();
                                                    fileinfo.getParent().getFiles().remove(fileinfo);
                                                    RecordFileManager.getInstance().getAllFiles().remove(fileinfo);
                                                }
                                            }
                                        }else if (jsonObject.getInt("retMsg")==404) {
                                            Fileinfo dbFile = RecordFileManager.getInstance().findFile(fileID);
                                            if (dbFile !=null && !TextUtils.isEmpty(dbFile.getFileid())) {
                                                uploadFilePark(dbFile, true);
                                            }
                                        }
                                    }
                                    // Only a handled answer moves the chain on. An exception
                                    // inside it is logged, and the chain stops with this file
                                    // still at the head.
                                    if (arrLostFiles.size()>0) {
                                        arrLostFiles.remove(0);
                                        checkLostFile();
                                    }
                                }catch (Exception ec){
                                    Log.e("ybyAndroid", "checkLostFile error:"+ ec.getLocalizedMessage()+"\n"+params.toString());
                                }
                            }

                            @Override
                            public void onFailure(Exception error) {
                                // A failed request stops the chain; the file is listed again by
                                // the next checkDownload.
                                Log.e("ybyAndroid", "checkLostFile error:"+ error.getLocalizedMessage()+"\n"+params.toString());
                            }
                        }, null, OssSynaService.this);
                    }
                }catch (Exception e){
                    // Synchronous failures while building the request count against the upload
                    // queue's head.
                    Log.e("ybyAndroid", "error:",e);
                    uploadError();
                }
            }
        }

        private void uploadError(){
            // tryTime counts failures of the queue's head; it is reset when an item completes. The
            // failed item is tried again until uploadNext skips it after three failures.
            tryTime++;
            uploadNext();
        }

        /**
         * Counts a failure of the download head and tries it again; downloadNext drops the head
         * once the count reaches 3.
         */
        private void downloadError(){
            tryTime++;
            downloadNext();
        }

        /**
         * Fetches the cloud listing into ossDate and copies the account's quota and membership
         * fields into the saved login. With beginDownload, the callback resets the download queue
         * and runs checkDownload. Otherwise it first detaches a default root that a lone
         * create-root change would push, then uploads pending changes, or goes to checkDownload
         * when none are left. When there is no login token it returns without posting and without
         * ending the pass.
         */
        private void getAccountFiles(final boolean beginDownload){
            synchronized (this) {
                lastDoing = System.currentTimeMillis();
                Log.i("ybyAndroid", "begin get files");
                final UserState userState = UserState.getInstance(OssSynaService.this);
                HttpHelper httpHelper = HttpHelper.getInstance();
                if (userState.isLogin()) {
                    if (userState.getLoginData()== null || userState.getLoginData().getJzyToken()==null || userState.getLoginData().getJzyToken().isEmpty()) return;
                    final HashMap<String, String> params = userState.getBaseParm();
                    // Timestamped for the binder's stall detection in syncOss.
                    beginGetAccount = System.currentTimeMillis();
                    httpHelper.postAsyncRequest(Constants.OSS_GET_FILELIST, params, new HttpHelper.HttpRequestListener() {
                        @Override
                        public void onSuccess(String result) {
                            beginGetAccount = Long.valueOf(0);
                            Log.i("ybyAndroid", "从阿里云获取最新文件列表 Json:" + result);
                            ossDate = OSSDate.fromJson(result);

                            // The account fields are stored before any sync step, so the free size
                            // checked by uploadFilePark and beginUpload reflects the server.
                            OSSAccount ossAccount = ossDate.getData().getAcct();
                            wxLoginInfo loginInfo = userState.getLoginData();
                            loginInfo.getLoginData().setTrial(ossAccount.getTrial());
                            loginInfo.getLoginData().setFreeSize(ossAccount.getFreeSize());
                            loginInfo.getLoginData().setFreeUsed(ossAccount.getFreeUsed());
                            loginInfo.getLoginData().setStatues(ossAccount.getStatues());
                            loginInfo.getLoginData().setExpirationTime(ossAccount.getExpirationTime());
                            loginInfo.getLoginData().setIsVip(ossAccount.getIsVip());
                            loginInfo.getLoginData().setIsExpiration(ossAccount.getIsExpiration());
                            loginInfo.getLoginData().setProductID(ossAccount.getProductID());
                            userState.updateAccountState(loginInfo);
                            Log.i("ybyAndroid", "用户可用空间：" + loginInfo.getLoginData().getFreeSize());

                            if (beginDownload) {
                                arrNeedDownload = new ArrayList<>();
                                checkDownload();
                            }else{
                                // Special case for a single pending change that creates a root
                                // while the cloud already has roots. If that root is the default
                                // one named by R.string.rootfolder and getPathinfo with empty
                                // first arguments finds no root rows, the change row and its
                                // folder, column and root rows get an empty account id. The change
                                // then leaves the queue, and the root is removed from memory, so
                                // it is not pushed to the cloud.
                                if (arrNeedChange.size() == 1) {
                                    //移除默认创建的文件柜
                                    DbChangeInfo createChangeInfo = arrNeedChange.get(0);
                                    if (ossDate.getData().getUserList().size() > 0 && (createChangeInfo.getStatus()==DbChangeInfo.STATUS_CREATE_ROOT)) {
                                        DbPathinfo subPath = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(createChangeInfo.getFileid(), DbPathinfo.TYPE_SUB);
                                        DbPathinfo clsPath = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(subPath.getParentid(), DbPathinfo.TYPE_CLS);
                                        DbPathinfo rootPath = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(clsPath.getParentid(), DbPathinfo.TYPE_ROOT);
                                        if (rootPath.getPathname().equals(getString(R.string.rootfolder))) {
                                            List<DbPathinfo> rootPaths = RecordDbManager.getInstance(OssSynaService.this).getPathinfo("", "", DbPathinfo.TYPE_ROOT);
                                            if (rootPaths == null || rootPaths.size() == 0) {
                                                Log.w("ybyAndroid", "*******移除默认创建的文件柜********");
                                                RecordDbManager dbManager = RecordDbManager.getInstance(OssSynaService.this);
                                                createChangeInfo.setAcctid("");
                                                createChangeInfo.setCreatetime(new Date());
                                                dbManager.updateChangeinfo(createChangeInfo);
                                                arrNeedChange.remove(0);
                                                subPath = dbManager.getPathinfoWithID(createChangeInfo.getFileid(), DbPathinfo.TYPE_SUB);
                                                if (subPath != null && !TextUtils.isEmpty(subPath.getPathid())) {
                                                    subPath.setAcctid("");
                                                    dbManager.savePathinfo(subPath);
                                                    clsPath = dbManager.getPathinfoWithID(subPath.getParentid(), DbPathinfo.TYPE_CLS);
                                                    if (clsPath != null && !TextUtils.isEmpty(clsPath.getPathid())) {
                                                        clsPath.setAcctid("");
                                                        dbManager.savePathinfo(clsPath);
                                                        rootPath = dbManager.getPathinfoWithID(clsPath.getParentid(), DbPathinfo.TYPE_ROOT);
                                                        if (rootPath != null && !TextUtils.isEmpty(rootPath.getPathid())) {
                                                            rootPath.setAcctid("");
                                                            dbManager.savePathinfo(rootPath);
                                                            RecordFileManager recordFileManager = RecordFileManager.getInstance();
                                                            RootClassify rootClassify = recordFileManager.findRootClassify(rootPath.getPathid());
                                                            if (rootClassify != null) {
                                                                recordFileManager.getAllRootClassify().remove(rootClassify);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // An empty queue is refilled from the database before uploads are
                                // given up, since the default-root case above can be what emptied
                                // it.
                                if (arrNeedChange.size() == 0) {
                                    //重置引用
                                    String accID = UserState.getInstance(OssSynaService.this).getLoginData().getLoginData().getAcctID();
                                    List<DbChangeInfo> arrChilds = RecordDbManager.getInstance(OssSynaService.this).getChangeFiles(accID);
                                    if (arrChilds != null && arrChilds.size() > 0) {
                                        arrNeedChange = arrChilds;
                                        uploadNext();
                                    } else {
                                        //开始进行文件下载
                                        arrNeedDownload = new ArrayList<>();
                                        checkDownload();
                                    }
                                } else {
                                    //UPLOAD PROCESS
                                    DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_CLSCHANGED");
                                    DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_SUBCLSCHANGED");
                                    uploadNext();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Exception error) {
                            Log.e("ybyAndroid", "getfiles error:", error);
                            // A failed download-side fetch falls back to uploadNext, which fetches
                            // again when its queue is empty; a failed upload-side fetch ends the
                            // pass.
                            if (beginDownload){
                                uploadNext();
                            } else{
                                syncEnd();
                            }
                        }
                    },null, OssSynaService.this);
                }
            }
        }

        /**
         * Builds an object key under the account's prefix: 'f1.jpg' becomes '<account id>/f1.jpg'.
         * Keys containing "DefaultImg" are returned unchanged.
         */
        private String getObjectKey(String oName){
            if (oName.indexOf("DefaultImg")>-1) return oName;
            return UserState.getInstance(OssSynaService.this).getLoginData().getLoginData().getAcctID()+"/"+ oName;
        }

        /**
         * Object key of an audio file: account id, root id, column id, folder id, and file id plus
         * extension, joined by '/', e.g. 'A/R/C/S/F.mp3'. It is sent to the server as vcOssFile
         * and stored as x-oss-meta-oname.
         */
        private String getOName(Fileinfo fileinfo) throws IOException {
            return UserState.getInstance(OssSynaService.this).getLoginData().getLoginData().getAcctID() + "/" + fileinfo.getRootClassify().getPathid() + "/" + fileinfo.getClassify().getPathid() + "/" + fileinfo.getParent().getPathid() + "/" + fileinfo.getFileid() + fileinfo.getExt();
        }

        /**
         * Registers an uploaded file with the server. Only on success is the file marked
         * FILE_OSS_STATE_SYNC and its change broadcast, and a queued upload (fileUpload), or a single
         * upload of the file at the queue's head, moves the queue on; a failure or exception counts
         * as an upload error.
         */
        private void createFile(final Fileinfo fileinfo, final boolean fileUpload){
            try {
                UserState userState = UserState.getInstance(OssSynaService.this);
                final HashMap<String, String> params = userState.getBaseParm();
                HttpHelper httpHelper = HttpHelper.getInstance();
                String token = userState.getLoginData().getJzyToken();
                Log.i("ybyAndroid", "createFile token:" + (TextUtils.isEmpty(token) ? "none" : "***"));
                if (!token.isEmpty()) {
                    // The server record carries id, display name, folder id, object key, size and
                    // duration; MD5 is sent empty.
                    params.put("ID", fileinfo.getFileid());
                    params.put("vcName", fileinfo.getFilename());
                    params.put("vcSLevelID", fileinfo.getParent().getPathid());
                    params.put("vcOssFile", getOName(fileinfo));
                    params.put("dSize", String.valueOf(fileinfo.getFilesize()));
                    params.put("dLength", String.valueOf(fileinfo.getDuration()));
                    params.put("MD5", "");

                    httpHelper.postAsyncRequest(Constants.OSS_CREATE_FILE, params, new HttpHelper.HttpRequestListener() {
                        @Override
                        public void onSuccess(String result) {
                            Log.i("ybyAndroid", "createFile Json:" + result);
                            fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_SYNC);
                            DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_FILECHANGED", fileinfo.getFileid());
                            // A single upload started by beginUpload passes false, but it still
                            // advances the queue when its file happens to be the current head, so
                            // that head is completed too.
                            if (fileUpload || (arrNeedChange.size() > 0 && fileinfo.getFileid().equals(arrNeedChange.get(0).getFileid())))
                                currentUploadDone();
                        }

                        @Override
                        public void onFailure(Exception error) {
                            Log.e("ybyAndroid", "createFile error:"+ error.getLocalizedMessage()+"\n"+params.toString());
                            uploadError();
                        }
                    }, null, OssSynaService.this);
                }
            }catch (Exception e){
                Log.e("ybyAndroid", "error:",e);
                uploadError();
            }
        }

        /**
         * Sends the file's current name to the server under its id. The request goes out only with
         * a login token; without one the method returns and the queue does not move.
         */
        private void changeFileName(final Fileinfo fileinfo){
            UserState userState = UserState.getInstance(OssSynaService.this);
            HttpHelper httpHelper = HttpHelper.getInstance();
            String token = userState.getLoginData().getJzyToken();
            Log.i("ybyAndroid", "changeFileName token:" + (TextUtils.isEmpty(token) ? "none" : "***"));
            if (!token.isEmpty()){
                final HashMap<String, String> params = userState.getBaseParm();
                params.put("ID",fileinfo.getFileid());
                params.put("vcName",fileinfo.getFilename());

                httpHelper.postAsyncRequest(Constants.OSS_RENAME_FILE, params, new HttpHelper.HttpRequestListener() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("ybyAndroid", "changeFileName Json:"+result);
                        currentUploadDone();
                    }

                    @Override
                    public void onFailure(Exception error) {
                        Log.e("ybyAndroid", "changeFileName error:",error);
                        uploadError();
                    }
                }, null, OssSynaService.this);
            }
        }

        /**
         * Sends the file's current folder id as its new location; success completes the head.
         */
        private void changeFilePath(final Fileinfo fileinfo){
            UserState userState = UserState.getInstance(OssSynaService.this);
            HttpHelper httpHelper = HttpHelper.getInstance();
            String token = userState.getLoginData().getJzyToken();
            Log.i("ybyAndroid", "changeFilePath token:" + (TextUtils.isEmpty(token) ? "none" : "***"));
            if (!token.isEmpty()){
                final HashMap<String, String> params = userState.getBaseParm();
                params.put("ID",fileinfo.getFileid());
                params.put("vcSLevelID",fileinfo.getParent().getPathid());

                httpHelper.postAsyncRequest(Constants.OSS_MOVE_FILE, params, new HttpHelper.HttpRequestListener() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("ybyAndroid", "changeFilePath Json:"+result);
                        currentUploadDone();
                    }

                    @Override
                    public void onFailure(Exception error) {
                        Log.e("ybyAndroid", "changeFilePath error:",error);
                        uploadError();
                    }
                }, null, OssSynaService.this);
            }
        }

        /**
         * Sent for a recycle change; restoreFile handles the restore change and deleteFile the
         * final delete, each by file id alone.
         */
        private void removeFile(final Fileinfo fileinfo){
            UserState userState = UserState.getInstance(OssSynaService.this);
            HttpHelper httpHelper = HttpHelper.getInstance();
            String token = userState.getLoginData().getJzyToken();
            Log.i("ybyAndroid", "removeFile token:" + (TextUtils.isEmpty(token) ? "none" : "***"));
            if (!token.isEmpty()) {
                final HashMap<String, String> params = userState.getBaseParm();
                params.put("ID", fileinfo.getFileid());

                httpHelper.postAsyncRequest(Constants.OSS_REMOVE_FILE, params, new HttpHelper.HttpRequestListener() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("ybyAndroid", "removeFile Json:" + result);
                        currentUploadDone();
                    }

                    @Override
                    public void onFailure(Exception error) {
                        Log.e("ybyAndroid", "removeFile error:"+ error.getMessage()+"-"+params.get("ID").toString() );
                        uploadError();
                    }
                }, null, OssSynaService.this);
            }
        }

        /**
         * Sent for a restore change; the server answer completes the head.
         */
        private void restoreFile(final Fileinfo fileinfo){
            UserState userState = UserState.getInstance(OssSynaService.this);
            HttpHelper httpHelper = HttpHelper.getInstance();
            String token = userState.getLoginData().getJzyToken();
            Log.i("ybyAndroid", "restoreFile token:" + (TextUtils.isEmpty(token) ? "none" : "***"));
            if (!token.isEmpty()){
                final HashMap<String, String> params = userState.getBaseParm();
                params.put("ID",fileinfo.getFileid());

                httpHelper.postAsyncRequest(Constants.OSS_RESTORE_FILE, params, new HttpHelper.HttpRequestListener() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("ybyAndroid", "restoreFile Json:"+result);
                        currentUploadDone();
                    }

                    @Override
                    public void onFailure(Exception error) {
                        Log.e("ybyAndroid", "restoreFile error:",error);
                        uploadError();
                    }
                }, null, OssSynaService.this);
            }
        }

        /**
         * Sent for a delete change, including one for a file already in the removed state.
         */
        private void deleteFile(final Fileinfo fileinfo){
            UserState userState = UserState.getInstance(OssSynaService.this);
            HttpHelper httpHelper = HttpHelper.getInstance();
            String token = userState.getLoginData().getJzyToken();
            Log.i("ybyAndroid", "deleteFile token:" + (TextUtils.isEmpty(token) ? "none" : "***"));
            if (!token.isEmpty()){
                final HashMap<String, String> params = userState.getBaseParm();
                params.put("ID",fileinfo.getFileid());

                httpHelper.postAsyncRequest(Constants.OSS_DELETE_FILE, params, new HttpHelper.HttpRequestListener() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("ybyAndroid", "回收站提交服务器删除文件成功 Json:"+result);
                        currentUploadDone();
                    }

                    @Override
                    public void onFailure(Exception error) {
                        Log.e("ybyAndroid", "回收站提交服务器删除文件 error:",error);
                        uploadError();
                    }
                }, null, OssSynaService.this);
            }
        }

        /*
         * Each method below sends one directory change as a PathDate to Constants.OSS_CHANGE_PATH. It calls
         * currentUploadDone() when the change is posted or skipped, and uploadError() when the post
         * fails. With an empty JzyToken, every method returns without posting and calls neither one.
         */

        private String getJsonString(PathDate date){
            // Serialises the PathDate with toString() and URL-encodes it for the 'Data' form
            // field; this URLEncoder overload encodes with the platform default charset.
            Log.i("ybyAndroid","getJsonString:*********Json:"+date.toString());
            return URLEncoder.encode(date.toString());
        }

        /**
         * Returns the object key to send as a root's cover. A custom cover that exists locally but
         * is missing from the bucket, or is newer locally, is replaced by 'DefaultImg/user.jpg'. A
         * key missing locally, already uploaded, or already a default is returned as the key.
         * Example: 'r1.jpg' with an up-to-date cloud copy returns '<account>/r1.jpg'.
         */
        private String checkRootCover(String cover){
            String objectName = getObjectKey(cover);
            if (!objectName.contains("DefaultImg")) {
                String fileName = getObjectFileName(objectName);
                File file = new File(RecordFileManager.getInstance().getCurrentPath(),fileName);
                if (file.exists()) {
                    if (checkImageNeedUpload(objectName,file)) {
                        objectName = "DefaultImg/user.jpg";
                        Log.i("ybyAndroid","尚未上传文件柜封面");
                    }
                }
            }
            return objectName;
        }

        /**
         * Same check for a column cover, with the column's default cover, chosen by its colour, as
         * the fallback.
         */
        private String checkPathCover(String cover,String defaultColor){
            String objectName = getObjectKey(cover);
            if (!objectName.contains("DefaultImg")) {
                String fileName = getObjectFileName(objectName);
                File file = new File(RecordFileManager.getInstance().getCurrentPath(),fileName);
                if (file.exists()) {
                    if (checkImageNeedUpload(objectName,file)) {
                        // Callers strip "#" from the color, so it is restored here. For example,
                        // "#FF8800" arrives as "FF8800" and reaches getCoverName as "#FF8800". The
                        // server gets the default cover's stored name, "DefaultImg/CoverN.jpg".
                        objectName = RecordFileManager.getCoverName("#"+defaultColor);
                        objectName = objectName.substring(objectName.indexOf("DefaultImg"));
                        Log.i("ybyAndroid","尚未上传文件栏封面");
                    }
                }
            }
            return objectName;
        }

        /**
         * Creates a root, its column and its folder on the server in one 'Insert' request, walking
         * up from the folder id in the change row. A root already present in the snapshot is
         * completed without a request; any empty id in the chain counts as an upload error.
         */
        private void createRootPath(DbChangeInfo info){
            final UserState user = UserState.getInstance(OssSynaService.this);
            final HttpHelper helper = HttpHelper.getInstance();
            if (!user.getLoginData().getJzyToken().isEmpty()) {

                final DbPathinfo subPath = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(info.getFileid(),DbPathinfo.TYPE_SUB);
                final DbPathinfo clsPath = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(subPath.getParentid(),DbPathinfo.TYPE_CLS);
                final DbPathinfo rootPath = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(clsPath.getParentid(),DbPathinfo.TYPE_ROOT);

                for (OSSRootClassify root:ossDate.getData().getUserList()) {
                    if(root.getId().equals(rootPath.getPathid())){
                        Log.i("ybyAndroid","跳过一个已存在文件柜:"+rootPath.getPathid());
                        currentUploadDone();
                        return;
                    }
                }

                String rootCover = checkRootCover(rootPath.getPathcover());
                // The colour is sent without '#', both as the input for the fallback cover and as
                // the column colour.
                String clsCover = checkPathCover(clsPath.getPathcover(),clsPath.getPathcolor().replace("#",""));

                if (!TextUtils.isEmpty(subPath.getPathid()) && !TextUtils.isEmpty(clsPath.getPathid()) &&!TextUtils.isEmpty(rootPath.getPathid())) {
                    PathDate date = new PathDate();
                    date.setUserser("Insert",rootPath.getPathid(),rootPath.getPathname(),rootCover);
                    date.setFirstLevel("Insert",clsPath.getPathid(),clsPath.getPathname(),clsCover,clsPath.getPathcolor().replace("#",""));
                    date.setSecondLevel("Insert",subPath.getPathid(),subPath.getPathname());
                    // The server receives the time the change was recorded, not the time it is
                    // sent.
                    date.setOperDateTime(info.getCreatetime());

                    HashMap<String, String> parm = user.getBaseParm();
                    parm.put("Data", getJsonString(date));

                    helper.postAsyncRequest(Constants.OSS_CHANGE_PATH, parm, new HttpHelper.HttpRequestListener() {
                        @Override
                        public void onFailure(Exception error) {
                            Log.e("ybyAndroid","createRootPath error:",error);
                            uploadError();
                        }

                        @Override
                        public void onSuccess(String json) {
                            currentUploadDone();
                        }
                    },null,OssSynaService.this);
                }else {
                    Log.e("ybyAndroid","无效的目录结构");
                    uploadError();
                }
            }
        }

        /**
         * Creates a column and its first folder under an existing root, sending 'No' for the root
         * level. A column the snapshot already lists under that root is completed without a
         * request.
         */
        private void createPath(DbPathinfo info){
            final UserState user = UserState.getInstance(OssSynaService.this);
            final HttpHelper helper = HttpHelper.getInstance();
            if (!user.getLoginData().getJzyToken().isEmpty()) {

                final DbPathinfo subPath = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(info.getPathid(),DbPathinfo.TYPE_SUB);
                final DbPathinfo clsPath = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(subPath.getParentid(),DbPathinfo.TYPE_CLS);

                for (OSSRootClassify root:ossDate.getData().getUserList()) {
                    if (root.getId().equals(clsPath.getParentid())) {

                        for (OSSClassify cls:root.getFirstLevelList()) {
                            if (cls.getId().equals(clsPath.getPathid())) {
                                Log.i("ybyAndroid","跳过一个已存在文件栏:"+clsPath.getPathid());
                                currentUploadDone();
                                return;
                            }
                        }

                        // Only the matching root is searched; once it is found the loop stops,
                        // whether or not the column was there.
                        break;
                    }
                }

                String clsCover = checkPathCover(clsPath.getPathcover(),clsPath.getPathcolor().replace("#",""));

                PathDate date = new PathDate();
                date.setUserser("No",clsPath.getParentid(),"","");
                date.setFirstLevel("Insert",clsPath.getPathid(),clsPath.getPathname(),clsCover,clsPath.getPathcolor().replace("#",""));
                date.setSecondLevel("Insert",subPath.getPathid(),subPath.getPathname());
                // info is the folder row here, so its own creation time is sent.
                date.setOperDateTime(info.getCreatetime());

                HashMap<String, String> parm = user.getBaseParm();
                parm.put("Data", getJsonString(date));

                helper.postAsyncRequest(Constants.OSS_CHANGE_PATH, parm, new HttpHelper.HttpRequestListener() {
                    @Override
                    public void onFailure(Exception error) {
                        Log.e("ybyAndroid","createPath error:",error);
                        uploadError();
                    }

                    @Override
                    public void onSuccess(String json) {
                        currentUploadDone();
                    }
                },null,OssSynaService.this);
            }
        }

        /**
         * Creates one folder under its column. The snapshot is searched by root, then column, then
         * folder; the labelled break leaves both loops once the column is found. A folder already
         * listed there is completed without a request.
         */
        private void createSubPath(DbPathinfo subPath){
            final UserState user = UserState.getInstance(OssSynaService.this);
            final HttpHelper helper = HttpHelper.getInstance();
            if (!user.getLoginData().getJzyToken().isEmpty()) {

                final DbPathinfo clsPath = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(subPath.getParentid(),DbPathinfo.TYPE_CLS);


                if (ossDate != null && ossDate.getData() != null && ossDate.getData().getUserList().size() > 0) {
                    root: for (OSSRootClassify root:ossDate.getData().getUserList()) {
                        if (root.getId().equals(clsPath.getParentid())) {

                            for (OSSClassify cls:root.getFirstLevelList()) {
                                if(cls.getId().equals(subPath.getParentid())){
                                    for (OSSSubClassify sub:cls.getSecondLevelList()) {
                                        if(sub.getId().equals(subPath.getPathid())){
                                            Log.i("ybyAndroid","跳过一个已存在文件夹:"+subPath.getPathid());
                                            currentUploadDone();
                                            return;
                                        }
                                    }

                                    break root;
                                }

                            }

                            break;
                        }
                    }
                }


                PathDate date = new PathDate();
                date.setUserser("No",clsPath.getParentid(),"","");
                date.setFirstLevel("No",subPath.getParentid(),"","","");
                date.setSecondLevel("Insert",subPath.getPathid(),subPath.getPathname());
                // The folder's own creation time is sent, as in createPath.
                date.setOperDateTime(subPath.getCreatetime());

                HashMap<String, String> parm = user.getBaseParm();
                parm.put("Data", getJsonString(date));

                helper.postAsyncRequest(Constants.OSS_CHANGE_PATH, parm, new HttpHelper.HttpRequestListener() {
                    @Override
                    public void onFailure(Exception error) {
                        Log.e("ybyAndroid","createSubPath error:",error);
                        uploadError();
                    }

                    @Override
                    public void onSuccess(String json) {
                        currentUploadDone();
                    }
                },null,OssSynaService.this);
            }
        }

        /**
         * Updates a root's name and cover. The cover goes through checkRootCover, so a cover not
         * yet uploaded is sent as the default. The operation time comes from the queue head, so
         * this must run while its change is the head.
         */
        private void renameRootPath(DbPathinfo info){
            final UserState user = UserState.getInstance(OssSynaService.this);
            final HttpHelper helper = HttpHelper.getInstance();
            if (!user.getLoginData().getJzyToken().isEmpty()) {

                String rootCover = checkRootCover(info.getPathcover());

                PathDate date = new PathDate();
                date.setUserser("Update",info.getPathid(),info.getPathname(),rootCover);
                date.setFirstLevel("No","","","","");
                date.setSecondLevel("No","","");
                date.setOperDateTime(arrNeedChange.get(0).getCreatetime());

                HashMap<String, String> parm = user.getBaseParm();
                parm.put("Data", getJsonString(date));

                helper.postAsyncRequest(Constants.OSS_CHANGE_PATH, parm, new HttpHelper.HttpRequestListener() {
                    @Override
                    public void onFailure(Exception error) {
                        Log.e("ybyAndroid","renameRootPath error:",error);
                        uploadError();
                    }

                    @Override
                    public void onSuccess(String json) {
                        currentUploadDone();
                    }
                },null,OssSynaService.this);
            }
        }

        /**
         * Updates a column's name, cover and colour under its root in one 'Update' request; the
         * operation time again comes from the queue head.
         */
        private void renamePath(DbPathinfo info){
            final UserState user = UserState.getInstance(OssSynaService.this);
            final HttpHelper helper = HttpHelper.getInstance();
            if (!user.getLoginData().getJzyToken().isEmpty()) {

                String clsCover = checkPathCover(info.getPathcover(),info.getPathcolor().replace("#",""));

                PathDate date = new PathDate();
                date.setUserser("No",info.getParentid(),"","");
                date.setFirstLevel("Update",info.getPathid(),info.getPathname(),clsCover,info.getPathcolor().replace("#",""));
                date.setSecondLevel("No","","");
                date.setOperDateTime(arrNeedChange.get(0).getCreatetime());

                HashMap<String, String> parm = user.getBaseParm();
                parm.put("Data", getJsonString(date));

                helper.postAsyncRequest(Constants.OSS_CHANGE_PATH, parm, new HttpHelper.HttpRequestListener() {
                    @Override
                    public void onFailure(Exception error) {
                        Log.e("ybyAndroid","renamePath error:",error);
                        uploadError();
                    }

                    @Override
                    public void onSuccess(String json) {
                        currentUploadDone();
                    }
                },null,OssSynaService.this);
            }
        }

        /**
         * Renames a folder. The root level is sent as 'No' with an empty id, and the column level
         * carries the folder's parent id.
         */
        private void renameSubPath(DbPathinfo info){
            final UserState user = UserState.getInstance(OssSynaService.this);
            final HttpHelper helper = HttpHelper.getInstance();
            if (!user.getLoginData().getJzyToken().isEmpty()) {
                PathDate date = new PathDate();
                date.setUserser("No","","","");
                date.setFirstLevel("No",info.getParentid(),"","","");
                date.setSecondLevel("Update",info.getPathid(),info.getPathname());
                date.setOperDateTime(arrNeedChange.get(0).getCreatetime());

                HashMap<String, String> parm = user.getBaseParm();
                parm.put("Data", getJsonString(date));

                helper.postAsyncRequest(Constants.OSS_CHANGE_PATH, parm, new HttpHelper.HttpRequestListener() {
                    @Override
                    public void onFailure(Exception error) {
                        Log.e("ybyAndroid","renameSubPath error:",error);
                        uploadError();
                    }

                    @Override
                    public void onSuccess(String json) {
                        currentUploadDone();
                    }
                },null,OssSynaService.this);
            }
        }

        /**
         * Deletes a root with 'Del' at the root level and 'No' at both levels below.
         */
        private void deleteRootPath(DbPathinfo info){
            final UserState user = UserState.getInstance(OssSynaService.this);
            final HttpHelper helper = HttpHelper.getInstance();
            if (!user.getLoginData().getJzyToken().isEmpty()) {
                PathDate date = new PathDate();
                date.setUserser("Del",info.getPathid(),"","");
                date.setFirstLevel("No","","","","");
                date.setSecondLevel("No","","");
                date.setOperDateTime(arrNeedChange.get(0).getCreatetime());

                HashMap<String, String> parm = user.getBaseParm();
                parm.put("Data", getJsonString(date));

                helper.postAsyncRequest(Constants.OSS_CHANGE_PATH, parm, new HttpHelper.HttpRequestListener() {
                    @Override
                    public void onFailure(Exception error) {
                        Log.e("ybyAndroid","deleteRootPath error:",error);
                        uploadError();
                    }

                    @Override
                    public void onSuccess(String json) {
                        currentUploadDone();
                    }
                },null,OssSynaService.this);
            }
        }

        /**
         * Deletes a column under its parent root, with 'No' at the folder level.
         */
        private void deletePath(DbPathinfo info){
            final UserState user = UserState.getInstance(OssSynaService.this);
            final HttpHelper helper = HttpHelper.getInstance();
            if (!user.getLoginData().getJzyToken().isEmpty()) {
                PathDate date = new PathDate();
                date.setUserser("No",info.getParentid(),"","");
                date.setFirstLevel("Del",info.getPathid(),"","","");
                date.setSecondLevel("No","","");
                date.setOperDateTime(arrNeedChange.get(0).getCreatetime());

                HashMap<String, String> parm = user.getBaseParm();
                parm.put("Data", getJsonString(date));

                helper.postAsyncRequest(Constants.OSS_CHANGE_PATH, parm, new HttpHelper.HttpRequestListener() {
                    @Override
                    public void onFailure(Exception error) {
                        Log.e("ybyAndroid","deletePath error:",error);
                        uploadError();
                    }

                    @Override
                    public void onSuccess(String json) {
                        currentUploadDone();
                    }
                },null,OssSynaService.this);
            }
        }

        /**
         * Deletes a folder under its parent column, with the root level left empty.
         */
        private void deleteSubPath(DbPathinfo info){
            final UserState user = UserState.getInstance(OssSynaService.this);
            final HttpHelper helper = HttpHelper.getInstance();
            if (!user.getLoginData().getJzyToken().isEmpty()) {
                PathDate date = new PathDate();
                date.setUserser("No","","","");
                date.setFirstLevel("No",info.getParentid(),"","","");
                date.setSecondLevel("Del",info.getPathid(),"");
                date.setOperDateTime(arrNeedChange.get(0).getCreatetime());

                HashMap<String, String> parm = user.getBaseParm();
                parm.put("Data", getJsonString(date));

                helper.postAsyncRequest(Constants.OSS_CHANGE_PATH, parm, new HttpHelper.HttpRequestListener() {
                    @Override
                    public void onFailure(Exception error) {
                        Log.e("ybyAndroid","deleteSubPath error:",error);
                        uploadError();
                    }

                    @Override
                    public void onSuccess(String json) {
                        currentUploadDone();
                    }
                },null,OssSynaService.this);
            }
        }

        /**
         * Runs after a root cover is uploaded. The root's cover becomes '<pathid>.jpg' in the
         * database, and the server gets an 'Update' with the root's name and the new cover key.
         * The row is saved even when the token is empty and no request follows.
         */
        private void postUploadRootImage(){
            final UserState user = UserState.getInstance(OssSynaService.this);

            DbChangeInfo changeInfo = arrNeedChange.get(0);
            DbPathinfo pathinfo = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(changeInfo.getFileid(), DbPathinfo.TYPE_ROOT);
            pathinfo.setPathcover(pathinfo.getPathid()+".jpg");

            RecordDbManager.getInstance(OssSynaService.this).savePathinfo(pathinfo);

            final HttpHelper helper = HttpHelper.getInstance();
            String token  = user.getLoginData().getJzyToken();
            Log.i("ybyAndroid","postUploadRootImage");
            if (!token.isEmpty()) {
                PathDate data = new PathDate();
                data.setUserser("Update",pathinfo.getPathid(),pathinfo.getPathname(),getObjectKey(pathinfo.getPathcover()));
                data.setFirstLevel("No","","","","");
                data.setSecondLevel("No","","");
                data.setOperDateTime(changeInfo.getCreatetime());

                HashMap<String, String> parm = user.getBaseParm();
                parm.put("Data", getJsonString(data));

                helper.postAsyncRequest(Constants.OSS_CHANGE_PATH, parm, new HttpHelper.HttpRequestListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("ybyAndroid","upload image:",e);
                        uploadError();
                    }

                    @Override
                    public void onSuccess(String json) {
                        Log.i("ybyAndroid","uploadRootImage Json:"+json);
                        currentUploadDone();
                    }
                },null,OssSynaService.this);
            }
        }

        /**
         * Column counterpart of postUploadRootImage; here the row is only changed and saved when a
         * token is present.
         */
        private void postUploadCoverImage(){
            final UserState user = UserState.getInstance(OssSynaService.this);
            final HttpHelper helper = HttpHelper.getInstance();
            String token  = user.getLoginData().getJzyToken();
            Log.i("ybyAndroid","postUploadCoverImage");
            if (!token.isEmpty()) {
                DbChangeInfo changeInfo = arrNeedChange.get(0);
                DbPathinfo pathinfo = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(changeInfo.getFileid(), DbPathinfo.TYPE_CLS);
                pathinfo.setPathcover(pathinfo.getPathid()+".jpg");

                RecordDbManager.getInstance(OssSynaService.this).savePathinfo(pathinfo);


                PathDate data = new PathDate();
                data.setUserser("No",pathinfo.getParentid(),"","");
                data.setFirstLevel("Update",pathinfo.getPathid(),pathinfo.getPathname(),getObjectKey(pathinfo.getPathcover()),pathinfo.getPathcolor().replace("#",""));
                data.setSecondLevel("No","","");
                data.setOperDateTime(changeInfo.getCreatetime());

                HashMap<String, String> parm = user.getBaseParm();
                parm.put("Data", getJsonString(data));

                helper.postAsyncRequest(Constants.OSS_CHANGE_PATH, parm, new HttpHelper.HttpRequestListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("ybyAndroid","upload cover error:",e);
                        uploadError();
                    }

                    @Override
                    public void onSuccess(String json) {
                        Log.i("ybyAndroid","uploadCoverImage Json:"+json);
                        currentUploadDone();
                    }
                },null,OssSynaService.this);
            }
        }

        /*
         * The image upload helpers below keep local record images in step with the bucket. They
         * take the head of the change queue, and every path ends in either a success step or
         * uploadError(), so the queue keeps moving.
         */
        /**
         * 通知服务器有文件图片需要上传
         */
        private void postUploadFileImage() {
            final UserState user = UserState.getInstance(OssSynaService.this);
            HttpHelper httpHelper = HttpHelper.getInstance();
            if (!user.getLoginData().getJzyToken().isEmpty()) {
                // Called after the record's cover image was uploaded. It posts the head change's
                // file id to OSS_COVER_FILE, and the answer completes the change.
                DbChangeInfo info = arrNeedChange.get(0);
                Log.i("ybyAndroid", "postUploadFileImage滤网检测文件图片 id:" + info.getFileid());
                HashMap<String, String> params = user.getBaseParm();
                params.put("ID", info.getFileid());
                httpHelper.postAsyncRequest(Constants.OSS_COVER_FILE, params, new HttpHelper.HttpRequestListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("ybyAndroid", "postUploadFileImage滤网检测图片失败:", e);
                        uploadError();
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.i("ybyAndroid", "postUploadFileImage滤网检测图片成功返回 Json:" + result);
                        currentUploadDone();
                    }
                }, null,OssSynaService.this);
            }
        }

        /**
         * 改变封面路径
         *
         * @param pathinfo 对应文件夹
         */
        private void changeCoverPath(DbPathinfo pathinfo) {
            // Uploads a column's cover '<pathid>.jpg' from the current path to
            // '<account>/<pathid>.jpg', then lets postUploadCoverImage record it. x-oss-meta-key
            // holds the file's modification time in whole seconds, e.g. 1234567 ms becomes '1234'.
            // checkImageNeedUpload and checkImageNeedDownload compare that value with local files.
            try {
                File coverFile = new File(RecordFileManager.getInstance().getCurrentPath(), pathinfo.getPathid() + ".jpg");

                if (coverFile.exists()) {
                    // NO_WRAP keeps each Base64 value on one line, since header values cannot hold
                    // line breaks.
                    String pathidEncod64 = Base64.encodeToString(pathinfo.getParentid().getBytes("utf-8"), Base64.NO_WRAP);
                    String keyEncod64 = Base64.encodeToString(pathinfo.getPathid().getBytes("utf-8"), Base64.NO_WRAP);
                    ObjectMetadata oMeta = new ObjectMetadata();
                    oMeta.addUserMetadata("x-oss-meta-oname", "");
                    oMeta.addUserMetadata("x-oss-meta-md5", "");
                    oMeta.addUserMetadata("x-oss-meta-device", "android");
                    oMeta.addUserMetadata("x-oss-meta-file", "");
                    oMeta.addUserMetadata("x-oss-meta-user", pathidEncod64);
                    oMeta.addUserMetadata("x-oss-meta-firstlevel", keyEncod64);
                    oMeta.addUserMetadata("x-oss-meta-secondlevel", "");
                    oMeta.addUserMetadata("x-oss-meta-key", String.valueOf(coverFile.lastModified() / 1000));

                    MultipartUploadRequest uploader = new MultipartUploadRequest(BucketName, getObjectKey(pathinfo.getPathid() + ".jpg"), coverFile.getAbsolutePath());
                    uploader.setMetadata(oMeta);
                    // CRC64 checking makes the SDK verify the uploaded data against the server's
                    // checksum.
                    uploader.setCRC64(OSSRequest.CRC64Config.YES);

                    uploader.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
                        @Override
                        public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                            // Progress counts as server activity, so a long upload does not trip
                            // the 120-second stall check in isSyncing().
                            lastDoing = System.currentTimeMillis();
                            OSSLog.logDebug("[testMultipartUpload] - " + currentSize + " " + totalSize, false);
                        }
                    });

                    // Here a missing client ends the step without calling uploadError, so the
                    // queue does not move.
                    if (getOss() == null) {
                        return;
                    }

                    getOss().asyncMultipartUpload(uploader, new OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult>() {
                        @Override
                        public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
                            postUploadCoverImage();
                        }

                        @Override
                        public void onFailure(MultipartUploadRequest request, ClientException clientException, ServiceException serviceException) {
                            String info;
                            if (clientException != null) {
                                // 本地异常，比如网络异常等
                                info = "Oss Error:" + clientException.toString();
                                Log.e("ybyAndroid", info);
                            } else if (serviceException != null) {
                                // 服务异常
                                info = "Oss Error:" + serviceException.toString();
                                Log.e("ybyAndroid", info);
                            }
                            uploadError();
                        }
                    });
                } else {
                    Log.i("ybyAndroid", "Upload Cover Error: file is not exist!!!");
                    uploadError();
                }
            } catch (Exception e) {
                Log.e("ybyAndroid", "Upload Cover Error:", e);
                uploadError();
            }
        }

        private void changeHeadImage() {
            try {
                File headImage = RecordFileManager.getInstance().getCurrentCover();
                if (headImage.exists()) {
                    ObjectMetadata oMeta = new ObjectMetadata();
                    oMeta.addUserMetadata("x-oss-meta-oname", "");
                    oMeta.addUserMetadata("x-oss-meta-md5", "");
                    oMeta.addUserMetadata("x-oss-meta-device", "android");
                    oMeta.addUserMetadata("x-oss-meta-file", "");
                    oMeta.addUserMetadata("x-oss-meta-user", "");
                    oMeta.addUserMetadata("x-oss-meta-firstlevel", "");
                    oMeta.addUserMetadata("x-oss-meta-secondlevel", "");
                    oMeta.addUserMetadata("x-oss-meta-key", String.valueOf(headImage.lastModified() / 1000));

                    MultipartUploadRequest uploader = new MultipartUploadRequest(BucketName, getObjectKey(headImage.getName()), headImage.getAbsolutePath());
                    uploader.setCRC64(OSSRequest.CRC64Config.YES);
                    uploader.setMetadata(oMeta);
                    uploader.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
                        @Override
                        public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                            lastDoing = System.currentTimeMillis();
                            OSSLog.logDebug("[testMultipartUpload] - " + currentSize + " " + totalSize, false);
                        }
                    });

                    if (getOss() == null) {
                        Log.e("ybyAndroid", "请求终止，因为oss null ： changeHeadImage");
                        uploadError();
                        return;
                    }

                    // syncThread is this same thread object, so this is the client that getOss()
                    // just checked.
                    OssSynaService.this.syncThread.getOss().asyncMultipartUpload(uploader, new OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult>() {
                        @Override
                        public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
                            currentUploadDone();
                        }

                        @Override
                        public void onFailure(MultipartUploadRequest request, ClientException clientException, ServiceException serviceException) {
                            String info;
                            if (clientException != null) {
                                // 本地异常，比如网络异常等
                                info = "Oss Error" + clientException.toString();
                                Log.e("ybyAndroid", info);
                            } else if (serviceException != null) {
                                // 服务异常
                                info = "Oss Error" + serviceException.toString();
                                Log.e("ybyAndroid", info);
                            }
                            uploadError();
                        }
                    });
                } else {
                    String info = "Upload Image Error: file is not exist!!!";
                    Log.e("ybyAndroid", info);
                    uploadError();
                }
            } catch (Exception e) {
                Log.e("ybyAndroid", "Upload Image Error:", e);
                uploadError();
            }
        }

        /**
         * Uploads a record's cover '<fileid>.jpg' to the account prefix and, on success, reports
         * it through postUploadFileImage.
         */
        private void changeFileImage(final DbChangeInfo info) {
            try {
                File image = new File(RecordFileManager.getInstance().getCurrentPath(), info.getFileid() + ".jpg");
                Log.e("ybyAndroid", image.exists() + ",上传文件图片：" + image.getAbsolutePath());
                if (image.exists()) {
                    ObjectMetadata oMeta = new ObjectMetadata();
                    oMeta.addUserMetadata("x-oss-meta-oname", "");
                    oMeta.addUserMetadata("x-oss-meta-md5", "");
                    oMeta.addUserMetadata("x-oss-meta-device", "android");
                    oMeta.addUserMetadata("x-oss-meta-file", "");
                    oMeta.addUserMetadata("x-oss-meta-user", "");
                    oMeta.addUserMetadata("x-oss-meta-firstlevel", "");
                    oMeta.addUserMetadata("x-oss-meta-secondlevel", "");
                    oMeta.addUserMetadata("x-oss-meta-key", String.valueOf(image.lastModified() / 1000));

                    MultipartUploadRequest uploader = new MultipartUploadRequest(BucketName, getObjectKey(info.getFileid() + ".jpg"), image.getAbsolutePath());
                    uploader.setCRC64(OSSRequest.CRC64Config.YES);
                    uploader.setMetadata(oMeta);
                    uploader.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
                        @Override
                        public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                            lastDoing = System.currentTimeMillis();
                            OSSLog.logDebug("[testMultipartUpload] - " + currentSize + " " + totalSize, false);
                            Log.i("ybyAndroid", "changeFileImage上传文件进度:" + currentSize + " " + totalSize);
                        }
                    });

                    if (getOss() == null) {
                        Log.e("ybyAndroid", "请求终止，因为oss null ： changeFileImage");
                        uploadError();
                        return;
                    }

                    OssSynaService.this.syncThread.getOss().asyncMultipartUpload(uploader, new OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult>() {
                        @Override
                        public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
                            Log.i("ybyAndroid", "changeFileImage上传文件图片成功:" + image.getAbsolutePath());
                            postUploadFileImage();
                        }

                        @Override
                        public void onFailure(MultipartUploadRequest request, ClientException clientException, ServiceException serviceException) {
                            String info;
                            if (clientException != null) {
                                // 本地异常，比如网络异常等
                                info = "changeFileImage上传文件图片失败：" + clientException.toString();
                                Log.e("ybyAndroid", info);
                            } else if (serviceException != null) {
                                // 服务异常
                                info = "changeFileImage上传文件图片失败：" + serviceException.toString();
                                Log.e("ybyAndroid", info);
                            }
                            uploadError();
                        }
                    });
                } else {
                    Log.e("ybyAndroid", "changeFileImage上传文件图片失败: file is not exist!!!");
                    uploadError();
                }
            } catch (Exception e) {
                Log.e("ybyAndroid", "changeFileImage上传文件图片异常：", e);
                uploadError();
            }
        }

        /**
         * Uploads a root's cover '<pathid>.jpg'; x-oss-meta-user carries the Base64 root id.
         * Success continues with postUploadRootImage.
         */
        private void changeRootImage(DbPathinfo pathinfo) {
            try {
                File coverFile = new File(RecordFileManager.getInstance().getCurrentPath(), pathinfo.getPathid() + ".jpg");
                if (coverFile.exists()) {
                    String path64 = Base64.encodeToString(pathinfo.getPathid().getBytes("utf-8"), Base64.NO_WRAP);
                    ObjectMetadata oMeta = new ObjectMetadata();
                    oMeta.addUserMetadata("x-oss-meta-oname", "");
                    oMeta.addUserMetadata("x-oss-meta-md5", "");
                    oMeta.addUserMetadata("x-oss-meta-device", "android");
                    oMeta.addUserMetadata("x-oss-meta-file", "");
                    oMeta.addUserMetadata("x-oss-meta-user", path64);
                    oMeta.addUserMetadata("x-oss-meta-firstlevel", "");
                    oMeta.addUserMetadata("x-oss-meta-secondlevel", "");
                    oMeta.addUserMetadata("x-oss-meta-key", String.valueOf(coverFile.lastModified() / 1000));

                    MultipartUploadRequest uploader = new MultipartUploadRequest(BucketName, getObjectKey(pathinfo.getPathid() + ".jpg"), coverFile.getAbsolutePath());
                    uploader.setCRC64(OSSRequest.CRC64Config.YES);
                    uploader.setMetadata(oMeta);
                    uploader.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
                        @Override
                        public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                            lastDoing = System.currentTimeMillis();
                            OSSLog.logDebug("[testMultipartUpload] - " + currentSize + " " + totalSize, false);
                        }
                    });

                    if (getOss() == null) {
                        Log.e("ybyAndroid", "请求终止，因为oss null ： changeRootImage");
                        uploadError();
                        return;
                    }

                    OssSynaService.this.syncThread.getOss().asyncMultipartUpload(uploader, new OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult>() {
                        @Override
                        public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
                            postUploadRootImage();
                        }

                        @Override
                        public void onFailure(MultipartUploadRequest request, ClientException clientException, ServiceException serviceException) {
                            String info;
                            if (clientException != null) {
                                // 本地异常，比如网络异常等
                                info = "Oss Error" + clientException.toString();
                                Log.e("ybyAndroid", info);
                            } else if (serviceException != null) {
                                // 服务异常
                                info = "Oss Error" + serviceException.toString();
                                Log.e("ybyAndroid", info);
                            }
                            uploadError();
                        }
                    });
                } else {
                    String info = "Upload Image Error: file is not exist!!!";
                    Log.i("ybyAndroid", info);
                    uploadError();
                }
            } catch (Exception e) {
                Log.e("ybyAndroid", "Upload Image Error:", e);
                uploadError();
            }
        }

        /**
         * Requests an STS token from the app server when logged in, online and holding a login
         * token. On ret 0 the token is saved with the login data, and the client is either created
         * or given the new credentials; a sync waiting on needSync then starts again. A request
         * failure ends the pass; a non-zero ret or bad JSON is only logged.
         */
        private void getOssToken() {
            final UserState user = UserState.getInstance(OssSynaService.this);
            HttpHelper httpHelper = HttpHelper.getInstance();
            if (isLogin() && networkIsOK(false) && user.getLoginData() != null && user.getLoginData().getJzyToken() != null) {
                String token = user.getLoginData().getJzyToken();
                Log.i("ybyAndroid", "token:***");
                if (!token.isEmpty()) {
                    HashMap<String, String> params = user.getBaseParm();
                    httpHelper.postAsyncRequest(Constants.GET_OSS_TOKEN_URL, params, new HttpHelper.HttpRequestListener() {
                        @Override
                        public void onFailure(Exception e) {
                            syncEnd();
                        }

                        @Override
                        public void onSuccess(String result) {
                            final UserState user = UserState.getInstance(OssSynaService.this);
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                int ret = resultJson.getInt("ret");
                                if (ret == 0) {
                                    JSONObject ossTokenJson = resultJson.getJSONObject("ossToken");
                                    OssToken token = OssToken.fromJson(ossTokenJson);
                                    wxLoginInfo loginData = user.getLoginData();
                                    loginData.setOssToken(token);
                                    user.setLoginData(loginData);

                                    // Client settings: 30-second connect and socket timeouts, at
                                    // most 5 concurrent requests, and 2 automatic retries per
                                    // request.
                                    ClientConfiguration conf = new ClientConfiguration();
                                    conf.setConnectionTimeout(30 * 1000); // 连接超时
                                    conf.setSocketTimeout(30 * 1000); // socket超时
                                    conf.setMaxConcurrentRequest(5); // 最大并发请求数
                                    conf.setMaxErrorRetry(2); // 失败后最大重试次数

                                    if (Constants.isDebug) {
                                        OSSLog.enableLog();
                                    }

                                    AccessKeyID = token.getAccessKeyId();
                                    AccessKeySecret = token.getAccessKeySecret();

                                    OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyID, AccessKeySecret, token.getSecurity());
                                    if (mOss == null) {
                                        // The endpoint can be overridden by the 'jzy.oss.endpoint'
                                        // system property; otherwise the default endpoint is used.
                                        mOss = new OSSClient(getApplicationContext(), System.getProperty("jzy.oss.endpoint", "https://oss-cn-beijing.aliyuncs.com"), credentialProvider, conf);
                                    } else {
                                        mOss.updateCredentialProvider(credentialProvider);
                                    }

                                    // needSync is cleared first; syncOss sets it again if it still
                                    // needs a token.
                                    if (needSync) {
                                        needSync = false;
                                        syncOss();
                                    }

                                } else {
                                    String info = "get token error:" + resultJson.getString("retMsg");
                                    Log.i("ybyAndroid", info);
                                }
                            } catch (JSONException e) {
                                Log.e("ybyAndroid", "get token error:", e);
                            }
                        }
                    }, null,OssSynaService.this);
                }
            }
        }

        /**
         * Returns true unless the bucket holds the key with an x-oss-meta-key time at or after the
         * local file's modification time. Fractions are cut off: '1234.5' becomes 1234000 ms, so a
         * local file at 1233999 ms needs no upload while one at 1234001 ms does. A missing client,
         * a missing or empty time, or any error also means upload.
         */
        private boolean checkImageNeedUpload(String key, File localFile) {
            boolean imageNeedUpload = true;
            try {
                if (getOss() == null) {
                    Log.e("ybyAndroid", "请求终止，因为oss null ：checkImageNeedUpload ");
                    return imageNeedUpload;
                }

                if (OssSynaService.this.syncThread.getOss().doesObjectExist(BucketName, key)) {
                    HeadObjectRequest head = new HeadObjectRequest(BucketName, key);
                    HeadObjectResult headObjectResult = OssSynaService.this.syncThread.getOss().headObject(head);
                    ObjectMetadata metadata = headObjectResult.getMetadata();
                    Map<String, String> userMetadata = metadata.getUserMetadata();
                    String netTime = userMetadata.get("x-oss-meta-key");
                    if (!TextUtils.isEmpty(netTime)) {
                        if (netTime.indexOf(".") > 0) {
                            netTime = netTime.substring(0, netTime.indexOf("."));
                        }
                        Long lTime = Long.valueOf(netTime) * 1000;
                        if (Long.valueOf(localFile.lastModified()) <= lTime) {
                            imageNeedUpload = false;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("ybyAndroid", "checkImageNeedUpload error:", e);
            }
            return imageNeedUpload;
        }

        /**
         * Decides whether to fetch an image. It returns true when the local file is missing or
         * older than the cloud time, when the client is null, or when a check fails. It returns
         * false when the key is absent from the bucket, the cloud copy has no time, or the local
         * file is at least as new. Example: cloud '1234' with local 1234000 ms gives false.
         */
        private boolean checkImageNeedDownload(String key, File localFile) {
            try {
                if (getOss() == null) {
                    Log.e("ybyAndroid", "请求终止，因为oss null ： checkImageNeedDownload");
                    return true;
                }

                if (OssSynaService.this.syncThread.getOss().doesObjectExist(BucketName, key)) {
                    if (localFile.exists()) {
                        HeadObjectRequest head = new HeadObjectRequest(BucketName, key);
                        HeadObjectResult headObjectResult = OssSynaService.this.syncThread.getOss().headObject(head);
                        ObjectMetadata metadata = headObjectResult.getMetadata();
                        Map<String, String> userMetadata = metadata.getUserMetadata();
                        String netTime = userMetadata.get("x-oss-meta-key");
                        if (netTime != null && netTime.indexOf(".") > 0) {
                            netTime = netTime.substring(0, netTime.indexOf("."));
                        }
                        if (TextUtils.isEmpty(netTime)) {
                            Log.d("ybyAndroid", "这是老图片了");
                            return false;
                        }
                        Long lTime = Long.valueOf(netTime) * 1000;
                        if (Long.valueOf(localFile.lastModified()) >= lTime) {
                            Log.d("ybyAndroid", "不需要更新的图片");
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        return true;
                    }
                } else {
                    Log.d("ybyAndroid", "图片文件不存在:" + key);
                    return false;
                }
            } catch (Exception e) {
                Log.e("ybyAndroid", "get head error:", e);
                return true;
            }
        }

        /*
         * Downloads images and files from the bucket and uploads files to it. tryTime is shared by
         * every download in this thread. It is reset to 0 on success, and it stops retries once it
         * reaches 5.
         */

        public void downloadImage(final String key, final File swapDir,final boolean fileLoad) {
            // fileLoad marks a call from the download queue; only then do success, skip and
            // failure move the queue.
            if (!checkImageNeedDownload(key,swapDir)) {
                // 不需要下载，直接退出
                if(fileLoad)
                currentDownloadDone();
                return;
            }
            Log.d("ybyAndroid", "下载图片:" + key);
            if(getOss() == null) {
                Log.e("ybyAndroid", "请求终止，因为oss null ：downloadImage ");
                if(fileLoad)
                    downloadError();
                return ;
            }
            GetObjectRequest objectRequest = new GetObjectRequest(BucketName, key);
            syncThread.getOss().asyncGetObject(objectRequest, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                    Log.d("ybyAndroid", "图片下载完成:" + key + " size:" + result.getContentLength());
                    InputStream ins = result.getObjectContent();
                    try {
                        // The data is written to 'tmp.<name>' beside the target and moved over it
                        // only when complete, so an interrupted transfer does not leave a partial
                        // image under the real name.
                        File swapFile = swapDir.getParentFile();
                        String name = swapDir.getName();
                        File tmpFile = new File(swapFile, "tmp." + name);
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                        Log.i("ybyAndroid", "**** download image to temp:" + tmpFile.toString());
                        byte[] buffer = new byte[1024];
                        FileOutputStream fout = new FileOutputStream(tmpFile);
                        try {
                            int n = 0;
                            while (-1 != (n = ins.read(buffer))) {
                                fout.write(buffer, 0, n);
                                fout.flush();
                            }
                            ins.close();
                        } finally {
                            fout.close();
                        }
                        Log.i("ybyAndroid", "**** download image done");
                        if (tmpFile.exists()) {
                            if(swapDir.exists())
                                swapDir.delete();
                            // FileUtils.moveFile fails if the target exists, which is why the
                            // target is deleted first.
                            FileUtils.moveFile(tmpFile, swapDir);
                            ToolUtils.checkImageOrientation(swapDir);
                            String lastTime = result.getMetadata().getUserMetadata().get("x-oss-meta-key");
                            if(!TextUtils.isEmpty(lastTime) && lastTime.indexOf(".") > 0) {
                                lastTime = lastTime.substring(0, lastTime.indexOf("."));
                            }
                            if (!TextUtils.isEmpty(lastTime)) {
                                // Setting the local time to the cloud's x-oss-meta-key makes the
                                // next checkImageNeedDownload see equal times and skip the image.
                                swapDir.setLastModified(Long.valueOf(lastTime) * 1000);
                            }
                            if(fileLoad){
                                tryTime = 0;
                                // A new account head image also triggers a reload-state broadcast.
                                if(swapDir.equals(RecordFileManager.getInstance().getCurrentCover())) {
                                    DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_RELOADSTATE");
                                }
                                currentDownloadDone();
                            }else{
                                // Outside the queue the file id is taken from the image name, e.g.
                                // 'f1.jpg' gives 'f1'.
                                DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_FILECHANGED", swapDir.getName().replace(".jpg", ""));
                            }
                        } else {
                            Log.e("ybyAndroid", "download Image error: File not exists!!!");
                            if(fileLoad)
                                downloadError();
                        }
                    } catch (Exception ex) {
                        Log.e("ybyAndroid", "download Image error:", ex);
                        try { ins.close(); } catch (Exception ignored) { }
                        if(fileLoad)
                            downloadError();
                    }
                }

                @Override
                public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    if (clientException != null) {
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        Log.e("ybyAndroid", "downloadImage error:" + serviceException.getRawMessage());
                    }
                    // Queued downloads count the failure and either drop the head at 5 or let
                    // downloadNext retry it, where its limit of 3 is checked first.
                    if(fileLoad){
                        tryTime++;
                        if(tryTime >= 5) {
                            currentDownloadDone();
                        } else {
                            downloadNext();
                        }
                    }
                }
            });
        }

        /**
         * Compares the current looper with the main looper. Most callers only log the result;
         * run() and downloadNext act on it.
         */
        public boolean isMainThread(String caller) {
            boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
            if (isMainThread) {
                Log.i("ybyAndroid", "**************** " + caller + " Is Main ****************");
            }
            return isMainThread;
        }

        /**
         * Downloads a record's audio into its local file. fileDown true means the file is the head
         * of the download queue, so completion or failure goes through currentDownloadDone or
         * downloadError. false means a single download started by beginDownload, which retries
         * itself until tryTime reaches 5 and then marks the file as failed.
         */
        public void downloadFile(final Fileinfo fileinfo, final boolean fileDown) {
            try {
                final String objectName = getObjectKey(fileinfo.getRealname());
                if(getOss() == null) {
                    Log.e("ybyAndroid", "请求终止，因为oss null ： isMainThread1");
                    fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_ERROR);
                    DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_FILECHANGED", fileinfo.getFileid());
                    return;
                }
                // doesObjectExist is a blocking request, so this method must not run on the main
                // thread.
                boolean b = syncThread.getOss().doesObjectExist(BucketName, objectName);
                if(b) {
                    Log.d("ybyAndroid", "从阿里云下载文件:" + "getFileid = " + fileinfo.getFileid() + "；getFilename = " + fileinfo.getFilename() + "; key = " + objectName);
                    final GetObjectRequest downreq = new GetObjectRequest(BucketName, objectName);
                    downreq.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                        @Override
                        public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                            // Progress is broadcast with the file id and byte counts, and the
                            // sizes are stored on the Fileinfo.
                            Map<String, String> fileInfo = new HashMap<>();
                            fileInfo.put("id", fileinfo.getFileid());
                            fileInfo.put("total", String.valueOf(totalSize));
                            fileInfo.put("current", String.valueOf(currentSize));
                            fileinfo.setOsssize(totalSize);
                            fileinfo.setCurrentsize(currentSize);
                            fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_DOWNLOADING);
                            DataBroadcast.SendBroadcastWithObject(OssSynaService.this, "ltd.onestep.jzy.ACTION_DOWNLOAD_PROGRESS", fileInfo);
                        }
                    });
                    if(getOss() == null) {
                        Log.e("ybyAndroid", "请求终止，因为oss null ： isMainThread2");
                        fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_ERROR);
                        DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_FILECHANGED", fileinfo.getFileid());
                        return;
                    }
                    syncThread.getOss().asyncGetObject(downreq, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                        @Override
                        public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                            Log.d("ybyAndroid", "从阿里云文件下载完成:" + "objectName = " + objectName + "；size = " + result.getContentLength());
                            InputStream ins = result.getObjectContent();
                            try {
                                File files = fileinfo.getFile();
                                File swap = files.getParentFile();
                                String name = files.getName();
                                File tmpFile = new File(swap, "tmp." + name);
                                if (tmpFile.exists()) {
                                    tmpFile.delete();
                                }
                                byte[] buffer = new byte[1024];
                                FileOutputStream fout = new FileOutputStream(tmpFile);
                                try {
                                    int n = 0;
                                    while (-1 != (n = ins.read(buffer))) {
                                        fout.write(buffer, 0, n);
                                        fout.flush();
                                    }
                                    ins.close();
                                } finally {
                                    fout.close();
                                }
                                // The audio is moved into place only after the full stream is
                                // written, as with images.
                                FileUtils.moveFile(tmpFile, files);
                                fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_SYNC);
                                RecordFileManager.getInstance().setFileTag(fileinfo);
                                // The local modification time and the record's creation time take
                                // the cloud x-oss-meta-key time in seconds; without it, the file
                                // gets its recorded creation time as its modification time.
                                String lastTime = result.getMetadata().getUserMetadata().get("x-oss-meta-key");
                                if (!TextUtils.isEmpty(lastTime)) {
                                    if(lastTime.indexOf(".") > 0) {
                                        lastTime = lastTime.substring(0, lastTime.indexOf("."));
                                    }
                                    files.setLastModified(Long.valueOf(lastTime) * 1000);
                                    fileinfo.setCreatetime(new Date(Long.valueOf(lastTime) * 1000));
                                } else {
                                    files.setLastModified(fileinfo.getCreatetime().getTime());
                                }
                                DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_FILECHANGED", fileinfo.getFileid());
                                // Every level that contains the file is broadcast: folder, column
                                // and root.
                                DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_SUBCLSCHANGED", fileinfo.getParent().getPathid());
                                DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_CLSCHANGED", fileinfo.getClassify().getPathid());
                                DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_ROOTCLSCHANGED", fileinfo.getRootClassify().getPathid());
                                tryTime = 0;
                                if(fileDown)
                                    currentDownloadDone();
                            } catch (Exception ex) {
                                Log.e("ybyAndroid", "downloadFile error:", ex);
                                try { ins.close(); } catch (Exception ignored) { }
                                if(fileDown){
                                    downloadError();
                                } else {
                                    tryTime++;
                                    if(tryTime >= 5) {
                                        fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_ERROR);
                                        DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_FILECHANGED", fileinfo.getFileid());
                                    } else {
                                        downloadFile(fileinfo,fileDown);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                            if (clientException != null) {
                                clientException.printStackTrace();
                                Log.e("ybyAndroid", "downloadFile error:" + clientException.getLocalizedMessage());
                            }
                            if (serviceException != null) {
                                Log.e("ybyAndroid", "downloadFile error:" + serviceException.getRawMessage());
                            }
                            tryTime++;
                            if(tryTime >= 5) {
                                fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_ERROR);
                                DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_FILECHANGED", fileinfo.getFileid());
                                if(fileDown)
                                    currentDownloadDone();
                            } else {
                                if(fileDown){
                                    downloadNext();
                                } else {
                                    downloadFile(fileinfo,fileDown);
                                }
                            }
                        }
                    });
                } else {
                    // The object is not in the bucket, so MainActivity's dialog is dismissed and a
                    // toast names the file, both on the UI thread.
                    MainActivity.mInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.mInstance.dismiss();
                            ToastUtils.showLong(fileinfo.getFilename()+getString(R.string.download_file_not_exist));
                        }
                    });
                    Log.e("ybyAndroid", getString(R.string.download_file_not_exist)+":" + fileinfo.getFilename());
                    if (fileDown) {
                        downloadError();
                    }else {
                        tryTime++;
                        // b is false on this branch, so tryTime is forced to 5 and a single
                        // download stops at once. The file goes back to
                        // FILE_OSS_STATE_NEED_DOWNLOAD rather than being marked as an error.
                        if(!b) {
                            tryTime = 5;
                        }
                        if(tryTime >= 5) {
                            if(b) {
                                fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_ERROR);
                            } else {
                                fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_NEED_DOWNLOAD);
                            }
                            DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_FILECHANGED", fileinfo.getFileid());
                        } else {
                            downloadFile(fileinfo,fileDown);
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e("ybyAndroid", "download file error:", ex);
                if(fileDown){
                    downloadError();
                } else {
                    tryTime++;
                    if(tryTime >= 5) {
                        fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_ERROR);
                        DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_FILECHANGED", fileinfo.getFileid());
                    } else {
                        downloadFile(fileinfo,fileDown);
                    }
                }
            }
        }

        /**
         * Uploads a record's audio to '<account>/<real name>'. A file larger than the account's
         * free space is not sent, and an object already in the bucket is only registered with
         * createFile. A file already uploading is left alone. Otherwise a multipart upload with
         * descriptive metadata runs, and its success calls createFile. fileUpload true marks a
         * queued upload and also requires Wi-Fi unless mobile data is allowed.
         */
        private void uploadFilePark(final Fileinfo fileinfo,final boolean fileUpload) {
            try {
                String objectName = getObjectKey(fileinfo.getRealname());
                Log.i("ybyAndroid", "发送请求上传文件到阿里云:" + objectName + " , 文件名：" + fileinfo.getFilename());
                UserState userState = UserState.getInstance(OssSynaService.this);
                if (fileinfo.getFilesize() > userState.getLoginData().getLoginData().getFreeSize()) {
                    // 文件大于可用空间
                    Log.i("ybyAndroid","*****用户空间不足！*****");
                    // Out-of-space trace: with uploadtrytime at 0, 1, 2 and 3, each call passes
                    // the head over with its row kept and adds one. The fifth call sees 4, resets
                    // it to 0 and returns without moving the queue.
                    if(uploadtrytime >3){
                        uploadtrytime = 0;
                    }else {
                        uploadtrytime++;
                        currentUploadPass();
                    }

                    return;
                }
                if(getOss() == null) {
                    Log.e("ybyAndroid", "请求终止，因为oss null ： uploadFilePark1");
                    uploadError();
                    return ;
                }
                boolean isExist = syncThread.getOss().doesObjectExist(BucketName, objectName);
                if(isExist) {
                    Log.i("ybyAndroid","*****OSS 文件已经存在*****");
                    createFile(fileinfo, fileUpload);
                }else{
                    // An upload already marked as running for this file is not started again;
                    // nothing moves the queue on this branch.
                    if(fileinfo.getOssstatus()==Fileinfo.FILE_OSS_STATE_UPLOADING){
                        Log.i("ybyAndroid","*****这个文件正在下载*****");
                    }else {
                        if (!isLogin() || !networkIsOK(fileUpload)) {
                            Log.i("ybyAndroid","***********因网络停止下载***********");
                            uploadError();
                            return;
                        }
                        String rename = getOName(fileinfo);
                        String userRootClsName = fileinfo.getParent().getClsname();//用户名称
                        String clsname = fileinfo.getClassify().getClsname();//一级文件夹名称
                        String file = fileinfo.getAuthor();

                        // Names are Base64-encoded in UTF-8 so non-ASCII text fits in the header
                        // values. x-oss-meta-file gets the file name, x-oss-meta-user the parent
                        // folder's name, x-oss-meta-firstlevel the column's name, and
                        // x-oss-meta-secondlevel the author.
                        String fn = Base64.encodeToString(fileinfo.getFilename().getBytes("utf-8"),Base64.NO_WRAP);
                        String cn = Base64.encodeToString(userRootClsName.getBytes("utf-8"),Base64.NO_WRAP);
                        String fn2 = Base64.encodeToString(clsname.getBytes("utf-8"),Base64.NO_WRAP);
                        String cn2 = Base64.encodeToString(file.getBytes("utf-8"),Base64.NO_WRAP);
                        ObjectMetadata metadata = new ObjectMetadata();
                        metadata.addUserMetadata("x-oss-meta-oname", rename);
                        metadata.addUserMetadata("x-oss-meta-md5", "");
                        metadata.addUserMetadata("x-oss-meta-device", "android");
                        metadata.addUserMetadata("x-oss-meta-file", fn);//文件名
                        metadata.addUserMetadata("x-oss-meta-user", cn);//用户名
                        metadata.addUserMetadata("x-oss-meta-firstlevel", fn2);//一级文件夹名
                        metadata.addUserMetadata("x-oss-meta-secondlevel", cn2);//二级文件夹名
                        metadata.addUserMetadata("x-oss-meta-key", String.valueOf((fileinfo.getFile()).lastModified() / 1000));
                        MultipartUploadRequest uploadRequest = new MultipartUploadRequest<MultipartUploadRequest>(BucketName, objectName, fileinfo.getFile().getAbsolutePath());
                        uploadRequest.setCRC64(OSSRequest.CRC64Config.YES);
                        uploadRequest.setMetadata(metadata);
                        uploadRequest.setIsAuthorizationRequired(true);
                        uploadRequest.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
                            @Override
                            public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                                lastDoing = System.currentTimeMillis();
                                OSSLog.logDebug("[testMultipartUpload] - " + currentSize + " " + totalSize, false);
                                Map<String, String> fileInfo = new HashMap<>();
                                fileInfo.put("id", fileinfo.getFileid());
                                fileInfo.put("total", String.valueOf(totalSize));
                                fileInfo.put("current", String.valueOf(currentSize));
                                fileinfo.setOsssize(totalSize);
                                fileinfo.setCurrentsize(currentSize);
                                fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_UPLOADING);
                                DataBroadcast.SendBroadcastWithObject(OssSynaService.this, "ltd.onestep.jzy.ACTION_DOWNLOAD_PROGRESS", fileInfo);
                            }
                        });
                        // The uploading state is set and broadcast before the request, so a
                        // concurrent beginUpload for the same file returns early.
                        fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_UPLOADING);
                        DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_FILECHANGED", fileinfo.getFileid());
                        if(getOss() == null) {
                            Log.e("ybyAndroid", "请求终止，因为oss null ： uploadFilePark2");
                            uploadError();
                            return ;
                        }
                        syncThread.getOss().asyncMultipartUpload(uploadRequest, new OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult>() {
                            @Override
                            public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
                                Log.i("ybyAndroid","*****OSS 文件上传成功*****"+fileinfo.getFilename());
                                createFile(fileinfo, fileUpload);
                            }

                            @Override
                            public void onFailure(MultipartUploadRequest request,
                                                  ClientException clientException, ServiceException serviceException) {
                                if (clientException != null) {
                                    // Local exception, such as a network exception
                                    Log.e("ybyAndroid", "Oss Error" + clientException.toString());
                                } else if (serviceException != null) {
                                    // Service exception
                                    Log.e("ybyAndroid", "Oss Error" + serviceException.toString());
                                }
                                uploadError();
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                Log.e("ybyAndroid", "Upload File Error:", ex);
                // A synchronous failure marks the file as failed before counting the upload error.
                fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_ERROR);
                uploadError();
            }
        }
        /**
         * Finds a file in the snapshot by walking root, column and folder ids from its place in
         * the local tree. Each level stops after its matching id, and null means that the file, or
         * a level above it, is not in the cloud. It reads ossDate, so the listing must already
         * have been fetched.
         */
        private OSSFile getOSSFile(Fileinfo fileinfo){
                for (OSSRootClassify date:ossDate.getData().getUserList()) {
                    if(date.getId().equals(fileinfo.getRootClassify().getPathid())){
                        for (OSSClassify classify:date.getFirstLevelList()) {
                            if(classify.getId().equals(fileinfo.getClassify().getPathid())){
                                for (OSSSubClassify subClassify:classify.getSecondLevelList()) {
                                    if(subClassify.getId().equals(fileinfo.getParent().getPathid())){
                                        for (OSSFile file:subClassify.getFilesStoreList()) {
                                            if(file.getId().equals(fileinfo.getFileid())){
                                                return file;
                                            }
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
            return null;
        }
    }


    /**
     * Tells the registered listeners that a sync finished, or that a change (error = its status)
     * of the file fileid was given up.
     */
    private synchronized void notifyListeners(boolean success, int error, String fileid) {
        // beginBroadcast and finishBroadcast must pair and must not overlap, hence the
        // synchronized method. A listener that throws RemoteException is logged, and the others
        // still receive the call.
        final int n = callbackList.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                if (success) {
                    callbackList.getBroadcastItem(i).onSyncSuccess();
                } else {
                    callbackList.getBroadcastItem(i).onSyncError(error, fileid);
                }
            } catch (RemoteException e) {
                Log.e("ybyAndroid", "sync listener error:", e);
            }
        }
        callbackList.finishBroadcast();
    }

    /**
     * Empty until a token has been fetched in this process.
     */
    public static String getAccessKeyID() {
        return AccessKeyID;
    }



    @Override
    public void onCreate() {
        super.onCreate();
    }



    /**
     * Every bind returns the same binder instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return m_Binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    /**
     * Binder handed to clients. Its methods run on binder threads and reach into syncThread's
     * fields from outside the worker.
     */
    private final OssSynaInterface.Stub m_Binder = new OssSynaInterface.Stub() {
        // Lets the "many files" notice appear only once per service instance.
        private boolean isFirstShowInto = true;

        // Starts a pass. The first call creates and starts a new thread. When the thread is idle,
        // run() is called on the calling binder thread. A busy or still-running thread is
        // restarted only when its file-list request has gone unanswered for more than 30 seconds.
        @Override
        public void syncOss() {
            if (syncThread != null) {
                // isAlive() stays true until the started thread's run() returns, so a call during
                // that time also goes through the stall check.
                if (syncThread.isSyncing.get() || syncThread.isAlive()) {
                    if (syncThread.beginGetAccount > 0 && System.currentTimeMillis() - syncThread.beginGetAccount > 30000) {
                        Log.i("ybyAndroid", "**********beginDownload****上次同步被中断**************");
                        syncThread.isSyncing.set(false);
                        syncThread.needSync = true;
                        syncThread.ossState = OSS_STATE_BEGIN;
                        // run() here executes on the binder thread; clearing isSyncing first lets
                        // syncOss pass its busy check.
                        syncThread.run();
                    }
                } else {
                    syncThread.isSyncing.set(false);
                    syncThread.needSync = true;
                    syncThread.ossState = OSS_STATE_BEGIN;
                    syncThread.run();
                }
            } else {
                syncThread = new SynaThread();
                syncThread.ossState = OSS_STATE_BEGIN;
                syncThread.needSync = true;
                syncThread.start();
            }
        }

        @Override
        public void stopSync() {
            // Only raises the flag; the running pass notices it at its next uploadNext or
            // downloadNext step.
            stopSync = true;
        }

        // With a file id, downloads that one file on a new thread, outside the queue. Without an
        // id, it drains the queue checkDownload prepared, provided the thread is idle and the
        // network passes the Wi-Fi rule, or it starts a full sync when no queue exists. Nothing
        // happens before the thread has been created.
        @Override
        public void beginDownload(final String fileid) {
            if (syncThread != null) {

                if (!TextUtils.isEmpty(fileid)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Fileinfo fileinfo = RecordFileManager.getInstance().findFile(fileid);
                            if (fileinfo == null|| TextUtils.isEmpty(fileinfo.getFileid()))
                                return;
                            fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_DOWNLOADING);
                            DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_FILECHANGED", fileid);

                            syncThread.downloadFile(fileinfo, false);
                        }
                    }).start();
                } else {
                    if (syncThread.arrNeedDownload != null && syncThread.arrNeedDownload.size() > 0) {
                        if (!syncThread.isSyncing.get() && syncThread.networkIsOK(true)) {
                            // More than 15 queued items show a notice, but only the first time.
                            if (syncThread.arrNeedDownload.size() > 15 && isFirstShowInto){
                                isFirstShowInto = false;
                                DataBroadcast.showMessage(OssSynaService.this,"下载的文件较多，下载过程中应用可能出现卡顿，请稍后...");
                            }
                            syncThread.ossState = OSS_STATE_DOWNLOAD;
                            syncThread.run();
                        }
                    } else {
                        syncOss();
                    }
                }
            }
        }

        @Override
        public void beginUpload(final String fileid) {
            UserState us = UserState.getInstance(OssSynaService.this);
            // Checks the file size against the free space on the calling thread and asks the user
            // to buy more space when the file does not fit. findFile's result is used directly, so
            // the id must name a known file.
            if (RecordFileManager.getInstance().findFile(fileid).getFilesize()
                    > us.getLoginData().getLoginData().getFreeSize()) {
                Log.i("ybyAndroid", "*****用户空间不足！*****");
                DataBroadcast.showDialogToBuy(getApplicationContext(), "您的可用空间不足，请去开通VIP后继续上传。");
                return;
            }
            if (syncThread != null) {
                // The upload runs on a new thread because uploadFilePark calls doesObjectExist
                // synchronously; a file already uploading is skipped.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Fileinfo fileinfo = RecordFileManager.getInstance().findFile(fileid);
                        if (fileinfo == null|| TextUtils.isEmpty(fileinfo.getFileid())|| fileinfo.getOssstatus() == Fileinfo.FILE_OSS_STATE_UPLOADING)
                            return;
                        syncThread.uploadFilePark(fileinfo,false);
                    }
                }).start();

            } else {
                // Without a thread, the requested file is not uploaded directly. A new thread
                // starts a full pass instead, and that pass's change queue decides what is sent.
                syncThread = new SynaThread();
                syncThread.ossState = OSS_STATE_BEGIN;
                syncThread.needSync = true;
                syncThread.start();
            }
        }

        @Override
        public boolean isSyncing() {
            if (syncThread != null) {
                // Delegates to the thread's check, which can also end a pass that has been quiet
                // for more than 120 seconds.
                return syncThread.isSyncing();
            } else
                return false;
        }

        @Override
        public void registerListener(IOssSynaListener listener) {
            callbackList.register(listener);
        }

        @Override
        public void unregisterListener(IOssSynaListener listener) {
            callbackList.unregister(listener);
        }

    };
}
