package ltd.onestep.jzy.services;

import android.app.Service;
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
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.DbChangeInfo;
import ltd.onestep.jzy.database.models.DbPathinfo;
import ltd.onestep.jzy.networks.HttpHelper;
import ltd.onestep.jzy.userprofile.UserState;
import ltd.onestep.jzy.wxapi.OssToken;
import ltd.onestep.jzy.wxapi.wxLoginInfo;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background service that keeps local record images in step with an OSS bucket. The upload helpers
 * below take the head of the change queue, and every path ends in either a success step or
 * uploadError(), so the queue keeps moving.
 */
public class OssSynaService extends Service {
    /**
     * Static, so the latest STS key pair is shared by every instance of this service. It is
     * refreshed on each successful token fetch and is empty until the first one.
     */
    private static String AccessKeyID = "";
    private static String AccessKeySecret = "";
    private String BucketName = Constants.BucketName;
    private SynaThread syncThread;

    /**
     * Worker that holds the OSS client and the pending change list. Upload callbacks run on the
     * SDK's threads and call back into this object.
     */
    private class SynaThread extends Thread {
        /**
         * 是否需要同步
         */
        public boolean needSync = false;

        /**
         * Stays null until getOssToken() gets its first successful token. After that the same
         * client is kept and only its credentials are swapped.
         */
        private OSS mOss;

        /**
         * 处理上传
         */
        private List<DbChangeInfo> arrNeedChange;

        /**
         * 最后一次操作服务器
         */
        private Long lastDoing;

