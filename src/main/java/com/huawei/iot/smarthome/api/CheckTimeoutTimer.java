/*
 * Timeout for CheckSensorTask: on finish it reports a timeout error only if the check is still
 * running, and in every case sets the task's state to CHECK_DEVICE_TIMEOUT.
 */
package com.huawei.iot.smarthome.api;

import android.os.CountDownTimer;

import com.huawei.smarthome.service.base.frame.asyncoperate.TaskTimeoutError;

class CheckTimeoutTimer extends CountDownTimer {
    final CheckSensorTask outer;

    CheckTimeoutTimer(CheckSensorTask outer, final long millisInFuture, final long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.outer = outer;
    }

    /**
     * Ticks are ignored; only onFinish matters.
     */
    public void onTick(final long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        outer.logd("check timeout");
        if (outer.mState == CheckSensorTask.CHECKING_DEVICE) {
            outer.notifyError("check timeout", ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED, new TaskTimeoutError());
        }
        outer.mState = CheckSensorTask.CHECK_DEVICE_TIMEOUT;

    }

}
