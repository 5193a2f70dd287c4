/*
 * Bean for the account profile that RecordFileManager stores as JSON. The strings start as "" so a
 * fresh profile has no null text fields. No setter rejects null, though, so a setter can still put
 * null in a field. The int and boolean fields start at 0 and false.
 */
package ltd.onestep.jzy.database.models;

/**
 * The account's profile as kept in .info.json (RecordFileManager reads and writes it). role: 0
 * WeChat, 1 QQ, 2 phone. showagree: the user accepted the agreement. Strings start empty, not null.
 */
public class Userinfo {
    private String name = "";
    private String selectid = "";
    /**
     * Starts at 0; no values are defined in this class.
     */
    private int sex;
    private String token = "";
    private String openid = "";
    /**
     * Kept as text; nothing here parses it.
     */
    private String expires = "";
    /**
     * Defaults to 0, which the values above read as WeChat.
     */
    private int role;
    private String phone = "";
    private String email = "";
    private String address = "";
    private String invitation = "";
    /**
     * False by default, so a fresh profile has not accepted the agreement.
     */
    private boolean showagree;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSelectid() {
        return selectid;
    }

    public void setSelectid(String selectid) {
        this.selectid = selectid;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getInvitation() {
        return invitation;
    }

    public void setInvitation(String invitation) {
        this.invitation = invitation;
    }

    public boolean isShowagree() {
        return showagree;
    }

    public void setShowagree(boolean showagree) {
        this.showagree = showagree;
    }
}
