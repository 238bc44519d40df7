package com.huawei.smarthome.service.base.db.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A command to a service of a device; in a capability it describes the command and its parameters.
 */
public class ServiceCommand implements Serializable {
    /**
     * Together with commandName, names the device service the command goes to.
     */
    private String serviceId;
    private String commandName;
    /**
     * Null until set. The setter keeps the caller's list itself, so later changes to it show here.
     */
    private List<ServiceCommandPara> paras;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public List<ServiceCommandPara> getParas() {
        return paras;
    }

    public void setParas(List<ServiceCommandPara> paras) {
        this.paras = paras;
    }
}
