package ltd.onestep.jzy.services;

import android.app.Service;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.database.RecordDbManager;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Classify;
import ltd.onestep.jzy.database.models.DbChangeInfo;
import ltd.onestep.jzy.database.models.DbFileinfo;
import ltd.onestep.jzy.database.models.DbPathinfo;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.database.models.RootClassify;
import ltd.onestep.jzy.database.models.SubClassify;
import ltd.onestep.jzy.model.OSSClassify;
import ltd.onestep.jzy.model.OSSDate;
import ltd.onestep.jzy.model.OSSFile;
import ltd.onestep.jzy.model.OSSRootClassify;
import ltd.onestep.jzy.model.OSSSubClassify;
import ltd.onestep.jzy.userprofile.UserState;

public class OssSynaService extends Service{

    /**
     * This holds the state of one sync pass: the busy flag, the cloud snapshot, the retry counter,
     * the download queue and the ids of local files missing from the cloud.
     */
    private class SynaThread extends Thread{
        /**
         * checkDownload clears this flag on both of its exit branches, whether the reconcile
         * succeeded, threw, or was skipped.
         */
        private AtomicBoolean isSyncing = new AtomicBoolean(false);
        public boolean needSync=false;
        private List<String> arrLostFiles=new ArrayList<String>();
        /**
         * This is the cloud snapshot the pass reconciles against. It is also read after the try
         * block, so a null value there is not caught.
         */
        private OSSDate ossDate;
        private int tryTime=0;
        /**
         * This method only appends to the list and never allocates or clears it. It must be
         * non-null before the call, because its size is read outside the try block.
         */
        private List<DbChangeInfo> arrNeedDownload;

