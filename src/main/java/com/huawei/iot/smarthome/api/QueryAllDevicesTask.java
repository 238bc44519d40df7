/*
 * Chains two commands. start sends a sensor query for the current home, and HomeSensorsQueryTask
 * hands its result to queryDeviceCapability, which sends an all-capabilities query tracked by
 * AllCapabilitiesQueryTask. That stage reports success either with the home's devices reread from
 * the device service or, on error, with the cached sensor list. Only a failed sensor query reports
 * an error.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.device.bean.DeviceCapabilityResponseEntity;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Queries the sensors of the home, then the device capabilities
 */
final class QueryAllDevicesTask extends InternalImplWorker<List<Device>> {


    QueryAllDevicesTask(final String tag, final String method, final ConcurrentHashMap refMap,
        final ResultsListener resultsListener) {
        super(tag, method, refMap, resultsListener);
    }

    @Override
    public boolean start() {
        if (super.start()) {
            logd("invoked");
            sendQuerySensorsCommand();
            return true;
        }
        return false;
    }

    private void sendQuerySensorsCommand() {
        TaskInfoEntity commandTask = DeviceApi.mDeviceService.querySensorsByHome(DeviceApi.mDeviceService.getHomeId());
        Task<List<com.huawei.smarthome.service.base.db.bean.Device>> task =
            new HomeSensorsQueryTask(this, commandTask, DeviceApi.mContext, SysApi.getTimeoutTime());
        task.start(DeviceApi.class.getName());
    }

    /**
     * cachedDevices is used only if the capability query fails; the query itself covers all
     * devices.
     */
    final void queryDeviceCapability(final List<com.huawei.smarthome.service.base.db.bean.Device> cachedDevices) {
        TaskInfoEntity commandTask = DeviceApi.mDeviceService.queryAllDeviceCapabilityService();
        Task<DeviceCapabilityResponseEntity> task =
            new AllCapabilitiesQueryTask(this, commandTask, DeviceApi.mContext, SysApi.getTimeoutTime(), cachedDevices);
        task.start(this.getClass().getName());
    }
}
