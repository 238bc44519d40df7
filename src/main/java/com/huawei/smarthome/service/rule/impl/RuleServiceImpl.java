/*
 * Serves the automation rules of the current home from the cloud and keeps their cloud JSON in the
 * local "rule" table. Each remote task sends a body that always carries homeId through HttpUtil,
 * writes the returned rule JSON through store, and turns it into a Rule with toRule. The local
 * reads run the same toRule over the stored JSON, so both paths give the same Rule shape. Create,
 * update and delete post their EventBus event only after the store has changed. init's MQTT
 * handler removes rules deleted elsewhere and forwards other users' changes.
 */
package com.huawei.smarthome.service.rule.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.base.db.DatabaseHelper;
import com.huawei.smarthome.service.base.db.bean.Device;
import com.huawei.smarthome.service.base.db.bean.DeviceCapabilityService;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.utils.HttpUtil;
import com.huawei.smarthome.service.device.itf.DeviceService;
import com.huawei.smarthome.service.rule.bean.Rule;
import com.huawei.smarthome.service.rule.bean.RuleAction;
import com.huawei.smarthome.service.rule.bean.RuleActiveBodyEntity;
import com.huawei.smarthome.service.rule.bean.RuleCycleTimerCondition;
import com.huawei.smarthome.service.rule.bean.RuleDailyTimerCondition;
import com.huawei.smarthome.service.rule.bean.RuleDeviceDataCondition;
import com.huawei.smarthome.service.rule.bean.RuleInteractiveNA;
import com.huawei.smarthome.service.rule.bean.RuleMqttBodyMultiUser;
import com.huawei.smarthome.service.rule.bean.RuleNotification;
import com.huawei.smarthome.service.rule.bean.RuleResponseEntity;
import com.huawei.smarthome.service.rule.bean.RuleTimeRange;
import com.huawei.smarthome.service.rule.event.EventCreateRuleDone;
import com.huawei.smarthome.service.rule.event.EventDeleteRuleDone;
import com.huawei.smarthome.service.rule.event.EventEditRuleDone;
import com.huawei.smarthome.service.rule.itf.RuleActionable;
import com.huawei.smarthome.service.rule.itf.RuleConditionable;
import com.huawei.smarthome.service.rule.itf.RuleService;
import com.huawei.smarthome.service.user.impl.MqttPushClient;
import com.huawei.smarthome.service.user.itf.UserService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rule service. The cloud keeps a rule in its own shape (RuleInteractiveNA), as does the local
 * store; each read turns it into the service Rule: device commands into flat RuleActions, SMS,
 * EMAIL and PUSH actions into the notifications of their account, and the conditions into the
 * API's shapes, with the device data condition's service type from the device.
 */
public class RuleServiceImpl implements RuleService {
    /**
     * The status values sent to /rule/status and written into the stored JSON.
     */
    private static final String STATUS_ACTIVE = "ACTIVE";

    private static final String STATUS_INACTIVE = "INACTIVE";

    /**
     * The notifyType a ruleChanged push uses for a deletion.
     */
    private static final int NOTIFY_DELETED = 2;

    @Override
    public void init(Context context) {
        // Handles "ruleChanged" pushes; init has to run before such pushes reach this service.
        MqttPushClient.register("ruleChanged", body -> {
            UserService userService = (UserService) ServiceManager.getInstance().getService("User");
            // The local row is removed for any deletion, including ones this user made, so the
            // store follows the cloud either way.
            if (body.getIntValue("notifyType") == NOTIFY_DELETED) {
                deleteStored(body.getIntValue("sceneId"));
            }
            // Only changes by another account are posted as RuleMqttBodyMultiUser; this user's own
            // changes already post their Event*Done.
            if (!userService.getCurrentUserAccount().equals(body.getString("operator"))) {
                EventBus.getDefault().post(body.toJavaObject(RuleMqttBodyMultiUser.class));
            }
        });
    }

    @Override
    public TaskInfoEntity createRule(RuleInteractiveNA rule) {
        // The work runs only when the TaskInfoEntity runs it; the event follows the stored rule.
        return new TaskInfoEntity(() -> {
            Rule created = store(HttpUtil.request("POST", "/rule/create", body("rule", rule)).getJSONObject("rule"));
            EventBus.getDefault().post(new EventCreateRuleDone(created));
            return created;
        });
    }

