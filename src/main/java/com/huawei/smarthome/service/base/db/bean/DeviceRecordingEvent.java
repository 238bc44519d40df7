package com.huawei.smarthome.service.base.db.bean;

/**
 * A recording of a camera.
 */
public class DeviceRecordingEvent extends DeviceEvent {
}
