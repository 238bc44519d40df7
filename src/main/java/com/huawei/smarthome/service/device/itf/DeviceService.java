package com.huawei.smarthome.service.device.itf;

import android.content.Context;

import com.huawei.smarthome.service.base.db.bean.Device;
import com.huawei.smarthome.service.base.db.bean.DeviceCapabilityService;
import com.huawei.smarthome.service.base.db.bean.Room;
import com.huawei.smarthome.service.base.db.bean.ServiceCommand;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.proxy.itf.DeviceServiceProxy;

import java.util.List;
import java.util.Map;

/**
 * The device service ("Device"): the rooms and devices of the current home, with their copy in the
 * local store, and the commands to the devices.
 */
public interface DeviceService extends DeviceServiceProxy {
    /**
     * Local broadcast of a bound gateway that has come online; the extra of the same name holds
     * the Device.
     */
    String EVENT_DEVICE_BIND_DONE = "com.huawei.smarthome.service.device.itf.DeviceService.EVENT_DEVICE_BIND_DONE";

    /**
     * Local broadcast of a captured image; the extra of the same name holds its URL.
     */
    String CAPTURE_IMAGE_DONE = "com.huawei.smarthome.service.device.itf.DeviceService.CAPTURE_IMAGE_DONE";

    String CAPTURE_IMAGE_DONE_FAILED = "com.huawei.smarthome.service.device.itf.DeviceService.CAPTURE_IMAGE_DONE_FAILED";

    /**
     * Local broadcast of a camera's recording answer; the extra of the same name holds the
     * DeviceCommandResponsePayload.
     */
    String RECORD_VIDEO_DONE = "com.huawei.smarthome.service.device.itf.DeviceService.RECORD_VIDEO_DONE";

    /**
     * Local broadcast of devices moved to other rooms; PARAM_ROOM holds the ArrayList of Device.
     */
    String EVENT_DEVIVE_ROOM_INFO_CHANGED =
            "com.huawei.smarthome.service.device.itf.DeviceService.EVENT_DEVIVE_ROOM_INFO_CHANGED";

    /**
     * Local broadcasts of a room added, deleted or changed; PARAM_ROOM holds the Room.
     */
    String EVENT_ROOM_INFO_ADDED = "com.huawei.smarthome.service.device.itf.DeviceService.EVENT_ROOM_INFO_ADDED";

    String EVENT_ROOM_INFO_DELETED = "com.huawei.smarthome.service.device.itf.DeviceService.EVENT_ROOM_INFO_DELETED";

    String EVENT_ROOM_INFO_CHANGED = "com.huawei.smarthome.service.device.itf.DeviceService.EVENT_ROOM_INFO_CHANGED";

    /**
     * Extra key shared by the room and device-room broadcasts. It holds a Room for the three room
     * events and an ArrayList of Device for EVENT_DEVIVE_ROOM_INFO_CHANGED, so a receiver must
     * cast by the action it got.
     */
    String PARAM_ROOM = "com.huawei.smarthome.service.device.itf.DeviceService.PARAM_ROOM";

    void init(Context context);

    Device getDeviceById(String deviceId);

    /**
     * The default capability service of a type, from the device profile.
     */
    DeviceCapabilityService getDeviceCapabilityService(String serviceType);

    String getGatewayId();

    int getHomeId();

    /**
     * Sends a command to a device; the task gives the request id, or a DiscoveryResponseEntity for
     * a discovery command.
     */
    TaskInfoEntity sendControlCommand(String deviceId, ServiceCommand command);

    /**
     * Same as the two-argument form, with the timeout given by the caller.
     */
    TaskInfoEntity sendControlCommand(String deviceId, ServiceCommand command, int timeoutSeconds);

    /**
     * Binds a gateway by its pin; the task gives the DeviceBindResponseEntity.
     */
    TaskInfoEntity bindDevice(String pin, int timeoutSeconds);

    /**
     * The task gives the DeviceBindResponseEntity of the gateway.
     */
    TaskInfoEntity getDeviceActiveStatus(String deviceId);

    /**
     * Queries a device and stores it; the task gives the Device.
     */
    TaskInfoEntity querySensorById(String deviceId, boolean withServices);

    /**
     * The task gives the LastestDeviceSummayEntity of the sensor the gateway discovered last.
     */
    TaskInfoEntity queryLastestDiscoveryedSensor();

    /**
     * 1 when the device is in the local store, else 0.
     */
    int sensorExistInDB(String deviceId);

    /**
     * Queries and stores the devices of the home; the task gives the List of Device.
     */
    TaskInfoEntity querySensorsByHome(int homeId);

    /**
     * Queries and stores the capability services of a device; the task gives the
     * DeviceCapabilityResponseEntity.
     */
    TaskInfoEntity queryDeviceCapabilityService(String deviceId);

    TaskInfoEntity queryAllDeviceCapabilityService();

    /**
     * The task gives the UdsStorageInfo of the home's video storage.
     */
    TaskInfoEntity queryUdsStorage();

    /**
     * The task gives the renamed Device.
     */
    TaskInfoEntity changeDeviceName(String deviceId, String name);

    /**
     * Moves devices to rooms, device id to room id; the task gives the List of moved Device.
     */
    TaskInfoEntity batchUpdateDeviceRoomInfo(Map<String, Integer> deviceRooms);

    /**
     * Returns directly, without a task. To refresh the home's devices and store them first, use
     * querySensorsByHome.
     */
    List<Device> getAllDeviceByHomeId(int homeId);

    List<Device> getDeviceListByType(String deviceType);

    /**
     * A count rather than a list, for callers that need only how many devices of the type there
     * are.
     */
    long getDeviceCountByType(String deviceType);

    /**
     * The devices of the given types that rules can act on.
     */
    List<Device> getDeviceListAsRuleAction(String cameraType, String socketType, String bulbType, String curtainType,
            String thermostatType, String sirenType, String wallSwitchType, String windowCoveringType, String doorLock);

    /**
     * The task gives the new Room.
     */
    TaskInfoEntity createRoom(String name, String description);

    /**
     * The task gives the id of the deleted room.
     */
    TaskInfoEntity deleteRoom(int roomId);

    /**
     * The task gives the List of Room.
     */
    TaskInfoEntity queryRoom();

    /**
     * The task gives the changed Room.
     */
    TaskInfoEntity updateRoom(int roomId, String name, String description);

    /**
     * Returns directly, without a task, unlike queryRoom.
     */
    List<Room> queryRoomsFromDB();

    int getDefaultRoomId();

    /**
     * Returns directly, without a task.
     */
    List<Device> getDevicesFromCurrentRoom(int roomId);

    Room getRoomById(int roomId);
}
