/*
 * Static facade that hands device, gateway and capability queries to a DeviceService fetched from
 * ServiceManager under "Device", and converts its database beans into the API's Device and
 * DeviceServiceCapability types through DeviceApi and the private parse method. init stores the
 * context and the service once, and destroy clears both so init can run again. Methods that read
 * mDeviceService need init to have run, and destroy not to have run since, or they throw
 * NullPointerException. Gateway checks and gateway config go through the gateway proxy, and invite
 * codes and signatures fetch their services on each call, so those methods don't depend on init.
 */
package com.huawei.iot.smarthome.api;

import android.content.Context;
import android.net.Uri;

import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.base.db.bean.DeviceCapabilityService;
import com.huawei.smarthome.service.base.db.bean.DeviceCapabilityServiceInfo;
import com.huawei.smarthome.service.base.proxy.ProxyManager;
import com.huawei.smarthome.service.base.proxy.itf.GatewayServiceProxy;
import com.huawei.smarthome.service.base.utils.LogUtil;
import com.huawei.smarthome.service.device.itf.DeviceService;
import com.huawei.smarthome.service.gateway.bean.GateWayConfigInfoEntity;
import com.huawei.smarthome.service.sdkadapter.SdkServiceManager;
import com.huawei.smarthome.service.sdkadapter.itf.SdkMediaPlayer;
import com.huawei.smarthome.service.sdkadapter.itf.SdkService;
import com.huawei.smarthome.service.user.itf.UserService;

import java.util.ArrayList;
import java.util.List;

public class InnerDeviceApi {
    private static final String TAG = "InnerDeviceApi";

    /**
     * The info codes are distinct hex values from 0x100 to 0x10E, but they are not in numeric
     * order: INFO_BUFFERING_STATE (0x10A) is listed second. Check a new code against the whole
     * set, not just the last line.
     */
    public static final int INFO_PREPARED = 0x100;
    public static final int INFO_BUFFERING = 0x101;
    public static final int INFO_BUFFERING_STATE = 0x10A;
    public static final int INFO_OPENING = 0x102;
    public static final int INFO_PLAYING = 0x104;
    public static final int INFO_PAUSED = 0x105;
    public static final int INFO_STOPPED = 0x106;
    public static final int INFO_COMPLETED = 0x107;
    public static final int INFO_IDLE = 0x108;
    public static final int INFO_QOS_DATA = 0x10D;
    public static final int INFO_VIDEO_BAD = 0x10E;

    /**
     * Error codes are read apart from the info range: 0 means the RPC call failed, not success.
     */
    public static final int ERROR_VIDEO_ISBUSY = 1;
    public static final int ERROR_VIDEO_RPC_CALL_FAILED = 0;

    /**
     * Writing 16.0 keeps the division in floating point, so 16.0 / 9 is about 1.778, while 16 / 9
     * in int arithmetic gives 1.
     */
    public static final double deviceAspectRatio = 16.0 / 9;
    public static final int TYPE_ONT = 0;
    public static final int TYPE_EXO = 2;

    /**
     * Every static method shares these fields. They are null until init and null again after
     * destroy.
     */
    static Context mContext;
    static DeviceService mDeviceService;
    public static SdkMediaPlayer mediaPlayer;

    public static void init(Context context) {
        // The guard checks only mContext. A call with a null context leaves mContext null, so a
        // later init runs the whole setup again, including another mDeviceService.init.
        if (null != mContext) {
            LogUtil.d(TAG, "init invoked null != mContext already initialized");
            return;
        }
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held by this static field.
        mContext = (context == null) ? null : context.getApplicationContext();
        mDeviceService = (DeviceService) ServiceManager.getInstance()
                .getService("Device");
        mDeviceService.init(mContext);
    }

    /**
     * Clearing mContext reopens the init guard. Until init runs again, device queries throw
     * NullPointerException.
     */
    public static void destroy() {
        LogUtil.d(TAG, "destroy invoked.....");
        mContext = null;
        mDeviceService = null;
    }

    public static Device getDeviceById(String deviceId) {
        return DeviceApi.parseDevice(mDeviceService.getDeviceById(deviceId));
    }

    public static List<Device> getDeviceListByType(String type) {
        return DeviceApi.parseDevices(mDeviceService.getDeviceListByType(type));
    }

    public static long getDeviceCountByType(String type) {
        return mDeviceService.getDeviceCountByType(type);
    }

    public static String getGatewayId() {
        return mDeviceService.getGatewayId();
    }
    /**
     * Does not use mDeviceService, so it works before init. The proxy returned for argument 2 must
     * be a GatewayServiceProxy for the cast to succeed.
     */
    public static boolean isGatewayOnline() {
        GatewayServiceProxy gatewayServiceProxy = (GatewayServiceProxy)
                ProxyManager.getInstance().getServiceProxy(2);
        return gatewayServiceProxy.isGatewayOnline();
    }

