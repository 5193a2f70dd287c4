package ltd.onestep.jzy.userprofile;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.SharePreferenceUtils;
import ltd.onestep.jzy.wxapi.wxLoginInfo;

/**
 * The signed-in user: login state and the login reply (with its tokens) kept in the preferences
 * across restarts, the sync settings, and the invitation tasks of this run.
 */
public class UserState {
    private static UserState instance;

    private wxLoginInfo loginData;
    private final List<UserTask> arrTask = new ArrayList<>();

    public static class UserTask {
        public String strID;
        public String strCode;
        public String dateTime;
        public int intLimit;
        public int intTotalLimit;
    }

    private UserState() {
        String saved = SharePreferenceUtils.getString("loginData", null);
        if (saved != null) {
            try {
                loginData = (wxLoginInfo) new ObjectInputStream(new ByteArrayInputStream(
                        Base64.decode(saved, Base64.NO_WRAP))).readObject();
            } catch (Exception ex) {
                Log.e("UserState", "read login data error:", ex);
            }
        }
    }

    public static synchronized UserState getInstance(Context context) {
        if (instance == null)
            instance = new UserState();
        return instance;
    }

    public boolean isLogin() {
        return SharePreferenceUtils.getBoolean("isLogin", false);
    }

    public void setLogin(boolean login) {
        SharePreferenceUtils.putBoolean("isLogin", login);
    }

    public wxLoginInfo getLoginData() {
        return loginData;
    }

    /**
     * Keeps the login reply, null forgets it.
     */
    public void setLoginData(wxLoginInfo data) {
        loginData = data;
        String saved = null;
        if (data != null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(data);
                out.close();
                saved = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            } catch (Exception ex) {
                Log.e("UserState", "save login data error:", ex);
            }
        }
        SharePreferenceUtils.putString("loginData", saved);
    }

    /**
     * Takes the account's state from a reply of the server, keeping the tokens.
     */
    public void updateAccountState(wxLoginInfo info) {
        if (loginData != null && info.getLoginData() != null) {
            loginData.setLoginData(info.getLoginData());
            setLoginData(loginData);
        }
    }

    /**
     * The parameters every request sends: the session token. A new map on each call.
     */
    public HashMap<String, String> getBaseParm() {
        HashMap<String, String> params = new HashMap<>();
        if (loginData != null && loginData.getJzyToken() != null)
            params.put("jzyToken", loginData.getJzyToken());
        return params;
    }

    /**
     * -1 not chosen, 0 Wi-Fi only, 1 any network.
     */
    public int getUseMobieNetwork() {
        return SharePreferenceUtils.getInt("useMobileNetwork", -1);
    }

    public void setUseMobieNetwork(int use) {
        SharePreferenceUtils.putInt("useMobileNetwork", use);
    }

    public String getLastSyncDate() {
        return SharePreferenceUtils.getString("lastSyncDate", "");
    }

    public void setLastSyncDate(String date) {
        SharePreferenceUtils.putString("lastSyncDate", date);
    }

    public boolean isShowContact() {
        return SharePreferenceUtils.getBoolean("showContact", true);
    }

    public void setShowContact(boolean show) {
        SharePreferenceUtils.putBoolean("showContact", show);
    }

    /**
     * False only for a signed-in account whose membership has expired; a signed-out user gets
     * the login strip instead.
     */
    public boolean checkCanSync() {
        return !isLogin() || loginData != null
                && loginData.getLoginData().getExpirationTime().after(new Date());
    }

    /**
     * False when the signed-in account has no cloud space left.
     */
    public boolean checkFreeSpace() {
        return loginData == null || loginData.getLoginData().getFreeSize() > 0;
    }

    public List<UserTask> getArrTask() {
        return arrTask;
    }

    /**
     * The account's invitation task; null clears it.
     */
    public void setTask(UserTask task) {
        arrTask.clear();
        if (task != null)
            arrTask.add(task);
    }
}
