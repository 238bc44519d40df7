/*
 * First stage of QueryDeviceTask: on success the returned device goes to queryDeviceCapability,
 * where it becomes the fallback result of the capability stage. On error the whole query ends with
 * this task's error code and error.
 */
package com.huawei.iot.smarthome.api;

import android.content.Context;

import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;

class DeviceSensorQueryTask extends Task<com.huawei.smarthome.service.base.db.bean.Device> {
    final QueryDeviceTask outer;

    DeviceSensorQueryTask(QueryDeviceTask outer, TaskInfoEntity taskInfo, Context context, int timeout) {
        super(taskInfo, context, timeout);
        this.outer = outer;
    }

    @Override
    protected void onSuccess(int code, com.huawei.smarthome.service.base.db.bean.Device response) {
        outer.logd("querySensorsByHome onSuccess");
        // send get capability
        outer.queryDeviceCapability(response);

    }

    @Override
    protected void onError(final int errorCode, TaskError taskError) {
        outer.notifyError(null, errorCode, taskError);
    }
}
