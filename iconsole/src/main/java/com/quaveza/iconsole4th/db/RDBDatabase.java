/*
 * Keeps finished workouts in a SQLite table, one row per workout holding its start time and its
 * JSON text. instance() returns a process-wide helper, and eGravitDAO() gives the inner object
 * that writes rows through this helper's writable database.
 */
package com.quaveza.iconsole4th.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaveza.iconsole4th.App;
import com.quaveza.iconsole4th.activity.retrainer.EGravityWorkoutData;

/**
 * The local record database (SQLite): finished eGravity workouts, each kept as its JSON.
 */
public class RDBDatabase extends SQLiteOpenHelper {
    private static final String NAME = "rdb.db";
    private static final int VERSION = 1;
    private static RDBDatabase sInstance;
    private static Context sContext;

    private final EGravitDAO mEGravitDAO = new EGravitDAO();

    public static synchronized RDBDatabase instance() {
        // A new helper is made when none exists, or when App.getAppContext() returns a different
        // object from the one used last time.
        if (sInstance == null || sContext != App.getAppContext()) {
            sContext = App.getAppContext();
            sInstance = new RDBDatabase(sContext);
        }
        return sInstance;
    }

    private RDBDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this only when the database is first created. SQLite assigns id,
        // so inserts supply only start_time and json.
        db.execSQL("CREATE TABLE EGravityRecord (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " start_time INTEGER, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public EGravitDAO eGravitDAO() {
        return mEGravitDAO;
    }

    public class EGravitDAO {
        public long insertRecord(EGravityWorkoutData data) {
            ContentValues values = new ContentValues();
            values.put("start_time", data.getStartTime());
            values.put("json", data.toJson());
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
            return getWritableDatabase().insert("EGravityRecord", null, values);
        }
    }
}
