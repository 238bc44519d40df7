/*
 * Drives DeleteSensorTask's periodic check: each tick after the first starts a SensorQueryTask for
 * the task's deviceId, and onFinish only logs.
 */
package com.huawei.iot.smarthome.api;

import android.os.CountDownTimer;

class SensorPollingTimer extends CountDownTimer {
    final DeleteSensorTask outer;

    public boolean isFirstTick = true;

    SensorPollingTimer(DeleteSensorTask outer, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.outer = outer;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // CountDownTimer delivers a tick right at start, so skipping it delays the first query by
        // one interval.
        if (isFirstTick) {
            isFirstTick = false;
            return;
        }
        outer.logd("querySensorById tick");
        new SensorQueryTask(this, DeviceApi.mDeviceService.querySensorById(outer.deviceId, true),
            DeviceApi.mContext, SysApi.getTimeoutTime()).start(DeviceApi.class.getName());
    }

    @Override
    public void onFinish() {
        outer.logd("querySensorById finish");
    }
}
