/*
 * Keeps the gateway's config for the current home. A background task fetches it over HTTP, writes
 * it as JSON into the gateway_config table keyed by home id, and posts GatewayConfigUpdateEvent. A
 * synchronous read parses the stored JSON back for the current home. The home id and the gateway's
 * online state come from the "Device" service, looked up anew on each call. init must run first,
 * because the push listener it registers uses the context it stores.
 */
package com.huawei.smarthome.service.gateway.impl;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.base.db.DatabaseHelper;
import com.huawei.smarthome.service.base.db.bean.Device;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.impl.ConfigurableService;
import com.huawei.smarthome.service.base.utils.HttpUtil;
import com.huawei.smarthome.service.device.itf.DeviceService;
import com.huawei.smarthome.service.gateway.bean.GateWayConfigInfoEntity;
import com.huawei.smarthome.service.gateway.bean.GatewayConfigUpdateEvent;
import com.huawei.smarthome.service.gateway.itf.GatewayService;
import com.huawei.smarthome.service.user.impl.MqttPushClient;

import de.greenrobot.event.EventBus;

/**
 * The gateway service: the gateway's config from the cloud, kept in the local store, and the
 * gateway's pushes.
 */
public class GatewayServiceImpl extends ConfigurableService implements GatewayService {
    private Context mContext;

    @Override
    public synchronized void init(Context context) {
        // Keeping the application context rather than the caller's ties the listener to nothing
        // shorter-lived.
        mContext = context.getApplicationContext();
        // A "gatewayConfig" push only sends EVENT_MQTT_GATEWAY_CONFIG_UPDATE as a local broadcast.
        // The push body is ignored, and nothing is fetched or stored here.
        MqttPushClient.register("gatewayConfig", body ->
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(EVENT_MQTT_GATEWAY_CONFIG_UPDATE)));
    }

    @Override
    public TaskInfoEntity getGatewayDmConfigInfoFromServer() {
        return new TaskInfoEntity(() -> {
            // fastjson maps the response object onto the bean, and keys the bean does not know are
            // dropped.
            GateWayConfigInfoEntity config = HttpUtil.request("GET", "/gateway/config?homeId=" + getDeviceService().getHomeId(),
                    null).toJavaObject(GateWayConfigInfoEntity.class);
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (null != db) {
                ContentValues values = new ContentValues();
                values.put("homeId", getDeviceService().getHomeId());
                values.put("json", JSON.toJSONString(config));
                // CONFLICT_REPLACE deletes any row that clashes on a unique key before inserting,
                // so a refetch replaces the old row rather than failing.
                db.insertWithOnConflict("gateway_config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // The event is posted only after the row is written. With no database there is no
                // event, though the task still returns the fetched config.
                EventBus.getDefault().post(new GatewayConfigUpdateEvent());
            }
            return config;
        });
    }

    @Override
    public GateWayConfigInfoEntity getGatewayConfigInfoFromDb() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (null == db) {
            return null;
        }
        try (Cursor cursor = db.query("gateway_config", new String[] {"json"}, "homeId = ?",
                new String[] {String.valueOf(getDeviceService().getHomeId())}, null, null, null)) {
            // Only the first matching row is parsed. No row gives null, as a missing database does
            // above, and the try block closes the cursor either way.
            return cursor.moveToFirst() ? JSON.parseObject(cursor.getString(0), GateWayConfigInfoEntity.class) : null;
        }
    }

    @Override
    public boolean isGatewayOnline() {
        Device gateway = getDeviceService().getDeviceById(getDeviceService().getGatewayId());
        // An unknown gateway id gives false rather than an error.
        return null != gateway && gateway.isOnline();
    }

    private static DeviceService getDeviceService() {
        return (DeviceService) ServiceManager.getInstance().getService("Device");
    }
}
