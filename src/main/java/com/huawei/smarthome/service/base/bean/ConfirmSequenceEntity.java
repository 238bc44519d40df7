package com.huawei.smarthome.service.base.bean;

import java.io.Serializable;

/**
 * The cloud's confirmation that a command reached the device, with its time (ms).
 */
public class ConfirmSequenceEntity implements Serializable {
    /**
     * 0 until set.
     */
    private long timeStamp;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
