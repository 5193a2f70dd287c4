/*
 * Keeps one shared SQLite connection for the Changeinfo, Fileinfo, Orderinfo and Pathinfo tables
 * and converts their rows to and from the model objects. Every public query or write takes the
 * connection through a counted open, runs its statement while holding the lock on the database
 * object, and then releases it; when the last user releases, the connection closes. Before rows
 * are written, the check methods fill in missing fields such as the creation time and the current
 * account. Times are stored as epoch milliseconds. Errors are caught and logged rather than
 * thrown, so a failed read returns an empty or default result and a failed write changes nothing
 * the caller can detect.
 */
package ltd.onestep.jzy.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.database.models.DbChangeInfo;
import ltd.onestep.jzy.database.models.DbFileinfo;
import ltd.onestep.jzy.database.models.DbOrderInfo;
import ltd.onestep.jzy.database.models.DbPathinfo;

/**
 * 数据库操作，按照表名作为区分
 */
public class RecordDbManager {
    /**
     * Log tag shared by every message in this class, except the duplicate-path warning in
     * createPathinfo, which uses its own tag.
     */
    private static final String TAG = "ybyAndroid";

    /**
     * Connection shared by all callers while mOpenCounter is above zero; it is replaced only when
     * the count rises from 0 to 1.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Number of callers currently holding mDatabase. Each open increments it and each
     * closeDatabase decrements it, so every open must be matched by exactly one close or the
     * connection is closed early or left open.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    /**
     * Static helper set once, together with instance; it produces the connection whenever the
     * count starts again from zero.
     */
    private static SQLiteOpenHelper mDatabaseHelper;
    /**
     * Lazily created singleton; the first Context passed to getInstance builds the helper, and
     * later contexts are ignored.
     */
    private static RecordDbManager instance;

