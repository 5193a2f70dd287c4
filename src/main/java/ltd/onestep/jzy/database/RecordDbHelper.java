/*
 * Creates record.db at schema version 1, with the four tables made in onCreate on first open.
 * onUpgrade is empty, so raising the version number changes no tables. Fileinfo and Pathinfo
 * declare no primary key, so the database does not reject duplicate ids in them.
 */
package ltd.onestep.jzy.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the tables RecordDbManager reads. Times are in ms. Fileinfo's status column
 * holds the sync state and recycle the file's state.
 */
public class RecordDbHelper extends SQLiteOpenHelper {

    public RecordDbHelper(Context context) {
        super(context, "record.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is filled by SQLite on insert; the other columns match the fields of DbChangeInfo.
        db.execSQL("CREATE TABLE Changeinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT, acctid TEXT, fileid TEXT,"
                + " status INTEGER, createtime INTEGER)");
        db.execSQL("CREATE TABLE Fileinfo(fileid TEXT, filename TEXT, acctid TEXT, acctname TEXT, pathid TEXT,"
                + " pathname TEXT, covername TEXT, filesize INTEGER, status INTEGER, recycle INTEGER, createtime INTEGER)");
        db.execSQL("CREATE TABLE Orderinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT, acctid TEXT, orderid TEXT,"
                + " productid TEXT, paytype TEXT, status INTEGER, createtime INTEGER)");
        db.execSQL("CREATE TABLE Pathinfo(acctid TEXT, pathid TEXT, pathname TEXT, parentid TEXT, pathcover TEXT,"
                + " pathcolor TEXT, pathtype INTEGER, createtime INTEGER, other TEXT, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
