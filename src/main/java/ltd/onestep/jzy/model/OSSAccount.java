/*
 * Holds the storage account details parsed from an "Acct" JSON object: free size, usage, creation
 * and expiry times, status, trial, product and VIP flags. fromJson reads each key through
 * LoginData helpers and converts the two time fields from seconds to Date. Any exception during
 * parsing is logged and yields null instead of a partly filled account, so callers must check the
 * result.
 */
package ltd.onestep.jzy.model;

import java.util.Date;

import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.wxapi.LoginData;

import org.json.JSONObject;

public class OSSAccount {
    /*
    "Acct": {
        "ID": "...",
        "dFreeSize": 524288000,
        "dtCreateTime": 1516796529.0,
        "dtExpirationTime": 1579954800.0,
        "iFreeUsed": 294874,
        "iStatues": 0,
        "iTrial": "",
        "vcProductID": "",
        "IsExpiration": 0,
        "IsVip":"0"
    }
     */

    private String id;
    private Long freeSize;
    /**
     * Kept as the raw string from "IsVip", not as a boolean.
     */
    private String isVip;
    /**
     * Primitive, so it reads 0 until it is set.
     */
    private int isExpiration;
    private Long freeUsed;
    private Date createTime;
    private Date expirationTime;
    private Integer statues;
    private String trial;
    private String productID;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFreeSize(Long freeSize) {
        this.freeSize = freeSize;
    }

    public Long getFreeSize() {
        return freeSize;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public String getIsVip() {
        return isVip;
    }

    public void setIsExpiration(int isExpiration) {
        this.isExpiration = isExpiration;
    }

    public int getIsExpiration() {
        return isExpiration;
    }

    public void setFreeUsed(Long freeUsed) {
        this.freeUsed = freeUsed;
    }

    public Long getFreeUsed() {
        return freeUsed;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setExpirationTime(Date expirationTime) {
        this.expirationTime = expirationTime;
    }

    public Date getExpirationTime() {
        return expirationTime;
    }

    public void setStatues(Integer statues) {
        this.statues = statues;
    }

    public Integer getStatues() {
        return statues;
    }

    public void setTrial(String trial) {
        this.trial = trial;
    }

    public String getTrial() {
        return trial;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductID() {
        return productID;
    }


    /**
     * Takes the inner "Acct" object, not the whole response.
     */
    public static OSSAccount fromJson(JSONObject data) {
        OSSAccount acct;
        try {
            acct = new OSSAccount();
            acct.setId(LoginData.getStringValue(data, "ID"));
            acct.setFreeSize(LoginData.getLongValue(data, "dFreeSize"));
            // The server times are in seconds while Date takes milliseconds; the sample
            // dtCreateTime 1516796529 becomes 1516796529000.
            acct.setCreateTime(new Date(LoginData.getLongValue(data, "dtCreateTime")*1000));
            acct.setExpirationTime(new Date(LoginData.getLongValue(data, "dtExpirationTime")*1000));

            acct.setFreeUsed(LoginData.getLongValue(data, "iFreeUsed"));
            acct.setStatues(LoginData.getIntValue(data, "iStatues"));

            acct.setTrial(LoginData.getStringValue(data, "iTrial"));
            acct.setProductID(LoginData.getStringValue(data, "vcProductID"));
            acct.setIsExpiration(LoginData.getIntValue(data, "IsExpiration"));

            acct.setIsVip(LoginData.getStringValue(data, "IsVip"));
        } catch (Exception e) {
            Log.e("OSSAccount","get json data error:", e);
            acct = null;
        }

        return acct;
    }
}
