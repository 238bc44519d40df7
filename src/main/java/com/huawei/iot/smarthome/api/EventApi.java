/*
 * Exposes the smart-home event history as static calls that fetch pages of events, delete events,
 * and push newly arriving events to the app. init must run first: it looks up the event and device
 * services, starts a BroadcastWorker and writes the config flag at index 0, and later calls read
 * those static fields. Each query asks the event service for a TaskInfoEntity and wraps it in a
 * Task. On success the stored beans are turned into Event subclasses, chosen by trigger type, and
 * handed to the listener; errors go to SysApi.onTaskError. Pushed events pass through the same
 * conversion: the worker receives them from EventBus and resends them as a local broadcast.
 */
package com.huawei.iot.smarthome.api;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.base.db.bean.EveryThingEvent;
import com.huawei.smarthome.service.base.db.bean.RecordingEvent;
import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.utils.LogUtil;
import com.huawei.smarthome.service.device.itf.DeviceService;
import com.huawei.smarthome.service.event.bean.ManualEventEntity;
import com.huawei.smarthome.service.event.bean.RecordingEventData;
import com.huawei.smarthome.service.event.bean.RegularEventEntity;
import com.huawei.smarthome.service.event.bean.RuleActionEvent;
import com.huawei.smarthome.service.event.bean.RuleChangeEventEntity;
import com.huawei.smarthome.service.event.bean.RuleConditionEvent;
import com.huawei.smarthome.service.event.bean.RuleEventEntity;
import com.huawei.smarthome.service.event.bean.RuleEventNotifications;
import com.huawei.smarthome.service.event.bean.RuleEventNotificationsEmailResult;
import com.huawei.smarthome.service.event.bean.RuleEventNotificationsSMSResult;
import com.huawei.smarthome.service.event.bean.RuleEventTimerEntity;
import com.huawei.smarthome.service.event.bean.SensorEventEntity;
import com.huawei.smarthome.service.event.bean.SensorUpgradeEventEntity;
import com.huawei.smarthome.service.event.bean.StorageEventEntity;
import com.huawei.smarthome.service.event.event.EventPushEverythingEvent;
import com.huawei.smarthome.service.event.itf.EventService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/******************************************************************
 * 类或接口名:    EventApi
 * 父类:        Apiable
 * 用途描述:   事件接口,业务通过事件服务获取一些事件的列表
 ******************************************************************/
public class EventApi extends Apiable {

    /**
     * Key for the config entry at service index 1; getConfig and setConfig translate it to that
     * index, and setConfig writes it only when the value is "false".
     */
    private static final String EVENT_OLD_INTERFACE_CONFIGURE_KEY =
        "com.huawei.iot.smarthome.api.RuleApi." + "EVENT_OLD_INTERFACE_CONFIGURE_KEY";

    /**
     * Key for the config entry at service index 0. That flag decides whether rule events are read
     * as regular events or as older rule events.
     */
    private static final String EVENT_NEW_INTERFACE_CONFIGURE_KEY =
        "com.huawei.iot.smarthome.api.RuleApi." + "EVENT_NEW_INTERFACE_CONFIGURE_KEY";

    /**
     * Package-private, so other classes in this package can compare against the same "true" text
     * that init writes to index 0.
     */
    static final String EVENT_NEW_INTERFACE_CONFIGURE_VALUE = "true";
    private static final String EVENT_OLD_INTERFACE_CONFIGURE_VALUE = "false";
    /**
     * 事件广播Action，用于事件的实时推送
     */
    public static final String EVENT_NEW_EVENT_INCOMING =
        "com.huawei.iot.smarthome.api.EventApi.EVENT_NEW_EVENT_INCOMING";
    /**
     * Intent 中事件key
     */
    public static final String PARAM_EVENT = "com.huawei.iot.smarthome.api.EventApi.PARAM_EVENT";
    private static final String TAG = "EventApi";
    /**
     * Non-null only between init and destroy, so it also serves as the initialization flag; Tasks,
     * local broadcasts and RecordReslut objects are all built with it.
     */
    static Context mContext;
    static EventService mEventService;
    static DeviceService mDeviceService;
    /**
     * Shared with the BroadcastWorker through its constructor; what the base worker keeps in it is
     * decided by InternalImplWorker.
     */
    private static ConcurrentHashMap<Integer, InternalImplWorker> mInternalImplMap =
        new ConcurrentHashMap<Integer, InternalImplWorker>();

    /**
     * Created and started once per init, and stopped by destroy.
     */
    private static BroadcastWorker mBroadcastWorker;

