/*
 * Parses one second-level category: its id, name, creation and update times, state, and list of
 * stored files. fromJson requires ID, Name, dtCreate, dtLastUpdate and State, while FilesStoreList
 * is optional. Any exception, including one thrown while parsing a file, is logged and turns the
 * whole result into null.
 */
package ltd.onestep.jzy.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ltd.onestep.jzy.base.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class OSSSubClassify {
    /*
    {
    "ID": "9b5d4d4c7d4d4bdf93867fd94010e4c6",
    "Name": "test2",
    "dtCreate": 1517492177,
    "dtLastUpdate": 1517492304,
    "State": 1,
    "FilesStoreList": [...]
    }
     */

    private String id;
    private String name;
    private Date createDate;
    private Date modifyDate;
    private int status;

    /**
     * Never null after a successful parse; it is an empty list when the JSON has no file list.
     */
    private List<OSSFile> filesStoreList;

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

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<OSSFile> getFilesStoreList() {
        return filesStoreList;
    }

    public void setFilesStoreList(List<OSSFile> filesStoreList) {
        this.filesStoreList = filesStoreList;
    }


    public static OSSSubClassify fromJson(JSONObject data) {
        OSSSubClassify subClassify = null;
        try {
            subClassify = new OSSSubClassify();
            subClassify.setId(data.getString("ID"));
            subClassify.setName(data.getString("Name"));
            // Seconds are scaled to milliseconds in long arithmetic, so the sample dtCreate
            // 1517492177 becomes 1517492177000.
            subClassify.setCreateDate(new Date(data.getLong("dtCreate") * 1000));
            subClassify.setModifyDate(new Date(data.getLong("dtLastUpdate") * 1000));
            subClassify.setStatus(data.getInt("State"));

            List<OSSFile> files = new ArrayList<>();

            // An absent FilesStoreList and a JSON null both skip the loop and leave the files list
            // empty.
            if (!data.isNull("FilesStoreList")) {
                JSONArray jsonArray = data.getJSONArray("FilesStoreList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Files are added in array order, one per element; an element that is not a
                    // JSON object throws and fails the whole parse.
                    files.add(OSSFile.fromJson(jsonObject));
                }
            }

            subClassify.setFilesStoreList(files);
        } catch (Exception e){
            Log.e("OSSSubClassify", "get json data error:", e);
            subClassify = null;
        }

        return subClassify;
    }
}
