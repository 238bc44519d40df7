/*
 * Runs a device discovery. start registers on EventBus, sends a discovery command for protocolType
 * through the gateway under an overall timeout of timeoutTime seconds, and starts a polling timer
 * ticking every ten seconds over the same span. An EventAddSensor cancels the command task and
 * both timers, moves mState from SEARCHING_DEVICE or SEARCH_TIMEOUT to SEARCH_SUCCESS and reports
 * the added device. A send failure or the timeout reports an error instead, and the timeout also
 * stops polling. notifyDone unregisters from EventBus.
 */
package com.huawei.iot.smarthome.api;

import android.os.CountDownTimer;

import com.huawei.smarthome.service.base.bean.ConfirmSequenceEntity;
import com.huawei.smarthome.service.base.db.bean.DeviceCapabilityService;
import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskTimeoutError;
import com.huawei.smarthome.service.device.bean.DiscoveryResponseEntity;
import com.huawei.smarthome.service.device.event.EventAddSensor;
import com.huawei.smarthome.service.device.util.DeviceCommandUtil;

import de.greenrobot.event.EventBus;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public final class DeviceDiscoveryTask extends InternalImplWorker<Device> {
    /**
     * STATUS: SEARCHING_DEVICE
     */
    static final int SEARCHING_DEVICE = 1;
    /**
     * STATUS: SEARCH_SUCCESS
     */
    private static final int SEARCH_SUCCESS = 16;
    /**
     * STATUS: SEARCH_TIMEOUT
     */
    private static final int SEARCH_TIMEOUT = 17;
    /**
     * STATUS: SEND_SEARCH_CMD_FAILURE
     */
    private static final int SEND_SEARCH_CMD_FAILURE = 19;
    /** 容错时间 **/
    static final int FAULT_TOLERANCE_TIME = -5;

    final String protocolType;
    /**
     * Overall timeout in seconds; it is multiplied by 1000 for both the timeout timer and the
     * polling timer.
     */
    final int timeoutTime;

    /**
     * Place device state
     */
    int mState = SEARCHING_DEVICE;
    /**
     * 查询最新的设备是否已经上报的定时器
     */
    private CountDownTimer mLastestSensorTimer;
    /**
     * 置备超时定时器
     */
    private CountDownTimer mTimeoutTimer;
    /**
     * Discovery response TimeStamp
     * <p/>
     * 中心网关收到发现设备添加的的成功时间戳
     */
    public long mDiscoverySuccessTimeStamp;
    /**
     * interval of the latest sensor polling timer
     */
    private static final int DURATION_QUERY_LASTEST_SENSOR = 10000;

    /** task of the discovery command */
    public Task<Object> mDiscoveryTask;

    DeviceDiscoveryTask(final String tag, final String method,
                final ConcurrentHashMap refMap,
                final ResultsListener resultsListener, final int timeoutTime,
                final String protocolType) {

        super(tag, method, refMap, resultsListener);
        this.timeoutTime = timeoutTime;
        this.protocolType = protocolType;

    }

    /**
     * Setting the field to null after cancel makes a second call do nothing.
     */
    public void cancelTimer() {
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
            mTimeoutTimer = null;
            logd("cancelTimer");
        }
    }

    private void sendSearchDeviceCmd() {
        cancelTimer();
        // Duration and interval are both timeoutTime * 1000 ms, so onFinish fires once; for
        // example 60 gives 60000 ms.
        mTimeoutTimer = new CountDownTimer(timeoutTime * 1000,
            timeoutTime * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                logd(String.format(Locale.US, "discovery mTimeoutTimer, " +
                    "state:%s", mState));
                // The error is reported only while still searching, but the state becomes
                // SEARCH_TIMEOUT in any case, and onEventMainThread still accepts that state.
                if (mState == SEARCHING_DEVICE) {
                    notifyError("mTimeoutTimer", ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED,
                        new TaskTimeoutError());
                }
                mState = SEARCH_TIMEOUT;
                cancelPollingTimer();
            }
        };
        mTimeoutTimer.start();
        com.huawei.smarthome.service.base.db.bean.Device gatewayDevice =
            DeviceApi.mDeviceService.getDeviceById(DeviceApi.mDeviceService.getGatewayId());
        // The failure path sets SEND_SEARCH_CMD_FAILURE, so when the timeout timer later finishes
        // it reports no second error.
        if (null == gatewayDevice) {
            loge("sendSearchDeviceCmd: null == gateway");
            onSendDiscoveryCmdFailed(ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED, new TaskError());
            return;
        }
        DeviceCapabilityService service = gatewayDevice.getService(
            "Discovery");
        // Falls back to the service-wide "Discovery" capability when the gateway has none.
        if (null == service) {
            service = DeviceApi.mDeviceService.getDeviceCapabilityService(
                "Discovery");
        }
        com.huawei.smarthome.service.base.db.bean.ServiceCommand serviceCommand = DeviceCommandUtil
            .getDiscoveryCommand(service, protocolType);
        if (null == serviceCommand) {
            loge("sendSearchDeviceCmd: null == serviceCommand");
            onSendDiscoveryCmdFailed(ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED, new TaskError());
            return;
        }
        TaskInfoEntity taskInfo = DeviceApi.mDeviceService.sendControlCommand(
            DeviceApi.mDeviceService.getGatewayId(), serviceCommand, 20);
        logd("sendControlCommand(discovery), taskId:" + taskInfo.getId());
        // Command callbacks: success only records the gateway timestamp, while failure reports an
        // error.
        mDiscoveryTask = new Task<Object>(taskInfo, DeviceApi.mContext, SysApi
            .getTimeoutTime()) {
            @Override
            protected void onSuccess(int code, Object response) {
                onSendDiscoveryCmdSuccess(response);
            }

            @Override
            protected void onError(int errorCode, TaskError taskError) {
                onSendDiscoveryCmdFailed(errorCode, taskError);
            }
        };
        mDiscoveryTask.start(DeviceApi.class.getName());
    }

    /**
     * not generate callback
     */
    private void onSendDiscoveryCmdSuccess(Object response) {
        logd("sendControlCommand(discovery) success");
        if (response instanceof ConfirmSequenceEntity) {
            ConfirmSequenceEntity confirmEntity = (ConfirmSequenceEntity) response;
            this.mDiscoverySuccessTimeStamp = confirmEntity.getTimeStamp();
        } else if (response instanceof DiscoveryResponseEntity) {
            DiscoveryResponseEntity discoveryResponseEntity = (DiscoveryResponseEntity) response;
            this.mDiscoverySuccessTimeStamp = discoveryResponseEntity.getTimeStamp();

        }
    }

    private void onSendDiscoveryCmdFailed(int errorCode, TaskError taskError) {
        // If the device was already added, a late command failure is only logged and the success
        // stands.
        if (mState == SEARCH_SUCCESS) {
            loge("ACK arrived before 200 OK");
            return;
        }
        mState = SEND_SEARCH_CMD_FAILURE;
        notifyError("sendControlCommand(discovery) failed", errorCode,
            taskError);
    }

    public void cancelPollingTimer() {
        if (mLastestSensorTimer != null) {
            mLastestSensorTimer.cancel();
            mLastestSensorTimer = null;
            logd("cancelPollingTimer");
        }
    }

    /**
     * handler for EventAddSensor, it swift the status of DISCOVERY state
     * machine
     */
    public void onEventMainThread(final EventAddSensor newAddSensorMsg) {
        logd("discovery process: receive addSensor message, source:" + newAddSensorMsg.getSource());
        // An added sensor ends the discovery, so the command task and both timers are stopped and
        // the timestamp reset before the state is checked.
        if (mDiscoveryTask != null) {
            mDiscoveryTask.cancel();
        }
        cancelTimer();
        cancelPollingTimer();
        mDiscoverySuccessTimeStamp = 0;
        com.huawei.smarthome.service.base.db.bean.Device srcDevice =
            newAddSensorMsg.getDevice();
        // Only a discovery that is searching or has timed out accepts the sensor; after success or
        // a send failure the event is ignored.
        if (mState != SEARCHING_DEVICE && mState != SEARCH_TIMEOUT) {
            String msg = "Device pairing state(" + mState + ") is not in " +
                "searching or preparing hub device! ignore.";
            loge(msg);
            return;
        }
        mState = SEARCH_SUCCESS;
        notifySuccess("discovery", DeviceApi.parseDevice(srcDevice));
    }

    /**
     * see {@link ResultsListener}
     */
    @Override
    public synchronized boolean start() {
        // Returns false whether or not the discovery started.
        if (super.start()) {
            logd(String.format(Locale.US, "invoked, protocolType:%s, " +
                "timeoutTime:%d", protocolType, timeoutTime));
            EventBus.getDefault().register(this);
            sendSearchDeviceCmd();
            pollingLastestSensor();
        }
        return false;
    }

    private void pollingLastestSensor() {
        // Cancels any earlier polling timer so only one runs.
        cancelPollingTimer();
        logd("pollingLastestSensor");
        // Ten-second tick over the full timeout, e.g. 60 s gives six ticks.
        mLastestSensorTimer = new LatestSensorPollingTimer(this, timeoutTime * 1000, DURATION_QUERY_LASTEST_SENSOR);
        mLastestSensorTimer.start();
    }

    @Override
    synchronized boolean notifyDone() {
        // Unregisters only when the base class accepts completion, so later EventAddSensor events
        // are not handled.
        if (super.notifyDone()) {
            EventBus.getDefault().unregister(this);
            return true;
        }
        return false;
    }
}
