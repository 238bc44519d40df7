/*
 * Keeps a single per-account SQLite helper in static state. init stores the application context,
 * initDatabase opens the helper (replacing it on an account switch), getDatabase hands out its
 * writable database, and closeDatabase drops it. init must run before initDatabase, because the
 * helper is built from the stored context. onCreate creates the tables from SCHEMA the first time
 * a database file is opened, and most tables keep each object as a json text column beside a few
 * key columns.
 */
package com.huawei.smarthome.service.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.smarthome.service.base.utils.MD5Util;

/**
 * One SQLite database per account, where the services keep their local copies of the cloud's
 * data.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper; raising it makes opening call onUpgrade, which is empty here.
     */
    private static final int VERSION = 1;

    /**
     * Executed in array order by onCreate. device_event keys on eventId and deviceId, so one event
     * can be stored once per device, and sort_order keys on kind and uniqueKey.
     */
    private static final String[] SCHEMA = {
        "CREATE TABLE home (homeId INTEGER PRIMARY KEY, name TEXT, confirmStatus INTEGER)",
        "CREATE TABLE invite_user (phone TEXT PRIMARY KEY, userId INTEGER, confirmStatus INTEGER, name TEXT,"
            + " email TEXT, roleType TEXT, lastLoginTime TEXT, contactName TEXT, localDisplayName TEXT)",
        "CREATE TABLE download_record (downpath TEXT PRIMARY KEY, downloadedSize INTEGER)",
        "CREATE TABLE room (roomId INTEGER PRIMARY KEY, homeId INTEGER, json TEXT)",
        "CREATE TABLE device (deviceId TEXT PRIMARY KEY, homeId INTEGER, roomId INTEGER, deviceType TEXT, json TEXT)",
        "CREATE TABLE gateway_config (homeId INTEGER PRIMARY KEY, json TEXT)",
        "CREATE TABLE sort_order (kind INTEGER, uniqueKey TEXT, sortNumber INTEGER, PRIMARY KEY (kind, uniqueKey))",
        "CREATE TABLE rule (ruleId INTEGER PRIMARY KEY, homeId INTEGER, json TEXT)",
        "CREATE TABLE event (eventId TEXT PRIMARY KEY, homeId INTEGER, startTime INTEGER, json TEXT)",
        "CREATE TABLE device_event (eventId TEXT, deviceId TEXT, kind TEXT, startTime INTEGER, json TEXT,"
            + " PRIMARY KEY (eventId, deviceId))",
        "CREATE TABLE notification_setting (eventType TEXT PRIMARY KEY, json TEXT)",
    };

    private static Context sContext;

    private static DatabaseHelper sInstance;

    private final String mAccount;

    private DatabaseHelper(Context context, String account) {
        // The file name holds the MD5Util digest of the account rather than the account itself, so
        // each account gets its own file.
        super(context, "smarthome_" + MD5Util.getMD5(account) + ".db", null, VERSION);
        mAccount = account;
    }

    public static synchronized void init(Context context) {
        // Keeps the application context rather than the caller's, so the static field does not
        // hold on to a shorter-lived context such as an Activity.
        sContext = context.getApplicationContext();
    }

    /**
     * Opens the database of the account, closing that of another account.
     */
    public static synchronized void initDatabase(String account) {
        if (null != sInstance) {
            // Asking again for the open account keeps the current helper; switching from account A
            // to B closes A's helper before B's is created.
            if (sInstance.mAccount.equals(account)) {
                return;
            }
            sInstance.close();
        }
        sInstance = new DatabaseHelper(sContext, account);
    }

    /**
     * Closes the open database.
     */
    public static synchronized void closeDatabase() {
        if (null != sInstance) {
            sInstance.close();
            sInstance = null;
        }
    }

    /**
     * The open database, or null before any login.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        // Returns null before initDatabase or after closeDatabase. Otherwise the file is opened on
        // this call, and created through onCreate if new.
        return null == sInstance ? null : sInstance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : SCHEMA) {
            db.execSQL(table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
