/*
 * Provides the app's static device operations. It binds, discovers, checks, queries and deletes
 * devices, sends camera and control commands, downloads recorded videos, and converts internal
 * device beans into API Device objects. init must run first, because almost every method reads
 * mContext, mDeviceService or mGatewayService; it also loads the cached gateway config and starts
 * BroadcastWorker. BroadcastWorker listens to EventBus events and to local broadcasts from the
 * services, then re-broadcasts them under this class's event names until destroy calls notifyDone.
 * Shared static state includes the active downloaders, the cached gateway config read by
 * getMediaPlayer, a single capture-image listener, and the recording session id used by both start
 * and stop record.
 */
package com.huawei.iot.smarthome.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.base.db.bean.DeviceCapabilityService;
import com.huawei.smarthome.service.base.db.bean.DeviceCapabilityServiceInfo;
import com.huawei.smarthome.service.base.db.bean.ServiceCommandPara;
import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskManager;
import com.huawei.smarthome.service.base.itf.BaseService;
import com.huawei.smarthome.service.base.proxy.ProxyManager;
import com.huawei.smarthome.service.base.proxy.itf.UserServiceProxy;
import com.huawei.smarthome.service.base.utils.FileDownloader.DownloadProgressListener;
import com.huawei.smarthome.service.base.utils.FileDownloader.FileDownloader;
import com.huawei.smarthome.service.base.utils.LogUtil;
import com.huawei.smarthome.service.base.utils.SimpleAsyncTask;
import com.huawei.smarthome.service.device.bean.DeviceCapabilityResponseEntity;
import com.huawei.smarthome.service.device.bean.DeviceCommandResponseBody;
import com.huawei.smarthome.service.device.bean.DeviceCommandResponseHeader;
import com.huawei.smarthome.service.device.bean.DeviceCommandResponsePayload;
import com.huawei.smarthome.service.device.bean.UdsStorageInfo;
import com.huawei.smarthome.service.device.event.EventAddSensor;
import com.huawei.smarthome.service.device.event.EventDeleteSensor;
import com.huawei.smarthome.service.device.event.EventUpdateSensor;
import com.huawei.smarthome.service.device.itf.DeviceService;
import com.huawei.smarthome.service.device.util.DeviceCommandUtil;
import com.huawei.smarthome.service.gateway.bean.GateWayConfigInfoEntity;
import com.huawei.smarthome.service.gateway.bean.GatewayConfigUpdateEvent;
import com.huawei.smarthome.service.gateway.itf.GatewayService;
import com.huawei.smarthome.service.sdkadapter.SdkServiceManager;
import com.huawei.smarthome.service.sdkadapter.itf.SdkMediaPlayer;
import com.huawei.smarthome.service.sdkadapter.itf.SdkService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DeviceApi, this class offers a set of device related apis.
 *
 * Results are delivered through ResultsListener callbacks or through local
 * broadcasts. The broadcast events and their params are listed at the
 * declaration of each event constant.
 */
public class DeviceApi extends Apiable
{
    //---------------- event and param of EVENT_DEVICE_UPGRADE_STATUS_CHANGED ----------------
    public static final String DEVICE_STATUS_ONLINE = "ONLINE";
    
    public static final String DEVICE_STATUS_OFFLINE = "OFFLINE";
    
    /**
     * Idle upgrade state. BroadcastWorker sends EVENT_DEVICE_UPGRADE_STATUS_CHANGED only when a
     * device's statusDetail moves between this value and DEVICE_STATUS_DETAIL_UPDATING.
     */
    public static final String DEVICE_STATUS_DETAIL_NONE = "NONE";
    
    /**
     * Upgrading state. The first time it is seen for a device with no stored state, or with stored
     * NONE, it produces a broadcast; repeated UPDATING reports do not.
     */
    public static final String DEVICE_STATUS_DETAIL_UPDATING = "FIRMWARE_UPDATING";
    
    /**
     * EVENT_DEVICE_UPGRADE_STATUS_CHANGED, send broadcast for device upgrade status change.
     * PARAM_UPGRADE_STATUS,          param type : String
     * {@link #DEVICE_STATUS_DETAIL_NONE} // device upgrade status is normal.
     * {@link #DEVICE_STATUS_DETAIL_UPDATING} //device is upgrading now.
     * PARAM_DEVICE,                           param type : com.huawei.iot.smarthome.api.Device
     */
    public static final String EVENT_DEVICE_UPGRADE_STATUS_CHANGED = "com.huawei.iot.smarthome.api.DeviceApi.EVENT_DEVICE_UPGRADE_STATUS_CHANGED";
    
    public static final String PARAM_UPGRADE_STATUS = "com.huawei.iot.smarthome.api.DeviceApi.PARAM_UPGRADE_STATUS";
    
    //---------------- event and param of EVENT_DEVICE_ADDED ----------------
    
    /**
     * EVENT_DEVICE_ADDED, send broadcast when device added.
     * PARAM_DEVICE,            param type : com.huawei.iot.smarthome.api.Device
     */
    public static final String EVENT_DEVICE_ADDED = "com.huawei.iot.smarthome.api.DeviceApi.EVENT_DEVICE_ADDED";
    
    /**
     * Sent with no extras whenever BroadcastWorker receives a GatewayConfigUpdateEvent from
     * EventBus; receivers must query for the new values themselves.
     */
    public static final String EVENT_GATEWAY_CONFIG_UPDATE = "com.huawei.iot.smarthome.api.DeviceApi.EVENT_GATEWAY_CONFIG_UPDATE";
    
    //---------------- event and param of EVENT_DEVICE_DELETED ----------------
    
    /**
     * EVENT_DEVICE_DELETED, send broadcast when device deleted.
     * PARAM_DEVICE_ID,            param type : String
     */
    public static final String EVENT_DEVICE_DELETED = "com.huawei.iot.smarthome.api.DeviceApi.EVENT_DEVICE_DELETED";
    
    //---------------- event and param of EVENT_DEVICE_INFO_CHANGED ----------------
    
    /**
     * EVENT_DEVICE_INFO_CHANGED, send broadcast when device info update
     * PARAM_DEVICE     param type: com.huawei.iot.smarthome.api.Device
     */
    public static final String EVENT_DEVICE_INFO_CHANGED = "com.huawei.iot.smarthome.api.DeviceApi.EVENT_DEVICE_INFO_CHANGED";
    
    /**
     * Extra key for the converted API Device in the added, info-changed and upgrade-status
     * broadcasts; the value is whatever parseDevice returns for the bean.
     */
    public static final String PARAM_DEVICE = "com.huawei.iot.smarthome.api.DeviceApi.PARAM_DEVICE";
    
    /**
     * Used only by EVENT_DEVICE_DELETED. A delete event listing several ids yields one broadcast
     * per id, each carrying a single id under this key.
     */
    public static final String PARAM_DEVICE_ID = "com.huawei.iot.smarthome.api.DeviceApi.PARAM_DEVICE_ID";
    
    //---------------- event and param of EVENT_DEVICE_ROOM_INFO_CHANGED ----------------
    
    /**
     * EVENT_DEVICE_ROOM_INFO_CHANGED, send broadcast when device roomInfo update
     * PARAM_DEVICE_ROOM_INFO     param type: ArrayList<com.huawei.iot.smarthome.api.Device>
     */
    public static final String EVENT_DEVICE_ROOM_INFO_CHANGED = "com.huawei.iot.smarthome.api.DeviceApi.EVENT_DEVICE_ROOM_INFO_CHANGED";
    
    /**
     * The value is always an ArrayList, because parseDevices builds one even for a null or empty
     * source list, so receivers get an empty list rather than no extra.
     */
    public static final String PARAM_DEVICE_ROOM_INFO = "com.huawei.iot.smarthome.api.DeviceApi.PARAM_DEVICE_ROOM_INFO";
    
    //---------------- (SdkMedia) player type const ----------------
    public static final int MEDIA_PLAYER_TYPE_LIVE = 1;
    
    /**
     * getMediaPlayer passes the type straight to getSdkService as the service index, so this value
     * also selects that SDK service; only the live type gets extra player settings.
     */
    public static final int MEDIA_PLAYER_TYPE_VOD = 2;

    /**
     * EVENT_VIDEO_RECORDING_DONE, send broadcast when video recording done
     * PARAM_VIDEO_RECORDING_INFO,            param type : VideoRecordingInfo
     */
    public static final String EVENT_VIDEO_RECORDING_DONE = "com.huawei.iot.smarthome.api.DeviceApi.EVENT_VIDEO_RECORDING_DONE";
    
    /**
     * Holds the VideoRecordingInfo that mRecordVideoReceiver builds from a device response before
     * re-broadcasting it.
     */
    public static final String PARAM_VIDEO_RECORDING_INFO = "com.huawei.iot.smarthome.api.DeviceApi.PARAM_VIDEO_RECORDING_INFO";

    //-----------------录像下载-------------
    public static final String DOWNLOAD_VIDEO_RECORD_RESULT_LISTENER = "com.huawei.iot.smarthome.api.DeviceApi.DOWNLOAD_VIDEO_RECORD_RESULT_LISTENER";
    
    public static final String DOWNLOAD_VIDEO_RECORD_URL = "com.huawei.iot.smarthome.api.DeviceApi.DOWNLOAD_VIDEO_RECORD_URL";
    
