/*
 * Second stage of an all-devices query: it waits on the capability-query command and then reports
 * a device list to the owning QueryAllDevicesTask. On success it reads every device of the current
 * home from the device service and reports them parsed. On error it still reports success, with
 * the sensor list passed in by the first stage.
 */
package com.huawei.iot.smarthome.api;

import android.content.Context;

import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.device.bean.DeviceCapabilityResponseEntity;

import java.util.List;

class AllCapabilitiesQueryTask extends Task<DeviceCapabilityResponseEntity> {
    final QueryAllDevicesTask outer;
    /**
     * Sensor list from the home query, kept only as the result reported when the capability query
     * fails.
     */
    final List cachedDevices;

    AllCapabilitiesQueryTask(QueryAllDevicesTask outer, TaskInfoEntity taskInfo, Context context, int timeout, List cachedDevices) {
        super(taskInfo, context, timeout);
        this.outer = outer;
        this.cachedDevices = cachedDevices;
    }

    @Override
    protected void onSuccess(int code, DeviceCapabilityResponseEntity response) {
        outer.logd("queryDeviceCapability onSuccess");
        List<com.huawei.smarthome.service.base.db.bean.Device> devices = DeviceApi.mDeviceService
                .getAllDeviceByHomeId(DeviceApi.mDeviceService.getHomeId());
        outer.notifySuccess("queryDeviceCapability", DeviceApi.parseDevices(devices));
    }

    @Override
    protected void onError(int errorCode, TaskError taskError) {
        outer.logd("queryDeviceCapability onError errorCode: " + errorCode + ", TaskError: "
                + (null == taskError ? "NULL" : taskError.toString()));
        // 如果失败则回调缓存中的数据
        outer.notifySuccess(null, DeviceApi.parseDevices(cachedDevices));
    }
}
