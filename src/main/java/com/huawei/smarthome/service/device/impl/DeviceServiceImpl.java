package com.huawei.smarthome.service.device.impl;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.smarthome.service.base.db.DatabaseHelper;
import com.huawei.smarthome.service.base.db.bean.Home;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.proxy.itf.DeviceServiceProxy;
import com.huawei.smarthome.service.base.utils.HttpUtil;

import java.util.List;

/**
 * The device service: the homes of the account, with a copy in the local store.
 */
public class DeviceServiceImpl implements DeviceServiceProxy {
    @Override
    public TaskInfoEntity queryHomeInfo() {
        return new TaskInfoEntity(() -> {
            List<Home> homes = HttpUtil.request("GET", "/homes", null).getJSONArray("homes").toJavaList(Home.class);
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (null != db) {
                db.delete("home", null, null);
                for (Home home : homes) {
                    ContentValues values = new ContentValues();
                    values.put("homeId", home.getHomeId());
                    values.put("name", home.getName());
                    values.put("confirmStatus", home.getConfirmStatus());
                    db.insert("home", null, values);
                }
            }
            return homes;
        });
    }
}
