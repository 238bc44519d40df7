package cloudstub;

import cloudstub.Accounts.Home;
import cloudstub.Accounts.Member;
import cloudstub.CloudStub.CloudError;
import cloudstub.CloudStub.Request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cloud stand-in's rooms and devices of each home, in the shapes the SDK reads them (a device
 * is {deviceId, gatewayId, nodeType, homeId, roomId, deviceInfo, services}), and the commands to
 * the devices, which it carries out as the devices would.
 */
public class Devices {
    static final int ERROR_INVALID_PARAM = 5;
    static final int ERROR_HOME_NOT_EXIST = 201805;
    static final int ERROR_DEVICE_NOT_FOUND = 203200;
    static final int ERROR_NAME_EXISTS = 203602;

    /** The rooms and devices of one home; the first room is its default room. */
    public static class HomeDevices {
        public final List<JSONObject> rooms = new CopyOnWriteArrayList<>();
        public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    }

    /** Runs one command to a device and gives the answer of the command request. */
    public interface CommandHandler {
        JSONObject run(int homeId, JSONObject device, JSONObject command) throws CloudError;
    }

    public final Map<Integer, HomeDevices> homes = new ConcurrentHashMap<>();
    /** The gateway config of each home, made when first asked for. */
    public final Map<Integer, JSONObject> gatewayConfigs = new ConcurrentHashMap<>();
    /** Command name to the handler that carries it out. */
    public final Map<String, CommandHandler> commands = new ConcurrentHashMap<>();

    private final CloudStub mCloud;
    private int mNextRoomId = 1;

    Devices(CloudStub cloud) {
        mCloud = cloud;
        cloud.route("GET", "/rooms", request -> list("rooms", of(home(request)).rooms));
        cloud.route("POST", "/room/create", request -> {
            JSONObject body = request.json();
            int homeId = home(request);
            of(homeId);
            return addRoom(homeId, body.getString("name"), body.getString("description"));
        });
        cloud.route("POST", "/room/update", request -> {
            JSONObject body = request.json();
            JSONObject room = room(home(request), body.getIntValue("roomId"));
            room.put("name", body.getString("name"));
            room.put("description", body.getString("description"));
            return room;
        });
        cloud.route("POST", "/room/delete", request -> {
            int homeId = home(request);
            JSONObject room = room(homeId, request.json().getIntValue("roomId"));
            HomeDevices home = of(homeId);
            if (room.getBooleanValue("defaultRoom")) {
                throw new CloudError(400, ERROR_INVALID_PARAM, "the default room stays");
            }
            home.rooms.remove(room);
            for (JSONObject device : home.devices.values()) {
                if (device.getIntValue("roomId") == room.getIntValue("roomId")) {
                    device.put("roomId", home.rooms.get(0).getIntValue("roomId"));
                }
            }
            return room;
        });
        cloud.route("GET", "/devices", request -> list("devices", new ArrayList<>(of(home(request)).devices.values())));
        cloud.route("POST", "/device/query", request -> {
            JSONObject device = (JSONObject) device(home(request), request.json().getString("deviceId")).clone();
            if (!request.json().getBooleanValue("withServices")) {
                device.remove("services");
            }
            return device;
        });
        cloud.route("POST", "/device/capabilities", request -> {
            int homeId = home(request);
            JSONArray ids = request.json().getJSONArray("deviceIds");
            List<JSONObject> capabilities = new ArrayList<>();
            for (JSONObject device : of(homeId).devices.values()) {
                if (null == ids || ids.contains(device.getString("deviceId"))) {
                    JSONObject capability = new JSONObject();
                    capability.put("deviceId", device.getString("deviceId"));
                    capability.put("services", device.get("services"));
                    capabilities.add(capability);
                }
            }
            return list("deviceCapabilities", capabilities);
        });
        cloud.route("POST", "/device/rename", request -> {
            int homeId = home(request);
            JSONObject body = request.json();
            JSONObject device = device(homeId, body.getString("deviceId"));
            for (JSONObject other : of(homeId).devices.values()) {
                if (other != device && body.getString("name").equals(other.getJSONObject("deviceInfo").getString("name"))) {
                    throw new CloudError(400, ERROR_NAME_EXISTS, "name taken");
                }
            }
            device.getJSONObject("deviceInfo").put("name", body.getString("name"));
            return device;
        });
        cloud.route("POST", "/device/rooms", request -> {
            int homeId = home(request);
            List<JSONObject> moved = new ArrayList<>();
            for (Map.Entry<String, Object> entry : request.json().getJSONObject("deviceRooms").entrySet()) {
                JSONObject device = device(homeId, entry.getKey());
                device.put("roomId", room(homeId, (Integer) entry.getValue()).getIntValue("roomId"));
                moved.add(device);
            }
            return list("devices", moved);
        });
        cloud.route("GET", "/gateway/config", request -> gatewayConfig(home(request)));
        cloud.route("POST", "/device/command", request -> {
            int homeId = home(request);
            JSONObject body = request.json();
            JSONObject device = device(homeId, body.getString("deviceId"));
            JSONObject command = body.getJSONObject("command");
            command.put("requestId", body.getString("requestId"));
            return run(homeId, device, command);
        });
    }