    /**
     * 初始化事件服务
     *
     * @param context 上下文环境
     * @see Context
     */
    public static void init(Context context) {
        LogUtil.d(TAG, "init invoked.....");
        // A second init while a context is held returns without touching anything, so the
        // services, worker and flag are set up once per init and destroy cycle.
        if (null != mContext) {
            LogUtil.d(TAG, "EventApi init invoked null != mContext already initialized");
            return;
        }
        mContext = context;
        // The services are looked up by the names "Event" and "Device"; the casts assume the
        // service manager returns those interfaces for them.
        mEventService = (EventService) ServiceManager.getInstance().getService("Event");
        // The event service is initialized here, before the worker subscribes to pushes and before
        // any query can go through this class.
        mEventService.init(context);
        mDeviceService = (DeviceService) ServiceManager.getInstance().getService("Device");
        // The worker gets the caller names and the shared map, and start then registers it with
        // EventBus so pushed events begin to arrive.
        mBroadcastWorker = new BroadcastWorker(TAG, "init", mInternalImplMap);
        mBroadcastWorker.start();
        // Writing "true" at index 0 selects the regular-event reading of rule events in
        // queryRuleEvents and changeEveryThingEventDataStructure, as long as the service reports
        // that value back.
        mEventService.setConfig(0, EVENT_NEW_INTERFACE_CONFIGURE_VALUE);
    }