    /**
     * A null capability record from the service comes back as null through parse.
     */
    public  static DeviceServiceCapability getDefaulDeviceServiceCapability(String serviceType) {
        return parse(mDeviceService.getDeviceCapabilityService(serviceType));
    }

    /**
     * Never returns null. A missing device, or a null or empty service list, gives an empty list,
     * and null beans are skipped, so three beans with one null give a list of two.
     */
    public static List<DeviceServiceCapability> getDeviceServiceCapabilities(String deviceId) {
        List<DeviceServiceCapability> apiServices = new ArrayList<>();
        com.huawei.smarthome.service.base.db.bean.Device device = mDeviceService.getDeviceById(deviceId);
        if (device == null || device.getServices() == null ||
                device.getServices().isEmpty()) {
            return apiServices;
        }
        List<DeviceCapabilityService> capabilityServices = device.getServices();
        if (capabilityServices == null || capabilityServices.isEmpty()) {
            return apiServices;
        }
        for (DeviceCapabilityService capabilityService : capabilityServices) {
            DeviceServiceCapability service = parse(capabilityService);
            if (service != null) {
                apiServices.add(service);
            }
        }
        return apiServices;
    }

    /**
     * Fetches UserService on each call, independent of init, and passes its request to
     * SysApi.startSimpleTask together with callBack.
     */
    public static void requestNewInviteCode(String phone, final ResultsListener callBack) {
        UserService userService = (UserService) ServiceManager
                .getInstance().getService("User");
        SysApi.startSimpleTask(userService.requestNewInviteCode(phone), callBack);
    }

    public static int getHomeId() {
        return mDeviceService.getHomeId();
    }

    public static List<Device> getAllDeviceByHomeId(final int homeId) {
        List<com.huawei.smarthome.service.base.db.bean.Device> devices =
                mDeviceService.getAllDeviceByHomeId(homeId);
        return DeviceApi.parseDevices(devices);
    }

    /**
     * Copies fields one by one into a new API object. Of the nested service info only the mute
     * commands are carried over, and when the bean has none the API object's service info stays
     * unset. Commands and properties are taken in their string forms.
     */
    private static DeviceServiceCapability parse(DeviceCapabilityService entity) {
        if (entity == null) {
            return null;
        }

        DeviceServiceCapability apiEntity = new DeviceServiceCapability();
        apiEntity.setServiceId(entity.getServiceId());
        apiEntity.setServiceType(entity.getServiceType());
        apiEntity.setData(entity.getData());
        apiEntity.setEventTime(entity.getEventTime());
        apiEntity.setLatestRecordTime(entity.getLatestRecordTime());
        DeviceCapabilityServiceInfo serviceInfo = entity.getServiceInfo();
        if (serviceInfo != null) {
            Device.ServiceInfo apiServiceInfo = new Device.ServiceInfo();
            apiServiceInfo.setMuteCmds(serviceInfo.getMuteCmds());
            apiEntity.setServiceInfo(apiServiceInfo);
        }

        apiEntity.setOption(entity.getOption());
        apiEntity.setDescription(entity.getDescription());
        apiEntity.setCommands(entity.getCommandsString());
        apiEntity.setProperties(entity.getPropertiesString());
        return apiEntity;
    }

    /**
     * The nine type filters go to the service unchanged and in the same order, so the argument
     * order must match DeviceService.getDeviceListAsRuleAction.
     */
    public static List<Device> getDeviceListAsRuleAction(final String cameraType,
            final String socketType, final String bulbType, final String curtainType,
            final String thermostatType, final String sirenType, final String wallSwitchType,
            final String windowCoveringType, final String doorLock) {
        List<com.huawei.smarthome.service.base.db.bean.Device> devices = mDeviceService
                .getDeviceListAsRuleAction(cameraType, socketType, bulbType, curtainType,
                        thermostatType, sirenType, wallSwitchType, windowCoveringType, doorLock );
        return DeviceApi.parseDevices(devices);
    }

    /**
     * Initialises the SDK service on every call before signing, then signs a GET over the full URL
     * string. A null url throws NullPointerException at toString.
     */
    public static String signature(Context context,Uri url, int type){
        SdkService sdkService = SdkServiceManager.getInstance().getSdkService(context, type);
        sdkService.init(context);
        return sdkService.signature("GET",url.toString());
    }


    /**
     * Uses the same proxy as isGatewayOnline to read the gateway config stored in the database, so
     * it also works without init.
     */
    public static GateWayConfigInfoEntity getGateWayConfigInfo(){
        GatewayServiceProxy gatewayServiceProxy = (GatewayServiceProxy)ProxyManager.getInstance().getServiceProxy(2);
        return gatewayServiceProxy.getGatewayConfigInfoFromDb();

    }
}
