package cloudstub;

import cloudstub.CloudStub.CloudError;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cloud stand-in's event history of each home, which grows from what the home does: device
 * reports, rule runs and rule changes, recordings with the storage they use, and firmware
 * upgrades. Each event is {eventId, homeId, triggerType, triggerId, startTime, deviceIds,
 * eventObject} and is pushed to the home's members as it happens. Pages are numbered from 1,
 * newest first.
 */
public class Events {
    static final int ERROR_INVALID_PARAM = 5;

    /** Home id to its events, oldest first. */
    public final Map<Integer, List<JSONObject>> homes = new ConcurrentHashMap<>();
    /** Account to its notification settings by event type. */
    public final Map<String, Map<String, JSONObject>> notificationSettings = new ConcurrentHashMap<>();

    private final Devices mDevices;
    private int mNextId = 1;

    Events(CloudStub cloud, Devices devices) {
        mDevices = devices;
        cloud.route("GET", "/events", request -> page(request, devices.home(request), null, null));
        cloud.route("GET", "/events/device", request ->
                page(request, devices.home(request), null, request.query.get("deviceId")));
        cloud.route("GET", "/events/rule", request -> page(request, devices.home(request), "rule", null));
        cloud.route("GET", "/events/recording", request ->
                page(request, devices.home(request), "manual recording", null));
        cloud.route("GET", "/event", request -> {
            for (JSONObject event : of(devices.home(request))) {
                if (event.getString("eventId").equals(request.query.get("eventId"))) {
                    JSONObject answer = new JSONObject();
                    answer.put("event", event);
                    return answer;
                }
            }
            throw new CloudError(400, ERROR_INVALID_PARAM, "no such event");
        });
        cloud.route("POST", "/events/delete", request -> {
            JSONArray eventIds = request.json().getJSONArray("eventIds");
            of(devices.home(request)).removeIf(event -> null == eventIds || eventIds.contains(event.getString("eventId")));
            return new JSONObject();
        });
        cloud.route("POST", "/events/notification", request -> {
            JSONObject body = request.json();
            Map<String, JSONObject> settings = notificationSettings.computeIfAbsent(cloud.account(request),
                    account -> new ConcurrentHashMap<>());
            if (1 == body.getIntValue("method")) {
                for (Object setting : body.getJSONArray("settings")) {
                    settings.put(((JSONObject) setting).getString("eventType"), (JSONObject) setting);
                }
            }
            JSONObject answer = new JSONObject();
            answer.put("settings", new ArrayList<>(settings.values()));
            return answer;
        });
    }

    public List<JSONObject> of(int homeId) {
        return homes.computeIfAbsent(homeId, id -> new CopyOnWriteArrayList<>());
    }

    /** Adds an event of the home and pushes it. */
    void record(int homeId, String triggerType, String triggerId, List<String> deviceIds, JSONObject content) {
        JSONObject event = new JSONObject();
        synchronized (this) {
            event.put("eventId", "event-" + mNextId++);
        }
        event.put("homeId", homeId);
        event.put("triggerType", triggerType);
        event.put("triggerId", triggerId);
        event.put("startTime", System.currentTimeMillis());
        event.put("deviceIds", deviceIds);
        event.put("eventObject", content.toJSONString());
        of(homeId).add(event);
        JSONObject push = new JSONObject();
        push.put("event", event);
        mDevices.push(homeId, "newEvent", push);
    }

    /** Adds an event of one device, with the device's name and type in its content. */
    void recordForDevice(int homeId, String triggerType, JSONObject device, JSONObject content) {
        String deviceId = device.getString("deviceId");
        content.put("deviceId", deviceId);
        content.put("deviceName", device.getJSONObject("deviceInfo").getString("name"));
        content.put("deviceType", device.getJSONObject("deviceInfo").getString("deviceType"));
        record(homeId, triggerType, deviceId, Collections.singletonList(deviceId), content);
    }

    private JSONObject page(CloudStub.Request request, int homeId, String triggerType, String deviceId) {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject event : of(homeId)) {
            if ((null == triggerType || triggerType.equals(event.getString("triggerType")))
                    && (null == deviceId || event.getJSONArray("deviceIds").contains(deviceId))) {
                events.add(0, event);
            }
        }
        int size = Integer.parseInt(request.query.getOrDefault("size", "20"));
        int from = Math.max(0, Integer.parseInt(request.query.getOrDefault("page", "1")) - 1) * size;
        JSONObject answer = new JSONObject();
        answer.put("events", events.subList(Math.min(from, events.size()), Math.min(from + size, events.size())));
        return answer;
    }
}
