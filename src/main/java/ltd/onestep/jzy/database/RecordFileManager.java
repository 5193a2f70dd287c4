/*
 * Keeps the in-memory tree of root classifies, classifies and sub classifies with their
 * recordings, and mirrors each change into RecordDbManager path, file and change records. It also
 * runs the login, payment, reward and task requests for the signed-in account. One lazily made
 * instance owns the shared vectors classifies, allfiles and alltrashes. reload rebuilds those
 * vectors on an AsyncTask worker from the database and the account folder, then onReloadComplete
 * broadcasts to the UI. Most edits follow one order: update the database row, queue or cancel a
 * DbChangeInfo entry, call setNeedSync, then update the in-memory lists. The account id chooses
 * the folder under account/ that every audio, text and info path resolves against.
 */
package ltd.onestep.jzy.database;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.JsonWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import ltd.onestep.jzy.MainApplication;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.AudioPlayer;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.common.RegexUtil;
import ltd.onestep.jzy.common.ToolUtils;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.models.Classify;
import ltd.onestep.jzy.database.models.DbChangeInfo;
import ltd.onestep.jzy.database.models.DbFileinfo;
import ltd.onestep.jzy.database.models.DbOrderInfo;
import ltd.onestep.jzy.database.models.DbPathinfo;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.database.models.RootClassify;
import ltd.onestep.jzy.database.models.SubClassify;
import ltd.onestep.jzy.database.models.Userinfo;
import ltd.onestep.jzy.encoder.MP4TagLib;
import ltd.onestep.jzy.encoder.Taglib;
import ltd.onestep.jzy.networks.HttpHelper;
import ltd.onestep.jzy.userprofile.UserState;
import ltd.onestep.jzy.wxapi.wxLoginInfo;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class RecordFileManager {
    /**
     * Created on the first getInstance call; getInstance is synchronized on the class, so two
     * racing first calls cannot build two instances.
     */
    private static  RecordFileManager instance = null;
    /**
     * Set only by init and read by every resource, broadcast, path and database call here, so init
     * must run before the first such call.
     */
    private static Context mContext = null;
    /**
     * Current account id. Empty or null means signed out: getCurrentPath then uses the shared user
     * folder and new files get the local-only oss state.
     */
    private static String mAccount;

    public static int limitRecordTime;
    /**
     * Pending order and product ids read by WXPay and AliPay. checkOrder fills them from the saved
     * order, and each successful check sets both to null.
     */
    public String strOrderID = "";
    public String strProductID = "";

    /**
     * Only ids are kept. The getters below look them up in the live tree on every call, so after a
     * reload they return the rebuilt objects rather than stale ones.
     */
    private String currentRootClassifyid;
    private String currentClassifyid;
    private String currentSubClassifyid;

    /**
     * Read elsewhere through isNeedSync. Setting it true also broadcasts ACTION_OSS_CHANGED so
     * listeners can react at once; setting it false broadcasts nothing.
     */
    public boolean needSync = false;
    public void setNeedSync(boolean b){
        needSync = b;
        if(b){
            DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_OSS_CHANGED");
        }
    }
    public boolean isNeedSync(){
        return needSync;
    }
    public Long timeDiff = 0L;
    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance.
     * addDefaultClassify posts its failure messages through it because it can run on the reload
     * worker.
     */
    private Handler mHandler = new Handler();//用于提示msg用
    public static synchronized RecordFileManager getInstance(){
        if(instance == null){
            instance = new RecordFileManager();
        }
        return instance;
    }

    public static String getAccount() {
        return mAccount;
    }

    /**
     * Locked with writeUserinfo: the login thread makes the account's folder there while the main
     * thread may be here, between finding no such folder and moving the signed-out files into it.
     */
    public synchronized void setAccount(String account) {
        // defultNow is the signed-out folder account/user; its contents are handed to the first
        // account that signs in from the signed-out state.
        File defultPath = new File(getRootPath(),"account");
        File defultNow = new File(defultPath,"user");

        if(!TextUtils.isEmpty(account)) {
            // The literal account "defult" skips the database user id update; any other non-empty
            // id is written through updateUserID before the folders move.
            if(account.equals("defult") == false) {
                RecordDbManager.getInstance(getContext()).updateUserID(account);
            }
            // Migration runs only when switching from signed out to an account. Switching from one
            // account to another just replaces mAccount and leaves both folders as they are.
            if (TextUtils.isEmpty(mAccount)) {
                File accountPath = new File(defultPath, account);

                // The signed-out avatar is first renamed to <account>.jpg inside the user folder,
                // so it travels with the folder move below under the new account's name.
                File defultIcon = new File(defultNow, "user.jpg");
                try {
                    if (defultIcon.exists()) {
                        File newIcon = new File(defultNow, account + ".jpg");
                        FileUtils.moveFile(defultIcon, newIcon);
                        Log.i("ybyAndroid","move head:"+newIcon);
                    }
                    // With no folder for this account yet, the whole user folder is renamed to it.
                    // Otherwise only names the account folder lacks are moved in, so its existing
                    // files are never overwritten. The user folder is then deleted, which
                    // File.delete only manages if it is empty.
                    if (accountPath.exists() == false) {
                        FileUtils.moveDirectory(defultNow, accountPath);
                        Log.i("ybyAndroid","move all file");
                    } else {
                        for (File it : defultNow.listFiles()) {
                            File moveTo = new File(accountPath, it.getName());
                            if (moveTo.exists() == false) {
                                FileUtils.moveFileToDirectory(it, accountPath, true);
                                Log.i("ybyAndroid","move file:" + it.getName());
                            }
                        }
                        defultNow.delete();
                    }
                } catch (Exception ex) {
                    Log.e("ybyAndroid", "move file error:", ex);
                }
            }
            mAccount = account;
            // Any sign-in, with or without migration, marks the account as needing sync.
            setNeedSync(true);
        }else{
            // On sign-out the shared user folder is recreated, since a sign-in may have moved it
            // away entirely.
            if(defultNow.exists() == false){
                defultNow.mkdirs();
            }
            mAccount = account;
        }
        Log.i("ybyAndroid","setAccount:" + account);
    }

    /**
     * reload runs on an AsyncTask worker and onReloadComplete on the main thread afterwards. The
     * shared vectors are cleared and refilled near the end of the worker's run, and
     * ACTION_RELOAD_DONE marks the point where they hold the new tree.
     */
    public void beginReload(){
        new ReloadTask().execute();
    }

    public void setCurrentRootClassify(String rootClassify) {
        currentRootClassifyid = rootClassify;
    }

    /**
     * Resolution order: the stored id, then the select id saved in the account's .info.json, then
     * the first root in the sorted list. The stored id wins outright when it still resolves.
     * Falling back to the first root also writes its id back as the saved selection, so the same
     * root is chosen next time.
     */
    public RootClassify getCurrentRootClassfiy(){
        RootClassify currentRootClassify = null;
        if(!TextUtils.isEmpty(currentRootClassifyid)){
            currentRootClassify = findRootClassify(currentRootClassifyid);
        }
        if(currentRootClassify == null) {
            // An empty tree gets the default root, classify and sub chain first. addRootClassify
            // always appends to classifies, so get(0) below has an element.
            if(getAllRootClassify() == null || getAllRootClassify().size() == 0){
                addDefaultClassify();
            }

            Userinfo userinfo = getUserinfo();
            if(!TextUtils.isEmpty(userinfo.getSelectid())){
                for(RootClassify rootClassify : getAllRootClassify()){
                    if(rootClassify.getPathid().equals(userinfo.getSelectid())){
                        Log.d("reload", "上次选中了:" + rootClassify.getClsname());
                        currentRootClassify = rootClassify;
                        break;
                    }
                }
            }
            if(currentRootClassify == null) {
                Log.i("reload", "乱选一个");
                currentRootClassify = getAllRootClassify().get(0);

                if(currentRootClassify.getPathid() != null) {
                    userinfo.setSelectid(currentRootClassify.getPathid());
                    writeUserinfo(userinfo);
                }
            }
        }
        return currentRootClassify;
    }

    public void setCurrentSubClassify(String subClassify){
        currentSubClassifyid = subClassify;
    }

    /**
     * Returns null when the stored id matches no sub classify in the current tree.
     */
    public SubClassify getCurrentSubClassify(){
        return  findSubClassify(currentSubClassifyid);
    }

    public void setCurrentClassify(String classify){
        currentClassifyid = classify;
    }
    public Classify getCurrentClassify(){
        return findClassify(currentClassifyid);
    }

    /**
     * doInBackground does the slow database and disk work on a worker thread. onPostExecute runs
     * on the main thread only after it returns, so the done broadcasts always follow the rebuilt
     * lists.
     */
    private class ReloadTask extends AsyncTask<Void, Void, Void> {
        public ReloadTask() {
            super();
        }

        @Override
        protected Void doInBackground(Void... params) {
            reload();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onReloadComplete();
        }
    }

    private void test()
    {
    }

    /**
     * Returns <disk dir>/OneStep/jzy and creates it and its DefaultImg folder when missing. It
     * also restores any of the nine bundled images that are absent. Mkdir failures are only
     * logged, so the returned path may not exist. Every path helper goes through this, so each
     * call repeats the existence checks for all nine images.
     */
    public String getRootPath(){
        File root = new File(ToolUtils. getDiskDir(mContext),"/OneStep/jzy/");
        if(!root.exists()){
            if(!root.mkdirs()){
                Log.e("ybyAndroid","写目录失败:" + root.getAbsolutePath());
            }
        }
        File defImg = new File(root,"DefaultImg");
        if(!defImg.exists()){
            if(!defImg.mkdirs()){
                Log.e("ybyAndroid","写目录失败:" + defImg.getAbsolutePath());
            }
        }

        String[] imgs = {"DefaultImg/Cover0.jpg","DefaultImg/Cover1.jpg"
                ,"DefaultImg/Cover2.jpg"
                ,"DefaultImg/Cover3.jpg","DefaultImg/Cover4.jpg"
                ,"DefaultImg/Cover5.jpg"
                ,"DefaultImg/user.jpg"
                ,"DefaultImg/Cover_illegal.jpg","DefaultImg/Avatar_illegal.jpg"};

        // Each missing image is written from the resource id that Constants.getCoverID returns for
        // its relative path, so a deleted default image reappears on the next call.
        for (int i = 0; i < imgs.length; i++) {
            File outFile = new File(root, imgs[i]);
            if (outFile.exists() == false) {
                Integer defId = Constants.getCoverID(imgs[i]);
                ToolUtils.saveResourceToFile(getContext(), defId, outFile);
            }
        }

        return root.getAbsolutePath();
    }
    public Context getContext(){
        return mContext;
    }
    static public void init(Context ctx){
        mContext = ctx;
    }

    /**
     * Builds one root, one classify under it and one sub under that, all with save false so none
     * queues its own change record. A single STATUS_CREATE_ROOT change keyed by the sub's path id
     * is written at the end instead. removeRootClassify looks for exactly that pairing, sub id
     * plus create-root status, to recognise a default chain that was never synced.
     */
    public void addDefaultClassify() {
        Log.i("ybyAndroid","***添加默认文件柜addDefaultClassify***");
        RootClassify rootClassify = new RootClassify();
        rootClassify.setClsname(mContext.getResources().getString(R.string.rootfolder));
        // On failure the write-failed message is posted through mHandler, because this can run on
        // the reload worker, and the chain stops at that level.
        if(!addRootClassify(rootClassify, false)){
            mHandler.post(new Runnable() {
                public void run() {
                    DataBroadcast.showMessageWithResource(getContext(),R.string.alertWritefileFailed);
                }
            });
            return ;
        }

        Classify classify = new Classify();
        classify.setParent(rootClassify);
        if(!addClassify(classify, false)){
            mHandler.post(new Runnable() {
                public void run() {
                    DataBroadcast.showMessageWithResource(getContext(),R.string.alertWritefileFailed);
                }
            });
            return ;
        }

        SubClassify subClassify = new SubClassify();
        subClassify.setParent(classify);
        if(!addSubClassify(subClassify, false)){
            mHandler.post(new Runnable() {
                public void run() {
                    DataBroadcast.showMessageWithResource(getContext(),R.string.alertWritefileFailed);
                }
            });
            return ;
        }
        DbChangeInfo changeInfo = new DbChangeInfo();
        changeInfo.setFileid(subClassify.getPathid());
        changeInfo.setStatus(DbChangeInfo.STATUS_CREATE_ROOT);
        RecordDbManager.getInstance(getContext()).createChangeinfo(changeInfo);
    }

    /**
     * Gives the root a fresh 32-hex-digit id when it has none and defaults its cover. It creates
     * the TYPE_ROOT path row unless a row with that id exists, so reload can re-add roots named in
     * file tags without duplicating rows. With save true it also queues STATUS_CREATE_ROOT and
     * flags sync. The root is then appended to classifies, which is re-sorted newest first.
     */
    public boolean addRootClassify(RootClassify rootClassify, boolean save){
        if(TextUtils.isEmpty(rootClassify.getPathid())){
            String uuid = UUID.randomUUID().toString().replace("-",  "");
            rootClassify.setPathid(uuid);
        }
        if(TextUtils.isEmpty(rootClassify.getCovername())){
            rootClassify.setCoverfile("DefaultImg/user.jpg");
        }
        DbPathinfo pathinfo = RecordDbManager.getInstance(getContext()).getPathinfoWithID(rootClassify.getPathid(), DbPathinfo.TYPE_ROOT);
        // A lookup miss can come back as null or as a record with an empty id, so both count as
        // not found.
        if(pathinfo == null || TextUtils.isEmpty(pathinfo.getPathid())){
            pathinfo = new DbPathinfo();
            pathinfo.setPathid(rootClassify.getPathid());
            pathinfo.setPathname(rootClassify.getClsname());
            pathinfo.setPathtype(DbPathinfo.TYPE_ROOT);
            pathinfo.setPathcover(rootClassify.getCovername());
            RecordDbManager.getInstance(getContext()).createPathinfo(pathinfo);
        }

        if(save){
            DbChangeInfo changeinfo = new DbChangeInfo();
            changeinfo.setFileid(rootClassify.getPathid());
            changeinfo.setStatus(DbChangeInfo.STATUS_CREATE_ROOT);
            RecordDbManager.getInstance(getContext()).createChangeinfo(changeinfo);
            setNeedSync(true);
        }
        Log.i("ybyAndroid","addRootCls:" + rootClassify.getPathid());
        // Added to the live list even when the path row already existed; only the row creation is
        // skipped in that case.
        classifies.add(rootClassify);
        SortRootClassify();

        return true;
    }

    /**
     * Fills defaults before the row is made: a random id, the Cover0 image, a color string, the
     * localized default name and the current time. The parent root must already be set, because
     * both the row's parent id and the in-memory insert use getParent. The parent's list is then
     * re-sorted by file count, most files first.
     */
    public boolean addClassify(Classify classify, boolean save){
        if(TextUtils.isEmpty(classify.getPathid())){
            String uuid = UUID.randomUUID().toString().replace("-",  "");
            classify.setPathid(uuid);
        }
        if(TextUtils.isEmpty(classify.getCoverName())){
            classify.setCoverfile("DefaultImg/Cover0.jpg");
        }
        if(TextUtils.isEmpty(classify.getBgColor())){
            classify.setBgColor("#FF665C");
        }
        if(TextUtils.isEmpty(classify.getClsname())){
            classify.setClsname(getContext().getResources().getString(R.string.defaultclassify));
        }
        if(classify.getCreatetime() == null){
            classify.setCreatetime(new Date());
        }

        // Looked up by id and type, so an existing TYPE_CLS row for this id is reused rather than
        // duplicated.
        DbPathinfo pathinfo = RecordDbManager.getInstance(getContext()).getPathinfoWithID(classify.getPathid(),DbPathinfo.TYPE_CLS);


        if(pathinfo == null || TextUtils.isEmpty(pathinfo.getPathid())){
            pathinfo = new DbPathinfo();
            pathinfo.setPathid(classify.getPathid());
            pathinfo.setPathname(classify.getClsname());
            pathinfo.setPathtype(DbPathinfo.TYPE_CLS);
            pathinfo.setPathcover(classify .getCoverName());
            pathinfo.setPathcolor(classify .getBgColor());
            pathinfo.setParentid(classify.getParent().getPathid());
            RecordDbManager.getInstance(getContext()).createPathinfo(pathinfo);
        }
        // save true queues STATUS_CREATE_PATH. The default chain and the reload rebuild pass false
        // and write their own single change record.
        if(save) {
            DbChangeInfo changeinfo = new DbChangeInfo();
            changeinfo.setFileid(classify.getPathid());
            changeinfo.setStatus(DbChangeInfo.STATUS_CREATE_PATH);
            RecordDbManager.getInstance(getContext()).createChangeinfo(changeinfo);
            setNeedSync(true);
        }

        Log.i("ybyAndroid","addClassify:" + classify.getPathid());
        classify.getParent().getClassifies().add(classify);
        SortClassify(classify.getParent().getClassifies());
        return true;
    }

    /**
     * Same pattern one level down: an id and localized name default, a TYPE_SUB row carrying the
     * parent classify's id, and an optional STATUS_CREATE_SUB change. The sub is then inserted
     * into the parent's list, which is re-sorted newest first by create time. No create time is
     * set here, and subs with a null time compare equal to every other.
     */
    public boolean addSubClassify(SubClassify subClassify, boolean save){
        if(TextUtils.isEmpty(subClassify.getPathid())){
            String uuid = UUID.randomUUID().toString().replace("-",  "");
            subClassify.setPathid(uuid);
        }
        if(TextUtils.isEmpty(subClassify.getClsname())){
            subClassify.setClsname(getContext().getResources().getString(R.string.defaultsubclassify));
        }

        DbPathinfo pathinfo = RecordDbManager.getInstance(getContext()).getPathinfoWithID(subClassify.getPathid(),DbPathinfo.TYPE_SUB);
        if(pathinfo == null || TextUtils.isEmpty(pathinfo.getPathid())){
            pathinfo = new DbPathinfo();
            pathinfo.setPathid(subClassify.getPathid());
            pathinfo.setPathname(subClassify.getClsname());
            pathinfo.setPathtype(DbPathinfo.TYPE_SUB);
            pathinfo.setParentid(subClassify.getParent().getPathid());
            RecordDbManager.getInstance(getContext()).createPathinfo(pathinfo);
        }

        if(save) {
            DbChangeInfo changeinfo = new DbChangeInfo();
            changeinfo.setFileid(subClassify.getPathid());
            changeinfo.setStatus(DbChangeInfo.STATUS_CREATE_SUB);
            RecordDbManager.getInstance(getContext()).createChangeinfo(changeinfo);
            setNeedSync(true);
        }

        Log.i("ybyAndroid","addSubClassify:" + subClassify.getPathid());
        subClassify.getParent().getSubClassifies().add(subClassify);
        SortSubclassify(subClassify.getParent().getSubClassifies());
        return true;
    }

    /**
     * Refuses, with a message and false, while the root or its trash holds files, or when it is
     * the only root. A root that still has its single classify and sub, with an unsent create
     * record, is erased locally with no delete record. Otherwise every classify is removed, which
     * queues their deletes, then STATUS_DELETE_ROOT is queued before the root leaves the list and
     * the database. A null root counts as already removed.
     */
    public boolean removeRootClassify(RootClassify currentRootClassify) {
        if(currentRootClassify == null){
            return true;
        }
        if(currentRootClassify.getFilesCount()> 0){
            DataBroadcast.showMessage(getContext(), getContext().getResources().getString(R.string.cantdeleterootcls));
            return false;
        }
        if(currentRootClassify.getTrashFilesCount() > 0){
            DataBroadcast.showMessage(getContext(), getContext().getResources().getString(R.string.cantdeleterootcls2));
            return false;
        }
        if(classifies.size() == 1){
            DataBroadcast.showMessage(getContext(), getContext().getResources().getString(R.string.cantdeletelastrootcls));
            return false;
        }
        if(currentRootClassify.getClassifies().size() == 1){
            Classify current = currentRootClassify.getClassifies().get(0);
            if(current.getSubClassifies().size() ==1){
                SubClassify cursub = current.getSubClassifies().get(0);
                //若改文件化到目前没空上传到服务器
                DbChangeInfo localinfo = RecordDbManager.getInstance(getContext()).getChangeWithStatus(
                        cursub.getPathid(),
                        DbChangeInfo.STATUS_CREATE_ROOT,
                        DbChangeInfo.STATUS_DELETE_ROOT);
                // The lookup returns a record whose file id is empty when nothing matches. A
                // non-empty id means the chain's create was never uploaded, so dropping that entry
                // and the three path rows leaves nothing for the server to delete.
                if(!TextUtils.isEmpty(localinfo.getFileid())){
                    RecordDbManager.getInstance(getContext()).deleteChangeinfo(localinfo.getId());

                    RecordDbManager.getInstance(getContext()).deletePathinfo(currentRootClassify.getPathid(), DbPathinfo.TYPE_ROOT);
                    RecordDbManager.getInstance(getContext()).deletePathinfo(cursub.getPathid(), DbPathinfo.TYPE_SUB);
                    RecordDbManager.getInstance(getContext()).deletePathinfo(current.getPathid(), DbPathinfo.TYPE_CLS);
                        classifies.remove(currentRootClassify);
                        return true;
                }
            }
        }
        // Walks from the end because removeClassify deletes from this same list, and going
        // backwards keeps the remaining indexes valid. Passing true skips the unsynced shortcut so
        // each classify gets a proper delete. A refusal stops here, and classifies already removed
        // stay removed.
        for(int i = currentRootClassify.getClassifies().size(); i > 0; i--){
            String subid = currentRootClassify.getClassifies().get(i - 1).getPathid();
            if(!removeClassify(subid,true)){
                return false;
            }
        }

        DbChangeInfo changeinfo = new DbChangeInfo();
        changeinfo.setFileid(currentRootClassify.getPathid());
        changeinfo.setStatus(DbChangeInfo.STATUS_DELETE_ROOT);
        RecordDbManager.getInstance(getContext()).createChangeinfo(changeinfo);
        setNeedSync(true);

        classifies.remove(currentRootClassify);
        RecordDbManager.getInstance(getContext()).deletePathinfo(currentRootClassify.getPathid(), DbPathinfo.TYPE_ROOT);
        return true;
    }

    /**
     * Same file and trash checks at classify level; an id that is not in the tree counts as
     * already removed. With deleRoot false, a classify whose single sub still has a pending
     * STATUS_CREATE_PATH entry keyed by that sub's id is dropped locally with no delete record.
     * Otherwise every sub is removed back to front, then STATUS_DELETE_PATH is queued for the
     * classify.
     */
    public boolean removeClassify(String clsid,boolean deleRoot){
        Classify currentClassify = findClassify(clsid);
        if(currentClassify == null){
            return true;
        }
        if(currentClassify.getFilesCount() > 0){
            DataBroadcast.showMessage(getContext(), getContext().getResources().getString(R.string.cantdeletecls));
            return false;
        }
        if(currentClassify.getTrashFilesCount() > 0){
            DataBroadcast.showMessage(getContext(), getContext().getResources().getString(R.string.cantdeletecls2));
            return false;
        }

        if(!deleRoot && currentClassify.getSubClassifies().size() == 1){
            SubClassify cursub = currentClassify.getSubClassifies().get(0);
            //若改文件化到目前没空上传到服务器
            DbChangeInfo localinfo = RecordDbManager.getInstance(getContext()).getChangeWithStatus(
                    cursub.getPathid(),
                    DbChangeInfo.STATUS_CREATE_PATH,
                    DbChangeInfo.STATUS_DELETE_PATH);
            if(!TextUtils.isEmpty(localinfo.getFileid())) {
                RecordDbManager.getInstance(getContext()).deleteChangeinfo(localinfo.getId());
                RecordDbManager.getInstance(getContext()).deletePathinfo(cursub.getPathid(), DbPathinfo.TYPE_SUB);
                RecordDbManager.getInstance(getContext()).deletePathinfo(currentClassify.getPathid(), DbPathinfo.TYPE_CLS);
                currentClassify.getParent().getClassifies().remove(currentClassify);
                return true;
            }
        }
        // Passing true lets the last sub go too, since the whole classify is being removed; a
        // refusal for any sub aborts with false.
        for(int i = currentClassify.getSubClassifies().size(); i > 0; i--){
            String subid = currentClassify.getSubClassifies().get(i-1).getPathid();
            if(!removeSubClassify(subid,true)){
                return false;
            }
        }

        DbChangeInfo changeinfo = new DbChangeInfo();
        changeinfo.setFileid(clsid);
        changeinfo.setStatus(DbChangeInfo.STATUS_DELETE_PATH);
        RecordDbManager.getInstance(getContext()).createChangeinfo(changeinfo);
        setNeedSync(true);

        RecordDbManager.getInstance(getContext()).deletePathinfo(currentClassify.getPathid(), DbPathinfo.TYPE_CLS);
        currentClassify.getParent().getClassifies().remove(currentClassify);
        return true;
    }

    /**
     * Refuses while the sub has live files or trash. It also refuses when this is its classify's
     * last sub, unless deleCls says the whole classify is going. The sub always leaves its
     * parent's list and its path row is deleted once the checks pass.
     */
    public boolean removeSubClassify(String subid,boolean deleCls){
        SubClassify currentSubClassify = findSubClassify(subid);
        if(currentSubClassify == null){
            return true;
        }
        if(currentSubClassify.getFiles().size() > 0){
            DataBroadcast.showMessage(getContext(),getContext().getResources().getString(R.string.cantdeletesubcls));
            return false;
        }

        if(currentSubClassify.getTrashs().size() > 0){
            DataBroadcast.showMessage(getContext(), getContext().getResources().getString(R.string.cantdeletesubcls2));
            return false;
        }

        if(!deleCls && currentSubClassify.getParent().getSubClassifies().size() == 1){
            DataBroadcast.showMessage(getContext(),getContext().getResources().getString(R.string.cantdeletelastsubcls));
            return false;
        }

        DbChangeInfo status = RecordDbManager.getInstance(getContext()).getChangeWithStatus(currentSubClassify.getPathid(),
                DbChangeInfo.STATUS_CREATE_SUB,
                DbChangeInfo.STATUS_DELETE_SUB);
        // An empty file id means no create is pending, so the returned blank record is filled in
        // as the STATUS_DELETE_SUB entry and sync is flagged. A pending create is simply
        // cancelled, since the server never received the sub.
        if(TextUtils.isEmpty(status.getFileid())) {
            status.setFileid(currentSubClassify.getPathid());
            status.setStatus(DbChangeInfo.STATUS_DELETE_SUB);
            RecordDbManager.getInstance(getContext()).createChangeinfo(status);
            setNeedSync(true);
        }else{
            RecordDbManager.getInstance(getContext()).deleteChangeinfo(status.getId());
        }

        currentSubClassify.getParent().getSubClassifies().remove(currentSubClassify);
        RecordDbManager.getInstance(getContext()).deletePathinfo(subid, DbPathinfo.TYPE_SUB);
        return true;
    }

    //添加音频文件
    public boolean addFile(Fileinfo fileinfo) {
        // Duplicates are looked for in allfiles only, by equals, and return false. The parent's
        // files and trash vectors are created on first use. The file goes to the head of the list
        // that matches its state, which keeps newest-first order without sorting, and its parent
        // becomes the current sub classify.
        for(Fileinfo it : allfiles){
            if(it.equals(fileinfo)){
                return false;
            }
        }
        if(fileinfo.getParent().getFiles() == null) {
            Vector<Fileinfo> fileinfos = new Vector<>();
            fileinfo.getParent().setFiles(fileinfos);
        }
        if(fileinfo.getParent().getTrashs() == null) {
            Vector<Fileinfo> trashs = new Vector<>();
            fileinfo.getParent().setTrashs(trashs);
        }
        if(fileinfo.getStatus() == Fileinfo.FILE_STATE_TRASH) {
            fileinfo.getParent().getTrashs().add(0, fileinfo);
            alltrashes.add(0,fileinfo);
        } else {
            fileinfo.getParent().getFiles().add(0, fileinfo);
            allfiles.add(0,fileinfo);
        }
        RecordFileManager.getInstance().setCurrentSubClassify(fileinfo.getParent().getPathid());
        fileinfo.getParent().logFile("addFile");
        return true;
    }

    /**
     * Moves a live recording to trash. Playback stops if this is the playing file. The row is
     * marked STATUS_RECYCLE and a STATUS_RECYCLE change is queued, then the object moves from
     * files to the head of trash in both its sub and the global lists.
     */
    public void deleteFile(Fileinfo fileinfo) {
        Log.e("ybyAndroid",fileinfo.getFullName());
        AudioPlayer player = AudioPlayer.getInstance(mContext);
        boolean needPlay = false;
        if(player.getCurrentPlayFile() == fileinfo){
            player.StopPlay();
            needPlay = true;
        }

        //update Db
        DbFileinfo dbFileinfo = fileinfo.getDbFileInfo();
        dbFileinfo.setStatus(DbFileinfo.STATUS_RECYCLE);
        dbFileinfo.updateDbInfo();

        DbChangeInfo changeinfo = new DbChangeInfo();
        changeinfo.setFileid(fileinfo.getFileid());
        changeinfo.setCreatetime(new Date());
        changeinfo.setStatus(DbChangeInfo.STATUS_RECYCLE);
        RecordDbManager.getInstance(getContext()).createChangeinfo(changeinfo);

        // update fileinfo
        fileinfo.setStatus(Fileinfo.FILE_STATE_TRASH);
        fileinfo.getParent().getTrashs().add(0,fileinfo);
        fileinfo.getParent().getFiles().remove(fileinfo);

        // When the trashed file was playing, the playlist is reset to the parent's remaining live
        // files at index 0.
        if(needPlay){
            player.setPlayList(fileinfo.getParent().getFiles(),0);

        }
        alltrashes.add(0,fileinfo);
        allfiles.remove(fileinfo);
        Log.e("ybyAndroid","删除完成："+fileinfo.getFullName());
    }

    /**
     * Brings a trashed file back under a name that is unique among its sub's live files; e.g.
     * "memo" becomes "memo1" when a live "memo" exists. A forced rename queues STATUS_CHANGE_NAME
     * unless getCreateFileAndOtherStatus already returns an entry.
     */
    public void restoreFile(Fileinfo fileinfo) {
        String finalname = fileinfo.getFilename();
        if(true){
            String name = fileinfo.getFilename();
            name = getNewName(name,fileinfo.getParent());

            if(name.equals(finalname) == false){ //需要改名字
                finalname = name;
                DbChangeInfo changeInfo = RecordDbManager.getInstance(getContext()).getCreateFileAndOtherStatus(fileinfo.getFileid(),
                        DbChangeInfo.STATUS_CHANGE_NAME);
                if(TextUtils.isEmpty(changeInfo.getFileid())){
                    changeInfo.setFileid(fileinfo.getFileid());
                    changeInfo.setCreatetime(new Date());
                    changeInfo.setStatus(DbChangeInfo.STATUS_CHANGE_NAME);
                    RecordDbManager.getInstance(getContext()).createChangeinfo(changeInfo);
                }
            }
        }

        //update DB
        DbFileinfo dbFileinfo = fileinfo.getDbFileInfo();
        dbFileinfo.setFilename(finalname + fileinfo.getExt());
        dbFileinfo.setStatus(DbFileinfo.STATUS_NOLMAL);
        dbFileinfo.updateDbInfo();
        // A pending STATUS_RECYCLE entry is cancelled, so a delete and restore made between syncs
        // sends nothing. Without one, STATUS_RESTORE is queued and sync is flagged.
        DbChangeInfo changeInfo = RecordDbManager.getInstance(getContext()).getChangeWithStatus(fileinfo.getFileid(),
                DbChangeInfo.STATUS_RECYCLE,
                DbChangeInfo.STATUS_RECYCLE);
        if(TextUtils.isEmpty(changeInfo.getFileid())){
            changeInfo.setFileid(fileinfo.getFileid());
            changeInfo.setCreatetime(new Date());
            changeInfo.setStatus(DbChangeInfo.STATUS_RESTORE);
            RecordDbManager.getInstance(getContext()).createChangeinfo(changeInfo);
            setNeedSync(true);
        }else{
            RecordDbManager.getInstance(getContext()).deleteChangeinfo(changeInfo.getId());
        }

        //update ui
        fileinfo.setFilename(finalname);
        fileinfo.setStatus(Fileinfo.FILE_STATE_NOMAL);
        fileinfo.getParent().getFiles().add(0,fileinfo);
        fileinfo.getParent().getTrashs().remove(fileinfo);
        //update all list
        allfiles.add(0,fileinfo);
        alltrashes.remove(fileinfo);
    }

    /**
     * Permanently deletes a trashed file. The row is marked STATUS_DELETE; a pending STATUS_NEW
     * entry is cancelled because the file never reached the server, and otherwise STATUS_DELETE is
     * queued. The file then leaves both trash lists, and its sibling <fileid>.jpg, <fileid>.txt
     * and the audio file itself are deleted. Failed deletes are only logged.
     */
    public void removeFile(Fileinfo fileinfo) {
        //delete DB
        DbFileinfo dbFileinfo = fileinfo.getDbFileInfo();
        dbFileinfo.setStatus(DbFileinfo.STATUS_DELETE);
        dbFileinfo.updateDbInfo();

        DbChangeInfo changeInfo = RecordDbManager.getInstance(getContext()).getChangeWithStatus(fileinfo.getFileid(),
                DbChangeInfo.STATUS_NEW,
                DbChangeInfo.STATUS_NEW);
        if(TextUtils.isEmpty(changeInfo.getFileid())){
            changeInfo.setFileid(fileinfo.getFileid());
            changeInfo.setStatus(DbChangeInfo.STATUS_DELETE);
            RecordDbManager.getInstance(getContext()).createChangeinfo(changeInfo);
            setNeedSync(true);
        }else{
            // Pending entries are removed here by file id through deleteChangeinfoWithID rather
            // than by row id.
            RecordDbManager.getInstance(getContext()).deleteChangeinfoWithID(changeInfo.getFileid());
        }

        //delete UI List
        fileinfo.getParent().getTrashs().remove(fileinfo);
        alltrashes.remove(fileinfo);

        //delete other tmp file
        String path = fileinfo.getFile().getAbsolutePath().substring(0,
                fileinfo.getFile().getAbsolutePath().lastIndexOf("/")+1);
        File localfile2 = new File(path + fileinfo.getFileid() + ".jpg");
        if(localfile2.exists()) {
            boolean delete = localfile2.delete();
            Log.i("ybyAndroid","删除缩略图 :" + delete + "," + localfile2.getAbsolutePath());
        }

        File localfile3 = new File(path + fileinfo.getFileid() + ".txt");
        if(localfile3.exists()){
            boolean delete = localfile3.delete();
            Log.i("ybyAndroid","删除转换后的文本文件 :" + delete + "," + localfile3.getAbsolutePath());
        }

        File file = fileinfo.getFile();
        if(file.exists()){
            boolean delete = file.delete();
            Log.i("ybyAndroid","删除源文件 :" + delete + "," + file.getAbsolutePath());
        }
    }

    //生成文件
    public String createFile(String temppath, String filename, String ext, SubClassify subClassify) {
        // Turns a finished temp recording into a stored file. It looks for <temppath><ext> in the
        // current account folder, then for <subid>.<temppath><ext>, and renames the file found to
        // <new id><ext>. Returns null and shows a dialog when neither exists. The new id is
        // returned even if the rename did not happen; in that case nothing is saved.
        String fileid = UUID.randomUUID().toString().replace("-", "");

        File tempFile = new File(getCurrentPath(),temppath+ ext );
        // Resolves the sub again by id so the new file attaches to the object in the live tree,
        // not a possibly stale copy held by the caller.
        SubClassify currentSubClassify = RecordFileManager.getInstance().findSubClassify(subClassify.getPathid());
        currentSubClassify.logFile("createFile");
        if(!tempFile.exists()){
            tempFile = new File(getCurrentPath(),currentSubClassify.getPathid() + "." + temppath + ext );
            if(!tempFile.exists()){
                Log.e("ybyAndroid","Create File Error:文件不存在");
                DataBroadcast.showDialog(getContext(), tempFile.getName()+" 文件不存在");
                return null;
            }
        }

        File newFile = new File(getCurrentPath(), fileid + ext);
        try {
            // File.renameTo reports failure through its return value, not an exception, so the
            // newFile.exists check below is what decides whether anything is saved.
            tempFile.renameTo(newFile);
            Log.e("ybyAndroid","move file 完成:" + tempFile.getAbsolutePath() + " , 目标："+ newFile.getAbsolutePath());
        }catch(Exception ex){
            Log.e("ybyAndroid","move file error:",ex);
        }

        if (newFile.exists()){
            saveInfoToDB(filename, ext, currentSubClassify, fileid, newFile.length());
        }

        return fileid;
    }
    /**
     * Builds the in-memory Fileinfo, local-only when signed out and need-upload when signed in,
     * and adds it through addFile. It then writes the DbFileinfo row and a STATUS_NEW change,
     * flags sync, broadcasts ACTION_SUBCLSCHANGED, tags the audio file and asks the upload service
     * to start. Upload start errors are logged without undoing the save. Any earlier exception
     * skips the remaining steps.
     */
    public void saveInfoToDB(String filename, String ext, SubClassify subClassify, String fileid, long len){
        try {
            Fileinfo fileinfo = new Fileinfo();
            fileinfo.setCreatetime(new Date());
            fileinfo.setParent(subClassify);
            fileinfo.setFilename(filename);
            fileinfo.setFileid(fileid);
            fileinfo.setExt(ext);
            fileinfo.setTextPath(new File(getCurrentPath(), fileid + ".txt").getAbsolutePath());
            fileinfo.setOsssize(len);
            fileinfo.setCurrentsize(len);
            if(TextUtils.isEmpty(getAccount())){
                fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_LOCAL);
            }else{
                fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_NEED_UPLOAD);
            }
            addFile(fileinfo);

            // save DbFileInfo
            DbFileinfo dbFileinfo = new DbFileinfo();
            dbFileinfo.setCreatetime(fileinfo.getCreatetime());
            dbFileinfo.setFileid(fileid);
            // The row stores the name with its extension while Fileinfo keeps name and ext apart;
            // reload splits them again at the last dot.
            dbFileinfo.setFilename(filename + ext);
            dbFileinfo.setPathid(subClassify.getPathid());
            dbFileinfo.setPathname(subClassify.getClsname());
            dbFileinfo.setAcctid(getAccount());
            dbFileinfo.setAcctname(getUserName());
            dbFileinfo.setFilesize(len);
            dbFileinfo.setStatus(DbFileinfo.STATUS_NOLMAL);
            dbFileinfo.setCovername(subClassify.getParent().getCoverName());
            RecordDbManager.getInstance(getContext()).createFileinfo(dbFileinfo);

            DbChangeInfo changeinfo = new DbChangeInfo();
            changeinfo.setFileid(fileid);
            changeinfo.setCreatetime(new Date());
            changeinfo.setStatus(DbChangeInfo.STATUS_NEW);
            RecordDbManager.getInstance(getContext()).createChangeinfo(changeinfo);
            setNeedSync(true);

            DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_SUBCLSCHANGED");
            setFileTag(fileinfo);
            Log.i("ybyAndroid","**************保存文件到数据库完成:" + filename + "，文件大小：" + len);
            try {
                MainActivity.mInstance.ossService.beginUpload(fileinfo.getFileid());
            }catch(Exception ex){
                Log.e("ybyAndroid",ex.getMessage());
            }
        }catch(Exception ex){
            Log.e("ybyAndroid","Create File Error:",ex);
        }
    }

    /**
     * Renames the path row and the object and calls resetFilesTag on it. With save true it queues
     * STATUS_RENAME_SUB only if no create or rename entry is already pending for this id, so at
     * most one such entry waits per sub. setNeedSync runs with save true even when no new entry
     * was written. An unknown id shows the change-error message.
     */
    public void renameSubClassic(String pathid,String newName,boolean save){
        SubClassify subClassify = findSubClassify(pathid);
        if(subClassify != null && !TextUtils.isEmpty(subClassify.getPathid())){
            DbPathinfo pathinfo = RecordDbManager.getInstance(getContext()).getPathinfoWithID(subClassify.getPathid(),DbPathinfo.TYPE_SUB);
            pathinfo.setPathname(newName);
            RecordDbManager.getInstance(getContext()).savePathinfo(pathinfo);

            subClassify.setClsname(newName);
            subClassify.resetFilesTag();

            if(save) {
                DbChangeInfo changeInfo = RecordDbManager.getInstance(getContext()).getChangeWithStatus(subClassify.getPathid(),
                        DbChangeInfo.STATUS_CREATE_SUB,
                        DbChangeInfo.STATUS_RENAME_SUB);
                if(TextUtils.isEmpty(changeInfo.getFileid())) {
                    changeInfo.setFileid(subClassify.getPathid());
                    changeInfo.setStatus(DbChangeInfo.STATUS_RENAME_SUB);
                    RecordDbManager.getInstance(getContext()).createChangeinfo(changeInfo);
                }
                setNeedSync(true);
            }
            DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_SUBCLSCHANGED", pathid);
        }else{
            DataBroadcast.showMessage(getContext(), getContext().getResources().getString(R.string.changeerror));
        }
    }

    /**
     * Same flow for a classify. The color is stored with its '#' removed, so "#FF665C" is saved as
     * "FF665C". It queues STATUS_RENAME_PATH and broadcasts ACTION_CLSCHANGED; colorid must be
     * non-null.
     */
    public void renameClassic(String pathid, String newName, String colorid, boolean save){
        Classify Classify = findClassify(pathid);
        if(Classify != null && !TextUtils.isEmpty(Classify.getPathid())){
            Classify.setClsname(newName);
            Classify.setBgColor(colorid.replace("#",""));
            Classify.resetFilesTag();

            DbPathinfo pathinfo = RecordDbManager.getInstance(getContext()).getPathinfoWithID(Classify.getPathid(),DbPathinfo.TYPE_CLS);
            pathinfo.setPathname(newName);
            pathinfo.setPathcolor(Classify.getBgColor());
            RecordDbManager.getInstance(getContext()).savePathinfo(pathinfo);
            if(save) {
                DbChangeInfo changeinfo = RecordDbManager.getInstance(getContext()).getChangeWithStatus(Classify.getPathid(),
                        DbChangeInfo.STATUS_CREATE_PATH,
                        DbChangeInfo.STATUS_RENAME_PATH);
                if(TextUtils.isEmpty(changeinfo.getFileid())) {
                    changeinfo.setFileid(Classify.getPathid());
                    changeinfo.setStatus(DbChangeInfo.STATUS_RENAME_PATH);
                    RecordDbManager.getInstance(getContext()).createChangeinfo(changeinfo);
                }
                setNeedSync(true);
            }
            DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_CLSCHANGED", pathid);
        }else{
            DataBroadcast.showMessage(getContext(), getContext().getResources().getString(R.string.changeerror));
        }
    }

    /**
     * Same flow for a root, with STATUS_RENAME_ROOT and the ACTION_ROOTCLSCHANGED broadcast.
     */
    public void renameRootClassic(String pathid,String newName,boolean save){
        RootClassify rootClassify = findRootClassify(pathid);
        if(rootClassify != null && !TextUtils.isEmpty(rootClassify.getPathid())){
            rootClassify.setClsname(newName);
            rootClassify.resetFilesTag();
            DbPathinfo pathinfo = RecordDbManager.getInstance(getContext()).getPathinfoWithID(rootClassify.getPathid(),DbPathinfo.TYPE_ROOT);
            pathinfo.setPathname(rootClassify.getClsname());
            RecordDbManager.getInstance(getContext()).savePathinfo(pathinfo);

            if(save) {
                DbChangeInfo changeInfo = RecordDbManager.getInstance(getContext()).getChangeWithStatus(rootClassify.getPathid(),
                        DbChangeInfo.STATUS_CREATE_ROOT,
                        DbChangeInfo.STATUS_RENAME_ROOT);
                if(TextUtils.isEmpty(changeInfo.getFileid())) {
                    changeInfo.setFileid(rootClassify.getPathid());
                    changeInfo.setStatus(DbChangeInfo.STATUS_RENAME_ROOT);
                    RecordDbManager.getInstance(getContext()).createChangeinfo(changeInfo);
                }
                setNeedSync(true);
            }
            DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_ROOTCLSCHANGED", pathid);
        }else{
            DataBroadcast.showMessage(getContext(), getContext().getResources().getString(R.string.changeerror));
        }
    }

    /**
     * Cover paths containing DefaultImg are kept as given; any other is cut to its last segment,
     * so /x/y/abc.jpg becomes abc.jpg. pathid must name an existing classify. Unlike the rename
     * methods no broadcast is sent, and sync is flagged only when a new STATUS_COVER_PATH entry is
     * written.
     */
    public void changeClassicCover(String pathid, String coverpath,boolean save){
        Classify Classify = findClassify(pathid);
        if(coverpath.indexOf("DefaultImg") < 0) {
            String[] paths = coverpath.split("/");
            coverpath = paths[paths.length - 1];
        }
        Classify.setCoverfile(coverpath);
        Classify.resetFilesTag();

        DbPathinfo pathinfo = RecordDbManager.getInstance(getContext()).getPathinfoWithID(Classify.getPathid(),DbPathinfo.TYPE_CLS);
        pathinfo.setPathcover(Classify.getCoverName());
        RecordDbManager.getInstance(getContext()).savePathinfo(pathinfo);
        if(save) {
            DbChangeInfo changeinfo = RecordDbManager.getInstance(getContext()).getChangeWithStatus(Classify.getPathid(),
                    DbChangeInfo.STATUS_CREATE_PATH,
                    DbChangeInfo.STATUS_COVER_PATH);
            if (TextUtils.isEmpty(changeinfo.getFileid())) {
                changeinfo.setFileid(Classify.getPathid());
                changeinfo.setStatus(DbChangeInfo.STATUS_COVER_PATH);
                RecordDbManager.getInstance(getContext()).createChangeinfo(changeinfo);
                setNeedSync(true);
            }
        }
    }

    /**
     * Same cover trimming for a root that is passed in directly. The row stores the trimmed name,
     * and STATUS_COVER_ROOT is queued only when no create or cover entry is pending.
     */
    public void changeRootClassicCover(RootClassify rootClassify, String coverpath,boolean save){
        if(coverpath.indexOf("DefaultImg") < 0) {
            String[] paths = coverpath.split("/");
            coverpath = paths[paths.length - 1];
        }
        rootClassify.setCoverfile(coverpath);

        DbPathinfo pathinfo = RecordDbManager.getInstance(getContext()).getPathinfoWithID(rootClassify.getPathid(),DbPathinfo.TYPE_ROOT);
        pathinfo.setPathcover(coverpath);
        RecordDbManager.getInstance(getContext()).savePathinfo(pathinfo);

        if(save) {
            DbChangeInfo changeInfo = RecordDbManager.getInstance(getContext()).getChangeWithStatus(rootClassify.getPathid(),
                    DbChangeInfo.STATUS_CREATE_ROOT,
                    DbChangeInfo.STATUS_COVER_ROOT);
            if (TextUtils.isEmpty(changeInfo.getFileid())) {
                changeInfo.setFileid(rootClassify.getPathid());
                changeInfo.setStatus(DbChangeInfo.STATUS_COVER_ROOT);
                RecordDbManager.getInstance(getContext()).createChangeinfo(changeInfo);
                setNeedSync(true);
            }
        }
    }

    /**
     * Renames in memory and in the row, the row only if it has a file id. It queues
     * STATUS_CHANGE_NAME unless getCreateFileAndOtherStatus returns an entry, then rewrites the
     * file's tags and broadcasts ACTION_FILECHANGED. Any exception, including an id that findFile
     * cannot resolve, shows the change-error message.
     */
    public void renameFile(String fileid, String filename) {
        try {
            Fileinfo fileinfo = findFile(fileid);
            fileinfo.setFilename(filename);

            DbFileinfo dbFileinfo = fileinfo.getDbFileInfo();
            if(dbFileinfo.getFileid() != null) {
                dbFileinfo.setFilename(filename + fileinfo.getExt());
                dbFileinfo.updateDbInfo();
            }

            DbChangeInfo changeInfo = RecordDbManager.getInstance(getContext()).getCreateFileAndOtherStatus(fileid,
                    DbChangeInfo.STATUS_CHANGE_NAME);
            if(TextUtils.isEmpty(changeInfo.getFileid())){
                changeInfo.setFileid(fileinfo.getFileid());
                changeInfo.setCreatetime(new Date());
                changeInfo.setStatus(DbChangeInfo.STATUS_CHANGE_NAME);
                RecordDbManager.getInstance(getContext()).createChangeinfo(changeInfo);
                setNeedSync(true);
            }

            setFileTag(fileinfo);
            DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_FILECHANGED", fileid);
        } catch (Exception ex) {
            Log.e("ybyAndroid","RenameFile error:", ex);
            DataBroadcast.showMessageWithResource(getContext(), R.string.changeerror);
        }
    }



    //检查文件是否存在
    public boolean checkFileExist(String filename, SubClassify subClassify) {
        // Exact, case-sensitive comparison against live files only; names of trashed files do not
        // count as taken.
        for (Fileinfo it: subClassify.getFiles()) {
            if (it.getFilename().equals(filename)) {
                return true;
            }
        }
        return false;
    }

    //检查是否重名
    public String getNewName(String name, SubClassify subClassify) {
        // Appends 1, 2, 3 and so on to the original base until no live file in the sub uses the
        // result. With "a" and "a1" taken it returns "a2"; suffixes replace each other rather than
        // stacking into "a12".
        String finalname = name;
        int count = 1;
        while(checkFileExist(finalname,subClassify) == true){
            finalname = name + count;
            count++;
        }
        return finalname;
    }

    /**
     * Moves a live file to another sub. It stops the file if it is playing, picks a free name in
     * the target, updates the database row, and queues path and name changes when needed. It then
     * moves the object between sub lists and rewrites its tags. Moving a file to its current
     * parent does nothing, and allfiles is untouched because the file stays live.
     */
    public void moveFileTo(Fileinfo fileinfo, SubClassify subClassify) {
        if(fileinfo.getParent() == subClassify){
            return;//不用移动
        }
        boolean needPlay = false;

        AudioPlayer player = AudioPlayer.getInstance(mContext);
        if(player.getCurrentPlayFile() == fileinfo){
            player.StopPlay();
            needPlay = true;
        }

        String finalname = getNewName(fileinfo.getFilename(),subClassify);

        //update DB
        DbFileinfo fileinfo1 = RecordDbManager.getInstance(getContext()).getFileinfoWithID(fileinfo.getFileid());
        fileinfo1.setPathid(subClassify.getPathid());
        fileinfo1.setPathname(subClassify.getClsname());
        fileinfo1.setFilename(finalname + fileinfo.getExt());
        fileinfo1.updateDbInfo();

        DbChangeInfo base = RecordDbManager.getInstance(getContext()).getCreateFileAndOtherStatus(fileinfo.getFileid(),
                DbChangeInfo.STATUS_CHANGE_PATH);
        // Change records are written only when getCreateFileAndOtherStatus returns a blank record
        // for STATUS_CHANGE_PATH; sync is flagged only in that case.
        if(TextUtils.isEmpty(base.getFileid())){
            base.setFileid(fileinfo.getFileid());
            base.setCreatetime(new Date());
            base.setStatus(DbChangeInfo.STATUS_CHANGE_PATH);
            RecordDbManager.getInstance(getContext()).createChangeinfo(base);

            // A name change is queued only when none is pending and the target forced a new name;
            // e.g. moving "a" into a sub that already has "a" renames it "a1" and queues both
            // entries.
            if(TextUtils.isEmpty(RecordDbManager.getInstance(getContext()).getCreateFileAndOtherStatus(fileinfo.getFileid(),
                    DbChangeInfo.STATUS_CHANGE_NAME).getFileid())){
                if(!finalname.equals(fileinfo.getFilename())) { //需要更新文件名
                    DbChangeInfo changeInfo = new DbChangeInfo();
                    changeInfo.setFileid(fileinfo.getFileid());
                    changeInfo.setCreatetime(new Date());
                    changeInfo.setStatus(DbChangeInfo.STATUS_CHANGE_NAME);
                    RecordDbManager.getInstance(getContext()).createChangeinfo(changeInfo);
                }
            }

            setNeedSync(true);
        }

        fileinfo.setFilename(finalname);
        // Removed from the old parent before the playlist reset, so the reset list no longer
        // contains the moved file.
        fileinfo.getParent().getFiles().remove(fileinfo);
        if (needPlay) {
            player.setPlayList(fileinfo.getParent().getFiles(), 0);
        }

        // Appended at the end, unlike addFile's insert at the head, so the target keeps
        // newest-first order only after a later sort or reload.
        subClassify.getFiles().add(fileinfo);
        fileinfo.setParent(subClassify);

        setFileTag(fileinfo);
    }

    /**
     * Linear search over the roots; rootClsid must be non-null because equals is called on it.
     * Returns null when no root has that id.
     */
    public RootClassify findRootClassify(String rootClsid) {
        for (RootClassify it : classifies) {
            if (rootClsid.equals(it.getPathid())) {
                return it;
            }
        }
        return null;
    }

    /**
     * Searches the classifies of every root and returns the first id match or null; clsid must be
     * non-null.
     */
    public Classify findClassify(String clsid) {
        for (RootClassify it : classifies) {
            for (Classify cls : it.getClassifies()) {
                if (clsid.equals(cls.getPathid())) {
                    return cls;
                }
            }
        }
        return null;
    }

    /**
     * Three-level search ending at the first sub whose id matches, or null; sclsid must be
     * non-null.
     */
    public SubClassify findSubClassify(String sclsid) {
        for (RootClassify it : classifies) {
            for (Classify cls : it.getClassifies()) {
                for (SubClassify scls : cls.getSubClassifies()) {
                    if (sclsid.equals(scls.getPathid())) {
                        return scls;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks in allfiles, then alltrashes, then walks every sub's live files. The tree walk finds
     * files attached to a sub but not yet in the global lists. Returns null when none match.
     */
    public Fileinfo findFile(String fileid) {
        for (Fileinfo fileinfo : allfiles) {
            if (fileinfo.getFileid().equals(fileid)) {
                return fileinfo;
            }
        }
        for (Fileinfo fileinfo : alltrashes) {
            if (fileinfo.getFileid().equals(fileid)) {
                return fileinfo;
            }
        }

        for (RootClassify it : classifies) {
            for (Classify cls : it.getClassifies()) {
                for (SubClassify scls : cls.getSubClassifies()) {
                    for (Fileinfo f : scls.getFiles()) {
                        if (f.getFileid().equals(fileid)) {
                            return f;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects live and trashed files whose name contains key or whose checkDay(key) holds, in
     * tree order with live before trash within each sub. An empty key matches every file, since
     * indexOf("") is 0.
     */
    public List<Fileinfo> findAll(String key){
        List<Fileinfo> list = new ArrayList<>();

        for (RootClassify it : classifies) {
            for (Classify cls : it.getClassifies()) {
                for (SubClassify scls : cls.getSubClassifies()) {
                    for (Fileinfo f : scls.getFiles()) {
                        if(f.getFilename().indexOf(key) >=0 || f.checkDay(key)){
                            list.add(f);
                        }
                    }
                    for (Fileinfo t : scls.getTrashs()) {
                        if(t.getFilename().indexOf(key) >=0 || t.checkDay(key)){
                            list.add(t);
                        }
                    }
                }
            }
        }
        return list;
    }
    /**
     * Signed in: returns DefaultImg/<account>.jpg without checking that it exists. Signed out:
     * returns DefaultImg/user.jpg, restoring it from resources first when missing.
     */
    public File getCurrentCover(){
        if(!TextUtils.isEmpty(getAccount())) {
            return new File(getDefaultPath(), getAccount() + ".jpg");
        } else {
            File face = new File(getDefaultPath(),"user.jpg");
            if(face.exists() == false){
                //仅默认头像复制进去
                Integer defId = Constants.getCoverID("DefaultImg/user.jpg");
                ToolUtils.saveResourceToFile(getContext(), defId, face);
            }
            return face;
        }
    }
    /**
     * Maps a cover name to an absolute file in DefaultImg. A doubled DefaultImg/DefaultImg/ prefix
     * is collapsed first, and the user avatar is restored from resources when needed. Errors are
     * logged and the DefaultImg path is still returned.
     */
    public String getDefaultImg(String name){
        name = name.replace("DefaultImg/DefaultImg/","DefaultImg/");
        // A relative name such as DefaultImg/Cover1.jpg resolves against the process working
        // directory, not the root path, so src exists mainly for absolute paths.
        File src = new File(name);
        File dest = new File(getDefaultPath(),src.getName());
        try {
            if((name.equals("DefaultImg/user.jpg") || name.equals("user.jpg"))) {
                if (dest.exists() == false) {//用户默认头像
                    Integer defId = Constants.getCoverID("DefaultImg/user.jpg");
                    ToolUtils.saveResourceToFile(getContext(), defId, dest);
                }
                return dest.getAbsolutePath();
            }
            // When the DefaultImg copy is missing but src exists, names containing DefaultImg are
            // copied in, and any other name returns src's own path directly.
            if (dest.exists() == false && src.exists()) {
                if(name.indexOf("DefaultImg") > -1) {//拷贝到默认图片目录
                    FileUtils.copyFile(src,dest);
                }else {
                    //如使用图，返回本地路径
                    return src.getAbsolutePath();
                }
            }

            // Anything still missing is rebuilt from the bundled resource for the name.
            if(dest.exists() == false){ //从内置文件拷过去
                Integer defId = Constants.getCoverID(name);
                ToolUtils.saveResourceToFile(getContext(), defId, dest);
            }
        }catch (Exception ex){
            Log.e("ybyAndroid","getDefultImg error:",ex);
        }

        return dest.getAbsolutePath();
    }
    public String getDefaultPath(){
        File defultPath = new File(getRootPath(),"DefaultImg");
        if(!defultPath.exists()){
            defultPath.mkdirs();
        }
        return defultPath.getAbsolutePath();
    }
    /**
     * Returns account/<account id>, or account/user when signed out, under the root path, and
     * creates the folders when missing. Every audio, text and info file of the current account
     * resolves against this, so changing mAccount redirects all of them at once.
     */
    public String getCurrentPath() {
        File accountPath = new File(getRootPath(),"account");
        if(!accountPath.exists()){
           accountPath.mkdirs();
        }
        File nowPath = accountPath;
        if(TextUtils.isEmpty(mAccount)) {
            nowPath = new File(accountPath,"user");
        }else{
            nowPath = new File(accountPath,mAccount);
        }
        if(!nowPath.exists()){
            nowPath.mkdirs();
        }
        return nowPath.getAbsolutePath();
    }

    /**
     * Writes the Userinfo fields as UTF-8 JSON to account/<nowAccount>/.info.json; an empty
     * account writes to the shared user folder, which is created when missing. Keys must match
     * what getUserinfo reads; e.g. the select id goes under "select" and the invitation code under
     * "code". Returns false on any IOException.
     */
    public synchronized boolean writeUserinfo(Userinfo userinfo,String nowAccount) {
        if(TextUtils.isEmpty(nowAccount))
            nowAccount = "user";
        File root = new File(getRootPath(),"account");
        File accountPath = new File(root,nowAccount);
        if(!accountPath.exists()){
            accountPath.mkdirs();
        }

        File infoFile = new File(accountPath, ".info.json");

        FileOutputStream outputStream = null;
        try {
            // Opened with append false, so each call truncates and rewrites the whole file.
            outputStream = new FileOutputStream(infoFile, false);

            OutputStreamWriter ow = new OutputStreamWriter(outputStream, "UTF-8");
            JsonWriter jw = new JsonWriter(ow);
            jw.beginObject();
            jw.name("name").value(userinfo.getName());
            jw.name("select").value(userinfo.getSelectid());
            jw.name("sex").value(userinfo.getSex());
            jw.name("token").value(userinfo.getToken());
            jw.name("openid").value(userinfo.getOpenid());
            jw.name("ext").value(userinfo.getExpires());
            jw.name("role").value(userinfo.getRole());
            jw.name("phone").value(userinfo.getPhone());
            jw.name("email").value(userinfo.getEmail());
            jw.name("address").value(userinfo.getAddress());
            jw.name("code").value(userinfo.getInvitation());

            jw.name("agree").value(userinfo.isShowagree());
            jw.endObject();
            jw.flush();
            jw.close();
            ow.close();
            outputStream.close();
            outputStream = null;

            // When logged in, it also calls MainApplication.syncGetParams and then sleeps the
            // calling thread for one second before returning true.
            if(UserState.getInstance(mContext).isLogin() && MainApplication.mainApplication != null){
                MainApplication.mainApplication.syncGetParams();
                try {
                    new Thread();
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return true;
        } catch (IOException ex) {
            outputStream = null;
        }

        return false;
    }

    public boolean writeUserinfo(Userinfo userinfo) {
        return writeUserinfo(userinfo,getAccount());
    }
    /**
     * Reads .info.json from the current account folder and returns a blank Userinfo when the file
     * is missing.
     */
    public Userinfo getUserinfo() {
        File infoFile = new File(getCurrentPath(), ".info.json");
        if(!infoFile.exists()){
            return new Userinfo();
        }else{
            Userinfo userinfo = new Userinfo();

            String info = null;
            try {
                info = ToolUtils.getTextFromFile(infoFile);
                JSONObject js = new JSONObject(info);
                // getString and getInt throw on a missing key, so a file lacking any of these
                // falls back to a blank Userinfo through the catch below. Only code and agree are
                // guarded with has.
                userinfo.setName(js.getString("name"));
                userinfo.setSex(js.getInt("sex"));
                userinfo.setExpires(js.getString("ext"));
                userinfo.setToken(js.getString("token"));
                userinfo.setOpenid(js.getString("openid"));
                userinfo.setRole(js.getInt("role"));
                userinfo.setSelectid(js.getString("select"));
                userinfo.setPhone(js.getString("phone"));
                userinfo.setEmail(js.getString("email"));
                userinfo.setAddress(js.getString("address"));
                if(js.has("code")) {
                    userinfo.setInvitation(js.getString("code"));
                }
                if(js.has("agree")) {
                    userinfo.setShowagree(js.getBoolean("agree"));
                }
            }catch(Exception ex){
                Log.e("ybyAndroid","getUserInfo error:",ex);
                userinfo = new Userinfo();
            }
            return userinfo;
        }
    }

    /**
     * Returns the live vector itself, so callers see edits and reloads directly.
     */
    public List<RootClassify> getAllRootClassify() {
        return classifies;
    }

    /**
     * Exact match against every root for which getNew is false; roots reporting getNew true are
     * skipped.
     */
    public boolean checkRootClassifyName(String name){
        for(RootClassify classify : classifies){
            if(classify.getNew() == false)
            {
                if(classify.getClsname().equals(name)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Exact match within one root's classifies; entries with a null name or id are skipped.
     */
    public boolean checkClassifyName(RootClassify rootClassify, String name) {
        for (Classify it : rootClassify.getClassifies()) {
            if(it.getClsname() == null  || it.getPathid() == null){
                continue;
            }
            if(it.getPathid().equals(rootClassify.getPathid())){
                continue;
            }
            if (it.getClsname().equals(name)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Exact match within one classify's subs; entries with a null name or id are skipped.
     */
    public boolean checkSubClassifyName(Classify classify, String name) {
        for (SubClassify it : classify.getSubClassifies()) {
            if(it.getClsname() == null || it.getPathid() == null){
                continue;
            }
            if (it.getClsname().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Global lists of all live and all trashed files across every sub, newest first. add, trash,
     * restore and remove keep them in step with the per-sub vectors.
     */
    private Vector<Fileinfo> allfiles = new Vector<Fileinfo>();
    private Vector<Fileinfo> alltrashes = new Vector<Fileinfo>();
    /**
     * Root classifies of the current account with their classify and sub trees. reload clears and
     * refills this vector in place, so references from getAllRootClassify stay valid.
     */
    private Vector<RootClassify> classifies = new Vector<RootClassify>();

    /**
     * Rebuilds the tree for the current account. Roots, classifies and subs are built from path
     * rows, and each DbFileinfo is attached to the sub whose id it names. Live and trashed files
     * are then gathered. Finally the account folder is scanned for .mp3/.mp4 files that neither
     * the lists nor the database know, and those are re-registered from their embedded tags. The
     * shared vectors are replaced only at the end, so the old tree stays visible while the slow
     * work runs.
     */
    private void reload(){
        Log.i("ybyAndroid","***********reload begin***********");
        // Cleared so that a tag checker thread left from an earlier reload stops at its next file.
        fileLoadDone = false;
        Long beginTime = System.currentTimeMillis();
        Vector<RootClassify> newrootlist = new Vector<RootClassify>();
        Vector<Fileinfo> newfilelist = new Vector<Fileinfo>();
        Vector<Fileinfo> newtrashlist = new Vector<Fileinfo>();

        // All file rows are loaded once and matched to each sub in memory, so S subs and F rows
        // cost S×F id comparisons.
        List<DbFileinfo> dbFiles = RecordDbManager.getInstance(getContext()).getFileinfo(getAccount());

        // The second argument is empty for roots and is the id of the node just built at each
        // deeper level.
        List<DbPathinfo> rootPaths = RecordDbManager.getInstance(getContext()).getPathinfo(getAccount(), "",DbPathinfo.TYPE_ROOT);

        for(DbPathinfo root : rootPaths) {
            // The type is checked again on each returned row, and rows of another type are
            // dropped.
            if (root.getPathtype() == DbPathinfo.TYPE_ROOT) {
                RootClassify rootCls = new RootClassify();
                rootCls.setPathid(root.getPathid());
                rootCls.setClsname(root.getPathname());
                rootCls.setCoverfile(root.getPathcover());
                rootCls.setCreatetime(root.getCreatetime());
                Vector<Classify> classifyVector = new Vector<Classify>();

                List<DbPathinfo> paths = RecordDbManager.getInstance(getContext()).getPathinfo(getAccount(), rootCls.getPathid(),DbPathinfo.TYPE_CLS);
                for (DbPathinfo pdb : paths) {
                    if (pdb.getPathtype() == DbPathinfo.TYPE_CLS) {
                        Classify cls = new Classify();
                        cls.setPathid(pdb.getPathid());
                        cls.setClsname(pdb.getPathname());
                        cls.setCoverfile(pdb.getPathcover());
                        cls.setBgColor(pdb.getPathcolor());
                        cls.setCreatetime(pdb.getCreatetime());
                        cls.setParent(rootCls);


                        Vector<SubClassify> subClassifyVector = new Vector<SubClassify>();

                        List<DbPathinfo> subPaths = RecordDbManager.getInstance(getContext()).getPathinfo(getAccount(), cls.getPathid(),DbPathinfo.TYPE_SUB);
                        for (DbPathinfo sub : subPaths) {
                            if (pdb.getPathtype() == DbPathinfo.TYPE_CLS) {
                                SubClassify subCls = new SubClassify();
                                subCls.setPathid(sub.getPathid());
                                subCls.setClsname(sub.getPathname());
                                subCls.setCreatetime(sub.getCreatetime());
                                subCls.setParent(cls);

                                Vector<Fileinfo> files = new Vector<Fileinfo>();
                                Vector<Fileinfo> trashs = new Vector<Fileinfo>();
                                for (DbFileinfo file : dbFiles) {
                                    if (file.getPathid().equals(subCls.getPathid())) {
                                        String name = file.getFilename();
                                        String ext = ".mp3";

                                        // The extension starts at the last dot, but only when the
                                        // first dot is after the first character; otherwise ".mp3"
                                        // is assumed. "talk.v2.mp4" gives name "talk.v2" and ext
                                        // ".mp4".
                                        if(name.indexOf(".") > 0) {
                                            name = file.getFilename().substring(0, file.getFilename().lastIndexOf("."));
                                            ext = file.getFilename().substring(file.getFilename().lastIndexOf("."));
                                        }
                                        // Rows with any other extension are left out of the tree.
                                        if (ext.equals(".mp3") || ext.equals(".mp4")) {
                                            Fileinfo fileinfo = new Fileinfo();
                                            fileinfo.setFileid(file.getFileid());
                                            fileinfo.setFilename(name);
                                            fileinfo.setExt(ext);
                                            fileinfo.setParent(subCls);

                                            fileinfo.setCreatetime(file.getCreatetime());
                                            fileinfo.setOsssize(file.getFilesize());
                                            fileinfo.setCurrentsize(fileinfo.getFilesize());

                                            // Oss state: a missing local file needs download. A
                                            // present file is local-only when signed out. When
                                            // signed in, it needs upload if getCreateFile returns
                                            // a pending entry, and counts as synced otherwise.
                                            if(!fileinfo.getFile().exists()){
                                                fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_NEED_DOWNLOAD);
                                            } else {
                                                if(TextUtils.isEmpty(getAccount())){
                                                    fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_LOCAL);
                                                }else {
                                                    DbChangeInfo changeInfo = RecordDbManager.getInstance(getContext()).getCreateFile(file.getFileid());
                                                    if(changeInfo == null){
                                                        Log.i("ybyAndroid", subCls.getRootClassify().getClsname() + "/" + subCls.getParent().getClsname() + "/"+ subCls.getClsname()+"/" + file.getFilename()+"在DbChangeInfo中不存在 " + file.getFileid());
                                                        fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_SYNC);
                                                    }
                                                    else{
                                                        Log.i("ybyAndroid", subCls.getRootClassify().getClsname() + "/" + subCls.getParent().getClsname() + "/"+ subCls.getClsname()+"/" + file.getFilename()+"在DbChangeInfo中存在 " + file.getFileid());
                                                        fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_NEED_UPLOAD);
                                                    }
                                                }
                                            }

                                            // The text transcript sits beside the audio as
                                            // <fileid>.txt in the same folder.
                                            String path = fileinfo.getFile().getAbsolutePath();
                                            path = path.substring(0,path.lastIndexOf("/")+1);
                                            path+= (fileinfo.getFileid()+".txt");
                                            fileinfo.setTextPath(path);
                                            // Rows in any status other than recycle or normal,
                                            // such as STATUS_DELETE, are built but placed in
                                            // neither list.
                                            if (file.getStatus() == DbFileinfo.STATUS_RECYCLE) {
                                                fileinfo.setStatus(Fileinfo.FILE_STATE_TRASH);
                                                trashs.add(fileinfo);
                                            } else if (file.getStatus() == DbFileinfo.STATUS_NOLMAL) {
                                                fileinfo.setStatus(Fileinfo.FILE_STATE_NOMAL);
                                                files.add(fileinfo);
                                            }
                                        }
                                    }
                                }
                                // Only live files are sorted per sub; trash keeps the database
                                // order until the global sort below.
                                SortFiles(files);
                                subCls.setFiles(files);
                                subCls.setTrashs(trashs);
                                subClassifyVector.add(subCls);
                            }
                        }
                        cls.setSubClassifies(subClassifyVector);
                        classifyVector.add(cls);
                    }
                }
                rootCls.setClassifies(classifyVector);
                newrootlist.add(rootCls);
            }
        }

        // Flattens every sub's lists into the new global lists; these lists also serve as the
        // known-id set for the disk scan.
        for(RootClassify rootcls: newrootlist){
            for(Classify classify : rootcls.getClassifies()){
                for(SubClassify subcls : classify.getSubClassifies()){
                    newtrashlist.addAll(subcls.getTrashs());
                    newfilelist.addAll(subcls.getFiles());
                }
            }
        }

        //重建list
        File accountPath = new File(getCurrentPath());
        // Local flag shadowing the field. It is set when any orphan is re-registered, so sync is
        // flagged once after the scan.
        boolean needSync = false;
        if(accountPath.exists() && accountPath.listFiles() != null) {
            for ( File file : accountPath.listFiles()) {
                try {
                    String name = file.getName();
                    // Splits at the first dot, unlike the database rows, so only names of the form
                    // <id>.mp3 or <id>.mp4 qualify. A temp name like <subid>.<temp>.mp3 yields ext
                    // ".<temp>.mp3" and is ignored.
                    int lastindex = name.indexOf(".");
                    if(lastindex == -1) {
                        continue;
                    }
                    String fileid = name.substring(0, lastindex);
                    String ext = name.substring(lastindex);

                    if (ext.equals(".mp3") || ext.equals(".mp4")) {

                        boolean find = false;
                        for (Fileinfo localfile : newfilelist) {
                            if (localfile.getFileid().equals(fileid)) {
                                find = true;
                                break;
                            }
                        }
                        if (!find) {
                            for (Fileinfo localtrash : newtrashlist) {
                                if (localtrash.getFileid().equals(fileid)) {
                                    find = true;
                                    break;
                                }
                            }
                        }

                        // A row found by getFileinfoWithID also counts as known, so files whose
                        // rows stayed out of the tree, such as STATUS_DELETE rows, are not brought
                        // back.
                        if (!find) {// db 找文件
                            DbFileinfo db = RecordDbManager.getInstance(getContext()).getFileinfoWithID(fileid);
                            if (db!= null && !TextUtils.isEmpty(db.getFileid())) {
                                find = true;
                            }
                        }

                        // The tags read back are the title, the account and the sub/classify/root
                        // ids and names as slash-joined paths, read through Taglib for mp3 and
                        // MP4TagLib otherwise. Any missing tag skips the file.
                        if (find == false) { //发现不属于任何地方的文件
                            // 通过在文件中的标签读取出上一次所在的位置和路径
                            String filename = null;
                            String pathID = null;
                            String pathNames = null;
                            String filemanager = null;
                            if(ext.equals(".mp3")){
                                filemanager = file.getAbsolutePath();
                                filename = Taglib.getName(filemanager.getBytes("utf-8"));
                                pathID = Taglib.getIDS(file.getAbsolutePath().getBytes("utf-8"));
                                pathNames = Taglib.getPATH(file.getAbsolutePath().getBytes("utf-8"));
                                filemanager = Taglib.getACCT(file.getAbsolutePath().getBytes("utf-8"));
                            }else{
                                filename = MP4TagLib.readMetadata(file,MP4TagLib.TAG_TITLE);
                                pathID = MP4TagLib.readMetadata(file,MP4TagLib.TAG_IDS);
                                pathNames = MP4TagLib.readMetadata(file,MP4TagLib.TAG_PATHS);
                                filemanager = MP4TagLib.readMetadata(file,MP4TagLib.TAG_ACCT);
                            }
                            if (filename == null || pathID == null || pathNames == null || filemanager == null) {
                                Log.e("ybyAndroid","重建文件失败：tag 内容不完整");
                                continue;
                            }
                            // Files tagged with another account id are skipped, so one account
                            // never pulls in another account's recordings.
                            if(!filemanager.equals(getAccount())){
                                Log.i("ybyAndroid","跳过一个非本账号需要重建的文件:" + name);
                                continue;
                            }
                            // Both paths need exactly three parts ordered sub, classify, root;
                            // "s1/c1/r1" gives sub s1, classify c1 and root r1. Any other shape
                            // skips the file.
                            String[] pathIds = pathID.split("/");
                            String[] pathNameArr = pathNames.split("/");
                            if(pathIds.length!=3 || pathNameArr.length != 3){
                                continue;
                            }
                            String rootid = pathIds[2];
                            String rootname = pathNameArr[2];
                            String clsid = pathIds[1];
                            String clsName = pathNameArr[1];
                            String subid = pathIds[0];
                            String subName = pathNameArr[0];
                            // Keeps the highest level that had to be recreated: root beats
                            // classify beats sub. A missing classify under an existing root gives
                            // STATUS_CREATE_PATH. One record is written, keyed by the sub id, and
                            // only when the sub was recreated.
                            int createStatus = 0;

                            RootClassify rootcls = null;
                            Classify classify = null;
                            SubClassify sub = null;

                            // Searches the roots built so far, including ones recreated for
                            // earlier orphans in this same scan, so several orphans from one lost
                            // chain share it.
                            for(RootClassify r : newrootlist){
                                if(r.getPathid().equals(rootid)){
                                    rootcls = r;
                                    for(Classify c  : r.getClassifies()){
                                        if(c.getPathid().equals(clsid)){
                                            classify = c;
                                            for(SubClassify s : c.getSubClassifies()){
                                                if (s.getPathid().equals(subid)){
                                                    sub = s;
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }

                            //重建列表
                            if(rootcls == null){
                                rootcls = new RootClassify();
                                rootcls.setPathid(rootid);
                                rootcls.setClsname(rootname);
                                // The normal add methods run with save false. They create path
                                // rows and attach nodes, and newrootlist gets the root explicitly
                                // so the final swap includes it.
                                if(addRootClassify(rootcls, false) == false){
                                    Log.i("ybyAndroid","重建文件:"+ fileid+"的Root失败");
                                    continue;
                                }else {
                                    Log.i("ybyAndroid","重建文件柜:"+rootname+"("+rootid+")");
                                    createStatus = DbChangeInfo.STATUS_CREATE_ROOT;
                                    newrootlist.add(rootcls);
                                }
                            }
                            if(classify == null){
                                classify = new Classify();
                                classify.setPathid(clsid);
                                classify.setClsname(clsName);
                                classify.setParent(rootcls);
                                if(addClassify(classify, false) == false){
                                    Log.i("ybyAndroid","重建文件:"+ fileid+"的Path失败");
                                    continue;
                                }else{
                                    Log.i("ybyAndroid","重建文件栏:"+ clsName +"("+ clsid+")");
                                    if(createStatus == 0) {
                                        createStatus = DbChangeInfo.STATUS_CREATE_PATH;
                                    }
                                }
                            }
                            if(sub == null){
                                sub = new SubClassify();
                                sub.setParent(classify);
                                sub.setPathid(subid);
                                sub.setClsname(subName);
                                if(addSubClassify(sub, false) == false){
                                    Log.i("ybyAndroid","重建文件:"+ fileid+"的Sub失败");
                                    continue;
                                }else {
                                    Log.i("ybyAndroid","重建文件夹:"+ subName +"("+ subid+")");
                                    if(createStatus == 0) {
                                        createStatus = DbChangeInfo.STATUS_CREATE_SUB;
                                    }
                                }

                                DbChangeInfo changeInfo0 = new DbChangeInfo();
                                changeInfo0.setFileid(sub.getPathid());
                                changeInfo0.setStatus(createStatus);
                                RecordDbManager.getInstance(getContext()).createChangeinfo(changeInfo0);
                            }

                            Fileinfo fileinfo = new Fileinfo();
                            fileinfo.setFileid(fileid);
                            fileinfo.setFilename(filename);
                            fileinfo.setExt(ext);
                            fileinfo.setParent(sub);

                            // The creation time falls back to the file's last-modified time, so a
                            // rebuilt file sorts by when it was last written.
                            fileinfo.setCreatetime(new Date(file.lastModified()));
                            fileinfo.setOsssize(file.length());
                            fileinfo.setCurrentsize(file.length());
                            if (!TextUtils.isEmpty(getAccount())) {
                                fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_NEED_UPLOAD);
                            } else {
                                fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_LOCAL);
                            }
                            fileinfo.setStatus(Fileinfo.FILE_STATE_NOMAL);

                            // Appended to the sub's live list; the global sort below orders
                            // newfilelist, while this sub's list keeps the file last.
                            sub.getFiles().add(fileinfo);

                            // save DbFileInfo
                            DbFileinfo dbFileinfo = new DbFileinfo();
                            dbFileinfo.setCreatetime(fileinfo.getCreatetime());
                            dbFileinfo.setFileid(fileid);
                            dbFileinfo.setFilename(filename + ext);
                            dbFileinfo.setPathid(sub.getPathid());
                            dbFileinfo.setPathname(sub.getClsname());
                            dbFileinfo.setAcctid(getAccount());
                            dbFileinfo.setAcctname(getUserName());
                            dbFileinfo.setFilesize(file.length());
                            dbFileinfo.setStatus(DbFileinfo.STATUS_NOLMAL);
                            dbFileinfo.setCovername(sub.getParent().getCoverName());
                            RecordDbManager.getInstance(getContext()).createFileinfo(dbFileinfo);
                            // Queued as STATUS_NEW, like a fresh recording, so the rebuilt file
                            // goes through the normal upload path.
                            DbChangeInfo changeInfo = new DbChangeInfo();
                            changeInfo.setFileid(fileid);
                            changeInfo.setCreatetime(new Date());
                            changeInfo.setStatus(DbChangeInfo.STATUS_NEW);
                            RecordDbManager.getInstance(getContext()).createChangeinfo(changeInfo);

                            needSync = true;
                            Log.w("ybyAndroid","重建文件:" + name + " 完成");
                            newfilelist.add(fileinfo);
                        }
                    }
                }catch(Exception ex){
                    // A failure for one file is logged and the scan moves on to the next.
                    Log.e("ybyAndroid","重建文件:" + file.getName() + "出错:", ex);
                }
            }
        }
        if(needSync){
            setNeedSync(true);
        }

        SortFiles(newfilelist);
        SortFiles(newtrashlist);
        // The vectors are cleared and refilled in place rather than reassigned, so holders of
        // getAllFiles, getAllTrashes or getAllRootClassify see the new contents.
        classifies.clear();
        allfiles.clear();
        alltrashes.clear();

        // An account with no roots at all gets the default chain, which addDefaultClassify appends
        // to the freshly cleared classifies.
        if(newrootlist.size() == 0){
            addDefaultClassify();
        }
        classifies.addAll(newrootlist);
        allfiles.addAll(newfilelist);
        alltrashes.addAll(newtrashlist);

        SortRootClassify();
        Log.i("ybyAndroid","*********load done:"+(System.currentTimeMillis() - beginTime)+"*********");

        // Started last, once allfiles is filled, because the tag checker walks that vector.
        checkFileTag();
        test();
    }

    private boolean fileLoadDone = false;
    /**
     * Sets fileLoadDone and starts a thread that reads the four tags of every live file and calls
     * setFileTag on any file missing one. It walks the live allfiles vector. A new reload clears
     * fileLoadDone, which ends this loop at its next file. Per-file errors are logged and the loop
     * continues.
     */
    private void checkFileTag(){
        fileLoadDone = true;
        new Thread(new Runnable(){
            public void run(){
                try{
                    Vector<Fileinfo> allFiles = getAllFiles();
                    if(allFiles != null && allFiles.size() > 0) {
                        for (Fileinfo file : allFiles){
                            try {
                                if(fileLoadDone == false){
                                    return;
                                }
                                File mp3File = file.getFile();
                                String name = null;
                                String pathID = null;
                                String pathNames = null;
                                String acct = null;
                                if(file.isMP3()){
                                    name = Taglib.getName(mp3File.getAbsolutePath().getBytes("utf-8"));
                                    pathID = Taglib.getIDS(mp3File.getAbsolutePath().getBytes("utf-8"));
                                    pathNames = Taglib.getPATH(mp3File.getAbsolutePath().getBytes("utf-8"));
                                    acct = Taglib.getACCT(mp3File.getAbsolutePath().getBytes("utf-8"));
                                }else{
                                    name = MP4TagLib.readMetadata(mp3File,MP4TagLib.TAG_TITLE);
                                    pathID = MP4TagLib.readMetadata(mp3File,MP4TagLib.TAG_IDS );
                                    pathNames = MP4TagLib.readMetadata(mp3File,MP4TagLib.TAG_PATHS );
                                    acct = MP4TagLib.readMetadata(mp3File,MP4TagLib.TAG_ACCT);
                                }
                                if(TextUtils.isEmpty(name)
                                        || TextUtils.isEmpty(pathID)
                                        || TextUtils.isEmpty(pathNames)
                                        || TextUtils.isEmpty(acct)){
                                    //补标签
                                    setFileTag(file);
                                }
                            }catch(Exception ex){
                                Log.e("ybyAndroid","check tag error:",ex);
                            }
                        }
                    }
                }catch(Exception ex){
                    Log.e("ybyAndroid","check tag error:" + ex.getLocalizedMessage());
                }
            }
        }).start();
    }
    /**
     * Runs on the main thread via onPostExecute; hides the loading overlay, then announces that
     * the rebuilt lists are ready.
     */
    private void onReloadComplete(){
        Log.i("ybyAndroid","******************刷新界面******************");
        DataBroadcast.SendBroadcast(mContext, "ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
        DataBroadcast.SendBroadcast(mContext, "ltd.onestep.jzy.ACTION_RELOAD_DONE");
    }

    /**
     * Newest create time first; roots with a null time compare equal to every other root.
     */
    public void SortRootClassify(){
        Collections.sort(classifies,new Comparator<RootClassify>() {
            @Override
            public int compare(RootClassify o1, RootClassify o2) {
                if(o1.getCreatetime() != null && o2.getCreatetime() != null){
                    long totalTime = o1.getCreatetime().getTime();
                    long totalTime2 = o2.getCreatetime().getTime();
                    if(totalTime > (totalTime2)){
                        return -1;//降序
                    }else if(totalTime < (totalTime2)){
                        return 1;
                    }else{
                        return 0;
                    }
                }
                return 0;
            }
        });
    }
    /**
     * Most files first by getFilesCount. Collections.sort is stable, so ties keep their previous
     * order.
     */
    private void SortClassify(Vector<Classify>classifies){
        Collections.sort(classifies,new Comparator<Classify>() {
            @Override
            public int compare(Classify o1, Classify o2) {
                long totalTime = o1.getFilesCount();
                long totalTime2 = o2.getFilesCount();
                if(totalTime > (totalTime2)){
                    return -1;//降序
                }else if(totalTime < (totalTime2)){
                    return 1;
                }else{
                    return 0;
                }
            }
        });
    }

    /**
     * Newest create time first; subs with a null time compare equal to every other sub.
     */
    public void SortSubclassify(Vector<SubClassify>list){
        Collections.sort(list,new Comparator<SubClassify>() {
            @Override
            public int compare(SubClassify o1, SubClassify o2) {
                if(o1.getCreatetime() != null && o2.getCreatetime() != null){
                    long totalTime = o1.getCreatetime().getTime();
                    long totalTime2 = o2.getCreatetime().getTime();
                    if(totalTime > (totalTime2)){
                        return -1;//降序
                    }else if(totalTime < (totalTime2)){
                        return 1;
                    }else{
                        return 0;
                    }
                }
                return 0;
            }
        });
    }

    public Vector<Fileinfo> getAllTrashes() {
        return alltrashes;
    }

    public Vector<Fileinfo> getAllFiles() {
        return allfiles;
    }

    /**
     * Newest first. Every file must have a create time, because getTime is called on it unchecked.
     */
    public void SortFiles(Vector<Fileinfo> files){
        Collections.sort(files,new Comparator<Fileinfo>() {
            @Override
            public int compare(Fileinfo o1, Fileinfo o2) {
                long totalTime = o1.getCreatetime().getTime();
                long totalTime2 = o2.getCreatetime().getTime();
                if(totalTime > (totalTime2)){
                    return -1;//降序
                }else if(totalTime < (totalTime2)){
                    return 1;
                }else{
                    return 0;
                }
            }
        });
    }

    /**
     * Embeds the title, user name, author, create time, the account id (empty when signed out) and
     * the parent's full path ids and names into the audio file. reload reads these fields back to
     * place orphan files. mp4 files go through MP4TagLib with the full date; others go through
     * Taglib with only the year plus the cover bytes. Errors are only logged.
     */
    public void setFileTag(Fileinfo file){
        try {
            Log.d("ybyAndroid", "******setFileTag Begin(" + file.getFileid() + ")********");
            Calendar createtime = Calendar.getInstance();
            createtime.setTime(file.getCreatetime());

            String author = file.getAuthor();
            File audiofile = file.getFile();
            if(file.isMP4()){
                audiofile.exists();
                MP4TagLib.writeMetadata(audiofile
                        ,file.getFilename()
                        ,getUserName(),author
                        ,file.getCreatetime()
                        ,SafeString(getAccount())
                        ,file.getParent().getFullPathID()
                        ,file.getParent().getFullPathName());
            } else {
                // 通过在文件中的标签记录名字、创建时间、创建人、上级文件柜。
                Taglib.setMp3Tags(audiofile.getAbsolutePath().getBytes("utf-8")
                        , file.getFilename().getBytes("utf-8")
                        , getUserName().getBytes("utf-8") , author.getBytes("utf-8")
                        , createtime.get(Calendar.YEAR)
                        , file.getCoverByte()
                        , SafeString(getAccount()).getBytes("utf-8")
                        , file.getParent().getFullPathID().getBytes("utf-8")
                        , file.getParent().getFullPathName().getBytes("utf-8"));
            }
        }catch(Exception ex){
            Log.e("ybyAndroid","setFileTag error:", ex);
        }
    }
    /**
     * Returns the name stored in the current account's .info.json, or whatever a blank Userinfo
     * holds when the file is missing or unreadable.
     */
    public String getUserName() {
        Userinfo userinfo = getUserinfo();
        if(userinfo == null){
            userinfo = new Userinfo();
            userinfo.setName(getContext().getString(R.string.noname));
        }
        return userinfo.getName();
    }

    /**
     * Maps five listed color strings to Cover1 through Cover5 and any other value to Cover0,
     * returning the absolute DefaultImg path from getDefaultImg. colorId must be non-null.
     */
    public static String getCoverName(String colorId){
        if(colorId.equals("#87E265")){
            return RecordFileManager.getInstance().getDefaultImg("DefaultImg/Cover4.jpg");
        }else if(colorId.equals("#D78FE6")){
            return RecordFileManager.getInstance().getDefaultImg("DefaultImg/Cover1.jpg");
        }else if(colorId.equals("#FFA94A")){
            return RecordFileManager.getInstance().getDefaultImg("DefaultImg/Cover2.jpg");
        }else if(colorId.equals("#57BDF7")){
            return RecordFileManager.getInstance().getDefaultImg("DefaultImg/Cover3.jpg");
        }
        else if(colorId.equals("#A4A3A8")){
            return RecordFileManager.getInstance().getDefaultImg("DefaultImg/Cover5.jpg");
        }
        else {
            return RecordFileManager.getInstance().getDefaultImg("DefaultImg/Cover0.jpg");
        }
    }

    private String SafeString(String src){
        return src == null ? "":src;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //登录、鉴权、同步部分
    public void WXLogin(String wx_code){
        // Posts the code with the base parameters to the login URL. A reply with ret 0 marks the
        // user logged in, builds a Userinfo from the reply, writes it to the new account's folder,
        // switches account and starts a reload. Any other ret shows the failure message. The
        // loading overlay is hidden in every outcome.
        Log.i("ybyAndroid", "wxlogin with code");
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_UI_SHOW_LOADING");
        HashMap<String,String> param = UserState.getInstance(getContext()).getBaseParm();
        param.put("code",wx_code);

        // Read before the request and written back into UserState after setLoginData.
        final boolean agree = UserState.getInstance(getContext()).isShowContact();
        HttpHelper.getInstance().postAsyncRequest(Constants.WX_LOGIN_URL, param, new HttpHelper.HttpRequestListener() {
            @Override
            public void onFailure(Exception e) {
                DataBroadcast.SendBroadcast(getContext(),"ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
                Log.e("ybyAndroid","wxlogin error:",e);
                // The failure message is posted to the main looper rather than shown from the
                // callback thread.
                Handler handler = new Handler(getContext().getMainLooper());
                handler.post(new Runnable(){
                    public void run(){
                        DataBroadcast.showMessageWithResource(getContext(),R.string.wxloginfailed);
                    }});
            }

            @Override
            public void onSuccess(String responseString) {
                Log.i("ybyAndroid", "wxlogin get wx user info:" + responseString);
                wxLoginInfo info = wxLoginInfo.fromJson(responseString);
                // An unparseable reply (null info) only hides the overlay and shows no message.
                if(info != null){
                    if(info.getRet() == 0){
                        UserState.getInstance(getContext()).setLogin(true);
                        UserState.getInstance(getContext()).setLoginData(info);
                        UserState.getInstance(getContext()).setShowContact(agree);

                        // The account id is read back out of UserState after setLoginData rather
                        // than from info directly.
                        String user_id = UserState.getInstance(getContext()).getLoginData().getLoginData().getAcctID();

                        Userinfo userinfo = getUserinfo();
                        userinfo.setShowagree(true);
                        userinfo.setName( info.getLoginData().getNickName() );
                        userinfo.setSex(info.getLoginData().getSex());
                        userinfo.setRole(0);
                        userinfo.setToken("");
                        userinfo.setExpires("");
                        userinfo.setOpenid("");

                        userinfo.setAddress(info.getLoginData().getAddress());
                        userinfo.setPhone(info.getLoginData().getPhone());
                        userinfo.setEmail(info.getLoginData().getEmail());
                        userinfo.setInvitation(info.getLoginData().getInvitationCode());
                        // writeUserinfo runs first and creates the account folder. setAccount then
                        // finds it existing and merges the signed-out files into it one by one
                        // instead of renaming the whole folder.
                        writeUserinfo(userinfo,user_id);
                        setAccount(user_id);
                        beginReload();

                        DataBroadcast.SendBroadcast(getContext(),"ltd.onestep.jzy.ACTION_WXONLOGIN");
                    }else{
                        Handler handler = new Handler(getContext().getMainLooper());
                        handler.post(new Runnable(){
                            public void run(){
                                DataBroadcast.showMessageWithResource(getContext(),R.string.wxloginfailed);
                            }});
                    }
                }
                DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
            }
        },null, getContext());
    }

    /**
     * Same flow as WXLogin, but access_token is sent as Token. openid, token and expiry are stored
     * in the Userinfo with role 1, where WXLogin uses 0 and PhoneLogin 2. The overlay is hidden as
     * soon as any reply arrives. A non-zero ret shows the message directly from the callback.
     */
    public void QQLogin(String openid, String access_token, String exp){
        Log.i("ybyAndroid", "qqlogin with openid:"+openid);
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_UI_SHOW_LOADING");
        HashMap<String,String> param = UserState.getInstance(getContext()).getBaseParm();
        param.put("Token",access_token);

        final boolean agree = UserState.getInstance(getContext()).isShowContact();
        HttpHelper.getInstance().postAsyncRequest(Constants.QQ_LOGIN_URL, param, new HttpHelper.HttpRequestListener() {
            @Override
            public void onFailure(Exception e) {
                DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
                Log.e("ybyAndroid","qqlogin error:",e);
                Handler handler = new Handler(getContext().getMainLooper());
                handler.post(new Runnable(){
                    public void run(){
                        DataBroadcast.showMessageWithResource(getContext(),R.string.qqloginfailed);
                    }});
            }

            @Override
            public void onSuccess(String responseString) {
                DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
                Log.i("ybyAndroid", "qqlogin get wx user info:" + responseString);
                wxLoginInfo info = wxLoginInfo.fromJson(responseString);
                if(info != null){
                    if(info.getRet() == 0){
                        UserState.getInstance(getContext()).setLogin(true);
                        UserState.getInstance(getContext()).setLoginData(info);
                        UserState.getInstance(getContext()).setShowContact(agree);

                        String user_id = UserState.getInstance(getContext()).getLoginData().getLoginData().getAcctID();
                        Userinfo userinfo = getUserinfo();
                        userinfo.setShowagree(true);
                        userinfo.setName( info.getLoginData().getNickName() );
                        userinfo.setSex( info.getLoginData().getSex() );
                        userinfo.setExpires(exp);
                        userinfo.setToken(access_token);
                        userinfo.setOpenid(openid);
                        userinfo.setRole(1);
                        userinfo.setEmail(info.getLoginData().getEmail());
                        userinfo.setAddress(info.getLoginData().getAddress());
                        userinfo.setPhone(info.getLoginData().getPhone());
                        userinfo.setInvitation(info.getLoginData().getInvitationCode());

                        writeUserinfo(userinfo,user_id);
                        setAccount(user_id);
                        beginReload();

                        DataBroadcast.SendBroadcast(getContext(),"ltd.onestep.jzy.ACTION_WXONLOGIN");
                    }else{
                        DataBroadcast.showMessageWithResource(getContext(),R.string.qqloginfailed);
                    }
                }
            }
        },null, getContext());
    }

    /**
     * Sends the phone number and code. On success it falls back to a fixed default nickname when
     * the reply has none, and stores role 2 with empty token fields.
     */
    public void PhoneLogin(String phonenum, String code) {
        Log.i("ybyAndroid", "phonelogin with phone:"+phonenum);
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_UI_SHOW_LOADING");
        HashMap<String,String> param = UserState.getInstance(getContext()).getBaseParm();
        param.put("Phone", phonenum);
        param.put("Code", code);

        final boolean agree = UserState.getInstance(getContext()).isShowContact();
        HttpHelper.getInstance().postAsyncRequest(Constants.PHONE_LOGIN_URL, param, new HttpHelper.HttpRequestListener() {
            @Override
            public void onFailure(Exception e) {
                DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
                Log.e("ybyAndroid","phonelogin error:",e);
                Handler handler = new Handler(getContext().getMainLooper());
                handler.post(new Runnable(){
                    public void run(){
                        DataBroadcast.showMessageWithResource(getContext(),R.string.phoneloginfailed);
                    }});
            }

            @Override
            public void onSuccess(String responseString) {
                DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
                Log.i("ybyAndroid", "phonelogin get wx user info:" + responseString);
                wxLoginInfo info = wxLoginInfo.fromJson(responseString);
                if(info != null){
                    if(info.getRet() == 0){
                        UserState.getInstance(getContext()).setLogin(true);
                        UserState.getInstance(getContext()).setLoginData(info);
                        UserState.getInstance(getContext()).setShowContact(agree);

                        String user_id = UserState.getInstance(getContext()).getLoginData().getLoginData().getAcctID();
                        String user_name = info.getLoginData().getNickName();
                        if(TextUtils.isEmpty(user_name)) {
                            user_name = "手机用户";
                        }

                        Userinfo userinfo = getUserinfo();
                        userinfo.setShowagree(true);
                        userinfo.setName( user_name );
                        userinfo.setSex(info.getLoginData().getSex());
                        userinfo.setToken("");
                        userinfo.setExpires("");
                        userinfo.setOpenid("");
                        userinfo.setRole(2);
                        userinfo.setEmail(info.getLoginData().getEmail());
                        userinfo.setAddress(info.getLoginData().getAddress());
                        userinfo.setPhone(info.getLoginData().getPhone());
                        userinfo.setInvitation(info.getLoginData().getInvitationCode());

                        writeUserinfo(userinfo,user_id);
                        setAccount(user_id);
                        beginReload();

                        DataBroadcast.SendBroadcast(getContext(),"ltd.onestep.jzy.ACTION_WXONLOGIN");
                    }else{
                        DataBroadcast.showMessageWithResource(getContext(),R.string.phoneloginfailed);
                    }
                }
            }
        },null, getContext());
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /*微信支付*/
    public void WXPay()
    {
        // Asks the server to confirm payment for the pending order and product. Both must be set
        // and the user logged in, or an error message is shown. Any successful reply marks the
        // saved order STATUS_DONE, refreshes account info and clears the pending ids. A failure
        // only hides the overlay and keeps the ids and saved order, so checkOrder can retry later.
        Log.i("ybyAndroid", "验证微信凭证 OrderID:" + strOrderID);
        final UserState us = UserState.getInstance(getContext());
        if(TextUtils.isEmpty(strOrderID) || TextUtils.isEmpty(strProductID) || !us.isLogin()){
            DataBroadcast.showMessage(getContext(),getContext().getResources().getString(R.string.errororderid));
            return ;
        }

        HashMap<String,String> param = UserState.getInstance(getContext()).getBaseParm();
        param.put("PayType", "WeiXin");
        param.put("ProductID", strProductID);
        param.put("OrderID", strOrderID);

        DataBroadcast.SendBroadcast(getContext(),"ltd.onestep.jzy.ACTION_UI_SHOW_LOADING");

        HttpHelper.getInstance().postAsyncRequest(Constants.CHECK_WEIXIN_PAY, param, new HttpHelper.HttpRequestListener() {
            @Override
            public void onFailure(Exception e) {
                DataBroadcast.SendBroadcast(getContext(),"ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
                Log.e("ybyAndroid","wx pay error:",e);
            }

            @Override
            public void onSuccess(String responseString) {
                DataBroadcast.SendBroadcast(getContext(),"ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");

                DbOrderInfo orderinfo = RecordDbManager.getInstance(getContext()).getOrderInfo();
                // The saved order is marked done only if it has a product id; the reply content
                // itself is not inspected.
                if(!TextUtils.isEmpty(orderinfo.getProductid())){
                    orderinfo.setStatus(DbOrderInfo.STATUS_DONE);
                    RecordDbManager.getInstance(getContext()).saveOrderinfo(orderinfo);
                }

                updateUserInfo(true);
                strOrderID = null;
                strProductID = null;
            }
        },null, getContext());
    }
    //支付宝支付
    public void AliPay(){
        // Same confirmation as WXPay, with pay type "Alipay" and its own check URL.
        Log.i("ybyAndroid","验证支付宝凭证 OrderID:"+strOrderID);
        final UserState us = UserState.getInstance(getContext());
        if(TextUtils.isEmpty(strOrderID) || TextUtils.isEmpty(strProductID) || !us.isLogin()){
            DataBroadcast.showMessage(getContext(),getContext().getResources().getString(R.string.errororderid));
            return ;
        }
        HashMap<String,String> param = us.getBaseParm();
        param.put("PayType", "Alipay");
        param.put("ProductID", strProductID);
        param.put("OrderID", strOrderID);
        DataBroadcast.SendBroadcast(getContext(),"ltd.onestep.jzy.ACTION_UI_SHOW_LOADING");
        HttpHelper.getInstance().postAsyncRequest(Constants.CHECK_ALIPAY_PAY, param, new HttpHelper.HttpRequestListener() {
            @Override
            public void onFailure(Exception e) {
                DataBroadcast.SendBroadcast(getContext(),"ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
                Log.e("ybyAndroid","ali pay error:",e);
            }

            @Override
            public void onSuccess(String responseString) {
                DataBroadcast.SendBroadcast(getContext(),"ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");

                DbOrderInfo orderinfo = RecordDbManager.getInstance(getContext()).getOrderInfo();
                if(!TextUtils.isEmpty(orderinfo.getProductid())){
                    orderinfo.setStatus(DbOrderInfo.STATUS_DONE);
                    RecordDbManager.getInstance(getContext()).saveOrderinfo(orderinfo);
                }
                updateUserInfo(true);
                strOrderID = null;
                strProductID = null;
            }
        },null, getContext());
    }

    /**
     * Reads plain text from the clipboard and extracts a code. The text between the first "¥#" and
     * the last "#¥" is tried first, so "xx¥#AB12#¥yy" gives "AB12". A found code is posted to the
     * reward URL, and a reply whose retMsg is "0" updates the account state and broadcasts
     * ACTION_RELOADSTATE.
     */
    public void getReword(ClipboardManager clipboardManager){
        if (!(clipboardManager.hasPrimaryClip())) {
            return ;
        }

        // Gets the ClipDescription.
        ClipDescription description = clipboardManager
                .getPrimaryClipDescription();
        String clipString = "";

        if(description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){
            ClipData clip = clipboardManager.getPrimaryClip();
            if(clip == null){
                return ;
            }
            ClipData.Item item = clip.getItemAt(0);
            if(TextUtils.isEmpty(item.getText())) {
                return;
            }
            clipString = item.getText().toString();

            // In debug invitation mode the clipboard text is replaced by the first task's code
            // whenever a task exists.
            if(Constants.debugInvitationCode){
                UserState us = UserState.getInstance(getContext());
                if(us.getArrTask().size() > 0){
                    UserState.UserTask task = us.getArrTask().get(0);
                    clipString = task.strCode;
                }
            }

            String strCode = "";
            int start = clipString.indexOf("¥#");
            int end = clipString.lastIndexOf("#¥");
            // Both markers must be present, with the closing one starting after the opening one.
            if(end > -1 && start > -1 && end > start) {
                strCode = clipString.substring(start + 2, end);
            }
            if(TextUtils.isEmpty(strCode)){
                // Fallback pattern: exactly six ASCII letters or digits with no such character
                // directly before or after, so "code A1B2C3 now" can yield "A1B2C3" but a
                // seven-character run never matches.
                String expressReg = "(?<![a-zA-Z0-9])([a-zA-Z0-9]{6})(?![a-zA-Z0-9])";
                strCode = RegexUtil.getSatisfyStr(clipString,expressReg);
            }
            if(!TextUtils.isEmpty(strCode)) {
                HashMap<String, String> param = UserState.getInstance(getContext()).getBaseParm();
                param.put("Code",strCode);
                HttpHelper.getInstance().postAsyncRequest(Constants.GET_REWARD, param, new HttpHelper.HttpRequestListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("ybyAndroid", "getReword error:", e);
                    }

                    @Override
                    public void onSuccess(String responseString) {
                        Log.i("ybyAndroid", "getReword done:" + responseString);
                        try {
                            JSONObject js = new JSONObject(responseString);
                            if (js.has("retMsg") && js.getString("retMsg").equals("0")) {
                                wxLoginInfo info = wxLoginInfo.fromJson(responseString);
                                if (info != null) {
                                    UserState.getInstance(getContext()).updateAccountState(info);
                                    DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_RELOADSTATE");
                                }
                            }
                        } catch (Exception ex) {
                            Log.e("ybyAndroid", "getReword error:", ex);
                        }
                    }
                }, null, getContext());
            }
        }
    }

    /**
     * When logged in, fetches the account info and feeds it to updateAccountState. showmessage
     * picks the broadcast: ACTION_RELOADSTATE when true, ACTION_WXONLOGIN when false. Not logged
     * in means no request, and failures are only logged.
     */
    public void updateUserInfo(final boolean showmessage){
        Log.i("ybyAndroid", "**********updateUserInfo**********");
        final UserState us = UserState.getInstance(getContext());
        if(us.isLogin()) {
            HashMap<String,String> param = us.getBaseParm();
            HttpHelper.getInstance().postAsyncRequest(Constants.GET_USER_INFO_URL, param, new HttpHelper.HttpRequestListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.e("ybyAndroid","updateUserInfo error:",e);
                }

                @Override
                public void onSuccess(String responseString) {
                    Log.i("ybyAndroid", "updateUserInfo:" + responseString);
                    if(responseString != null){
                        wxLoginInfo info = wxLoginInfo.fromJson(responseString);
                        if (info != null) {
                            us.updateAccountState(info);
                            if(showmessage) {
                                DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_RELOADSTATE");
                            }else{
                                DataBroadcast.SendBroadcast(getContext(),"ltd.onestep.jzy.ACTION_WXONLOGIN");
                            }
                        }
                    }
                }
            },null, getContext());
        }
    }

    /**
     * Fetches the current task when logged in and stores it in UserState.
     */
    public void getTask(){
        Log.i("ybyAndroid", "**********getTask**********");
        final UserState us = UserState.getInstance(getContext());
        if(us.isLogin()) {
            HashMap<String,String> param = us.getBaseParm();
            HttpHelper.getInstance().postAsyncRequest(Constants.GET_TASK, param, new HttpHelper.HttpRequestListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.e("ybyAndroid","getTask error:",e);
                }

                @Override
                public void onSuccess(String responseString) {
                    Log.i("ybyAndroid", "getTask:" + responseString);
                    if(responseString != null){
                        try{
                            JSONObject js = new JSONObject(responseString);
                            // isNull is true both for a missing key and for JSON null, and either
                            // clears the task. Otherwise ID, Code, Limit, ExpirationTime and
                            // TotalLimit are all required, and a missing one leaves the previous
                            // task in place.
                            if(js.isNull("data")) {
                                us.setTask(null);
                            }else{
                                JSONObject jsData = js.getJSONObject("data");
                                UserState.UserTask task = new UserState.UserTask();
                                task.strID = jsData.getString("ID");
                                task.strCode = jsData.getString("Code");
                                task.intLimit = jsData.getInt("Limit");
                                task.dateTime = jsData.getString("ExpirationTime");
                                task.intTotalLimit = jsData.getInt("TotalLimit");
                                us.setTask(task);
                            }
                        }catch(Exception ex){
                            Log.e("ybyAndroid","getTask error:", ex);
                        }
                    }
                }
            },null, getContext());
        }
    }

    /**
     * Resumes a saved order that has both product and order ids. Its pay type, "WeiXin" or
     * "Alipay", chooses the confirmation to run after the ids are copied into the pending fields.
     * Returns true whenever it dispatched, even if that method then refused. The saved pay type
     * must be non-null.
     */
    public boolean checkOrder(){
        DbOrderInfo orderinfo = RecordDbManager.getInstance(getContext()).getOrderInfo();
        if(!TextUtils.isEmpty(orderinfo.getProductid()) && !TextUtils.isEmpty(orderinfo.getOrderid())){
            if(orderinfo.getPaytype().equals("WeiXin")){
                Log.i("ybyAndroid", "发现未完成的微信支付");
                strProductID = orderinfo.getProductid();
                strOrderID = orderinfo.getOrderid();
                WXPay();
                return true;
            }else if(orderinfo.getPaytype().equals("Alipay")){
                Log.i("ybyAndroid", "发现未完成的阿里支付");
                strProductID = orderinfo.getProductid();
                strOrderID = orderinfo.getOrderid();
                AliPay();
                return true;
            }
        }
        return false;
    }

}
