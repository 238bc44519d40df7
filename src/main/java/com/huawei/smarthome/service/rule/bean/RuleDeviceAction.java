/*
 * Cloud-side device-command action as fastjson maps it: the type key, the target device, and the
 * command nested as a CMD object whose service and message type sit one level down.
 */
package com.huawei.smarthome.service.rule.bean;

import java.io.Serializable;

/**
 * The cloud's DEVICE_CMD action: a command to a device.
 */
public class RuleDeviceAction implements Serializable {
    private String type;
    private String deviceId;
    private CMD cmd;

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

    public CMD getCmd() {
        return cmd;
    }

    public void setCmd(CMD cmd) {
        this.cmd = cmd;
    }
}
