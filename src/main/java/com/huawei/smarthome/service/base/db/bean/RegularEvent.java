/*
 * Attaches a RegularEventEntity to the common event fields inherited from EventModel; the setter
 * stores the given reference and the getter returns it.
 */
package com.huawei.smarthome.service.base.db.bean;

import com.huawei.smarthome.service.event.bean.RegularEventEntity;

/**
 * A rule run of the home.
 */
public class RegularEvent extends EventModel {
    private RegularEventEntity regularEventEntity;

    public RegularEventEntity getRegularEventEntity() {
        return regularEventEntity;
    }

    public void setRegularEventEntity(RegularEventEntity regularEventEntity) {
        this.regularEventEntity = regularEventEntity;
    }
}
