/*
 * Gives the app one shared SQLite database. getInstance hands out a lazily built singleton, and
 * init stores the context and fixes the database name. getDBHelper then builds the
 * SQLiteOpenHelper on first use and returns its writable database. The query, insert, update,
 * delete, execSQL and exist wrappers all go through getDBHelper, so they share one helper. When no
 * database opens, they return null, 0 or -1, log an error (execSQL), or report false (exist).
 * closeDatabase drops both the helper and the singleton, so the next getInstance builds a fresh
 * object that needs init again.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.zebra.util.log.ZebraLog;

public class DBHelper {

    private static final String TAG = "DBHelper";
    /**
     * Static and null until init runs; openConnection passes it to SQLiteOpenHelper as the
     * database file name.
     */
    private static String DB_NAME;
    
    private static final String DEFAULT_DB_NAME = "water_mark_database"; 
    /**
     * Version given to SQLiteOpenHelper; an existing file with a lower stored version goes through
     * onUpgrade, which only logs the two numbers.
     */
    private static final int CUR_DB_VERSION = 2;

    private Context mContext;
    
    private OpenHelper openHelper;

    // singleton
    private static DBHelper instance = null;

    public static DBHelper getInstance() {
    	ZebraLog.d("zebra", "DBHelper>>> getInstance()");
        // Check and creation run under the class lock, so two threads calling at once cannot each
        // build their own instance.
        synchronized (DBHelper.class) {
            if (instance == null)
                instance = new DBHelper();
            return instance;
        }
    }

    /**
     * Must run before the first getDBHelper, because openConnection reads both mContext and
     * DB_NAME when it builds the helper, and the helper is built only once.
     */
    public void init(Context ctx) {
    	mContext = ctx;
    	DB_NAME = "MOB_QZONE_WMC_" + DEFAULT_DB_NAME;
    }
    
    public SQLiteDatabase getDBHelper() {
        SQLiteDatabase sqliteDatabase = null;
        try {
            ZebraLog.i(TAG, "Get db helper now. DB_NAME = " + DB_NAME);
            // The helper is built once and reused. If its construction failed, openHelper stays
            // null, the next line throws NullPointerException, and the catch below turns that into
            // a null return.
            if (openHelper == null) {
                openConnection(DBHelper.DB_NAME);
            }
            // getWritableDatabase opens or creates the file and runs onCreate or onUpgrade on that
            // first open.
            sqliteDatabase = openHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            ZebraLog.e(TAG, "Error caught in getDBHelper", e);
        }
        return sqliteDatabase;
    }
    
    private void openConnection(String path) {
    	ZebraLog.i(TAG, "Try open connection.");
    	ZebraLog.d("zebra", "DBHelper>>> Try open connection.");
        try {
            Context mContext = this.mContext;
            openHelper = new OpenHelper(mContext, path, null, CUR_DB_VERSION);
            
        } catch (Exception e) {
            ZebraLog.e(TAG, "error in openConnection.", e);
            ZebraLog.d("zebra", "DBHelper>>> error in openConnection. " + e.toString());
        }

    }
    
    public void closeDatabase() {
    	ZebraLog.i(TAG, "closeDatabase now.");
    	ZebraLog.d("zebra", "DBHelper>>> closeDatabase now.");
        if (openHelper != null) {
        	ZebraLog.d("zebra", "DBHelper>>> close openHelper and set to null.");
            openHelper.close();
            openHelper = null;
        }
        // Clearing the singleton means the next getInstance returns a new DBHelper whose mContext
        // is null until init is called again.
        instance = null;
    }
    
    public boolean exist(String tableName) {
        return existTable(getDBHelper(), tableName);
    }

    /**
     * Looks tableName up in sqlite_master as a bound argument. A null db gives false, and
     * String.valueOf turns a null name into the text "null", which matches only a table of that
     * name.
     */
    public static boolean existTable(SQLiteDatabase db, String tableName) {
        Cursor cur = null;
        boolean bRetval = false;
        try {
            if (db != null) {
                String sql = "select 1 from sqlite_master where type='table' and name=?;";
                cur = db.rawQuery(sql, new String[] {String.valueOf(tableName)});
                if (cur.moveToNext()) {
                    bRetval = true;
                }
            }
            return bRetval;
        } finally {
            // Runs even when rawQuery or moveToNext throws, so the cursor is never left open.
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
    }
    
    
    /**
     * When no database opens, getDBHelper returns null and the resulting NullPointerException is
     * caught and logged here the same way as a bad SQL statement.
     */
    public void execSQL(String sql) {
        try {
            getDBHelper().execSQL(sql);
        } catch (Exception e) {
            ZebraLog.e(TAG, "Error in execSQL sql : " + sql, e);
            ZebraLog.e("zebra", "DBHelper>>> Error in execSQL sql : " + sql, e);
        }
    }
    
    public synchronized Cursor query(String table, String where) {
        return query(false, table, where, null, null, null, null);
    }
    
    /**
     * Selection arguments are always null, so any values must be written into where itself. The
     * caller owns the returned cursor and must close it; it is null when no database could be
     * opened.
     */
    public synchronized Cursor query(boolean distinct, String table, String where,
            String groupBy, String having, String orderby, String limit) {
        SQLiteDatabase db = getDBHelper();
        return (db == null) ? null : db.query(distinct, table, new String[] {"*"}, where, null,
                groupBy, having, orderby, limit);
    }
    
    public synchronized Cursor query(boolean distinct, String table, String[] columns,
    		String where,
            String groupBy, String having, String orderby, String limit) {
        SQLiteDatabase db = getDBHelper();
        return (db == null) ? null : db.query(distinct, table, columns, where, null,
                groupBy, having, orderby, limit);
    }
    
    public int delete(String tableName, String where) {
        return delete(tableName, where, null);
    }

    public int delete(String tableName, String where, String[] args) {
        // getDBHelper is called twice but returns the same helper's database; 0 rows is reported
        // when none could be opened.
        return (getDBHelper() == null) ? 0 : getDBHelper().delete(tableName, where, args);
    }
    
    public int insert(String table, ContentValues initialValues) {
        // "Null" is passed as the null-column hack that SQLite needs when initialValues is empty.
        // The row id is narrowed to int, and -1 means either that no database opened or that the
        // insert failed.
        return(getDBHelper() == null)?-1:(int) getDBHelper().insert(table, "Null", initialValues);
    }
    
    public int update(String table, ContentValues values, String where,
            String[] whereArgs) {
        return(getDBHelper() == null)?0: getDBHelper().update(table, values, where, whereArgs);
    }

    /**
     * onCreate creates no tables. The item classes carry SQL_CREATE_TABLE strings that can be run
     * through execSQL after exist reports a table missing.
     */
    private class OpenHelper extends SQLiteOpenHelper {
        
        public OpenHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            ZebraLog.d("zebra", "oldVersion , newVersion = " + oldVersion + " , " + newVersion);
            ZebraLog.d("zebra", "DBHelper>>> oldVersion , newVersion = " + oldVersion + " , " + newVersion);
        }
    }

}
