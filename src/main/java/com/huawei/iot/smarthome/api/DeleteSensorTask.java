/*
 * Removes one sensor through the gateway and reports the outcome: start registers for deletion
 * events, resolves the device locally or by a service query, sends a remove command, and polls
 * while a one-shot timeout timer runs. Success is reported only by handleDeleteSensor, reached by
 * a deletion event naming deviceId or by a query that returns a device with empty id and type.
 * mState is shared by the event handler and the timer and task callbacks, and it decides whether a
 * late timeout or failure is still reported.
 */
package com.huawei.iot.smarthome.api;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.huawei.smarthome.service.base.db.bean.DeviceCapabilityService;
import com.huawei.smarthome.service.base.db.bean.ServiceCommand;
import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskTimeoutError;
import com.huawei.smarthome.service.device.event.EventDeleteSensor;
import com.huawei.smarthome.service.device.util.DeviceCommandUtil;

import de.greenrobot.event.EventBus;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public final class DeleteSensorTask extends InternalImplWorker<Object> {
    /**
     * Values of mState; the task starts as disconnecting and moves to success, timeout or
     * send-failed.
     */
    private static final int OPERATE_DISCONNECTING_DEVICE = 1;

    private static final int OPERATE_SUCCESS = 16;

    private static final int OPERATE_DISCONNECT_TIMEOUT = 19;

    private static final int OPERATE_WRONG_DEVICE = 20;

    private static final int OPERATE_SEND_CMD_FAILED = 21;

    /**
     * Polling interval in milliseconds; with timeoutTime 60, polling spans 60000 ms in 10000 ms
     * steps.
     */
    private static final int DURATION_QUERY_LASTEST_SENSOR = 10000;

    public int mState = OPERATE_DISCONNECTING_DEVICE;

    public Task<?> mQueryLastestDeviceTask;

    public Task<Object> mDisconnectionTask;

    /**
     * Seconds; both the timeout timer and the polling span multiply it by 1000.
     */
    final int timeoutTime;

    /**
     * Matched against each id in a deletion event and used for every service query about the
     * sensor.
     */
    final String deviceId;

    private CountDownTimer mLastestSensorTimer;

    private CountDownTimer mTimeoutTimer;

    /**
     * Set by checkDeviceExists before sendCommand, which reads its id, type and online flag.
     */
    private com.huawei.smarthome.service.base.db.bean.Device mDevice;

    DeleteSensorTask(String tag, String method, ConcurrentHashMap refMap,
        ResultsListener resultsListener, int disconnectTimeoutTime, String deviceId) {
        super(tag, method, refMap, resultsListener);
        this.timeoutTime = disconnectTimeoutTime;
        this.deviceId = deviceId;
    }

    private void cancelTimer() {
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
            mTimeoutTimer = null;
            logd("cancelTimer");
        }
    }

    public void cancelPollingTimer() {
        if (mLastestSensorTimer != null) {
            mLastestSensorTimer.cancel();
            mLastestSensorTimer = null;
            logd("cancelPollingTimer");
        }
    }

    /**
     * Takes the Remover capability from the gateway, falling back to the service-wide lookup; a
     * missing gateway or a null command fails through onRemoveCommandSentFailed, and polling never
     * starts.
     */
    private void sendCommand() {
        DeviceCapabilityService capability = null;
        com.huawei.smarthome.service.base.db.bean.Device gatewayDevice = DeviceApi.mDeviceService.getDeviceById(DeviceApi.mDeviceService.getGatewayId());
        if (null == gatewayDevice) {
            loge("sendCommand null == gateway");
            onRemoveCommandSentFailed(ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED, new TaskError());
            return;
        } else {
            capability = gatewayDevice.getService("Remover");
        }
        if (null == capability) {
            capability = DeviceApi.mDeviceService.getDeviceCapabilityService("Remover");
        }
        ServiceCommand command = null;

        // Online devices other than repeaters and cameras get the normal remove command; those two
        // types and any offline device get the offline-removal command.
        if (!"WIFI-Repeater".equals(mDevice.getType()) && !"Camera".equals(mDevice.getType()) && mDevice.isOnline()) {
            command = DeviceCommandUtil.getRemoveCommand(mDevice.getDeviceId(), capability);
        } else {
            loge("RemoveOfflineDevice since DeviceInfo.TYPE_WIFI_REPEATER_SENSOR.equals(mDevice.getType()) || DeviceInfo.TYPE_CAMERA.equals(mDevice.getType()) || !mDevice.isOnline()");
            command = DeviceCommandUtil.getRemoveOfflineDeviceCommand(mDevice.getDeviceId(), capability);
        }
        if (null == command) {
            loge("sendCommand null == serviceCommand");
            onRemoveCommandSentFailed(ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED, new TaskError());
            return;
        }

        // Used as the task's timeout and, integer-divided by 1000, as the command timeout: 30000
        // gives 30.
        int timeout = SysApi.getTimeoutTime();
        mDisconnectionTask = new Task<Object>(DeviceApi.mDeviceService.sendControlCommand(
            DeviceApi.mDeviceService.getGatewayId(), command, timeout / 1000), DeviceApi.mContext, timeout) {
            @Override
            protected void onSuccess(int status, Object data) {
                // A sent command is not yet success; that comes only from a deletion event or a
                // poll.
                logd("send deleteSensor cmd success");
            }

            @Override
            protected void onError(int error, TaskError taskError) {
                onRemoveCommandSentFailed(error, taskError);
            }
        };
        mDisconnectionTask.start(DeviceApi.class.getName());
        // Polling begins without waiting for the reply to the send.
        pollingConfirmSensorDeleted();
    }

    private void startTimeoutTimer() {
        cancelTimer();
        // The interval equals the total, so this acts as a one-shot timeout: timeoutTime 60 fires
        // onFinish after 60000 ms.
        mTimeoutTimer = new CountDownTimer(timeoutTime * 1000, timeoutTime * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                logd(String.format(Locale.US, "deleteSensor timeout, state:%s", mState));
                // Only a task still waiting reports the timeout; after a send failure the error
                // has already been reported, so the timer only cleans up.
                if (OPERATE_DISCONNECTING_DEVICE == mState) {
                    notifyError("deleteSensor", ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED, new TaskTimeoutError());
                }
                mState = OPERATE_DISCONNECT_TIMEOUT;
                cancelPollingTimer();
                cancelCheckDeviceExistsTask();
                cancelDisconnectionTask();
            }
        };

        mTimeoutTimer.start();
    }

    private void pollingConfirmSensorDeleted() {
        cancelPollingTimer();
        mLastestSensorTimer =
            new SensorPollingTimer(this, timeoutTime * 1000, DURATION_QUERY_LASTEST_SENSOR);
        mLastestSensorTimer.start();
    }

    /**
     * delete sensor event receive
     * @param event event
     */
    public void onEventMainThread(final EventDeleteSensor event) {
        // Every id in the event's list is examined.
        if ((event.getSensorIdList() == null) || (event.getSensorIdList().size() <= 0)) {
            logd("delete sensor list is empty");
            return;
        }

        logd("receive delete sensor msg");
        for (String deleteSensorId : event.getSensorIdList()) {
            handleDeleteSensor(deleteSensorId);
        }
    }

    public void handleDeleteSensor(String deleteSensorId) {
        logd("delete sensor state:" + mState);
        // The id of another device leaves this removal running.
        if (TextUtils.isEmpty(deleteSensorId) || !deviceId.equals(deleteSensorId)) {
            return;
        }

        // Every pending task and timer is stopped before the state is checked.
        cancelCheckDeviceExistsTask();
        cancelDisconnectionTask();
        cancelPollingTimer();
        cancelTimer();

        // Success and any other state fall through to default, so a repeated deletion event cannot
        // notify success twice.
        switch (mState) {
            case OPERATE_DISCONNECTING_DEVICE:
            case OPERATE_DISCONNECT_TIMEOUT:
            case OPERATE_SEND_CMD_FAILED:
                // A timeout or send failure can still become success if the deletion event
                // arrives later.
                mState = OPERATE_SUCCESS;
                notifySuccess(null, null);
                break;
            default:
                break;
        }
    }

    private void onRemoveCommandSentFailed(int error, TaskError taskError) {
        // Once the task has succeeded, a late failure is only logged; a TaskTimeoutError is also
        // only logged, leaving the timers to decide the outcome.
        if (OPERATE_SUCCESS == mState || OPERATE_WRONG_DEVICE == mState) {
            loge("ACK arrived before 200 OK");
            return;
        } else if (taskError instanceof TaskTimeoutError) {
            loge("discovery cmd send failed:" + taskError.getMessage());
            return;
        }
        switch (error) {
            // Not-found stops polling and the timeout timer; other errors keep polling running, so
            // a later deletion event can still report success.
            case DeviceApi.ERROR_CODE_DEVICE_DEVICE_NOT_FOUND:
                cancelPollingTimer();
                cancelTimer();
                break;
            default:
                break;
        }
        mState = OPERATE_SEND_CMD_FAILED;
        notifyError("onRemoveCommand", error, taskError);
    }

    @Override
    public boolean start() {
        if (super.start()) {
            logd("invoked, deviceId");
            // Registering before checkDeviceExists means a deletion event posted while the device
            // is being resolved still reaches onEventMainThread.
            EventBus.getDefault().register(this);
            checkDeviceExists();
            startTimeoutTimer();
            return true;
        }

        return false;
    }

    private void checkDeviceExists() {
        // A local record without an id or type triggers a service query; an empty id and type in
        // the reply mean the sensor is already gone, and any other reply becomes mDevice before
        // sending.
        mDevice = DeviceApi.mDeviceService.getDeviceById(deviceId);
        if (null == mDevice || TextUtils.isEmpty(mDevice.getDeviceId())
            || TextUtils.isEmpty(mDevice.getType())) {
            mQueryLastestDeviceTask = new Task<com.huawei.smarthome.service.base.db.bean.Device>(DeviceApi.mDeviceService.querySensorById(deviceId, true),
                DeviceApi.mContext, SysApi.getTimeoutTime()) {
                @Override
                protected void onSuccess(int status, com.huawei.smarthome.service.base.db.bean.Device sensor) {
                    if (TextUtils.isEmpty(sensor.getDeviceId())
                        && TextUtils.isEmpty(sensor.getType())) {
                        logd("checkDeviceExists querySensorById matched");
                        handleDeleteSensor(deviceId);
                        return;
                    }
                    mDevice = sensor;
                    sendCommand();
                }

                @Override
                protected void onError(int error, TaskError taskError) {
                    // A query error is reported directly; polling has not started at this point.
                    notifyError("checkDeviceExists querySensorById", error, taskError);
                }
            };
            mQueryLastestDeviceTask.start(DeviceApi.class.getName());
        } else {
            sendCommand();
        }
    }

    private void cancelCheckDeviceExistsTask() {
        logd("cancelCheckDeviceExistsTask");
        if (mQueryLastestDeviceTask != null) {
            mQueryLastestDeviceTask.cancel();
            mQueryLastestDeviceTask = null;
        }
    }

    private void cancelDisconnectionTask() {
        if (mDisconnectionTask != null) {
            mDisconnectionTask.cancel();
            mDisconnectionTask = null;
        }
    }

    @Override
    synchronized boolean notifyDone() {
        // Unregisters only on the call that completes the task, so later deletion events stop
        // reaching this object.
        if (super.notifyDone()) {
            EventBus.getDefault().unregister(this);
            return true;
        }
        return false;
    }
}
