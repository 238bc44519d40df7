/*
 * Holds one device's data as plain JavaBean state: an identity with gateway, node type and room, a
 * DeviceInfo of descriptive fields and state, and a list of Service entries. Each Service carries
 * its latest data and an optional ServiceInfo. The nested types hold no logic: every getter
 * returns the stored reference and every setter replaces it. All nested types are Serializable,
 * which Java serialization of a Device needs for its non-transient fields.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;

import java.io.Serializable;
import java.util.List;

/**
 * A device of the home: the gateway or one of its sensors and cameras, with its services.
 */
public class Device implements Serializable, IUnconfusable {
    /**
     * Text id. Nothing here checks that it is set or unique.
     */
    private String deviceId;
    private String gatewayId;
    private String nodeType;
    /**
     * A primitive int, so a device never given a room reads 0, not null.
     */
    private int roomId;
    /**
     * Null until set. The example's device listing calls getDeviceInfo().getDeviceType() directly,
     * so devices it lists are expected to have this filled.
     */
    private DeviceInfo deviceInfo;
    /**
     * Stored as given. getServices returns this same list, so changes made through it reach the
     * device.
     */
    private List<Service> services;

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

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public List<Service> getServices() {
        return services;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }

    /**
     * What a device is and its state; status is ONLINE or OFFLINE, statusDetail NONE or FIRMWARE_UPDATING.
     */
    public static class DeviceInfo implements Serializable, IUnconfusable {
        /**
         * Every field but mute is text, so versions, MAC, signal strength and the rest are kept as
         * received and are neither parsed nor checked here.
         */
        private String name;
        private String deviceDescription;
        private String deviceType;
        private String bridgeId;
        private String fwVersion;
        private String hwVersion;
        private String swVersion;
        private String sigVersion;
        private String location;
        private String mac;
        private String manufacturerId;
        private String manufacturerName;
        private String model;
        private String signalStrength;
        private String nodeId;
        private String protocolType;
        private String status;
        private String statusDetail;
        private String security;
        private String supportedSecurity;
        /**
         * The only primitive field of DeviceInfo: it reads false, not null, when never set.
         */
        private boolean mute;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDeviceDescription() {
            return deviceDescription;
        }

        public void setDeviceDescription(String deviceDescription) {
            this.deviceDescription = deviceDescription;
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

        public String getSecurity() {
            return security;
        }

        public void setSecurity(String security) {
            this.security = security;
        }

        public String getSupportedSecurity() {
            return supportedSecurity;
        }

        public void setSupportedSecurity(String supportedSecurity) {
            this.supportedSecurity = supportedSecurity;
        }

        /**
         * Named isMute under the JavaBean rule for boolean properties, so property-based tools see
         * it as a property called mute.
         */
        public boolean isMute() {
            return mute;
        }

        public void setMute(boolean mute) {
            this.mute = mute;
        }
    }

    /**
     * A service of the device, with its latest data.
     */
    public static class Service implements Serializable, IUnconfusable {
        private String serviceId;
        private String serviceType;
        /**
         * Null until set. Nothing here requires a service to have one.
         */
        private ServiceInfo serviceInfo;
        /**
         * Latest data kept as raw text, with its time in eventTime, also text. Neither is parsed
         * here.
         */
        private String data;
        private String eventTime;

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

        public ServiceInfo getServiceInfo() {
            return serviceInfo;
        }

        public void setServiceInfo(ServiceInfo serviceInfo) {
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
    }

    /**
     * Further information of a service: the commands that mute it.
     */
    public static class ServiceInfo implements Serializable, IUnconfusable {
        /**
         * Stored as given. The getter returns this same list rather than a copy.
         */
        private List<String> muteCmds;

        public List<String> getMuteCmds() {
            return muteCmds;
        }

        public void setMuteCmds(List<String> muteCmds) {
            this.muteCmds = muteCmds;
        }
    }
}
