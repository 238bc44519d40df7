/*
 * Models one capability service of a device as a fastjson bean. The lists of commands and
 * properties are held as objects, and getCommandsString and getPropertiesString turn them into
 * JSON text on demand. Those two getters are marked serialize = false, so fastjson does not write
 * the text copies alongside the lists themselves.
 */
package com.huawei.smarthome.service.base.db.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * A service that a device offers, with the commands it takes, its properties, and its latest data.
 */
public class DeviceCapabilityService implements Serializable {
    private String serviceId;
    private String serviceType;
    private DeviceCapabilityServiceInfo serviceInfo;
    private List<ServiceCommand> commands;
    private List<ServiceCommandPara> properties;
    /**
     * The latest data as raw text, which this class does not parse.
     */
    private String data;
    private String eventTime;
    private String latestRecordTime;
    private String option;
    private String description;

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

    public DeviceCapabilityServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(DeviceCapabilityServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    /**
     * Returned by reference, so changes made through it alter the list that getCommandsString
     * serializes.
     */
    public List<ServiceCommand> getCommands() {
        return commands;
    }

    public void setCommands(List<ServiceCommand> commands) {
        this.commands = commands;
    }

    public List<ServiceCommandPara> getProperties() {
        return properties;
    }

    public void setProperties(List<ServiceCommandPara> properties) {
        this.properties = properties;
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

    /**
     * The commands as JSON text.
     */
    @JSONField(serialize = false)
    public String getCommandsString() {
        // A null list gives null and an empty list gives the text []; the text is rebuilt on each
        // call, so it always reflects the list's current content.
        return null == commands ? null : JSON.toJSONString(commands);
    }

    /**
     * The properties as JSON text.
     */
    @JSONField(serialize = false)
    public String getPropertiesString() {
        return null == properties ? null : JSON.toJSONString(properties);
    }
}
