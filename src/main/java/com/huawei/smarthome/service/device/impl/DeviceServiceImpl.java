/*
 * Keeps a local SQLite copy of the account's homes, rooms and devices in step with the cloud's
 * HTTP API, and answers reads from that copy. Remote operations are TaskInfoEntity lambdas that
 * call HttpUtil.request, write the reply into the home, room or device table, then post EventBus
 * events or local broadcasts. Device and room rows keep the whole object as JSON in a json column
 * beside a few key columns used for filtering, and reads parse that JSON back. Most requests and
 * reads are scoped by getHomeId, which reads the home table, so 0 is used until queryHomeInfo has
 * stored homes. init must run before anything that broadcasts, because broadcast uses the Context
 * it stores.
 */
package com.huawei.smarthome.service.device.impl;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.smarthome.service.base.db.DatabaseHelper;
import com.huawei.smarthome.service.base.db.bean.Device;
import com.huawei.smarthome.service.base.db.bean.DeviceCapabilityService;
import com.huawei.smarthome.service.base.db.bean.Home;
import com.huawei.smarthome.service.base.db.bean.Room;
import com.huawei.smarthome.service.base.db.bean.ServiceCommand;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.utils.HttpUtil;
import com.huawei.smarthome.service.device.bean.DeviceBindResponseEntity;
import com.huawei.smarthome.service.device.bean.DeviceCapabilityEntity;
import com.huawei.smarthome.service.device.bean.DeviceCapabilityResponseEntity;
import com.huawei.smarthome.service.device.bean.DiscoveryResponseEntity;
import com.huawei.smarthome.service.device.bean.LastestDeviceSummayEntity;
import com.huawei.smarthome.service.device.bean.UdsStorageInfo;
import com.huawei.smarthome.service.device.bean.DeviceCommandResponsePayload;
import com.huawei.smarthome.service.device.event.EventAddSensor;
import com.huawei.smarthome.service.device.event.EventCommandResponse;
import com.huawei.smarthome.service.device.event.EventDeleteSensor;
import com.huawei.smarthome.service.device.event.EventUpdateSensor;
import com.huawei.smarthome.service.device.itf.DeviceService;
import com.huawei.smarthome.service.device.util.DeviceProfileHelper;
import com.huawei.smarthome.service.gateway.itf.GatewayService;
import com.huawei.smarthome.service.user.impl.MqttPushClient;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The device service: the homes, rooms and devices of the account, with their copy in the local
 * store, the commands to the devices, and the devices' pushes, stored before they are posted.
 */
public class DeviceServiceImpl implements DeviceService {
    /**
     * The cloud's code for a device that does not exist.
     */
    private static final int ERROR_DEVICE_NOT_FOUND = 203200;

    /**
     * The methods of a camera's answers to a recording and to an image capture.
     */
    private static final String METHOD_VIDEO_RECORD = "VIDEO_RECORD_RSP";

    private static final String METHOD_IMAGE_CAPTURE = "IMAGE_CAPTURE_RSP";

    /**
     * Set only by init; broadcast and the push handlers send through it, so it is null until init
     * has run.
     */
    private Context mContext;

