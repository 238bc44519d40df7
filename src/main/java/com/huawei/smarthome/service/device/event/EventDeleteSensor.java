package com.huawei.smarthome.service.device.event;

import java.util.List;

/**
 * EventBus event of devices removed from the home.
 */
public class EventDeleteSensor {
    /**
     * The ids are already deleted from the store when the event is posted.
     */
    private final List<String> mSensorIdList;

    public EventDeleteSensor(List<String> sensorIdList) {
        mSensorIdList = sensorIdList;
    }

    public List<String> getSensorIdList() {
        return mSensorIdList;
    }
}
