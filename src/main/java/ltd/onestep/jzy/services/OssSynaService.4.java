package ltd.onestep.jzy.services;

import android.app.Service;
import android.text.TextUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordDbManager;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.DbChangeInfo;
import ltd.onestep.jzy.database.models.DbFileinfo;
import ltd.onestep.jzy.database.models.DbPathinfo;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.database.models.RootClassify;
import ltd.onestep.jzy.model.OSSAccount;
import ltd.onestep.jzy.model.OSSDate;
import ltd.onestep.jzy.networks.HttpHelper;
import ltd.onestep.jzy.userprofile.UserState;
import ltd.onestep.jzy.wxapi.wxLoginInfo;
import org.json.JSONObject;

public class OssSynaService extends Service {

    private class SynaThread extends Thread{
        public Long beginGetAccount = Long.valueOf(0);

        private Long lastDoing;

        private List<DbChangeInfo> arrNeedChange;
        private List<DbChangeInfo> arrNeedDownload;
        private OSSDate ossDate;
        private List<String> arrLostFiles = new ArrayList<>();
        private void checkLostFile(){
            isMainThread("checkLostFile");
            if (arrLostFiles.size()>0) {
                String fileID = arrLostFiles.get(0);
                final DbFileinfo dbFileinfo = RecordDbManager.getInstance(OssSynaService.this).getFileinfoWithID(fileID);
                // Returns without removing the head, so a later call starts again with the same
                // ID.
                if (dbFileinfo ==null || TextUtils.isEmpty(dbFileinfo.getFileid())) return;

                try {
                    UserState userState = UserState.getInstance(OssSynaService.this);
                    final HashMap<String, String> params = userState.getBaseParm();
                    HttpHelper httpHelper = HttpHelper.getInstance();
                    String token = userState.getLoginData().getJzyToken();
                    // The token itself is never logged, only whether it is present.
                    Log.i("ybyAndroid", "createFile token:" + (TextUtils.isEmpty(token) ? "none" : "***"));
                    if (!token.isEmpty()) {
                        params.put("ID", dbFileinfo.getFileid());

                        httpHelper.postAsyncRequest(Constants.OSS_FILE_CHECK, params, new HttpHelper.HttpRequestListener() {
                            @Override
                            public void onSuccess(String result) {
                                Log.i("ybyAndroid", "checkLostFile Json:" + result);
                                try {
                                    // The callback runs after the request returns, so the head ID
                                    // and its record are read again rather than reusing the values
                                    // captured before the post.
                                    String fileID = arrLostFiles.get(0);
                                    final DbFileinfo dbFileinfo = RecordDbManager.getInstance(OssSynaService.this).getFileinfoWithID(fileID);
                                    if (dbFileinfo != null && !TextUtils.isEmpty(dbFileinfo.getFileid())) {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // retMsg 0 leaves the file untouched; every handled code
                                        // still falls through to advancing the list.
                                        if (jsonObject.getInt("retMsg")==0) {

                                        }else if (jsonObject.getInt("retMsg")==1) {
                                            // A recycled file keeps its recycle status; any other
                                            // status is reset to normal. If no STATUS_NEW change
                                            // exists for this ID yet, one is created so the file
                                            // goes through the upload queue again.
                                            if (dbFileinfo.getStatus()!=DbFileinfo.STATUS_RECYCLE){
                                                dbFileinfo.setStatus(DbFileinfo.STATUS_NOLMAL);
                                            }
                                            dbFileinfo.updateDbInfo();
                                            DbChangeInfo dbChangeInfo = RecordDbManager.getInstance(OssSynaService.this).getChangeWithStatus(fileID,DbChangeInfo.STATUS_NEW,DbChangeInfo.STATUS_NEW);
                                            if (TextUtils.isEmpty(dbChangeInfo.getFileid())) {
                                                dbChangeInfo.setFileid(fileID);
                                                dbChangeInfo.setCreatetime(dbFileinfo.getCreatetime());
                                                dbChangeInfo.setStatus(DbChangeInfo.STATUS_NEW);
                                                RecordDbManager.getInstance(OssSynaService.this).createChangeinfo(dbChangeInfo);
                                            }
                                        }else if (jsonObject.getInt("retMsg")==10) {
                                            // The local file is deleted from disk and removed from
                                            // both its parent's list and the manager's global
                                            // list. Recycled files are taken out of the trash
                                            // lists and others out of the file lists, so the
                                            // in-memory views match the record marked
                                            // STATUS_DELETE.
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
                                            // For retMsg 404 the file is passed to uploadFilePark
                                            // with true, provided the file manager still knows the
                                            // ID.
                                            Fileinfo dbFile = RecordFileManager.getInstance().findFile(fileID);
                                            if (dbFile !=null && !TextUtils.isEmpty(dbFile.getFileid())) {
                                                uploadFilePark(dbFile, true);
                                            }
                                        }
                                    }
                                    // The head is removed and the next ID is checked only here,
                                    // after a reply has been handled, so lost files are checked
                                    // one request at a time. A failed request or an exception in
                                    // this handler leaves the head in place and ends the chain.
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
                                Log.e("ybyAndroid", "checkLostFile error:"+ error.getLocalizedMessage()+"\n"+params.toString());
                            }
                        }, null, OssSynaService.this);
                    }
                }catch (Exception e){
                    Log.e("ybyAndroid", "error:",e);
                    uploadError();
                }
            }
        }

        private int tryTime = 0;

        private void uploadError(){
            // tryTime counts failures across the whole queue and is not reset here. The failed
            // item is skipped in favour of the next one.
            tryTime++;
            uploadNext();
        }

        private void downloadError(){
            tryTime++;
            downloadNext();
        }

        /**
         * Fetches the account's file list and quota. With beginDownload true it goes straight to
         * the download check; otherwise it works through the pending upload changes first.
         */
        private void getAccountFiles(final boolean beginDownload){
            // Calls are serialized on this thread object. The lock covers only the posting of the
            // request, not the callback.
            synchronized (this) {
                lastDoing = System.currentTimeMillis();
                Log.i("ybyAndroid", "begin get files");
                final UserState userState = UserState.getInstance(OssSynaService.this);
                HttpHelper httpHelper = HttpHelper.getInstance();
                if (userState.isLogin()) {
                    // A logged-in user without a token gets no request and no callback, so the
                    // sync neither proceeds nor ends from here.
                    if (userState.getLoginData()== null || userState.getLoginData().getJzyToken()==null || userState.getLoginData().getJzyToken().isEmpty()) return;
                    final HashMap<String, String> params = userState.getBaseParm();
                    // A non-zero beginGetAccount marks a file-list request as in flight. It is
                    // cleared on success only; a failure leaves the start time set.
                    beginGetAccount = System.currentTimeMillis();
                    httpHelper.postAsyncRequest(Constants.OSS_GET_FILELIST, params, new HttpHelper.HttpRequestListener() {
                        @Override
                        public void onSuccess(String result) {
                            beginGetAccount = Long.valueOf(0);
                            Log.i("ybyAndroid", "从阿里云获取最新文件列表 Json:" + result);
                            ossDate = OSSDate.fromJson(result);

                            OSSAccount ossAccount = ossDate.getData().getAcct();
                            wxLoginInfo loginInfo = userState.getLoginData();
                            // The server's account figures (trial, free size and used, status,
                            // expiry, VIP, product) overwrite the cached login data and are
                            // persisted before any sync step runs.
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
                                // A lone STATUS_CREATE_ROOT change may be the default cabinet
                                // created locally. If the server already lists entries for the
                                // user, the root carries the default folder name and the lookup of
                                // root paths returns nothing, that cabinet is detached instead of
                                // uploaded.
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
                                                // Clearing acctid on the change and on the sub,
                                                // class and root paths unlinks them from this
                                                // account. Each level is re-read from the database
                                                // before it is changed. Its in-memory root classify
                                                // is also dropped so it disappears from the lists.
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
                                // An empty queue is refilled from the database for the current
                                // account ID. Only when that also yields nothing does the download
                                // phase start with a fresh arrNeedDownload.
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
                            // A failed list fetch before downloading falls back to uploadNext; a
                            // failed fetch before uploading ends the sync.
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

        private String getObjectKey(String oName){
            // Keys containing "DefaultImg" are used as they stand; any other name is prefixed with
            // the account ID, for example "a/b.m4a" becomes "<acctID>/a/b.m4a".
            if (oName.indexOf("DefaultImg")>-1) return oName;
            return UserState.getInstance(OssSynaService.this).getLoginData().getLoginData().getAcctID()+"/"+ oName;
        }

        /**
         * The key is built as acctID/rootPathid/classPathid/parentPathid/fileid+ext, for example
         * "u1/r1/c1/s1/f1.m4a". Each of the root classify, classify and parent must be present.
         */
        private String getOName(Fileinfo fileinfo) throws IOException {
            return UserState.getInstance(OssSynaService.this).getLoginData().getLoginData().getAcctID() + "/" + fileinfo.getRootClassify().getPathid() + "/" + fileinfo.getClassify().getPathid() + "/" + fileinfo.getParent().getPathid() + "/" + fileinfo.getFileid() + fileinfo.getExt();
        }

        /**
         * Registers an uploaded file with the server. Only on success is the file marked
         * FILE_OSS_STATE_SYNC and its change broadcast; a failure or exception counts as an upload
         * error.
         */
        private void createFile(final Fileinfo fileinfo){
            try {
                UserState userState = UserState.getInstance(OssSynaService.this);
                final HashMap<String, String> params = userState.getBaseParm();
                HttpHelper httpHelper = HttpHelper.getInstance();
                String token = userState.getLoginData().getJzyToken();
                Log.i("ybyAndroid", "createFile token:" + (TextUtils.isEmpty(token) ? "none" : "***"));
                // A null token throws here and reaches the catch. An empty token sends nothing,
                // and neither currentUploadDone nor uploadError is called.
                if (!token.isEmpty()) {
                    params.put("ID", fileinfo.getFileid());
                    params.put("vcName", fileinfo.getFilename());
                    params.put("vcSLevelID", fileinfo.getParent().getPathid());
                    params.put("vcOssFile", getOName(fileinfo));
                    params.put("dSize", String.valueOf(fileinfo.getFilesize()));
                    params.put("dLength", String.valueOf(fileinfo.getDuration()));
                    // MD5 is always sent as an empty string.
                    params.put("MD5", "");

                    httpHelper.postAsyncRequest(Constants.OSS_CREATE_FILE, params, new HttpHelper.HttpRequestListener() {
                        @Override
                        public void onSuccess(String result) {
                            Log.i("ybyAndroid", "createFile Json:" + result);
                            fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_SYNC);
                            DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_FILECHANGED", fileinfo.getFileid());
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
         * Each of the following rename, move, remove, restore and delete calls sends the file ID
         * plus at most one field. The reply body is only logged: any success advances the queue
         * with currentUploadDone, and any failure goes to uploadError.
         */
        private void changeFileName(final Fileinfo fileinfo){
            UserState userState = UserState.getInstance(OssSynaService.this);
            HttpHelper httpHelper = HttpHelper.getInstance();
            String token = userState.getLoginData().getJzyToken();
            Log.i("ybyAndroid", "changeFileName token:" + (TextUtils.isEmpty(token) ? "none" : "***"));
            // These methods have no try/catch, so a null token or login data throws to the caller.
            // An empty token skips the request and does not advance the queue.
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

        private void changeFilePath(final Fileinfo fileinfo){
            UserState userState = UserState.getInstance(OssSynaService.this);
            HttpHelper httpHelper = HttpHelper.getInstance();
            String token = userState.getLoginData().getJzyToken();
            Log.i("ybyAndroid", "changeFilePath token:" + (TextUtils.isEmpty(token) ? "none" : "***"));
            if (!token.isEmpty()){
                final HashMap<String, String> params = userState.getBaseParm();
                params.put("ID",fileinfo.getFileid());
                // The new location sent is the parent's path ID, so the parent must already hold
                // its new value.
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
         * Its log messages describe the server-side delete of a file submitted from the recycle
         * bin.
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
    }
}
