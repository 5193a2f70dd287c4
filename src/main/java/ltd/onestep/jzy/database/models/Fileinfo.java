/*
 * Models one recorded media file (audio .mp3 or video .mp4) stored under RecordFileManager's
 * current path as its id plus extension. The file sits in a three-level tree of SubClassify,
 * Classify and RootClassify, and parent links are looked up through RecordFileManager when they
 * are not set. Cover, duration and video size are read from the file on disk, and duration is
 * cached after the first successful read. Asking for a missing video cover may start a background
 * thread that writes a thumbnail, records a change row through RecordDbManager and broadcasts a
 * file-changed action. The date helpers turn the creation time into display text and match it
 * against Chinese day and date keywords.
 */
package ltd.onestep.jzy.database.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.common.ToolUtils;
import ltd.onestep.jzy.database.RecordDbManager;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.userprofile.UserState;

/**
 * Identity is the fileid alone: hashCode and equals compare only that id, so two instances loaded
 * separately for the same record are equal in sets and lists.
 */
public class Fileinfo {
    /**
     * Values for status; a new instance starts as FILE_STATE_NOMAL.
     */
    public static int FILE_STATE_NOMAL = 0;
    public static int FILE_STATE_TRASH = 1;
    public static int FILE_STATE_REMOVE = 2;

    /**
     * Values for ossstatus describing the cloud copy; a new instance starts as
     * FILE_OSS_STATE_LOCAL (-1), while 0 marks the synced state.
     */
    public static int FILE_OSS_STATE_LOCAL = -1;
    public static int FILE_OSS_STATE_NEED_UPLOAD = 1;
    public static int FILE_OSS_STATE_UPLOADING = 2;
    public static int FILE_OSS_STATE_NEED_DOWNLOAD = 3;
    public static int FILE_OSS_STATE_DOWNLOADING = 4;
    public static int FILE_OSS_STATE_ERROR = 5;
    public static int FILE_OSS_STATE_HAVE_CHANGE = 6;
    public static int FILE_OSS_STATE_SYNC = 0;

    private String fileid;
    private String filename;
    private String ext;

    public String getTextPath() {
        return textPath;
    }

    public void setTextPath(String textPath) {
        this.textPath = textPath;
    }

