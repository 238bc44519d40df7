package com.huawei.iot.smarthome.api;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;

class DeviceApi$6$3$1 extends Task<com.huawei.smarthome.service.base.db.bean.Device> {
    final DeviceApi$6$3 outer;

    DeviceApi$6$3$1(DeviceApi$6$3 outer, TaskInfoEntity taskInfo, Context context, int timeout) {
        super(taskInfo, context, timeout);
        this.outer = outer;
    }

    @Override
    protected void onSuccess(int code, com.huawei.smarthome.service.base.db.bean.Device response) {
        // A reply with empty id and empty type counts as the sensor being gone, so it is deleted
        // and polling stops.
        if (TextUtils.isEmpty(response.getDeviceId()) && TextUtils.isEmpty(response.getType())) {
            outer.owner.logd("querySensorById matched");
            outer.owner.cancelPollingTimer();
            outer.owner.handleDeleteSensor(outer.owner.deviceId);
        } else {
            outer.owner.logd("querySensorById success, sensor still exist");
        }
    }

    @Override
    protected void onError(int errorCode, TaskError taskError) {
        outer.owner.loge("querySensorById failed:"
                + ((null == taskError) ? "NULL" : taskError.getMessage()));
        // Only error code 203200 leads to deletion; other errors keep the sensor and polling
        // running.
        if (203200 == errorCode) { // 设备不存在, 则移除
            // 删除设备
            outer.owner.cancelPollingTimer();
            outer.owner.handleDeleteSensor(outer.owner.deviceId);
        }
    }
}
