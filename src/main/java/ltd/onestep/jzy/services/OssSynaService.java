package ltd.onestep.jzy.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.text.TextUtils;
import com.alibaba.sdk.android.oss.OSS;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ltd.onestep.jzy.IOssSynaListener;
import ltd.onestep.jzy.OssSynaInterface;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordDbManager;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.DbChangeInfo;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.model.OSSDate;
import ltd.onestep.jzy.userprofile.UserState;
import ltd.onestep.jzy.wxapi.wxLoginInfo;

// Background service that syncs the user's files with OSS on a worker thread.
public class OssSynaService extends Service {


    /**
     * Values of ossState: run() either does a full sync or continues the download queue.
     */
    static int OSS_STATE_BEGIN = 0;
    static int OSS_STATE_DOWNLOAD = 1;
    private static String AccessKeyID = "";
    private static String AccessKeySecret = "";
    private SynaThread syncThread;
    private String BucketName = Constants.BucketName;
    /**
     * Id of the file to download first; null when none is set.
     */
    private String firstDownloadFile = null;

    private boolean stopSync = false;

    /**
     * Holds the listeners registered through the binder.
     */
    private RemoteCallbackList<IOssSynaListener> callbackList = new RemoteCallbackList<IOssSynaListener>();

    // OSS同步线程
    private class SynaThread extends Thread {
        private OSS mOss;
        private AtomicBoolean isSyncing = new AtomicBoolean(false);
        public boolean needSync = false;
        public Long beginGetAccount = 0L;
        public int ossState = OSS_STATE_BEGIN;
        private OSSDate ossDate;
        private List<DbChangeInfo> arrNeedChange;
        private List<DbChangeInfo> arrNeedDownload;
        private boolean needCheckWifi = true;
        private List<String> arrLostFiles = new ArrayList<String>();
        private int tryTime = 0;
        private int uploadtrytime = 0;
        private Long lastDoing;

        public boolean isSyncing() {
            if (isSyncing.get()) {
                Long now = System.currentTimeMillis();
                // Watchdog: if nothing has refreshed lastDoing for 120 s (120000 ms), the sync is
                // treated as hung and ended. This lets a new sync start.
                if (now - 1000 * 120 > lastDoing) {
                    Log.e("ybyAndroid", "***********超时停止同步状态");
                    this.syncEnd();
                }
            }
            return isSyncing.get();
        }

        /**
         * A missing client flags that a sync is needed before returning null.
         */
        public OSS getOss() {
            if (mOss == null) {
                RecordFileManager.getInstance().setNeedSync(true);
            }
            return mOss;
        }