    @Override
    public TaskInfoEntity updateRule(RuleInteractiveNA rule) {
        return new TaskInfoEntity(() -> {
            Rule updated = store(HttpUtil.request("POST", "/rule/update", body("rule", rule)).getJSONObject("rule"));
            EventBus.getDefault().post(new EventEditRuleDone(updated));
            return updated;
        });
    }

    @Override
    public TaskInfoEntity queryRule() {
        return new TaskInfoEntity(() -> {
            // The home id is read again below, so both calls must see the same current home.
            List<JSONObject> rules = HttpUtil.request("GET", "/rules?homeId=" + getHomeId(), null)
                    .getJSONArray("rules").toJavaList(JSONObject.class);
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (null != db) {
                // Clears the home's rows before writing the fresh list, so rules removed in the
                // cloud do not survive in the store.
                db.delete("rule", "homeId = ?", new String[] {String.valueOf(getHomeId())});
            }
            List<Rule> result = new ArrayList<>();
            // The result keeps the cloud's order, and each rule is stored as it is converted.
            for (JSONObject rule : rules) {
                result.add(store(rule));
            }
            return result;
        });
    }

    @Override
    public TaskInfoEntity queryRuleById(int ruleId) {
        // Refreshes the stored copy of this one rule as a side effect.
        return new TaskInfoEntity(() -> store(HttpUtil.request("POST", "/rule/query", body("ruleId", ruleId))
                .getJSONObject("rule")));
    }

    @Override
    public TaskInfoEntity activeRule(int ruleId) {
        // A single id goes through the batch path as a one-element list.
        return setStatus(Collections.singletonList(ruleId), STATUS_ACTIVE);
    }

    @Override
    public TaskInfoEntity inactiveRule(int ruleId) {
        return setStatus(Collections.singletonList(ruleId), STATUS_INACTIVE);
    }

    @Override
    public TaskInfoEntity batchActiveRule(List<Integer> ruleIds) {
        return setStatus(ruleIds, STATUS_ACTIVE);
    }

    @Override
    public TaskInfoEntity batchInactiveRule(List<Integer> ruleIds) {
        return setStatus(ruleIds, STATUS_INACTIVE);
    }

    @Override
    public TaskInfoEntity runRule(int ruleId) {
        // Nothing is stored; the task gives the cloud's responses as RuleResponseEntity objects.
        return new TaskInfoEntity(() -> HttpUtil.request("POST", "/rule/run", body("ruleId", ruleId))
                .getJSONArray("responses").toJavaList(RuleResponseEntity.class));
    }

    @Override
    public TaskInfoEntity deleteRule(int ruleId) {
        return new TaskInfoEntity(() -> {
            HttpUtil.request("POST", "/rule/delete", body("ruleId", ruleId));
            // The local row goes only after the request call returns, and listeners of the event
            // then no longer find the rule in the store.
            deleteStored(ruleId);
            EventBus.getDefault().post(new EventDeleteRuleDone(ruleId));
            return ruleId;
        });
    }

    @Override
    public List<Rule> queryRulesFromDB() {
        List<Rule> rules = new ArrayList<>();
        // Reads by the current home id, so rules stored under another home are not returned.
        for (JSONObject rule : readStored("homeId = ?", String.valueOf(getHomeId()))) {
            rules.add(toRule(rule));
        }
        return rules;
    }

    @Override
    public Rule queryRuleByIdFromBD(int ruleId) {
        List<JSONObject> rules = readStored("ruleId = ?", String.valueOf(ruleId));
        // An unknown id gives a new Rule rather than null, so callers must check its fields.
        return rules.isEmpty() ? new Rule() : toRule(rules.get(0));
    }