    /**
     * Creates the instance and stores the helper only when no instance exists yet, so a second
     * call cannot swap the helper under a live connection.
     */
    private static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new RecordDbManager();
            mDatabaseHelper = helper;
        }
    }

    /**
     * Both this method and initializeInstance are synchronized on the class, so two threads
     * calling at once still create only one RecordDbHelper-backed instance.
     */
    public static synchronized RecordDbManager getInstance(Context context) {

        if (instance == null) {
            initializeInstance(new RecordDbHelper(context));
        }
        return instance;
    }

    /**
     * Only the caller that moves the count from 0 to 1 asks the helper for a connection. Any
     * caller arriving while the count is already positive gets the existing mDatabase, even if it
     * was opened by getReadableDatabase.
     */
    private synchronized SQLiteDatabase getWritableDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        // The same object is returned to every concurrent caller, which is why the methods below
        // lock on it around each statement.
        return mDatabase;
    }

    /**
     * Shares the counter with getWritableDatabase. For example, a read opens first (count 1), a
     * write joins (count 2) and receives the same handle, and the read finishes (count 1) without
     * closing it.
     */
    private synchronized SQLiteDatabase getReadableDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = mDatabaseHelper.getReadableDatabase();
        }
        return mDatabase;
    }

    /**
     * Closes the connection only when the count drops to 0. Calling this without a matching open
     * would drive the count negative, and the next open would then fail to reopen the connection.
     */
    private synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();

        }
    }

    /**
     * 根据回收站文件的清单
     */
    public DbChangeInfo getTrashFile(String fileid) {

        // The fileid goes in as a bound argument, while the delete status constant is concatenated
        // into the SQL text.
        String sql = "SELECT * FROM Changeinfo where fileid=?"
                + " and status=" + DbChangeInfo.STATUS_DELETE;
        SQLiteDatabase db = getReadableDatabase();
        // The object is created before the query, so when no row matches the caller gets an empty
        // DbChangeInfo, never null.
        DbChangeInfo changeInfo = new DbChangeInfo();
        synchronized (db) {
            try {

                Cursor cursor = db.rawQuery(sql, new String[]{fileid});

                // Each matching row overwrites the same object, so when several deleted entries
                // exist for one file, the last row the cursor returns wins.
                while (cursor.moveToNext()) {

                    changeInfo.setId(cursor.getInt(cursor
                            .getColumnIndex("_id")));
                    changeInfo.setAcctid(cursor.getString(cursor
                            .getColumnIndex("acctid")));
                    changeInfo.setFileid(cursor.getString(cursor
                            .getColumnIndex("fileid")));
                    changeInfo.setStatus(cursor.getInt(cursor
                            .getColumnIndex("status")));
                    long date = cursor.getLong(cursor
                            .getColumnIndex("createtime"));
                    changeInfo.setCreatetime(new Date(date));
                }

                cursor.close();

            } catch (Exception e) {
                Log.e(TAG, "getTrashFile error:", e);
            }
        }
        // Runs after the lock is released and also after a caught error, so the open count stays
        // balanced on both paths.
        closeDatabase();
        return changeInfo;
    }

    /**
     * 根据创建文件的清单
     */
    public DbChangeInfo getCreateFile(String fileid) {

        // Same lookup as getTrashFile, but for the new-file status.
        String sql = "SELECT * FROM Changeinfo where fileid=?"
                + " and status=" + DbChangeInfo.STATUS_NEW;
        SQLiteDatabase db = getReadableDatabase();
        // Unlike the other single-row lookups, this stays null when nothing matches, so callers
        // must test for null and not for an empty fileid.
        DbChangeInfo changeInfo = null;
        synchronized (db) {
            try {

                Cursor cursor = db.rawQuery(sql, new String[]{fileid});

                // 只读取第一条记录
                if (cursor.moveToNext()) {
                    changeInfo = new DbChangeInfo();

                    changeInfo.setId(cursor.getInt(cursor
                            .getColumnIndex("_id")));
                    changeInfo.setAcctid(cursor.getString(cursor
                            .getColumnIndex("acctid")));
                    changeInfo.setFileid(cursor.getString(cursor
                            .getColumnIndex("fileid")));
                    changeInfo.setStatus(cursor.getInt(cursor
                            .getColumnIndex("status")));
                    long date = cursor.getLong(cursor
                            .getColumnIndex("createtime"));
                    changeInfo.setCreatetime(new Date(date));
                }

                cursor.close();

            } catch (Exception e) {
                Log.e(TAG, "getCreateFile error:", e);
            }
        }
        closeDatabase();
        return changeInfo;
    }

    /**
     * 根据创建文件的清单
     */
    public DbChangeInfo getCreateFileAndOtherStatus(String fileid, int status) {

        return getChangeWithStatus(fileid, DbChangeInfo.STATUS_NEW, status);
    }

    public DbChangeInfo getChangeWithStatus(String fileid, int status1,
                                            int status2) {

        // Both status values are concatenated into the SQL as integers; a row matching either one
        // qualifies.
        String sql = "SELECT * FROM Changeinfo where fileid=?"
                + " and (status=" + status1 + " or status=" + status2 + ")";
        SQLiteDatabase db = getReadableDatabase();
        // The result is always non-null; with no match its fields keep their defaults, and with
        // several matches the last row read overwrites the earlier ones.
        DbChangeInfo changeInfo = new DbChangeInfo();
        synchronized (db) {
            try {

                Cursor cursor = db.rawQuery(sql, new String[]{fileid});

                while (cursor.moveToNext()) {

                    changeInfo.setId(cursor.getInt(cursor
                            .getColumnIndex("_id")));
                    changeInfo.setAcctid(cursor.getString(cursor
                            .getColumnIndex("acctid")));
                    changeInfo.setFileid(cursor.getString(cursor
                            .getColumnIndex("fileid")));
                    changeInfo.setStatus(cursor.getInt(cursor
                            .getColumnIndex("status")));
                    long date = cursor.getLong(cursor
                            .getColumnIndex("createtime"));
                    changeInfo.setCreatetime(new Date(date));
                }

                cursor.close();

            } catch (Exception e) {
                Log.e(TAG, "getChangeWithStatus error:", e);
            }
        }
        closeDatabase();
        return changeInfo;
    }

    /**
     * 根据指定状态查询修改信息
     */
    public List<DbChangeInfo> getChangeFilesWithStates(int status) {

        // Returns every account's rows with this status, ordered by _id, which is the insertion
        // order when ids increase.
        String sql = "SELECT * FROM Changeinfo where status=" + status
                + " order by _id";
        SQLiteDatabase db = getReadableDatabase();
        List<DbChangeInfo> changeinfolist = new ArrayList<DbChangeInfo>();
        synchronized (db) {
            try {
                Cursor cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    DbChangeInfo changeinfo = new DbChangeInfo();
                    changeinfo.setId(cursor.getInt(cursor
                            .getColumnIndex("_id")));
                    changeinfo.setAcctid(cursor.getString(cursor
                            .getColumnIndex("acctid")));
                    changeinfo.setFileid(cursor.getString(cursor
                            .getColumnIndex("fileid")));
                    changeinfo.setStatus(cursor.getInt(cursor
                            .getColumnIndex("status")));
                    long date = cursor.getLong(cursor
                            .getColumnIndex("createtime"));
                    changeinfo.setCreatetime(new Date(date));
                    changeinfolist.add(changeinfo);
                }
                cursor.close();
            } catch (Exception e) {
                Log.e(TAG, "getChangeFiles error:", e);
            }
        }
        closeDatabase();
        return changeinfolist;
    }

    /**
     * 获取未同步的修改文件列表
     */
    public List<DbChangeInfo> getChangeFiles(String uid) {

        // Every status except STATUS_SYNC counts as unsynced. Newest createtime comes first from
        // the query; the list holds the oldest first, so a folder reaches the server before its files.
        String sql = "SELECT * FROM Changeinfo where status!="
                + DbChangeInfo.STATUS_SYNC + " and acctid=?"
                + " order by createtime desc";

        // An empty result or a query error both give an empty list, never null.
        SQLiteDatabase db = getReadableDatabase();
        List<DbChangeInfo> changeinfolist = new ArrayList<DbChangeInfo>();
        synchronized (db) {
            try {

                Cursor cursor = db.rawQuery(sql, new String[]{uid});

                while (cursor.moveToNext()) {
                    DbChangeInfo changeinfo = new DbChangeInfo();
                    changeinfo.setId(cursor.getInt(cursor
                            .getColumnIndex("_id")));
                    changeinfo.setAcctid(cursor.getString(cursor
                            .getColumnIndex("acctid")));
                    changeinfo.setFileid(cursor.getString(cursor
                            .getColumnIndex("fileid")));
                    changeinfo.setStatus(cursor.getInt(cursor
                            .getColumnIndex("status")));
                    long date = cursor.getLong(cursor
                            .getColumnIndex("createtime"));
                    changeinfo.setCreatetime(new Date(date));
                    // Inserting at index 0 reverses the descending query order. For example, rows
                    // with createtime 300, 200 and 100 arrive in that order and end up as [100,
                    // 200, 300].
                    changeinfolist.add(0, changeinfo);
                }
                cursor.close();
            } catch (Exception e) {
                Log.e(TAG, "getChangeFiles error:", e);
            }
        }
        closeDatabase();
        return changeinfolist;
    }

    /**
     * 插入修改记录信息Changeinfo
     */
    public void createChangeinfo(DbChangeInfo info) {
        // The _id column is not supplied here, so the table assigns it; the passed object's id is
        // left unchanged.
        SQLiteDatabase db = getWritableDatabase();
        synchronized (db) {
            try {
                // Mutates the caller's object before the insert, so afterwards the caller can see
                // the filled-in createtime and acctid.
                checkChangeinfo(info);
                // The status is stored exactly as given; this method does not check whether
                // another row for the same fileid already exists.
                db.execSQL(
                        "INSERT INTO Changeinfo(acctid,fileid,status,createtime) values(?,?,?,?);",
                        new Object[]{info.getAcctid(), info.getFileid(),
                                info.getStatus(), info.getCreatetime().getTime()});
                Log.i(TAG, "向数据库表Changeinfo中插入一条数据：" + info.getFileid() + ","
                        + info.getFileid() + ",getStatus = " + info.getStatus());

            } catch (Exception e) {
                Log.e(TAG, "createCHangeinfo error:", e);
            }
        }
        closeDatabase();
    }

    /**
     * 保存修改记录信息
     */
    public void updateChangeinfo(DbChangeInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (db) {
            try {
                // Overwrites every column of the row whose _id matches, so the object should come
                // from one of the reads above with its id set; an id matching no row updates
                // nothing, without error.
                checkChangeinfo(info);
                // 更新
                db.execSQL(
                        "UPDATE Changeinfo set acctid=?,fileid=?,status=?,createtime=? where _id=?;",
                        new Object[]{info.getAcctid(), info.getFileid(),
                                info.getStatus(), info.getCreatetime().getTime(),
                                info.getId()});

            } catch (Exception e) {
                Log.e(TAG, "saveChangeinfo error:", e);
            }
        }
        closeDatabase();
    }

    /**
     * Fills only null fields: a missing createtime becomes the current time and a missing acctid
     * becomes the current account. Values already set are never replaced.
     */
    public void checkChangeinfo(DbChangeInfo info) {
        if (info.getCreatetime() == null)
            info.setCreatetime(new Date());
        if (info.getAcctid() == null)
            info.setAcctid(RecordFileManager.getAccount());
    }

    /**
     * 删除修改记录信息
     */
    public void deleteChangeinfo(Integer id) {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (db) {
            try {

                // The id is concatenated into the SQL. A null id gives "_id=null", which SQL never
                // treats as true, so nothing is deleted.
                db.execSQL("delete FROM Changeinfo where _id=" + id);
                Log.i(TAG, "从数据库表DbChangeInfo中删除记录id = " +id);

            } catch (Exception e) {
                Log.e(TAG, "从数据库表DbChangeInfo中删除记录 error:" + e.getMessage());
            }
        }
        closeDatabase();
    }


    public void deleteChangeinfoWithID(String fileID) {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (db) {
            try {
                // Removes every Changeinfo row for this file, whatever its status.
                db.execSQL("delete FROM Changeinfo where fileid=?", new Object[]{fileID});
                Log.i(TAG, "从数据库表DbChangeInfo中删除记录fileid = " +fileID);

            } catch (Exception e) {
                Log.e(TAG, "deleteChangeinfo error:",e);
            }
        }
        closeDatabase();
    }

    public DbFileinfo getFileinfoWithID(String fileid) {

        // Reads the file row by its fileid; with no match, the returned DbFileinfo is empty rather
        // than null.
        String sql = "SELECT * FROM Fileinfo where fileid=?";

        SQLiteDatabase db = getReadableDatabase();
        DbFileinfo fileinfo = new DbFileinfo();
        synchronized (db) {
            try {

                Cursor cursor = db.rawQuery(sql, new String[]{fileid});

                while (cursor.moveToNext()) {

                    fileinfo.setFileid(cursor.getString(cursor
                            .getColumnIndex("fileid")));
                    fileinfo.setFilename(cursor.getString(cursor
                            .getColumnIndex("filename")));
                    fileinfo.setAcctid(cursor.getString(cursor
                            .getColumnIndex("acctid")));
                    fileinfo.setAcctname(cursor.getString(cursor
                            .getColumnIndex("acctname")));
                    fileinfo.setPathid(cursor.getString(cursor
                            .getColumnIndex("pathid")));
                    fileinfo.setPathname(cursor.getString(cursor
                            .getColumnIndex("pathname")));

                    // The SQL column "status" fills the model's syncstatus, and the column
                    // "recycle" fills the model's status. Every read and write of Fileinfo in this
                    // class uses this same crossed mapping.
                    fileinfo.setSyncstatus(cursor.getInt(cursor
                            .getColumnIndex("status")));
                    fileinfo.setStatus(cursor.getInt(cursor
                            .getColumnIndex("recycle")));
                    fileinfo.setFilesize(cursor.getLong(cursor
                            .getColumnIndex("filesize")));
                    fileinfo.setCovername(cursor.getString(cursor
                            .getColumnIndex("covername")));
                    long date = cursor.getLong(cursor
                            .getColumnIndex("createtime"));
                    fileinfo.setCreatetime(new Date(date));
                }
                cursor.close();
            } catch (Exception e) {
                Log.e(TAG, "getfileinfowithid error:", e);
            }
        }
        closeDatabase();
        return fileinfo;
    }

    public List<DbFileinfo> getFileinfo(String acctid) {

        // Returns all of the account's files in table order, with no filter on sync or recycle
        // state.
        String sql = "SELECT * FROM Fileinfo where acctid=?";
        SQLiteDatabase db = getReadableDatabase();
        List<DbFileinfo> fileinfolist = new ArrayList<DbFileinfo>();
        synchronized (db) {
            try {

                Cursor cursor = db.rawQuery(sql, new String[]{acctid});

                while (cursor.moveToNext()) {
                    DbFileinfo info = new DbFileinfo();

                    info.setAcctid(cursor.getString(cursor
                            .getColumnIndex("acctid")));
                    info.setAcctname(cursor.getString(cursor
                            .getColumnIndex("acctname")));
                    info.setFileid(cursor.getString(cursor
                            .getColumnIndex("fileid")));
                    info.setFilename(cursor.getString(cursor
                            .getColumnIndex("filename")));
                    info.setPathid(cursor.getString(cursor
                            .getColumnIndex("pathid")));
                    info.setPathname(cursor.getString(cursor
                            .getColumnIndex("pathname")));
                    info.setCovername(cursor.getString(cursor
                            .getColumnIndex("covername")));
                    info.setSyncstatus(cursor.getInt(cursor
                            .getColumnIndex("status")));
                    info.setStatus(cursor.getInt(cursor
                            .getColumnIndex("recycle")));
                    info.setFilesize(cursor.getLong(cursor
                            .getColumnIndex("filesize")));

                    long date = cursor.getLong(cursor
                            .getColumnIndex("createtime"));
                    info.setCreatetime(new Date(date));
                    fileinfolist.add(info);
                }
                cursor.close();
            } catch (Exception e) {
                Log.e(TAG, "getfileinfo error:", e);
            }
        }
        closeDatabase();
        return fileinfolist;
    }

    public List<DbFileinfo> getFileinfo(String acctid, String parentpathid) {

        // Filters on the SQL column "status", which holds the model's syncstatus, not the model's
        // status. Rows are ordered by ascending createtime.
        String sql = "SELECT * FROM Fileinfo where acctid=?"
                + " and pathid = ?"
                + " and (status = 0 or status = 1) order by createtime asc";
        SQLiteDatabase db = getReadableDatabase();
        List<DbFileinfo> fileinfolist = new ArrayList<DbFileinfo>();
        synchronized (db) {
            try {

                Cursor cursor = db.rawQuery(sql, new String[]{acctid, parentpathid});
                while (cursor.moveToNext()) {

                    DbFileinfo info = new DbFileinfo();

                    info.setAcctid(cursor.getString(cursor
                            .getColumnIndex("acctid")));
                    info.setAcctname(cursor.getString(cursor
                            .getColumnIndex("acctname")));
                    info.setFileid(cursor.getString(cursor
                            .getColumnIndex("fileid")));
                    info.setFilename(cursor.getString(cursor
                            .getColumnIndex("filename")));
                    info.setPathid(cursor.getString(cursor
                            .getColumnIndex("pathid")));
                    info.setPathname(cursor.getString(cursor
                            .getColumnIndex("pathname")));
                    info.setCovername(cursor.getString(cursor
                            .getColumnIndex("covername")));
                    info.setSyncstatus(cursor.getInt(cursor
                            .getColumnIndex("status")));
                    info.setStatus(cursor.getInt(cursor
                            .getColumnIndex("recycle")));
                    info.setFilesize(cursor.getLong(cursor
                            .getColumnIndex("filesize")));

                    long date = cursor.getLong(cursor
                            .getColumnIndex("createtime"));
                    info.setCreatetime(new Date(date));
                    fileinfolist.add(info);
                }
                cursor.close();
            } catch (Exception e) {
                Log.e(TAG, "getfileinfo error:", e);
            }
        }
        closeDatabase();
        return fileinfolist;
    }

    public void updateFileinfo(DbFileinfo info) {
        // Logs at error level on every call, not only when something fails.
        Log.e(TAG, "更新数据库表Fileinfo :" + info.getFilename() +
                "，status = " + info.getStatus() +
                "，Syncstatus = " + info.getSyncstatus());
        SQLiteDatabase db = getWritableDatabase();
        synchronized (db) {
            try {
                // Run inside the try, so a failure while reading the current account is logged and
                // the update is skipped.
                checkFileinfo(info);
                // 保存
                db.execSQL(
                        "UPDATE Fileinfo set filename=?,acctid=?,acctname=?,pathid=?,pathname=?,covername=?,filesize=?,status=?,recycle=?,createtime=? where fileid=?;",
                        new Object[]{info.getFilename(), info.getAcctid(),
                                info.getAcctname(), info.getPathid(), info.getPathname(),
                                info.getCovername(), info.getFilesize(), info.getSyncstatus(),
                                info.getStatus(), info.getCreatetime().getTime(),
                                info.getFileid()});
            } catch (Exception e) {
                Log.e(TAG, "更新数据库表Fileinfo:", e);
            }
        }
        closeDatabase();
    }

    public void createFileinfo(DbFileinfo info) {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (db) {
            try {
                // Fills createtime, acctid, acctname and pathname first, so the insert does not
                // see null values in those fields.
                checkFileinfo(info);
                // 保存
                Log.i(TAG, "向数据库表Fileinfo中插入一条数据：" + info.getFileid() + ","
                        + info.getFilename() + ",getStatus = " + info.getStatus()
                        + ",getSyncstatus = " + info.getSyncstatus());

                db.execSQL(
                        "INSERT INTO Fileinfo(fileid,filename,acctid,acctname,pathid,pathname,covername,filesize,status,recycle,createtime) values(?,?,?,?,?,?,?,?,?,?,?);",
                        new Object[]{info.getFileid(), info.getFilename(),
                                info.getAcctid(), info.getAcctname(), info.getPathid(),
                                info.getPathname(), info.getCovername(),
                                info.getFilesize(), info.getSyncstatus(),
                                info.getStatus(), info.getCreatetime().getTime()});

            } catch (Exception e) {
                // Unlike the other writers, a failure here is printed as a stack trace instead of
                // going through Log.
                e.printStackTrace();
            }
        }
        closeDatabase();
    }

    /**
     * The fields are handled as follows: a null acctname or pathname becomes an empty string,
     * while pathid, covername and filename are left as the caller set them.
     */
    public void checkFileinfo(DbFileinfo info) {

        if (info.getCreatetime() == null)
            info.setCreatetime(new Date());
        if (info.getAcctid() == null)
            info.setAcctid(RecordFileManager.getAccount());
        if (info.getAcctname() == null)
            info.setAcctname("");
        if (info.getPathname() == null)
            info.setPathname("");
    }

    public DbOrderInfo getOrderInfo() {
        // Finds the current account's orders that are still in the create state; with several such
        // rows, the last one read is returned.
        String sql = "SELECT * FROM Orderinfo where status="
                + DbOrderInfo.STATUS_CREATE + " and acctid=?";
        SQLiteDatabase db = getReadableDatabase();
        DbOrderInfo info = new DbOrderInfo();
        synchronized (db) {
            try {
                // The account comes from RecordFileManager at query time and not from a parameter,
                // so the result follows whichever account is active.
                Cursor cursor = db.rawQuery(sql, new String[]{RecordFileManager.getAccount()});
                while (cursor.moveToNext()) {
                    info.setId(cursor.getInt(cursor
                            .getColumnIndex("_id")));
                    info.setOrderid(cursor.getString(cursor
                            .getColumnIndex("orderid")));
                    info.setProductid(cursor.getString(cursor
                            .getColumnIndex("productid")));
                    info.setAcctid(cursor.getString(cursor
                            .getColumnIndex("acctid")));
                    info.setPaytype(cursor.getString(cursor
                            .getColumnIndex("paytype")));
                    info.setStatus(cursor.getInt(cursor
                            .getColumnIndex("status")));

                    long date = cursor.getLong(cursor
                            .getColumnIndex("createtime"));
                    info.setCreatetime(new Date(date));
                }
                cursor.close();
            } catch (Exception e) {
                Log.e(TAG, "getOrderinfo error:", e);
            }
        }
        closeDatabase();
        return info;
    }

    /**
     * No check method runs here, so the caller must set createtime; if it is null, the getTime
     * call throws inside the try, the error is logged, and no row is written.
     */
    public void createOrderinfo(DbOrderInfo info) {
        Log.i(TAG, "保存订单状态 orderid:" + info.getOrderid() + "; productid:"
                + info.getProductid());
        SQLiteDatabase db = getWritableDatabase();
        synchronized (db) {
            try {
                db.execSQL(
                        "INSERT INTO Orderinfo(acctid,orderid,productid,paytype,status,createtime) values(?,?,?,?,?,?);",
                        new Object[]{info.getAcctid(), info.getOrderid(),
                                info.getProductid(), info.getPaytype(),
                                info.getStatus(), info.getCreatetime().getTime()});

            } catch (Exception e) {
                Log.e(TAG, "createOrderInfo error:", e);
            }
        }
        closeDatabase();
    }

    public void saveOrderinfo(DbOrderInfo info) {

        // Updates by _id, so the order must come from getOrderInfo or carry an id; createtime must
        // be non-null for the same reason as in createOrderinfo.
        SQLiteDatabase db = getWritableDatabase();
        synchronized (db) {
            try {
                // 更新
                db.execSQL(
                        "UPDATE Orderinfo set acctid=?,orderid=?,productid=?,paytype=?,status=?,createtime=? where _id=?;",
                        new Object[]{info.getAcctid(), info.getOrderid(),
                                info.getProductid(), info.getPaytype(),
                                info.getStatus(), info.getCreatetime().getTime(),
                                info.getId()});

            } catch (Exception e) {
                Log.e(TAG, "saveOrderInfo error:", e);
            }
        }
        closeDatabase();
    }

    /**
     *  获取路径信息
     */
    public List<DbPathinfo> getPathinfo(String acctid, String parentid,
                                        int pathtype) {
        // Lists only active paths (status 1) directly under parentid for one account and path
        // type; pathtype is concatenated into the SQL, while acctid and parentid are bound.
        String sql = "SELECT * FROM Pathinfo where status=1 and acctid=?"
                + " and  parentid=? and pathtype="
                + pathtype;
        SQLiteDatabase db = getReadableDatabase();
        List<DbPathinfo> pathinfolist = new ArrayList<DbPathinfo>();
        synchronized (db) {
            try {
                Cursor cursor = db.rawQuery(sql, new String[]{acctid, parentid});
                while (cursor.moveToNext()) {
                    DbPathinfo info = new DbPathinfo();
                    info.setAcctid(cursor.getString(cursor
                            .getColumnIndex("acctid")));
                    info.setPathid(cursor.getString(cursor
                            .getColumnIndex("pathid")));
                    info.setPathname(cursor.getString(cursor
                            .getColumnIndex("pathname")));
                    info.setParentid(cursor.getString(cursor
                            .getColumnIndex("parentid")));
                    info.setPathcover(cursor.getString(cursor
                            .getColumnIndex("pathcover")));
                    info.setPathcolor(cursor.getString(cursor
                            .getColumnIndex("pathcolor")));
                    info.setPathtype(cursor.getInt(cursor
                            .getColumnIndex("pathtype")));
                    info.setCreatetime(new Date(cursor.getLong(cursor
                            .getColumnIndex("createtime"))));
                    info.setOther(cursor.getString(cursor
                            .getColumnIndex("other")));
                    // Set directly instead of read from the row, because the query has already
                    // limited the results to status 1.
                    info.setStatus(1);
                    pathinfolist.add(info);
                }
                cursor.close();
            } catch (Exception e) {
                Log.e(TAG, "getPathinfo error:", e);
            }
        }
        closeDatabase();
        return pathinfolist;
    }

    /**
     *  获取路径信息
     */
    public DbPathinfo getPathinfoWithID(String id, int pathtype) {
        // Does not filter on status, so a path hidden by deletePathinfo is still returned here.
        // With no match, the returned object has an empty pathid.
        String sql = "SELECT * FROM Pathinfo where pathid=?"
                + " and pathtype=" + pathtype;
        SQLiteDatabase db = getReadableDatabase();
        DbPathinfo pathinfo = new DbPathinfo();
        synchronized (db) {
            try {
                Cursor cursor = db.rawQuery(sql, new String[]{id});
                while (cursor.moveToNext()) {

                    pathinfo.setAcctid(cursor.getString(cursor
                            .getColumnIndex("acctid")));
                    pathinfo.setPathid(cursor.getString(cursor
                            .getColumnIndex("pathid")));
                    pathinfo.setPathname(cursor.getString(cursor
                            .getColumnIndex("pathname")));
                    pathinfo.setParentid(cursor.getString(cursor
                            .getColumnIndex("parentid")));
                    pathinfo.setPathcover(cursor.getString(cursor
                            .getColumnIndex("pathcover")));
                    pathinfo.setPathcolor(cursor.getString(cursor
                            .getColumnIndex("pathcolor")));
                    pathinfo.setPathtype(cursor.getInt(cursor
                            .getColumnIndex("pathtype")));
                    pathinfo.setCreatetime(new Date(cursor.getLong(cursor
                            .getColumnIndex("createtime"))));

                    pathinfo.setOther(cursor.getString(cursor
                            .getColumnIndex("other")));
                    pathinfo.setStatus(cursor.getInt(cursor
                            .getColumnIndex("status")));

                }
                cursor.close();
            } catch (Exception e) {
                Log.e(TAG, "getPathinfoWithID error:", e);
            }
        }
        closeDatabase();
        return pathinfo;
    }

    /**
     * Replaces null text fields with empty strings and fills createtime and acctid, so the insert
     * and update below bind no nulls for those columns.
     */
    public void checkPathinfo(DbPathinfo info) {
        if (info.getCreatetime() == null)
            info.setCreatetime(new Date());
        if (info.getAcctid() == null)
            info.setAcctid(RecordFileManager.getAccount());
        if (info.getParentid() == null)
            info.setParentid("");
        if (info.getOther() == null)
            info.setOther("");
        if (info.getPathcolor() == null)
            info.setPathcolor("");
        if (info.getPathcover() == null)
            info.setPathcover("");
    }

    /**
     *  保存路径
     */
    public void savePathinfo(DbPathinfo info) {

        // Updates by the pair of pathid and pathtype, and writes the status from the object, so
        // this can also turn a soft-deleted path (status 0) back to active.
        SQLiteDatabase db = getWritableDatabase();
        synchronized (db) {
            try {

                checkPathinfo(info);
                // 更新
                db.execSQL(
                        "UPDATE Pathinfo set acctid=?,pathname=?,parentid=?,pathcover=?,pathcolor=?,createtime=?,other=?,status=? where pathid=? and pathtype=?;",
                        new Object[]{info.getAcctid(), info.getPathname(),
                                info.getParentid(), info.getPathcover(),
                                info.getPathcolor(), info.getCreatetime().getTime(),
                                info.getOther(), info.getStatus(), info.getPathid(),
                                info.getPathtype()});

            } catch (Exception e) {
                Log.e(TAG, "savePathinfo Error:", e);
            }
        }
        closeDatabase();

    }

    /**
     * 创建路径
     */
    public void createPathinfo(DbPathinfo info) {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (db) {
            try {
                // Defaults are applied before the existence check, so they are already on the
                // object even when the insert is skipped.
                checkPathinfo(info);
                // The nested lookup opens again while this method holds the lock. The count goes
                // from 1 to 2 and back, so the shared handle stays open, and Java locks are
                // reentrant, so locking the same db again does not block.
                if (TextUtils.isEmpty(getPathinfoWithID(info.getPathid(), info.getPathtype()).getPathid())) {
                    // New paths always get status 1, whatever status the object carries.
                    db.execSQL(
                            "INSERT INTO Pathinfo(acctid,pathid,pathname,parentid,pathcover,pathcolor,pathtype,createtime,other,status) values(?,?,?,?,?,?,?,?,?,1);",
                            new Object[]{info.getAcctid(), info.getPathid(),
                                    info.getPathname(), info.getParentid(),
                                    info.getPathcover(), info.getPathcolor(),
                                    info.getPathtype(), info.getCreatetime().getTime(),
                                    info.getOther()});
                } else {
                    // Because the lookup also finds soft-deleted rows, creating a path that was
                    // deleted ends here and does not bring it back; savePathinfo with status 1
                    // does that.
                    Log.w("Create Path Error", "*********已经有了为什么还要添加？？");
                }
            } catch (Exception e) {
                Log.e(TAG, "createPathinfo Error:", e);
            }
        }
        closeDatabase();
    }

    /**
     * 删除路径
     */
    public void deletePathinfo(String pathid, int pathtype) {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (db) {
            try {

                // Soft delete: the row stays and only its status becomes 0, which hides it from
                // getPathinfo but not from getPathinfoWithID.
                db.execSQL("update Pathinfo set status=0 where pathid=?"
                        + " and pathtype=" + pathtype, new Object[]{pathid});

            } catch (Exception e) {
                Log.e(TAG, "deletePathinfo error:", e);
            }
        }
        closeDatabase();
    }

    /**
     * 将 acctid 为空的记录更新为指定账户
     */
    public void updateUserID(String acctid) {
        // Assigns rows saved with an empty acctid to the given account. Rows whose acctid is NULL
        // instead of an empty string are not matched.
        SQLiteDatabase db = getWritableDatabase();
        synchronized (db) {
            try {
                // 保存
                db.execSQL("UPDATE Changeinfo set acctid=? where acctid='';",
                        new Object[]{acctid});
                // The three updates run as separate statements with no transaction. If one throws,
                // the earlier tables keep their change and the later ones are skipped.
                db.execSQL("UPDATE Pathinfo set acctid=? where acctid='';",
                        new Object[]{acctid});
                db.execSQL("UPDATE Fileinfo set acctid=? where acctid='';",
                        new Object[]{acctid});
            } catch (Exception e) {
                Log.e(TAG, "updateUserID Error:", e);
            }
        }
        closeDatabase();
    }

}
