/*
 * Binds a gateway and waits for it to come online. start() listens for local bind-done broadcasts,
 * binds directly or after registering a cloud account (depending on a config flag), and arms a
 * connect timeout. A bind response with a device id and verify code starts a periodic
 * active-status poll on myHandler. Either a matching broadcast or an activated poll result reaches
 * onBindDeviceDone, which stops the timers, reports the gateway and schedules gateway-info
 * refreshes. If the timeout fires first, the task reports an error instead. notifyDone unregisters
 * the receiver.
 */
package com.huawei.iot.smarthome.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.base.db.bean.DeviceInfo;
import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskTimeoutError;
import com.huawei.smarthome.service.boundmaster.util.BoundMasterUtil;
import com.huawei.smarthome.service.device.bean.DeviceBindResponseEntity;
import com.huawei.smarthome.service.device.bean.DeviceCapabilityResponseEntity;
import com.huawei.smarthome.service.user.itf.UserService;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

final class BindGatewayTask extends InternalImplWorker<Device>
{
    /**
     * Passed to bindHub as its macAddress argument, either directly or after cloud account
     * registration succeeds.
     */
    final String pin;
    
    /**
     * In seconds: it is multiplied by 1000 for the connect timeout and also passed as-is to
     * bindDevice.
     */
    final int timeoutTime;
    
    /**
     * Stays null until the bind response arrives, so bind-done broadcasts received before then
     * never match.
     */
    String generatedDeviceId = null;
    
    /**
     * Passed to updateOnBindError when the connect timeout fires.
     */
    private static final int GATEWAY_BIND_TIMEOUT = 10000;
    
    /**
     * 标识在超时时间内device是否加入成功
     */
    private boolean isBindSuccess = false;
    
    /**
     * 智能网关在超时时间内没有连接上服务器，则显示超时提示和重试按钮
     */
    private final int MSG_WHAT_WAITING_HUB_CONNECT_SERVER_TIMEOUT = 0;
    
    /**
     * 获取网关的最新信息，并在10s后再刷新一次，看固件是否升级完成
     */
    private final int MSG_WHAT_GET_GATEWAY_INFO = 1;
    
    /**
     * 智能网关在联网的智能网关连上服务器期间，每隔一定的时间从服务器获取智能网关的最新的连接状态
     */
    private final int MSG_WHAT_PERIODICALLY_GET_GATEWAY_INFO = 2;
    
    /**
     * Set from the gateway status detail each time onGetGatewayInfoSuccess accepts a response;
     * only read for logging here.
     */
    private boolean isGatewayUpgrading = false;
    
    /**
     * Built with the no-arg Handler constructor, so it binds to the Looper of the constructing
     * thread and all three messages run there.
     */
    final Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_WHAT_WAITING_HUB_CONNECT_SERVER_TIMEOUT:
                    logd("waitting for gateway connecting to server mTimeoutTimer show the error tips and try again button error");
                    // Stops the status poll so no further activation check can follow the timeout
                    // error.
                    myHandler.removeMessages(MSG_WHAT_PERIODICALLY_GET_GATEWAY_INFO);
                    
                    updateOnBindError(GATEWAY_BIND_TIMEOUT);
                    break;
                
                case MSG_WHAT_GET_GATEWAY_INFO:
                    logd("waitting for gateway upgrading notify mTimeoutTimer get the latest gateway info");
                    getGatewayInfo();
                    break;
                
                case MSG_WHAT_PERIODICALLY_GET_GATEWAY_INFO:
                    logd("waitting for gateway connecting to server get the latest gateway info");
                    // Only issues an asynchronous request; its result is handled in the task
                    // callbacks.
                    getGatewayActiveStatus();
                    
                    // Reschedules itself every time, so polling continues until a handler removes
                    // this message, even after failed or inactive responses.
                    myHandler.sendEmptyMessageDelayed(MSG_WHAT_PERIODICALLY_GET_GATEWAY_INFO,
                        DeviceApi.PERIODICALLY_GET_GATEWAY_INFO_TIME);
                    break;
                
