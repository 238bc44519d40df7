/*
 * Holds a device data condition in the shape the service hands out. RuleServiceImpl.toCondition
 * fills it from the cloud JSON with fastjson. It then overwrites deviceId, serviceId and property
 * from the condition's deviceInfo, and takes serviceType from the matching capability service of
 * the local device.
 */
package com.huawei.smarthome.service.rule.bean;

import com.huawei.smarthome.service.rule.itf.RuleConditionable;

import java.io.Serializable;

/**
 * A rule condition on the data of a device's service.
 */
public class RuleDeviceDataCondition implements Serializable, RuleConditionable {
    /**
     * The condition type read through RuleConditionable.getType; toCondition only builds this
     * class for "DEVICE_DATA".
     */
    private String type;
    private String deviceId;
    /**
     * The part of deviceInfo.path before the first "/"; for "switch/on" it is "switch".
     */
    private String serviceId;
    /**
     * Null when the device or its service is not found locally.
     */
    private String serviceType;
    /**
     * The rest of the path after the first "/", or null when the path has no "/".
     */
    private String property;
    private String operator;
    private String rightValue;
    /**
     * Stays 0 when the cloud JSON has no duration.
     */
    private int duration;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getRightValue() {
        return rightValue;
    }

    public void setRightValue(String rightValue) {
        this.rightValue = rightValue;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
