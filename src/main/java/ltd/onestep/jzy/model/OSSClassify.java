package ltd.onestep.jzy.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ltd.onestep.jzy.base.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * First-level folder (a class) with its second-level folders, built from one entry of a
 * FirstLevelList.
 */
public class OSSClassify {
    /*
    {
    "ID": "...",
    "Name": "...",
    "CoverImg": "DefaultImg/Cover0.jpg",
    "BgColor": "FF665C",
    "dtCreate": 1517492177,
    "State": 0,
    "SecondLevelList": [...]
    }
     */

    private String id;
    private String name;
    private String cover;
    private String bg;
    private Date createDate;
    private int status;
    private List<OSSSubClassify> secondLevelList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    /**
     * The colour without '#'.
     */
    public String getBg() {
        return bg;
    }

    public Date getCreateDate() {
        return createDate;
    }

    /**
     * 1 when the class was deleted.
     */
    public int getStatus() {
        return status;
    }

    public List<OSSSubClassify> getSecondLevelList() {
        return secondLevelList;
    }

    /**
     * Returns null if any field but the list is missing.
     */
    public static OSSClassify fromJson(JSONObject data) {
        try {
            OSSClassify classify = new OSSClassify();
            classify.id = data.getString("ID");
            classify.name = data.getString("Name");
            classify.cover = data.getString("CoverImg");
            classify.bg = data.getString("BgColor").replace("#", "");
            classify.createDate = new Date(data.getLong("dtCreate") * 1000);
            classify.status = data.getInt("State");
            JSONArray list = data.optJSONArray("SecondLevelList");
            for (int i = 0; list != null && i < list.length(); i++)
                classify.secondLevelList.add(OSSSubClassify.fromJson(list.getJSONObject(i)));
            return classify;
        } catch (Exception e) {
            Log.e("OSSClassify", "get json data error:", e);
            return null;
        }
    }
}
