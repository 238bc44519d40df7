package com.huawei.smarthome.service.event.itf;

import android.content.Context;

import com.huawei.smarthome.service.base.db.bean.DeviceEvent;
import com.huawei.smarthome.service.base.db.bean.DeviceRecordingEvent;
import com.huawei.smarthome.service.base.db.bean.DeviceRuleEvent;
import com.huawei.smarthome.service.base.db.bean.EveryThingEvent;
import com.huawei.smarthome.service.base.db.bean.NotificationSetting;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.proxy.itf.EventServiceProxy;

import java.util.List;

/**
 * The event service ("Event"): the event history of the home, with a copy in the local store, and
 * the pushed new events. Config slot 0 "true" has rule events in the regular shape, slot 1 keeps
 * the older one.
 */
public interface EventService extends EventServiceProxy {
    /**
     * Keeps the application context, opens the service and registers the "newEvent" push handler.
     */
    void init(Context context);

    /**
     * Stops turning pushed events into EventBus events and broadcasts.
     */
    void close();

    void setConfig(int index, String value);

    String getConfig(int index);

    /**
     * The page tasks give a List of EveryThingEvent, DeviceEvent, RegularEvent, RuleEvent or
     * RecordingEvent, newest first.
     */
    TaskInfoEntity queryEverythingEventByHomeId(int pageNumber, int pageSize);

    /**
     * eventType and deviceId go into the query string as given; each result is also stored for
     * that device.
     */
    TaskInfoEntity queryDeviceEventByHomeId(String deviceId, String deviceType, String eventType, int pageNumber,
            int pageSize);

    TaskInfoEntity queryRegularEventByHomeId(int pageNumber, int pageSize);

    TaskInfoEntity queryRuleEventByHomeId(int pageNumber, int pageSize);

    TaskInfoEntity queryRecordEventByHomeId(int pageNumber, int pageSize);

    /**
     * Deletes in the cloud, then clears both local event tables for every home.
     */
    TaskInfoEntity deleteAllEvents();

    /**
     * Deletes only in the cloud; deleteEventByIds drops the local rows.
     */
    TaskInfoEntity deleteEvents(List<String> eventIds);

    /**
     * Deletes the events from the local store.
     */
    void deleteEventByIds(List<String> eventIds);

    /**
     * Queries (method 0) or sets (method 1, with the JSON list of settings as body) the
     * notification settings; the task gives the List of NotificationSetting.
     */
    TaskInfoEntity configNotification(String body, int method);

    /**
     * Local copy for the current home, newest first; empty without a database.
     */
    List<EveryThingEvent> queryEverythingEventList();

    List<NotificationSetting> queryNotificationSettingList();

    List<DeviceRuleEvent> queryRuleDeviceEventList(String deviceId);

    List<DeviceRecordingEvent> queryRecordDeviceEventList(String deviceId);

    /**
     * Only plain device events; rule and recording events come from their own methods.
     */
    List<DeviceEvent> queryDeviceEventList(String deviceId);
}
