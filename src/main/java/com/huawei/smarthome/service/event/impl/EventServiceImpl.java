/*
 * Fetches the home's events from the cloud page by page and turns each into the typed bean its
 * trigger type calls for. It mirrors them in two SQLite tables: event, with one row per event, and
 * device_event, with one row per event and device, tagged with the DeviceEvent subclass. Pushed
 * events arrive through the handler registered in init, which stores them, announces each
 * per-device copy by local broadcast and posts the whole event on EventBus. The local query
 * methods read those tables back, newest first, without network access. The home id is asked from
 * the Device service on every call.
 */
package com.huawei.smarthome.service.event.impl;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.base.db.DatabaseHelper;
import com.huawei.smarthome.service.base.db.bean.DeviceEvent;
import com.huawei.smarthome.service.base.db.bean.DeviceRecordingEvent;
import com.huawei.smarthome.service.base.db.bean.DeviceRuleEvent;
import com.huawei.smarthome.service.base.db.bean.EveryThingEvent;
import com.huawei.smarthome.service.base.db.bean.NotificationSetting;
import com.huawei.smarthome.service.base.db.bean.RecordingEvent;
import com.huawei.smarthome.service.base.db.bean.RegularEvent;
import com.huawei.smarthome.service.base.db.bean.RuleEvent;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.impl.ConfigurableService;
import com.huawei.smarthome.service.base.utils.HttpUtil;
import com.huawei.smarthome.service.device.itf.DeviceService;
import com.huawei.smarthome.service.event.EventUtil;
import com.huawei.smarthome.service.event.bean.ManualEventEntity;
import com.huawei.smarthome.service.event.bean.RegularEventEntity;
import com.huawei.smarthome.service.event.bean.RuleChangeEventEntity;
import com.huawei.smarthome.service.event.bean.RuleEventEntity;
import com.huawei.smarthome.service.event.bean.SensorEventEntity;
import com.huawei.smarthome.service.event.bean.SensorUpgradeEventEntity;
import com.huawei.smarthome.service.event.bean.StorageEventEntity;
import com.huawei.smarthome.service.event.event.EventPushEverythingEvent;
import com.huawei.smarthome.service.event.itf.EventService;
import com.huawei.smarthome.service.user.impl.MqttPushClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The event service. The cloud sends an event as {eventId, homeId, triggerType, triggerId,
 * startTime, deviceIds, eventObject}, eventObject being the JSON of the entity of its trigger type;
 * the local store keeps the events and, per device, those of each device.
 */
public class EventServiceImpl extends ConfigurableService implements EventService {
    /**
     * Trigger type text shared by toEveryThingEvent and toDeviceEvent, so both map rule events
     * alike.
     */
    private static final String TYPE_RULE = "rule";

    private static final String TYPE_MANUAL_RECORDING = "manual recording";

    /**
     * Application context, so broadcasts sent later from the push handler do not hold a
     * shorter-lived context.
     */
    private Context mContext;

    /**
     * Volatile because close() and the push handler may run on different threads. When false,
     * broadcasts and per-device storage stop, but storage in the event table does not.
     */
    private volatile boolean mOpen;

