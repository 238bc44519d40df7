/*
 * Second stage of a single-device query for QueryDeviceTask: when the capability command succeeds
 * it rereads the device by outer.deviceId from the device service and reports it parsed. On error
 * it still reports success, using the device that the first-stage sensor query returned.
 */
package com.huawei.iot.smarthome.api;

import android.content.Context;

import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.device.bean.DeviceCapabilityResponseEntity;

class DeviceCapabilityQueryTask extends Task<DeviceCapabilityResponseEntity> {
    final QueryDeviceTask outer;
    /**
     * Device from the sensor query, reported only when the capability query fails.
     */
    final com.huawei.smarthome.service.base.db.bean.Device cachedDevice;

    DeviceCapabilityQueryTask(QueryDeviceTask outer, TaskInfoEntity commandTask, Context context, int timeout,
                  com.huawei.smarthome.service.base.db.bean.Device cachedDevice) {
        super(commandTask, context, timeout);
        this.outer = outer;
        this.cachedDevice = cachedDevice;
    }

    @Override
    protected void onSuccess(int code, DeviceCapabilityResponseEntity response) {
        com.huawei.smarthome.service.base.db.bean.Device newSensor = DeviceApi.mDeviceService.getDeviceById(outer.deviceId);
        outer.notifySuccess("queryDeviceCapability", DeviceApi.parseDevice(newSensor));
    }

    @Override
    protected void onError(int errorCode, TaskError taskError) {
        outer.logd("queryDeviceCapability onError errorCode: " + errorCode + ", TaskError: "
                + (null == taskError ? "NULL" : taskError.toString()));
        // 如果失败则回调缓存中的数据
        outer.notifySuccess(null, DeviceApi.parseDevice(cachedDevice));
    }
}
