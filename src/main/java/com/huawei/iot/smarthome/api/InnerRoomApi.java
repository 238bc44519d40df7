/*
 * Static facade for room queries that keeps its own DeviceService field. It is set up and cleared
 * the same way as InnerDeviceApi but separately from it. Rooms are returned as the service's own
 * Room beans, while a room's devices are converted through DeviceApi.parseDevices. Every query
 * needs init to have run, or mDeviceService is null.
 */
package com.huawei.iot.smarthome.api;

import android.content.Context;

import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.base.db.bean.Room;
import com.huawei.smarthome.service.base.utils.LogUtil;
import com.huawei.smarthome.service.device.itf.DeviceService;

import java.util.List;

public class InnerRoomApi {
    private static final String TAG = "InnerRoomApi";

    private static Context mContext;
    private static DeviceService mDeviceService;

    /**
     * This class has its own guard and fields, so calling InnerDeviceApi.init does not initialise
     * it.
     */
    public static void init(Context context) {
        if (null != mContext) {
            LogUtil.d(TAG, "init invoked null != mContext already initialized");
            return;
        }
        mContext = (context == null) ? null : context.getApplicationContext();
        mDeviceService = (DeviceService) ServiceManager.getInstance()
                .getService("Device");
        mDeviceService.init(mContext);
    }

    /**
     * Resetting mContext lets init run again.
     */
    public static void destroy() {
        LogUtil.d(TAG, "destroy invoked.....");
        mContext = null;
        mDeviceService = null;
    }
    public static List<Room> queryAllRoom() {
        LogUtil.d(TAG, "queryAllRoom invoked.....");
        // Returns the service's list directly, without converting it.
        return mDeviceService.queryRoomsFromDB();
    }

    public static int getDefaultRoomId() {
        LogUtil.d(TAG, "getDefaultRoomId invoked.....");
        return mDeviceService.getDefaultRoomId();
    }

    public static List<Device> getDevicesFromCurrentRoom(int roomId) {
        LogUtil.d(TAG, "getDevicesFromCurrentRoom invoked.....");
        return DeviceApi.parseDevices(mDeviceService.getDevicesFromCurrentRoom(roomId));
    }

    public static Room getRoomById(int roomId) {
        LogUtil.d(TAG, "getRoomById invoked.....");
        return mDeviceService.getRoomById(roomId);
    }
}
