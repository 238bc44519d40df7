/*
 * Task wrapper for the check command sent by CheckSensorTask, passing the command's success and
 * error callbacks unchanged to that task's onCheckSuccess and onCheckFailed.
 */
package com.huawei.iot.smarthome.api;

import android.content.Context;

import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;

class CheckCommandTask extends Task<Object> {
    final CheckSensorTask outer;

    CheckCommandTask(CheckSensorTask outer, TaskInfoEntity checkTask, Context context, int timeout) {
        super(checkTask, context, timeout);
        this.outer = outer;
    }

    @Override
    protected void onSuccess(final int code, Object response) {
        // Success here only means the command was sent; the check result arrives later by event or
        // timeout.
        outer.onCheckSuccess(code, response);
    }

    @Override
    protected void onError(final int errorCode, TaskError taskError) {
        outer.onCheckFailed(errorCode, taskError);
    }

}
