package ltd.onestep.jzy.model;

import java.util.Date;

import ltd.onestep.jzy.base.Log;

import org.json.JSONObject;

/**
 * A file in the cloud, built from one entry of a FilesStoreList.
 */
public class OSSFile {
    /*
    {
    "ID": "...",
    "Name": "record",
    "OssFile": "<AcctID>/<ID>.mp3",
    "Size": 52000,
    "Length": 12.5,
    "State": 0,
    "Cover": 0,
    "dtCreate": 1517492177
    }
     */
    public static final int FILE_STATE_RECYCLE = 1;
    public static final int FILE_STATE_REMOVED = 2;

    private String id;
    private String name;
    private String ossFile;
    private Long size;
    private Double length;
    private int state;
    private int cover;
    private Date createDate;

    public String getId() {
        return id;
    }

    /**
     * The name without extension; the extension is that of getOssFile.
     */
    public String getName() {
        return name;
    }

    public String getOssFile() {
        return ossFile;
    }

    public Long getSize() {
        return size;
    }

    /**
     * Seconds.
     */
    public Double getLength() {
        return length;
    }

    public int getState() {
        return state;
    }

    /**
     * 1 when the cloud has a cover <id>.jpg for the file.
     */
    public int getCover() {
        return cover;
    }

    public Date getCreateDate() {
        return createDate;
    }

    /**
     * Returns null if any field is missing.
     */
    public static OSSFile fromJson(JSONObject data) {
        try {
            OSSFile file = new OSSFile();
            file.id = data.getString("ID");
            file.name = data.getString("Name");
            file.ossFile = data.getString("OssFile");
            file.size = data.getLong("Size");
            file.length = data.getDouble("Length");
            file.state = data.getInt("State");
            file.cover = data.getInt("Cover");
            file.createDate = new Date(data.getLong("dtCreate") * 1000);
            return file;
        } catch (Exception e) {
            Log.e("OSSFile", "get json data error:", e);
            return null;
        }
    }
}
