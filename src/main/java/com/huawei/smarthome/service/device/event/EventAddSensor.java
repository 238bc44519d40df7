package com.huawei.smarthome.service.device.event;

import com.huawei.smarthome.service.base.db.bean.Device;

/**
 * EventBus event of a device new to the home; the source is SOURCE_PUSH when the cloud pushed it
 * and SOURCE_QUERY when a query found it.
 */
public class EventAddSensor {
    /**
     * Set by the "deviceAdded" push.
     */
    public static final String SOURCE_PUSH = "push";

    /**
     * Set only when querySensorById finds a device not yet in the store.
     */
    public static final String SOURCE_QUERY = "query";

    private final Device mDevice;

    private final String mSource;

    public EventAddSensor(Device device, String source) {
        mDevice = device;
        mSource = source;
    }

    public Device getDevice() {
        return mDevice;
    }

    public String getSource() {
        return mSource;
    }
}
