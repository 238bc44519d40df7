package com.huawei.smarthome.service.base.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.smarthome.service.base.db.DatabaseHelper;
import com.huawei.smarthome.service.base.itf.BaseService;
import com.huawei.smarthome.service.base.utils.LogUtil;

/**
 * The base service: starts the SDK's logging and local store, keeps the records of unfinished downloads, and keeps the base config slots.
 */
public class BaseServiceImpl extends ConfigurableService implements BaseService {
    @Override
    public void init(Context context) {
        LogUtil.init(context);
        DatabaseHelper.init(context);
    }

    @Override
    public Object queryFDRTask(String downpath) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (null == db) {
            return null;
        }
        try (Cursor cursor = db.query("download_record", new String[] {"downloadedSize"}, "downpath = ?",
                new String[] {downpath}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : null;
        }
    }

    @Override
    public void saveFDRTask(String downpath, int downloadedSize) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (null != db) {
            ContentValues values = new ContentValues();
            values.put("downpath", downpath);
            values.put("downloadedSize", downloadedSize);
            db.insertWithOnConflict("download_record", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    @Override
    public void deleteFDRTask(String downpath) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (null != db) {
            db.delete("download_record", "downpath = ?", new String[] {downpath});
        }
    }
}
