/*
 * Turns the event service's stored and live event records into the app-facing Event types. init
 * keeps the application context, looks up the event service and registers three local-broadcast
 * receivers; destroy unregisters them. The query methods read raw records from the service, either
 * directly on the caller's thread or through an asynchronous Task, and pass them to one of two
 * converters. Each converter picks an Event subclass by trigger type and copies fields into it
 * with a fill method. Each receiver converts a single incoming record the same way and
 * rebroadcasts it under a public action together with its device ID. All state is static and
 * shared, so init must run before any other call.
 */
package com.huawei.iot.smarthome.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.base.db.bean.DeviceRecordingEvent;
import com.huawei.smarthome.service.base.db.bean.DeviceRuleEvent;
import com.huawei.smarthome.service.base.db.bean.EveryThingEvent;
import com.huawei.smarthome.service.base.db.bean.NotificationSetting;
import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.proxy.ProxyManager;
import com.huawei.smarthome.service.base.proxy.itf.EventServiceProxy;
import com.huawei.smarthome.service.base.utils.LogUtil;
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
import com.huawei.smarthome.service.event.itf.EventService;

import java.util.ArrayList;
import java.util.List;

public class InnerEventApi implements InnerApiable {

    private static final String TAG = "InnerEventApi";

    /**
     * Action of the incoming local broadcast that carries one raw device record;
     * mNewDeviceEventReceiver listens for it and reads the record from DEVICE_EVENT_PARAM.
     */
    private static final String DEVICE_EVENT_BROADCAST =
            "com.huawei.smarthome.service.event.EventUtil.DEVICE_EVENT_BROADCAST";

    private static final String DEVICE_EVENT_PARAM =
            "com.huawei.smarthome.service.event.EventUtil.DEVICE_EVENT_PARAM";

    /**
     * Public action under which a converted device event is rebroadcast; receivers read the Event
     * from EVENT_PARAM and the record's device ID from EVENTID_PARAM.
     */
    public static final String EVENT_BROADCAST = "com.huawei.smarthome.service.event.InnerEventApi.EVENT_BROADCAST";

    public static final String EVENT_PARAM = "com.huawei.smarthome.service.event.InnerEventApi.EVENT_PARAM";

    public static final String EVENTID_PARAM = "com.huawei.smarthome.service.event.InnerEventApi.EVENTID_PARAM";

    /**
     * Incoming action for a raw rule record, handled by mNewRuleDeviceEventReceiver, which reads
     * the record from RULE_DEVICE_EVENT_PARAM.
     */
    private static final String RULE_DEVICE_EVENT_BROADCAST =
            "com.huawei.smarthome.service.event.EventUtil.RULE_DEVICE_EVENT_BROADCAST";

    /**
     * Trigger-type value that selects the rule branch in both converters; it is also stamped as
     * the event type on rule records before conversion.
     */
    private static final String TYPE_RULE = "rule";

    private static final String RULE_DEVICE_EVENT_PARAM =
            "com.huawei.smarthome.service.event.EventUtil.RULE_DEVICE_EVENT_PARAM";

    /**
     * Public action for a converted rule event; the payload is under RULE_EVENT_PARAM and the
     * device ID is under RULE_EVENTID_PARAM.
     */
    public static final String RULE_EVENT_BROADCAST =
            "com.huawei.smarthome.service.event.InnerEventApi.RULE_EVENT_BROADCAST";

    public static final String RULE_EVENT_PARAM = "com.huawei.smarthome.service.event.InnerEventApi.RULE_EVENT_PARAM";

    public static final String RULE_EVENTID_PARAM =
            "com.huawei.smarthome.service.event.InnerEventApi.RULE_EVENTID_PARAM";

    /**
     * Incoming action for a raw recording record, handled by mNewRecordingDeviceEventReceiver.
     */
    private static final String RECORDING_DEVICE_EVENT_BROADCAST =
            "com.huawei.smarthome.service.event.EventUtil.RECORDING_DEVICE_EVENT_BROADCAST";

    /**
     * Only stamped as an event type on recording records; neither converter compares a trigger
     * type against this value.
     */
    private static final String TYPE_RECORDING = "recording";

