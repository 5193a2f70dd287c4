package ltd.onestep.jzy.services;

import android.app.Service;
import android.text.TextUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordDbManager;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.DbChangeInfo;
import ltd.onestep.jzy.database.models.DbPathinfo;
import ltd.onestep.jzy.model.OSSClassify;
import ltd.onestep.jzy.model.OSSDate;
import ltd.onestep.jzy.model.OSSRootClassify;
import ltd.onestep.jzy.model.OSSSubClassify;
import ltd.onestep.jzy.model.PathDate;
import ltd.onestep.jzy.networks.HttpHelper;
import ltd.onestep.jzy.userprofile.UserState;

public class OssSynaService extends Service{

    /**
     * Each method sends one directory change as a PathDate to Constants.OSS_CHANGE_PATH. It calls
     * currentUploadDone() when the change is posted or skipped, and uploadError() when the post
     * fails. With an empty JzyToken, every method returns without posting and calls neither one.
     */
    private class SynaThread extends Thread{

        private List<DbChangeInfo> arrNeedChange;

        private OSSDate ossDate;

        private String getJsonString(PathDate date){
            Log.i("ybyAndroid","getJsonString:*********Json:"+date.toString());
            // URLEncoder.encode(String) without a charset uses the platform default charset. The
            // encoded toString() text becomes the "Data" parameter.
            return URLEncoder.encode(date.toString());
        }

        private String checkRootCover(String cover){
            String objectName = getObjectKey(cover);
            // contains() matches "DefaultImg" anywhere in the key, so built-in covers are sent as
            // they are, with no file check.
            if (!objectName.contains("DefaultImg")) {
                String fileName = getObjectFileName(objectName);
                File file = new File(RecordFileManager.getInstance().getCurrentPath(),fileName);
                // If the cover file is not in the current local path, the key is sent unchanged.
                if (file.exists()) {
                    if (checkImageNeedUpload(objectName,file)) {
                        // Only the key sent to the server is replaced while the image still needs
                        // uploading. The stored pathcover is left as it was.
                        objectName = "DefaultImg/user.jpg";
                        Log.i("ybyAndroid","尚未上传文件柜封面");
                    }
                }
            }
            return objectName;
        }

        private String checkPathCover(String cover,String defaultColor){
            String objectName = getObjectKey(cover);
            if (!objectName.contains("DefaultImg")) {
                String fileName = getObjectFileName(objectName);
                File file = new File(RecordFileManager.getInstance().getCurrentPath(),fileName);
                if (file.exists()) {
                    if (checkImageNeedUpload(objectName,file)) {
                        // Callers strip "#" from the color, so it is restored here. For example,
                        // "#FF8800" arrives as "FF8800" and reaches getCoverName as "#FF8800".
                        objectName = RecordFileManager.getCoverName("#"+defaultColor);
                        Log.i("ybyAndroid","尚未上传文件栏封面");
                    }
                }
            }
            return objectName;
        }

