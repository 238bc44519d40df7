package cloudstub;

import cloudstub.CloudStub.CloudError;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cloud stand-in's automation rules of each home, kept in the shape the SDK sends (actions
 * DEVICE_CMD, SMS, EMAIL and PUSH; conditions DEVICE_DATA, DAILY_TIMER and CYCLE_TIMER). It checks
 * names, ids, actions and conditions with the cloud's error codes, runs a rule's device commands on
 * the home's devices, and pushes each change to the home's members, with the account that made it.
 */
public class Rules {
    static final int ERROR_NOT_FOUND = 202204;
    static final int ERROR_NAME_EXISTED = 202205;
    static final int ERROR_INVALID_ACTION = 202210;
    static final int ERROR_NULL_ACTIONS = 202211;
    static final int ERROR_INVALID_CONDITION = 202212;
    static final int ERROR_NULL_CONDITIONS = 202213;
    static final int NOTIFY_CREATED = 1;
    static final int NOTIFY_DELETED = 2;
    static final int NOTIFY_CHANGED = 3;

    /** Home id to its rules by id. */
    public final Map<Integer, Map<Integer, JSONObject>> homes = new ConcurrentHashMap<>();

    private final CloudStub mCloud;
    private final Devices mDevices;
    private int mNextId = 1;

    Rules(CloudStub cloud, Devices devices) {
        mCloud = cloud;
        mDevices = devices;
        cloud.route("POST", "/rule/create", request -> {
            int homeId = devices.home(request);
            JSONObject rule = check(homeId, request.json().getJSONObject("rule"), 0);
            synchronized (this) {
                rule.put("id", mNextId++);
            }
            if (null == rule.getString("status")) {
                rule.put("status", "ACTIVE");
            }
            of(homeId).put(rule.getIntValue("id"), rule);
            return answer(homeId, rule, NOTIFY_CREATED, cloud.account(request));
        });
        cloud.route("POST", "/rule/update", request -> {
            int homeId = devices.home(request);
            JSONObject rule = request.json().getJSONObject("rule");
            rule(homeId, rule.getIntValue("id"));
            of(homeId).put(rule.getIntValue("id"), check(homeId, rule, rule.getIntValue("id")));
            return answer(homeId, rule, NOTIFY_CHANGED, cloud.account(request));
        });
        cloud.route("GET", "/rules", request -> {
            JSONObject answer = new JSONObject();
            answer.put("rules", new ArrayList<>(of(devices.home(request)).values()));
            return answer;
        });
        cloud.route("POST", "/rule/query", request -> {
            JSONObject answer = new JSONObject();
            answer.put("rule", rule(devices.home(request), request.json().getIntValue("ruleId")));
            return answer;
        });
        cloud.route("POST", "/rule/status", request -> {
            int homeId = devices.home(request);
            JSONObject body = request.json();
            List<JSONObject> rules = new ArrayList<>();
            for (Object ruleId : body.getJSONArray("ruleIds")) {
                rules.add(rule(homeId, (Integer) ruleId));
            }
            for (JSONObject rule : rules) {
                rule.put("status", body.getString("status"));
                push(homeId, rule.getIntValue("id"), NOTIFY_CHANGED, cloud.account(request));
            }
            body.remove("homeId");
            return body;
        });
        cloud.route("POST", "/rule/run", request -> {
            int homeId = devices.home(request);
            List<JSONObject> responses = new ArrayList<>();
            for (Object item : rule(homeId, request.json().getIntValue("ruleId")).getJSONArray("actions")) {
                JSONObject action = (JSONObject) item;
                if ("DEVICE_CMD".equals(action.getString("type"))) {
                    JSONObject cmd = action.getJSONObject("cmd");
                    JSONObject command = new JSONObject();
                    command.put("serviceId", cmd.getString("serviceId"));
                    command.put("commandName", cmd.getString("messageType"));
                    JSONArray paras = new JSONArray();
                    for (Map.Entry<String, Object> entry : new TreeMap<>(cmd.getJSONObject("messageBody")).entrySet()) {
                        JSONObject para = new JSONObject();
                        para.put("paraName", entry.getKey());
                        para.put("value", String.valueOf(entry.getValue()));
                        paras.add(para);
                    }
                    command.put("paras", paras);
                    String deviceId = action.getString("deviceId");
                    devices.run(homeId, devices.device(homeId, deviceId), command);
                    JSONObject response = new JSONObject();
                    response.put("deviceId", deviceId);
                    response.put("result", "SUCCESS");
                    responses.add(response);
                }
            }
            JSONObject rule = rule(homeId, request.json().getIntValue("ruleId"));
            List<String> deviceIds = new ArrayList<>();
            for (JSONObject response : responses) {
                deviceIds.add(response.getString("deviceId"));
            }
            JSONObject run = new JSONObject();
            run.put("name", rule.getString("name"));
            run.put("logic", "AND");
            run.put("type", "1");
            run.put("actionResults", responses);
            run.put("reasons", new ArrayList<>(java.util.Collections.singletonList(reason("run now"))));
            cloud.events.record(homeId, "rule", rule.getString("id"), deviceIds, run);
            JSONObject answer = new JSONObject();
            answer.put("responses", responses);
            return answer;
        });
        cloud.route("POST", "/rule/delete", request -> {
            int homeId = devices.home(request);
            int ruleId = request.json().getIntValue("ruleId");
            rule(homeId, ruleId);
            of(homeId).remove(ruleId);
            push(homeId, ruleId, NOTIFY_DELETED, cloud.account(request));
            return new JSONObject();
        });
    }