    public static final String DOWNLOAD_VIDEO_RECORD_SAVE_PATH = "com.huawei.iot.smarthome.api.DeviceApi.DOWNLOAD_VIDEO_RECORD_SAVE_PATH";
    
    /**
     * mRecordVideoReceiver drops any recording response whose header method differs from this
     * value, so no EVENT_VIDEO_RECORDING_DONE is sent for it.
     */
    private static final String VIDEO_RECORD_RSP_METHOD = "VIDEO_RECORD_RSP";
    
    /**
     * Download type tag given to every FileDownloader created by downloadRecordVideo.
     */
    private static final String DOWNLOAD_TYPE_CAMERA_VIDEO_RECORD = "CAMERA_VIDEO_RECORD";
    
    /**
     * Thread count handed to each FileDownloader; every recording download uses the same value.
     */
    private static final int DOWNLOAD_THREAD_COUNT = 5;

    
	//---------------- Const ----------------
    public static final String VIDEO_RECORD_SUCCESS = "SUCCESS";
    /**
     * A device result equal to VIDEO_RECORD_RESULT_SUCCESS is reported as VIDEO_RECORD_SUCCESS;
     * any other result, null included, is reported as this value.
     */
    public static final String VIDEO_RECORD_FAILED = "FAILED";
    /**
     * Result string expected in the device's recording response body; it is compared exactly and
     * mapped to VIDEO_RECORD_SUCCESS.
     */
    public static final String VIDEO_RECORD_RESULT_SUCCESS = "SUCCESS_VIDEO";
    
    /**
     * Active downloads keyed by FileDownloader task id. It is written on the background download
     * thread and read or pruned in callbacks posted to the main thread, hence the concurrent map.
     * videoIsOnDownloading scans it by path to reject duplicates.
     */
    private static Map<Integer,FileDownloader> mDownloaders = new ConcurrentHashMap<Integer, FileDownloader>();
    /**
     * Every FileDownloadListener callback is posted through this main-looper handler, so callers
     * always get progress, completion and errors on the main thread whichever thread the
     * downloader reports from.
     */
    private static Handler mDownloadServiceHandler = new Handler(Looper.getMainLooper());
    
	public static final int ERROR_CODE_DEVICE_USER_NOT_FOUND = 201004;

    public static final int ERROR_CODE_DEVICE_DEVICE_NOT_FOUND = 203200;
    
    /**
     * Same value, 203203, as ERROR_CODE_DEVICE_RENAME_NO_ACCESS, so a listener cannot tell the two
     * apart by code alone.
     */
    public static final int ERROR_CODE_DEVICE_NO_DEVICE_ACCESS = 203203;
    
    public static final int ERROR_CODE_DEVICE_DEVICE_ALREADY_ACTIVED = 203402;
    
    /**
     * Reported when the target file already exists with non-zero length and BaseService holds no
     * FDR record for its path.
     */
    public static final int ERROR_CODE_DEVICE_VIDEO_RECORD_ALREADY_DOWNLOADED = 2031021;
    
	/**
	 * Reported when an entry in mDownloaders already has the same URI path as the requested
	 * download.
	 */
	public static final int ERROR_CODE_DEVICE_VIDEO_RECORD_IS_DOWNLOADING = 2031032;
	
	/**
	 * Reported when the downloader signals an error, or when an exception's parsed response code
	 * is anything other than 404.
	 */
	public static final int ERROR_CODE_DEVICE_VIDEO_RECORD_DOWNLOAD_ERROR_FROM_SERVER = 2031043;
	
	/**
	 * Reported only when the response code parsed from a download exception message is 404.
	 */
	public static final int ERROR_CODE_DEVICE_VIDEO_RECORD_NOT_EXIST = 2031054;
	
    //----------------- for rename -------------------
    // 该用户 无效的权限
    public static final int ERROR_CODE_DEVICE_RENAME_NO_ACCESS = 203203;
    
    // DM平台,设备未激活
    public static final int ERROR_CODE_DEVICE_RENAME_DEVICE_INACTIVATED = 203601;
    
    // DM平台,该用户下已经有相同的设备名称
    public static final int ERROR_CODE_DEVICE_RENAME_NAME_ALREADY_EXIST = 203602;
    
    // TAG name
    private static final String TAG = "DeviceApi";
    
    // context from initial
    static Context mContext;
    
    // device service
    static DeviceService mDeviceService;
    
    // gateway service
    static GatewayService mGatewayService;
    
    /**
     * Passed to every worker this class starts (bind, discovery, check, query, delete and the
     * broadcast worker) as their shared reference map.
     */
    private static ConcurrentHashMap<Integer, InternalImplWorker> mInternalImplMap = new ConcurrentHashMap<Integer, InternalImplWorker>();
    
    /**
     * Created and started by init; destroy calls notifyDone on it, so destroy needs a prior
     * successful init.
     */
    private static BroadcastWorker mBroadcastWorker;
    
    /**
     * Listener of the latest captureImage call. Both capture receivers report to this single slot,
     * so a second captureImage before the first result arrives replaces the first caller's
     * listener.
     */
    private static ResultsListener<String> mResultListener;
    
    // session id of the current video recording, shared by start and stop video record
    public static String mSessionID = "";
    
    /**
     * Default bind timeout in seconds, used by the two-argument registerDeviceToCloud.
     */
    private static final int DEFAULT_REGISTER_DEVICE_TO_CLOUD_TIME = 180;
    
    static final int WAITING_HUB_UPGRADE_STATUS_NOTIFY_TIMEOUT_TIME = 10 * 1000;
    
    static final int PERIODICALLY_GET_GATEWAY_INFO_TIME = 30 * 1000;
    
    /**
     * Also used as the 60 * 1000 ms timeout for the gateway config query in
     * getGatewayDMConfigInfoFromServer.
     */
    private static final int QUERY_INVITE_USER_AFTER_BIND_HUB_TIME_OUT = 60*1000;
    
    /**
     * Default discovery timeout in seconds for the two-argument startDeviceDiscovery.
     */
    private static final int DEFAULT_REGISTER_TO_GATEWAY_TIME = 60;
    
    /**
     * Default unregister timeout in seconds for the two-argument unregisterDevice.
     */
    private static final int DEFAULT_UNREGISTER_DEVICE_TIME = 60;

    //----- DM平台配置 ------
    private static final int QUERY_DM_CONFIG_INFO_TIME_OUT = 60 * 1000;  //1分钟
    /**
     * Gateway config cache. It is filled from the database by loadGatewayConfig during init and
     * replaced by each successful server fetch; getMediaPlayer reads it when it creates live
     * players, and it stays null until one of those succeeds.
     */
    private static GateWayConfigInfoEntity mGateWayConfigInfoEntity;
    
    /**
     * init Api
     * @param context app context
     */
    public static void init(Context context)
    {
        // A second call is ignored while mContext is set, so services and the broadcast worker are
        // set up only once; destroy clears mContext and lets init run again.
        if (null != mContext)
        {
            LogUtil.d(TAG, "init invoked null != mContext already initialized");
            return;
        }
        
        // A null context leaves mContext null, so a later call with a valid context can still
        // initialize.
        if (null == context)
        {
            LogApi.d(TAG, "init invoked null == context");
            return;
        }
        // The application context is stored so the static field does not keep an Activity alive.
        mContext = context.getApplicationContext();
        
        // Services are looked up by name and cast; each receives the caller's context for its own
        // init.
        mDeviceService = (DeviceService) ServiceManager.getInstance().getService("Device");
        mDeviceService.init(context);
        
        mGatewayService = (GatewayService) ServiceManager.getInstance().getService("Gateway");
        mGatewayService.init(context);
        //init gateway config entity from db
        loadGatewayConfig();

        // loadGatewayConfig has already run, so its setConfig calls on SDK service index 1 happen
        // before that service's init call below; the three services are initialized in index order
        // 0, 2, 1.
        SdkService sdkServiceONT = SdkServiceManager.getInstance().getSdkService(context, 0);
        sdkServiceONT.init(context);

        SdkService sdkServiceEXO = SdkServiceManager.getInstance().getSdkService(context, 2);
        sdkServiceEXO.init(context);

        SdkService sdkServiceONVIF = SdkServiceManager.getInstance().getSdkService(context, 1);
        sdkServiceONVIF.init(context);
        
        // The broadcast worker starts last because its event handlers and receivers use the
        // services and mContext set above.
        mBroadcastWorker = new BroadcastWorker(TAG, "init", mInternalImplMap);
        mBroadcastWorker.start();
    }
    
    /**
     * destroy Api
     */
    @SuppressWarnings({"rawtypes", "deprecation"})
    public static void destroy()
    {
        
        LogUtil.d(TAG, "destroy invoked.....");
        
        // Cancels TaskManager tasks started with this class name as their flag, such as
        // BroadcastWorker's capability queries.
        TaskManager.getInstance().cancel(DeviceApi.class.getName());
        
        // Unregisters the worker from EventBus and removes its five local receivers, provided the
        // base notifyDone reports success.
        mBroadcastWorker.notifyDone();
        
        // Only mContext is cleared; the services, downloader map, cached gateway config and
        // session id keep their values across a later init.
        mContext = null;
    }
    
