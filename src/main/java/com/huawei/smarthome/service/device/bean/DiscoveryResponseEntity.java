package com.huawei.smarthome.service.device.bean;

import java.io.Serializable;

/**
 * The gateway's acknowledgement of a discovery command, with the time it started to search (ms).
 */
public class DiscoveryResponseEntity implements Serializable {
    /**
     * From the "discoveryTimeStamp" of the command's answer.
     */
    private long timeStamp;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
