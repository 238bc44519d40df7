package com.huawei.smarthome.service.base.db.bean;

import com.huawei.smarthome.service.event.bean.RuleEventEntity;

/**
 * A rule run of the home, in the older shape of rule events.
 */
public class RuleEvent extends EventModel {
    /**
     * The content in the older RuleEventEntity shape; RegularEvent holds the other shape.
     */
    private RuleEventEntity eventContent;

    public RuleEventEntity getEventContent() {
        return eventContent;
    }

    public void setEventContent(RuleEventEntity eventContent) {
        this.eventContent = eventContent;
    }
}
