package ltd.onestep.jzy.database.models;

import java.util.Date;

/**
 * A row of Changeinfo: one local change waiting for the cloud sync. Each group of statuses is a
 * contiguous range (files, cabinets, classes, sub-classes); SYNC is the lowest and means done.
 * fileid holds the file id, or the folder id; for CREATE_ROOT and CREATE_PATH the sub-folder id.
 */
public class DbChangeInfo {
    public static final int STATUS_SYNC = 0;
    public static final int STATUS_NEW = 1;
    public static final int STATUS_CHANGE_NAME = 2;
    public static final int STATUS_CHANGE_PATH = 3;
    public static final int STATUS_RECYCLE = 4;
    public static final int STATUS_RESTORE = 5;
    public static final int STATUS_DELETE = 6;

    public static final int STATUS_CREATE_ROOT = 10;
    public static final int STATUS_RENAME_ROOT = 11;
    public static final int STATUS_COVER_ROOT = 12;
    public static final int STATUS_DELETE_ROOT = 13;

    public static final int STATUS_CREATE_PATH = 20;
    public static final int STATUS_RENAME_PATH = 21;
    public static final int STATUS_COVER_PATH = 22;
    public static final int STATUS_DELETE_PATH = 23;

    public static final int STATUS_CREATE_SUB = 30;
    public static final int STATUS_RENAME_SUB = 31;
    public static final int STATUS_DELETE_SUB = 32;

    public static final int STATUS_COVER_FILE = 40;
    public static final int STATUS_COVER_HEAD = 50;

    private Integer id;
    private String acctid;
    private String fileid;
    private int status;
    private Date createtime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAcctid() {
        return acctid;
    }

    public void setAcctid(String acctid) {
        this.acctid = acctid;
    }

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }
}
