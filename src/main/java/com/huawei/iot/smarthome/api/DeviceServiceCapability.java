/*
 * Describes one service of a device. It has the fields of Device.Service plus a record time,
 * option, description, and the service's command and property definitions. Everything except
 * serviceInfo is text, so nothing here parses or checks values. DeviceCapabilityEntity groups
 * these per device.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;

import java.io.Serializable;

/**
 * A capability service of a device; the commands and properties are JSON text.
 */
public class DeviceServiceCapability implements Serializable, IUnconfusable {
    private String serviceId;
    private String serviceType;
    /**
     * Reuses Device.ServiceInfo, which is Serializable, so this class can be serialized with it.
     */
    private Device.ServiceInfo serviceInfo;
    private String data;
    private String eventTime;
    /**
     * Text like eventTime. No format is enforced here.
     */
    private String latestRecordTime;
    private String option;
    private String description;
    /**
     * Kept as strings, so anyone needing their structure has to parse the JSON text themselves.
     */
    private String commands;
    private String properties;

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

    public Device.ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(Device.ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getLatestRecordTime() {
        return latestRecordTime;
    }

    public void setLatestRecordTime(String latestRecordTime) {
        this.latestRecordTime = latestRecordTime;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCommands() {
        return commands;
    }

    public void setCommands(String commands) {
        this.commands = commands;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
