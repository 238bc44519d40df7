/*
 * Describes what a device is and its state as a bean with a getter and setter per field and no
 * logic. Every field is a String, the flags and signal strength included, so no numeric or boolean
 * reading of them happens here.
 */
package com.huawei.smarthome.service.base.db.bean;

import java.io.Serializable;

/**
 * What a device is and its state; status is ONLINE or OFFLINE, statusDetail NONE or FIRMWARE_UPDATING.
 */
public class DeviceInfo implements Serializable {
    private String name;
    private String description;
    /**
     * Device.getType returns this value, or null when the device has no DeviceInfo.
     */
    private String deviceType;
    private String bridgeId;
    /**
     * The firmware, hardware, software and sig versions are kept as separate texts and are not
     * compared here.
     */
    private String fwVersion;
    private String hwVersion;
    private String swVersion;
    private String sigVersion;
    private String location;
    /**
     * The MAC address is free text with no format check.
     */
    private String mac;
    private String manufacturerId;
    private String manufacturerName;
    private String model;
    /**
     * Text, not a number, and this class gives it no unit or range.
     */
    private String signalStrength;
    /**
     * A separate field from Device.deviceId, and this class does not relate the two.
     */
    private String nodeId;
    private String protocolType;
    /**
     * Device.isOnline treats only the exact text ONLINE as online, so null, OFFLINE or online all
     * read as offline.
     */
    private String status;
    private String statusDetail;
    /**
     * Because the field starts with "is" and is a String, its accessors are getIsSecurity and
     * setIsSecurity, and bean naming gives the property isSecurity.
     */
    private String isSecurity;
    private String supportedSecurity;
    /**
     * The mute state as text; nothing here checks it against the muteCmds of
     * DeviceCapabilityServiceInfo.
     */
    private String mute;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getBridgeId() {
        return bridgeId;
    }

    public void setBridgeId(String bridgeId) {
        this.bridgeId = bridgeId;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public String getSigVersion() {
        return sigVersion;
    }

    public void setSigVersion(String sigVersion) {
        this.sigVersion = sigVersion;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getManufacturerId() {
        return manufacturerId;
    }

    public void setManufacturerId(String manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(String signalStrength) {
        this.signalStrength = signalStrength;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDetail() {
        return statusDetail;
    }

    public void setStatusDetail(String statusDetail) {
        this.statusDetail = statusDetail;
    }

    public String getIsSecurity() {
        return isSecurity;
    }

    public void setIsSecurity(String isSecurity) {
        this.isSecurity = isSecurity;
    }

    public String getSupportedSecurity() {
        return supportedSecurity;
    }

    public void setSupportedSecurity(String supportedSecurity) {
        this.supportedSecurity = supportedSecurity;
    }

    public String getMute() {
        return mute;
    }

    public void setMute(String mute) {
        this.mute = mute;
    }
}