        /**
         * Reconciles the local tree with the cloud snapshot, one level at a time. First, local
         * roots missing from the cloud are dropped. Then each cloud root, folder group and folder
         * is created or updated, and each file is added, moved, re-stated or removed. Missing
         * audio and cover images are queued. It ends by reloading, announcing downloads, or
         * finishing the sync.
         */
        private void checkDownload(){
            isMainThread("checkDownload");
            // After five counted attempts, the whole reconcile is skipped once and the counter
            // restarts at zero. The end-of-pass logic below still runs.
            if (tryTime>=5) {
                tryTime=0;
                Log.i("ybyAndroid","download error 5 time");
            }else {
                try{
                    RecordFileManager fileManager=RecordFileManager.getInstance();
                    // A local root is dropped only when it is absent from the cloud list, its DB
                    // path row exists in the normal state, and none of its files still waits for
                    // upload.
                    for (RootClassify rootClassify:fileManager.getAllRootClassify()) {
                        boolean isInCloud=false;
                        for (OSSRootClassify ossRootClassify:ossDate.getData().getUserList()) {
                            if (ossRootClassify.getId().equals(rootClassify.getPathid())){
                                isInCloud=true;
                                break;
                            }
                        }
                        // Cloud roots with status 1 are still present in the list, so they are not
                        // treated as missing here.
                        if (!isInCloud){
                            Log.i("ybyAndroid","发现一个未处理的已删除文件柜:"+rootClassify.getClsname()+"("+rootClassify.getPathid()+")");
                            DbPathinfo dbAlbum= RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(rootClassify.getPathid(), DbPathinfo.TYPE_ROOT);
                            // A missing DB row, an empty id or any state other than STATE_NORMAL
                            // leaves the local root untouched.
                            if (dbAlbum!=null && !TextUtils.isEmpty(dbAlbum.getPathid()) && dbAlbum.getStatus()==DbPathinfo.STATE_NORMAL){
                                boolean hasNew=false;
                                for (Classify classify:rootClassify.getClassifies()){
                                    for (SubClassify sub:classify.getSubClassifies()){
                                        for (Fileinfo fileinfo:sub.getFiles()){
                                            // One file still marked for upload is enough to keep
                                            // the whole root, so content that never reached the
                                            // cloud is not discarded.
                                            if (fileinfo.getOssstatus()==Fileinfo.FILE_OSS_STATE_NEED_UPLOAD){
                                                hasNew=true;
                                                Log.i("ybyAndroid","但是还有文件没有上传:"+fileinfo.getFilename()+"("+fileinfo.getFileid()+")");
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The steps run in order: delete the DB path row, remove the
                                // in-memory root, mark each file and trashed file STATUS_DELETE,
                                // then broadcast per folder, per group and for the root.
                                if (!hasNew){
                                    RecordDbManager.getInstance(OssSynaService.this).deletePathinfo(rootClassify.getPathid(),DbPathinfo.TYPE_ROOT);
                                    fileManager.getAllRootClassify().remove(rootClassify);
                                    for (Classify classify:rootClassify.getClassifies()){
                                        for (SubClassify sub:classify.getSubClassifies()){
                                            for (Fileinfo fileinfo:sub.getFiles()){
                                                fileManager.getAllFiles().remove(fileinfo);
                                                // The file row is marked deleted rather than
                                                // removed. Rows that are absent or have an empty id
                                                // are skipped.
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
                    // This is the object key of the account image, for example "u1/u1.jpg" for
                    // account "u1". It is queued as STATUS_COVER_HEAD, with the account as fileid
                    // and the key as acctid.
                    String acctid=RecordFileManager.getAccount()+"/"+RecordFileManager.getAccount()+".jpg";
                    if (checkImageNeedDownload(acctid,fileManager.getCurrentCover())){
                        DbChangeInfo ci=new DbChangeInfo();
                        ci.setStatus(DbChangeInfo.STATUS_COVER_HEAD);
                        ci.setFileid(RecordFileManager.getAccount());
                        ci.setAcctid(acctid);
                        arrNeedDownload.add(ci);
                    }
                    // Cloud entries with status 1 are skipped entirely at every level: nothing is
                    // created, updated, or queued for them or their children.
                    for (OSSRootClassify ossCls:ossDate.getData().getUserList()) {
                        if (ossCls.getStatus()==1){
                            continue;
                        }
                        RootClassify rootClassify=null;
                        rootClassify = fileManager.findRootClassify(ossCls.getId());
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
                            // The comparison is made after getObjectFileName, so the local cover
                            // holds the derived file name, not the raw cloud key.
                            if (!coverFileName.equals(rootClassify.getCovername())){
                                rootClassify.setCoverfile(coverFileName);
                                fileManager.changeRootClassicCover(rootClassify,coverFileName,false);
                                DataBroadcast.SendBroadcast(OssSynaService.this,"ltd.onestep.jzy.ACTION_ROOTCLSCHANGED",rootClassify.getPathid());
                            }
                            // The deletion check for child groups only runs for roots that already
                            // existed, since a newly created root has no children yet.
                            for (Classify classify:rootClassify.getClassifies()) {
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
                                    // Same rule as for roots: a group is dropped only with a
                                    // normal DB row and no file waiting for upload.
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
                        // Covers whose key contains "DefaultImg" are never downloaded. Any other
                        // key is checked against a local file named by getObjectFileName in the
                        // current path.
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
                                // rootClassify is always set at this point, either found or
                                // created above, so a new group always gets a parent.
                                classify.setParent(rootClassify);
                                classify.setCreatetime(ossClassify.getCreateDate());
                                fileManager.addClassify(classify,false);
                                // A new group is announced on its root, since it appears in the
                                // root's listing.
                                DataBroadcast.SendBroadcast(OssSynaService.this,"ltd.onestep.jzy.ACTION_ROOTCLSCHANGED",rootClassify.getPathid());
                            }else{
                                // The local colour is compared with '#' stripped, so a local
                                // "#FF0000" matches a cloud "FF0000". The stored value is stripped
                                // too, but renameClassic gets the cloud value as it came.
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
                                // Folders missing from the cloud follow the same three conditions
                                // as roots and groups before they are removed.
                                for (SubClassify sub:classify.getSubClassifies()){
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
                                                // This check at the top of the loop stops the scan
                                                // after the first file still waiting for upload.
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
                            // The same "DefaultImg" rule as for root covers, queued as
                            // STATUS_COVER_PATH with the group id.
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

                                if (subClassify==null){
                                    subClassify=new SubClassify();
                                    Log.i("ybyAndroid","生成文件夹:"+ossSubClassify.getName());
                                    subClassify.setPathid(ossSubClassify.getId());
                                    subClassify.setClsname(ossSubClassify.getName());
                                    // A new folder always gets the group handled in this iteration
                                    // as its parent, whether that group was found or just created.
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
                                    String fileName=ossFile.getName();
                                    // The extension falls back to ".mp3" when the object key has
                                    // no dot. Otherwise it runs from the last dot, so "a/123.m4a"
                                    // gives ".m4a".
                                    String fileExt=".mp3";
                                    if (ossFile.getOssFile().lastIndexOf(".")>=0){
                                        fileExt=ossFile.getOssFile().substring(ossFile.getOssFile().lastIndexOf("."));
                                    }

                                    Fileinfo fileinfo=fileManager.findFile(ossFile.getId());
                                    // A file removed in the cloud is deleted from disk, from its
                                    // parent list and from the global list. Only normal and trash
                                    // states are handled; any other local state is left alone.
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
                                        // A rename and a state change share this flag, so an
                                        // existing file gets at most one FILECHANGED broadcast per
                                        // pass.
                                        boolean need_brocast=false;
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

                                            // For a move, the DB row gets the new path first. Then
                                            // the file moves between parent lists, and both the
                                            // old and the new folder are broadcast.
                                            if (!fileinfo.getParent().getPathid().equals(subClassify.getPathid())){
                                                DbFileinfo db = RecordDbManager.getInstance(OssSynaService.this).getFileinfoWithID(fileinfo.getFileid());
                                                db.setPathid(subClassify.getPathid());
                                                db.updateDbInfo();

                                                // The old parent id must be read before setParent
                                                // below. Otherwise both broadcasts would name the
                                                // new folder and the old one would never refresh.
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
                                                    // Any cloud state other than RECYCLE moves the file
                                                    // back to the normal lists. Both moves insert at
                                                    // index 0 in the parent list and in the global list.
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
                                        // This runs for every file not removed in the cloud, new
                                        // or existing. The local status therefore always ends up
                                        // equal to the cloud state, even when the list move above
                                        // was skipped because of a pending change.
                                        fileinfo.setStatus(ossFile.getState());
                                        DbFileinfo dbFile = fileinfo.getDbFileInfo();
                                        if (dbFile != null && !TextUtils.isEmpty(dbFile.getFileid())) {
                                            // The row is rewritten only when the name with
                                            // extension, the path or the status differs. For
                                            // example, the name "Memo" with ".mp3" is stored as
                                            // "Memo.mp3".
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
                                            // When the file has no DB row, one is created with the
                                            // account, folder and group cover taken from the
                                            // current pass.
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
                                        // Local audio is stored flat in the current path as id
                                        // plus extension, for example "123.mp3". If it is missing,
                                        // the file is marked NEED_DOWNLOAD and queued as
                                        // STATUS_NEW.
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
                                        // A cover value of 1 means the file has an image named
                                        // "<id>.jpg", for example "123.jpg". getObjectKey gives
                                        // its remote key, and the plain name is used on disk.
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
                    // The lost list is rebuilt on every pass. It holds ids of local files and
                    // trash entries for which getOSSFile finds no cloud counterpart, and is then
                    // handed to checkLostFile.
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
                    checkLostFile();
                }catch (Exception e){
                    Log.e("ybyAndroid","syna error"+e.getLocalizedMessage());
                }
            }
            // Local roots are counted against every cloud root, including status 1 entries that
            // the pass never creates. Any mismatch triggers a full reload instead of the download
            // or finish path.
            if (RecordFileManager.getInstance().getAllRootClassify().size() != ossDate.getData().getUserList().size()) {
                // The busy flag is cleared before the reload or the broadcasts, so a new pass can
                // start as soon as listeners react.
                isSyncing.set(false);
                RecordFileManager.getInstance().beginReload();
            } else {
                isSyncing.set(false);
                // When downloads are queued, the last sync date is not recorded and needSync is
                // not cleared. Only a pass with nothing left to fetch completes the sync.
                if (arrNeedDownload.size() > 0) {
                    Log.w("ybyAndroid", "**********可以开始下载了**********");
                    DataBroadcast.SendBroadcast(OssSynaService.this,"ltd.onestep.jzy.ACTION_RELOAD_DONE");
                    DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_REALDY_DOWNLOAD");
                } else{
                    // The last sync time uses the device's local time zone in the pattern
                    // "yyyy-MM-dd HH:mm:ss".
                    UserState.getInstance(OssSynaService.this).setLastSyncDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    Log.w("ybyAndroid", "**********同步完成了**********");
                    RecordFileManager.getInstance().needSync=false;
                    RecordFileManager.getInstance().beginReload();
                    syncEnd();
                }

            }
        }

    }
}
