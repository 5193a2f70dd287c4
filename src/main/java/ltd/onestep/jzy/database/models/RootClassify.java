/*
 * Top of the in-memory tree: a cabinet holds Classify objects, which hold SubClassify objects.
 * Each count and size getter sums what its classes return, and they in turn sum their sub-classes.
 * resetFilesTag travels down the tree the same way. getClassifies creates the list on first use,
 * so it never returns null. That includes the case after setClassifies(null).
 */
package ltd.onestep.jzy.database.models;

import android.text.TextUtils;

import java.util.Date;
import java.util.Vector;

/**
 * A cabinet, holding classes. The cover is kept by name as in Classify. isNew marks the row that
 * is being added in the list. Equality is by pathid.
 */
public class RootClassify {
    private String clsname;
    private String pathid;
    private String covername;
    private Date createtime;
    private boolean isNew;
    private Vector<Classify> classifies;

    public String getClsname() {
        return clsname;
    }

    public void setClsname(String clsname) {
        this.clsname = clsname;
    }

    public String getPathid() {
        return pathid;
    }

    public void setPathid(String pathid) {
        this.pathid = pathid;
    }

    public String getCovername() {
        return covername;
    }

    /**
     * Stores the name only; getCoverfile returns a resolved file path, not this name.
     */
    public void setCoverfile(String covername) {
        this.covername = covername;
    }

    /**
     * Default covers resolve through RecordFileManager. Others resolve to the name beside the
     * current folder, or inside it if no such file exists.
     */
    public String getCoverfile() {
        return Classify.getCoverPath(covername);
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    /**
     * True only for the row still being added in the list; false by default.
     */
    public boolean getNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public Vector<Classify> getClassifies() {
        // The vector created here is stored in the field, so items a caller adds to the returned
        // vector stay in this cabinet.
        if (classifies == null)
            classifies = new Vector<>();
        return classifies;
    }

    public void setClassifies(Vector<Classify> classifies) {
        this.classifies = classifies;
    }

    public Integer getFilesCount() {
        int count = 0;
        for (Classify it : getClassifies())
            count += it.getFilesCount();
        return count;
    }

    public Integer getTrashFilesCount() {
        int count = 0;
        for (Classify it : getClassifies())
            count += it.getTrashFilesCount();
        return count;
    }

    /**
     * Summed in a long, so totals past the int range do not wrap.
     */
    public Long getTotalsize() {
        long size = 0;
        for (Classify it : getClassifies())
            size += it.getTotalsize();
        return size;
    }

    public void resetFilesTag() {
        for (Classify it : getClassifies())
            it.resetFilesTag();
    }

    @Override
    public int hashCode() {
        // Matches equals: a null pathid hashes to 0.
        return pathid == null ? 0 : pathid.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // TextUtils.equals treats two nulls as equal, so every cabinet without a pathid equals
        // every other such cabinet.
        return obj instanceof RootClassify && TextUtils.equals(pathid, ((RootClassify) obj).pathid);
    }
}