    @Override
    public synchronized void init(Context context) {
        // The application context is kept so the service does not hold a shorter-lived context
        // alive.
        mContext = context.getApplicationContext();
        // Each push handler writes the change to the local store before posting its event, so a
        // subscriber that reads the store sees the new state.
        MqttPushClient.register("deviceAdded", body -> {
            Device device = body.getObject("device", Device.class);
            saveDevice(device);
            EventBus.getDefault().post(new EventAddSensor(device, EventAddSensor.SOURCE_PUSH));
        });
        MqttPushClient.register("deviceUpdated", body -> {
            Device device = body.getObject("device", Device.class);
            saveDevice(device);
            EventBus.getDefault().post(new EventUpdateSensor(device));
        });
        MqttPushClient.register("deviceDeleted", body -> {
            List<String> deviceIds = body.getJSONArray("deviceIds").toJavaList(String.class);
            // Rows are deleted one id at a time, but the event carries the pushed list whole.
            for (String deviceId : deviceIds) {
                deleteDevice(deviceId);
            }
            EventBus.getDefault().post(new EventDeleteSensor(deviceIds));
        });
        MqttPushClient.register("gatewayBound", body -> {
            Device gateway = body.getObject("device", Device.class);
            // A bound gateway is stored, then announced twice: once with the Device under the
            // EVENT_DEVICE_BIND_DONE extra, and once as the gateway service's bind-done broadcast
            // with no extra.
            saveDevice(gateway);
            broadcast(EVENT_DEVICE_BIND_DONE, EVENT_DEVICE_BIND_DONE, gateway);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(GatewayService.EVENT_MQTT_GATEWAY_BIND_DONE));
        });
        MqttPushClient.register("commandResponse", body -> {
            DeviceCommandResponsePayload response = body.getObject("response", DeviceCommandResponsePayload.class);
            // The header method tells camera answers apart: a recording answer is broadcast whole,
            // and a capture answer is broadcast as its image URL, or as CAPTURE_IMAGE_DONE_FAILED
            // with no extra when the URL is null. Every answer, these included, is then posted as
            // EventCommandResponse.
            String method = response.getHeader().getMethod();
            if (METHOD_VIDEO_RECORD.equals(method)) {
                broadcast(RECORD_VIDEO_DONE, RECORD_VIDEO_DONE, response);
            } else if (METHOD_IMAGE_CAPTURE.equals(method) && null != response.getBody().getImageUrl()) {
                broadcast(CAPTURE_IMAGE_DONE, CAPTURE_IMAGE_DONE, response.getBody().getImageUrl());
            } else if (METHOD_IMAGE_CAPTURE.equals(method)) {
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(CAPTURE_IMAGE_DONE_FAILED));
            }
            EventBus.getDefault().post(new EventCommandResponse(response));
        });
    }

    @Override
    public TaskInfoEntity queryHomeInfo() {
        return new TaskInfoEntity(() -> {
            List<Home> homes = HttpUtil.request("GET", "/homes", null).getJSONArray("homes").toJavaList(Home.class);
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (null != db) {
                // The table is emptied and refilled from the reply, so homes the cloud no longer
                // lists vanish locally; with no database the homes are still returned, but none
                // are stored.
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

    /**
     * The home the user acts in: the first one whose membership is confirmed; 0 before any home
     * query.
     */
    @Override
    public int getHomeId() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (null == db) {
            return 0;
        }
        // Lowest confirmStatus wins, ties going to the lowest homeId; e.g. rows (7, status 1) and
        // (3, status 0) give 3, and an empty table gives 0.
        try (Cursor cursor = db.rawQuery("SELECT homeId FROM home ORDER BY confirmStatus, homeId LIMIT 1", null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    @Override
    public String getGatewayId() {
        // Walks the current home's stored devices in deviceId order and returns the id of the
        // first gateway, or null when none is stored.
        for (Device device : getAllDeviceByHomeId(getHomeId())) {
            if (device.isGateway()) {
                return device.getDeviceId();
            }
        }
        return null;
    }

    @Override
    public Device getDeviceById(String deviceId) {
        // readDevices gives an empty list for a null id or a missing database, so this returns
        // null in those cases as well.
        List<Device> devices = readDevices("deviceId = ?", deviceId);
        return devices.isEmpty() ? null : devices.get(0);
    }

    @Override
    public DeviceCapabilityService getDeviceCapabilityService(String serviceType) {
        return DeviceProfileHelper.getInstance().getCapabilityService(serviceType);
    }

    @Override
    public TaskInfoEntity sendControlCommand(String deviceId, ServiceCommand command) {
        // Delegates with a timeout of 0, which is sent to the cloud as given.
        return sendControlCommand(deviceId, command, 0);
    }

    @Override
    public TaskInfoEntity sendControlCommand(String deviceId, ServiceCommand command, int timeoutSeconds) {
        // The id is made before the task runs and is both handed to TaskInfoEntity and sent in the
        // body, so the same id links the task to the device's later pushed answer.
        String requestId = UUID.randomUUID().toString();
        return new TaskInfoEntity(requestId, () -> {
            JSONObject body = home();
            body.put("deviceId", deviceId);
            body.put("requestId", requestId);
            body.put("command", command);
            body.put("timeout", timeoutSeconds);
            JSONObject answer = HttpUtil.request("POST", "/device/command", body);
            // A reply holding discoveryTimeStamp means the command started a discovery; the task
            // then gives a DiscoveryResponseEntity with that time in place of the request id.
            return answer.containsKey("discoveryTimeStamp")
                    ? discoveryResponse(answer.getLongValue("discoveryTimeStamp")) : requestId;
        });
    }

    @Override
    public TaskInfoEntity bindDevice(String pin, int timeoutSeconds) {
        return new TaskInfoEntity(() -> {
            JSONObject body = home();
            body.put("pin", pin);
            body.put("timeout", timeoutSeconds);
            return HttpUtil.request("POST", "/device/bind", body).toJavaObject(DeviceBindResponseEntity.class);
        });
    }

    @Override
    public TaskInfoEntity getDeviceActiveStatus(String deviceId) {
        return new TaskInfoEntity(() -> {
            JSONObject body = home();
            body.put("deviceId", deviceId);
            DeviceBindResponseEntity status = HttpUtil.request("POST", "/device/activestatus", body)
                    .toJavaObject(DeviceBindResponseEntity.class);
            // For an activated device the full query, services included, runs from inside this
            // task; it stores the device and posts its add or update event before the status is
            // returned.
            if (status.isActivated()) {
                querySensorById(deviceId, true).execute();
            }
            return status;
        });
    }

    @Override
    public TaskInfoEntity querySensorById(String deviceId, boolean withServices) {
        return new TaskInfoEntity(() -> {
            JSONObject body = home();
            body.put("deviceId", deviceId);
            body.put("withServices", withServices);
            Device device;
            try {
                device = HttpUtil.request("POST", "/device/query", body).toJavaObject(Device.class);
            } catch (TaskError e) {
                if (e.getErrorCode() == ERROR_DEVICE_NOT_FOUND) {
                    deleteDevice(deviceId);
                }
                throw e;
            }
            // The stored copy is read before saving for two reasons: it supplies the services that
            // a query without them would drop, and its absence picks an add event over an update
            // event.
            Device stored = getDeviceById(deviceId);
            if (!withServices && null != stored) {
                device.setServices(stored.getServices());
            }
            saveDevice(device);
            EventBus.getDefault().post(null == stored ? new EventAddSensor(device, EventAddSensor.SOURCE_QUERY)
                    : new EventUpdateSensor(device));
            return device;
        });
    }

    @Override
    public TaskInfoEntity queryLastestDiscoveryedSensor() {
        // The home id goes in the query string and is read when the task runs, not when it is
        // created.
        return new TaskInfoEntity(() -> HttpUtil.request("GET", "/device/latest?homeId=" + getHomeId(), null)
                .toJavaObject(LastestDeviceSummayEntity.class));
    }

    @Override
    public int sensorExistInDB(String deviceId) {
        return null == getDeviceById(deviceId) ? 0 : 1;
    }

    @Override
    public TaskInfoEntity querySensorsByHome(int homeId) {
        return new TaskInfoEntity(() -> {
            List<Device> devices = HttpUtil.request("GET", "/devices?homeId=" + homeId, null)
                    .getJSONArray("devices").toJavaList(Device.class);
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (null != db) {
                // Only this home's rows are cleared before the reply is stored, so devices of
                // other homes stay; with no database nothing is stored, but the list is still
                // returned.
                db.delete("device", "homeId = ?", new String[] {String.valueOf(homeId)});
                for (Device device : devices) {
                    saveDevice(device);
                }
            }
            return devices;
        });
    }

    @Override
    public TaskInfoEntity queryDeviceCapabilityService(String deviceId) {
        return queryCapabilities(Arrays.asList(deviceId));
    }

    @Override
    public TaskInfoEntity queryAllDeviceCapabilityService() {
        // Passes null in place of a list of ids; queryCapabilities sends it as the deviceIds field
        // unchanged.
        return queryCapabilities(null);
    }

    @Override
    public TaskInfoEntity queryUdsStorage() {
        return new TaskInfoEntity(() -> HttpUtil.request("GET", "/home/udsstorage?homeId=" + getHomeId(), null)
                .toJavaObject(UdsStorageInfo.class));
    }

    @Override
    public TaskInfoEntity changeDeviceName(String deviceId, String name) {
        return new TaskInfoEntity(() -> {
            JSONObject body = home();
            body.put("deviceId", deviceId);
            body.put("name", name);
            Device device = HttpUtil.request("POST", "/device/rename", body).toJavaObject(Device.class);
            saveDevice(device);
            return device;
        });
    }

    @Override
    public TaskInfoEntity batchUpdateDeviceRoomInfo(Map<String, Integer> deviceRooms) {
        return new TaskInfoEntity(() -> {
            JSONObject body = home();
            body.put("deviceRooms", deviceRooms);
            List<Device> devices = HttpUtil.request("POST", "/device/rooms", body).getJSONArray("devices")
                    .toJavaList(Device.class);
            for (Device device : devices) {
                saveDevice(device);
            }
            // The devices are copied into an ArrayList because broadcast takes a Serializable, and
            // the List type returned by toJavaList is not one.
            broadcast(EVENT_DEVIVE_ROOM_INFO_CHANGED, PARAM_ROOM, new ArrayList<>(devices));
            return devices;
        });
    }

    @Override
    public List<Device> getAllDeviceByHomeId(int homeId) {
        return readDevices("homeId = ?", String.valueOf(homeId));
    }

    @Override
    public List<Device> getDeviceListByType(String deviceType) {
        // getHomeId is read on each call, so the result follows the current home.
        return readDevices("homeId = ? AND deviceType = ?", String.valueOf(getHomeId()), deviceType);
    }

    @Override
    public long getDeviceCountByType(String deviceType) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Counts the matching rows without parsing their JSON; gives 0 when there is no database.
        return null == db ? 0 : DatabaseUtils.queryNumEntries(db, "device", "homeId = ? AND deviceType = ?",
                new String[] {String.valueOf(getHomeId()), deviceType});
    }

    @Override
    public List<Device> getDeviceListAsRuleAction(String cameraType, String socketType, String bulbType,
            String curtainType, String thermostatType, String sirenType, String wallSwitchType,
            String windowCoveringType, String doorLock) {
        // A null argument never matches, because devices with a null type are skipped before the
        // contains check.
        List<String> types = Arrays.asList(cameraType, socketType, bulbType, curtainType, thermostatType, sirenType,
                wallSwitchType, windowCoveringType, doorLock);
        List<Device> devices = new ArrayList<>();
        for (Device device : getAllDeviceByHomeId(getHomeId())) {
            if (null != device.getType() && types.contains(device.getType())) {
                devices.add(device);
            }
        }
        return devices;
    }

    @Override
    public TaskInfoEntity createRoom(String name, String description) {
        return new TaskInfoEntity(() -> {
            JSONObject body = home();
            body.put("name", name);
            body.put("description", description);
            Room room = HttpUtil.request("POST", "/room/create", body).toJavaObject(Room.class);
            saveRoom(room);
            broadcast(EVENT_ROOM_INFO_ADDED, PARAM_ROOM, room);
            return room;
        });
    }

    @Override
    public TaskInfoEntity deleteRoom(int roomId) {
        return new TaskInfoEntity(() -> {
            // The room is read before anything is deleted, so the broadcast can still carry it
            // once its row is gone; it is null when the room was not stored.
            Room room = getRoomById(roomId);
            JSONObject body = home();
            body.put("roomId", roomId);
            HttpUtil.request("POST", "/room/delete", body);
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (null != db) {
                db.delete("room", "roomId = ?", new String[] {String.valueOf(roomId)});
                // Devices left in the deleted room are moved to the default room in the local
                // store only. getDefaultRoomId runs after the room row is deleted and gives 0 when
                // no remaining stored room is the default.
                for (Device device : getDevicesFromCurrentRoom(roomId)) {
                    device.setRoomId(getDefaultRoomId());
                    saveDevice(device);
                }
            }
            broadcast(EVENT_ROOM_INFO_DELETED, PARAM_ROOM, room);
            return roomId;
        });
    }

    @Override
    public TaskInfoEntity queryRoom() {
        return new TaskInfoEntity(() -> {
            List<Room> rooms = HttpUtil.request("GET", "/rooms?homeId=" + getHomeId(), null).getJSONArray("rooms")
                    .toJavaList(Room.class);
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (null != db) {
                // Only the current home's rooms are cleared before the reply is stored; saveRoom
                // files each room under getHomeId again.
                db.delete("room", "homeId = ?", new String[] {String.valueOf(getHomeId())});
                for (Room room : rooms) {
                    saveRoom(room);
                }
            }
            return rooms;
        });
    }

    @Override
    public TaskInfoEntity updateRoom(int roomId, String name, String description) {
        return new TaskInfoEntity(() -> {
            JSONObject body = home();
            body.put("roomId", roomId);
            body.put("name", name);
            body.put("description", description);
            Room room = HttpUtil.request("POST", "/room/update", body).toJavaObject(Room.class);
            saveRoom(room);
            broadcast(EVENT_ROOM_INFO_CHANGED, PARAM_ROOM, room);
            return room;
        });
    }

    @Override
    public List<Room> queryRoomsFromDB() {
        List<Room> rooms = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (null == db) {
            return rooms;
        }
        // Rooms come back in roomId order, parsed from the json column alone.
        try (Cursor cursor = db.query("room", new String[] {"json"}, "homeId = ?",
                new String[] {String.valueOf(getHomeId())}, null, null, "roomId")) {
            while (cursor.moveToNext()) {
                rooms.add(JSON.parseObject(cursor.getString(0), Room.class));
            }
        }
        return rooms;
    }

    @Override
    public int getDefaultRoomId() {
        // Returns the first stored room marked as default in roomId order, or 0 when there is
        // none.
        for (Room room : queryRoomsFromDB()) {
            if (room.isDefaultRoom()) {
                return room.getRoomId();
            }
        }
        return 0;
    }

    @Override
    public List<Device> getDevicesFromCurrentRoom(int roomId) {
        return readDevices("homeId = ? AND roomId = ?", String.valueOf(getHomeId()), String.valueOf(roomId));
    }

    @Override
    public Room getRoomById(int roomId) {
        // Scans the current home's stored rooms; returns null when the id is not among them.
        for (Room room : queryRoomsFromDB()) {
            if (room.getRoomId() == roomId) {
                return room;
            }
        }
        return null;
    }

    private TaskInfoEntity queryCapabilities(List<String> deviceIds) {
        return new TaskInfoEntity(() -> {
            JSONObject body = home();
            body.put("deviceIds", deviceIds);
            DeviceCapabilityResponseEntity response = HttpUtil.request("POST", "/device/capabilities", body)
                    .toJavaObject(DeviceCapabilityResponseEntity.class);
            // Capabilities for devices missing from the local store are returned in the response
            // but not stored, since there is no row to attach them to.
            for (DeviceCapabilityEntity capability : response.getDeviceCapabilities()) {
                Device device = getDeviceById(capability.getDeviceId());
                if (null != device) {
                    device.setServices(capability.getServices());
                    saveDevice(device);
                }
            }
            return response;
        });
    }

    /**
     * Every request body starts from a fresh object holding the current homeId, and callers add
     * their own fields to it.
     */
    private JSONObject home() {
        JSONObject body = new JSONObject();
        body.put("homeId", getHomeId());
        return body;
    }

    private static DiscoveryResponseEntity discoveryResponse(long timeStamp) {
        DiscoveryResponseEntity response = new DiscoveryResponseEntity();
        response.setTimeStamp(timeStamp);
        return response;
    }

    /**
     * CONFLICT_REPLACE makes a conflicting row give way to this one. The key columns are copied
     * out for filtering, while the whole Device lives in json, so a field changed on the object
     * only reaches readers through json.
     */
    void saveDevice(Device device) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (null != db) {
            ContentValues values = new ContentValues();
            values.put("deviceId", device.getDeviceId());
            values.put("homeId", device.getHomeId());
            values.put("roomId", device.getRoomId());
            values.put("deviceType", device.getType());
            values.put("json", JSON.toJSONString(device));
            db.insertWithOnConflict("device", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    void deleteDevice(String deviceId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (null != db) {
            // Does nothing without a database, and nothing when no row has this id.
            db.delete("device", "deviceId = ?", new String[] {deviceId});
        }
    }

    private List<Device> readDevices(String selection, String... args) {
        List<Device> devices = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Android rejects null selection arguments, so any null argument returns an empty list
        // instead of a query; e.g. getDeviceListByType(null) gives an empty list.
        if (null == db || Arrays.asList(args).contains(null)) {
            return devices;
        }
        try (Cursor cursor = db.query("device", new String[] {"json"}, selection, args, null, null, "deviceId")) {
            while (cursor.moveToNext()) {
                devices.add(JSON.parseObject(cursor.getString(0), Device.class));
            }
        }
        return devices;
    }

    private void saveRoom(Room room) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (null != db) {
            ContentValues values = new ContentValues();
            values.put("roomId", room.getRoomId());
            // Rooms are filed under the current home, not under a home id taken from the room
            // itself.
            values.put("homeId", getHomeId());
            values.put("json", JSON.toJSONString(room));
            db.insertWithOnConflict("room", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    void broadcast(String action, String extraKey, Serializable extra) {
        Intent intent = new Intent(action);
        intent.putExtra(extraKey, extra);
        // Needs init to have set mContext before it is called.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
