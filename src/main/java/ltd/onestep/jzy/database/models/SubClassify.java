/*
 * Holds one second-level category: its own files and a separate trash list of Fileinfo, linked
 * upward to a Classify and through it to a RootClassify. Both lists are created lazily and handed
 * out as the live Vectors, so callers and getFilesWithOrder change the stored contents directly.
 * Identity is the pathid, matching Fileinfo's id-based equality, and the parent is looked up
 * through RecordFileManager when it is not set.
 */
package ltd.onestep.jzy.database.models;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordFileManager;

public class SubClassify {

    private String clsname;
    private String pathid;
    private Integer status=1;
    private Date createtime;
    private Classify parent;
    private Vector<Fileinfo> files;
    private Vector<Fileinfo> trashs;
    private boolean isCheck=false;

    /**
     * Checking one entry first clears the flag on every sibling under the same Classify, so at
     * most one stays checked; unchecking touches only this entry.
     */
    public void setCheck(boolean check) {
        if(check){
            for(SubClassify sc:getParent().getSubClassifies()){
                sc.setCheck(false);
            }
        }
        isCheck = check;
    }

    public boolean isCheck() {
        return isCheck;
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

    public void resetFilesTag(){
    }

    public void setPathid(String pathid) {
        this.pathid = pathid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Sums the currentsize of the listed files, not their sizes on disk, and leaves out the trash;
     * each file's currentsize must be set.
     */
    public Long getTotalsize() {
        Long l=0L;
        for(Fileinfo fileinfo:getFiles()){
            l+=fileinfo.getCurrentsize();
        }
        return l;
    }

    public Classify getParent() {
        // Without a stored parent, the registered SubClassify with the same pathid supplies it on
        // every call and nothing is cached; the lookup must find one.
        if(parent==null){
            SubClassify subClassify=RecordFileManager.getInstance().findSubClassify(getPathid());
            return subClassify.getParent();
        }
        else
            return parent;
    }

    public RootClassify getRootClassify() {
        if(getParent()!=null)
            return getParent().getParent();

        return null;
    }

    public void setParent(Classify parent) {
        this.parent = parent;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public Vector<Fileinfo> getTrashs() {
        if(trashs==null)
            trashs=new Vector<>();
        return trashs;
    }

    public void setTrashs(Vector<Fileinfo> trashs) {
        this.trashs = trashs;
    }

    /**
     * Joined from leaf to root: this subclassify, then its classify, then the root.
     */
    public String getFullPathID() {
        return getPathid()+"/"+getParent().getPathid()+"/"+getRootClassify().getPathid();
    }

    public String getFullPathName() {
        return getClsname()+"/"+getParent().getClsname()+"/"+getRootClassify().getClsname();
    }

    public void logFile(String tag){
        // Dumps file and trash names only for the subclassify whose pathid equals the debug
        // setting. Each id is cut to its first 6 characters, so ids must have at least 6.
        if(!TextUtils.isEmpty(Constants.debugCheckSubClassify)) {
            if (getPathid().equals(Constants.debugCheckSubClassify)) {
                StringBuilder sb = new StringBuilder("*************");
                sb.append(tag);
                sb.append("*************");
                sb.append("\n文件:{");
                for (Fileinfo fileinfo : getFiles()) {
                    sb.append(fileinfo.getFilename());
                    sb.append("(");
                    sb.append(fileinfo.getFileid().substring(0, 6));
                    sb.append("),");
                }
                sb.append("},回收站:{");
                for (Fileinfo fileinfo : getTrashs()) {
                    sb.append(fileinfo.getFilename());
                    sb.append("(");
                    sb.append(fileinfo.getFileid().substring(0, 6));
                    sb.append("),");
                }
                sb.append("}");
                Log.i("Debug", sb.toString());
            }
        }
    }

    public Vector<Fileinfo> getFiles() {
        if(files==null)
            files=new Vector<>();
        return files;
    }

    public Vector<Fileinfo> getFilesWithOrder(){
        Vector<Fileinfo> result=getFiles();
        // Sorts the stored Vector in place, newest creation time first; a null time counts as now,
        // which Fileinfo.getCreatetime already substitutes.
        Collections.sort(result, new Comparator<Fileinfo>() {
            @Override
            public int compare(Fileinfo o1, Fileinfo o2) {
                long l1=o1.getCreatetime()==null?System.currentTimeMillis():o1.getCreatetime().getTime();
                long l2=o2.getCreatetime()==null?System.currentTimeMillis():o2.getCreatetime().getTime();
                if(l1>l2) return -1;
                else
                    if(l1<l2) return 1;
                    else
                        return 0;
            }
        });
        return result;
    }

    public void setFiles(Vector<Fileinfo> files) {
        this.files = files;
    }

    @Override
    public int hashCode() {
        // Same empty-id normalisation as Fileinfo: a null or empty pathid is set to "" on the
        // object itself.
        if(TextUtils.isEmpty(pathid)){
            pathid="";
            return pathid.hashCode();
        }
        return pathid.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(super.equals(obj))
            return true;
        else {
            if(obj instanceof SubClassify){
                SubClassify sc=(SubClassify)obj;
                if(sc.hashCode()!=hashCode())
                    return false;
                else
                if(sc.getPathid().equals(getPathid()))
                    return true;
            }
        }
        return false;
    }
}
