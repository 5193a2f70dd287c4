/*
 * Holds one Pathinfo row, which can describe a cabinet, a class or a sub-class. pathtype tells
 * which, using the TYPE_* values taken from Constants. parentid and pathid are kept as strings
 * exactly as stored. status and createtime follow the Pathinfo columns, with times in ms.
 */
package ltd.onestep.jzy.database.models;

import java.util.Date;

import ltd.onestep.jzy.config.Constants;

/**
 * A row of Pathinfo: a cabinet, class or sub-class. Rows are inserted with status 1; a delete sets
 * 0. pathcolor and pathcover are used by classes (and pathcover by cabinets).
 */
public class DbPathinfo {
    public static final int TYPE_ROOT = Constants.FILE_BOX_TYPE_ROOTCLASS;
    public static final int TYPE_CLS = Constants.FILE_BOX_TYPE_CLASS;
    public static final int TYPE_SUB = Constants.FILE_BOX_TYPE_SUBCLASS;
    /**
     * Only the normal state has a constant; the deleted value 0 is also the int default, so a new
     * object reads as deleted until setStatus(STATE_NORMAL).
     */
    public static final int STATE_NORMAL = 1;

    private String acctid;
    private String pathid;
    private String pathname;
    private String parentid;
    private String pathcover;
    private String pathcolor;
    /**
     * One of TYPE_ROOT, TYPE_CLS or TYPE_SUB; the int default 0 applies until set.
     */
    private int pathtype;
    private String other;
    private int status;
    /**
     * Stored in the INTEGER createtime column as milliseconds.
     */
    private Date createtime;

    public String getAcctid() {
        return acctid;
    }

    public void setAcctid(String acctid) {
        this.acctid = acctid;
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

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getPathcover() {
        return pathcover;
    }

    public void setPathcover(String pathcover) {
        this.pathcover = pathcover;
    }

    public String getPathcolor() {
        return pathcolor;
    }

    public void setPathcolor(String pathcolor) {
        this.pathcolor = pathcolor;
    }

    public int getPathtype() {
        return pathtype;
    }

    public void setPathtype(int pathtype) {
        this.pathtype = pathtype;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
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
