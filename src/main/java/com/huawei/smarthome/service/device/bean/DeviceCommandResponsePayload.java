/*
 * Holds a device's answer to a command as a header and a body; the command-response push handler
 * takes the method from the header and the image URL from the body.
 */
package com.huawei.smarthome.service.device.bean;

import java.io.Serializable;

/**
 * A device's answer to a command, pushed by the cloud.
 */
public class DeviceCommandResponsePayload implements Serializable {
    private DeviceCommandResponseHeader header;
    private DeviceCommandResponseBody body;

    public DeviceCommandResponseHeader getHeader() {
        return header;
    }

    public void setHeader(DeviceCommandResponseHeader header) {
        this.header = header;
    }

    public DeviceCommandResponseBody getBody() {
        return body;
    }

    public void setBody(DeviceCommandResponseBody body) {
        this.body = body;
    }
}
