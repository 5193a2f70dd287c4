/*
 * Represents one shared item from a share list: id, name, file, web address, comment and upvote
 * counts, expiry date and days, and a cover image name. fromJson fills these fields from one JSON
 * object and always sets the cover to a default image. getCoverfile turns the cover name into a
 * file path through RecordFileManager. A parse failure is logged and gives null.
 */
package ltd.onestep.jzy.model;

import android.text.TextUtils;

import java.io.File;

import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.wxapi.LoginData;

import org.json.JSONObject;

public class Share {
    private String id;
    private String name;
    private String file;
    private String weburl;
    private Integer commont;
    private Integer upvote;
    private String expiredDate;
    private Integer expiredDay;
    private String coverName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setCommont(Integer commont) {
        this.commont = commont;
    }

    public Integer getCommont() {
        return commont;
    }

    public void setUpvote(Integer upvote) {
        this.upvote = upvote;
    }

    public Integer getUpvote() {
        return upvote;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDay(Integer expiredDay) {
        this.expiredDay = expiredDay;
    }

    public Integer getExpiredDay() {
        return expiredDay;
    }

    public void setCoverName(String coverName) {
        this.coverName = coverName;
    }

    public String getCoverName() {
        return coverName;
    }

    /**
     * Resolves the cover name in a fixed order. An empty or null name is returned unchanged, and a
     * name containing "DefaultImg" goes to the default image lookup. Otherwise the parent of the
     * current path is tried before the current path itself, and if neither file exists the bare
     * name is returned. For cover "a.jpg" and current path "/x/y", it checks "/x/a.jpg" and then
     * "/x/y/a.jpg".
     */
    public String getCoverfile() {
        if (TextUtils.isEmpty(coverName)) return coverName;

        if (coverName.indexOf("DefaultImg") > -1)
            return RecordFileManager.getInstance().getDefaultImg(coverName);

        File curPathDir = new File(RecordFileManager.getInstance().getCurrentPath());

        File curPathDirFile = new File(curPathDir.getParentFile(), coverName);
        File curFile = new File(curPathDir, coverName);

        if(curPathDirFile.exists()) return curPathDirFile.getAbsolutePath();
        if(curFile.exists()) return curFile.getAbsolutePath();

        return coverName;
    }

    public static Share fromJson(JSONObject jsonObject) {
        Share share;
        try {

            share = new Share();
            share.setId(LoginData.getStringValue(jsonObject,"ID"));
            share.setName(LoginData.getStringValue(jsonObject,"Name"));
            share.setFile(LoginData.getStringValue(jsonObject,"File"));
            share.setWeburl(LoginData.getStringValue(jsonObject,"WebUrl"));
            // Commont, Upvote and ExpDay are read with getInt, so each one is required and must
            // convert to an int; if any is missing, the whole share becomes null.
            share.setCommont(jsonObject.getInt("Commont"));
            share.setUpvote(jsonObject.getInt("Upvote"));
            share.setExpiredDate(LoginData.getStringValue(jsonObject,"ExpDate"));
            share.setExpiredDay(jsonObject.getInt("ExpDay"));

            // Parsed shares never carry a cover from the server, so getCoverfile on them always
            // takes the default image branch.
            share.setCoverName("DefaultImg/user.jpg");
        } catch (Exception e) {
            Log.e("Share", "get json data error:", e);
            share = null;
        }

        return share;
    }
}
