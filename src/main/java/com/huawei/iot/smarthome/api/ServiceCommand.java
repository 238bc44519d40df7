package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;

import java.util.Map;

/**
 * A command to a service of a device. A Float parameter is sent as a decimal, an Integer as an int
 * and any other value as a string.
 */
public class ServiceCommand implements IUnconfusable {
    private final String serviceId;

    private final String commandName;

    /**
     * The map is kept by reference, not copied, so the caller's later changes reach the command.
     */
    private final Map<String, Object> commandParameters;

    /**
     * No argument is checked; null ids, names or parameters are stored as given.
     */
    public ServiceCommand(String serviceId, String commandName, Map<String, Object> commandParameters) {
        this.serviceId = serviceId;
        this.commandName = commandName;
        this.commandParameters = commandParameters;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getCommandName() {
        return commandName;
    }

    public Map<String, Object> getCommandParameters() {
        return commandParameters;
    }
}
