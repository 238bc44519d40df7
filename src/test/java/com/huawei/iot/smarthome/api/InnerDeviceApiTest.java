/*
 * Exercises InnerDeviceApi's local device queries against the `cloud` stub inherited from
 * CloudTest. Each test logs in with devices and then changes the stub home: the first adds a
 * camera, the second marks gw-1 offline. It then starts DeviceApi.queryAllDevices and idles until
 * a cached value appears, because every InnerDeviceApi read below is served from what that refresh
 * stored. The second test also chains UserApi.inviteUser before requesting an invite code for the
 * same address.
 */
package com.huawei.iot.smarthome.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InnerDeviceApiTest extends CloudTest {

    @Test
    public void localDeviceQueriesAfterAHomeRefresh() throws Exception {
        String account = loginWithDevices();
        cloud.devices.addSensor(account, "camera-1", "Camera");
        DeviceApi.queryAllDevices(new Result<>());
        // The refresh completes off the test thread, so the test waits for the gateway config
        // before any synchronous query reads the cache.
        idleUntil(() -> null != InnerDeviceApi.getGateWayConfigInfo());

        int homeId = cloud.accounts.homeOf(account).homeId;
        assertEquals(homeId, InnerDeviceApi.getHomeId());
        assertEquals("gw-1", InnerDeviceApi.getGatewayId());
        // Three devices are expected: gw-1 and socket-1, which the other assertions show the home
        // holds, plus the camera-1 added above.
        assertEquals(3, InnerDeviceApi.getAllDeviceByHomeId(homeId).size());
        assertEquals("socket-1", InnerDeviceApi.getDeviceListByType("Socket").get(0).getDeviceId());
        assertEquals(1, InnerDeviceApi.getDeviceCountByType("Camera"));
        assertEquals(2, InnerDeviceApi.getDeviceListAsRuleAction("Camera", "Socket", null, null, null, null, null,
                null, null).size());
        assertEquals("Switch", InnerDeviceApi.getDeviceServiceCapabilities("socket-1").get(0).getServiceId());
        assertTrue(InnerDeviceApi.getDeviceServiceCapabilities("socket-1").get(0).getCommands().contains("\"SET\""));
        assertEquals("Camera", InnerDeviceApi.getDefaulDeviceServiceCapability("Camera").getServiceType());
        assertTrue(InnerDeviceApi.isGatewayOnline());
        assertEquals(60, InnerDeviceApi.getGateWayConfigInfo().getVideoRecordInfo().getMaxManualRecordingDuration());
    }

    @Test
    public void gatewayOfflineAndInviteCode() throws Exception {
        String account = loginWithDevices();
        // The stub's stored device JSON is edited before the refresh, so the status the SDK caches
        // comes from this edited copy.
        cloud.devices.of(cloud.accounts.homeOf(account).homeId).devices.get("gw-1").getJSONObject("deviceInfo")
                .put("status", "OFFLINE");
        DeviceApi.queryAllDevices(new Result<>());
        idleUntil(() -> null != InnerDeviceApi.getGatewayId());
        assertFalse(InnerDeviceApi.isGatewayOnline());

        Result<Class<Void>> invited = new Result<>();
        UserApi.inviteUser("guest@example.com", "Guest", invited);
        invited.await();
        Result<Object> code = new Result<>();
        InnerDeviceApi.requestNewInviteCode("guest@example.com", code);
        // The code is compared as text through String.valueOf, so the check passes for any value
        // whose text is exactly eight decimal digits.
        assertTrue(String.valueOf(code.await().value).matches("\\d{8}"));
    }
}
