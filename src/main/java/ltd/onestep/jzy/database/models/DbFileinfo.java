/*
 * Holds one Fileinfo row in memory. updateDbInfo writes the fields back through the
 * RecordDbManager singleton. status and syncstatus are separate fields here, matching the recycle
 * and status columns described in RecordDbHelper. createtime corresponds to the millisecond
 * createtime column.
 */
package ltd.onestep.jzy.database.models;

import java.util.Date;

import ltd.onestep.jzy.database.RecordDbManager;

/**
 * A row of Fileinfo. filename carries the extension. status is the file's state (normal, recycle
 * bin, removed; the same values as Fileinfo's FILE_STATE_*), syncstatus the sync state.
 */
public class DbFileinfo {
    /**
     * The three file states in order 0, 1, 2; a new object's status is the int default 0,
     * STATUS_NOLMAL.
     */
    public static final int STATUS_NOLMAL = 0;
    public static final int STATUS_RECYCLE = 1;
    public static final int STATUS_DELETE = 2;

    private String fileid;
    private String filename;
    private String acctid;
    private String acctname;
    private String pathid;
    private String pathname;
    private String covername;
    /**
     * Stored in the filesize INTEGER column; a long, so sizes beyond 2 GB fit.
     */
    private long filesize;
    private int status;
    /**
     * Holds a DbChangeInfo STATUS_* value; the int default 0 is STATUS_SYNC.
     */
    private int syncstatus;
    private Date createtime;

    /**
     * Passes null instead of a Context to getInstance, then hands this object to updateFileinfo.
     */
    public void updateDbInfo() {
        RecordDbManager.getInstance(null).updateFileinfo(this);
    }

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getAcctid() {
        return acctid;
    }

    public void setAcctid(String acctid) {
        this.acctid = acctid;
    }

    public String getAcctname() {
        return acctname;
    }

    public void setAcctname(String acctname) {
        this.acctname = acctname;
    }

    public String getPathid() {
        return pathid;
    }

    public void setPathid(String pathid) {
        this.pathid = pathid;
    }

    public String getPathname() {
        return pathname;
    }

    public void setPathname(String pathname) {
        this.pathname = pathname;
    }

    public String getCovername() {
        return covername;
    }

    public void setCovername(String covername) {
        this.covername = covername;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSyncstatus() {
        return syncstatus;
    }

    public void setSyncstatus(int syncstatus) {
        this.syncstatus = syncstatus;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }
}
