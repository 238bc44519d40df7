package com.huawei.smarthome.service.device.bean;

import java.io.Serializable;

/**
 * The header of a device's answer to a command: the method it answers, the device and the request id.
 */
public class DeviceCommandResponseHeader implements Serializable {
    /**
     * Picks the broadcast for the answer: VIDEO_RECORD_RSP or IMAGE_CAPTURE_RSP.
     */
    private String method;
    private String deviceId;
    /**
     * The UUID that sendControlCommand returned for the command.
     */
    private String requestId;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