        /**
         * 通知服务器有文件图片需要上传
         */
        private void postUploadFileImage() {
            final UserState user = UserState.getInstance(OssSynaService.this);
            HttpHelper httpHelper = HttpHelper.getInstance();
            if (!user.getLoginData().getJzyToken().isEmpty()) {
                // This assumes the item being processed is still at index 0 of arrNeedChange. The
                // entry passed to changeFileImage() is not handed over, so the queue must not be
                // reordered or popped before this request finishes.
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
            try {
                File coverFile = new File(RecordFileManager.getInstance().getCurrentPath(), pathinfo.getPathid() + ".jpg");

                if (coverFile.exists()) {
                    // NO_WRAP keeps the Base64 text on one line, because user metadata is sent as
                    // HTTP header values and those cannot contain line breaks. The parent id goes
                    // to "user" and the folder's own id goes to "firstlevel".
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
                    // The modification time is stored in whole seconds. For example, lastModified
                    // 12345 ms becomes "12". checkImageNeedUpload and checkImageNeedDownload
                    // multiply this value by 1000 before comparing it with local milliseconds, so
                    // both sides must keep the seconds unit.
                    oMeta.addUserMetadata("x-oss-meta-key", String.valueOf(coverFile.lastModified() / 1000));

                    // The object key is built from the folder id plus ".jpg", and the local file
                    // uses the same name. changeRootImage uses the same key scheme.
                    MultipartUploadRequest uploader = new MultipartUploadRequest(BucketName, getObjectKey(pathinfo.getPathid() + ".jpg"), coverFile.getAbsolutePath());
                    uploader.setMetadata(oMeta);
                    // With CRC64 on, the SDK checks a CRC64 of the uploaded data against the value
                    // the server returns, so a corrupted upload ends in onFailure.
                    uploader.setCRC64(OSSRequest.CRC64Config.YES);

                    uploader.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
                        @Override
                        public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                            // Every progress tick refreshes lastDoing, so a long upload still
                            // counts as recent server activity.
                            lastDoing = System.currentTimeMillis();
                            OSSLog.logDebug("[testMultipartUpload] - " + currentSize + " " + totalSize, false);
                        }
                    });

                    if (getOss() == null) {
                        return;
                    }

                    getOss().asyncMultipartUpload(uploader, new OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult>() {
                        @Override
                        public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
                            // The server is notified only after the object is fully stored.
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
                            // uploadError() is called for both client-side and server-side errors,
                            // so one failed item never stalls the queue.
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

        /**
         * Uploads the current head image. Its object key is the local file name, and all path
         * metadata is left empty.
         */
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

                    // The key comes from headImage.getName(), so renaming the local cover file
                    // changes which object it overwrites.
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
         * Uploads the image for one file entry as fileid + ".jpg". On success it goes on to the
         * server notification in postUploadFileImage().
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

                    // Both the object key and the local file name come from the file id. Metadata
                    // holds only the device and time, no path ids.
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
                            // This runs only after the OSS upload succeeds. The server call that
                            // follows is what finally marks the item done.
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
         * Same flow as changeCoverPath, except only the folder's own id is stored, in "user", and
         * success goes to postUploadRootImage().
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
         * Fetches STS credentials from the app server. Nothing is sent unless the user is logged
         * in, the network check passes, and a non-empty app token exists.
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
                            // If the request fails, the sync run ends here instead of going on
                            // without credentials.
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
                                    // The OSS token is saved in the login data so it outlives this
                                    // thread.
                                    user.setLoginData(loginData);

                                    // Timeouts are 30 * 1000 ms = 30 s. Up to 5 requests may run
                                    // at once, and each failed request is retried at most 2 times.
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
                                    // The first success builds the client with this configuration.
                                    // Later successes only update its credentials, so ongoing
                                    // transfers keep the same client.
                                    if (mOss == null) {
                                        mOss = new OSSClient(getApplicationContext(), "https://oss-cn-beijing.aliyuncs.com", credentialProvider, conf);
                                    } else {
                                        mOss.updateCredentialProvider(credentialProvider);
                                    }

                                    // needSync is cleared before syncOss() runs, so a sync
                                    // requested while no token was available starts once per token
                                    // refresh, not repeatedly.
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
         * Returns true unless the bucket already holds this key with a stored time at least as new
         * as the local file. A null client, missing metadata or any exception all lead to an
         * upload.
         */
        private boolean checkImageNeedUpload(String key, File localFile) {
            boolean imageNeedUpload = true;
            try {
                if (getOss() == null) {
                    Log.e("ybyAndroid", "请求终止，因为oss null ：checkImageNeedUpload ");
                    return imageNeedUpload;
                }

                // doesObjectExist and headObject return their results directly, so they block the
                // calling thread. Call this method only from a worker thread.
                if (OssSynaService.this.syncThread.getOss().doesObjectExist(BucketName, key)) {
                    HeadObjectRequest head = new HeadObjectRequest(BucketName, key);
                    HeadObjectResult headObjectResult = OssSynaService.this.syncThread.getOss().headObject(head);
                    ObjectMetadata metadata = headObjectResult.getMetadata();
                    Map<String, String> userMetadata = metadata.getUserMetadata();
                    String netTime = userMetadata.get("x-oss-meta-key");
                    if (!TextUtils.isEmpty(netTime)) {
                        // A fractional value is cut at the dot, e.g. "12.7" becomes "12", which is
                        // 12000 ms. A value that starts with "." is left as is, Long.valueOf
                        // throws, and the catch block keeps the default of uploading.
                        if (netTime.indexOf(".") > 0) {
                            netTime = netTime.substring(0, netTime.indexOf("."));
                        }
                        Long lTime = Long.valueOf(netTime) * 1000;
                        // An equal time also counts as up to date. A local time of exactly 12000
                        // ms against "12" does not upload.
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
         * Decides whether the remote image should replace the local one. A missing remote object
         * or a missing time means no download. A missing local file, a null client or any
         * exception means a download.
         */
        private boolean checkImageNeedDownload(String key, File localFile) {
            try {
                if (getOss() == null) {
                    Log.e("ybyAndroid", "请求终止，因为oss null ： checkImageNeedDownload");
                    return true;
                }

                if (OssSynaService.this.syncThread.getOss().doesObjectExist(BucketName, key)) {
                    // With no local copy there is nothing to compare, so the remote image is
                    // always fetched.
                    if (localFile.exists()) {
                        HeadObjectRequest head = new HeadObjectRequest(BucketName, key);
                        HeadObjectResult headObjectResult = OssSynaService.this.syncThread.getOss().headObject(head);
                        ObjectMetadata metadata = headObjectResult.getMetadata();
                        Map<String, String> userMetadata = metadata.getUserMetadata();
                        String netTime = userMetadata.get("x-oss-meta-key");
                        if (netTime != null && netTime.indexOf(".") > 0) {
                            netTime = netTime.substring(0, netTime.indexOf("."));
                        }
                        // An object with no time in its metadata is treated as an old image and
                        // never replaces a local file.
                        if (TextUtils.isEmpty(netTime)) {
                            Log.d("ybyAndroid", "这是老图片了");
                            return false;
                        }
                        Long lTime = Long.valueOf(netTime) * 1000;
                        // Only a remote time strictly newer than the local file triggers a
                        // download. For example, local 13000 ms against "12" (12000 ms) keeps the
                        // local file.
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
                // Any failure here, including a malformed time string, falls back to downloading.
                Log.e("ybyAndroid", "get head error:", e);
                return true;
            }
        }

    }
}
