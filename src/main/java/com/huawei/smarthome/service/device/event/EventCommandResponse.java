package com.huawei.smarthome.service.device.event;

import com.huawei.smarthome.service.device.bean.DeviceCommandResponsePayload;

/**
 * EventBus event of a device's answer to a command, matched to the command by its request id.
 */
public class EventCommandResponse {
    /**
     * Posted for every command answer, after any camera broadcast.
     */
    private final DeviceCommandResponsePayload mResponse;

    public EventCommandResponse(DeviceCommandResponsePayload response) {
        mResponse = response;
    }

    public DeviceCommandResponsePayload getResponse() {
        return mResponse;
    }
}