    /**
     * Maps a public key to the service's numeric index and writes only one accepted value per key:
     * index 0 accepts only "true", index 1 only "false". Any other value, or an unknown key, is
     * ignored without error. Example: the new-interface key with "false" writes nothing.
     */
    private static void setConfig(String key, String value) {
        switch (key) {
            case EVENT_NEW_INTERFACE_CONFIGURE_KEY:
                if (EVENT_NEW_INTERFACE_CONFIGURE_VALUE.equals(value)) {
                    mEventService.setConfig(0, value);
                }
                break;
            case EVENT_OLD_INTERFACE_CONFIGURE_KEY:
                if (EVENT_OLD_INTERFACE_CONFIGURE_VALUE.equals(value)) {
                    mEventService.setConfig(1, value);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reverse of setConfig: reads index 0 or 1 for the two known keys, and returns null for any
     * other key without calling the service.
     */
    private static String getConfig(String key) {
        switch (key) {
            case EVENT_NEW_INTERFACE_CONFIGURE_KEY:
                return mEventService.getConfig(0);
            case EVENT_OLD_INTERFACE_CONFIGURE_KEY:
                return mEventService.getConfig(1);
            default:
                return null;
        }
    }

    /**
     * 销毁事件服务
     */
    public static void destroy() {
        // Needs a prior init, since it dereferences both the service and the worker.
        LogUtil.d(TAG, "destroy invoked.....");
        // Closes the service first, then unregisters the worker from EventBus, and finally clears
        // the context so that a later init runs fully again.
        mEventService.close();
        mBroadcastWorker.notifyDone();
        // Only the context is cleared; the service references stay set until the next init
        // replaces them.
        mContext = null;
    }

    /**
     * 查询所有事件列表
     *
     * @param pageNumber 拉取的事件数据页码
     * @param pageSize 拉取的事件数据的每页个数
     * @param listener 获取查询结果的监听器
     */
    public static void queryEverythingEvents(final int pageNumber, final int pageSize,
        final ResultsListener<List<Event>> listener) {
        LogUtil.d(TAG, "queryEverythingEvents invoked.....");
        // A null listener ends the call before any service request, so nothing is queried and
        // nothing is reported.
        if (null == listener) {
            LogUtil.d(TAG, "queryEverythingEvents null == listener");
            return;
        }

        // 查询服务提供实现
        TaskInfoEntity task = mEventService.queryEverythingEventByHomeId(pageNumber, pageSize);
        // The Task runs the service work described by the entity and calls back onSuccess or
        // onError with a start id. start(TAG) launches it, and only these callbacks reach the
        // caller's listener.
        new Task<List<EveryThingEvent>>(task, mContext) {
            @Override
            protected void onSuccess(int startId, List<EveryThingEvent> events) {
                LogUtil.d(TAG, "EventApiqueryEverythingEvents onSuccess");
                // The conversion never returns null: a null result from the service becomes an
                // empty list, and null entries are dropped.
                List<Event> eventList = changeEveryThingEventDataStructure(events);
                listener.onSuccess(eventList);
            }

            @Override
            protected void onError(int startId, TaskError error) {
                LogUtil.d(TAG, "EventApiqueryEverythingEvents onError errorCode: ..." + startId + "TaskError: "
                    + error);
                // Mapping the task error to the listener is left to SysApi.onTaskError, which
                // every query and delete method here shares.
                SysApi.onTaskError(startId, error, listener);
            }
        }.start(TAG);
    }

    /**
     * 查询设备事件列表
     *
     * @param deviceId 需要拉取事件的设备ID
     * @param pageNumber 拉取的事件数据页码
     * @param pageSize 拉取的事件数据的每页个数
     * @param listener 获取查询结果的监听器，设备不存在时回调错误码 6
     */
    public static void queryDeviceEvents(final String deviceId, final int pageNumber, final int pageSize,
        final ResultsListener<List<Event>> listener) {
        LogUtil.d(TAG, "queryDeviceEvents invoked.....");
        if (null == listener) {
            LogUtil.d(TAG, "queryDeviceEvents null == listener");
            return;
        }
        // 查询服务提供实现
        com.huawei.smarthome.service.base.db.bean.Device device = mDeviceService.getDeviceById(deviceId);
        // The device is resolved synchronously on the calling thread, because its type is part of
        // the service query.
        if (null == device) {
            LogUtil.d(TAG, "queryDeviceEvents null == device");
            // ERROR_CODE_SYS_OPERATION_FAILED is reported straight to the listener when the device id is unknown, and
            // no task is started.
            listener.onError(ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED);
            return;
        }
        String deviceType = device.getType();
        // 查询全部类型的设备事件
        String eventType = "everything";
        // The device id, the looked-up device type and the fixed type "everything" select the
        // events; page number and size pass through unchecked.
        TaskInfoEntity task = mEventService.queryDeviceEventByHomeId(deviceId, deviceType, eventType, pageNumber,
            pageSize);
        new Task<List<com.huawei.smarthome.service.base.db.bean.DeviceEvent>>(task, mContext) {
            @Override
            protected void onSuccess(int startId, List<com.huawei.smarthome.service.base.db.bean.DeviceEvent> events) {
                LogUtil.d(TAG, "queryDeviceEvents onSuccess");
                // Device rows carry their payload as a JSON string, so the conversion parses each
                // row according to its trigger type.
                List<Event> eventList = changeDeviceEventDataStructure(events);
                listener.onSuccess(eventList);
            }

            @Override
            protected void onError(int startId, TaskError error) {
                LogUtil.d(TAG, "EventApiqueryDeviceEvents onError errorCode: ..." + startId + "TaskError: " + error);
                SysApi.onTaskError(startId, error, listener);
            }
        }.start(TAG);
    }

    /**
     * 查询本地触发器事件列表
     *
     * @param pageNumber 拉取的事件数据页码
     * @param pageSize 拉取的事件数据的每页个数
     * @param listener 获取查询结果的监听器
     */
    public static void queryRuleEvents(final int pageNumber, final int pageSize,
        final ResultsListener<List<Event>> listener) {
        LogUtil.d(TAG, "queryRuleEvents invoked.....");
        if (null == listener) {
            LogUtil.d(TAG, "queryRuleEvents null == listener");
            return;
        }

        // Boolean.parseBoolean is true only for "true" in any letter case; null or any other text
        // selects the older rule-event path. Example: "TRUE" takes this branch, while "1" takes
        // the else branch.
        if (Boolean.parseBoolean(mEventService.getConfig(0))) {
            // 查询服务提供实现
            TaskInfoEntity task = mEventService.queryRegularEventByHomeId(pageNumber, pageSize);
            new Task<List<com.huawei.smarthome.service.base.db.bean.RegularEvent>>(task, mContext) {
                @Override
                protected void onSuccess(int startId,
                    List<com.huawei.smarthome.service.base.db.bean.RegularEvent> events) {
                    LogUtil.d(TAG, "EventApiqueryRuleEvents onSuccess for 1.2");
                    List<Event> eventList = changeRegularEventDataStructure(events);
                    listener.onSuccess(eventList);
                }

                @Override
                protected void onError(int startId, TaskError error) {
                    LogUtil.d(TAG, "EventApiqueryRuleEvents onError errorCode: ..." + startId + "TaskError: " + error
                        + "for 1.2");
                    SysApi.onTaskError(startId, error, listener);
                }
            }.start(TAG);
        } else {
            // 查询服务提供实现
            TaskInfoEntity task = mEventService.queryRuleEventByHomeId(pageNumber, pageSize);
            new Task<List<com.huawei.smarthome.service.base.db.bean.RuleEvent>>(task, mContext) {
                @Override
                protected void onSuccess(int startId,
                    List<com.huawei.smarthome.service.base.db.bean.RuleEvent> events) {
                    LogUtil.d(TAG, "EventApiqueryRuleEvents onSuccess");
                    List<Event> eventList = changeRuleEventDataStructure(events);
                    listener.onSuccess(eventList);
                }

                @Override
                protected void onError(int startId, TaskError error) {
                    LogUtil.d(TAG, "EventApiqueryRuleEvents onError errorCode: ..." + startId + "TaskError: " + error);
                    SysApi.onTaskError(startId, error, listener);
                }
            }.start(TAG);
        }
    }

    /**
     * 查询录像事件列表
     *
     * @param pageNumber 拉取的事件数据页码
     * @param pageSize 拉取的事件数据的每页个数
     * @param listener 获取查询结果的监听器
     */
    public static void queryRecordingEvents(final int pageNumber, final int pageSize,
        final ResultsListener<List<Event>> listener) {
        LogUtil.d(TAG, "queryRecordingEvents invoked.....");
        if (null == listener) {
            LogUtil.d(TAG, "queryRecordingEvents null == listener");
            return;
        }
        // 查询服务提供实现
        TaskInfoEntity task = mEventService.queryRecordEventByHomeId(pageNumber, pageSize);
        new Task<List<RecordingEvent>>(task, mContext) {
            @Override
            protected void onSuccess(int startId, List<RecordingEvent> events) {
                LogUtil.d(TAG, "EventApiqueryRecordingEvents onSuccess");
                List<Event> eventList = changeRecordingEventDataStructure(events);
                listener.onSuccess(eventList);
            }

            @Override
            protected void onError(int startId, TaskError error) {
                LogUtil.d(TAG, "EventApiqueryRecordingEvents onError errorCode: ..." + startId + "TaskError: " + error);
                SysApi.onTaskError(startId, error, listener);
            }
        }.start(TAG);
    }

    /**
     * 全部删除事件接口
     *
     * @param listener 获取删除结果的监听器
     */
    public static void deleteAllEvents(final ResultsListener<Class<Void>> listener) {
        LogUtil.d(TAG, "deleteAllEvents invoked.....");
        if (null == listener) {
            LogUtil.d(TAG, "deleteAllEvents null == listener");
            return;
        }
        // 查询服务提供实现
        TaskInfoEntity task = mEventService.deleteAllEvents();
        new Task<Object>(task, mContext) {
            @Override
            protected void onSuccess(int startId, Object events) {
                LogUtil.d(TAG, "deleteAllEvents success!");
                // Success carries no data, so the listener receives Void.TYPE as a marker.
                listener.onSuccess(Void.TYPE);
            }

            @Override
            protected void onError(int startId, TaskError error) {
                LogUtil.d(TAG, "deleteAllEvents failed:" + ((null == error) ? "NULL" : error.getMessage()));
                SysApi.onTaskError(startId, error, listener);
            }
        }.start(TAG);
    }

    /**
     * 删除单个或者多个事件
     *
     * @param eventIds :事件Id列表
     * @param listener 事件删除监听器
     */
    public static void deleteEvents(final List<String> eventIds, final ResultsListener<Class<Void>> listener) {
        LogUtil.d(TAG, "deleteEvents invoked.....");
        if (null == listener) {
            LogUtil.d(TAG, "deleteEvents null == listener");
            return;
        }
        // 请求服务层删除方法
        TaskInfoEntity task = mEventService.deleteEvents(eventIds);
        new Task<Object>(task, mContext) {

            @Override
            protected void onSuccess(int startId, Object events) {
                LogUtil.e(TAG, "deleteEvents success =>" + eventIds.toString());
                // After the service reports success, the same ids are also removed through
                // deleteEventByIds, and this removal happens before the listener is told.
                mEventService.deleteEventByIds(eventIds);
                listener.onSuccess(Void.TYPE);
            }

            @Override
            protected void onError(int startId, TaskError error) {
                LogUtil.e(TAG, "deleteEvents failed => " + eventIds.toString());
                SysApi.onTaskError(startId, error, listener);
            }
        }.start(TAG);
    }

    /**
     * Turns mixed-type rows into API events by trigger type. Each branch builds the subclass from
     * the row, copies the trigger id, then fills the rest from the attached model. Example: rows
     * typed "storage", "dmUpgrade" and "motion" yield a StorageEvent, a DeviceUpgradeEvent and a
     * DeviceEvent, in that order.
     */
    private static List<Event> changeEveryThingEventDataStructure(List<EveryThingEvent> events) {
        LogUtil.d(TAG, "EventApichangeEveryThingEventDataStructure...");
        List<Event> eventBeans = new ArrayList<>();
        // A null list gives an empty, non-null list, which lets the push handler call isEmpty on
        // the result.
        if (null == events) {
            return eventBeans;
        }
        // Reused across iterations; each pass assigns a new object before adding it.
        Event event = null;
        for (EveryThingEvent everyThingEvent : events) {
            // Null entries are skipped, so the output can be shorter than the input.
            if (null == everyThingEvent) {
                continue;
            }
            String triggerType = everyThingEvent.getTriggerType();
            if ("rule".equals(triggerType)) {
                LogUtil.d(TAG, "EventApitriggerType = rule");
                // The config flag is read for each rule row and picks RegularEvent or RuleEvent.
                // The cast assumes the stored model matches the chosen entity class.
                if (Boolean.parseBoolean(mEventService.getConfig(0))) {
                    RegularEventEntity regularEventEntity = (RegularEventEntity) everyThingEvent.getEventModel();
                    event = new RegularEvent(everyThingEvent);
                    event.setTriggerId(everyThingEvent.getTriggerId());
                    fillRegularEventData((RegularEvent) event, regularEventEntity);
                    eventBeans.add(event);
                } else {
                    RuleEventEntity ruleEventEntity = (RuleEventEntity) everyThingEvent.getEventModel();
                    event = new RuleEvent(everyThingEvent);
                    event.setTriggerId(everyThingEvent.getTriggerId());
                    fillRuleEventData((RuleEvent) event, ruleEventEntity);
                    eventBeans.add(event);
                }
            } else if ("rule alteration".equals(triggerType)) {
                LogUtil.d(TAG, "EventApitriggerType = rule alteration");
                RuleChangeEventEntity ruleChangeEventEntity =
                    (RuleChangeEventEntity) everyThingEvent.getEventModel();
                event = new RuleAlterationEvent(everyThingEvent);
                event.setTriggerId(everyThingEvent.getTriggerId());
                fillRuleAlterationEventData((RuleAlterationEvent) event, ruleChangeEventEntity);
                eventBeans.add(event);
            } else if ("manual recording".equals(triggerType)) {
                LogUtil.d(TAG, "EventApitriggerType = manual recording");
                ManualEventEntity manualEventEntity = (ManualEventEntity) everyThingEvent.getEventModel();
                event = new ManualRecordingEvent(everyThingEvent);
                event.setTriggerId(everyThingEvent.getTriggerId());
                fillManualRecordingEventData((ManualRecordingEvent) event, manualEventEntity);
                eventBeans.add(event);
            } else if ("storage".equals(triggerType)) {
                LogUtil.d(TAG, "EventApitriggerType = storage");
                StorageEventEntity storageEventEntity = (StorageEventEntity) everyThingEvent.getEventModel();
                event = new StorageEvent(everyThingEvent);
                event.setTriggerId(everyThingEvent.getTriggerId());
                fillStorageEventData((StorageEvent) event, storageEventEntity);
                eventBeans.add(event);
            } else if ("dmUpgrade".equals(triggerType)) {
                LogUtil.d(TAG, "EventApitriggerType = dmUpgrade");
                SensorUpgradeEventEntity sensorUpgradeEventEntity =
                    (SensorUpgradeEventEntity) everyThingEvent.getEventModel();
                event = new DeviceUpgradeEvent(everyThingEvent);
                event.setTriggerId(everyThingEvent.getTriggerId());
                fillDeviceUpgradeEventData((DeviceUpgradeEvent) event, sensorUpgradeEventEntity);
                eventBeans.add(event);
            } else {
                LogUtil.d(TAG, "EventApitriggerType = device");
                SensorEventEntity sensorEventEntity = (SensorEventEntity) everyThingEvent.getEventModel();
                event = new DeviceEvent(everyThingEvent);
                event.setTriggerId(everyThingEvent.getTriggerId());
                fillDeviceEventData((DeviceEvent) event, sensorEventEntity);
                eventBeans.add(event);
            }
        }
        return eventBeans;
    }

    /**
     * Expects a non-null list with non-null rows. Each row already holds a parsed RuleEventEntity,
     * so no JSON parsing is needed.
     */
    private static List<Event> changeRuleEventDataStructure(
        List<com.huawei.smarthome.service.base.db.bean.RuleEvent> events) {
        LogUtil.d(TAG, "EventApichangeRuleEventDataStructure...");
        List<Event> eventBeans = new ArrayList<>();
        RuleEventEntity ruleEventEntity = null;
        for (com.huawei.smarthome.service.base.db.bean.RuleEvent ruleEvent : events) {
            ruleEventEntity = ruleEvent.getEventContent();
            Event event = new RuleEvent(ruleEvent);
            event.setTriggerId(ruleEvent.getTriggerId());
            fillRuleEventData((RuleEvent) event, ruleEventEntity);
            eventBeans.add(event);
        }
        return eventBeans;
    }

    /**
     * Same pattern for regular events: it expects a non-null list, and each row supplies its
     * RegularEventEntity. A null entity leaves the event with only what the constructor and the
     * trigger id set.
     */
    private static List<Event> changeRegularEventDataStructure(
        List<com.huawei.smarthome.service.base.db.bean.RegularEvent> events) {
        LogUtil.d(TAG, "EventApichangeRegularEventDataStructure...");
        List<Event> eventBeans = new ArrayList<>();
        RegularEventEntity regularEventEntity = null;
        for (com.huawei.smarthome.service.base.db.bean.RegularEvent regularEvent : events) {
            regularEventEntity = regularEvent.getRegularEventEntity();
            Event event = new RegularEvent(regularEvent);
            event.setTriggerId(regularEvent.getTriggerId());
            fillRegularEventData((RegularEvent) event, regularEventEntity);
            eventBeans.add(event);
        }
        return eventBeans;
    }

    /**
     * Parses each row's JSON payload by trigger type and keeps only "rule" and "manual recording"
     * rows, dropping the rest. Example: rows typed "rule", "storage" and "manual recording" give
     * two events. Rule rows are parsed as RuleEventEntity whatever the config flag says.
     */
    private static List<Event> changeRecordingEventDataStructure(List<RecordingEvent> events) {
        List<Event> eventList = new ArrayList<>();
        Event event = null;
        RecordingEvent recordingEvent;
        for (RecordingEvent bean : events) {
            recordingEvent = bean;
            String triggerType = recordingEvent.getTriggerType();
            if ("rule".equals(triggerType)) {
                // fastjson's parseObject returns null for null or empty text, and
                // fillRuleEventData then leaves the event unfilled.
                RuleEventEntity ruleEventEntity = JSON.parseObject(recordingEvent.getEventObject(),
                    RuleEventEntity.class);
                event = new RuleEvent(recordingEvent);
                event.setTriggerId(recordingEvent.getTriggerId());
                fillRuleEventData((RuleEvent) event, ruleEventEntity);
                eventList.add(event);
            } else if ("manual recording".equals(triggerType)) {
                ManualEventEntity manualEvent = JSON.parseObject(recordingEvent.getEventObject(),
                    ManualEventEntity.class);
                event = new ManualRecordingEvent(recordingEvent);
                event.setTriggerId(recordingEvent.getTriggerId());
                fillManualRecordingEventData((ManualRecordingEvent) event, manualEvent);
                eventList.add(event);
            }
        }
        return eventList;
    }

    /**
     * Works like the mixed converter, but each payload is JSON text parsed per row, and rule rows
     * always become RegularEvent whatever the config flag says. Unknown trigger types become
     * DeviceEvent.
     */
    private static List<Event> changeDeviceEventDataStructure(
        List<com.huawei.smarthome.service.base.db.bean.DeviceEvent> events) {
        List<Event> eventList = new ArrayList<>();
        Event event = null;
        for (com.huawei.smarthome.service.base.db.bean.DeviceEvent bean : events) {
            String eventContent = bean.getEventObject();
            String triggerType = bean.getTriggerType();
            if ("rule".equals(triggerType)) {
                RegularEventEntity regularEventEntity = JSON.parseObject(eventContent, RegularEventEntity.class);
                event = new RegularEvent(bean);
                event.setTriggerId(bean.getTriggerId());
                fillRegularEventData((RegularEvent) event, regularEventEntity);
                eventList.add(event);
            } else if ("dmUpgrade".equals(triggerType)) {
                SensorUpgradeEventEntity sensorUpgradeEventEntity =
                    JSON.parseObject(eventContent, SensorUpgradeEventEntity.class);
                event = new DeviceUpgradeEvent(bean);
                event.setTriggerId(bean.getTriggerId());
                fillDeviceUpgradeEventData((DeviceUpgradeEvent) event, sensorUpgradeEventEntity);
                eventList.add(event);
            } else if ("manual recording".equals(triggerType)) {
                ManualEventEntity manualEvent = JSON.parseObject(eventContent, ManualEventEntity.class);
                event = new ManualRecordingEvent(bean);
                event.setTriggerId(bean.getTriggerId());
                fillManualRecordingEventData((ManualRecordingEvent) event, manualEvent);
                eventList.add(event);
            } else {
                SensorEventEntity sensorEventEntity = JSON.parseObject(eventContent, SensorEventEntity.class);
                event = new DeviceEvent(bean);
                event.setTriggerId(bean.getTriggerId());
                fillDeviceEventData((DeviceEvent) event, sensorEventEntity);
                eventList.add(event);
            }
        }

        return eventList;
    }

    /**
     * Copies a rule entity into a RuleEvent in this order: scalar fields, optional timer, actions,
     * conditions, notifications, then time zone. A null entity leaves the event as constructed.
     */
    private static void fillRuleEventData(RuleEvent event, RuleEventEntity ruleEventEntity) {
        if (null == ruleEventEntity) {
            return;
        }
        event.setName(ruleEventEntity.getName());
        event.setType(ruleEventEntity.getType());
        event.setDuration(ruleEventEntity.getDuration());
        RuleEventTimerEntity timer = ruleEventEntity.getTimer();
        if (null != timer) {
            // Timer fields are passed by position, so their order must match the RuleEventTimer
            // constructor.
            event.setTimer(new RuleEventTimer(timer.getStartTime(), timer.getEndTime(), timer.getType(),
                timer.getTime(), timer.getWeekDays(), timer.getRegularityLen()));
        }
        List<RuleActionEvent> actions = ruleEventEntity.getActions();
        // A null action list leaves actions unset, while an empty list sets an empty list; null
        // actions inside are skipped.
        if (null != actions) {
            List<RuleEventAction> eventActions = new ArrayList<RuleEventAction>();
            RuleEventAction newEventTriggerAction = null;
            for (RuleActionEvent action : actions) {
                if (null == action) {
                    continue;
                }
                // Each action's data is JSON text turned into a JSONObject so callers can read its
                // keys; null text yields null data.
                JSONObject dataObject = JSON.parseObject(action.getData());
                newEventTriggerAction =
                    new RuleEventAction(action.getAction(), action.getActionId(), action.getResult(),
                        action.getDeviceType(), action.getDeviceName(), action.getEventType(),
                        action.getStartTime(), dataObject);
                eventActions.add(newEventTriggerAction);
            }
            event.setActions(eventActions);
        }
        List<RuleConditionEvent> conditions = ruleEventEntity.getConditions();
        // Conditions are copied field by field into new RuleEventCondition objects, skipping null
        // entries.
        if (null != conditions) {
            List<RuleEventCondition> conditionList = new ArrayList<RuleEventCondition>();
            RuleEventCondition eventCondition = null;
            for (RuleConditionEvent condition : conditions) {
                if (null == condition) {
                    continue;
                }
                eventCondition = new RuleEventCondition();
                eventCondition.setDeviceId(condition.getDeviceId());
                eventCondition.setDeviceName(condition.getDeviceName());
                eventCondition.setDeviceType(condition.getDeviceType());
                eventCondition.setSatisfactionTime(condition.getSatisfactionTime());
                eventCondition.setProperty(condition.getProperty());
                eventCondition.setRightValue(condition.getRightValue());
                eventCondition.setOperator(condition.getOperator());
                eventCondition.setServiceId(condition.getServiceId());
                eventCondition.setDuration(condition.getDuration());
                conditionList.add(eventCondition);
            }
            event.setConditions(conditionList);
        }
        RuleEventNotifications notifications = ruleEventEntity.getNotifications();
        // When notifications exist, both the SMS and the email lists are set non-null, possibly
        // empty, even if the entity lacks one of them. Example: two SMS results and a null email
        // list give a notification with two SMS entries and zero email entries.
        if (null != notifications) {
            List<RuleEventNotificationsSMSResult> rulesmsResult = notifications.getSmsResult();
            List<EventNotificationSms> eventSmsResult = new ArrayList<EventNotificationSms>();
            EventNotificationSms eventSms = null;
            if (null != rulesmsResult) {
                for (RuleEventNotificationsSMSResult smsEvent : rulesmsResult) {
                    if (null == smsEvent) {
                        continue;
                    }
                    eventSms = new EventNotificationSms(smsEvent.getPhone(), smsEvent.getResult());
                    eventSmsResult.add(eventSms);
                }
            }
            List<RuleEventNotificationsEmailResult> rulesemailResult = notifications.getEmailResult();
            List<EventNotificationEmail> eventEmailResult = new ArrayList<EventNotificationEmail>();
            EventNotificationEmail eventEmail = null;
            if (null != rulesemailResult) {
                for (RuleEventNotificationsEmailResult emailEvent : rulesemailResult) {
                    if (null == emailEvent) {
                        continue;
                    }
                    eventEmail = new EventNotificationEmail(emailEvent.getEmail(), emailEvent.getResult());
                    eventEmailResult.add(eventEmail);
                }
            }
            RuleEventNotification eventNotification = new RuleEventNotification(eventSmsResult, eventEmailResult);
            event.setNotifications(eventNotification);
        }
        // The time zone is copied even when the timer, actions and notifications are absent.
        event.setTimezoneID(ruleEventEntity.getTimezoneID());
    }

    /**
     * Regular entities already hold typed lists, so actions and conditions are assigned directly
     * rather than rebuilt; a null entity leaves the event unfilled.
     */
    private static void fillRegularEventData(RegularEvent event, RegularEventEntity regularEventEntity) {
        if (null == regularEventEntity) {
            return;
        }
        event.setName(regularEventEntity.getName());
        event.setLogic(regularEventEntity.getLogic());
        event.setType(regularEventEntity.getType());
        event.setActions(regularEventEntity.getActionResults());
        event.setConditions(regularEventEntity.getReasons());
    }

    /**
     * Copies the device fields and start time, then parses the data JSON into RecordingEventData.
     * When that parse gives an object, a RecordReslut carries its result, duration, video url,
     * file size and first frame url.
     */
    private static void fillManualRecordingEventData(ManualRecordingEvent manualRecordingEvent,
        ManualEventEntity manualEventEntity) {
        if (null == manualEventEntity) {
            return;
        }
        manualRecordingEvent.setDeviceId(manualEventEntity.getDeviceId());
        manualRecordingEvent.setDeviceName(manualEventEntity.getDeviceName());
        manualRecordingEvent.setDeviceType(manualEventEntity.getDeviceType());
        manualRecordingEvent.setRecordingStartTime(manualEventEntity.getStartTime());
        LogUtil.d(TAG, "data--->" + "manualEventEntity");
        RecordingEventData recordingEventData =
            JSON.parseObject(manualEventEntity.getData(), RecordingEventData.class);
        if (null != recordingEventData) {
            LogUtil.d(TAG, recordingEventData.getResult() + "," + recordingEventData.getDuration() + ","
                + recordingEventData.getFileSize());
            // Uses the static context, so converting manual recording rows requires init to have
            // run.
            RecordReslut recordReslut = new RecordReslut(mContext);
            recordReslut.setResult(recordingEventData.getResult());
            recordReslut.setDuration(recordingEventData.getDuration());
            recordReslut.setVideoUrl(recordingEventData.getVideoUrl());
            recordReslut.setFileSize(recordingEventData.getFileSize());
            recordReslut.setFirstFrameUrl(recordingEventData.getFirstFrameUrl());
            manualRecordingEvent.setData(recordReslut);
        }
    }

    /**
     * The sensor data string is parsed into a JSONObject as a whole, leaving its keys to the
     * consumer; a null entity leaves the event unfilled.
     */
    private static void fillDeviceEventData(DeviceEvent deviceEvent, SensorEventEntity sensorEventEntity) {
        if (null == sensorEventEntity) {
            return;
        }
        deviceEvent.setDeviceId(sensorEventEntity.getDeviceId());
        deviceEvent.setDeviceName(sensorEventEntity.getDeviceName());
        deviceEvent.setDeviceType(sensorEventEntity.getDeviceType());
        deviceEvent.setEventType(sensorEventEntity.getEventType());
        JSONObject jsonObject = JSON.parseObject(sensorEventEntity.getData());
        deviceEvent.setData(jsonObject);
        deviceEvent.setDeviceStartTime(sensorEventEntity.getStartTime());
    }

    /**
     * Copies the six change fields as they are; a null entity leaves the event unfilled.
     */
    private static void fillRuleAlterationEventData(RuleAlterationEvent ruleAlterationEvent,
        RuleChangeEventEntity ruleChangeEventEntity) {
        if (null == ruleChangeEventEntity) {
            return;
        }
        ruleAlterationEvent.setEventType(ruleChangeEventEntity.getEventType());
        ruleAlterationEvent.setUserName(ruleChangeEventEntity.getUserName());
        ruleAlterationEvent.setSceneId(ruleChangeEventEntity.getSceneId());
        ruleAlterationEvent.setSceneName(ruleChangeEventEntity.getSceneName());
        ruleAlterationEvent.setOptName(ruleChangeEventEntity.getOptName());
        ruleAlterationEvent.setOptResult(ruleChangeEventEntity.getOptResult());
    }

    /**
     * usedPercent and storageStatus are copied as given, with no range check here.
     */
    private static void fillStorageEventData(StorageEvent storageEvent, StorageEventEntity storageEventEntity) {
        if (null == storageEventEntity) {
            return;
        }
        storageEvent.setEventType(storageEventEntity.getEventType());
        storageEvent.setUsedPercent(storageEventEntity.getUsedPercent());
        storageEvent.setStorageStatus(storageEventEntity.getStorageStatus());
    }

    /**
     * Copies the device identity and the upgrade result and time unchanged; a null entity leaves
     * the event unfilled.
     */
    private static void fillDeviceUpgradeEventData(DeviceUpgradeEvent deviceUpgradeEvent,
        SensorUpgradeEventEntity sensorUpgradeEventEntity) {
        if (null == sensorUpgradeEventEntity) {
            return;
        }
        deviceUpgradeEvent.setDeviceId(sensorUpgradeEventEntity.getDeviceId());
        deviceUpgradeEvent.setDeviceName(sensorUpgradeEventEntity.getDeviceName());
        deviceUpgradeEvent.setDeviceType(sensorUpgradeEventEntity.getDeviceType());
        deviceUpgradeEvent.setUpgradeResult(sensorUpgradeEventEntity.getUpgradeResult());
        deviceUpgradeEvent.setUpgradeTime(sensorUpgradeEventEntity.getUpgradeTime());
    }

    /**
     * Ties the base worker's lifecycle to an EventBus subscription, so pushed events are received
     * only between start and notifyDone.
     */
    public static class BroadcastWorker extends InternalImplWorker {

        public BroadcastWorker(String callerClass, String methodName,
            ConcurrentHashMap<Integer, InternalImplWorker> mapRef) {
            // The null and false arguments go to InternalImplWorker unchanged; their meaning is
            // defined there.
            super(callerClass, methodName, mapRef, null, false);
        }

        @Override
        public synchronized boolean start() {
            // Registration happens only when the base start succeeds, so a start that the base
            // rejects leaves the worker unregistered.
            boolean result = super.start();
            if (result) {
                // 注册到事件
                EventBus.getDefault().register(this);
                return true;
            }
            return false;
        }

        @Override
        synchronized boolean notifyDone() {
            // Unregisters only when the base reports the worker as done, so a rejected notifyDone
            // leaves the subscription in place.
            boolean result = super.notifyDone();
            if (result) {
                // 解注册到事件
                EventBus.getDefault().unregister(this);
                return true;
            }
            return false;
        }

        /**
         * greenrobot EventBus calls this method by its name on the main thread for each posted
         * EventPushEverythingEvent. The single pushed row goes through the same conversion as
         * queried rows.
         */
        public void onEventMainThread(EventPushEverythingEvent eventPushEvent) {
            EveryThingEvent event = eventPushEvent.getEvent();
            List<EveryThingEvent> events = new ArrayList<EveryThingEvent>();
            events.add(event);
            List<Event> eventBeans = changeEveryThingEventDataStructure(events);
            // A null pushed event converts to an empty list, and in that case no broadcast is
            // sent.
            if (eventBeans.isEmpty()) {
                return;
            }
            // 事件广播
            Intent intent = new Intent(EVENT_NEW_EVENT_INCOMING);
            // The list holds one row, so at most this one event can exist.
            Event tmpEvent = eventBeans.get(0);
            intent.putExtra(PARAM_EVENT, tmpEvent);
            // LocalBroadcastManager delivers only to receivers in this app's process registered
            // for EVENT_NEW_EVENT_INCOMING, with the event under PARAM_EVENT. It is obtained with
            // the static context set by init.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }
}
