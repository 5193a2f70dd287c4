/*
 * Wraps the QQ SDK for login and sharing through one static Tencent instance, qq_Api. startLogin
 * creates that instance on first use. It then either starts an interactive login whose result
 * reaches loginListener, or reuses a still-valid stored session. Both paths end in
 * loginWithObject, which loads the token into qq_Api and forwards it to RecordFileManager.QQLogin.
 * The remaining methods use qq_Api without creating it, so startLogin must run before any of them.
 */
package ltd.onestep.jzy.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.database.RecordFileManager;

import org.json.JSONException;
import org.json.JSONObject;

public class qqUtils {
    public static String qq_APP_ID        = "YOUR_QQ_APP_ID";
    public static String qq_APP_KEY        = "YOUR_QQ_APP_KEY";
    /**
     * Stays null until startLogin creates it; every method here shares it.
     */
    public static Tencent qq_Api;

    /**
     * Callback for qq_Api.login. On completion the SDK's result object is turned into text,
     * reparsed as JSON and handed to loginWithObject, and a null result is ignored. Parse errors,
     * missing keys, SDK errors and cancellation are all only logged, so the user gets no message
     * here.
     */
    public static IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Log.i("QQLogin", "授权:" + String.valueOf(o));
            if (o != null) {
                try {
                    JSONObject loginJson = new JSONObject(o.toString());
                    loginWithObject(loginJson);
                } catch (Exception e) {
                    Log.e("QQLogin", "json error:", e);
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            Log.e("QQLogin", uiError.errorMessage + ";" + uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            Log.i("QQLogin", "取消");
        }
    };

    public static void startLogin(Activity activity) {
        if (qq_Api == null) {
            qq_Api = Tencent.createInstance(qq_APP_ID, activity.getApplicationContext());
        }
        // A valid stored session skips the login screen; its JSON is loaded back into the SDK's
        // session cache before it is reused.
        if (!qq_Api.checkSessionValid(qq_APP_ID)) {
            qq_Api.login(activity, "all",  loginListener);
        } else {
            JSONObject loginJson = qq_Api.loadSession(qq_APP_ID);
            qq_Api.initSessionCache(loginJson);
            try {
                loginWithObject(loginJson);
            } catch (Exception e) {
                Log.e("QQLogin", "json error:", e);
            }
        }
    }

    public static void loginOut(Activity activity) {
        if (qq_Api.checkSessionValid(qq_APP_ID)) {
            qq_Api.logout(activity);
        }
    }

    /**
     * Requires openid, access_token and expires_in; a missing key throws JSONException before
     * anything is set. expires_in is read as a number and passed on as its decimal text, so
     * 7776000 becomes "7776000" for both setAccessToken and QQLogin.
     */
    public static void loginWithObject(JSONObject loginJson) throws JSONException {
        String openId = loginJson.getString("openid");
        String accessToken = loginJson.getString("access_token");
        Long expiresInValue = loginJson.getLong("expires_in");
        String expires_in = String.valueOf(expiresInValue);
        qq_Api.setAccessToken(accessToken, expires_in);
        qq_Api.setOpenId(openId);
        RecordFileManager fileManager = RecordFileManager.getInstance();
        fileManager.QQLogin(openId, accessToken, expires_in);
    }

    /**
     * Packs the title, summary, link, audio URL, local image path and app name into a bundle and
     * sends it with shareToQQ; results go to the caller's listener.
     */
    public static void shareMusic(Activity activity, IUiListener listener, String localImageUrl,
                                  String title, String detail, String audioUrl, String targetUrl) {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 2);
        bundle.putString("title", title);
        bundle.putString("summary", detail);
        bundle.putString("targetUrl", targetUrl);
        bundle.putString("audio_url", audioUrl);
        bundle.putString("imageLocalUrl", localImageUrl);
        bundle.putString("appName", activity.getResources().getString(R.string.app_name));
        qq_Api.shareToQQ(activity, bundle, listener);
    }

    /**
     * Sends the text, link and audio URL, plus the local image path both as a single string and as
     * a one-element imageUrl list, through shareToQzone.
     */
    public static void shareToQzone(Activity activity, IUiListener listener, String localImageUrl, String title,
                                    String detail, String audioUrl, String targetUrl, int videoDuration, Long videoSize, String videoUrl) {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 0);
        bundle.putString("title", title);
        bundle.putString("summary", detail);
        bundle.putString("targetUrl", targetUrl);
        bundle.putString("audio_url", audioUrl);
        bundle.putString("imageLocalUrl", localImageUrl);
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(localImageUrl);
        bundle.putStringArrayList("imageUrl", imageUrls);
        qq_Api.shareToQzone(activity, bundle, listener);
    }

    /**
     * Puts the title under the summary key and adds the video path, duration and size for
     * publishToQzone. putLong unboxes videoSize, so a null size throws NullPointerException.
     */
    public static void publishToQzone(Activity activity, IUiListener listener, String localImageUrl, String title,
                                      String detail, String audioUrl, String targetUrl, int videoDuration, Long videoSize, String videoUrl) {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 4);
        bundle.putString("summary", title);
        bundle.putString("videoPath", videoUrl);
        bundle.putInt("videoDuration", videoDuration);
        bundle.putLong("videoSize", videoSize);
        bundle.putString("appName", activity.getResources().getString(R.string.app_name));
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(localImageUrl);
        bundle.putStringArrayList("imageUrl", imageUrls);
        qq_Api.publishToQzone(activity, bundle, listener);
    }
}