    /** Adds an online gateway to the owner's home, with the Discovery, Check and Remover services. */
    public JSONObject addGateway(String owner, String gatewayId) {
        return addGateway(homeId(owner), gatewayId);
    }

    JSONObject addGateway(int homeId, String gatewayId) {
        JSONObject gateway = newDevice(homeId, gatewayId, "Gateway", "GATEWAY", null);
        List<JSONObject> services = new ArrayList<>();
        services.add(service("Discovery", "DISCOVERY", "protocolType"));
        services.add(service("Check", "CHECK", "deviceId"));
        JSONObject remover = service("Remover", "REMOVE", "deviceId");
        remover.getJSONArray("commands").add(service("Remover", "REMOVE_OFFLINE", "deviceId").getJSONArray("commands").get(0));
        services.add(remover);
        gateway.put("services", services);
        of(homeId).devices.put(gatewayId, gateway);
        return gateway;
    }

    /** Adds an online sensor of the type to the owner's home, with a Switch service set by SET. */
    public JSONObject addSensor(String owner, String deviceId, String deviceType) {
        return addSensor(homeId(owner), deviceId, deviceType);
    }

    JSONObject addSensor(int homeId, String deviceId, String deviceType) {
        JSONObject sensor = newDevice(homeId, deviceId, deviceType, "SENSOR", gatewayOf(homeId));
        List<JSONObject> services = new ArrayList<>();
        services.add(service("Switch", "SET", "on"));
        sensor.put("services", services);
        of(homeId).devices.put(deviceId, sensor);
        return sensor;
    }

    int homeId(String owner) {
        return mCloud.accounts.homeOf(owner).homeId;
    }

    JSONObject gatewayConfig(int homeId) {
        return gatewayConfigs.computeIfAbsent(homeId, id -> {
            JSONObject config = JSON.parseObject("{\"videoRecordInfo\": {\"maxManualRecordingDuration\": 60, \"ruleRecordingDurations\": \"10,30,60\"},"
                    + " \"videoSRTPInfo\": {\"videoSRTPEnable\": true}, \"videoQosInfo\": ["
                    + "{\"videoQulityLevel\": 1, \"defaultVideoQulity\": false},"
                    + " {\"videoQulityLevel\": 2, \"defaultVideoQulity\": true}],"
                    + " \"turnInfo\": [{\"turnAddr\": \"127.0.0.1\", \"turnPort\": 3478, \"turnUser\": \"turn\","
                    + " \"turnPwd\": \"turn-secret\"}]}");
            JSONObject cloudInfo = new JSONObject();
            cloudInfo.put("cloudUser", "home-" + id);
            cloudInfo.put("cloudPwd", "storage-secret-" + id);
            cloudInfo.put("cloudAddr", "127.0.0.1");
            cloudInfo.put("cloudPort", mCloud.getPort());
            cloudInfo.put("cloudBucketId", "videos-" + id);
            config.put("cloudInfo", cloudInfo);
            return config;
        });
    }

    public HomeDevices of(int homeId) {
        HomeDevices home = homes.computeIfAbsent(homeId, id -> new HomeDevices());
        synchronized (home) {
            if (home.rooms.isEmpty()) {
                JSONObject room = addRoom(homeId, "Default room", "");
                room.put("defaultRoom", true);
            }
        }
        return home;
    }

    /** Pushes a message to every member of the home. */
    void push(int homeId, String type, JSONObject body) {
        mCloud.accounts.pushToHome(mCloud.accounts.homes.get(homeId), type, body);
    }

    /** The id of the home's gateway, or null. */
    String gatewayOf(int homeId) {
        for (JSONObject device : of(homeId).devices.values()) {
            if ("GATEWAY".equals(device.getString("nodeType"))) {
                return device.getString("deviceId");
            }
        }
        return null;
    }

