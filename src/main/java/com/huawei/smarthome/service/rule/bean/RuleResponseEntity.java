/*
 * Holds one element of the "responses" array that runRule maps, with fastjson, from the cloud's
 * answer to a rule run.
 */
package com.huawei.smarthome.service.rule.bean;

import java.io.Serializable;

/**
 * What one device command of a rule run gave.
 */
public class RuleResponseEntity implements Serializable {
    private String deviceId;
    /**
     * Kept as the string the cloud returns; nothing here interprets it.
     */
    private String result;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
