package ltd.onestep.jzy.services;

import android.app.Service;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.common.ToastUtils;
import ltd.onestep.jzy.common.ToolUtils;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.model.OSSClassify;
import ltd.onestep.jzy.model.OSSDate;
import ltd.onestep.jzy.model.OSSFile;
import ltd.onestep.jzy.model.OSSRootClassify;
import ltd.onestep.jzy.model.OSSSubClassify;
import ltd.onestep.jzy.userprofile.UserState;

import org.apache.commons.io.FileUtils;

/**
 * Service that moves record files and their images between local storage and the OSS bucket
 * through a SynaThread worker.
 */
public class OssSynaService extends Service {

    private SynaThread syncThread = null;
    /**
     * Bucket name, taken from Constants when the service is created.
     */
    private String BucketName = Constants.BucketName;
    /**
     * Worker that downloads images and files from the bucket and uploads files to it. tryTime is
     * shared by every download in this thread. It is reset to 0 on success, and it stops retries
     * once it reaches 5.
     */
    private class SynaThread extends Thread {
        private int tryTime = 0;
        private int uploadtrytime = 0;
        private Long lastDoing;
        private OSSDate ossDate;

        /**
         * With fileLoad true this call is one step of a queued run, so every exit must call
         * currentDownloadDone or downloadError to move the queue on. With fileLoad false the
         * result is only announced through ACTION_FILECHANGED.
         */
        public void downloadImage(final String key, final File swapDir,final boolean fileLoad) {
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
                        File swapFile = swapDir.getParentFile();
                        String name = swapDir.getName();
                        // The data is written to "tmp.<name>" in the same directory, and the
                        // target is replaced only once the whole stream has been read. A failed
                        // transfer leaves the previous image in place.
                        File tmpFile = new File(swapFile, "tmp." + name);
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                        Log.i("ybyAndroid", "**** download image to temp:" + tmpFile.toString());
                        byte[] buffer = new byte[1024];
                        FileOutputStream fout = new FileOutputStream(tmpFile);
                        int n = 0;
                        // Copies the stream in 1024-byte chunks.
                        while (-1 != (n = ins.read(buffer))) {
                            fout.write(buffer, 0, n);
                            fout.flush();
                        }
                        ins.close();
                        fout.close();
                        Log.i("ybyAndroid", "**** download image done");
                        if (tmpFile.exists()) {
                            // Commons IO moveFile throws if the destination exists, so the old
                            // image has to be deleted before the move.
                            if(swapDir.exists())
                                swapDir.delete();
                            FileUtils.moveFile(tmpFile, swapDir);
                            ToolUtils.checkImageOrientation(swapDir);
                            // x-oss-meta-key holds the file's modification time in seconds,
                            // written at upload from lastModified() / 1000. Any fractional part is
                            // cut off, so "1650000000.5" becomes 1650000000, which times 1000
                            // gives 1650000000000 ms. A value that is not numeric throws
                            // NumberFormatException and ends in the catch below.
                            String lastTime = result.getMetadata().getUserMetadata().get("x-oss-meta-key");
                            if(!TextUtils.isEmpty(lastTime) && lastTime.indexOf(".") > 0) {
                                lastTime = lastTime.substring(0, lastTime.indexOf("."));
                            }
                            if (!TextUtils.isEmpty(lastTime)) {
                                swapDir.setLastModified(Long.valueOf(lastTime) * 1000);
                            }
                            if(fileLoad){
                                tryTime = 0;
                                // The state is reloaded only when the image just written is the
                                // current cover.
                                if(swapDir.equals(RecordFileManager.getInstance().getCurrentCover())) {
                                    DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_RELOADSTATE");
                                }
                                currentDownloadDone();
                            }else{
                                // The file id is the image name with ".jpg" removed, so "abc.jpg"
                                // gives "abc".
                                DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_FILECHANGED", swapDir.getName().replace(".jpg", ""));
                            }
                        } else {
                            Log.e("ybyAndroid", "download Image error: File not exists!!!");
                            if(fileLoad)
                                downloadError();
                        }
                    } catch (Exception ex) {
                        Log.e("ybyAndroid", "download Image error:", ex);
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
                    // Only queued loads count failures. On the fifth failure without a success the
                    // item is given up and the queue moves on, otherwise downloadNext runs.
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

        public boolean isMainThread(String caller) {
            // The main thread is detected by comparing its Looper with the current one. A hit is
            // only logged.
            boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
            if (isMainThread) {
                Log.i("ybyAndroid", "**************** " + caller + " Is Main ****************");
            }
            return isMainThread;
        }

        /**
         * Downloads the object named from getRealname into fileinfo.getFile(). doesObjectExist is
         * a synchronous network request, so this must not run on the main thread. With fileDown
         * true, failures go back to the queue. Otherwise this method calls itself until tryTime
         * reaches 5.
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
                // Existence is checked first so that a missing object is marked
                // FILE_OSS_STATE_NEED_DOWNLOAD instead of being retried.
                boolean b = syncThread.getOss().doesObjectExist(BucketName, objectName);
                if(b) {
                    Log.d("ybyAndroid", "从阿里云下载文件:" + "getFileid = " + fileinfo.getFileid() + "；getFilename = " + fileinfo.getFilename() + "; key = " + objectName);
                    final GetObjectRequest downreq = new GetObjectRequest(BucketName, objectName);
                    downreq.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                        @Override
                        public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                            // Progress is sent as string values under "id", "total" and "current",
                            // on the same action that upload progress uses.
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
                                int n = 0;
                                while (-1 != (n = ins.read(buffer))) {
                                    fout.write(buffer, 0, n);
                                    fout.flush();
                                }
                                ins.close();
                                fout.close();
                                FileUtils.moveFile(tmpFile, files);
                                fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_SYNC);
                                RecordFileManager.getInstance().setFileTag(fileinfo);
                                // When the metadata time is present it sets both the file's
                                // modification time and the record's createtime. Otherwise the
                                // file takes createtime from the record, which must then be
                                // non-null.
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
                                // Change broadcasts go from the file up through its parent,
                                // classify and root classify, so that each level that shows it can
                                // refresh.
                                DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_SUBCLSCHANGED", fileinfo.getParent().getPathid());
                                DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_CLSCHANGED", fileinfo.getClassify().getPathid());
                                DataBroadcast.SendBroadcast(OssSynaService.this, "ltd.onestep.jzy.ACTION_ROOTCLSCHANGED", fileinfo.getRootClassify().getPathid());
                                tryTime = 0;
                                if(fileDown)
                                    currentDownloadDone();
                            } catch (Exception ex) {
                                Log.e("ybyAndroid", "downloadFile error:", ex);
                                // In a queued run the retry is left to downloadError. A single
                                // download retries itself and counts the attempt in tryTime.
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
                            // With fileDown true the next attempt is left to downloadNext.
                            // Otherwise this method calls itself again.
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
                                    tryTime++;
                                    downloadFile(fileinfo,fileDown);
                                }
                            }
                        }
                    });
                } else {
                    // MainActivity.mInstance must be non-null here. The dialog is dismissed and
                    // the toast is shown on the UI thread.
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
                        // In this branch b is always false, so tryTime is forced to 5 and the file
                        // is marked FILE_OSS_STATE_NEED_DOWNLOAD at once, with no retry; the
                        // FILE_OSS_STATE_ERROR branch below is not reached from here.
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
         * Upload order: free space check, existence check, in-progress check, login and network
         * check, then the multipart upload. If the object already exists, createFile runs without
         * uploading.
         */
        private void uploadFilePark(final Fileinfo fileinfo,final boolean fileUpload) {
            try {
                String objectName = getObjectKey(fileinfo.getRealname());
                Log.i("ybyAndroid", "发送请求上传文件到阿里云:" + objectName + " , 文件名：" + fileinfo.getFilename());
                UserState userState = UserState.getInstance(OssSynaService.this);
                // When the file is larger than the free space the server reports, the file is
                // skipped with currentUploadPass while uploadtrytime goes 0 to 4. On the fifth
                // such file in a row the counter is reset to 0 and the method returns without
                // calling currentUploadPass.
                if (fileinfo.getFilesize() > userState.getLoginData().getLoginData().getFreeSize()) {
                    // 文件大于可用空间
                    Log.i("ybyAndroid","*****用户空间不足！*****");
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
                    createFile(fileinfo);
                }else{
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

                        // Names are sent as user metadata, which travels in HTTP headers, so they
                        // are Base64 of their UTF-8 bytes. NO_WRAP keeps each value on a single
                        // line.
                        String fn = Base64.encodeToString(fileinfo.getFilename().getBytes("utf-8"),Base64.NO_WRAP);
                        String cn = Base64.encodeToString(userRootClsName.getBytes("utf-8"),Base64.NO_WRAP);
                        String fn2 = Base64.encodeToString(clsname.getBytes("utf-8"),Base64.NO_WRAP);
                        String cn2 = Base64.encodeToString(file.getBytes("utf-8"),Base64.NO_WRAP);
                        ObjectMetadata metadata = new ObjectMetadata();
                        metadata.addUserMetadata("x-oss-meta-oname", rename);
                        // The md5 entry is always sent as an empty value.
                        metadata.addUserMetadata("x-oss-meta-md5", "");
                        metadata.addUserMetadata("x-oss-meta-device", "android");
                        metadata.addUserMetadata("x-oss-meta-file", fn);//文件名
                        metadata.addUserMetadata("x-oss-meta-user", cn);//用户名
                        metadata.addUserMetadata("x-oss-meta-firstlevel", fn2);//一级文件夹名
                        metadata.addUserMetadata("x-oss-meta-secondlevel", cn2);//二级文件夹名
                        // Modification time in whole seconds. The download side reads it back to
                        // restore the file's timestamp.
                        metadata.addUserMetadata("x-oss-meta-key", String.valueOf((fileinfo.getFile()).lastModified() / 1000));
                        MultipartUploadRequest uploadRequest = new MultipartUploadRequest<MultipartUploadRequest>(BucketName, objectName, fileinfo.getFile().getAbsolutePath());
                        // With CRC64 on, the SDK checks the uploaded data against the checksum the
                        // server reports.
                        uploadRequest.setCRC64(OSSRequest.CRC64Config.YES);
                        uploadRequest.setMetadata(metadata);
                        uploadRequest.setIsAuthorizationRequired(false);
                        uploadRequest.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
                            @Override
                            public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                                // Records the time of the last upload progress.
                                lastDoing = System.currentTimeMillis();
                                OSSLog.logDebug("[testMultipartUpload] - " + currentSize + " " + totalSize, false);
                                Map<String, String> fileInfo = new HashMap<>();
                                fileInfo.put("id", fileinfo.getFileid());
                                fileInfo.put("total", String.valueOf(totalSize));
                                fileInfo.put("current", String.valueOf(currentSize));
                                fileinfo.setOsssize(currentSize);
                                fileinfo.setCurrentsize(totalSize);
                                fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_UPLOADING);
                                DataBroadcast.SendBroadcastWithObject(OssSynaService.this, "ltd.onestep.jzy.ACTION_DOWNLOAD_PROGRESS", fileInfo);
                            }
                        });
                        // The state is set and broadcast before the request starts, so the check
                        // above sees this upload as in progress.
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
                                createFile(fileinfo);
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
                fileinfo.setOssstatus(Fileinfo.FILE_OSS_STATE_ERROR);
                uploadError();
            }
        }
        /**
         * Walks ossDate from root to first level to second level to files, matching each level's
         * id against the record's path ids. The search stops at the first matching id on each
         * level, and it returns null if any level has no match. ossDate must be set.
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



}