    public Map<Integer, JSONObject> of(int homeId) {
        return homes.computeIfAbsent(homeId, id -> new ConcurrentHashMap<>());
    }

    /** Pushes a rule change to the home's members as if the account had made it. */
    public void push(int homeId, int ruleId, int notifyType, String operator) {
        JSONObject rule = of(homeId).get(ruleId);
        JSONObject change = new JSONObject();
        change.put("eventType", new String[] {"", "created", "deleted", "changed"}[notifyType]);
        change.put("userName", operator);
        change.put("sceneId", ruleId);
        change.put("sceneName", null == rule ? null : rule.getString("name"));
        change.put("optName", new String[] {"", "create", "delete", "update"}[notifyType]);
        change.put("optResult", "SUCCESS");
        mCloud.events.record(homeId, "rule alteration", String.valueOf(ruleId), new ArrayList<>(), change);
        JSONObject body = new JSONObject();
        body.put("notifyType", notifyType);
        body.put("sceneId", ruleId);
        body.put("operator", operator);
        mDevices.push(homeId, "ruleChanged", body);
    }

    private static JSONObject reason(String text) {
        JSONObject reason = new JSONObject();
        reason.put("reason", text);
        return reason;
    }

    private JSONObject answer(int homeId, JSONObject rule, int notifyType, String operator) {
        push(homeId, rule.getIntValue("id"), notifyType, operator);
        JSONObject answer = new JSONObject();
        answer.put("rule", rule);
        return answer;
    }

    private JSONObject rule(int homeId, int ruleId) throws CloudError {
        JSONObject rule = of(homeId).get(ruleId);
        if (null == rule) {
            throw new CloudError(400, ERROR_NOT_FOUND, "no such rule");
        }
        return rule;
    }

    /** Checks a rule's name and its device actions and conditions; ruleId is 0 for a new rule. */
    private JSONObject check(int homeId, JSONObject rule, int ruleId) throws CloudError {
        for (JSONObject other : of(homeId).values()) {
            if (other.getIntValue("id") != ruleId && other.getString("name").equals(rule.getString("name"))) {
                throw new CloudError(400, ERROR_NAME_EXISTED, "name taken");
            }
        }
        JSONArray actions = rule.getJSONArray("actions");
        JSONArray conditions = rule.getJSONArray("conditions");
        if (null == actions || actions.isEmpty()) {
            throw new CloudError(400, ERROR_NULL_ACTIONS, "no actions");
        }
        if (null == conditions || conditions.isEmpty()) {
            throw new CloudError(400, ERROR_NULL_CONDITIONS, "no conditions");
        }
        for (Object action : actions) {
            String deviceId = ((JSONObject) action).getString("deviceId");
            if ("DEVICE_CMD".equals(((JSONObject) action).getString("type"))
                    && !mDevices.of(homeId).devices.containsKey(String.valueOf(deviceId))) {
                throw new CloudError(400, ERROR_INVALID_ACTION, "no such device");
            }
        }
        for (Object condition : conditions) {
            JSONObject deviceInfo = ((JSONObject) condition).getJSONObject("deviceInfo");
            if ("DEVICE_DATA".equals(((JSONObject) condition).getString("type")) && (null == deviceInfo
                    || !mDevices.of(homeId).devices.containsKey(String.valueOf(deviceInfo.getString("deviceId"))))) {
                throw new CloudError(400, ERROR_INVALID_CONDITION, "no such device");
            }
        }
        return rule;
    }
}