                default:
                    break;
            }
        }
    };
    
    private BroadcastReceiver mGatewayNotifyReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            /*判断接收到的广播是否针对当前正在添加的网关*/
            com.huawei.smarthome.service.base.db.bean.Device gateway =
                (com.huawei.smarthome.service.base.db.bean.Device)intent.getSerializableExtra(
                    "com.huawei.smarthome.service.device.itf.DeviceService.EVENT_DEVICE_BIND_DONE");
            // A missing extra becomes an empty string. After a bind response, generatedDeviceId is
            // non-empty, so an empty string never matches it.
            String deviceId = gateway != null ? gateway.getDeviceId() : "";
            logd(String.format(Locale.US, "onReceive %s, deviceId: %s, generatedDeviceId: %s", intent.getAction(),
                deviceId, generatedDeviceId));
            // Ignores bind-done events for other devices and any that arrive before the bind
            // response sets generatedDeviceId.
            if (generatedDeviceId != null && generatedDeviceId.equals(deviceId))
            {
                onBindDeviceDone();
            }
        }
    };

    /**
     * refCache and listener go to the InternalImplWorker superclass, which handles the
     * notifySuccess and notifyError reporting.
     */
    BindGatewayTask(String tag, String method, ConcurrentHashMap refCache, ResultsListener listener,
            int timeoutTime, String pin)
    {
        super(tag, method, refCache, listener);
        this.timeoutTime = timeoutTime;
        this.pin = pin;
    }

    final void updateOnBindError(int errorCode)
    {
        // Reports with a null message and ERROR_CODE_SYS_NULL whatever errorCode is passed in.
        notifyError(null, ErrorCode.ERROR_CODE_SYS_NULL, new TaskTimeoutError());
    }

    /**
     * Makes one activation check for generatedDeviceId. A null or inactive response returns
     * silently, and the next periodic message tries again.
     */
    public void getGatewayActiveStatus()
    {
        Task<DeviceBindResponseEntity> getGatewayActiveTask =
            new Task<DeviceBindResponseEntity>(
                DeviceApi.mDeviceService.getDeviceActiveStatus(generatedDeviceId), DeviceApi.mContext,
                SysApi.getTimeoutTime())
            {
                @Override
                public void onSuccess(int statusCode, DeviceBindResponseEntity response)
                {
                    logd("getGatewayActiveStatus onSuccess ");
                    if (null == response)
                    {
                        logd("getGatewayActiveStatus null == response");
                        return;
                    }
                    if (!response.isActivated())
                    {
                        logd("getGatewayActiveStatus !response.isActivated()");
                        return;
                    }
                    
                    onGetGatewayActiveStatusSuccess();
                }
                
                @Override
                public void onError(int errorCode, TaskError error)
                {
                    logd("getGatewayActiveStatus onError : " + "errorCode = " + errorCode + "TaskError: "
                        + (error == null ? "null" : error.toString()));
                    // Only logs, so an error does not stop polling or fail the bind.
                    onGetGatewayActiveStatusError(errorCode, error);
                }
            };
        getGatewayActiveTask.start(DeviceApi.class.getName());
    }
    
    public void onGetGatewayActiveStatusSuccess()
    {
        logd("onGetGatewayActiveStatusSuccess");
        onBindDeviceDone();
    }
    
    public void onGetGatewayActiveStatusError(int errorCode, TaskError error)
    {
        logd("onGetGatewayActiveStatusError : " + "errorCode = " + errorCode + "TaskError: "
            + (error == null ? "null" : error.toString()));
    }
    
    /**
     * Can be reached from both the broadcast receiver and the status poll, possibly more than
     * once; the isBindSuccess flag makes only the first call act.
     */
    final void onBindDeviceDone()
    {
        if (isBindSuccess)
        {
            logd("onBindDeviceDone isBindSuccess");
            return;
        }
        isBindSuccess = true;
        //停止超时跟定时器
        myHandler.removeMessages(MSG_WHAT_WAITING_HUB_CONNECT_SERVER_TIMEOUT);
        //停止定时器
        myHandler.removeMessages(MSG_WHAT_PERIODICALLY_GET_GATEWAY_INFO);
        
        logd("gateway isActivated " + "get the latest gateway info");
        // Gateway info is fetched now and again after
        // WAITING_HUB_UPGRADE_STATUS_NOTIFY_TIMEOUT_TIME. If an earlier fetch succeeds first,
        // onGetGatewayInfoSuccess removes the pending delayed fetch.
        myHandler.sendEmptyMessage(MSG_WHAT_GET_GATEWAY_INFO);
        logd("gateway isActivated " + "delay 10s to get the latest gateway info for check gateway update status");
        myHandler.sendEmptyMessageDelayed(MSG_WHAT_GET_GATEWAY_INFO,
            DeviceApi.WAITING_HUB_UPGRADE_STATUS_NOTIFY_TIMEOUT_TIME);
        
        // Looks up the newly bound device by its generated id. Success is reported only if it is
        // found, and the parsed API Device is broadcast to local listeners.
        com.huawei.smarthome.service.base.db.bean.Device device =
            DeviceApi.mDeviceService.getDeviceById(generatedDeviceId);
        if (device == null)
        {
            notifyError("get generatedDevice failed: deviceId:" + generatedDeviceId, ErrorCode.ERROR_CODE_SYS_NULL, null);
        }
        else
        {
            Device gateway = DeviceApi.parseDevice(device);
            notifySuccess(null, gateway);
            broadcastDeviceAdded(gateway);
        }

        // Runs whether or not the device lookup succeeded.
        DeviceApi.getGatewayDMConfigInfoFromServer();
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app process get the event.
     */
    private void broadcastDeviceAdded(Device newDevice)
    {
        Intent intent = new Intent("com.huawei.iot.smarthome.api.DeviceApi.EVENT_DEVICE_ADDED");
        intent.putExtra("com.huawei.iot.smarthome.api.DeviceApi.PARAM_DEVICE", newDevice);

        LocalBroadcastManager.getInstance(DeviceApi.mContext).sendBroadcast(intent);
        logd("broadcast: EVENT_DEVICE_ADDED");
    }

    public void getGatewayInfo()
    {
        // 如果连接上网关 ，查询网关的各种状态，包括是否正在升级

        TaskInfoEntity taskInfo =
            DeviceApi.mDeviceService.querySensorById(DeviceApi.mDeviceService.getGatewayId(), false);
        Task<com.huawei.smarthome.service.base.db.bean.Device> queryDeviceInfoTask =
            new Task<com.huawei.smarthome.service.base.db.bean.Device>(taskInfo, DeviceApi.mContext,
                SysApi.getTimeoutTime())
            {
                @Override
                public void onSuccess(int statusCode,
                        com.huawei.smarthome.service.base.db.bean.Device response)
                {
                    // queryDeviceCapability runs after every successful response, even when
                    // onGetGatewayInfoSuccess returns early on a null or non-gateway device.
                    onGetGatewayInfoSuccess(response);
                    queryDeviceCapability();
                }
                
                @Override
                public void onError(int errorCode, TaskError error)
                {
                    onGetGatewayInfoError(errorCode, error);
                }
            };
        queryDeviceInfoTask.start(DeviceApi.class.getName());
    }
    
    public void onGetGatewayInfoError(int errorCode, TaskError error)
    {
        loge(String.format(Locale.US, "%s onError errorCode: %d, TaskError: %s", "getGatewayInfo",
            errorCode, (error == null ? "NULL" : error.toString())));
    }
    
    /********************创建查询网关capability任务**************************/
    final void queryDeviceCapability()
    {
        // Fire-and-forget: both callbacks only log, so the capability result does not affect the
        // bind outcome.
        TaskInfoEntity taskInfo =
            DeviceApi.mDeviceService.queryDeviceCapabilityService(DeviceApi.mDeviceService.getGatewayId());
        Task<DeviceCapabilityResponseEntity> queryDeviceCapabilityTask =
            new Task<DeviceCapabilityResponseEntity>(taskInfo, DeviceApi.mContext, SysApi.getTimeoutTime())
            {
                @Override
                protected void onSuccess(int statusCode, DeviceCapabilityResponseEntity response)
                {
                    logd("queryDeviceCapability onSuccess....: ");
                }
                
                @Override
                protected void onError(int errorCode, TaskError error)
                {
                    logd("queryDeviceCapability get error code: " + errorCode + "TaskError: "
                        + (error == null ? "NULL" : error.toString()));
                }
            };
        queryDeviceCapabilityTask.start(DeviceApi.class.getName());
    }
    
    /********************网关信息获取成功后的处理，主要是检测网关固件是否正在升级的状态信息**************************/
    public void onGetGatewayInfoSuccess(com.huawei.smarthome.service.base.db.bean.Device device)
    {
        // Ignores a null result, a non-gateway result or one without DeviceInfo. In those cases
        // the flag and the pending messages are left unchanged.
        if (null == device || !device.isGateway())
        {
            logd("onGetGatewayInfoSuccess null == device || !device.isGateway()");
            return;
        }
        DeviceInfo deviceInfo = device.getDeviceInfo();
        if (null == deviceInfo)
        {
            logd("onGetGatewayInfoSuccess null == deviceInfo");
            return;
        }
        /*获取网关固件是否处于升级状态标识*/
        isGatewayUpgrading =
            "FIRMWARE_UPDATING".equals(deviceInfo.getStatusDetail());
        //如果连接上网关， 说明联网绑定网关已经成功，就没有必要再显示“绑定超时”的提示了
        myHandler.removeMessages(MSG_WHAT_WAITING_HUB_CONNECT_SERVER_TIMEOUT);
        // Cancels the delayed refresh scheduled by onBindDeviceDone once one fetch has produced
        // gateway info.
        myHandler.removeMessages(MSG_WHAT_GET_GATEWAY_INFO);
        logd("getGatewayInfo success: " + "isGatewayUpgrading: " + isGatewayUpgrading);
    }

    @Override
    public boolean start()
    {
        // Setup runs only when the superclass accepts the start. The connect timeout is armed
        // right after the asynchronous registration or bind begins, so it covers account
        // registration, binding and activation.
        if (super.start())
        {
            logd("invoked"+", timeout time: " + this.timeoutTime);
            registerBroadcast(DeviceApi.mContext);
            registerCloudUDS(pin);
            startGatewayConnectToServerTimer();
        }
        return false;
    }

    @Override
    synchronized boolean notifyDone()
    {
        // The receiver is unregistered only when the superclass reports that this call completed
        // the task.
        if (super.notifyDone())
        {
            //注销广播处理器
            unregisterBroadcast(DeviceApi.mContext);
            return true;
        }
        return false;
    }

    /********************注册广播监听网关绑定是否成功**************************/
    private void registerBroadcast(Context context)
    {
        IntentFilter gatewayNotifyFilter = new IntentFilter(
            "com.huawei.smarthome.service.device.itf.DeviceService.EVENT_DEVICE_BIND_DONE");
        // Registered on the application context, and unregisterBroadcast uses the same one, so
        // both calls refer to the same LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(
                mGatewayNotifyReceiver,
                gatewayNotifyFilter);
    }

    /********************反注册的处理器，避免内存泄漏**************************/
    private void unregisterBroadcast(Context context)
    {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(mGatewayNotifyReceiver);
    }
    
    private void registerCloudUDS(String pin)
    {
        // Only the exact string "true" skips account registration; null or any other value,
        // including "TRUE", registers a cloud account first.
        String isSupportSec = InnerSysApi.getConfig("DEVICE_SUPPORT_PROVISIONING_SERVICE");
        if (Boolean.TRUE.toString().equals(isSupportSec))
        {
            logd("registerCloudAccount DEVICE_SUPPORT_PROVISIONING_SERVICE:true");
            bindHub(pin);
            return;
        }
        // 注册云账号
        UserService userService = (UserService)ServiceManager.getInstance()
            .getService("User");
        Task<Object> registerAccountTask =
            new Task<Object>(userService.registerCloudAccount(), DeviceApi.mContext, SysApi.getTimeoutTime())
            {
                @Override
                protected void onSuccess(int statusCode, Object response)
                {
                    logd("registerCloudAccount Success start bind hub");
                    bindHub(pin);
                }
                
                @Override
                protected void onError(int errorCode, TaskError error)
                {
                    // Registration failure ends the task with an error, and no bind request is
                    // sent.
                    notifyError("registerCloudAccount", errorCode, error);
                }
            };
        registerAccountTask.start(DeviceApi.class.getName());
    }

    /********************根据扫描二维码获得的MAC初始化网关信息，为绑定网关做准备**************************/
    final void bindHub(String macAddress)
    {
        logd("VerifyQR complete binding mac ");
        setGwDevInfo(macAddress, timeoutTime);
    }
    
    /********************绑定网关**************************/
    private void setGwDevInfo(String macAddress, int timeoutTime)
    {
        // The same timeoutTime in seconds that drives the connect timer is passed to the bind
        // request.
        TaskInfoEntity taskInfo = DeviceApi.mDeviceService.bindDevice( macAddress, timeoutTime);
        startGetGatewayVerifyCodeTask(taskInfo);
    }
    
    /********************创建获取网关设备id和verifyCode的任务**************************/
    private void startGetGatewayVerifyCodeTask(TaskInfoEntity taskInfo)
    {
        Task<DeviceBindResponseEntity> task =
            new Task<DeviceBindResponseEntity>(taskInfo, DeviceApi.mContext, SysApi.getTimeoutTime())
            {
                @Override
                public void onSuccess(int statusCode, DeviceBindResponseEntity response)
                {
                    logd("setGwDevInfo onSuccess");
                    String verifyCode = null;
                    String responseJsonString = "";
                    if (null != response)
                    {
                        // generatedDeviceId is assigned before validation, so an empty id from the
                        // response is stored even though the next check rejects it.
                        generatedDeviceId = response.getDeviceId();
                        verifyCode = response.getVerifyCode();
                        responseJsonString = "statusCode=" + statusCode + "\n" + response.toString();
                    }
                    
                    // Both the device id and the verify code must be non-empty. A null response
                    // leaves verifyCode null and always fails here.
                    if (TextUtils.isEmpty(generatedDeviceId) || TextUtils.isEmpty(verifyCode))
                    {
                        logd("setGwDevInfo deviceId/verifyCode is null ");
                        // Routes validation failure through this task's onError, so it surfaces as
                        // notifyError with error code 0 and a null TaskError.
                        this.onError(0, null);
                        return;
                    }
                    // 网关被分配到设备id和verifycode，获取成功，成功后的业务逻辑
                    onVerifycodeGenerateSuccess();
                    
                    // 在日志模块中记录当前网关的绑定结果
                    BoundMasterUtil.createAndPostBoundMessage("GATEWAY", "Bind hub", "INFO", "Null",
                        responseJsonString, "Null", "There is no more help info, if still have questions, please contact us, thank you!");
                }
                
                @Override
                public void onError(int errorCode, TaskError error)
                {
                    notifyError("startGetGatewayVerifyCodeTask", errorCode, error);
                }
            };
        task.start(DeviceApi.class.getName());
    }
    
    /********************网关信息获取成功后，进行相应的业务操作**************************/
    public void onVerifycodeGenerateSuccess()
    {
        startPeriodcalGetGatewayInfoTimer();
    }
    
    private void startPeriodcalGetGatewayInfoTimer()
    {
        logd("onVerifycodeGenerateSuccess startPeriodcalGetGatewayInfoTimer");
        myHandler.sendEmptyMessageDelayed(MSG_WHAT_PERIODICALLY_GET_GATEWAY_INFO,
            DeviceApi.PERIODICALLY_GET_GATEWAY_INFO_TIME);
    }
    
    /********************开一个超时定时器，超时时间内网关未连上服务器则执行超时任务**************************/
    private void startGatewayConnectToServerTimer()
    {
        logd("onVerifycodeGenerateSuccess startGatewayConnectToServerTimer");
        // For example, a timeoutTime of 60 schedules the timeout message 60000 ms after start.
        myHandler.sendEmptyMessageDelayed(MSG_WHAT_WAITING_HUB_CONNECT_SERVER_TIMEOUT, timeoutTime * 1000);
    }
}