    JSONObject newDevice(int homeId, String deviceId, String deviceType, String nodeType, String gatewayId) {
        JSONObject info = new JSONObject();
        info.put("name", deviceType + " " + deviceId);
        info.put("deviceType", deviceType);
        info.put("status", "ONLINE");
        info.put("statusDetail", "NONE");
        info.put("protocolType", "ZIGBEE");
        info.put("fwVersion", "1.0.0");
        info.put("hwVersion", "HW-A");
        JSONObject device = new JSONObject();
        device.put("deviceId", deviceId);
        device.put("gatewayId", gatewayId);
        device.put("nodeType", nodeType);
        device.put("homeId", homeId);
        device.put("roomId", of(homeId).rooms.get(0).getIntValue("roomId"));
        device.put("deviceInfo", info);
        return device;
    }

    static JSONObject service(String serviceId, String commandName, String paraName) {
        JSONObject para = new JSONObject();
        para.put("paraName", paraName);
        para.put("dataType", "string");
        JSONObject command = new JSONObject();
        command.put("serviceId", serviceId);
        command.put("commandName", commandName);
        command.put("paras", new JSONArray(new ArrayList<>(java.util.Collections.singletonList(para))));
        JSONObject service = new JSONObject();
        service.put("serviceId", serviceId);
        service.put("serviceType", serviceId);
        service.put("commands", new JSONArray(new ArrayList<>(java.util.Collections.singletonList(command))));
        return service;
    }

    JSONObject device(int homeId, String deviceId) throws CloudError {
        JSONObject device = of(homeId).devices.get(String.valueOf(deviceId));
        if (null == device) {
            throw new CloudError(400, ERROR_DEVICE_NOT_FOUND, "no such device");
        }
        return device;
    }

    /** Carries out a command to a device as the device would. */
    JSONObject run(int homeId, JSONObject device, JSONObject command) throws CloudError {
        CommandHandler handler = commands.get(command.getString("commandName"));
        return null == handler ? apply(homeId, device, command) : handler.run(homeId, device, command);
    }

    /** Sets the command's parameters as the data of the device's service and pushes the change. */
    private JSONObject apply(int homeId, JSONObject device, JSONObject command) throws CloudError {
        JSONObject data = new JSONObject();
        for (Object para : command.getJSONArray("paras")) {
            data.put(((JSONObject) para).getString("paraName"), ((JSONObject) para).getString("value"));
        }
        for (Object service : device.getJSONArray("services")) {
            if (((JSONObject) service).getString("serviceId").equals(command.getString("serviceId"))) {
                ((JSONObject) service).put("data", JSON.toJSONString(data));
                ((JSONObject) service).put("eventTime", String.valueOf(System.currentTimeMillis()));
                JSONObject push = new JSONObject();
                push.put("device", device);
                push(homeId, "deviceUpdated", push);
                JSONObject report = new JSONObject();
                report.put("eventType", "dataChanged");
                report.put("data", JSON.toJSONString(data));
                report.put("startTime", System.currentTimeMillis());
                mCloud.events.recordForDevice(homeId, "sensor", device, report);
                return new JSONObject();
            }
        }
        throw new CloudError(400, ERROR_INVALID_PARAM, "no such service");
    }

    private JSONObject addRoom(int homeId, String name, String description) {
        JSONObject room = new JSONObject();
        synchronized (this) {
            room.put("roomId", mNextRoomId++);
        }
        room.put("name", name);
        room.put("description", description);
        room.put("defaultRoom", false);
        homes.get(homeId).rooms.add(room);
        return room;
    }

    private JSONObject room(int homeId, int roomId) throws CloudError {
        for (JSONObject room : of(homeId).rooms) {
            if (room.getIntValue("roomId") == roomId) {
                return room;
            }
        }
        throw new CloudError(400, ERROR_INVALID_PARAM, "no such room");
    }

    /** The home the request names, of which its account must be a confirmed member. */
    int home(Request request) throws CloudError {
        String account = mCloud.account(request);
        String homeId = request.query.containsKey("homeId") ? request.query.get("homeId")
                : request.json().getString("homeId");
        Home home = mCloud.accounts.homes.get(Integer.valueOf(String.valueOf(homeId).replace("null", "0")));
        for (Member member : null == home ? new ArrayList<Member>() : home.members) {
            if (member.phone.equals(account) && member.confirmStatus == 0) {
                return home.homeId;
            }
        }
        throw new CloudError(400, ERROR_HOME_NOT_EXIST, "no such home");
    }

    private static JSONObject list(String name, Object list) {
        JSONObject answer = new JSONObject();
        answer.put(name, list);
        return answer;
    }
}
