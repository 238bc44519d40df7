/*
 * Polls the server for the most recently discovered sensor while a DeviceDiscoveryTask is running.
 * Each tick after the first sends an asynchronous query. Its result counts only if the outer task
 * is still in SEARCHING_DEVICE, the sensor was created within a seconds window after the outer
 * discovery timestamp, and the sensor is not already in the local database. A match triggers a
 * lookup of that sensor, and a successful lookup cancels the outer polling timer. The class reads
 * mState, mDiscoverySuccessTimeStamp and timeoutTime from the outer task, and writes none of them.
 */
package com.huawei.iot.smarthome.api;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.device.bean.LastestDeviceSummayEntity;

class LatestSensorPollingTimer extends CountDownTimer {
    /**
     * Android's CountDownTimer calls onTick as soon as it starts, so this flag skips that
     * immediate tick and the first query happens one interval later.
     */
    boolean isFirstTick;
    final DeviceDiscoveryTask outer;

    LatestSensorPollingTimer(DeviceDiscoveryTask outer, long millisUntilFinished, long countDownInterval) {
        super(millisUntilFinished, countDownInterval);
        this.isFirstTick = true;
        this.outer = outer;
    }

    public void onTick(long millisUntilFinished) {
        if(this.isFirstTick) {
            this.isFirstTick = false;
            this.outer.logd("queryLastestDiscoveryedSensor tick first, ignore");
        } else {
            this.outer.logd("queryLastestDiscoveryedSensor tick");
            TaskInfoEntity info = DeviceApi.mDeviceService.queryLastestDiscoveryedSensor();
            Task<LastestDeviceSummayEntity> task = new Task<LastestDeviceSummayEntity>(info, DeviceApi.mContext, SysApi.getTimeoutTime()) {
                protected void onSuccess(int statusCode, LastestDeviceSummayEntity response) {
                    // Results are dropped unless the outer state is SEARCHING_DEVICE when the response arrives.
                    if(outer.mState != DeviceDiscoveryTask.SEARCHING_DEVICE) {
                        outer.logd("queryLastestDiscoveryedSensor wrong state:" + outer.mState);
                    } else {
                        // Integer division truncates. For example, a createTime of 1,000,029,999
                        // ms against a timestamp of 1,000,000,000 ms gives 29 s. A sensor created
                        // before discovery gives a negative value.
                        long differenceSecond = (response.getCreateTime() - outer.mDiscoverySuccessTimeStamp) / 1000L;
                        outer.logd("queryLastestDiscoveryedSensor latest sensor type:" + response.getDeviceType());
                        // Needs a non-empty id and a timestamp above zero. The difference must lie
                        // between FAULT_TOLERANCE_TIME and the outer timeoutTime, both inclusive
                        // and both in seconds. A 30 s difference passes only if
                        // FAULT_TOLERANCE_TIME is at most 30 and timeoutTime is at least 30.
                        if(!TextUtils.isEmpty(response.getDeviceId()) && outer.mDiscoverySuccessTimeStamp > 0L && differenceSecond >= DeviceDiscoveryTask.FAULT_TOLERANCE_TIME && differenceSecond <= outer.timeoutTime) {
                            // A non-zero result means the sensor is already stored, so it is
                            // logged and skipped.
                            if(DeviceApi.mDeviceService.sensorExistInDB(response.getDeviceId()) != 0) {
                                outer.logd("queryLastestDiscoveryedSensor sensor exist in db, sensorId:" + response.getDeviceId());
                            } else {
                                outer.logd("queryLastestDiscoveryedSensor matched, discoveryTimeStamp:" + outer.mDiscoverySuccessTimeStamp + ", diffSecond:" + differenceSecond);
                                TaskInfoEntity sensorInfo = DeviceApi.mDeviceService.querySensorById(response.getDeviceId(), false);
                                Task<com.huawei.smarthome.service.base.db.bean.Device> sensorTask = new Task<com.huawei.smarthome.service.base.db.bean.Device>(sensorInfo, DeviceApi.mContext, SysApi.getTimeoutTime()) {
                                        protected void onSuccess(int statusCode, com.huawei.smarthome.service.base.db.bean.Device response) {
                                        outer.loge("querySensorById success");
                                        // Cancelling the outer polling timer stops further ticks
                                        // once one matching sensor has been fetched.
                                        outer.cancelPollingTimer();
                                    }

                                    protected void onError(int errCode, TaskError error) {
                                        // A failed lookup only logs, so polling continues and a
                                        // later tick can retry the same sensor.
                                        outer.loge("querySensorById failed:" + (error == null?  "NULL":error.getMessage()));
                                    }
                                };
                                sensorTask.start(DeviceApi.class.getName());
                            }
                        } else {
                            outer.logd("queryLastestDiscoveryedSensor no match, discoveryTimeStamp:" + outer.mDiscoverySuccessTimeStamp + ", diffSecond:" + differenceSecond);
                        }
                    }
                }

                protected void onError(int errCode, TaskError error) {
                    outer.loge("queryLastestDiscoveryedSensor failed:" + (error == null?  "NULLL":error.getMessage()));
                }
            };
            task.start(DeviceApi.class.getName());
        }
    }

    /**
     * When the countdown ends without a match, this only logs; no error is reported to the outer
     * task from here.
     */
    public void onFinish() {
        outer.logd("queryLastestDiscoveryedSensor finish");
    }
}
