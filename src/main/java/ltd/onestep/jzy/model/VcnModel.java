package ltd.onestep.jzy.model;

/**
 * One synthesis voice: its XFYun voice name, the name shown and its photo.
 */
public class VcnModel {
    private String vcn;
    private String name;
    private int photoId;

    public String getVcn() {
        return vcn;
    }

    public void setVcn(String vcn) {
        this.vcn = vcn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }
}
