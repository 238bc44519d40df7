/*
 * Same two-step chain for one device. start sends querySensorById for deviceId, and
 * DeviceSensorQueryTask passes the returned device to queryDeviceCapability, which queries that
 * device's capabilities through DeviceCapabilityQueryTask. That stage reports the device reread by
 * deviceId, or the first-stage device if the capability query fails. Only a failed sensor query
 * reports an error.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.device.bean.DeviceCapabilityResponseEntity;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Queries one sensor, then its device capabilities
 */
final class QueryDeviceTask extends InternalImplWorker<Device> {


    /**
     * Used by both commands, and read by DeviceCapabilityQueryTask to reread the device.
     */
    final String deviceId;

    QueryDeviceTask(final String tag, final String method, final ConcurrentHashMap refMap,
        final ResultsListener resultsListener, final String deviceId) {
        super(tag, method, refMap, resultsListener);
        this.deviceId = deviceId;
    }

    @Override
    public boolean start() {
        if (super.start()) {
            logd("invoked, deviceId:" + deviceId);
            sendQuerySensorsCommand();
            return true;
        }
        return false;
    }

    private void sendQuerySensorsCommand() {
        TaskInfoEntity commandTask = DeviceApi.mDeviceService.querySensorById(deviceId, true);
        Task<com.huawei.smarthome.service.base.db.bean.Device> task =
            new DeviceSensorQueryTask(this, commandTask, DeviceApi.mContext, SysApi.getTimeoutTime());
        task.start(DeviceApi.class.getName());
    }

    final void queryDeviceCapability(final com.huawei.smarthome.service.base.db.bean.Device device) {
        // The query uses deviceId rather than the id of the returned device, which is kept only as
        // the fallback result.
        TaskInfoEntity commandTask = DeviceApi.mDeviceService.queryDeviceCapabilityService(deviceId);
        Task<DeviceCapabilityResponseEntity> task =
            new DeviceCapabilityQueryTask(this, commandTask, DeviceApi.mContext, SysApi.getTimeoutTime(), device);
        task.start(this.getClass().getName());
    }
}
