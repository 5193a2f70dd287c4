package ltd.onestep.jzy;

import android.app.Application;

import org.json.JSONObject;

import java.util.HashMap;

import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.SharePreferenceUtils;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.networks.HttpHelper;
import ltd.onestep.jzy.userprofile.UserState;

/**
 * The application: gives the app's singletons their context and, once signed in, fetches the
 * server's parameters (the recording time limit).
 */
public class MainApplication extends Application {
    public static MainApplication mainApplication;
    public boolean isUpdateParams = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mainApplication = this;
        SharePreferenceUtils.init(this);
        RecordFileManager.init(this);
    }

    /**
     * Asks the server for the recording time limit (seconds, 0 for none) of the account.
     */
    public void syncGetParams() {
        HashMap<String, String> params = UserState.getInstance(this).getBaseParm();
        params.put("Name", "limitRecordTime");
        HttpHelper.getInstance().postAsyncRequest(Constants.PHONE_GET_PARAMSBYNAME, params, new HttpHelper.HttpRequestListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    RecordFileManager.limitRecordTime = new JSONObject(data).getInt("data");
                    isUpdateParams = true;
                } catch (Exception ex) {
                    Log.e("ybyAndroid", "syncGetParams error:", ex);
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.e("ybyAndroid", "syncGetParams error:", e);
            }
        }, null, this);
    }

    /**
     * Names the signed-in user in the log (the analytics service the app reported to is not here).
     */
    public void userRegister(String nickName, String acctId) {
        Log.i("ybyAndroid", "userRegister:" + acctId);
    }
}
