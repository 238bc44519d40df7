/*
 * Checks whether one device answers by sending a check command through the gateway, then waiting
 * for a matching command response or an online update for that device. start registers on
 * EventBus, arms a timeout timer and sends the command. The first of the response event, the
 * online event, a send failure or the CheckTimeoutTimer to find mState still CHECKING_DEVICE moves
 * it to a final state and notifies. mState is shared with CheckTimeoutTimer, and notifyDone
 * unregisters from EventBus.
 */
package com.huawei.iot.smarthome.api;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.huawei.smarthome.service.base.db.bean.DeviceCapabilityService;
import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.device.event.EventCommandResponse;
import com.huawei.smarthome.service.device.event.EventUpdateSensor;
import com.huawei.smarthome.service.device.util.DeviceCommandUtil;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ConcurrentHashMap;

public final class CheckSensorTask extends InternalImplWorker<Object> {

    /**
     * Device to check; EventUpdateSensor events for any other device id are ignored.
     */
    final String deviceId;

    /**
     * Checking device
     */
    static final int CHECKING_DEVICE = 1;
    /**
     * Checking device succ
     */
    static final int CHECK_DEVICE_SUCCESS = 16;
    /**
     * Checking device fail
     */
    static final int CHECK_DEVICE_FAILED = 17;
    /**
     * Checking device timeout
     */
    static final int CHECK_DEVICE_TIMEOUT = 256;

    /**
     * placing state
     */
    public int mState = CHECKING_DEVICE;
    /**
     * check request id in CSR
     */
    public String mDeviceCheckRequestID;
    /**
     * timeout timer of the check
     */
    private CountDownTimer mTimeoutTimer;

    CheckSensorTask(final String tag, final String method,
                final ConcurrentHashMap refMap,
                final ResultsListener resultsListener, final String deviceId) {
        super(tag, method, refMap, resultsListener);
        this.deviceId = deviceId;
    }

    /**
     * cancel timer for timeout
     */
    private void cancelTimer() {
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
            logd("mTimeoutTimer timer canceled");
        }
    }

    /**
     * send the command to CSR
     */
    private void sendCheckDeviceCmd() {
        // Cancels an earlier timer first, so a resend never leaves two timers running.
        cancelTimer();
        logd("timeout time: " + SysApi.getTimeoutTime());
        // Duration and tick interval are both SysApi.getTimeoutTime(), so onFinish fires once
        // after one interval and reports the timeout.
        mTimeoutTimer = new CheckTimeoutTimer(this, SysApi.getTimeoutTime(), SysApi.getTimeoutTime());
        mTimeoutTimer.start();

        logd("it's time to check the device, deviceId");
        String gatewayId = null;
        com.huawei.smarthome.service.base.db.bean.Device gatewayDevice = DeviceApi.mDeviceService
                .getDeviceById(DeviceApi.mDeviceService.getGatewayId());

        DeviceCapabilityService capabilitySrv = null;
        // Prefers the gateway's own "Check" service; if the gateway device is not in the store,
        // gatewayId stays null and the service-wide "Check" capability is used instead.
        if (null != gatewayDevice) {
            capabilitySrv = gatewayDevice
                    .getService("Check");
            gatewayId = gatewayDevice.getDeviceId();
        }
        if (null == capabilitySrv) {
            capabilitySrv = DeviceApi.mDeviceService.getDeviceCapabilityService("Check");
        }
        com.huawei.smarthome.service.base.db.bean.ServiceCommand serviceCommand =
                DeviceCommandUtil.getCheckCommand(deviceId, capabilitySrv);
        if (null == serviceCommand) {
            loge("sendCheckDeviceCmd: null == serviceCommand");
            // onCheckFailed also cancels the timer started above before reporting.
            onCheckFailed(ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED, new TaskError());
            return;
        }
        TaskInfoEntity taskInfo = DeviceApi.mDeviceService.sendControlCommand(gatewayId, serviceCommand);
        // Kept so the later EventCommandResponse can be matched to this command.
        mDeviceCheckRequestID = taskInfo.getRequestId();
        logd("requestId:" + mDeviceCheckRequestID);
        mCheckTask = new CheckCommandTask(this, taskInfo, DeviceApi.mContext, SysApi.getTimeoutTime());
        mCheckTask.start(DeviceApi.class.getName());
    }

    /**
     * Nothing changes state here, because the outcome comes from the events or the timer.
     */
    final void onCheckSuccess(final int statusCode, Object response) {
        logd("checkSensor check cmd sent success.");
    }

    final void onCheckFailed(final int errorCode, TaskError taskError) {
        cancelTimer();
        // Once success or timeout has settled the state, a late failure is only logged; otherwise
        // ERROR_CODE_SYS_OPERATION_FAILED is reported whatever errorCode was passed.
        if (mState != CHECKING_DEVICE) {
            logd("checkSensor check status is not checking, state:" + mState);
            return;
        }
        mState = CHECK_DEVICE_FAILED;
        notifyError("checkSensor", ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED, taskError);
    }

    /**
     * called when {@link EventCommandResponse} is received by handler of
     * {@link EventBus}
     */
    public void onEventMainThread(final EventCommandResponse event) {
        logd("receive get command response event local requestId: " + mDeviceCheckRequestID
                + " receive requestId: " + event.getResponse().getHeader().getRequestId());
        // Matches only when a request id was recorded and equals the event's; any other event
        // leaves the state unchanged.
        if (!TextUtils.isEmpty(mDeviceCheckRequestID)
                && event.getResponse().getHeader().getRequestId().equals(mDeviceCheckRequestID)) {
            logd("checkResult: mState =>" + mState);
            if (mState != CHECKING_DEVICE) {
                loge("Device placing state is not checking device! mState =>" + mState);
                return;
            }
            cancelTimer();
            mState = CHECK_DEVICE_SUCCESS;
            notifySuccess("EventCommandResponse", null);
        }
    }

    public void onEventMainThread(final EventUpdateSensor event) {
        // Only updates for this device count, and an offline update leaves the state unchanged.
        if (!deviceId.equals(event.getDevice().getDeviceId())) {
            return;
        }
        boolean isOnline = event.getDevice().isOnline();
        logd("EventUpdateSensor, device is online:" + isOnline);
        if (isOnline) {
            logd("checkResult: mState =>" + mState);
            if (mState != CHECKING_DEVICE) {
                loge("Device placing state is not checking device! mState =>" + mState);
                return;
            }
            cancelTimer();
            mState = CHECK_DEVICE_SUCCESS;
            notifySuccess("EventUpdateSensor", null);
        }
    }

    /**
     * used for check {@link #deviceId} task in CSR
     */
    public Task<Object> mCheckTask;


    /**
     * see {@link ResultsListener}
     */
    @Override
    public boolean start() {
        // If super.start() refuses, nothing is registered and no command is sent. Registering
        // before sending keeps a response that arrives right after the send from being missed.
        if (super.start()) {
            logd("invoked, deviceId");
            EventBus.getDefault().register(this);
            sendCheckDeviceCmd();
            return true;
        }
        return false;
    }

    @Override
    synchronized boolean notifyDone() {
        // Unregisters only when the base class accepts completion, so the event handlers stop
        // after the task is done.
        if (super.notifyDone()) {
            EventBus.getDefault().unregister(this);
            return true;
        }
        return false;
    }
}
