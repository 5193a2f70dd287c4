/*
 * Asks the server for the text transcription of one uploaded file and, on success, saves that text
 * to a local path. getTextInfo checks login state and connectivity, then posts the file and
 * account ids through HttpHelper's async path. It reports each outcome to the caller's Handler as
 * a Message whose obj is a String. HttpHelper calls the listener on a worker thread, and the
 * Handler is what carries the result back to the thread that owns it.
 */
package ltd.onestep.jzy.networks;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.StringUtils;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.userprofile.UserState;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

//文件识别
public class HttpReg {
    //语音提交转文字
    public static void getTextInfo(final Context context, final Fileinfo fileinfo, final String textpath, final Handler handler){
        UserState userState = UserState.getInstance(context);
        HttpHelper httpHelper = HttpHelper.getInstance();

        // A missing user state, login data or token ends the call with what = -1 and a fixed retry
        // text.
        if (userState == null||!userState.isLogin() || userState.getLoginData() == null || userState.getLoginData().getJzyToken() == null) {
            if (handler != null) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "请求失败，请稍后重试";
                handler.sendMessage(msg);
            }
            return;
        }

        boolean networkCon = httpHelper.isNetworkConnected(context);

        if(!networkCon){
            Log.e("ybyAndroid","语音、视频等转文字失败:" + context.getResources().getString(R.string.network_not_use));
            if(handler != null){
                Message msg = new Message();
                msg.what = -1;
                msg.obj = context.getResources().getString(R.string.network_not_use);
                handler.sendMessage(msg);
            }
            return;
        }

        // An empty token falls through without sending any Message, so the caller gets no reply in
        // that case.
        if(!userState.getLoginData().getJzyToken().isEmpty()){
            // These entries go out as form fields, not HTTP headers, because the map is passed as
            // postAsyncRequest's params.
            HashMap<String, String> headMap = userState.getBaseParm();
            headMap.put("FileId",fileinfo.getFileid());
            headMap.put("AccountID",userState.getLoginData().getLoginData().getAcctID());

            httpHelper.postAsyncRequest(Constants.OssGetTranslateText, headMap, new HttpHelper.HttpRequestListener() {
                @Override
                public void onSuccess(String data) {
                    Log.i("ybyAndroid","语音、视频等转文字 body:" + data);

                    Message msg = new Message();
                    String retMsg = "";
                    if(!StringUtils.isEmpty(data)){
                        try {
                            JSONObject json = new JSONObject(data);

                            // onSuccess is also reached when ret is non-zero but retMsg is the
                            // digit string "10". Such a reply lands in the else branch and is
                            // reported as what = -1 with retMsg.
                            if(json.getInt("ret") == 0){
                                // what = 1 means the transcription was written to textpath as
                                // UTF-8, replacing any existing file. Any other retMsg with ret 0
                                // gives what = 2, with retMsg joined to a resource string.
                                if("success".equals(json.getString("retMsg"))){
                                    msg.what = 1;
                                    retMsg = json.getString("data");
                                    FileUtils.writeStringToFile(new File(textpath),retMsg, StandardCharsets.UTF_8);
                                }else {
                                    msg.what = 2;
                                    retMsg = json.getString("retMsg")+","+context.getResources().getString(R.string.to_text_commit);
                                }
                            }else {
                                msg.what = -1;
                                retMsg = json.getString("retMsg");
                            }
                        } catch (Exception e) {
                            // Covers JSON errors, a missing data field and failures writing the
                            // file; e.getMessage() may be null.
                            Log.e("ybyAndroid","语音、视频等转文字异常:" + e.getMessage());
                            retMsg = e.getMessage();
                            msg.what = -1;
                        }
                    }else {
                        msg.what = -1;
                        retMsg = "返回数据为空，不合法";
                    }
                    // With a null handler the result is dropped, although the text file has
                    // already been written by this point.
                    if (handler != null) {
                        msg.obj = retMsg;
                        handler.sendMessage(msg);
                    }
                }
                @Override
                public void onFailure(Exception e) {
                    Log.e("ybyAndroid","语音、视频等转文字失败:",e);
                    if(handler != null){
                        Message msg = new Message();
                        msg.what = -1;
                        msg.obj = e.getMessage();
                        handler.sendMessage(msg);
                    }
                }
            },null,context);
        }
    }

    private static String getJsonString(Object object)
    {
        return URLEncoder.encode(object.toString());
    }


}