    /**
     * register device to hwcloud
     * @param pin pin key get from qr code or manual input
     * @param listener result listener
     */
    public static void registerDeviceToCloud(String pin, ResultsListener<Device> listener)
    {
        
        // Delegates with the 180-second default timeout.
        registerDeviceToCloud(pin, DEFAULT_REGISTER_DEVICE_TO_CLOUD_TIME, listener);
        
    }
    
    /**
     * register device to hwcloud
     * @param pin pin key get from qr code or manual input
     * @param timeoutTime timeout in seconds
     * @param listener result listener
     */
    public static void registerDeviceToCloud(final String pin, final int timeoutTime,
        final ResultsListener<Device> listener)
    {
        // The BindGatewayTask worker carries the pin and timeout; results reach the listener
        // through that worker, not through this method.
        new BindGatewayTask(TAG, "registerDeviceToCloud", mInternalImplMap, listener, timeoutTime, pin).start();
    }
    
    /**
     * Start Device discovery
     * @param protocolType ZIGBEE, WIFI, GPRS
     * @param listener device discovery callback
     */
    public static void startDeviceDiscovery(String protocolType, ResultsListener<Device> listener)
    {
        // Delegates with the 60-second default discovery timeout.
        startDeviceDiscovery(protocolType, DEFAULT_REGISTER_TO_GATEWAY_TIME, listener);
    }
    
    /*
     * Start Device discovery  
     * @param protocolType ZIGBEE, WIFI, GPRS
     * @param timeoutTime timeout in seconds
     * @param listener device discovery callback
     */
    public static void startDeviceDiscovery(final String protocolType, final int timeoutTime,
        final ResultsListener<Device> listener)
    {
        
        // Discovery runs in DeviceDiscoveryTask with the protocol type and timeout; each found
        // device is delivered through the listener by the worker.
        new DeviceDiscoveryTask(TAG, "startDeviceDiscovery", mInternalImplMap, listener, timeoutTime, protocolType).start();
    }
    
    /**
     * check the device connect state
     * @param deviceId : device id
     * @param listener: result callback listener
     */
    public static void checkDeviceConnection(final String deviceId, final ResultsListener listener)
    {
        
        // The connection check is performed by CheckSensorTask; this method does no validation of
        // deviceId itself.
        new CheckSensorTask(TAG, "checkDeviceConnection", mInternalImplMap, listener, deviceId).start();
    }
    
    /**
     * get all devices
     * @param listener the interface which provide apis to receive the result
     * when get callback javeBean contain all device
     */
    public static void queryAllDevices(final ResultsListener<List<com.huawei.iot.smarthome.api.Device>> listener)
    {
        // QueryAllDevicesTask delivers the result list to the listener.
        new QueryAllDevicesTask(TAG, "queryAllDevices", mInternalImplMap, listener).start();
        
    }
    
    /**
     * get Device info
     * @param deviceId : device id for query
     * @param listener : result callback listener
     */
    public static void queryDevice(final String deviceId,
        final ResultsListener<com.huawei.iot.smarthome.api.Device> listener)
    {
        // QueryDeviceTask looks up the single device and reports it to the listener.
        new QueryDeviceTask(TAG, "queryDevice", mInternalImplMap, listener, deviceId).start();
        
    }
    
    /**
     * Unregister device
     * @param deviceId Id delte resquest device
     * @param listener listener contains success and error
     */
    public static void unregisterDevice(String deviceId, ResultsListener listener)
    {
        // Delegates with the 60-second default unregister timeout.
        unregisterDevice(deviceId, DEFAULT_UNREGISTER_DEVICE_TIME, listener);
    }
    
    /**
     * Unregister device
     * @param deviceId Id delte resquest device
     * @param timeoutTime timeout(second) for unregister
     * @param listener listener contains success and error
     */
    public static void unregisterDevice(final String deviceId, final int timeoutTime,
        final ResultsListener listener)
    {
        // DeleteSensorTask performs the removal; the matching EVENT_DEVICE_DELETED broadcast comes
        // separately from BroadcastWorker when an EventDeleteSensor arrives.
        new DeleteSensorTask(TAG, "unregisterDevice", mInternalImplMap, listener, timeoutTime, deviceId).start();
    }
    
    /**
     * update Device name
     * @param deviceId: device id which requese to update
     * @param deviceName: new device name
     * @param listener: result callback listener
     */
    public static void renameDevice(String deviceId, String deviceName, ResultsListener listener)
    {
        LogUtil.d(TAG,
            String.format(Locale.US, "[%s] invoked, deviceName:%s", "renameDevice", deviceName));
        
        // No local validation: the id and name go straight to changeDeviceName, and
        // startSimpleTask runs the returned task and reports its outcome to the listener.
        SysApi.startSimpleTask(mDeviceService.changeDeviceName(deviceId, deviceName), listener);
    }
    
    /**
     * get (SDK)media player
     * type use const MEDIA_PLAYER_TYPE_LIVE = 1; MEDIA_PLAYER_TYPE_VOD = 2;
     * 
     */
    public static SdkMediaPlayer getMediaPlayer(int type)
    {
        LogUtil.d(TAG, "getMediaPlayer invoked type: " + type);
        
        // The type doubles as the SDK service index, so MEDIA_PLAYER_TYPE_LIVE and
        // MEDIA_PLAYER_TYPE_VOD select services 1 and 2.
        SdkService sdkService = SdkServiceManager.getInstance().getSdkService(mContext, type);
        SdkMediaPlayer mediaPlayer = sdkService.createMediaPlayer();
        
        // A null player is returned as is; VOD players are returned without any of the settings
        // below.
        if ((mediaPlayer != null) && (type == MEDIA_PLAYER_TYPE_LIVE))
        {
            // Fixed values for config slots 3 and 2 are applied before any gateway-derived values,
            // so they are always present on live players.
            mediaPlayer.setConfigs(3, "2");
            mediaPlayer.setConfigs(2, String.valueOf(0));

            // DM设置
            if (null != mGateWayConfigInfoEntity)
            {
                // 录制视频的最长时间
                if (mGateWayConfigInfoEntity.getVideoRecordInfo() != null)
                {
                    // The maximum manual recording duration comes from the cached gateway config;
                    // with no cached config none of these gateway settings are applied.
                    mediaPlayer.setMaxSupportedTime(mGateWayConfigInfoEntity.getVideoRecordInfo()
                            .getMaxManualRecordingDuration());
                }
                // 视频加解密使能
                if (mGateWayConfigInfoEntity.getVideoSRTPInfo() != null)
                {
                    // The boolean enable flag is written as "1" or "0" into config slot 0.
                    mediaPlayer.setConfigs(0,
                        String.valueOf(mGateWayConfigInfoEntity.getVideoSRTPInfo().getVideoSRTPEnable() ? 1 : 0));
                }
                List<GateWayConfigInfoEntity.VideoQosInfo> videoQosInfos = mGateWayConfigInfoEntity.getVideoQosInfo();
                // With no QoS list the player is returned here, keeping the settings already
                // applied above.
                if (videoQosInfos == null)
                {
                    return mediaPlayer;
                }
                // Only the first entry flagged as default is used; later default entries are
                // ignored because of the break.
                for (GateWayConfigInfoEntity.VideoQosInfo videoQos : videoQosInfos)
                {
                    if ((videoQos != null) && (videoQos.getDefaultVideoQulity()))
                    {
                        // The configured quality level starts at 1 while slot 1 takes a 0-based
                        // index, so level 3 becomes "2".
                        int currentVGAItemId = videoQos.getVideoQulityLevel() - 1;
                        mediaPlayer.setConfigs(1,
                        String.valueOf(currentVGAItemId));
                        break;
                    }

                }
            }
        }
        
        return mediaPlayer;
    }
    
