/*
 * Describes one condition met during a rule run as a mutable bean with a getter and setter per
 * field and no logic. Its fields mirror those of RuleDeviceDataCondition and add the device's name
 * and type and the time the condition was satisfied. A run's record can thus show what was
 * compared and when.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;

import java.io.Serializable;

/**
 * A condition a rule run met.
 */
public class RuleEventCondition implements Serializable, IUnconfusable {
    private String deviceId;
    private String deviceName;
    private String deviceType;
    /**
     * Held as text, unlike the long startTime of RuleEventAction, and this class does not parse
     * it.
     */
    private String satisfactionTime;
    private String property;
    private String rightValue;
    private String operator;
    private String serviceId;
    /**
     * Stays 0 when never set, and the setter stores any int.
     */
    private int duration;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getSatisfactionTime() {
        return satisfactionTime;
    }

    public void setSatisfactionTime(String satisfactionTime) {
        this.satisfactionTime = satisfactionTime;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getRightValue() {
        return rightValue;
    }

    public void setRightValue(String rightValue) {
        this.rightValue = rightValue;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
