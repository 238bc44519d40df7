package com.huawei.smarthome.service.base.db.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Further information of a capability service: the commands that mute it.
 */
public class DeviceCapabilityServiceInfo implements Serializable {
    /**
     * Null until set, so readers must allow for a missing list.
     */
    private List<String> muteCmds;

    public List<String> getMuteCmds() {
        return muteCmds;
    }

    public void setMuteCmds(List<String> muteCmds) {
        this.muteCmds = muteCmds;
    }
}