    /**
     * Opens the service and subscribes to "newEvent" pushes; each push body carries the event
     * under the "event" key.
     */
    @Override
    public synchronized void init(Context context) {
        mContext = context.getApplicationContext();
        mOpen = true;
        MqttPushClient.register("newEvent", body -> {
            JSONObject event = body.getJSONObject("event");
            // Stored before the open check, so the event table keeps filling even after close().
            store(event);
            if (!mOpen) {
                return;
            }
            // One DeviceEvent is built and saved for each id in deviceIds, then sent by local
            // broadcast, which stays inside this app's process.
            for (DeviceEvent deviceEvent : storeForDevices(event)) {
                Intent intent;
                // Rule and recording events are subclasses of DeviceEvent, so they must be tested
                // before the final branch, which catches every plain DeviceEvent.
                if (deviceEvent instanceof DeviceRuleEvent) {
                    intent = new Intent(EventUtil.RULE_DEVICE_EVENT_BROADCAST);
                    intent.putExtra(EventUtil.RULE_DEVICE_EVENT_PARAM, deviceEvent);
                } else if (deviceEvent instanceof DeviceRecordingEvent) {
                    intent = new Intent(EventUtil.RECORDING_DEVICE_EVENT_BROADCAST);
                    intent.putExtra(EventUtil.RECORDING_DEVICE_EVENT_PARAM, deviceEvent);
                } else {
                    intent = new Intent(EventUtil.DEVICE_EVENT_BROADCAST);
                    intent.putExtra(EventUtil.DEVICE_EVENT_PARAM, deviceEvent);
                }
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
            // After the per-device broadcasts, the whole event is posted once on EventBus with its
            // typed eventModel.
            EventBus.getDefault().post(new EventPushEverythingEvent(toEveryThingEvent(event)));
        });
    }

    /**
     * Only lowers the flag; the push registration stays, so later pushes are still stored in the
     * event table.
     */
    @Override
    public void close() {
        mOpen = false;
    }

    /**
     * The lambda given to TaskInfoEntity fetches one page of the home's events, saves each one in
     * the event table and returns them typed.
     */
    @Override
    public TaskInfoEntity queryEverythingEventByHomeId(int pageNumber, int pageSize) {
        return new TaskInfoEntity(() -> {
            List<EveryThingEvent> events = new ArrayList<>();
            for (JSONObject event : page("/events", pageNumber, pageSize)) {
                store(event);
                events.add(toEveryThingEvent(event));
            }
            return events;
        });
    }

    /**
     * Fetches one page of a device's events of one type. The path ends with "&", so page() appends
     * homeId and paging to this query. Each event is stored per device only, not in the event
     * table.
     */
    @Override
    public TaskInfoEntity queryDeviceEventByHomeId(String deviceId, String deviceType, String eventType,
            int pageNumber, int pageSize) {
        return new TaskInfoEntity(() -> {
            List<DeviceEvent> events = new ArrayList<>();
            for (JSONObject event : page("/events/device?deviceId=" + deviceId + "&eventType=" + eventType + "&",
                    pageNumber, pageSize)) {
                DeviceEvent deviceEvent = toDeviceEvent(event, deviceId);
                storeForDevice(deviceEvent, event);
                events.add(deviceEvent);
            }
            return events;
        });
    }

    /**
     * Reads the same /events/rule path as queryRuleEventByHomeId but parses eventObject into the
     * RegularEventEntity shape; nothing is stored locally.
     */
    @Override
    public TaskInfoEntity queryRegularEventByHomeId(int pageNumber, int pageSize) {
        return new TaskInfoEntity(() -> {
            List<RegularEvent> events = new ArrayList<>();
            for (JSONObject event : page("/events/rule", pageNumber, pageSize)) {
                RegularEvent regularEvent = event.toJavaObject(RegularEvent.class);
                regularEvent.setRegularEventEntity(JSON.parseObject(event.getString("eventObject"),
                        RegularEventEntity.class));
                events.add(regularEvent);
            }
            return events;
        });
    }

    /**
     * Same request as queryRegularEventByHomeId, parsed into the RuleEventEntity shape and also
     * not stored.
     */
    @Override
    public TaskInfoEntity queryRuleEventByHomeId(int pageNumber, int pageSize) {
        return new TaskInfoEntity(() -> {
            List<RuleEvent> events = new ArrayList<>();
            for (JSONObject event : page("/events/rule", pageNumber, pageSize)) {
                RuleEvent ruleEvent = event.toJavaObject(RuleEvent.class);
                ruleEvent.setEventContent(JSON.parseObject(event.getString("eventObject"), RuleEventEntity.class));
                events.add(ruleEvent);
            }
            return events;
        });
    }

    /**
     * Maps each event straight to RecordingEvent; eventObject is not parsed into a separate entity
     * here.
     */
    @Override
    public TaskInfoEntity queryRecordEventByHomeId(int pageNumber, int pageSize) {
        return new TaskInfoEntity(() -> {
            List<RecordingEvent> events = new ArrayList<>();
            for (JSONObject event : page("/events/recording", pageNumber, pageSize)) {
                events.add(event.toJavaObject(RecordingEvent.class));
            }
            return events;
        });
    }

    /**
     * Asks the cloud to delete all events of the home, then clears both local tables entirely,
     * whatever homeId their rows hold.
     */
    @Override
    public TaskInfoEntity deleteAllEvents() {
        return new TaskInfoEntity(() -> {
            JSONObject body = new JSONObject();
            body.put("homeId", getHomeId());
            // Local rows are removed only after this request returns.
            HttpUtil.request("POST", "/events/delete", body);
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (null != db) {
                db.delete("event", null, null);
                db.delete("device_event", null, null);
            }
            return null;
        });
    }

    /**
     * Removes the given events in the cloud only; deleteEventByIds removes the local rows.
     */
    @Override
    public TaskInfoEntity deleteEvents(List<String> eventIds) {
        return new TaskInfoEntity(() -> {
            JSONObject body = new JSONObject();
            body.put("homeId", getHomeId());
            body.put("eventIds", eventIds);
            HttpUtil.request("POST", "/events/delete", body);
            return null;
        });
    }

    /**
     * Runs locally and synchronously, removing each id from both tables, so all per-device copies
     * of an event go with it. An empty list deletes nothing.
     */
    @Override
    public void deleteEventByIds(List<String> eventIds) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (null != db) {
            for (String eventId : eventIds) {
                db.delete("event", "eventId = ?", new String[] {eventId});
                db.delete("device_event", "eventId = ?", new String[] {eventId});
            }
        }
    }

