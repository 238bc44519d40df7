package com.huawei.smarthome.service.event;

/**
 * The local broadcasts of a new event of a device: a device's own event, a rule run that acted on
 * it, and a recording of it. The extra holds the DeviceEvent, DeviceRuleEvent or
 * DeviceRecordingEvent.
 */
public class EventUtil {
    /**
     * Each broadcast has its own extra key. The value under it is the event type that matches that
     * broadcast.
     */
    public static final String DEVICE_EVENT_BROADCAST = "com.huawei.smarthome.service.event.EventUtil.DEVICE_EVENT_BROADCAST";

    public static final String DEVICE_EVENT_PARAM = "com.huawei.smarthome.service.event.EventUtil.DEVICE_EVENT_PARAM";

    /**
     * Sent for a rule run that acted on the device, apart from the device's own events.
     */
    public static final String RULE_DEVICE_EVENT_BROADCAST =
            "com.huawei.smarthome.service.event.EventUtil.RULE_DEVICE_EVENT_BROADCAST";

    public static final String RULE_DEVICE_EVENT_PARAM = "com.huawei.smarthome.service.event.EventUtil.RULE_DEVICE_EVENT_PARAM";

    public static final String RECORDING_DEVICE_EVENT_BROADCAST =
            "com.huawei.smarthome.service.event.EventUtil.RECORDING_DEVICE_EVENT_BROADCAST";

    public static final String RECORDING_DEVICE_EVENT_PARAM =
            "com.huawei.smarthome.service.event.EventUtil.RECORDING_DEVICE_EVENT_PARAM";
}
