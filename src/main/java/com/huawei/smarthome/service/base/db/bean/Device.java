/*
 * Models one device as a fastjson bean: its stored fields are read and written through getters and
 * setters, and a few derived getters sit on top. The derived getters read deviceInfo and nodeType
 * and are marked serialize = false, so fastjson leaves them out of the JSON it writes.
 */
package com.huawei.smarthome.service.base.db.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * A device of the home: the gateway (node type GATEWAY) or one of its sensors and cameras, with its
 * capability services.
 */
public class Device implements Serializable {
    public static final String NODE_TYPE_GATEWAY = "GATEWAY";

    public static final String STATUS_ONLINE = "ONLINE";

    private String deviceId;
    private String gatewayId;
    private String nodeType;
    /**
     * The int ids stay 0 when never set.
     */
    private int roomId;
    private int homeId;
    private DeviceInfo deviceInfo;
    private List<DeviceCapabilityService> services;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getHomeId() {
        return homeId;
    }

    public void setHomeId(int homeId) {
        this.homeId = homeId;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public List<DeviceCapabilityService> getServices() {
        return services;
    }

    public void setServices(List<DeviceCapabilityService> services) {
        this.services = services;
    }

    /**
     * The capability service with this id, or null.
     */
    public DeviceCapabilityService getService(String serviceId) {
        if (null != services) {
            for (DeviceCapabilityService service : services) {
                // The first match wins, so a later service with the same id is never returned. A
                // null serviceId throws NullPointerException once the list has an element, while a
                // null or empty list gives null.
                if (serviceId.equals(service.getServiceId())) {
                    return service;
                }
            }
        }
        return null;
    }

    /**
     * The device type of the device info, such as Camera.
     */
    @JSONField(serialize = false)
    public String getType() {
        return null == deviceInfo ? null : deviceInfo.getDeviceType();
    }

    @JSONField(serialize = false)
    public boolean isGateway() {
        // Putting the constant first makes a null nodeType count as not a gateway; the match is
        // case-sensitive.
        return NODE_TYPE_GATEWAY.equals(nodeType);
    }

    @JSONField(serialize = false)
    public boolean isOnline() {
        // A missing deviceInfo, or any status other than exactly ONLINE (such as OFFLINE or
        // online), gives false.
        return null != deviceInfo && STATUS_ONLINE.equals(deviceInfo.getStatus());
    }
}