    /**
     * get video record file
     * srcurl:eg:https://203.0.113.10:8080/...videofilename(.mp4)
     * desFile: must be a file directory,eg:"/data/data/package/storage/files/"
     */
    public static void downloadRecordVideo(String srcUrl, String desFile,
        FileDownloadListener listener)
    {
        LogUtil.d(TAG, "downloadRecordVideo invoked...");
        
        // With no listener there is nowhere to report, so the call returns without any work.
        if (null == listener)
        {
            LogUtil.e(TAG, "null == listener");
            return;
        }
        
        // ERROR_CODE_SYS_INVALID_PARAM is used for an empty URL or an invalid destination directory, and the
        // listener is told synchronously on the caller's thread.
        if (TextUtils.isEmpty(srcUrl) || (!ParamVerificationUtil.isFilePathValid(desFile)))
        {
            LogUtil.e(TAG, "TextUtils.isEmpty(srcUrl) || desFile invalid ");
            listener.onError(ErrorCode.ERROR_CODE_SYS_INVALID_PARAM);
            return;
        }
        
        // The rest runs in SimpleAsyncTask's background step and this method returns at once;
        // every outcome reaches the listener through mDownloadServiceHandler.
        new SimpleAsyncTask()
        {
            // downurl starts as the raw URL and is replaced by the signed URL; downloader is
            // assigned in the background step and read later by the posted callbacks.
            String downurl = srcUrl;
            final File saveFile = new File(desFile);
            FileDownloader downloader;
            
            @Override
            protected Object doInBackground(Object... params)
            {
                LogUtil.d(TAG, "startDownload : start to signature downurl.");
                // Everything from the first '?' is cut before signing, so "clip.mp4?k=v" is signed
                // as "clip.mp4".
                if (srcUrl.contains("?"))
                {
                    LogUtil.d(TAG, "startDownload : remove downurl parameters.");
                    downurl = srcUrl.substring(0, srcUrl.indexOf('?'));
                }
                // Signing uses SDK service 0 with method GET. The result is checked for null only
                // for logging; a null value then makes the duplicate and existing-file checks
                // return false.
                downurl = SdkServiceManager.getInstance()
                    .getSdkService(mContext, 0)
                    .signature("GET", downurl);
                if (null != downurl)
                {
                    LogUtil.d(TAG, "startDownload : signature the downurl ok.");
                }
                // Only whether the signed URL is null is logged, never the URL itself.
                LogUtil.d(TAG, "startDownload mediapath:" + ((null == downurl) ? "null" : "downurl"));
                try
                {
                    
                    // The duplicate check compares URI paths, so two signed URLs for the same file
                    // that differ only in their query count as the same download.
                    if (videoIsOnDownloading(downurl))
                    {
                        mDownloadServiceHandler.post(new Runnable()
                        {
                            
                            @Override
                            public void run()
                            {
                                LogUtil.d(TAG, "downLoading...");
                                listener.onError(ERROR_CODE_DEVICE_VIDEO_RECORD_IS_DOWNLOADING);
                                
                            }
                        });
                        
                        // Returns without creating a downloader, so the existing download keeps
                        // its mDownloaders entry.
                        return super.doInBackground(params);
                    }
                    
                    // Null unless a complete-looking file exists; as a side effect,
                    // getDownloadedFile deletes a zero-length file at the target.
                    File dbFile = getDownloadedFile(downurl, new File(desFile));
                    if (null != dbFile)
                    {
                        mDownloadServiceHandler.post(new Runnable()
                        {
                            
                            @Override
                            public void run()
                            {
                                LogUtil.d(TAG, "has downLoaded");
                                listener.onError(ERROR_CODE_DEVICE_VIDEO_RECORD_ALREADY_DOWNLOADED);
                                
                            }
                        });
                        return super.doInBackground(params);
                    }
                    // The downloader is registered in mDownloaders before it starts, so a
                    // concurrent request for the same path sees it in videoIsOnDownloading.
                    downloader = new FileDownloader(mContext, "", downurl,
                        DOWNLOAD_TYPE_CAMERA_VIDEO_RECORD, saveFile, DOWNLOAD_THREAD_COUNT);
                    mDownloaders.put(downloader.getTaskId(), downloader);
                    
                    // Each callback only posts to the main handler; no listener method runs on the
                    // downloader's thread.
                    DownloadProgressListener downloadProgressListener = new DownloadProgressListener()
                    {
                        @Override
                        public void onDownloadStart(int maxSize)
                        {
                            mDownloadServiceHandler.post(new Runnable()
                            {
                                
                                @Override
                                public void run()
                                {
                                    LogUtil.d(TAG, "onDownloadStart");
                                }
                            });
                            
                        }
                        
                        @Override
                        public void onDownloadSize(final int updateProgress)
                        {
                            mDownloadServiceHandler.post(new Runnable()
                            {
                                
                                @Override
                                public void run()
                                {
                                    LogUtil.d(TAG,
                                        "onDownloadSize : updateProgress = " + updateProgress);
                                    
                                    // Progress is reported together with the downloader's total
                                    // file size, read at the moment the posted runnable runs.
                                    listener.onProgress(updateProgress, downloader.getFileSize());
                                }
                            });
                        }
                        
                        @Override
                        public void onDownloadSuccess()
                        {
                            // DownLoad Video
                            LogUtil.d(TAG, "onDownLoadVideo success");
                            mDownloadServiceHandler.post(new Runnable()
                            {
                                
                                @Override
                                public void run()
                                {
                                    // A downloader not yet stopped is stopped by cancelDownLoad,
                                    // which deletes files and the FDR record only when a record
                                    // still exists for its path.
                                    if (!(downloader).isStop())
                                    {
                                        cancelDownLoad(downloader, saveFile);
                                    }
                                    
                                    if (mDownloaders != null)
                                    {
                                        // Only this task's entry leaves the downloader map.
                                        mDownloaders.values().remove(downloader);
                                    }
                                    
                                    listener.onComplete();
                                }
                            });
                        }
                        
                        @Override
                        public void onDownloadError()
                        {
                            LogUtil.d(TAG, "onDownLoadVideo failed");
                            mDownloadServiceHandler.post(new Runnable()
                            {
                                
                                @Override
                                public void run()
                                {
                                    // On error the partial file and its FDR record are removed
                                    // before the map entry is dropped and the listener is told.
                                    cancelDownLoad(downloader, saveFile);
                                    if (mDownloaders != null)
                                    {
                                        mDownloaders.values().remove(downloader);
                                    }
                                    listener.onError(
                                        ERROR_CODE_DEVICE_VIDEO_RECORD_DOWNLOAD_ERROR_FROM_SERVER);
                                }
                            });
                        }
                    };
                    
                    // The progress listener is set before initFileInfo and download so that start
                    // and size events are not missed.
                    downloader.setDownloadProgresslistener(downloadProgressListener);
                    downloader.initFileInfo();
                    downloader.download();
                    
                }
                catch (Exception e)
                {
                    String message = e.getMessage();
                    LogUtil.d(TAG,
                        "onDownLoadVideo Exception. message is :" + message);
                    // The HTTP status is parsed from the exception message. A 404 maps to the
                    // video-not-exist error, any other failure to the download error; like the
                    // other callbacks, it is posted to the main thread.
                    final int code = FileDownloader.parseResponseCode(message);
                    switch (code)
                    {
                        // A 404 only drops the map entry: no file or FDR cleanup is done, and the
                        // listener later gets ERROR_CODE_DEVICE_VIDEO_RECORD_NOT_EXIST.
                        case 404:
                            if (mDownloaders != null)
                            {
                                mDownloaders.values().remove(downloader);
                            }
                            break;
                        // For any other failure the partial download is cleaned up, only when a
                        // signed URL exists.
                        default:
                            // cancel download and Delete video
                            if (!TextUtils.isEmpty(downurl))
                            {
                                LogUtil.d(TAG, "onDownLoadVideo Exception. default invoked");
                                cancelDownLoad(downloader, saveFile);
                                
                                if (mDownloaders != null)
                                {
                                    mDownloaders.values().remove(downloader);
                                }
                            }
                    }
                    mDownloadServiceHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onError((404 == code) ? ERROR_CODE_DEVICE_VIDEO_RECORD_NOT_EXIST
                                : ERROR_CODE_DEVICE_VIDEO_RECORD_DOWNLOAD_ERROR_FROM_SERVER);
                        }
                    });
                }
                
