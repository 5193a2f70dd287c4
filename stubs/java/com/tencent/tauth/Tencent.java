// Stand-in for QQ's SDK (com.tencent.tauth, not served by a registry): sign-in answered through the QQ app's activity result, a kept session, shares that report QQ missing.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {

    private static final int REQUEST_LOGIN = 11101;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QQ_AUTH_ACTIVITY = "com.tencent.open.agent.AgentActivity";
    private static final String KEY_OPENID = "openid";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_EXPIRES_AT = "expires_at";

    private final String mAppId;
    private final SharedPreferences mSession;

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mSession = context.getSharedPreferences("tencent_session_" + appId, Context.MODE_PRIVATE);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean checkSessionValid(String appId) {
        return mSession.contains(KEY_TOKEN) && mSession.getLong(KEY_EXPIRES_AT, 0) > System.currentTimeMillis();
    }

    /**
     * Opens the QQ app's sign-in for a result (REQUEST_LOGIN); its answer comes back through the
     * activity's onActivityResult and onActivityResultData.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent().setClassName(QQ_PACKAGE, QQ_AUTH_ACTIVITY)
                .putExtra("client_id", mAppId).putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            listener.onError(notInstalled());
        }
    }

    /**
     * Hands listener the openid, access_token and expires_in that the QQ app's result carries, or
     * onCancel when it carries none.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // requestCode and resultCode are ignored in this stub, so any result whose extras hold an
        // openid counts as a sign-in; the SDK routes the result by its request code.
        Bundle extras = data == null ? null : data.getExtras();
        if (extras == null || !extras.containsKey(KEY_OPENID)) {
            listener.onCancel();
            return;
        }
        Map<String, Object> result = new HashMap<>();
        for (String key : new String[]{KEY_OPENID, KEY_TOKEN, KEY_EXPIRES_IN}) {
            result.put(key, extras.get(key));
        }
        listener.onComplete(new JSONObject(result));
    }

    public JSONObject loadSession(String appId) {
        Map<String, Object> session = new HashMap<>();
        session.put(KEY_OPENID, mSession.getString(KEY_OPENID, null));
        session.put(KEY_TOKEN, mSession.getString(KEY_TOKEN, null));
        session.put(KEY_EXPIRES_IN, (mSession.getLong(KEY_EXPIRES_AT, 0) - System.currentTimeMillis()) / 1000);
        return new JSONObject(session);
    }

    public void initSessionCache(JSONObject session) {
        setAccessToken(session.optString(KEY_TOKEN), session.optString(KEY_EXPIRES_IN));
        setOpenId(session.optString(KEY_OPENID));
    }

    /**
     * expiresIn: seconds from now, as text.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        mSession.edit().putString(KEY_TOKEN, accessToken)
                .putLong(KEY_EXPIRES_AT, System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000).apply();
    }

    public void setOpenId(String openId) {
        mSession.edit().putString(KEY_OPENID, openId).apply();
    }

    public void logout(Context context) {
        mSession.edit().clear().apply();
    }

    /**
     * This call and the two Qzone calls only report QQ missing through onError, whatever params
     * hold; the SDK passes the share on to the QQ app.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(notInstalled());
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(notInstalled());
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(notInstalled());
    }

    private static UiError notInstalled() {
        return new UiError(-1, "QQ is not installed", null);
    }
}
