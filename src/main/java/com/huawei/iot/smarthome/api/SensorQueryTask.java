/*
 * Handles one sensor query started by a SensorPollingTimer and, through that timer's owner,
 * deletes the sensor once it is gone. A success whose device has both an empty id and an empty
 * type, or an ERROR_CODE_DEVICE_DEVICE_NOT_FOUND error, stops polling and calls handleDeleteSensor
 * with the owner's deviceId. Any other result leaves polling running.
 */
package com.huawei.iot.smarthome.api;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;

class SensorQueryTask extends Task<com.huawei.smarthome.service.base.db.bean.Device> {
    final SensorPollingTimer outer;

    SensorQueryTask(SensorPollingTimer outer, TaskInfoEntity taskInfo, Context context, int timeout) {
        super(taskInfo, context, timeout);
        this.outer = outer;
    }

    @Override
    protected void onSuccess(int code, com.huawei.smarthome.service.base.db.bean.Device response) {
        // Both fields must be empty; a device with either its id or its type set still counts as
        // existing.
        if (TextUtils.isEmpty(response.getDeviceId()) && TextUtils.isEmpty(response.getType())) {
            outer.outer.logd("querySensorById matched");
            outer.outer.cancelPollingTimer();
            outer.outer.handleDeleteSensor(outer.outer.deviceId);
        } else {
            outer.outer.logd("querySensorById success, sensor still exist");
        }
    }

    @Override
    protected void onError(int errorCode, TaskError taskError) {
        outer.outer.loge("querySensorById failed:"
                + ((null == taskError) ? "NULL" : taskError.getMessage()));
        // Only ERROR_CODE_DEVICE_DEVICE_NOT_FOUND leads to deletion; other errors keep the sensor and polling
        // running.
        if (DeviceApi.ERROR_CODE_DEVICE_DEVICE_NOT_FOUND == errorCode) { // 设备不存在, 则移除
            // 删除设备
            outer.outer.cancelPollingTimer();
            outer.outer.handleDeleteSensor(outer.outer.deviceId);
        }
    }
}