                return super.doInBackground(params);
            }
        }.start(null);
        
    }
    
    /**
     * Asks the media scanner to rescan a deleted file's canonical path; an IOException from
     * getCanonicalPath, or any other exception, is only logged.
     */
    private static void updateGallery(File file)
    {
        try
        {
            if (null != file)
            {
                MediaScannerConnection.scanFile(mContext, new String[] {file.getCanonicalPath()},
                    null, null);
            }
            else
            {
                LogUtil.d(TAG, "updateGallery : File Not NULL");
            }
            
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "updateGallery : Occur Exception, Error message = " + e.getMessage());
        }
    }
    
    /**
     * Null when the failure came before the downloader was built, in which case nothing happens.
     */
    private static void cancelDownLoad(FileDownloader downloader, File saveFile)
    {
        if (null != downloader)
        {
            downloader.stop();
        
            BaseService baseService = (BaseService) ServiceManager.getInstance()
                .getService("Base");
            
            // The file is deleted only while BaseService still holds an FDR record for the
            // downpath; the record is deleted afterwards whether or not a file was found.
            if (null != baseService.queryFDRTask(downloader.getDownpath()))
            {
                String fileName = FileDownloader.getFileNameByDownpath(downloader.getDownpath());
                LogUtil.d(TAG, "cancelDownload filename ");
                if (!TextUtils.isEmpty(fileName))
                {
                    // The file is resolved as the save directory plus the name derived from the
                    // downpath, the same rule getDownloadedFile uses.
                    final File file = new File(saveFile, fileName);
                    
                    if (file.exists())
                    {
                        LogUtil.d(TAG, "cancelDownload : filename exists, delete file.");
                        file.delete();
                        updateGallery(file);
                    }
                    else
                    {
                        LogUtil.d(TAG, "cancelDownload : filename not exists.");
                    }
                }
                
                baseService.deleteFDRTask(downloader.getDownpath());
            }
        }
        
    }
    
    /**
     * Returns true when any active downloader has the same URI path; an empty URL or path gives
     * false, so such requests are never treated as duplicates.
     */
    private static boolean videoIsOnDownloading(String downurl)
    {
        if (!TextUtils.isEmpty(downurl))
        {
            String downpath = Uri.parse(downurl).getPath();
            
            if (!TextUtils.isEmpty(downpath))
            {
                for (Map.Entry<Integer, FileDownloader> entry : mDownloaders.entrySet())
                {
                    if (downpath.equals(entry.getValue().getDownpath()))
                    {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Returns the target file only if it exists, has non-zero length and has no FDR record for its
     * path. A missing or zero-length file goes to the else branch; a non-empty file that still has
     * a record is neither returned nor deleted.
     */
    private static File getDownloadedFile(String downurl, File saveFile)
    {
        if (!TextUtils.isEmpty(downurl))
        {
            BaseService baseService = (BaseService) ServiceManager.getInstance().getService("Base");
            String downpath = Uri.parse(downurl).getPath();
            String fileName = FileDownloader.getFileNameByDownpath(downpath);
            if (!TextUtils.isEmpty(fileName))
            {
                File file = new File(saveFile, fileName);
                
                if (file.exists() && (file.length() > 0))
                {
                    if (null == baseService.queryFDRTask(downpath))
                    {
                        return file;
                    }
                }
                else
                {
                    // Deletes a zero-length leftover; for a missing file the call has no effect.
                    file.delete();
                }
            }
        }
        
        return null;
    }
    
    /**
    * Start rec video
    * 
    * @param deviceId :device id for start record
    * @param listener : result callback listener
    */
    public static void startVideoRecord(final String deviceId, final ResultsListener<Class<Void>> listener)
    {
        LogUtil.d(TAG, "startVideoRecord invoked...");
        
        if (null == listener)
        {
            LogUtil.d(TAG, "send startVideoRecord cmd failed, ResultsListener is null");
            
            return;
        }          
        
        // The current account prefixes the session id; with a null account only the timestamp is
        // used.
        UserServiceProxy userServiceProxy = (UserServiceProxy) ProxyManager.getInstance().getServiceProxy(4);
        String account = userServiceProxy.getCurrentUserAccount();
        // For example, account "acct" at 123456 ms gives "acct_123456". The value is stored
        // statically so stopVideoRecord sends the same id, and a second start overwrites it.
        mSessionID = ((null != account) ? (account + "_") : "") + System.currentTimeMillis();        
        
        // create service command
        com.huawei.smarthome.service.base.db.bean.Device device = mDeviceService.getDeviceById(deviceId);
        if (device == null)
        {
            LogUtil.d(TAG, "send startVideoRecord cmd failed, device is null");
            
            // ERROR_CODE_SYS_OPERATION_FAILED is used for every local precondition failure in these camera calls.
            listener.onError(ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED);
            return;
        }
        
        // When the device's own camera service has no commands, the generic "Camera" capability
        // from the device service is used to build the command.
        DeviceCapabilityService cameraService = device.getService("Camera");
        if ((null == cameraService) || (null == cameraService.getCommands())
                || cameraService.getCommands().isEmpty())
        {
            cameraService = mDeviceService.getDeviceCapabilityService("Camera");
        }
        
        com.huawei.smarthome.service.base.db.bean.ServiceCommand serviceCommand = DeviceCommandUtil.getStartVideoRecordCommand(mSessionID, cameraService);
        
        if (null == serviceCommand)
        {
            LogUtil.d(TAG, "startVideoRecord  null == serviceCommand");
            listener.onError(ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED);
            return;
        }
        
        // The device id serves as the task's request flag; success reports void.class, and task
        // errors go through SysApi.onTaskError.
        new Task<Object>(mDeviceService.sendControlCommand(deviceId, serviceCommand),
            mContext, SysApi.getTimeoutTime())
        {
            @Override
            protected void onSuccess(int errCode, Object response)
            {
                LogUtil.d(TAG, "send stopVideoRecord cmd success");
                listener.onSuccess(void.class);
            }
            
            @Override
            protected void onError(int errCode, TaskError errMsg)
            {
                LogUtil.d(TAG, "send stopVideoRecord cmd failed, errorCode : " + errCode);
                SysApi.onTaskError(errCode, errMsg, listener);
            }
        }.start(deviceId);
    }
    
    /**
    * stop rec video
    * 
    * @param deviceId :device id for stop record
    * @param listener : result callback listener
    */
    public static void stopVideoRecord(final String deviceId, final ResultsListener<Class<Void>> listener)
    {
        LogUtil.d(TAG, "stopVideoRecord invoked...");
        
        if (null == listener)
        {
            LogUtil.d(TAG, "send stopVideoRecord cmd failed, ResultsListener is null");
            
            return;
        }

        // create service command
        com.huawei.smarthome.service.base.db.bean.Device device = mDeviceService.getDeviceById(deviceId);
        if (device == null)
        {
            LogUtil.d(TAG, "send stopVideoRecord cmd failed, device is null");
            
            listener.onError(ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED);
            return;
        }
        
        DeviceCapabilityService cameraService = device.getService("Camera");
        if ((null == cameraService) || (null == cameraService.getCommands())
                || cameraService.getCommands().isEmpty())
        {
            cameraService = mDeviceService.getDeviceCapabilityService("Camera");
        }
        
        // Uses the session id from the last startVideoRecord; if start was never called, the
        // field's initial value is sent.
        com.huawei.smarthome.service.base.db.bean.ServiceCommand serviceCommand = DeviceCommandUtil.getStopVideoRecordCommand(mSessionID, cameraService);
        
        if (null == serviceCommand)
        {
            LogUtil.d(TAG, "stopVideoRecord  null == serviceCommand");
            listener.onError(ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED);
            return;
        }
        
        // Same send path as start: SysApi timeout, device id as the flag, void.class on success.
        new Task<Object>(mDeviceService.sendControlCommand(deviceId, serviceCommand),
            mContext, SysApi.getTimeoutTime())
        {
            @Override
            protected void onSuccess(int errCode, Object response)
            {
                LogUtil.d(TAG, "send stopVideoRecord cmd success");
                listener.onSuccess(void.class);
            }
            
            @Override
            protected void onError(int errCode, TaskError errMsg)
            {
                LogUtil.d(TAG, "send stopVideoRecord cmd failed");
                SysApi.onTaskError(errCode, errMsg, listener);
            }
        }.start(deviceId); // put device id as request flag since no return parameters
    
    }
    
    /**
    * capture image
    * 
    * @param deviceId :device id for capture image
    * @param listener : result callback listener
    */
    public static void captureImage(final String deviceId,
        final ResultsListener<String> listener)
    {
        LogUtil.d(TAG, "captureImage invoked...");
        
        if (null == listener)
        {
            
            LogUtil.d(TAG, "send captureImage cmd failed, ResultsListener is null");
            
            return;
        }
        // An empty id fails before mResultListener is replaced, so a pending capture keeps its
        // listener.
        if (TextUtils.isEmpty(deviceId))
        {
            LogUtil.d(TAG, "send CaptureImage CMD deviceId is empty, no need to capture image .");
            
            listener.onError(ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED);
            return;
        }
        
        // Stored before the lookups so the capture receivers can report the eventual result; the
        // error paths below also report directly to this listener.
        mResultListener = listener;
        // create service command
        com.huawei.smarthome.service.base.db.bean.Device device = mDeviceService.getDeviceById(deviceId);
        if (device == null)
        {
            LogUtil.d(TAG, "send captureImage cmd failed, device is null");
            
            listener.onError(ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED);
            return;
        }
        DeviceCapabilityService cameraService = device.getService("Camera");
        if ((null == cameraService) || (null == cameraService.getCommands())
                || cameraService.getCommands().isEmpty())
        {
            cameraService = mDeviceService.getDeviceCapabilityService("Camera");
        }
        // Unlike the recording commands, the capture command is built from the device id rather
        // than the session id.
        com.huawei.smarthome.service.base.db.bean.ServiceCommand serviceCommand = DeviceCommandUtil.getImageCaptureCommand(deviceId, cameraService);
        if (null == serviceCommand)
        {
            LogUtil.d(TAG, "captureImage  null == serviceCommand");
            listener.onError(ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED);
            return;
        }
        
        // The task's success callback only logs. The image URL arrives later through
        // mCaptureImageReceiver, which delivers it to mResultListener, while task errors go
        // straight to this call's listener.
        TaskInfoEntity taskInfoEntity = mDeviceService.sendControlCommand(deviceId, serviceCommand);
        new Task<String>(taskInfoEntity, mContext, SysApi.getTimeoutTime()) {
            @Override
            protected void onSuccess(int errCode, String response)
            {
                LogUtil.d(TAG, "send captureImage cmd success");
            }   
            @Override
            protected void onError(int errCode, TaskError errMsg)
            {
                LogUtil.d(TAG, "send captureImage cmd failed,  errorCode is" + errCode);
                SysApi.onTaskError(errCode, errMsg, listener);
            }
        }.start(deviceId); // put device id as request flag since no return parameters
    
    }
    
    public static void queryCloudStorageInfo(final ResultsListener<CloudStorageSpace> listener)
    {
        LogUtil.d(TAG, "queryCloudStorageInfo invoked...");
        
        if (null == listener)
        {
            
            LogUtil.d(TAG, "Start Query coloud storage info failed, ResultsListener is null");
            
            return;
        }
        // The task's UdsStorageInfo is wrapped in CloudStorageSpace on success; a null listener
        // returns before any query is sent.
        TaskInfoEntity taskInfoEntity = mDeviceService.queryUdsStorage();
        
        new Task<UdsStorageInfo>(taskInfoEntity, mContext, SysApi.getTimeoutTime()) {
            @Override
            protected void onSuccess(int errCode, UdsStorageInfo response)
            {
                LogUtil.d(TAG, "query coloud storage info success");             
                listener.onSuccess(new CloudStorageSpace(response));
             
            }   
            @Override
            protected void onError(int errCode, TaskError errMsg)
            {
                LogUtil.d(TAG, "query coloud storage info failed,  errorCode is" + errCode);
                SysApi.onTaskError(errCode, errMsg, listener);
            }
        }.start(null);
    }
    
    private static BroadcastReceiver mCaptureImageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.d(TAG, "mCaptureImageReceiver is excute");
            // The URL is read from an extra named after the action, then signed for GET with SDK
            // service 0 before delivery; nothing is delivered if either the service or the
            // listener is null.
            String url = intent.getStringExtra("com.huawei.smarthome.service.device.itf.DeviceService.CAPTURE_IMAGE_DONE");
    
            SdkService sdkService = SdkServiceManager.getInstance().getSdkService(context, 0);
            if ((sdkService != null) && (mResultListener != null))
            {
                mResultListener.onSuccess(sdkService.signature("GET", url));
            }
        }
    };
    
    /**
     * The failure broadcast carries no detail, so every capture failure reaches the listener as
     * ERROR_CODE_SYS_OPERATION_FAILED.
     */
    private static BroadcastReceiver mCaptureImageFailedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.d(TAG, "mCaptureImageFailedReceiver is excute");
            
            if (mResultListener != null)
            {
                mResultListener.onError(ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED);
            }
        }
    };
    
    private static BroadcastReceiver mRecordVideoReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.d(TAG, "mRecordVideoReceiver onReceive");
            
            // A missing payload ends handling without any broadcast.
            DeviceCommandResponsePayload response = (DeviceCommandResponsePayload) intent.getSerializableExtra("com.huawei.smarthome.service.device.itf.DeviceService.RECORD_VIDEO_DONE");
            if (response == null)
            {
                LogUtil.d(TAG, "mRecordVideoReceiver onReceive response == null");
                return;
            }
            
            DeviceCommandResponseHeader header = response.getHeader();
            if (VIDEO_RECORD_RSP_METHOD.equals(header.getMethod()))
            {
                DeviceCommandResponseBody body = response.getBody();
                VideoRecordingInfo videoRecord = new VideoRecordingInfo();
                
                videoRecord.setDeviceId(header.getDeviceId());
                videoRecord.setFirstFrameUrl(body.getFirstFrameUrl());
                videoRecord.setFrameSize(body.getFrameSize());
                videoRecord.setSessionId(body.getSessionId());
                // The three numbers are parsed in order, and the first NumberFormatException skips
                // the rest: a bad total size leaves available size and duration unset.
                try
                {
                    videoRecord.setTotalSize(Integer.parseInt(body.getTotalSize()));
                    videoRecord.setAvailableSize(Integer.parseInt(body.getAvailableSize()));
                    videoRecord.setDuration(Integer.parseInt(body.getDuration()));
                }
                catch (NumberFormatException e)
                {
                    LogUtil.e(TAG, "parse VideoRecordingInfo", e);
                }
                videoRecord.setVideoUrl(body.getVideoUrl());
                // Exact comparison, so any result other than the success string, null included, is
                // reported as VIDEO_RECORD_FAILED.
                if (VIDEO_RECORD_RESULT_SUCCESS.equals(body.getResult()))
                {
                    videoRecord.setResult(VIDEO_RECORD_SUCCESS);
                }
                else
                {
                    videoRecord.setResult(VIDEO_RECORD_FAILED);
                }
                
                Intent intentBroadcast = new Intent(EVENT_VIDEO_RECORDING_DONE);
                intentBroadcast.putExtra(PARAM_VIDEO_RECORDING_INFO, videoRecord);
                // Re-sent through LocalBroadcastManager, so only receivers in this app process get
                // EVENT_VIDEO_RECORDING_DONE.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentBroadcast);
                LogUtil.d(TAG, "broadcast: EVENT_VIDEO_RECORDING_DONE");
            }
        }
    };
    
    /**
     * send control command to device
     * @param deviceId : target device id
     * @param command : command to send
     * @param listener : result callback listener
     */
    public static void sendDeviceControlCommand(String deviceId, ServiceCommand command, ResultsListener listener)
    {
        // The command is serialized with JSON.toJSONString only for the log line.
        String paramDesc = String.format(Locale.US, "deviceId:%s, command:%s", deviceId,
            (command == null) ? "NULL" : JSON.toJSONString(command));
        LogUtil.d(TAG, String.format(Locale.US, "[%s] invoked, %s", "sendDeviceControlCommand", paramDesc));
        
        // Device id, service id and command name must be non-empty, and the parameter map must be
        // non-null but may be empty.
        if (TextUtils.isEmpty(deviceId) || (command == null) || TextUtils.isEmpty(command.getServiceId())
            || TextUtils.isEmpty(command.getCommandName()) || (command.getCommandParameters() == null))
        {
            SysApi.onTaskError(TAG, "invalid parameter:" + paramDesc, ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED, null, listener);
            return;
        }
        
        com.huawei.smarthome.service.base.db.bean.Device device = mDeviceService.getDeviceById(deviceId);
        if (device == null)
        {
            SysApi.onTaskError(TAG, "device not found:", ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED, null, listener);
            return;
        }
        
        // The device must declare the command's service id; the found service object itself is not
        // used afterwards.
        DeviceCapabilityService service = device.getService(command.getServiceId());
        if (service == null)
        {
            SysApi.onTaskError(TAG, "device not found:", ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED, null, listener);
            return;
        }
        
        com.huawei.smarthome.service.base.db.bean.ServiceCommand serviceCommand = parseServiceCommand(command);
        // SysApi.getTimeoutTime is in milliseconds (Task receives it directly, like the 60 * 1000
        // config timeout), so dividing by 1000 passes seconds here, for example 30000 becomes 30.
        SysApi.startSimpleTask(mDeviceService.sendControlCommand(deviceId, serviceCommand,
            SysApi.getTimeoutTime() / 1000), listener);
    }
    
    /**
     * Bridges EventBus device events and service local broadcasts into this class's public
     * broadcasts. It keeps a per-device upgrade state so that only real transitions are announced.
     */
    public static class BroadcastWorker extends InternalImplWorker
    {
        // key : deviceId, value : statusDetail.
        private ConcurrentHashMap<String, String> deviceUpdateStatus = new ConcurrentHashMap<String, String>();
        
        public BroadcastWorker(String apiTag, String parentMethodName,
            ConcurrentHashMap<Integer, InternalImplWorker> refMap)
        {
            super(apiTag, parentMethodName, refMap, null, false);
        }
        
        @SuppressWarnings("unused")
         public void onEventMainThread(EventUpdateSensor event)
        {
            logd("onEventMainThread EventUpdateSensor");
            
             com.huawei.smarthome.service.base.db.bean.Device device= event.getDevice();
            if (device == null)
            {
                return;
            }
            if ((device.getDeviceInfo() != null)
                && (!TextUtils.isEmpty(device.getDeviceInfo().getStatusDetail()))
                )
            {
                String statusDetail = device.getDeviceInfo().getStatusDetail();
                String localStatusDetail = deviceUpdateStatus.get(device.getDeviceId());
                logd("EventUpdateSensor local statusDetail: " + localStatusDetail
                    + ", server statusDetail: " + statusDetail);
                // UPDATING is announced when the stored state is NONE or absent, and NONE only
                // when the stored state is UPDATING. For example, the sequence UPDATING, UPDATING,
                // NONE yields two broadcasts, while a first NONE with no stored state yields none
                // and stores nothing.
                if (((DEVICE_STATUS_DETAIL_UPDATING.equals(statusDetail)) && ((DEVICE_STATUS_DETAIL_NONE.equals(localStatusDetail)) || (TextUtils.isEmpty(localStatusDetail))))
                    || ((DEVICE_STATUS_DETAIL_NONE.equals(statusDetail)) && (DEVICE_STATUS_DETAIL_UPDATING.equals(localStatusDetail))))
                {
                    deviceUpdateStatus.put(device.getDeviceId(), statusDetail);
                    // send upgrade status
                    Intent intent = new Intent(EVENT_DEVICE_UPGRADE_STATUS_CHANGED);
                    intent.putExtra(PARAM_UPGRADE_STATUS, statusDetail);
                    intent.putExtra(PARAM_DEVICE, parseDevice(device));
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    LogUtil.d(TAG,
                        "broadcast: EVENT_DEVICE_UPGRADE_STATUS_CHANGED statusDetail: "
                            + statusDetail);
                }
            }
            // send device info changed broadcast
            Intent intent = new Intent(EVENT_DEVICE_INFO_CHANGED);
            // Sent for every non-null device, including ones with no device info or an empty
            // statusDetail.
            intent.putExtra(PARAM_DEVICE, parseDevice(device));
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            LogUtil.d(TAG, "broadcast: EVENT_DEVICE_INFO_CHANGED");
        }
        
        @SuppressWarnings("unused")
        public void onEventMainThread(EventAddSensor event)
        {
            String deviceId = "";
            if (event != null)
            {
                com.huawei.smarthome.service.base.db.bean.Device device = event.getDevice();
                deviceId = device.getDeviceId();
            }
            // A capability query for the new device is started before the added broadcast is sent.
            queryDeviceCapability(deviceId);
            broadcastDeviceAdded(event);
        }
        
        /**
         * Only re-broadcasts the event; the cached config is refreshed separately by
         * mGatewayConfigInfoUpdatedReceiver.
         */
        public void onEventMainThread(GatewayConfigUpdateEvent event)
        {
            broadcastGatewayConfigUpdate();
        }
        
        private void broadcastDeviceAdded(EventAddSensor event)
        {
            logd("onEventMainThread EventAddSensor");
            
            // send device added broadcast
            Intent intent = new Intent(EVENT_DEVICE_ADDED);
            intent.putExtra(PARAM_DEVICE, parseDevice(event.getDevice()));
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            logd("broadcast: EVENT_DEVICE_ADDED");
        }
        
        private void broadcastGatewayConfigUpdate()
        {
            logd("onEventMainThread broadcastGatewayConfigUpdate");
            
            // send gateway config update
            Intent intent = new Intent(EVENT_GATEWAY_CONFIG_UPDATE);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            logd("broadcast: EVENT_GATEWAY_CONFIG_UPDATE");
        }
        
        private void queryDeviceCapability(String deviceId)
        {
            // The task uses the class name as its flag, so destroy's TaskManager cancel covers it;
            // both outcomes are only logged.
            TaskInfoEntity taskInfoEntity = mDeviceService.queryDeviceCapabilityService(deviceId);
            new Task<DeviceCapabilityResponseEntity>(taskInfoEntity, mContext,
                SysApi.getTimeoutTime())
            {
                protected void onSuccess(int errCode, DeviceCapabilityResponseEntity response)
                {
                    BroadcastWorker.this.logd("queryDeviceCapability onSuccess");
                }
                
                protected void onError(int errCode, TaskError errMsg)
                {
                    BroadcastWorker.this.loge(String.format(Locale.US, "%s onError errorCode: %d, TaskError: %s",
                        "queryDeviceCapability", errCode, errMsg == null ? "NULL"
                            : errMsg.toString()));
                }
            }.start(DeviceApi.class.getName());
        }
        
        public void onEventMainThread(EventDeleteSensor event)
        {
            logd("onEventMainThread EventDeleteSensor");
            
            // A null event, a null id list or an empty id list produces no broadcast.
            if (event == null || event.getSensorIdList() == null
                || event.getSensorIdList().size() <= 0)
            {
                return;
            }
            // Each id in the list is broadcast as deleted.
            for (String deviceId : event.getSensorIdList())
            {
                broadcastDeviceDeleted(deviceId);
            }
        }
        
        private void broadcastDeviceDeleted(String deviceId)
        {
            // send device delete broadcast
            Intent intent = new Intent(EVENT_DEVICE_DELETED);
            intent.putExtra(PARAM_DEVICE_ID, deviceId);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            LogUtil.d(TAG, "broadcast: EVENT_DEVICE_DELETED deviceId: " + deviceId);
        }
        
        /**
         * 注册要接收的消息
         */
        @SuppressWarnings("deprecation")
        private void registerBroadcast()
        {
            // capture image success
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mCaptureImageReceiver,
                new IntentFilter("com.huawei.smarthome.service.device.itf.DeviceService.CAPTURE_IMAGE_DONE"));
            // capture image failied
            LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mCaptureImageFailedReceiver, new IntentFilter("com.huawei.smarthome.service.device.itf.DeviceService.CAPTURE_IMAGE_DONE_FAILED"));
            
            // record video
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mRecordVideoReceiver,
                new IntentFilter("com.huawei.smarthome.service.device.itf.DeviceService.RECORD_VIDEO_DONE"));
            
            // One receiver handles both the gateway bind-done and config-update actions; either
            // one triggers a fresh config fetch from the server.
            IntentFilter filterMqtt = new IntentFilter();
            filterMqtt.addAction("com.huawei.smarthome.service.gateway.itf.GatewayService.EVENT_MQTT_GATEWAY_BIND_DONE");
            filterMqtt.addAction("com.huawei.smarthome.service.gateway.itf.GatewayService.EVENT_MQTT_GATEWAY_CONFIG_UPDATE");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mGatewayConfigInfoUpdatedReceiver, filterMqtt);
            // Room changes are converted to API devices and re-broadcast as
            // EVENT_DEVICE_ROOM_INFO_CHANGED.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mDeviceRoomInfoChangedReceiver,
                new IntentFilter("com.huawei.smarthome.service.device.itf.DeviceService.EVENT_DEVIVE_ROOM_INFO_CHANGED"));
            
        }
        
        /**
         * 注销要接收的消息
         */
        @SuppressWarnings("deprecation")
        private void unregisterBroadcast()
        {
            // Must remove the same five receivers that registerBroadcast adds.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mCaptureImageReceiver);
            LocalBroadcastManager.getInstance(mContext)
                .unregisterReceiver(mCaptureImageFailedReceiver);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mRecordVideoReceiver);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mGatewayConfigInfoUpdatedReceiver);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDeviceRoomInfoChangedReceiver);
        }
        
        @Override
        synchronized public boolean start()
        {
            
            // EventBus registration and the receivers depend on super.start's result, and
            // notifyDone undoes them under the matching condition, so registration and
            // unregistration stay paired.
            if (super.start())
            {
                EventBus.getDefault().register(this);
                registerBroadcast();
                return true;
            }
            
            return false;
        }
        
        @Override
        synchronized boolean notifyDone()
        {
            
            if (super.notifyDone())
            {
                EventBus.getDefault().unregister(this);
                unregisterBroadcast();
                return true;
            }
            
            return false;
        }
    }
    
    /**
     * Always returns a new ArrayList, empty for null or empty input;
     * mDeviceRoomInfoChangedReceiver relies on that when it casts the result. A null element in
     * the source becomes a null entry.
     */
    static List<com.huawei.iot.smarthome.api.Device> parseDevices(
        List<com.huawei.smarthome.service.base.db.bean.Device> devices)
    {
        List<com.huawei.iot.smarthome.api.Device> apiDevices = new ArrayList<com.huawei.iot.smarthome.api.Device>();
        if ((devices == null) || (devices.isEmpty()))
        {
            return apiDevices;
        }
        for (com.huawei.smarthome.service.base.db.bean.Device device : devices)
        {
            apiDevices.add(parseDevice(device));
        }
        return apiDevices;
    }
    
    /**
     * Copies bean fields into a new API Device. A missing DeviceInfo leaves the API info unset,
     * and null services leave the API services unset.
     */
    static com.huawei.iot.smarthome.api.Device parseDevice(
        com.huawei.smarthome.service.base.db.bean.Device device)
    {
        if (device == null)
        {
            return null;
        }
        
        com.huawei.iot.smarthome.api.Device apiDevice = new com.huawei.iot.smarthome.api.Device();
        apiDevice.setDeviceId(device.getDeviceId());
        apiDevice.setGatewayId(device.getGatewayId());
        apiDevice.setNodeType(device.getNodeType());
        apiDevice.setRoomId(device.getRoomId());
        
        com.huawei.smarthome.service.base.db.bean.DeviceInfo deviceInfo = device.getDeviceInfo();
        if (deviceInfo != null)
        {
            com.huawei.iot.smarthome.api.Device.DeviceInfo apiDeviceInfo = new com.huawei.iot.smarthome.api.Device.DeviceInfo();
            apiDeviceInfo.setBridgeId(deviceInfo.getBridgeId());
            apiDeviceInfo.setDeviceDescription(deviceInfo.getDescription());
            apiDeviceInfo.setDeviceType(deviceInfo.getDeviceType());
            apiDeviceInfo.setName(deviceInfo.getName());
            apiDeviceInfo.setFwVersion(deviceInfo.getFwVersion());
            apiDeviceInfo.setHwVersion(deviceInfo.getHwVersion());
            apiDeviceInfo.setSwVersion(deviceInfo.getSwVersion());
            apiDeviceInfo.setSigVersion(deviceInfo.getSigVersion());
            apiDeviceInfo.setLocation(deviceInfo.getLocation());
            apiDeviceInfo.setMac(deviceInfo.getMac());
            apiDeviceInfo.setManufacturerId(deviceInfo.getManufacturerId());
            apiDeviceInfo.setManufacturerName(deviceInfo.getManufacturerName());
            apiDeviceInfo.setModel(deviceInfo.getModel());
            apiDeviceInfo.setSignalStrength(deviceInfo.getSignalStrength());
            apiDeviceInfo.setNodeId(deviceInfo.getNodeId());
            apiDeviceInfo.setProtocolType(deviceInfo.getProtocolType());
            apiDeviceInfo.setStatus(deviceInfo.getStatus());
            apiDeviceInfo.setStatusDetail(deviceInfo.getStatusDetail());
            apiDeviceInfo.setSecurity(deviceInfo.getIsSecurity());
            apiDeviceInfo.setSupportedSecurity(deviceInfo.getSupportedSecurity());
            
            boolean mute = false;
            try
            {
                // parseBoolean yields true only for "true" in any letter case; null or any other
                // text gives false.
                mute = Boolean.parseBoolean(deviceInfo.getMute());
            }
            catch (Exception e)
            {
                LogUtil.e(TAG, "parseDevice", e);
            }
            apiDeviceInfo.setMute(mute);
            apiDevice.setDeviceInfo(apiDeviceInfo);
        }
        
        List<DeviceCapabilityService> services = device.getServices();
        if (services != null)
        {
            List<com.huawei.iot.smarthome.api.Device.Service> apiServices = new ArrayList<com.huawei.iot.smarthome.api.Device.Service>();
            for (DeviceCapabilityService service : services)
            {
                com.huawei.iot.smarthome.api.Device.Service apiService = new com.huawei.iot.smarthome.api.Device.Service();
                apiService.setServiceId(service.getServiceId());
                apiService.setServiceType(service.getServiceType());
                // Of the service info, only the mute command list is carried over.
                DeviceCapabilityServiceInfo serviceInfo = service.getServiceInfo();
                if (serviceInfo != null)
                {
                    com.huawei.iot.smarthome.api.Device.ServiceInfo apiServiceInfo = new com.huawei.iot.smarthome.api.Device.ServiceInfo();
                    apiServiceInfo.setMuteCmds(serviceInfo.getMuteCmds());
                    apiService.setServiceInfo(apiServiceInfo);
                }
                apiService.setData(service.getData());
                apiService.setEventTime(service.getEventTime());
                apiServices.add(apiService);
            }
            apiDevice.setServices(apiServices);
        }

        return apiDevice;
    }
    
    /**
     * Each parameter value is stringified, and its data type comes from its runtime class: Float
     * gives "decimal", Integer gives "int", anything else "string". So a Double 1.5 is sent as
     * string "1.5", and a null value as string "null".
     */
    private static com.huawei.smarthome.service.base.db.bean.ServiceCommand parseServiceCommand(ServiceCommand apiCommand)
    {
        if (apiCommand == null)
        {
            return null;
        }
        
        com.huawei.smarthome.service.base.db.bean.ServiceCommand command = new com.huawei.smarthome.service.base.db.bean.ServiceCommand();
        command.setServiceId(apiCommand.getServiceId());
        command.setCommandName(apiCommand.getCommandName());
        
        Map<String, Object> apiParams = apiCommand.getCommandParameters();
        if (apiParams != null)
        {
            List<ServiceCommandPara> params = new ArrayList<ServiceCommandPara>();
            for (Map.Entry<String, Object> apiEntity : apiParams.entrySet())
            {
                ServiceCommandPara param = new ServiceCommandPara();
                param.setParaName(apiEntity.getKey());
                param.setValue(String.valueOf(apiEntity.getValue()));
                if (apiEntity.getValue() instanceof Float)
                {
                    param.setDataType("decimal");
                }
                else if (apiEntity.getValue() instanceof Integer)
                {
                    param.setDataType("int");
                }
                else
                {
                    param.setDataType("string");
                }
                params.add(param);
            }
            command.setParas(params);
        }
        
        return command;
    }
    
    /**
     * Triggered by the gateway bind-done or config-update broadcasts; it refetches the config from
     * the server into the cache.
     */
    private static BroadcastReceiver mGatewayConfigInfoUpdatedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.d(TAG, "mGatewayConfigInfoUpdatedReceiver onReceive");
            getGatewayDMConfigInfoFromServer();
            
        }
    };
    
    private static BroadcastReceiver mDeviceRoomInfoChangedReceiver = new BroadcastReceiver()
    {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.d(TAG, "mDeviceRoomInfoChangedReceiver onReceive");
            // A null list extra is handled by parseDevices, which returns an empty list, so the
            // re-broadcast is still sent.
            ArrayList<com.huawei.smarthome.service.base.db.bean.Device> devices = 
                (ArrayList<com.huawei.smarthome.service.base.db.bean.Device>) intent.getSerializableExtra("com.huawei.smarthome.service.device.itf.DeviceService.PARAM_ROOM");
            ArrayList<Device> apiDevices = (ArrayList<Device>) parseDevices(devices);
            
            Intent newIntent = new Intent(EVENT_DEVICE_ROOM_INFO_CHANGED);
            newIntent.putExtra(PARAM_DEVICE_ROOM_INFO, apiDevices);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(newIntent);
        }
    };
    
    /**
     * getGatewayDMConfigInfoFromServer : get gateway DM config info from http request when the gateway config update is notified
     */
    static void getGatewayDMConfigInfoFromServer()
    {
        LogUtil.e(TAG, "getGatewayDmConfigInfoFromServer invoked...");
        
        // A null task entity is only logged, leaving the cached config unchanged.
        TaskInfoEntity taskInfoEntity = mGatewayService.getGatewayDmConfigInfoFromServer();
        
        if (null == taskInfoEntity)
        {
            LogUtil.e(TAG, "getGatewayDmConfigInfoFromServer null == taskInfoEntity");
        }
        else
        {
            new Task<GateWayConfigInfoEntity>(taskInfoEntity, mContext, QUERY_INVITE_USER_AFTER_BIND_HUB_TIME_OUT)
            {
                @Override
                protected void onSuccess(int errCode, GateWayConfigInfoEntity response)
                {
                    LogUtil.d(TAG, "getGatewayDmConfigInfoFromServer onSuccess response.getVideoQosInfo() = "
                            + response.getVideoQosInfo()
                            + " response.getVideoQosInfo() = " + response.getVideoSRTPInfo());
                    // Replaces the cache used by later getMediaPlayer calls. The cloud and turn
                    // settings are not pushed to the SDK here; only loadGatewayConfig does that.
                    mGateWayConfigInfoEntity = response;
                }

                @Override
                protected void onError(int errCode, TaskError errMsg)
                {
                    LogUtil.e(TAG, "getGatewayDmConfigInfoFromServer onError errorCode =" + errCode
                            + " error =" + errMsg);
                }
            }.start(null);

        }
    }

    /**
     * loadGatewayConfig : load gateway DM config info from db and pass its cloudInfo and turnInfo to the sdk
     */
    private static void loadGatewayConfig()
    {
        GatewayService gatewayService = (GatewayService) ServiceManager.getInstance()
                .getService("Gateway");
        // Reads the config stored in the database; a null result leaves the cache unchanged.
        GateWayConfigInfoEntity gateWayConfigInfoEntity = gatewayService.getGatewayConfigInfoFromDb();
        if (null == gateWayConfigInfoEntity)
        {
            LogUtil.e(TAG, "loadGatewayDmConfig null == gateWayConfigInfoEntity");
        }
        else
        {
            // The cache is set before the SDK settings, so an exception below still leaves it in
            // place.
            mGateWayConfigInfoEntity = gateWayConfigInfoEntity;
		    try{
                SdkService sdkService = SdkServiceManager.getInstance().getSdkService(mContext, 1);

                if(null !=  gateWayConfigInfoEntity.getCloudInfo()) {
                    LogUtil.d(TAG,"Start to Set CloudInfo");
                    // Cloud settings are written to SDK service 1 under index 0; the port is
                    // converted to text.
                    sdkService.setConfig("AWSAccessKeyId", gateWayConfigInfoEntity.getCloudInfo().getCloudUser(),0);
                    sdkService.setConfig("awsSecretKey", gateWayConfigInfoEntity.getCloudInfo().getCloudPwd(),0);
                    sdkService.setConfig("cloud_address", gateWayConfigInfoEntity.getCloudInfo().getCloudAddr(),0);
                    sdkService.setConfig("cloud_port", gateWayConfigInfoEntity.getCloudInfo().getCloudPort() + "",0);
                    sdkService.setConfig("cloud_bucket_id", gateWayConfigInfoEntity.getCloudInfo().getCloudBucketId(),0);
                }

                if(null != gateWayConfigInfoEntity.getTurnInfo()) {
                    LogUtil.d(TAG,"Start to Set TurnInfo");
                    // Each turn entry's four settings are written under that entry's index, so two
                    // entries use indexes 0 and 1.
                    for(int i=0;i<gateWayConfigInfoEntity.getTurnInfo().size();i++)
                    {
                        sdkService.setConfig("turn_addr", gateWayConfigInfoEntity.getTurnInfo().get(i).getTurnAddr(),i);
                        sdkService.setConfig("turn_port", gateWayConfigInfoEntity.getTurnInfo().get(i).getTurnPort() + "",i);
                        sdkService.setConfig("turn_user", gateWayConfigInfoEntity.getTurnInfo().get(i).getTurnUser(),i);
                        sdkService.setConfig("turn_pwd", gateWayConfigInfoEntity.getTurnInfo().get(i).getTurnPwd(),i);
                    }

                }
		    } catch (Exception e) {
                // Any exception stops the remaining settings and is only logged; settings already
                // written stay.
                LogUtil.e(TAG, "loadGatewayDmConfig decrypt pwd error" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * assignDevicesToRooms
     * @param updateInfo map contains deviceId and roomId
     * @param listener  result callback listener
     */
    public static void assignDevicesToRooms(Map<String, Integer> updateInfo, ResultsListener<List<Device>> listener)
    {
        // The map goes from device id to room id. On success the returned beans are converted with
        // parseDevices before they reach the listener.
        SysApi.startSimpleTask(mDeviceService.batchUpdateDeviceRoomInfo(updateInfo), listener, new ResultParseListener<List<com.huawei.smarthome.service.base.db.bean.Device>, List<com.huawei.iot.smarthome.api.Device>>()
        {
            @Override
            public List<com.huawei.iot.smarthome.api.Device> parse(
                List<com.huawei.smarthome.service.base.db.bean.Device> source)
            {
                return parseDevices(source);
            }
        });
    }
}