        /**
         * info.getFileid() must name a TYPE_SUB path that has both a cls parent and a root
         * ancestor.
         */
        private void createRootPath(DbChangeInfo info){
            final UserState user = UserState.getInstance(OssSynaService.this);
            final HttpHelper helper = HttpHelper.getInstance();
            if (!user.getLoginData().getJzyToken().isEmpty()) {

                // The change's fileid is read as a TYPE_SUB path. Its parent is read as TYPE_CLS,
                // and that one's parent as TYPE_ROOT, so all three levels are inserted in one
                // request.
                final DbPathinfo subPath = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(info.getFileid(),DbPathinfo.TYPE_SUB);
                final DbPathinfo clsPath = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(subPath.getParentid(),DbPathinfo.TYPE_CLS);
                final DbPathinfo rootPath = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(clsPath.getParentid(),DbPathinfo.TYPE_ROOT);

                // Existence is judged by the root id alone. If the root is already in ossDate, the
                // whole change counts as done and the cls and sub inserts are not sent.
                for (OSSRootClassify root:ossDate.getData().getUserList()) {
                    if(root.getId().equals(rootPath.getPathid())){
                        Log.i("ybyAndroid","跳过一个已存在文件柜:"+rootPath.getPathid());
                        currentUploadDone();
                        return;
                    }
                }

                // Covers are resolved before the id check, so the file checks run even when the
                // structure is rejected below.
                String rootCover = checkRootCover(rootPath.getPathcover());
                // replace() removes every "#", so "#3A7BD5" is sent as "3A7BD5".
                String clsCover = checkPathCover(clsPath.getPathcover(),clsPath.getPathcolor().replace("#",""));

                // An empty id at any of the three levels rejects the change through uploadError()
                // instead of posting it.
                if (!TextUtils.isEmpty(subPath.getPathid()) && !TextUtils.isEmpty(clsPath.getPathid()) &&!TextUtils.isEmpty(rootPath.getPathid())) {
                    PathDate date = new PathDate();
                    date.setUserser("Insert",rootPath.getPathid(),rootPath.getPathname(),rootCover);
                    date.setFirstLevel("Insert",clsPath.getPathid(),clsPath.getPathname(),clsCover,clsPath.getPathcolor().replace("#",""));
                    date.setSecondLevel("Insert",subPath.getPathid(),subPath.getPathname());
                    date.setOperDateTime(info.getCreatetime());

                    // getBaseParm() supplies the shared parameters. "Data" is added to the map it
                    // returns.
                    HashMap<String, String> parm = user.getBaseParm();
                    parm.put("Data", getJsonString(date));

                    // postAsyncRequest returns at once. The next step is decided only in the
                    // listener.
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
         * info must be a TYPE_SUB path whose parent TYPE_CLS path has a root parent.
         */
        private void createPath(DbPathinfo info){
            final UserState user = UserState.getInstance(OssSynaService.this);
            final HttpHelper helper = HttpHelper.getInstance();
            if (!user.getLoginData().getJzyToken().isEmpty()) {

                // Here the argument is itself the TYPE_SUB path. Its pathid is looked up again to
                // get the record used below.
                final DbPathinfo subPath = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(info.getPathid(),DbPathinfo.TYPE_SUB);
                final DbPathinfo clsPath = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(subPath.getParentid(),DbPathinfo.TYPE_CLS);

                // The search stops after the first root whose id matches clsPath's parent, whether
                // or not the cls was found there.
                for (OSSRootClassify root:ossDate.getData().getUserList()) {
                    if (root.getId().equals(clsPath.getParentid())) {

                        for (OSSClassify cls:root.getFirstLevelList()) {
                            // A cls with the same id already on the server counts as done without
                            // posting.
                            if (cls.getId().equals(clsPath.getPathid())) {
                                Log.i("ybyAndroid","跳过一个已存在文件栏:"+clsPath.getPathid());
                                currentUploadDone();
                                return;
                            }
                        }

                        break;
                    }
                }

                String clsCover = checkPathCover(clsPath.getPathcover(),clsPath.getPathcolor().replace("#",""));

                PathDate date = new PathDate();
                // The root level is "No" and carries only the parent id. Only cls and sub are
                // inserted.
                date.setUserser("No",clsPath.getParentid(),"","");
                date.setFirstLevel("Insert",clsPath.getPathid(),clsPath.getPathname(),clsCover,clsPath.getPathcolor().replace("#",""));
                date.setSecondLevel("Insert",subPath.getPathid(),subPath.getPathname());
                // The timestamp is taken from info, not from the head of arrNeedChange.
                date.setOperDateTime(info.getCreatetime());

                HashMap<String, String> parm = user.getBaseParm();
                parm.put("Data", getJsonString(date));

                // Same contract as createRootPath: success reports done, and failure reports
                // uploadError().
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
         * subPath's parent must be a TYPE_CLS path. Its parent id is used as the root id.
         */
        private void createSubPath(DbPathinfo subPath){
            final UserState user = UserState.getInstance(OssSynaService.this);
            final HttpHelper helper = HttpHelper.getInstance();
            if (!user.getLoginData().getJzyToken().isEmpty()) {

                final DbPathinfo clsPath = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(subPath.getParentid(),DbPathinfo.TYPE_CLS);


                // With no server snapshot or an empty user list, the existence check is skipped
                // and the insert is always posted.
                if (ossDate != null && ossDate.getData() != null && ossDate.getData().getUserList().size() > 0) {
                    root: for (OSSRootClassify root:ossDate.getData().getUserList()) {
                        if (root.getId().equals(clsPath.getParentid())) {

                            for (OSSClassify cls:root.getFirstLevelList()) {
                                if(cls.getId().equals(subPath.getParentid())){
                                    for (OSSSubClassify sub:cls.getSecondLevelList()) {
                                        // A sub with the same id under the matching cls counts as
                                        // done without posting.
                                        if(sub.getId().equals(subPath.getPathid())){
                                            Log.i("ybyAndroid","跳过一个已存在文件夹:"+subPath.getPathid());
                                            currentUploadDone();
                                            return;
                                        }
                                    }

                                    // The parent cls was found but the sub is not in it, so leave
                                    // both loops and post the insert.
                                    break root;
                                }

                            }

                            // Only the first root with a matching id is searched. If no cls in it
                            // matches, the insert is posted.
                            break;
                        }
                    }
                }


                PathDate date = new PathDate();
                // Both upper levels are "No" and carry only the ancestor ids. Only the sub level
                // is inserted.
                date.setUserser("No",clsPath.getParentid(),"","");
                date.setFirstLevel("No",subPath.getParentid(),"","","");
                date.setSecondLevel("Insert",subPath.getPathid(),subPath.getPathname());
                // The timestamp is the sub path's own create time.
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

        private void renameRootPath(DbPathinfo info){
            final UserState user = UserState.getInstance(OssSynaService.this);
            final HttpHelper helper = HttpHelper.getInstance();
            if (!user.getLoginData().getJzyToken().isEmpty()) {

                // A root cover that still needs uploading is sent as the default key. The name and
                // cover always go together in one update.
                String rootCover = checkRootCover(info.getPathcover());

                PathDate date = new PathDate();
                date.setUserser("Update",info.getPathid(),info.getPathname(),rootCover);
                date.setFirstLevel("No","","","","");
                date.setSecondLevel("No","","");
                // The timestamp comes from the head of arrNeedChange, not from info. arrNeedChange
                // must be non-empty, and its first entry must be the change being sent. The other
                // rename and delete methods follow the same rule.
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

        private void renamePath(DbPathinfo info){
            final UserState user = UserState.getInstance(OssSynaService.this);
            final HttpHelper helper = HttpHelper.getInstance();
            if (!user.getLoginData().getJzyToken().isEmpty()) {

                // The cls cover falls back to the cover made from the path's own color.
                String clsCover = checkPathCover(info.getPathcover(),info.getPathcolor().replace("#",""));

                PathDate date = new PathDate();
                // The parent root id is sent at the "No" level alongside the cls update.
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

        private void renameSubPath(DbPathinfo info){
            final UserState user = UserState.getInstance(OssSynaService.this);
            final HttpHelper helper = HttpHelper.getInstance();
            if (!user.getLoginData().getJzyToken().isEmpty()) {
                PathDate date = new PathDate();
                // The root id is left empty. Only the cls parent id is given above the updated
                // sub.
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

        private void deleteRootPath(DbPathinfo info){
            final UserState user = UserState.getInstance(OssSynaService.this);
            final HttpHelper helper = HttpHelper.getInstance();
            if (!user.getLoginData().getJzyToken().isEmpty()) {
                PathDate date = new PathDate();
                // Deletes send ids only, and names and covers are blank.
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

        private void deletePath(DbPathinfo info){
            final UserState user = UserState.getInstance(OssSynaService.this);
            final HttpHelper helper = HttpHelper.getInstance();
            if (!user.getLoginData().getJzyToken().isEmpty()) {
                PathDate date = new PathDate();
                date.setUserser("No",info.getParentid(),"","");
                // The parent root id accompanies the cls delete.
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

        private void deleteSubPath(DbPathinfo info){
            final UserState user = UserState.getInstance(OssSynaService.this);
            final HttpHelper helper = HttpHelper.getInstance();
            if (!user.getLoginData().getJzyToken().isEmpty()) {
                PathDate date = new PathDate();
                date.setUserser("No","","","");
                // The root level is empty. Only the cls parent id is given above the deleted sub.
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

        private void postUploadRootImage(){
            final UserState user = UserState.getInstance(OssSynaService.this);

            // Precondition: arrNeedChange is non-empty and its head is the root cover change.
            DbChangeInfo changeInfo = arrNeedChange.get(0);
            // The change's fileid is read as a TYPE_ROOT path.
            DbPathinfo pathinfo = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(changeInfo.getFileid(), DbPathinfo.TYPE_ROOT);
            // The cover becomes "<pathid>.jpg", so pathid "r1" gives "r1.jpg". It is saved to the
            // database before the token check, so the local record changes even when nothing is
            // posted.
            pathinfo.setPathcover(pathinfo.getPathid()+".jpg");

            RecordDbManager.getInstance(OssSynaService.this).savePathinfo(pathinfo);

            final HttpHelper helper = HttpHelper.getInstance();
            String token  = user.getLoginData().getJzyToken();
            Log.i("ybyAndroid","postUploadRootImage");
            if (!token.isEmpty()) {
                PathDate data = new PathDate();
                // The key is built with getObjectKey from the new "<pathid>.jpg" cover. It skips
                // checkRootCover, so no upload check or default fallback applies.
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

        private void postUploadCoverImage(){
            final UserState user = UserState.getInstance(OssSynaService.this);
            final HttpHelper helper = HttpHelper.getInstance();
            String token  = user.getLoginData().getJzyToken();
            Log.i("ybyAndroid","postUploadCoverImage");
            if (!token.isEmpty()) {
                // Precondition: arrNeedChange is non-empty and its head is the cls cover change.
                DbChangeInfo changeInfo = arrNeedChange.get(0);
                // The change's fileid is read as a TYPE_CLS path.
                DbPathinfo pathinfo = RecordDbManager.getInstance(OssSynaService.this).getPathinfoWithID(changeInfo.getFileid(), DbPathinfo.TYPE_CLS);
                // Unlike the root case, the rename and save happen inside the token check. Without
                // a token the stored cover name stays as it was.
                pathinfo.setPathcover(pathinfo.getPathid()+".jpg");

                RecordDbManager.getInstance(OssSynaService.this).savePathinfo(pathinfo);


                PathDate data = new PathDate();
                data.setUserser("No",pathinfo.getParentid(),"","");
                // The new cover key is sent with the color stripped of "#". There is no
                // checkPathCover fallback here.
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
    }

}