        @Override
        public void run() {
            // run() is also called directly from binder methods, so it may not be on this thread.
            // When isMainThread reports the main thread, the work goes to a new thread.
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

        private void checkRun() {
            if (ossState == OSS_STATE_BEGIN) {
                syncOss();
            } else if (ossState == OSS_STATE_DOWNLOAD) {
                Log.w("ybyAndroid", "**********开始下载**********");
                downloadNext();
            }
        }

        /**
         * The head of arrNeedChange is the item in progress. Its change row is deleted from the
         * database before it leaves the list.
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
            uploadNext();
        }

        /**
         * Same as currentUploadDone, but the change row stays in the database.
         */
        private void currentUploadPass() {
            if (arrNeedChange.size() > 0) {
                DbChangeInfo info = arrNeedChange.get(0);
                DataBroadcast.SendBroadcast(OssSynaService.this,
                        "ltd.onestep.jzy.ACTION_FILECHANGED", info.getFileid());
                arrNeedChange.remove(0);
            }
            uploadNext();
        }

        /**
         * The queue must be non-empty on entry; its head is the finished item. Finishing the
         * priority file clears it and sets needCheckWifi back to true.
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

        private void syncOss() {
            synchronized (this) {
                try {
                    isMainThread("syncOss");
                    stopSync = false;
                    if (!isLogin())
                        return;
                    if (!networkIsOK(false))
                        return;
                    wxLoginInfo login = UserState.getInstance(OssSynaService.this).getLoginData();
                    // A missing token or client triggers a fetch and leaves this pass. needSync is
                    // set first so the sync can go on once the token arrives.
                    if (login.getOssToken() == null || mOss == null) {
                        needSync = true;
                        getOssToken();
                        return;
                    } else {
                        String date = login.getOssToken().getExpiration();
                        SimpleDateFormat df;
                        // Expirations containing a 'T' are read as ISO-8601 in UTC. Otherwise they
                        // are read in the device's local time zone with slashes.
                        if (date.indexOf("T") > 0) {
                            df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                            df.setTimeZone(new java.util.SimpleTimeZone(0, "GMT"));
                        } else
                            df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        Date exp = df.parse(date);
                        Date now = new Date();
                        Long temp = now.getTime() - exp.getTime();
                        // isExp is true while the token still has more than 30 s left. For
                        // example, with expiry at 12:00:00 and now 11:59:40, temp is -20000, which
                        // is not below -30000, so a new token is fetched. Keep the sign and the 30
                        // s margin together.
                        boolean isExp = temp < -30 * 1000;
                        if (!isExp) {
                            needSync = true;
                            getOssToken();
                            return;
                        }
                    }

                    {
                        // The change list is only reloaded when empty, so a queue still being
                        // worked through is not replaced.
                        if (arrNeedChange == null || arrNeedChange.size() == 0) {
                            String currentAcctid = UserState.getInstance(OssSynaService.this).getLoginData().getLoginData().getAcctID();
                            arrNeedChange = RecordDbManager.getInstance(OssSynaService.this).getChangeFiles(currentAcctid);
                        }
                    }
                    //需要重新同步或者有未同步的变更时开始同步
                    if (RecordFileManager.getInstance().needSync || arrNeedChange.size() != 0) {
                        isSyncing.set(true);
                        DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_SYNC_BEGIN");
                        getAccountFiles(false);
                    } else {
                        Log.w("ybyAndroid", "*****sync pass");
                    }
                } catch (Exception err) {
                    Log.e("ybyAndroid", "sync error:", err);
                    // On failure only the flag is cleared; no ACTION_SYNC_END is sent from here.
                    isSyncing.set(false);
                }
            }
        }

        private void syncEnd() {
            isSyncing.set(false);
            DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
            DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_SYNC_END");
        }

        /**
         * checkWifi applies the user's mobile-data setting. A value of 0 or less means Wi-Fi only.
         * Without it, any available network passes. A false result already calls syncEnd().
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
         * A logged-out user ends the sync as a side effect.
         */
        private boolean isLogin() {
            UserState us = UserState.getInstance(OssSynaService.this);
            if (!us.isLogin()) {
                Log.w("ybyAndroid", "***********未登录***********");
                syncEnd();
            }
            return us.isLogin();
        }

        private void downloadNext() {
            // Marks progress for the 120 s watchdog in isSyncing(). Every step of the download
            // loop passes through here.
            lastDoing = System.currentTimeMillis();
            if (!isLogin() || !networkIsOK(needCheckWifi)) {
                Log.w("ybyAndroid", "***********因网络停止下载***********");
                syncEnd();
                return;
            }
            // The stop request is used up and isSyncing cleared, but this step still goes on to
            // the next download.
            if (stopSync) {
                Log.w("ybyAndroid", "***********下载中断***********");
                stopSync = false;
                isSyncing.set(false);
            }

            // tryTime counts attempts on the head of the queue. After 3, the head is skipped, and
            // a new file is marked FILE_OSS_STATE_ERROR. If the file can't be found, the whole
            // sync ends.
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
                currentDownloadDone();
            } else {
                // A call from the main thread starts the head item with a fresh retry count.
                if (isMainThread("downloadNext"))
                    tryTime = 0;
                if (this.arrNeedDownload != null && this.arrNeedDownload.size() > 0) {

                    // The priority file moves to the front of the queue. If it is not queued, it
                    // is only added when its local file does not exist yet.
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
                    DbChangeInfo info = this.arrNeedDownload.get(0);
                    // For cover entries, the acctid field holds the object name or key, not an
                    // account id.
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
                        Fileinfo fileinfo = factory.findFile(info.getFileid());
                        fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_DOWNLOADING);
                        DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_FILECHANGED", fileinfo.getFileid());

                         downloadFile(fileinfo, true);
                    } else {
                        Log.w("ybyAndroid", "downloadNext 跳过未知文件");
                        currentDownloadDone();
                    }
                } else {
                    // An empty queue means the sync has finished: the time is saved, needSync is
                    // cleared and the file list is reloaded.
                    UserState us = UserState.getInstance(OssSynaService.this);
                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    us.setLastSyncDate(simpleDateFormat1.format(new Date()));
                    Log.w("ybyAndroid", "**********下载完成了**********");
                    RecordFileManager.getInstance().needSync = false;
                    RecordFileManager.getInstance().beginReload();
                    syncEnd();
                }
            }

        }

    }


    public static String getAccessKeyID() {
        return AccessKeyID;
    }



    @Override
    public void onCreate() {
        super.onCreate();
    }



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

    private final OssSynaInterface.Stub m_Binder = new OssSynaInterface.Stub() {
        private boolean isFirstShowInto = true;

        @Override
        public void syncOss() {
            if (syncThread != null) {
                if (syncThread.isSyncing.get() || syncThread.isAlive()) {
                    // A busy or live thread is only taken over after getting the account has run
                    // longer than 30000 ms. Anything newer is left alone.
                    if (syncThread.beginGetAccount > 0 && System.currentTimeMillis() - syncThread.beginGetAccount > 30000) {
                        Log.i("ybyAndroid", "**********beginDownload****上次同步被中断**************");
                        syncThread.isSyncing.set(false);
                        syncThread.needSync = true;
                        syncThread.ossState = OSS_STATE_BEGIN;
                        // run() is called directly because a Thread object can only be started
                        // once. It runs on the binder thread, and run() moves the work off the
                        // main thread if needed.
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
            stopSync = true;
        }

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
                        // Queued downloads only resume when no sync is running and the Wi-Fi rule
                        // allows it.
                        if (!syncThread.isSyncing.get() && syncThread.networkIsOK(true)) {
                            // The warning about a long queue (more than 15 files) is shown at most
                            // once per binder instance.
                            if (syncThread.arrNeedDownload.size() > 15 && isFirstShowInto){
                                isFirstShowInto = false;
                                DataBroadcast.showMessage(OssSynaService.this,"下载的文件较多，下载过程中应用可能出现卡顿，请稍后...");
                            }
                            syncThread.ossState = OSS_STATE_DOWNLOAD;
                            syncThread.run();
                        }
                    } else {
                        // With nothing queued, a full sync is run instead.
                        syncOss();
                    }
                }
            }
        }

        @Override
        public void beginUpload(final String fileid) {
            UserState us = UserState.getInstance(OssSynaService.this);
            // The size check runs before anything else. Files larger than the free space are
            // refused with a prompt to buy VIP.
            if (RecordFileManager.getInstance().findFile(fileid).getFilesize()
                    > us.getLoginData().getLoginData().getFreeSize()) {
                Log.i("ybyAndroid", "*****用户空间不足！*****");
                DataBroadcast.showDialogToBuy(getApplicationContext(), "您的可用空间不足，请去开通VIP后继续上传。");
                return;
            }
            if (syncThread != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Fileinfo fileinfo = RecordFileManager.getInstance().findFile(fileid);
                        // Files already uploading are skipped, so repeated requests don't start a
                        // second upload.
                        if (fileinfo == null|| TextUtils.isEmpty(fileinfo.getFileid())|| fileinfo.getOssstatus() == Fileinfo.FILE_OSS_STATE_UPLOADING)
                            return;
                        syncThread.uploadFilePark(fileinfo,false);
                    }
                }).start();

            } else {
                // With no thread yet, this upload isn't started; a full sync is started instead.
                syncThread = new SynaThread();
                syncThread.ossState = OSS_STATE_BEGIN;
                syncThread.needSync = true;
                syncThread.start();
            }
        }

        @Override
        public boolean isSyncing() {
            if (syncThread != null) {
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
