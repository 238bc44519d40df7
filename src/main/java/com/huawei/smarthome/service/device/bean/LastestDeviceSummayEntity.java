/*
 * Serializable holder that queryLastestDiscoveryedSensor fills from the cloud's JSON reply through
 * fastjson, which sets each property whose key appears in the reply.
 */
package com.huawei.smarthome.service.device.bean;

import java.io.Serializable;

/**
 * The sensor the gateway discovered last, with the time it joined (ms).
 */
public class LastestDeviceSummayEntity implements Serializable {
    private String deviceId;
    private String deviceType;
    /**
     * Stays 0 when the reply carries no createTime, as the long field keeps its default.
     */
    private long createTime;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
