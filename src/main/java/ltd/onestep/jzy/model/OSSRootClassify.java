package ltd.onestep.jzy.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ltd.onestep.jzy.base.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A cabinet in the cloud with its first-level folders, built from one entry of a UserList.
 */
public class OSSRootClassify {
    /*
    {
    "ID": "...",
    "Name": "...",
    "HeadImg": "DefaultImg/user.jpg",
    "dtCreate": 1517492177,
    "State": 0,
    "FirstLevelList": [...]
    }
     */

    private String id;
    private String name;
    private String headImg;
    private Date createDate;
    private int status;
    private List<OSSClassify> firstLevelList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHeadImg() {
        return headImg;
    }

    public Date getCreateDate() {
        return createDate;
    }

    /**
     * 1 when the cabinet was deleted.
     */
    public int getStatus() {
        return status;
    }

    public List<OSSClassify> getFirstLevelList() {
        return firstLevelList;
    }

    /**
     * Returns null if any field but the list is missing.
     */
    public static OSSRootClassify fromJson(JSONObject data) {
        try {
            OSSRootClassify root = new OSSRootClassify();
            root.id = data.getString("ID");
            root.name = data.getString("Name");
            root.headImg = data.getString("HeadImg");
            root.createDate = new Date(data.getLong("dtCreate") * 1000);
            root.status = data.getInt("State");
            JSONArray list = data.optJSONArray("FirstLevelList");
            for (int i = 0; list != null && i < list.length(); i++)
                root.firstLevelList.add(OSSClassify.fromJson(list.getJSONObject(i)));
            return root;
        } catch (Exception e) {
            Log.e("OSSRootClassify", "get json data error:", e);
            return null;
        }
    }
}
