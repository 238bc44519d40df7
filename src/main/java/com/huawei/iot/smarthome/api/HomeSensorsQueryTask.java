/*
 * First stage of QueryAllDevicesTask: on success the returned sensor list goes to
 * queryDeviceCapability as the fallback for the capability stage, and the gateway DM configuration
 * is then fetched from the server. On error the whole query ends with this task's error.
 */
package com.huawei.iot.smarthome.api;

import android.content.Context;

import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;

import java.util.List;

class HomeSensorsQueryTask extends Task<List<com.huawei.smarthome.service.base.db.bean.Device>> {
    final QueryAllDevicesTask outer;

    HomeSensorsQueryTask(QueryAllDevicesTask outer, TaskInfoEntity taskInfo, Context context, int timeout) {
        super(taskInfo, context, timeout);
        this.outer = outer;
    }

    @Override
    protected void onSuccess(int code, List<com.huawei.smarthome.service.base.db.bean.Device> response) {
        outer.logd("querySensorsByHome onSuccess");
        // send get capability
        outer.queryDeviceCapability(response);
        // Runs right after the capability query is started, not after it finishes.
        DeviceApi.getGatewayDMConfigInfoFromServer();
    }

    @Override
    protected void onError(final int errorCode, TaskError taskError) {
        outer.notifyError(null, errorCode, taskError);
    }
}
