package com.huawei.smarthome.service.base.db.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A service that a device offers, with the commands it takes.
 */
public class DeviceCapabilityService implements Serializable {
    private String serviceId;
    private String serviceType;
    private List<ServiceCommand> commands;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public List<ServiceCommand> getCommands() {
        return commands;
    }

    public void setCommands(List<ServiceCommand> commands) {
        this.commands = commands;
    }
}
