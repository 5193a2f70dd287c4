/*
 * Holds one account's profile, membership and storage-quota fields as parsed from a server JSON
 * object, and supplies the lenient readers that both this class and OssToken use. fromJson fills
 * an instance by creating an empty object and setting each field through its setter. It reads most
 * keys with getStringValue, getIntValue or getLongValue, so a missing or null key becomes "", 0 or
 * 0L instead of an exception. The three storage sizes are read strictly, so a response without
 * them makes fromJson throw. The class is Serializable, so an instance can travel whole inside an
 * Intent or Bundle.
 */
package ltd.onestep.jzy.wxapi;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginData implements Serializable {
    private String AcctID;
    /**
     * Zero when the key is absent, because getIntValue returns 0 for missing or null values.
     */
    private int ErrCode;
    private String ErrMsg;
    private String HeadImgUrl;
    private String City;
    private String Country;
    private String Language;
    private String NickName;
    private String OpenID;
    private String Province;
    /**
     * Integer code copied from the Sex key; 0 when the key is absent, null, or neither a number
     * nor a numeric string.
     */
    private int Sex;
    private int IsExpiration;//过期状态
    private Date ExpirationTime;//过期时间
    private String ExpirationTimeYMD;//过期时间(年月日)
    private String IsVip;//VIP 类型：Vip、SVip、Free
    private Long FreeSize;//免费空间
    private Long TotalSize;//总共空间
    private Long FreeUsed;//已使用免费空间
    private String ProductID;//产品 ID
    private int Statues;//用户状态
    private int VoiceLimitLong;//语音时长限制
    private int VideoLimitLong;//视频时长限制
    private String UnionID;
    private String MsgID;
    private String Msg;
    private String Email;
    private String Phone;
    private String Address;
    /**
     * Kept as the raw string from the Trial key, or "" when that key is absent.
     */
    private String Trial;
    /**
     * Labels for the three IsVip kinds; fromJson stores the server string unchanged and never
     * checks it against these.
     */
    public static String VIP_TYPE_FREE = "Free";
    public static String VIP_TYPE_VIP = "Vip";
    public static String VIP_TYPE_SVIP = "SVip";
    private String InvitationCode;

    public void setVideoLimitLong(int VideoLimitLong) {
        this.VideoLimitLong = VideoLimitLong;
    }

    public int getVideoLimitLong() {
        return VideoLimitLong;
    }

    public void setVoiceLimitLong(int VoiceLimitLong) {
        this.VoiceLimitLong = VoiceLimitLong;
    }

    public int getVoiceLimitLong() {
        return VoiceLimitLong;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public String getMsg() {
        return Msg;
    }

    public String getMsgID() {
        return MsgID;
    }

    public void setMsgID(String MsgID) {
        this.MsgID = MsgID;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getAddress() {
        return Address;
    }

    public String getAcctID() {
        return AcctID;
    }

    public void setAcctID(String AcctID) {
        this.AcctID = AcctID;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String Country) {
        this.Country = Country;
    }

    public int getErrCode() {
        return ErrCode;
    }

    public void setErrCode(int ErrCode) {
        this.ErrCode = ErrCode;
    }

    public String getErrMsg() {
        return ErrMsg;
    }

    public void setErrMsg(String ErrMsg) {
        this.ErrMsg = ErrMsg;
    }

    public void setIsVip(String IsVip) {
        this.IsVip = IsVip;
    }

    public String getIsVip() {
        return IsVip;
    }

    public String getHeadImgUrl() {
        return HeadImgUrl;
    }

    public void setHeadImgUrl(String HeadImgUrl) {
        this.HeadImgUrl = HeadImgUrl;
    }

    public String getLanguage() {
        return Language;
    }

    public void setLanguage(String Language) {
        this.Language = Language;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String NickName) {
        this.NickName = NickName;
    }

    public String getOpenID() {
        return OpenID;
    }

    public void setOpenID(String OpenID) {
        this.OpenID = OpenID;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String Province) {
        this.Province = Province;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int Sex) {
        this.Sex = Sex;
    }

    public void setIsExpiration(int IsExpiration) {
        this.IsExpiration = IsExpiration;
    }

    public int getIsExpiration() {
        return IsExpiration;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getUnionID() {
        return UnionID;
    }

    public void setUnionID(String UnionID) {
        this.UnionID = UnionID;
    }

    public void setExpirationTimeYMD(String ExpirationTimeYMD) {
        this.ExpirationTimeYMD = ExpirationTimeYMD;
    }

    public String getExpirationTimeYMD() {
        return ExpirationTimeYMD;
    }

    /**
     * Returns the key's value as text, or "" when the key is missing, JSON null or an empty
     * string, so callers never receive null. org.json's getString turns a number into its text, so
     * {"AcctID": 15} yields "15".
     */
    public static String getStringValue(JSONObject jsonObject, String valueKey) throws JSONException {
        if (!jsonObject.has(valueKey) || jsonObject.isNull(valueKey)) {
            return "";
        }
        String value = jsonObject.getString(valueKey);
        // Empty text collapses to the same "" that a missing key gives.
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return "";
    }

    /**
     * Reads an int from either a JSON number or a numeric string. Missing, null and empty-string
     * values give 0, and so does any other value type such as a boolean, a decimal or a nested
     * object. For example "42" and 42 both give 42, while "" and 3.5 give 0. A non-numeric string
     * such as "abc" makes Integer.valueOf throw NumberFormatException, which is not a
     * JSONException and reaches the caller unchanged.
     */
    public static int getIntValue(JSONObject jsonObject, String valueKey) throws JSONException {
        if (!jsonObject.has(valueKey) || jsonObject.isNull(valueKey)) {
            return 0;
        }
        Object object = jsonObject.get(valueKey);
        // The exact class is compared, so only the String, Integer and Long boxes are converted
        // and every other value type falls through to 0.
        if (object.getClass().equals(String.class)) {
            String value = jsonObject.getString(valueKey);
            if (TextUtils.isEmpty(value)) {
                return 0;
            }
            return Integer.valueOf(value);
        } else if (object.getClass().equals(Integer.class) ||
                object.getClass().equals(Long.class)) {
            // A Long value is narrowed to int here, so a number outside the int range does not
            // keep its value.
            return jsonObject.getInt(valueKey);
        }
        return 0;
    }

    /**
     * Follows the same rules as getIntValue but returns a boxed Long that is never null: absent,
     * null, empty or non-integral values give 0L, while "1024" and 1024 both give 1024L.
     */
    public static Long getLongValue(JSONObject jsonObject, String valueKey) throws JSONException {
        if (!jsonObject.has(valueKey) || jsonObject.isNull(valueKey)) {
            return 0L;
        }
        Object object = jsonObject.get(valueKey);
        if (object.getClass().equals(String.class)) {
            String value = jsonObject.getString(valueKey);
            if (TextUtils.isEmpty(value)) {
                return 0L;
            }
            return Long.valueOf(value);
        } else if (object.getClass().equals(Integer.class) ||
                object.getClass().equals(Long.class)) {
            return jsonObject.getLong(valueKey);
        }
        return 0L;
    }

    /**
     * Builds a LoginData from one server object by copying each key into the field of the same
     * name. Keys missing from the object leave defaults ("", 0, or a Date at the epoch) rather
     * than failing, except the three size keys below.
     */
    public static LoginData fromJson(JSONObject jsonObject) throws JSONException {
        LoginData loginData = new LoginData();
        loginData.setAcctID(getStringValue(jsonObject, "AcctID"));
        loginData.setCity(getStringValue(jsonObject, "City"));
        loginData.setCountry(getStringValue(jsonObject, "Country"));
        loginData.setErrCode(getIntValue(jsonObject, "ErrCode"));
        loginData.setErrMsg(getStringValue(jsonObject, "ErrMsg"));
        loginData.setHeadImgUrl(getStringValue(jsonObject, "HeadImgUrl"));
        loginData.setLanguage(getStringValue(jsonObject, "Language"));
        loginData.setNickName(getStringValue(jsonObject, "NickName"));
        loginData.setOpenID(getStringValue(jsonObject, "OpenID"));
        loginData.setProvince(getStringValue(jsonObject, "Province"));
        // ExpirationTime arrives in seconds and Date needs milliseconds, so 1700000000 becomes
        // 1700000000000 ms. A missing key gives 0 and therefore a Date at the epoch, never null.
        Long time = getLongValue(jsonObject, "ExpirationTime");
        loginData.setExpirationTime(new Date(time * 1000));
        loginData.setExpirationTimeYMD(getStringValue(jsonObject, "ExpirationTimeYMD"));
        loginData.setIsExpiration(getIntValue(jsonObject, "IsExpiration"));
        loginData.setIsVip(getStringValue(jsonObject, "IsVip"));
        // Unlike the other fields, these three use getLong directly, so a missing or null
        // FreeSize, TotalSize or FreeUsed throws JSONException and aborts the whole parse.
        loginData.setFreeSize(jsonObject.getLong("FreeSize"));
        loginData.setTotalSize(jsonObject.getLong("TotalSize"));
        loginData.setFreeUsed(jsonObject.getLong("FreeUsed"));
        loginData.setProductID(getStringValue(jsonObject, "ProductID"));
        loginData.setSex(getIntValue(jsonObject, "Sex"));
        loginData.setStatues(getIntValue(jsonObject, "Statues"));
        loginData.setTrial(getStringValue(jsonObject, "Trial"));
        loginData.setUnionID(getStringValue(jsonObject, "UnionID"));
        loginData.setEmail(getStringValue(jsonObject, "Email"));
        loginData.setPhone(getStringValue(jsonObject, "Phone"));
        loginData.setAddress(getStringValue(jsonObject, "Address"));
        loginData.setInvitationCode(getStringValue(jsonObject, "InvitationCode"));
        loginData.setVoiceLimitLong(getIntValue(jsonObject, "VoiceLimitLong"));
        loginData.setVideoLimitLong(getIntValue(jsonObject, "VideoLimitLong"));
        loginData.setMsgID(getStringValue(jsonObject, "MsgID"));
        loginData.setMsg(getStringValue(jsonObject, "Msg"));
        return loginData;
    }

    public Date getExpirationTime() {
        return ExpirationTime;
    }

    public void setExpirationTime(Date ExpirationTime) {
        this.ExpirationTime = ExpirationTime;
    }

    public Long getFreeSize() {
        return FreeSize;
    }

    public void setFreeSize(Long FreeSize) {
        this.FreeSize = FreeSize;
    }

    public Long getTotalSize() {
        return TotalSize;
    }

    public void setTotalSize(Long TotalSize) {
        this.TotalSize = TotalSize;
    }

    public Long getFreeUsed() {
        return FreeUsed;
    }

    public void setFreeUsed(Long FreeUsed) {
        this.FreeUsed = FreeUsed;
    }

    public String getProductID() {
        return ProductID;
    }

    public void setProductID(String ProductID) {
        this.ProductID = ProductID;
    }

    public int getStatues() {
        return Statues;
    }

    public void setStatues(int Statues) {
        this.Statues = Statues;
    }

    public String getTrial() {
        return Trial;
    }

    public void setTrial(String Trial) {
        this.Trial = Trial;
    }

    public String getInvitationCode() {
        return InvitationCode;
    }

    public void setInvitationCode(String InvitationCode) {
        this.InvitationCode = InvitationCode;
    }
}