    private static final String RECORDING_DEVICE_EVENT_PARAM =
            "com.huawei.smarthome.service.event.EventUtil.RECORDING_DEVICE_EVENT_PARAM";

    /**
     * Public action for a converted recording event, with the device ID under
     * RECORDING_EVENTID_PARAM.
     */
    public static final String RECORDING_EVENT_BROADCAST =
            "com.huawei.smarthome.service.event.InnerEventApi.RECORDING_EVENT_BROADCAST";

    public static final String RECORDING_EVENT_PARAM =
            "com.huawei.smarthome.service.event.InnerEventApi.RECORDING_EVENT_PARAM";

    public static final String RECORDING_EVENTID_PARAM =
            "com.huawei.smarthome.service.event.InnerEventApi.RECORDING_EVENTID_PARAM";

    private static final String EVENT_OLD_INTERFACE_CONFIGURE_VALUE = "false";

    /**
     * Application context kept by init. While it is null the class counts as not initialised, so
     * init proceeds; destroy sets it back to null so that init can run again. Every Task and every
     * RecordReslut is given this context.
     */
    static Context mContext;

    /**
     * Event service looked up in init. Every synchronous query, configNotifySetting, and the rule
     * branch of the everything-event converter call it, so those paths need init first. destroy
     * does not clear it.
     */
    static EventService mEventService;

