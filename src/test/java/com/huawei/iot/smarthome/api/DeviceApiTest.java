/*
 * Checks DeviceApi's device queries, renaming and control commands against the test cloud, after
 * loginWithDevices has set up a home with gateway gw-1 and socket socket-1. Each call's outcome is
 * read from a Result once await has pumped the main looper. Changes are confirmed both in the
 * cloud's own device records and in the SDK's local store through InnerDeviceApi.
 */
package com.huawei.iot.smarthome.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DeviceApiTest extends CloudTest {

    @Test
    public void queryAllDevicesAndOneDevice() throws Exception {
        loginWithDevices();
        Result<List<Device>> all = new Result<>();
        DeviceApi.queryAllDevices(all);
        // Two devices come back, the gateway and the socket, and the gateway is first in the list.
        assertEquals(2, all.await().value.size());
        Device gateway = all.value.get(0);
        assertEquals("gw-1", gateway.getDeviceId());
        assertEquals("GATEWAY", gateway.getNodeType());
        assertEquals(3, gateway.getServices().size());

        Result<Device> one = new Result<>();
        DeviceApi.queryDevice("socket-1", one);
        Device socket = one.await().value;
        // The single-device query returns the socket with its gateway id, firmware and hardware
        // versions, and its Switch service first.
        assertEquals("gw-1", socket.getGatewayId());
        assertEquals("1.0.0", socket.getDeviceInfo().getFwVersion());
        assertEquals("HW-A", socket.getDeviceInfo().getHwVersion());
        assertEquals("Switch", socket.getServices().get(0).getServiceId());

        Result<Device> unknown = new Result<>();
        DeviceApi.queryDevice("nothing-here", unknown);
        // An id the cloud does not know maps to DEVICE_NOT_FOUND rather than a null value.
        assertEquals(DeviceApi.ERROR_CODE_DEVICE_DEVICE_NOT_FOUND, (int) unknown.await().error);
    }

    @Test
    public void renameDevice() throws Exception {
        loginWithDevices();
        Result<Object> renamed = new Result<>();
        DeviceApi.renameDevice("socket-1", "Lamp", renamed);
        // Only the callback is awaited; the new name must then appear both in the cloud record and
        // in the local store.
        renamed.await();
        assertEquals("Lamp", cloud.devices.of(InnerDeviceApi.getHomeId()).devices.get("socket-1")
                .getJSONObject("deviceInfo").getString("name"));
        assertEquals("Lamp", InnerDeviceApi.getDeviceById("socket-1").getDeviceInfo().getName());

        Result<Object> taken = new Result<>();
        // Renaming the gateway to the name the socket now holds fails with the name-already-exists
        // code.
        DeviceApi.renameDevice("gw-1", "Lamp", taken);
        assertEquals(DeviceApi.ERROR_CODE_DEVICE_RENAME_NAME_ALREADY_EXIST, (int) taken.await().error);
    }

    @Test
    public void sendDeviceControlCommandChangesTheDevice() throws Exception {
        loginWithDevices();
        // The devices are queried and stored first, and the test waits for socket-1 in the store
        // before sending the command.
        DeviceApi.queryAllDevices(new Result<>());
        idleUntil(() -> null != InnerDeviceApi.getDeviceById("socket-1"));
        // Registered before the command so the info-changed broadcast it causes is caught.
        List<Intent> changes = receive(DeviceApi.EVENT_DEVICE_INFO_CHANGED);
        Result<Object> sent = new Result<>();
        DeviceApi.sendDeviceControlCommand("socket-1",
                new ServiceCommand("Switch", "SET", Collections.<String, Object>singletonMap("on", "true")), sent);
        assertNotNull(sent.await().value);
        idleUntil(() -> !changes.isEmpty());
        Device changed = (Device) changes.get(0).getSerializableExtra(DeviceApi.PARAM_DEVICE);
        // The changed device's Switch service data is the JSON form of the command body.
        assertEquals("{\"on\":\"true\"}", changed.getServices().get(0).getData());

        Result<Object> noService = new Result<>();
        DeviceApi.sendDeviceControlCommand("socket-1",
                new ServiceCommand("Dimmer", "SET", Collections.<String, Object>singletonMap("level", 3)), noService);
        // Both a service the socket lacks and, below, an unknown device end in error 6.
        assertEquals(6, (int) noService.await().error);
        Result<Object> noDevice = new Result<>();
        DeviceApi.sendDeviceControlCommand("nothing-here",
                new ServiceCommand("Switch", "SET", Collections.<String, Object>singletonMap("on", "true")), noDevice);
        assertEquals(6, (int) noDevice.await().error);
    }
}