    /**
     * Fetches one event by id and types it through toEveryThingEvent without storing it.
     */
    @Override
    public TaskInfoEntity queryEverythingEventByEventId(String eventId) {
        return new TaskInfoEntity(() -> toEveryThingEvent(HttpUtil.request("GET", "/event?homeId=" + getHomeId()
                + "&eventId=" + eventId, null).getJSONObject("event")));
    }

    /**
     * body must be JSON array text of settings. It is sent with method, and the settings returned
     * by the cloud replace the whole notification_setting table and are returned.
     */
    @Override
    public TaskInfoEntity configNotification(String body, int method) {
        return new TaskInfoEntity(() -> {
            JSONObject request = new JSONObject();
            request.put("method", method);
            request.put("settings", JSON.parseArray(body));
            List<NotificationSetting> settings = HttpUtil.request("POST", "/events/notification", request)
                    .getJSONArray("settings").toJavaList(NotificationSetting.class);
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (null != db) {
                // Clear then insert, so any setting missing from the reply disappears locally.
                db.delete("notification_setting", null, null);
                for (NotificationSetting setting : settings) {
                    ContentValues values = new ContentValues();
                    values.put("eventType", setting.getEventType());
                    values.put("json", JSON.toJSONString(setting));
                    db.insert("notification_setting", null, values);
                }
            }
            return settings;
        });
    }

    /**
     * Local read of the current home's events, newest first. Each one is typed again through
     * toEveryThingEvent, so changing config 0 changes how stored rule events are parsed.
     */
    @Override
    public List<EveryThingEvent> queryEverythingEventList() {
        List<EveryThingEvent> events = new ArrayList<>();
        for (String json : read("SELECT json FROM event WHERE homeId = ? ORDER BY startTime DESC",
                String.valueOf(getHomeId()))) {
            events.add(toEveryThingEvent(JSON.parseObject(json)));
        }
        return events;
    }

    /**
     * All stored settings, ordered by eventType; the list is empty when the database is
     * unavailable.
     */
    @Override
    public List<NotificationSetting> queryNotificationSettingList() {
        List<NotificationSetting> settings = new ArrayList<>();
        for (String json : read("SELECT json FROM notification_setting ORDER BY eventType")) {
            settings.add(JSON.parseObject(json, NotificationSetting.class));
        }
        return settings;
    }

    /**
     * The three device queries differ only in the kind tag, and each returns only rows stored as
     * exactly that class, so queryDeviceEventList leaves out rule and recording events.
     */
    @Override
    public List<DeviceRuleEvent> queryRuleDeviceEventList(String deviceId) {
        return readForDevice(deviceId, DeviceRuleEvent.class);
    }

    @Override
    public List<DeviceRecordingEvent> queryRecordDeviceEventList(String deviceId) {
        return readForDevice(deviceId, DeviceRecordingEvent.class);
    }

    @Override
    public List<DeviceEvent> queryDeviceEventList(String deviceId) {
        return readForDevice(deviceId, DeviceEvent.class);
    }

    /**
     * Builds the GET query and returns its "events" array. Example: "/events", page 2, size 20 and
     * home 7 give "/events?homeId=7&page=2&size=20", while a path ending in "&" just has
     * "homeId=7&page=2&size=20" appended.
     */
    private List<JSONObject> page(String path, int pageNumber, int pageSize) throws TaskError {
        String query = (path.endsWith("&") ? path : path + "?") + "homeId=" + getHomeId() + "&page=" + pageNumber
                + "&size=" + pageSize;
        return HttpUtil.request("GET", query, null).getJSONArray("events").toJavaList(JSONObject.class);
    }