    private String textPath;
    /**
     * Sizes of the cloud copy and of the locally held bytes; for a .mp4 without a cover,
     * getCoverfile compares them, so both must be non-null by then.
     */
    private Long osssize;
    private Long currentsize;
    private Integer status = FILE_STATE_NOMAL;
    private Integer ossstatus = FILE_OSS_STATE_LOCAL;
    private Date createtime;
    private SubClassify parent;
    /**
     * In seconds; 0 means not read yet, so getDuration will query the file.
     */
    private float duration = 0;
    private boolean selected = false;

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Display name built from the user-facing filename, unlike getRealname, which uses the id that
     * names the file on disk.
     */
    public String getFullName(){
        return filename+ext;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Measured from the file on disk at each call, so this is 0 until the file exists locally,
     * whatever osssize says.
     */
    public Long getFilesize() {
        if(getFile().exists())
            return getFile().length();
        else
            return 0L;
    }

    public Long getOsssize() {
        return osssize;
    }

    public void setOsssize(Long osssize) {
        this.osssize = osssize;
    }

    public Long getCurrentsize() {
        return currentsize;
    }

    public void setCurrentsize(Long currentsize) {
        this.currentsize = currentsize;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getOssstatus() {
        return ossstatus;
    }

    public void setOssstatus(Integer ossstatus) {
        this.ossstatus = ossstatus;
    }

    public Date getCreatetime() {
        // A missing creation time reads as the current moment, so sorting and day checks treat the
        // file as just created; getCreatetTimeString formats the raw field instead.
        if(createtime==null){
            return new Date();
        }
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public String getCreatetTimeString(){
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(createtime);
    }

    public SubClassify getParent() {
        // Resolves the parent once by looking up the same id in RecordFileManager and caches it.
        // An empty id, or a lookup result without a parent, leaves null, so the lookup is repeated
        // on the next call.
        if(parent==null && !TextUtils.isEmpty(fileid)){
            Fileinfo fileinfo=RecordFileManager.getInstance().findFile(fileid);
            if(fileinfo!=null && fileinfo.getParent()!=null)
                parent=fileinfo.getParent();
        }

        return parent;
    }

    public Classify getClassify() {
        if(getParent()!=null)
            return getParent().getParent();
        else
            return null;
    }

    /**
     * When the Classify reached from this file has no root link, the registered Classify with the
     * same pathid is asked instead; if that one has none either, the case is logged and null is
     * returned.
     */
    public RootClassify getRootClassify() {
        Classify c=getClassify();
        if(c!=null){
            RootClassify r=c.getParent();
            if(r==null){
                Classify c2=RecordFileManager.getInstance().findClassify(getClassify().getPathid());
                r=c2.getParent();
                if(r==null){
                    Log.i("Fileinfo","发现空的Root-Classify:"+c2.getPathid()+" SubClassify:"+getParent().getPathid()+" FileID:"+getFileid());
                    return null;
                }
                return r;
            }
            else
                return r;
        }
        else
            return null;
    }

    public void setParent(SubClassify parent) {
        this.parent = parent;
    }

    @Override
    public int hashCode() {
        // An empty or null id is normalised to "" on the object itself, so later getFileid calls
        // return "" rather than null and equals can compare it.
        if(TextUtils.isEmpty(fileid)){
            fileid="";
            return fileid.hashCode();
        }
        return fileid.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Same instance first, then the cheap hash test, and only then the id strings; objects of
        // any other type are never equal.
        if(super.equals(obj))
            return true;
        else {
            if(obj instanceof Fileinfo){
                Fileinfo fileinfo=(Fileinfo)obj;
                if(fileinfo.hashCode()!=hashCode())
                    return false;
                else
                if(fileinfo.getFileid().equals(getFileid()))
                    return true;
            }
        }

        return false;
    }

    public String getCoverfile() {
        // The cover is <fileid>.jpg in the same folder as the media file; when it exists, its path
        // is returned at once.
        File fileCover = new File(RecordFileManager.getInstance().getCurrentPath(), getFileid()+".jpg");
        if (fileCover.exists()) {
            return fileCover.getAbsolutePath();
        }
        else{
            // For a video with no cover yet, a thumbnail is built on a new thread only once the
            // local size has reached the cloud size, so a partial download is not sampled. The
            // caller meanwhile gets the classify cover, and each call made before the jpg appears
            // may start another thread.
            if(isMP4()){
                if(getCurrentsize()>=getOsssize()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // thumbnail kind 2: full-screen size
                                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(getFile().getAbsolutePath(), 2);
                                if (bitmap != null) {
                                    Log.i("Fileinfo", "生成一张缩略图:" + getFileid());
                                    ToolUtils.saveBitmapToFile(bitmap, fileCover);
                                    // The lookup returns a record whose fileid is empty when no
                                    // cover change is stored yet; only then is a new change row
                                    // created, so regenerating a cover does not add duplicates.
                                    DbChangeInfo dbChangeInfo=RecordDbManager.getInstance(null).getChangeWithStatus(getFileid(),DbChangeInfo.STATUS_COVER_FILE,DbChangeInfo.STATUS_COVER_FILE);
                                    if(TextUtils.isEmpty(dbChangeInfo.getFileid())) {
                                        dbChangeInfo.setFileid(getFileid());
                                        dbChangeInfo.setStatus(DbChangeInfo.STATUS_COVER_FILE);
                                        RecordDbManager.getInstance(null).createChangeinfo(dbChangeInfo);
                                    }
                                    // The bitmap is freed after it has been written to disk, and
                                    // the broadcast carrying the file id lets listeners reload the
                                    // new cover.
                                    bitmap.recycle();
                                    DataBroadcast.SendBroadcast(RecordFileManager.getInstance().getContext(),"ltd.onestep.jzy.ACTION_FILECHANGED",getFileid());
                                }
                                else{
                                    Log.i("Fileinfo", "无法生成缩略图:" + getFileid()+"("+getParent().getParent().getClsname()+"/"+getParent().getClsname()+"/"+getFilename()+")");
                                }
                            }
                            catch (Exception e){
                                Log.e("Fileinfo","生成缩略图失败:",e);
                            }
                        }
                    }).start();
                }
                return getClassify().getCoverfile();
            }
            else {
                return getClassify().getCoverfile();
            }
        }
    }

    /**
     * Reads whichever cover getCoverfile picks, scaled to fit 400 by 400 pixels, and returns it as
     * JPEG bytes.
     */
    public byte[] getCoverByte() {
        return ToolUtils.getResizeJpegFileBuffer(new File(getCoverfile()).getAbsolutePath(),400,400);
    }

    public Bitmap getCoverBitmap(int dip) {
        Bitmap b;
        File fileCover=new File(getCoverfile());
        // A positive dip size is converted to screen pixels and used for both sides; zero or less
        // decodes the image at full size.
        if(dip>0) {
            int px = ToolUtils.dip2px(RecordFileManager.getInstance().getContext(), dip);
            b = ToolUtils.getResizeBitmap(fileCover.getAbsolutePath(), px, px);
        }
        else
            b=BitmapFactory.decodeFile(fileCover.getAbsolutePath());


        // If the cover file cannot be decoded, the classify's cover bitmap at the same requested
        // size is used instead.
        if(b==null){
            return getParent().getParent().getCoverBitmap(dip);
        }
        else
            return b;
    }

    public float getDuration() {
        long tms=0;
        // The retriever reports milliseconds as a string, so "125400" gives 125.4 seconds, which
        // is cached in duration. A missing file returns 0 without caching, and a failed read
        // leaves duration at 0, so both cases are retried on the next call.
        if(duration==0) {
            if(!getFile().exists())
                return 0;
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(getFile().getAbsolutePath());
                String s = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                tms = Long.valueOf(s);
                duration = tms / (float) 1000;
            }
            catch (Exception ex){
                Log.e("ybyAndroid",getFile().exists()+","+getFile().getAbsolutePath()+"getDuration Error:",ex);
            }
            finally {
                try {
                    // The retriever holds native resources, so it is released on every path, and
                    // any error from releasing is ignored.
                    mmr.release();
                } catch (Exception e) {
                }
            }
        }
        return duration;
    }

    public Fileinfo.Size getDisplaySize() {
        // Stays 0 by 0 for anything other than .mp4, and when the metadata cannot be read or
        // parsed.
        Fileinfo.Size size=new Fileinfo.Size(0,0);
        if(isMP4()){
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try{
                mmr.setDataSource(getFile().getAbsolutePath());
                String swidth=mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);//视频宽度
                String sheight=mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);//视频高度
                return new Fileinfo.Size(Integer.valueOf(swidth),Integer.valueOf(sheight));
            }
            catch (Exception ex){
                Log.e("Fileinfo","getDisplaySize Error:",ex);
            }
            finally {
                try {
                    mmr.release();
                } catch (Exception e) {
                }
            }
        }
        return size;
    }
    public void setDuration(float duration) {
        this.duration = duration;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
    /**
     * Name of the file on disk: the id followed by the extension, so id abc with .mp4 gives
     * abc.mp4.
     */
    public  String getRealname(){
        return getFileid()+getExt();
    }

    /**
     * The extension is compared with its leading dot and case-sensitively, so .MP4 counts as
     * neither type; ext must be set before these checks run.
     */
    public boolean isMP4(){
       return  getExt().equals(".mp4");
    }

    public boolean isMP3(){
        return  getExt().equals(".mp3");
    }

    public File getFile() {
        return new File(RecordFileManager.getInstance().getCurrentPath(), getRealname());
    }

    /**
     * The root category's name stands as author; when no root resolves, the user name from
     * RecordFileManager is used.
     */
    public String getAuthor(){
        String u=RecordFileManager.getInstance().getUserName();
        if(getRootClassify() !=null){
            return getRootClassify().getClsname();
        }
        else
            return u;
    }

    /**
     * Width and height pair, in pixels, returned by getDisplaySize.
     */
    public static class Size {
        private int width;
        private int height;
        public Size(int w, int h){
            width=w;
            height=h;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    /**
     * Reads the database row for this id on each call; nothing is cached here.
     */
    public DbFileinfo getDbFileInfo(){
        return RecordDbManager.getInstance(null).getFileinfoWithID(fileid);
    }

    /**
     * Picks a label by comparing the creation day with today. The same day, one day back and two
     * days back get the today, yesterday and lastday strings. A date in the same month fewer than
     * 7 days back gets its weekday name, and anything else gets a month and day, with the year
     * added when it is another year.
     */
    public String getDateString(Context context){
        String result="";
        Calendar c=Calendar.getInstance();
        Calendar c1=Calendar.getInstance();
        c1.setTime(getCreatetime());

        // The day-of-year offsets are compared only inside the same calendar year, so a file from
        // the last day of the previous year falls to the year branch.
        if(c.get(Calendar.YEAR)==c1.get(Calendar.YEAR)){
            if(c.get(Calendar.DAY_OF_YEAR)==c1.get(Calendar.DAY_OF_YEAR)){
                result= context.getString(R.string.today);
            }else
            if(c.get(Calendar.DAY_OF_YEAR)==c1.get(Calendar.DAY_OF_YEAR)+1){
                result=context.getString(R.string.yesterday);
            }else
            if(c.get(Calendar.DAY_OF_YEAR)==c1.get(Calendar.DAY_OF_YEAR)+2){
                result=context.getString(R.string.lastday);
            }else
            if(c.get(Calendar.MONTH)==c1.get(Calendar.MONTH)){
                int dc=c.get(Calendar.DAY_OF_MONTH);
                int dc1=c1.get(Calendar.DAY_OF_MONTH);
                if(dc-dc1<7){
                    // Calendar numbers weekdays from 1 for Sunday to 7 for Saturday.
                    switch (c1.get(Calendar.DAY_OF_WEEK)) {
                        case 1:
                            result=context.getString(R.string.sunday);
                            break;
                        case 2:
                            result=context.getString(R.string.monday);
                            break;
                        case 3:
                            result=context.getString(R.string.tuesday);
                            break;
                        case 4:
                            result=context.getString(R.string.wednesday);
                            break;
                        case 5:
                            result=context.getString(R.string.thursday);
                            break;
                        case 6:
                            result=context.getString(R.string.friday);
                            break;
                        case 7:
                            result=context.getString(R.string.saturday);
                            break;
                    }
                }
                else
                    result=c1.get(Calendar.MONTH)+1+context.getString(R.string.month)+dc1 + context.getString(R.string.day);
            }
            else
                result=c1.get(Calendar.MONTH)+1+ context.getString(R.string.month)+c1.get(Calendar.DAY_OF_MONTH) + context.getString(R.string.day);
        }
        else
            result=c1.get(Calendar.YEAR)+context.getString(R.string.year)+(c1.get(Calendar.MONTH)+1)+ context.getString(R.string.month)+c1.get(Calendar.DAY_OF_MONTH) + context.getString(R.string.day);

        return result;
    }

    /**
     * Whole seconds of the duration are split into minutes and seconds: 125.4 s gives it 125, m 2
     * and s 5. Under a minute only seconds are shown, and a duration that cannot be read gives
     * "---".
     */
    public String getTimeString(Context context){
        String result="---";
        float t=getDuration();
        if(t>0){
            int it= (int)t;
            int m= it/60;
            int s=it-(m*60);
            if(m>0){
                result=m+context.getString(R.string.minute)+s+context.getString(R.string.second);
            }
            else{
                result=s+context.getString(R.string.second);
            }
        }

        return result;
    }

    /**
     * Matches the creation time against a fixed set of Chinese keywords for relative days, this
     * week, month or year, weekend, workday and weekday names. Relative days are found by moving
     * today back one, two or three days and comparing year, month and day. Any other text goes to
     * the numeric parser below.
     */
    public boolean checkDay(String day){
        boolean result=false;
        Calendar c=Calendar.getInstance();
        Calendar c1=Calendar.getInstance();
        c1.setTime(getCreatetime());
        if(day.equals("今天")){
            if(c.get(Calendar.YEAR)==c1.get(Calendar.YEAR) && c.get(Calendar.MONTH)==c1.get(Calendar.MONTH) && c.get(Calendar.DAY_OF_MONTH)==c1.get(Calendar.DAY_OF_MONTH))
                return true;
        }
        else
        if(day.equals("昨天")){
            Calendar c2=Calendar.getInstance();
            c2.add(Calendar.DAY_OF_YEAR,-1);
            if(c2.get(Calendar.YEAR)==c1.get(Calendar.YEAR) && c2.get(Calendar.MONTH)==c1.get(Calendar.MONTH) && c2.get(Calendar.DAY_OF_MONTH)==c1.get(Calendar.DAY_OF_MONTH))
                return true;
        }
        else
        if(day.equals("前天")){
            Calendar c2=Calendar.getInstance();
            c2.add(Calendar.DAY_OF_YEAR,-2);
            if(c2.get(Calendar.YEAR)==c1.get(Calendar.YEAR) && c2.get(Calendar.MONTH)==c1.get(Calendar.MONTH) && c2.get(Calendar.DAY_OF_MONTH)==c1.get(Calendar.DAY_OF_MONTH))
                return true;
        }
        else
        if(day.equals("大前天")){
            Calendar c2=Calendar.getInstance();
            c2.add(Calendar.DAY_OF_YEAR,-3);
            if(c2.get(Calendar.YEAR)==c1.get(Calendar.YEAR) && c2.get(Calendar.MONTH)==c1.get(Calendar.MONTH) && c2.get(Calendar.DAY_OF_MONTH)==c1.get(Calendar.DAY_OF_MONTH))
                return true;
        }
        else
        if(day.equals("本月") || day.equals("这个月")){
            if(c.get(Calendar.YEAR)==c1.get(Calendar.YEAR) && c.get(Calendar.MONTH)==c1.get(Calendar.MONTH))
                return true;
        }
        else
        if(day.equals("本周") || day.equals("这个周") || day.equals("这个星期")){
            // WEEK_OF_YEAR follows the default Calendar's first-day-of-week setting, so which days
            // count as this week depends on the device locale.
            if(c.get(Calendar.YEAR)==c1.get(Calendar.YEAR) && c.get(Calendar.WEEK_OF_YEAR)==c1.get(Calendar.WEEK_OF_YEAR))
                return true;
        }
        else
        if(day.equals("今年")){
            if(c.get(Calendar.YEAR)==c1.get(Calendar.YEAR))
                return true;
        }
        else
        if(day.equals("周末")){
            if(c1.get(Calendar.DAY_OF_WEEK)==1 || c1.get(Calendar.DAY_OF_WEEK)==7)
                return true;
        }
        else
        if(day.equals("工作日")){
            if(c1.get(Calendar.DAY_OF_WEEK)!=1 && c1.get(Calendar.DAY_OF_WEEK)!=7)
                return true;
        }
        else
        if(day.equals("星期天") || day.equals("周日")){
            if(c1.get(Calendar.DAY_OF_WEEK)==1)
                return true;
        }
        else
        if(day.equals("星期一") || day.equals("周一")){
            if(c1.get(Calendar.DAY_OF_WEEK)==2)
                return true;
        }
        else
        if(day.equals("星期二") || day.equals("周二")){
            if(c1.get(Calendar.DAY_OF_WEEK)==3)
                return true;
        }
        else
        if(day.equals("星期三") || day.equals("周三")){
            if(c1.get(Calendar.DAY_OF_WEEK)==4)
                return true;
        }
        else
        if(day.equals("星期四") || day.equals("周四")){
            if(c1.get(Calendar.DAY_OF_WEEK)==5)
                return true;
        }
        else
        if(day.equals("星期五") || day.equals("周五")){
            if(c1.get(Calendar.DAY_OF_WEEK)==6)
                return true;
        }
        else
        if(day.equals("星期六") || day.equals("周六")){
            if(c1.get(Calendar.DAY_OF_WEEK)==7)
                return true;
        }
        else{
            // Numbers are read before the year, month and day markers, and 日 and 号 both set the
            // day. Each parsed part is stripped from the text so that the next marker is split
            // from what remains. For 12月 alone, month is 12, and a file matches when its
            // zero-based month plus one equals 12.
            int year=-1;
            int month=-1;
            int date=-1;
            String[] ss;
            if(day.indexOf("年")>=0){
                ss=day.split("年");
                if(ss.length>0){
                    // If the text before a marker is not a plain number, that part stays -1 and
                    // the exception is ignored.
                    try{
                        year=Integer.parseInt(ss[0]);
                        day=day.replace(year+"年","");
                    }catch (Exception ex){

                    }
                }
            }
            if(day.indexOf("月")>=0){
                ss=day.split("月");
                if(ss.length>0){
                    try{
                        month=Integer.parseInt(ss[0]);
                        day=day.replace(month+"月","");
                    }catch (Exception ex){

                    }
                }
            }
            if(day.indexOf("日")>=0){
                ss=day.split("日");
                if(ss.length>0){
                    try{
                        date=Integer.parseInt(ss[0]);
                        day=day.replace(date+"日","");
                    }catch (Exception ex){

                    }
                }
            }
            if(day.indexOf("号")>=0){
                ss=day.split("号");
                if(ss.length>0){
                    try{
                        date=Integer.parseInt(ss[0]);
                        day=day.replace(date+"号","");
                    }catch (Exception ex){

                    }
                }
            }
            // Parts are combined with OR: any single parsed part that matches sets the result, so
            // a month-and-day input matches every file from that month as well as every file on
            // that day of any month.
            if(date>-1 && c1.get(Calendar.DAY_OF_MONTH)==date){
                result=true;
            }
            if(month>-1 && (c1.get(Calendar.MONTH)+1)==month){
                result=true;
            }
            if(year>-1 && c1.get(Calendar.YEAR)==year){
                result=true;
            }
        }

        return result;
    }

    /**
     * Limits come from the login data in minutes, while duration is in seconds, so a limit of 30
     * rejects anything over 1800 seconds. Files that are neither .mp3 nor .mp4, and any limit of 0
     * or less, always pass.
     */
    public boolean checkLimit(){
        int limit=0;
        UserState userState=UserState.getInstance(null);
        if(isMP4()) {
            limit = userState.getLoginData().getLoginData().getVideoLimitLong();
        }
        else
        if(isMP3()){
            limit = userState.getLoginData().getLoginData().getVoiceLimitLong();
        }

        if(limit>0 && getDuration()>(limit*60)){
            // This log line walks the classify and root chain, so both must resolve for an
            // oversized file.
            Log.i("Fileinfo","发现一个大文件:"+filename+"/"+getClassify().getClsname()+"/"+getRootClassify().getClsname()+"("+fileid+")-"+getDuration());
            return false;
        }

        return true;
    }
}