    /**
     * Sends every id with the one status, then mirrors the status into each stored rule.
     */
    private TaskInfoEntity setStatus(List<Integer> ruleIds, String status) {
        return new TaskInfoEntity(() -> {
            JSONObject body = body("ruleIds", ruleIds);
            body.put("status", status);
            RuleActiveBodyEntity changed = HttpUtil.request("POST", "/rule/status", body)
                    .toJavaObject(RuleActiveBodyEntity.class);
            for (Integer ruleId : ruleIds) {
                // A rule missing from the store is not added; only existing rows are rewritten.
                for (JSONObject rule : readStored("ruleId = ?", String.valueOf(ruleId))) {
                    rule.put("status", status);
                    // store re-converts the rule but its result is dropped here.
                    store(rule);
                }
            }
            // The task gives the cloud's answer, not the local rows.
            return changed;
        });
    }

    /**
     * Keeps the cloud JSON as it came, under its id and the current home, and returns the
     * converted Rule even when there is no database.
     */
    private Rule store(JSONObject rule) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (null != db) {
            ContentValues values = new ContentValues();
            values.put("ruleId", rule.getIntValue("id"));
            values.put("homeId", getHomeId());
            values.put("json", rule.toJSONString());
            // CONFLICT_REPLACE makes a row that conflicts under the table's constraints replace
            // the older one instead of failing.
            db.insertWithOnConflict("rule", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        return toRule(rule);
    }

    private static void deleteStored(int ruleId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (null != db) {
            db.delete("rule", "ruleId = ?", new String[] {String.valueOf(ruleId)});
        }
    }

    /**
     * Returns the parsed JSON of matching rows ordered by ruleId, or an empty list when there is
     * no database.
     */
    private static List<JSONObject> readStored(String selection, String arg) {
        List<JSONObject> rules = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (null == db) {
            return rules;
        }
        // try-with-resources closes the cursor even when parsing throws.
        try (Cursor cursor = db.query("rule", new String[] {"json"}, selection, new String[] {arg}, null, null,
                "ruleId")) {
            while (cursor.moveToNext()) {
                rules.add(JSON.parseObject(cursor.getString(0)));
            }
        }
        return rules;
    }

    /**
     * Maps the cloud's rule JSON to a Rule: the shared fields come from fastjson, and actions and
     * conditions are rebuilt both as typed objects and as their JSON.
     */
    private Rule toRule(JSONObject na) {
        Rule rule = na.toJavaObject(Rule.class);
        List<RuleActionable> typedActions = new ArrayList<>();
        List<JSONObject> actions = new ArrayList<>();
        // LinkedHashMap keeps accounts in order of first appearance: SMS for A, PUSH for B, then
        // EMAIL for A give [A with phone and email, B with push "Y"].
        Map<String, RuleNotification> notifies = new LinkedHashMap<>();
        for (JSONObject action : list(na, "actions")) {
            String type = action.getString("type");
            if ("DEVICE_CMD".equals(type)) {
                // The command fields come from "cmd" and the device id from the action itself,
                // giving one flat RuleAction.
                RuleAction deviceAction = action.getJSONObject("cmd").toJavaObject(RuleAction.class);
                deviceAction.setDeviceId(action.getString("deviceId"));
                typedActions.add(deviceAction);
                // The JSON list mirrors the typed list one for one.
                actions.add((JSONObject) JSON.toJSON(deviceAction));
                continue;
            }
            // Any type other than DEVICE_CMD still makes an entry for its account, even when it
            // matches none of SMS, EMAIL and PUSH.
            RuleNotification notify = notifies.get(action.getString("accountId"));
            if (null == notify) {
                notify = new RuleNotification();
                notify.setAccountId(action.getString("accountId"));
                notifies.put(notify.getAccountId(), notify);
            }
            if ("SMS".equals(type)) {
                notify.setPhone(action.getString("msisdn"));
            } else if ("EMAIL".equals(type)) {
                notify.setEmail(action.getString("email"));
            } else if ("PUSH".equals(type)) {
                notify.setPush("Y");
            }
        }
        List<RuleConditionable> typedConditions = new ArrayList<>();
        List<JSONObject> conditions = new ArrayList<>();
        for (JSONObject condition : list(na, "conditions")) {
            RuleConditionable typed = toCondition(condition);
            // Conditions of an unknown type are left out of both lists.
            if (null != typed) {
                typedConditions.add(typed);
                conditions.add((JSONObject) JSON.toJSON(typed));
            }
        }
        rule.setActions(actions);
        rule.setTypedActions(typedActions);
        rule.setConditions(conditions);
        rule.setTypedConditions(typedConditions);
        rule.setNotifies(new ArrayList<>(notifies.values()));
        return rule;
    }

    /**
     * Returns a typed condition for DEVICE_DATA, DAILY_TIMER or CYCLE_TIMER, and null for any
     * other type.
     */
    private RuleConditionable toCondition(JSONObject condition) {
        String type = condition.getString("type");
        if ("DEVICE_DATA".equals(type)) {
            RuleDeviceDataCondition deviceData = condition.toJavaObject(RuleDeviceDataCondition.class);
            JSONObject deviceInfo = condition.getJSONObject("deviceInfo");
            // The limit of 2 splits at the first "/" only: "switch/on/off" gives "switch" and
            // "on/off". A path with no "/" gives one part. A missing deviceInfo or path throws
            // NullPointerException.
            String[] path = deviceInfo.getString("path").split("/", 2);
            deviceData.setDeviceId(deviceInfo.getString("deviceId"));
            deviceData.setServiceId(path[0]);
            deviceData.setProperty(path.length > 1 ? path[1] : null);
            // The service type comes from the local device list, so a device not yet loaded leaves
            // it null.
            Device device = getDeviceService().getDeviceById(deviceData.getDeviceId());
            DeviceCapabilityService service = null == device ? null : device.getService(path[0]);
            deviceData.setServiceType(null == service ? null : service.getServiceType());
            return deviceData;
        } else if ("DAILY_TIMER".equals(type)) {
            RuleDailyTimerCondition daily = new RuleDailyTimerCondition();
            daily.setType(type);
            daily.setTime(condition.getString("time"));
            daily.setDaysOfWeek(days(condition.getString("daysOfWeek")));
            return daily;
        } else if ("CYCLE_TIMER".equals(type)) {
            RuleCycleTimerCondition cycle = new RuleCycleTimerCondition();
            cycle.setType(type);
            // The cloud's "interval" becomes regularityLen, kept as a string.
            cycle.setRegularityLen(condition.getString("interval"));
            JSONObject range = condition.getJSONObject("timeRange");
            // The time range is optional; without one, the cycle condition has none.
            if (null != range) {
                RuleTimeRange timeRange = new RuleTimeRange();
                timeRange.setStartTime(range.getString("startTime"));
                timeRange.setEndTime(range.getString("endTime"));
                timeRange.setDaysOfWeek(days(range.getString("daysOfWeek")));
                cycle.setTimeRange(timeRange);
            }
            return cycle;
        }
        return null;
    }

    /**
     * "1,3,5" as [1, 3, 5]; null when there are no days.
     */
    private static List<Integer> days(String daysOfWeek) {
        // The pattern rejects empty strings, spaces and trailing commas, which all give null
        // instead of a partial list.
        if (null == daysOfWeek || !daysOfWeek.matches("\\d+(,\\d+)*")) {
            return null;
        }
        List<Integer> days = new ArrayList<>();
        for (String day : daysOfWeek.split(",")) {
            // A digit run beyond the int range throws NumberFormatException.
            days.add(Integer.valueOf(day));
        }
        return days;
    }

    private static List<JSONObject> list(JSONObject rule, String name) {
        // A missing array gives an empty list, so toRule loops safely over rules without actions
        // or conditions.
        return null == rule.getJSONArray(name) ? new ArrayList<>() : rule.getJSONArray(name).toJavaList(JSONObject.class);
    }

    /**
     * Each request body carries the current homeId next to its one named field.
     */
    private JSONObject body(String name, Object value) {
        JSONObject body = new JSONObject();
        body.put("homeId", getHomeId());
        body.put(name, value);
        return body;
    }

    private static int getHomeId() {
        // Read anew on each call, so the value follows any change of home.
        return getDeviceService().getHomeId();
    }

    private static DeviceService getDeviceService() {
        return (DeviceService) ServiceManager.getInstance().getService("Device");
    }
}
