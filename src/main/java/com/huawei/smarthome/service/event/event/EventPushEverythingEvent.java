package com.huawei.smarthome.service.event.event;

import com.huawei.smarthome.service.base.db.bean.EveryThingEvent;

/**
 * EventBus event of a new event of the home, pushed by the cloud.
 */
public class EventPushEverythingEvent {
    /**
     * Posted once per pushed event, after it is stored and broadcast per device, and only while
     * the service is open.
     */
    private final EveryThingEvent mEvent;

    public EventPushEverythingEvent(EveryThingEvent event) {
        mEvent = event;
    }

    public EveryThingEvent getEvent() {
        return mEvent;
    }
}
