/*
 * Parses the login server's reply text into a result code and message and, on success, the user's
 * LoginData and token.
 */
package ltd.onestep.jzy.wxapi;

import java.io.Serializable;

import ltd.onestep.jzy.base.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class wxLoginInfo implements Serializable {
    private LoginData loginData;//得到的用户信息
    private String jzyToken;
    private OssToken ossToken;
    private int ret;//错误码
    private String retMsg;//错误信息

    public LoginData getLoginData() {
        return loginData;
    }

    public void setLoginData(LoginData loginData) {
        this.loginData = loginData;
    }

    public OssToken getOssToken() {
        return ossToken;
    }

    public void setOssToken(OssToken ossToken) {
        this.ossToken = ossToken;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    /**
     * ret and retMsg must be present in every reply, but data and jzyToken are read only when ret
     * is 0, so an error reply carrying just ret and retMsg still parses. Any JSONException,
     * including one from LoginData.fromJson, is logged and turned into a null return, so callers
     * must check for null. Other exceptions, such as a non-numeric integer string inside data,
     * propagate.
     */
    public static wxLoginInfo fromJson(String jStr) {
        try {
            JSONObject jsonObject = new JSONObject(jStr);
            wxLoginInfo wxLoginInfo = new wxLoginInfo();
            wxLoginInfo.setRet(jsonObject.getInt("ret"));
            wxLoginInfo.setRetMsg(jsonObject.getString("retMsg"));
            if (wxLoginInfo.getRet() == 0) {
                wxLoginInfo.setLoginData(LoginData.fromJson(jsonObject.getJSONObject("data")));
                wxLoginInfo.setJzyToken(jsonObject.getString("jzyToken"));
            }
            return wxLoginInfo;
        } catch (JSONException e) {
            Log.e("wxLoginInfo", "get json data error:", e);
            return null;
        }
    }

    public String getJzyToken() {
        return jzyToken;
    }

    public void setJzyToken(String jzyToken) {
        this.jzyToken = jzyToken;
    }
}
