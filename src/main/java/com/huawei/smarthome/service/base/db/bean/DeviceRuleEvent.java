package com.huawei.smarthome.service.base.db.bean;

/**
 * A rule run that acted on a device.
 */
public class DeviceRuleEvent extends DeviceEvent {
}
