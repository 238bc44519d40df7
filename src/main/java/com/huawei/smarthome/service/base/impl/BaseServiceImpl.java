/*
 * Each store method fetches the database from DatabaseHelper and does nothing, or returns null,
 * when there is none, so init must run first for any record to be kept. Download records are keyed
 * by URL path in download_record, and sort places by kind and unique key in sort_order. The two
 * request methods only build TaskInfoEntity operations; the cloud call happens when a Task runs
 * them.
 */
package com.huawei.smarthome.service.base.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONObject;
import com.huawei.smarthome.service.base.bean.UpgradeInfoEntity;
import com.huawei.smarthome.service.base.db.DatabaseHelper;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.itf.BaseService;
import com.huawei.smarthome.service.base.itf.Sortable;
import com.huawei.smarthome.service.base.utils.HttpUtil;
import com.huawei.smarthome.service.base.utils.LogUtil;

import java.util.List;

/**
 * The base service: starts the SDK's logging and local store, keeps the records of unfinished downloads and the places of sorted items, asks for the app's
 * latest version, registers the push token, and keeps the base config slots.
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
        // try-with-resources closes the cursor on every path, including the return from inside the
        // block.
        try (Cursor cursor = db.query("download_record", new String[] {"downloadedSize"}, "downpath = ?",
                new String[] {downpath}, null, null, null)) {
            // The first matching row gives the size; with no row the result is null, meaning no
            // unfinished download of this path.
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
            // CONFLICT_REPLACE replaces a row that conflicts on a table constraint instead of
            // failing, so progress saves for one path can repeat.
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

    @Override
    public TaskInfoEntity appGetNewVersion() {
        // Whatever HttpUtil.request throws ends the task; the JSON answer is turned into an
        // UpgradeInfoEntity by fastjson.
        return new TaskInfoEntity(() -> HttpUtil.request("GET", "/app/version", null)
                .toJavaObject(UpgradeInfoEntity.class));
    }

    @Override
    public TaskInfoEntity enablePush(String apiKey, String gcmToken) {
        // The body is built when the task runs, not when the entity is made.
        return new TaskInfoEntity(() -> {
            JSONObject body = new JSONObject();
            body.put("apiKey", apiKey);
            body.put("token", gcmToken);
            // The raw answer of the request is the task's result.
            return HttpUtil.request("POST", "/user/push", body);
        });
    }

    @Override
    public void setSortNumbers(int kind, List<Sortable> items) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (null == db) {
            return;
        }
        // next starts one past the highest sortNumber stored for this kind, or at 1 when the kind
        // has none; stored numbers 1, 2 and 5 give 6.
        String[] kindArgs = {String.valueOf(kind)};
        int next = (int) DatabaseUtils.longForQuery(db,
                "SELECT COALESCE(MAX(sortNumber), 0) + 1 FROM sort_order WHERE kind = ?", kindArgs);
        for (Sortable item : items) {
            try (Cursor cursor = db.query("sort_order", new String[] {"sortNumber"}, "kind = ? AND uniqueKey = ?",
                    new String[] {String.valueOf(kind), item.getSortUniqueKey()}, null, null, null)) {
                // An item with a stored place keeps it and does not advance next.
                if (cursor.moveToFirst()) {
                    item.setSortNumber(cursor.getInt(0));
                    continue;
                }
            }
            ContentValues values = new ContentValues();
            values.put("kind", kind);
            values.put("uniqueKey", item.getSortUniqueKey());
            values.put("sortNumber", next);
            db.insert("sort_order", null, values);
            // New items take consecutive numbers in list order: with next at 6, two new items get
            // 6 and 7.
            item.setSortNumber(next++);
        }
    }
}
