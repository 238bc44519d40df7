/*
 * Cloud-side device-data condition, holding an operator, a right-hand value, a duration and the
 * DeviceInfo that names the device and path. Each field maps to the JSON key of the same name.
 */
package com.huawei.smarthome.service.rule.bean;

import java.io.Serializable;

/**
 * The cloud's DEVICE_DATA condition; the path is serviceId/property.
 */
public class RuleDeviceConditionInteractiveNA implements Serializable {
    private String type;
    private String operator;
    /**
     * Kept as text whatever the property's type, so a numeric comparison needs a parse first.
     */
    private String rightValue;
    /**
     * An int, so 0 means the key was absent, and its unit is not set here.
     */
    private int duration;
    /**
     * A nested object that fastjson fills as DeviceInfo. Its path follows the serviceId/property
     * form, a service id and a property name joined by a slash.
     */
    private DeviceInfo deviceInfo;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
