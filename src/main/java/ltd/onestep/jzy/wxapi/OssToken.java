/*
 * Holds the storage credentials that fromJson copies out of a server JSON object: key id, secret,
 * expiration, security value and status. Like LoginData, it is Serializable.
 */
package ltd.onestep.jzy.wxapi;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OssToken implements Serializable {
    private String AccessKeyId;
    private String AccessKeySecret;
    private String Expiration;
    private String Security;
    private int status;//状态

    public String getAccessKeyId() {
        return AccessKeyId;
    }

    public void setAccessKeyId(String AccessKeyId) {
        this.AccessKeyId = AccessKeyId;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public void setAccessKeySecret(String AccessKeySecret) {
        this.AccessKeySecret = AccessKeySecret;
    }

    public String getExpiration() {
        return Expiration;
    }

    public void setExpiration(String Expiration) {
        this.Expiration = Expiration;
    }

    public String getSecurity() {
        return Security;
    }

    public void setSecurity(String Security) {
        this.Security = Security;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The four text fields go through LoginData.getStringValue and become "" when absent. status
     * is read with getInt, so a response without a numeric status makes fromJson throw
     * JSONException instead of returning a token.
     */
    public static OssToken fromJson(JSONObject jsonObject) throws JSONException {
        OssToken ossToken = new OssToken();
        ossToken.setAccessKeyId(LoginData.getStringValue(jsonObject, "AccessKeyId"));
        ossToken.setAccessKeySecret(LoginData.getStringValue(jsonObject, "AccessKeySecret"));
        ossToken.setExpiration(LoginData.getStringValue(jsonObject, "Expiration"));
        ossToken.setSecurity(LoginData.getStringValue(jsonObject, "Security"));
        ossToken.setStatus(jsonObject.getInt("status"));
        return ossToken;
    }
}