    public static void init(Context context) {

        // Once mContext is set, repeated init calls do nothing, so no receiver is registered twice
        // before destroy.
        if (null != mContext) {
            LogUtil.d(TAG, "init invoked null != mContext already initialized");
            return;
        }

        // The application context is stored instead of the caller's context, so the static field
        // does not hold on to a shorter-lived context.
        mContext = context.getApplicationContext();

        // One receiver is registered for each raw record kind. Each receiver converts its record
        // and rebroadcasts it on the same local bus.
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mNewDeviceEventReceiver,
                        new IntentFilter(DEVICE_EVENT_BROADCAST));
        // 注册录像事件的监听
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mNewRecordingDeviceEventReceiver,
                        new IntentFilter(RECORDING_DEVICE_EVENT_BROADCAST));
        // 注册规则执行的监听
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mNewRuleDeviceEventReceiver,
                        new IntentFilter(RULE_DEVICE_EVENT_BROADCAST));
        // The service is fetched by the name "Event" and cast to EventService. The query methods
        // can only work if this yields a service object.
        mEventService = (EventService) ServiceManager.getInstance().getService("Event");

    }

    /**
     * Unregisters the same three receiver instances that init registered. It uses mContext to
     * reach the broadcast manager, so it expects init to have run.
     */
    public static void destroy() {
        LogUtil.d(TAG, "destroy invoked.....");
        // 注销监听
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mNewDeviceEventReceiver);
        // 注销监听
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mNewRecordingDeviceEventReceiver);
        // 注销监听
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mNewRuleDeviceEventReceiver);
        // Clearing the context reopens init's guard; mEventService keeps its value until the next
        // init replaces it.
        mContext = null;
    }

    /**
     * Fetches one everything-event asynchronously. The proxy builds the task description, the Task
     * runs it with the stored context, and the result goes through the same converter as the list
     * query, so the listener receives the same Event subclass the list would contain.
     */
    public static void queryEverythingEventByEventId(final String eventId, final ResultsListener<Event> listener) {

        LogUtil.d(TAG, "queryEverythingEventByEventId invoked.....");

        // Without a listener no result could be delivered, so the method returns before any
        // request is built.
        if (null == listener) {
            LogUtil.d(TAG, "queryEverythingEventByEventId null == listener");
            return;
        }

        // The proxy is taken from ProxyManager by the numeric key 1 and cast to EventServiceProxy;
        // if that key maps to a proxy of another type, the cast throws ClassCastException.
        EventServiceProxy eventServiceProxy =
                (EventServiceProxy) ProxyManager.getInstance().getServiceProxy(1);
        TaskInfoEntity taskInfoEntity = eventServiceProxy.queryEverythingEventByEventId(eventId);

        new Task<EveryThingEvent>(taskInfoEntity, mContext) {
            @Override
            protected void onSuccess(int statusCode, EveryThingEvent response) {
                LogUtil.d(TAG, "queryEverythingEventByEventId onSuccess");

                // The single response is wrapped in a list only so that
                // changeEveryThingEventDataStructure can be reused. That converter skips a null
                // entry.
                List<EveryThingEvent> everyThingEvents = new ArrayList<>();
                everyThingEvents.add(response);
                List<Event> eventList = changeEveryThingEventDataStructure(everyThingEvents);

                // A null response converts to an empty list. In that case the method returns here,
                // and the listener hears nothing: neither onSuccess nor the error path runs.
                if (eventList.isEmpty()) {
                    return;
                }

                Event event = eventList.get(0);
                listener.onSuccess(event);
            }

            @Override
            protected void onError(int errorCode, TaskError error) {
                LogUtil.d(TAG,"InnerEventApiqueryEverythingEventByEventId onError errorCode: ..." + errorCode +
                        "TaskError: " + error);
                // Reporting the error to the listener is handed to SysApi.onTaskError, together
                // with the code and the TaskError.
                SysApi.onTaskError(errorCode, error, listener);
            }
        }.start(TAG);

    }

    /**
     * Changes notification settings asynchronously. body and method go unchanged to the service's
     * configNotification, and the resulting list of settings is passed straight to the listener
     * with no conversion.
     */
    public static void configNotifySetting(final String body, final int method,
            final ResultsListener<List<NotificationSetting>> listener) {

        LogUtil.d(TAG, "configNotifySetting invoked.....");

        if (null == listener) {
            LogUtil.d(TAG, "configNotifySetting null == listener");
            return;
        }

        // mEventService is only set by init, so this call needs init to have run.
        TaskInfoEntity taskInfoEntity = mEventService.configNotification(body, method);

        new Task<List<NotificationSetting>>(taskInfoEntity, mContext) {
            @Override
            protected void onSuccess(int statusCode, List<NotificationSetting> response) {
                LogUtil.d(TAG, "InnerEventApiconfigNotifySetting onSuccess");
                listener.onSuccess(response);
            }

            @Override
            protected void onError(int errorCode, TaskError error) {
                LogUtil.d(TAG,"InnerEventApiconfigNotifySetting onError errorCode: ..." + errorCode +
                        "TaskError: " + error);
                SysApi.onTaskError(errorCode, error, listener);
            }
        }.start(TAG);

    }

    /**
     * Synchronous: reads every everything-event from the service on the calling thread and
     * converts it. A null list from the service becomes an empty result.
     */
    public static List<Event> queryEverythingEventList() {
        LogUtil.d(TAG, "queryEverythingEventList had invoked...");
        List<EveryThingEvent> eveyEveryThingEvents = mEventService.queryEverythingEventList();
        return changeEveryThingEventDataStructure(eveyEveryThingEvents);
    }

    /**
     * Returns the service's settings list as it is; unlike the event queries, nothing is
     * converted.
     */
    public static List<NotificationSetting> queryNotificationSettingList() {
        LogUtil.d(TAG, "queryNotificationSettingList had invoked...");
        return mEventService.queryNotificationSettingList();
    }

    /**
     * Hands the IDs straight to the service; nothing is checked or returned here.
     */
    public static void deleteEventByIds(List<String> eventIds) {
        LogUtil.d(TAG, "queryNotificationSettingList had invoked...");
        mEventService.deleteEventByIds(eventIds);
    }

    /**
     * Reads one device's rule records, stamps each as "rule", and collects them as the base record
     * type so that the shared device converter can take them.
     */
    public static List<Event> queryRuleDeviceEventList(String deviceId) {
        LogUtil.d(TAG, "queryRuleDeviceEventList had invoked...");
        List<DeviceRuleEvent> ruleDeviceEvents =
                mEventService.queryRuleDeviceEventList(deviceId);
        List<com.huawei.smarthome.service.base.db.bean.DeviceEvent> deviceEventList = new ArrayList<>();
        for (DeviceRuleEvent ruleDeviceEvent : ruleDeviceEvents) {
            // This changes the event type on the service's own objects. The converter branches on
            // trigger type, so the stamp does not choose the branch.
            ruleDeviceEvent.setEventType(TYPE_RULE);
            deviceEventList.add(ruleDeviceEvent);
        }

        return changeDeviceEventDataStructure(deviceEventList);
    }

    /**
     * Same flow as queryRuleDeviceEventList, applied to recording records.
     */
    public static List<Event> queryRecordDeviceEventList(String deviceId) {
        LogUtil.d(TAG, "queryRecordDeviceEventList had invoked...");
        List<DeviceRecordingEvent> recordingEvents =
                mEventService.queryRecordDeviceEventList(deviceId);
        List<com.huawei.smarthome.service.base.db.bean.DeviceEvent> deviceEventList = new ArrayList<>();
        for (DeviceRecordingEvent recordingEvent : recordingEvents) {
            // Each record is stamped "recording", but its trigger type still decides the result: a
            // "manual recording" trigger gives a ManualRecordingEvent, and an unmatched trigger
            // gives a DeviceEvent.
            recordingEvent.setEventType(TYPE_RECORDING);
            deviceEventList.add(recordingEvent);
        }

        return changeDeviceEventDataStructure(deviceEventList);
    }

    /**
     * The service already returns base records, so they go to the converter without any stamping.
     */
    public static List<Event> queryDeviceEventList(String deviceId) {
        LogUtil.d(TAG, "queryDeviceEventList had invoked...");
        List<com.huawei.smarthome.service.base.db.bean.DeviceEvent> deviceEvents =
                mEventService.queryDeviceEventList(deviceId);
        return changeDeviceEventDataStructure(deviceEvents);
    }

    /**
     * Converts everything-event records, whose model is already an object, into Event subclasses.
     * The trigger type picks the subclass, and the matching fill method copies fields from the
     * model. A null list yields an empty list and null entries are skipped, so the result can be
     * shorter than the input.
     */
    private static List<Event> changeEveryThingEventDataStructure(List<EveryThingEvent> response) {
        LogUtil.d(TAG, "InnerEventApichangeEveryThingEventDataStructure...");
        List<Event> resultList = new ArrayList<>();
        if (null == response) {
            return resultList;
        }

        for (EveryThingEvent everyThingEvent : response) {
            if (null == everyThingEvent) {
                continue;
            }

            String triggerType = everyThingEvent.getTriggerType();
            // For "rule", service config 0 decides which subclass is built. Boolean.parseBoolean
            // is true only for "true" in any letter case, so null or any other text leads to the
            // RuleEvent branch.
            if (TYPE_RULE.equals(triggerType)) {
                LogUtil.d(TAG, "InnerEventApitriggerType = rule");
                if (Boolean.parseBoolean(mEventService.getConfig(0))) {
                    // Each branch casts getEventModel to the entity type for its trigger type. A
                    // model of another class throws ClassCastException. A null model passes the
                    // cast, and the fill method then leaves the event as constructed.
                    RegularEventEntity regularEventEntity =
                            (RegularEventEntity) everyThingEvent.getEventModel();


                    RegularEvent event = new RegularEvent(everyThingEvent);
                    event.setTriggerId(everyThingEvent.getTriggerId());
                    fillRegularEventData(event, regularEventEntity);
                    // 新增规则执行事件
                    resultList.add(event);
                } else {
                    // RuleEvent gets the fuller copy done by fillRuleEventData: timer, actions,
                    // conditions, notifications and time zone.
                    RuleEventEntity ruleEventEntity = (RuleEventEntity) everyThingEvent.getEventModel();
                    RuleEvent event = new RuleEvent(everyThingEvent);
                    event.setTriggerId(everyThingEvent.getTriggerId());
                    fillRuleEventData(event, ruleEventEntity);
                    // 新增规则执行事件
                    resultList.add(event);
                }
            } else if ("rule alteration".equals(triggerType)) {
                LogUtil.d(TAG, "InnerEventApitriggerType = rule alteration");
                RuleChangeEventEntity ruleChangeEventEntity =
                        (RuleChangeEventEntity) everyThingEvent.getEventModel();
                RuleAlterationEvent alterationEvent = new RuleAlterationEvent(everyThingEvent);
                alterationEvent.setTriggerId(everyThingEvent.getTriggerId());
                fillRuleAlterationEventData(alterationEvent, ruleChangeEventEntity);
                // 新增规则更改事件
                resultList.add(alterationEvent);
            } else if ("manual recording".equals(triggerType)) {
                LogUtil.d(TAG, "InnerEventApitriggerType = manual recording");
                ManualEventEntity manualEventEntity = (ManualEventEntity) everyThingEvent.getEventModel();
                ManualRecordingEvent recordingEvent = new ManualRecordingEvent(everyThingEvent);
                recordingEvent.setTriggerId(everyThingEvent.getTriggerId());
                fillManualRecordingEventData(recordingEvent, manualEventEntity);
                resultList.add(recordingEvent);
            } else if ("storage".equals(triggerType)) {
                LogUtil.d(TAG, "InnerEventApitriggerType = storage");
                StorageEventEntity storageEventEntity = (StorageEventEntity) everyThingEvent.getEventModel();
                StorageEvent storageEvent = new StorageEvent(everyThingEvent);
                storageEvent.setTriggerId(everyThingEvent.getTriggerId());
                fillStorageEventData(storageEvent, storageEventEntity);
                // 新增存储事件
                resultList.add(storageEvent);
            } else if ("dmUpgrade".equals(triggerType)) {
                LogUtil.d(TAG, "InnerEventApitriggerType = dmUpgrade");
                SensorUpgradeEventEntity sensorUpgradeEventEntity =
                        (SensorUpgradeEventEntity) everyThingEvent.getEventModel();
                DeviceUpgradeEvent deviceUpgradeEvent = new DeviceUpgradeEvent(everyThingEvent);
                deviceUpgradeEvent.setTriggerId(everyThingEvent.getTriggerId());
                fillDeviceUpgradeEventData(deviceUpgradeEvent, sensorUpgradeEventEntity);
                resultList.add(deviceUpgradeEvent);
            } else {
                LogUtil.d(TAG, "InnerEventApitriggerType = device");
                SensorEventEntity sensorEventEntity = (SensorEventEntity) everyThingEvent.getEventModel();
                DeviceEvent event = new DeviceEvent(everyThingEvent);
                event.setTriggerId(everyThingEvent.getTriggerId());
                fillDeviceEventData(event, sensorEventEntity);
                // 新增设备事件
                resultList.add(event);
            }
        }

        return resultList;
    }

    /**
     * Converts stored device records whose model is a JSON string in eventObject; fastjson parses
     * the string into the entity for the record's trigger type. Unlike the everything-event
     * converter, "rule" always yields a RegularEvent, and "storage" and "rule alteration" fall
     * through to DeviceEvent. The list and its entries must be non-null. Each input adds exactly
     * one event, which the receivers rely on when they read index 0.
     */
    private static List<Event> changeDeviceEventDataStructure(
            List<com.huawei.smarthome.service.base.db.bean.DeviceEvent> response) {
        List<Event> deviceEventList = new ArrayList<>();

        for (com.huawei.smarthome.service.base.db.bean.DeviceEvent deviceEvent : response) {
            String eventObject = deviceEvent.getEventObject();
            String triggerType = deviceEvent.getTriggerType();
            if (TYPE_RULE.equals(triggerType)) {
                // When parsing yields no entity, fillRegularEventData returns early, and only the
                // fields set by the constructor and the trigger ID remain.
                RegularEventEntity ruleEventEntity = JSON.parseObject(eventObject,
                        RegularEventEntity.class);
                RegularEvent event = new RegularEvent(deviceEvent);
                event.setTriggerId(deviceEvent.getTriggerId());
                fillRegularEventData(event, ruleEventEntity);
                deviceEventList.add(event);
            } else if ("dmUpgrade".equals(triggerType)) {
                SensorUpgradeEventEntity sensorUpgradeEventEntity =
                        JSON.parseObject(eventObject, SensorUpgradeEventEntity.class);
                DeviceUpgradeEvent deviceUpgradeEvent = new DeviceUpgradeEvent(deviceEvent);
                deviceUpgradeEvent.setTriggerId(deviceEvent.getTriggerId());
                fillDeviceUpgradeEventData(deviceUpgradeEvent, sensorUpgradeEventEntity);
                deviceEventList.add(deviceUpgradeEvent);
            } else if ("manual recording".equals(triggerType)) {
                ManualEventEntity manualEventEntity = JSON.parseObject(eventObject, ManualEventEntity.class);
                ManualRecordingEvent manualRecordingEvent = new ManualRecordingEvent(deviceEvent);
                manualRecordingEvent.setTriggerId(deviceEvent.getTriggerId());
                fillManualRecordingEventData(manualRecordingEvent, manualEventEntity);
                deviceEventList.add(manualRecordingEvent);
            } else {
                SensorEventEntity sensorEventEntity = JSON.parseObject(eventObject, SensorEventEntity.class);
                DeviceEvent event = new DeviceEvent(deviceEvent);
                event.setTriggerId(deviceEvent.getTriggerId());
                fillDeviceEventData(event, sensorEventEntity);
                deviceEventList.add(event);
            }
        }

        return deviceEventList;
    }

    /**
     * Copies a rule-execution summary. The entity's action results and reasons become the event's
     * actions and conditions as they are, with no copy of each item. A null entity leaves the
     * event as constructed.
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
     * Builds a RuleEvent from its entity: scalar fields are copied, and each nested list is
     * rebuilt into the app-facing types with null items dropped. A null timer, action list,
     * condition list or notification block leaves that field unset rather than empty.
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
            // The timer is copied into a new RuleEventTimer, so later changes to the entity's
            // timer do not reach the event.
            event.setTimer(new RuleEventTimer(timer.getStartTime(), timer.getEndTime(), timer.getType(),
                    timer.getTime(), timer.getWeekDays(), timer.getRegularityLen()));
        }

        List<RuleActionEvent> actions = ruleEventEntity.getActions();
        if (null != actions) {
            List<RuleEventAction> newActions = new ArrayList<>();
            for (RuleActionEvent actionEvent : actions) {
                if (null != actionEvent) {

                    // Each action is turned into text with toString and parsed again as a
                    // RuleEventAction. This only works if RuleActionEvent.toString produces JSON
                    // whose field names match RuleEventAction.
                    RuleEventAction ruleEventAction = JSON.parseObject(actionEvent.toString(), RuleEventAction.class);

                    // Data that is present is written out and parsed again below, so the new
                    // action holds its own JSONObject, separate from the one inside
                    // ruleEventAction.
                    JSONObject actionData = ruleEventAction.getData();
                    // An action without data is kept with null data.
                    JSONObject data = (actionData == null) ? null : JSON.parseObject(actionData.toString());
                    RuleEventAction newActionEvent =
                            new RuleEventAction(ruleEventAction.getAction(), ruleEventAction.getActionId(),
                                    ruleEventAction.getResult(), ruleEventAction.getDeviceType(),
                                    ruleEventAction.getDeviceName(), ruleEventAction.getEventType(),
                                    ruleEventAction.getStartTime(), data);
                    newActions.add(newActionEvent);
                }
            }

            event.setActions(newActions);
        }

        List<RuleConditionEvent> conditions = ruleEventEntity.getConditions();
        if (null != conditions) {
            List<RuleEventCondition> newConditions = new ArrayList<>();
            for (RuleConditionEvent condition : conditions) {
                if (null != condition) {
                    // Conditions are copied one field at a time. A field added to
                    // RuleConditionEvent is not carried over unless a matching setter call is
                    // added here.
                    RuleEventCondition newCondition = new RuleEventCondition();
                    newCondition.setDeviceId(condition.getDeviceId());
                    newCondition.setDeviceName(condition.getDeviceName());
                    newCondition.setDeviceType(condition.getDeviceType());
                    newCondition.setSatisfactionTime(condition.getSatisfactionTime());
                    newCondition.setProperty(condition.getProperty());
                    newCondition.setRightValue(condition.getRightValue());
                    newCondition.setOperator(condition.getOperator());
                    newCondition.setServiceId(condition.getServiceId());
                    newCondition.setDuration(condition.getDuration());
                    newConditions.add(newCondition);
                }
            }

            event.setConditions(newConditions);
        }

        RuleEventNotifications notifications = ruleEventEntity.getNotifications();
        if (null != notifications) {
            // SMS and email results are copied separately. A missing list becomes an empty one, so
            // a notifications block that exists always produces both lists, though either may be
            // empty.
            List<RuleEventNotificationsSMSResult> smsResults = notifications.getSmsResult();
            List<EventNotificationSms> newSmsResults = new ArrayList<>();
            EventNotificationSms newSms = null;
            if (null != smsResults) {
                for (RuleEventNotificationsSMSResult sms : smsResults) {
                    if (null != sms) {
                        newSms = new EventNotificationSms(sms.getPhone(), sms.getResult());
                        newSmsResults.add(newSms);
                    }
                }
            }

            List<RuleEventNotificationsEmailResult> emailResults = notifications.getEmailResult();
            List<EventNotificationEmail> newEmailResults = new ArrayList<>();
            EventNotificationEmail newEmail = null;
            if (null != emailResults) {
                for (RuleEventNotificationsEmailResult email : emailResults) {
                    if (null != email) {
                        newEmail = new EventNotificationEmail(email.getEmail(), email.getResult());
                        newEmailResults.add(newEmail);
                    }
                }
            }

            RuleEventNotification newNotification = new RuleEventNotification(newSmsResults, newEmailResults);
            event.setNotifications(newNotification);
        }

        // The time zone is copied whenever the entity exists, even when every nested block was
        // missing.
        event.setTimezoneID(ruleEventEntity.getTimezoneID());
    }

    /**
     * Copies the rule-change fields one to one (event type, user, scene, operation and result); a
     * null entity leaves the event as constructed.
     */
    private static void fillRuleAlterationEventData(RuleAlterationEvent alterationEvent,
            RuleChangeEventEntity ruleChangeEventEntity) {
        if (null == ruleChangeEventEntity) {
            return;
        }

        alterationEvent.setEventType(ruleChangeEventEntity.getEventType());
        alterationEvent.setUserName(ruleChangeEventEntity.getUserName());
        alterationEvent.setSceneId(ruleChangeEventEntity.getSceneId());
        alterationEvent.setSceneName(ruleChangeEventEntity.getSceneName());
        alterationEvent.setOptName(ruleChangeEventEntity.getOptName());
        alterationEvent.setOptResult(ruleChangeEventEntity.getOptResult());
    }

    /**
     * Copies the device identity and start time, then parses the entity's data string into
     * recording details.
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
        LogUtil.d(TAG, "data---> manualEventEntity.getData");
        // The data field is a JSON string. When parsing yields null, the event's data stays unset
        // and no RecordReslut is built.
        RecordingEventData data = JSON.parseObject(manualEventEntity.getData(), RecordingEventData.class);
        if (null != data) {
            LogUtil.d(TAG, data.getResult() + "," + data.getDuration() + "," + data.getFileSize());
            // RecordReslut is built with the static context, so this conversion path depends on
            // init having run.
            RecordReslut recordReslut = new RecordReslut(mContext);
            recordReslut.setResult(data.getResult());
            recordReslut.setDuration(data.getDuration());
            recordReslut.setVideoUrl(data.getVideoUrl());
            recordReslut.setFileSize(data.getFileSize());
            recordReslut.setFirstFrameUrl(data.getFirstFrameUrl());
            manualRecordingEvent.setData(recordReslut);
        }
    }

    /**
     * Copies the event type, used percentage and storage status one to one; a null entity leaves
     * the event as constructed.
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
     * Copies the device identity together with the upgrade result and time; a null entity leaves
     * the event as constructed.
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
     * Copies the device identity and event type, and parses the sensor data string into a
     * JSONObject so that listeners get structured data rather than raw text.
     */
    private static void fillDeviceEventData(DeviceEvent deviceEvent, SensorEventEntity sensorEventEntity) {
        if (null == sensorEventEntity) {
            return;
        }

        deviceEvent.setDeviceId(sensorEventEntity.getDeviceId());
        deviceEvent.setDeviceName(sensorEventEntity.getDeviceName());
        deviceEvent.setDeviceType(sensorEventEntity.getDeviceType());
        deviceEvent.setEventType(sensorEventEntity.getEventType());
        JSONObject data = JSON.parseObject(sensorEventEntity.getData());
        deviceEvent.setData(data);
        deviceEvent.setDeviceStartTime(sensorEventEntity.getStartTime());
    }

    // 注册监听方法
    private static BroadcastReceiver mNewDeviceEventReceiver = new BroadcastReceiver() {
        // Relays one raw device record from DEVICE_EVENT_BROADCAST. A missing record, or one with
        // an empty device ID, is dropped; any other is converted and rebroadcast as
        // EVENT_BROADCAST.
        @Override
        public void onReceive(Context context, Intent intent) {
            com.huawei.smarthome.service.base.db.bean.DeviceEvent deviceEvent =
                    (com.huawei.smarthome.service.base.db.bean.DeviceEvent) intent
                            .getSerializableExtra(DEVICE_EVENT_PARAM);

            if (null == deviceEvent || TextUtils.isEmpty(deviceEvent.getDeviceId())) {
                return;
            }

            List<com.huawei.smarthome.service.base.db.bean.DeviceEvent> deviceEvents = new ArrayList<>();
            deviceEvents.add(deviceEvent);

            // One input record gives exactly one converted event, so index 0 below always exists.
            List<Event> events = changeDeviceEventDataStructure(deviceEvents);

            Intent temIntent = new Intent(EVENT_BROADCAST);
            temIntent.putExtra(EVENT_PARAM, events.get(0));
            // The ID extra carries the record's device ID, so listeners can filter by device.
            temIntent.putExtra(EVENTID_PARAM, deviceEvent.getDeviceId());

            // 发送广播
            LocalBroadcastManager.getInstance(context).sendBroadcast(temIntent);
        }
    };

    // 注册监听方法
    private static BroadcastReceiver mNewRecordingDeviceEventReceiver = new BroadcastReceiver() {
        // Relays one raw recording record. It is dropped when missing or when its device ID is
        // empty; otherwise it is converted and rebroadcast as RECORDING_EVENT_BROADCAST.
        @Override
        public void onReceive(Context context, Intent intent) {
            DeviceRecordingEvent deviceRecordingEvent =
                    (DeviceRecordingEvent) intent.getSerializableExtra(RECORDING_DEVICE_EVENT_PARAM);

            if (null == deviceRecordingEvent ||
                    TextUtils.isEmpty(deviceRecordingEvent.getDeviceId())) {
                return;
            }

            // The record is stamped before conversion, as queryRecordDeviceEventList does, so live
            // and queried records match; the subclass still follows the trigger type.
            deviceRecordingEvent.setEventType(TYPE_RECORDING);

            List<com.huawei.smarthome.service.base.db.bean.DeviceEvent> deviceEvents = new ArrayList<>();
            deviceEvents.add(deviceRecordingEvent);

            List<Event> events = changeDeviceEventDataStructure(deviceEvents);

            Intent temIntent = new Intent(RECORDING_EVENT_BROADCAST);
            temIntent.putExtra(RECORDING_EVENT_PARAM, events.get(0));
            temIntent.putExtra(RECORDING_EVENTID_PARAM, deviceRecordingEvent.getDeviceId());

            // 发送广播
            LocalBroadcastManager.getInstance(context).sendBroadcast(temIntent);
        }
    };

    // 注册监听方法
    private static BroadcastReceiver mNewRuleDeviceEventReceiver = new BroadcastReceiver() {
       // Relays one raw rule record. It is dropped when missing or when its device ID is empty;
       // otherwise it is converted and rebroadcast as RULE_EVENT_BROADCAST.
       @Override
       public void onReceive(Context context, Intent intent) {
           DeviceRuleEvent deviceRuleEvent =
                   (DeviceRuleEvent) intent.getSerializableExtra(RULE_DEVICE_EVENT_PARAM);

           if (null == deviceRuleEvent || TextUtils.isEmpty(deviceRuleEvent.getDeviceId())) {
               return;
           }

           // Stamped as "rule" to match queryRuleDeviceEventList; the converter reaches its
           // RegularEvent branch only if the trigger type is also "rule".
           deviceRuleEvent.setEventType(TYPE_RULE);

           List<com.huawei.smarthome.service.base.db.bean.DeviceEvent> deviceEvents = new ArrayList<>();
           deviceEvents.add(deviceRuleEvent);

           List<Event> events = changeDeviceEventDataStructure(deviceEvents);

           Intent temIntent = new Intent(RULE_EVENT_BROADCAST);
           temIntent.putExtra(RULE_EVENT_PARAM, events.get(0));
           temIntent.putExtra(RULE_EVENTID_PARAM, deviceRuleEvent.getDeviceId());

           // 发送广播
           LocalBroadcastManager.getInstance(context).sendBroadcast(temIntent);
       }
    };
}
