package com.huawei.smarthome.service.provisioning.event;

import com.huawei.smarthome.service.base.db.bean.Provisioning;

/**
 * EventBus event of a change of the home's provisioning service: 1 added, 2 info changed,
 * 3 deleted.
 */
public class EventProvisioningUpdate {
    /**
     * 1 added, 2 info changed, 3 deleted. Other values are passed on unchecked.
     */
    private final int mEventType;

    /**
     * For type 3 this is still the pushed provisioning, though the service's cached copy is
     * cleared.
     */
    private final Provisioning mProvisioning;

    public EventProvisioningUpdate(int eventType, Provisioning provisioning) {
        mEventType = eventType;
        mProvisioning = provisioning;
    }

    public int getEventType() {
        return mEventType;
    }

    public Provisioning getProvisioning() {
        return mProvisioning;
    }
}