    /**
     * Maps the cloud event to EveryThingEvent and parses its eventObject text into the entity
     * class chosen by its trigger type, then sets the result as eventModel.
     */
    private EveryThingEvent toEveryThingEvent(JSONObject event) {
        EveryThingEvent everyThingEvent = event.toJavaObject(EveryThingEvent.class);
        String content = event.getString("eventObject");
        // Any trigger type not named below, including a missing one, yields SensorEventEntity.
        String triggerType = String.valueOf(everyThingEvent.getTriggerType());
        Class<?> entity;
        if (TYPE_RULE.equals(triggerType)) {
            // Rule events have two shapes. Config 0 equal to "true" in any letter case selects
            // RegularEventEntity, and any other value, or none, selects RuleEventEntity.
            entity = Boolean.parseBoolean(getConfig(0)) ? RegularEventEntity.class : RuleEventEntity.class;
        } else if ("rule alteration".equals(triggerType)) {
            entity = RuleChangeEventEntity.class;
        } else if (TYPE_MANUAL_RECORDING.equals(triggerType)) {
            entity = ManualEventEntity.class;
        } else if ("storage".equals(triggerType)) {
            entity = StorageEventEntity.class;
        } else if ("dmUpgrade".equals(triggerType)) {
            entity = SensorUpgradeEventEntity.class;
        } else {
            entity = SensorEventEntity.class;
        }
        everyThingEvent.setEventModel(JSON.parseObject(content, entity));
        return everyThingEvent;
    }

    /**
     * Picks the DeviceEvent subclass from the raw triggerType: "rule" gives DeviceRuleEvent,
     * "manual recording" gives DeviceRecordingEvent and anything else gives DeviceEvent. The
     * device id is set afterwards because the cloud event carries a deviceIds list rather than one
     * id.
     */
    private static DeviceEvent toDeviceEvent(JSONObject event, String deviceId) {
        String triggerType = event.getString("triggerType");
        Class<? extends DeviceEvent> kind = TYPE_RULE.equals(triggerType) ? DeviceRuleEvent.class
                : TYPE_MANUAL_RECORDING.equals(triggerType) ? DeviceRecordingEvent.class : DeviceEvent.class;
        DeviceEvent deviceEvent = event.toJavaObject(kind);
        deviceEvent.setDeviceId(deviceId);
        return deviceEvent;
    }

    /**
     * Writes one row per event, with homeId and startTime as columns for filtering and ordering
     * and the full event JSON for rebuilding it later.
     */
    private void store(JSONObject event) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (null != db) {
            ContentValues values = new ContentValues();
            values.put("eventId", event.getString("eventId"));
            values.put("homeId", event.getIntValue("homeId"));
            values.put("startTime", event.getLongValue("startTime"));
            values.put("json", event.toJSONString());
            // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint of the table
            // replaces the existing one instead of failing the insert.
            db.insertWithOnConflict("event", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    private List<DeviceEvent> storeForDevices(JSONObject event) {
        List<DeviceEvent> events = new ArrayList<>();
        // An empty deviceIds array produces no rows and no broadcasts.
        for (String deviceId : event.getJSONArray("deviceIds").toJavaList(String.class)) {
            DeviceEvent deviceEvent = toDeviceEvent(event, deviceId);
            storeForDevice(deviceEvent, event);
            events.add(deviceEvent);
        }
        return events;
    }

    /**
     * The json column holds the whole cloud event, not the DeviceEvent, and the kind column holds
     * the simple class name that readForDevice filters on. Renaming a DeviceEvent class therefore
     * hides rows stored under its old name.
     */
    private static void storeForDevice(DeviceEvent deviceEvent, JSONObject event) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (null != db) {
            ContentValues values = new ContentValues();
            values.put("eventId", deviceEvent.getEventId());
            values.put("deviceId", deviceEvent.getDeviceId());
            values.put("kind", deviceEvent.getClass().getSimpleName());
            values.put("startTime", deviceEvent.getStartTime());
            values.put("json", event.toJSONString());
            db.insertWithOnConflict("device_event", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Rebuilds each row from the stored cloud JSON into kind and sets deviceId again, since that
     * JSON holds only the deviceIds list.
     */
    private static <T extends DeviceEvent> List<T> readForDevice(String deviceId, Class<T> kind) {
        List<T> events = new ArrayList<>();
        for (String json : read("SELECT json FROM device_event WHERE deviceId = ? AND kind = ? ORDER BY startTime DESC",
                deviceId, kind.getSimpleName())) {
            T event = JSON.parseObject(json, kind);
            event.setDeviceId(deviceId);
            events.add(event);
        }
        return events;
    }

    /**
     * Runs a raw query and collects column 0 of each row as text, returning an empty list when the
     * database is unavailable; try-with-resources closes the cursor.
     */
    private static List<String> read(String sql, String... args) {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (null == db) {
            return rows;
        }
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        return rows;
    }

    /**
     * Asks the "Device" service for the current home id on each call; the cast assumes that
     * service implements DeviceService.
     */
    private static int getHomeId() {
        return ((DeviceService) ServiceManager.getInstance().getService("Device")).getHomeId();
    }
}
