/*
 * Parses a server response whose ret code decides what else is read. A nonzero code reads only ret
 * and retMsg; code 0 also reads the user data, an optional OSS token and the jzyToken. Any
 * JSONException, such as a missing required key, makes fromJson log the error and return null.
 */
package ltd.onestep.jzy.model;

import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.wxapi.OssToken;

import org.json.JSONException;
import org.json.JSONObject;

public class OSSDate {
    /*
    {
    "ret":0,
    "retMsg":"success",
    "data": {...},
    "ossToken": {...},
    "jzyToken":"<JZY_TOKEN>"
    }
     */

    private int ret;
    private String retMsg;
    private OSSUser data;
    private OssToken ossToken;
    private String jzyToken;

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

    public OSSUser getData() {
        return data;
    }

    public void setData(OSSUser data) {
        this.data = data;
    }

    public OssToken getOssToken() {
        return ossToken;
    }

    public void setOssToken(OssToken ossToken) {
        this.ossToken = ossToken;
    }


    public String getJzyToken() {
        return jzyToken;
    }

    public void setJzyToken(String jzyToken) {
        this.jzyToken = jzyToken;
    }

    public static OSSDate fromJson(String jsonString) {
        OSSDate date;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            date = new OSSDate();

            date.setRet(jsonObject.getInt("ret"));
            date.setRetMsg(jsonObject.getString("retMsg"));

            if (date.getRet()  == 0) {
                // OSSUser.fromJson returns null on its own JSON errors, so data can be null even
                // when ret is 0.
                date.setData(OSSUser.fromJson(jsonObject.getJSONObject("data")));
                // isNull is true both for an absent key and for a JSON null, and either case
                // leaves ossToken null.
                if(!jsonObject.isNull("ossToken"))
                    date.setOssToken(OssToken.fromJson(jsonObject.getJSONObject("ossToken")));
                // jzyToken is required when ret is 0; without it the whole result becomes null.
                date.setJzyToken(jsonObject.getString("jzyToken"));
            }
        } catch ( JSONException e) {
            Log.e("OSSDate","get json data error:", e);
            date = null;
        }

        return date;
    }
}
