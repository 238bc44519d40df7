/*
 * Static facade for creating, deleting, listing and updating rooms, and for relaying room-change
 * broadcasts. init must run first: it stores the context, fetches the device service registered
 * under "Device", initializes that service and registers a local receiver. Each room operation
 * takes a task built by the device service and hands it, with the caller's listener, to
 * SysApi.startSimpleTask. The receiver maps each of the device service's three room events to this
 * class's matching event and forwards the same Room extra, so callers only listen for the
 * constants declared here. destroy unregisters the receiver and clears the context, which lets
 * init run again.
 */
package com.huawei.iot.smarthome.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.base.db.bean.Room;
import com.huawei.smarthome.service.base.utils.LogUtil;
import com.huawei.smarthome.service.device.itf.DeviceService;

import java.util.List;
import java.util.Locale;

/**
 * 房间管理API（房间的增删改查通知）
 *
 */
public class RoomApi extends Apiable {

    private static final String TAG = "RoomApi";

    /**
     * 房间新增成功的通知信息，使用LocalBroadcastManager接收通知，参数使用PARAM_ROOM获取
     */
    public static final String EVENT_ROOM_ADDED = "com.huawei.iot.smarthome.api.RoomApi.EVENT_ROOM_ADDED";

    /**
     * 房间移除成功的通知信息，使用LocalBroadcastManager接收通知，参数使用PARAM_ROOM获取
     */
    public static final String EVENT_ROOM_DELETED = "com.huawei.iot.smarthome.api.RoomApi.EVENT_ROOM_DELETED";

    /**
     * 房间信息变更的通知信息（如房间修改），使用LocalBroadcastManager接收通知，参数使用PARAM_ROOM获取
     */
    public static final String EVENT_ROOM_INFO_CHANGED = "com.huawei.iot.smarthome.api.RoomApi.EVENT_ROOM_INFO_CHANGED";

    /**
     * 房间信息通知的参数，类型为Room
     */
    public static final String PARAM_ROOM = "com.huawei.iot.smarthome.api.RoomApi.PARAM_ROOM";

    /**
     * Set by init and cleared by destroy; a non-null value doubles as the "already initialized"
     * flag.
     */
    private static Context mContext;

    /**
     * Null until the first init, so the room operations below need init to have run.
     */
    static DeviceService mDeviceService;

    /**
     * 初始化房间模块
     *
     * @param context
     *            上下文
     */
    public static void init(Context context) {
        LogUtil.d(TAG, "init invoked.....");
        // A repeat call while a context is stored returns here, so the receiver is registered once
        // per init/destroy cycle.
        if (null != mContext) {
            LogUtil.d(TAG, "RoomApi init invoked null != mContext already initialized");
            return;
        }
        mContext = context;
        mDeviceService = (DeviceService) ServiceManager.getInstance().getService("Device");
        mDeviceService.init(context);
        registerBroadcast();
    }

    /**
     * 销毁房间模块
     */
    public static void destroy() {
        // Unregistering needs the stored context, so it has to happen before the next line clears
        // it.
        unRegisterBroadcast();
        mContext = null;
    }

    /**
     * 添加房间
     *
     * @param roomName
     *            房间名称
     * @param roomDescription
     *            房间描述
     * @param listener
     *            任务回调
     */
    public static void addRoom(String roomName, String roomDescription, ResultsListener<Room> listener) {
        LogUtil.d(TAG,
                String.format(Locale.US, "[%s] invoked, roomName:%s, roomDescription:%s", "addRoom", roomName,
                        roomDescription));
        // The device service builds the task; SysApi runs it and reports the outcome to listener.
        SysApi.startSimpleTask(mDeviceService.createRoom(roomName, roomDescription), listener);
    }

    /**
     * 移除房间
     *
     * @param roomId
     *            房间ID
     * @param listener
     *            任务回调
     */
    public static void removeRoom(int roomId, ResultsListener<Integer> listener) {
        LogUtil.d(TAG, String.format(Locale.US, "[%s] invoked, roomId:%s", "removeRoom", roomId));
        SysApi.startSimpleTask(mDeviceService.deleteRoom(roomId), listener);
    }

    /**
     * 查询所有房间
     *
     * @param listener
     *            任务回调
     */
    public static void queryRooms(ResultsListener<List<Room>> listener) {
        SysApi.startSimpleTask(mDeviceService.queryRoom(), listener);
    }

    /**
     * 更新房间
     *
     * @param roomId
     *            房间ID
     * @param roomName
     *            房间名称
     * @param roomDescription
     *            房间描述
     * @param listener
     *            任务回调
     */
    public static void updateRoom(int roomId, String roomName, String roomDescription, ResultsListener<Room> listener) {
        LogUtil.d(TAG, String.format(Locale.US, "[%s] invoked, roomId:%s, roomName:%s, roomDescription:%s",
                "updateRoom", roomId, roomName, roomDescription));
        SysApi.startSimpleTask(mDeviceService.updateRoom(roomId, roomName, roomDescription), listener);
    }

    /**
     * Subscribes only to the device service's three room actions, which the receiver below maps
     * one to one.
     */
    private static void registerBroadcast() {
        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(DeviceService.EVENT_ROOM_INFO_CHANGED);
        filter.addAction(DeviceService.EVENT_ROOM_INFO_ADDED);
        filter.addAction(DeviceService.EVENT_ROOM_INFO_DELETED);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mRoomInfoReceiver, filter);
    }

    private static void unRegisterBroadcast() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mRoomInfoReceiver);
    }

    //房间信息变更广播
    private static BroadcastReceiver mRoomInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action becomes the empty string, because a switch on a null String would
            // throw NullPointerException.
            String action = null == intent.getAction() ? "" : intent.getAction();
            // Read before the action is checked; it is null if the extra is absent and is
            // forwarded unchanged.
            Room room = (Room) intent.getSerializableExtra(DeviceService.PARAM_ROOM);
            Intent newIntent = null;

            switch (action) {
                case DeviceService.EVENT_ROOM_INFO_ADDED:
                    newIntent = new Intent(EVENT_ROOM_ADDED);
                    break;
                case DeviceService.EVENT_ROOM_INFO_DELETED:
                    newIntent = new Intent(EVENT_ROOM_DELETED);
                    break;
                case DeviceService.EVENT_ROOM_INFO_CHANGED:
                    newIntent = new Intent(EVENT_ROOM_INFO_CHANGED);
                    break;
            }
            // An action outside the three cases leaves newIntent null, so nothing is re-sent.
            if (null == newIntent) {
                LogUtil.d(TAG, "mRoomInfoReceiver newIntent == null");
                return;
            }

            newIntent.putExtra(PARAM_ROOM, room);
            // Re-sent through LocalBroadcastManager, so only receivers registered with it in this
            // process get the event.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(newIntent);
        }
    };
}
