/*
 * Posted after the changed device is stored, by the update push and by querySensorById for a
 * device already stored.
 */
package com.huawei.smarthome.service.device.event;

import com.huawei.smarthome.service.base.db.bean.Device;

/**
 * EventBus event of a changed device.
 */
public class EventUpdateSensor {
    private final Device mDevice;

    public EventUpdateSensor(Device device) {
        mDevice = device;
    }

    public Device getDevice() {
        return mDevice;
    }
}
