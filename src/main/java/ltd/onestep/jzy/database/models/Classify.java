package ltd.onestep.jzy.database.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.util.Date;
import java.util.Vector;

import ltd.onestep.jzy.common.ToolUtils;
import ltd.onestep.jzy.database.RecordFileManager;

/**
 * A class of a cabinet, holding sub-classes. bgColor is kept without '#' and given out with it.
 * The cover is kept by name ("DefaultImg/Cover0.jpg" or "<pathid>.jpg"). Equality is by pathid.
 */
public class Classify {
    private String clsname;
    private String pathid;
    private String bgColor;
    private String coverName;
    private Date createtime;
    private RootClassify parent;
    private Vector<SubClassify> subClassifies;

    /**
     * The file a cover name stands for: default covers through RecordFileManager, others beside the
     * account folders or in the current one.
     */
    static String getCoverPath(String name) {
        if (TextUtils.isEmpty(name))
            return name;
        if (name.contains("DefaultImg"))
            return RecordFileManager.getInstance().getDefaultImg(name);
        File current = new File(RecordFileManager.getInstance().getCurrentPath());
        File cover = new File(current.getParentFile(), name);
        return cover.exists() ? cover.getAbsolutePath() : new File(current, name).getAbsolutePath();
    }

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

    public String getBgColor() {
        return TextUtils.isEmpty(bgColor) ? bgColor : "#" + bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor == null ? null : bgColor.replace("#", "");
    }

    public String getCoverName() {
        return coverName;
    }

    public void setCoverfile(String coverName) {
        this.coverName = coverName;
    }

    public String getCoverfile() {
        return getCoverPath(coverName);
    }

    /**
     * The cover as a square of dip size, or at full size for dip 0; null when it can't be read.
     */
    public Bitmap getCoverBitmap(int dip) {
        if (dip > 0) {
            int px = ToolUtils.dip2px(RecordFileManager.getInstance().getContext(), dip);
            return ToolUtils.getResizeBitmap(getCoverfile(), px, px);
        }
        return BitmapFactory.decodeFile(getCoverfile());
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public RootClassify getParent() {
        return parent;
    }

    public void setParent(RootClassify parent) {
        this.parent = parent;
    }

    public Vector<SubClassify> getSubClassifies() {
        if (subClassifies == null)
            subClassifies = new Vector<>();
        return subClassifies;
    }

    public void setSubClassifies(Vector<SubClassify> subClassifies) {
        this.subClassifies = subClassifies;
    }

    /**
     * This class's sub-class with the pathid of sub, or null. With no sub given: the checked
     * sub-class, else the first.
     */
    public SubClassify getCheckSubClassifies(SubClassify sub) {
        for (SubClassify it : getSubClassifies()) {
            if (sub == null ? it.isCheck() : it.equals(sub))
                return it;
        }
        return sub == null && getSubClassifies().size() > 0 ? getSubClassifies().get(0) : null;
    }

    public Integer getFilesCount() {
        int count = 0;
        for (SubClassify it : getSubClassifies())
            count += it.getFiles().size();
        return count;
    }

    public Integer getTrashFilesCount() {
        int count = 0;
        for (SubClassify it : getSubClassifies())
            count += it.getTrashs().size();
        return count;
    }

    public Long getTotalsize() {
        long size = 0;
        for (SubClassify it : getSubClassifies())
            size += it.getTotalsize();
        return size;
    }

    public void resetFilesTag() {
        for (SubClassify it : getSubClassifies())
            it.resetFilesTag();
    }

    @Override
    public int hashCode() {
        return pathid == null ? 0 : pathid.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Classify && TextUtils.equals(pathid, ((Classify) obj).pathid);
    }
}
