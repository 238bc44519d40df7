package com.huawei.smarthome.service.base.proxy.itf;

import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;

/**
 * The event service as the API layer sees it through ProxyManager slot 1.
 */
public interface EventServiceProxy {
    /**
     * The task gives the EveryThingEvent.
     */
    TaskInfoEntity queryEverythingEventByEventId(String eventId);
}
