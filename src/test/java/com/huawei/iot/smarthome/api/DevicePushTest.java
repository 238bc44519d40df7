/*
 * Covers DeviceApi flows whose outcome may arrive either by push from the cloud or by the SDK
 * polling: binding a gateway by PIN, device discovery, connection checks, removal, and pushed
 * status and config changes. awaitPolled advances the main looper's clock in ten-second jumps so
 * that polling timers fire without real waiting, while tests that rely on pushes just use await or
 * idleUntil. Broadcast listeners are registered before the action they observe. Cloud settings
 * such as pushRemovals or a discovery's push flag decide which path the SDK has to take.
 */
package com.huawei.iot.smarthome.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cloudstub.Gateways;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DevicePushTest extends CloudTest {

    /** Runs the main looper's clock on in steps of ten seconds until the result has come. */
    private static <T> Result<T> awaitPolled(Result<T> result) throws InterruptedException {
        // Up to 12 rounds advance the looper clock by 120 seconds in all. The sleeps give
        // background threads time to post their replies around each jump, and the final await
        // still fails if nothing came.
        for (int i = 0; i < 12 && result.calls == 0; i++) {
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.await();
    }

    @Test
    public void registerDeviceToCloudBindsTheGatewayOfThePin() throws Exception {
        String account = newAccount();
        login(account);
        // With the flag true the PIN binds its gateway gw-9; the next test sets it false and
        // registration times out instead.
        cloud.gateways.pins.put("PIN-1", new Gateways.Pin("gw-9", true));
        List<Intent> added = receive(DeviceApi.EVENT_DEVICE_ADDED);
        Result<Device> bound = new Result<>();
        DeviceApi.registerDeviceToCloud("PIN-1", bound);
        assertEquals("gw-9", bound.await().value.getDeviceId());
        assertEquals("gw-9", InnerDeviceApi.getGatewayId());
        assertEquals(1, added.size());
        // Binding also marks the account as a cloud account in the cloud's records.
        assertTrue(cloud.accounts.accounts.get(account).cloudAccount);

        Result<Device> unknown = new Result<>();
        DeviceApi.registerDeviceToCloud("PIN-0", unknown);
        // A PIN the cloud does not hold maps to DEVICE_NOT_FOUND.
        assertEquals(DeviceApi.ERROR_CODE_DEVICE_DEVICE_NOT_FOUND, (int) unknown.await().error);
    }

    @Test
    public void registerDeviceToCloudTimesOutWithoutActivation() throws Exception {
        login(newAccount());
        cloud.gateways.pins.put("PIN-2", new Gateways.Pin("gw-8", false));
        Result<Device> bound = new Result<>();
        // This overload takes an extra argument, 2; with the PIN's flag false the result ends in
        // onTimeout rather than success or error.
        DeviceApi.registerDeviceToCloud("PIN-2", 2, bound);
        assertTrue(bound.await().timeout);
    }

    @Test
    public void discoveryFindsTheJoiningSensorByPushOrByPolling() throws Exception {
        String account = loginWithStoredDevices();
        // The last argument is true here and false for door-1 below, which the test's name ties to
        // push versus polling.
        cloud.gateways.joinOnDiscovery(account, "motion-1", "Motion", true);
        List<Intent> added = receive(DeviceApi.EVENT_DEVICE_ADDED);
        Result<Device> pushed = new Result<>();
        DeviceApi.startDeviceDiscovery("ZIGBEE", pushed);
        assertEquals("motion-1", pushed.await().value.getDeviceId());
        // The added broadcast may follow the discovery callback, so it is waited for separately.
        idleUntil(() -> !added.isEmpty());

        cloud.gateways.joinOnDiscovery(account, "door-1", "Door", false);
        Result<Device> polled = new Result<>();
        DeviceApi.startDeviceDiscovery("ZIGBEE", polled);
        // Without a push, the result only arrives once awaitPolled has advanced the clock far
        // enough for a poll.
        assertEquals("door-1", awaitPolled(polled).value.getDeviceId());
    }

    @Test
    public void discoveryWithoutASensorTimesOut() throws Exception {
        loginWithStoredDevices();
        Result<Device> result = new Result<>();
        // The extra 2 makes discovery end in onTimeout when no sensor joins.
        DeviceApi.startDeviceDiscovery("ZIGBEE", 2, result);
        assertTrue(result.await().timeout);
    }

    @Test
    public void checkDeviceConnection() throws Exception {
        String account = loginWithStoredDevices();
        Result<Object> result = new Result<>();
        DeviceApi.checkDeviceConnection("socket-1", result);
        result.await();
        assertNull(result.error);
        assertEquals(false, result.timeout);

        cloud.devices.of(cloud.accounts.homeOf(account).homeId).devices.get("socket-1")
                .getJSONObject("deviceInfo").put("status", "OFFLINE");
        Result<Object> offline = new Result<>();
        DeviceApi.checkDeviceConnection("socket-1", offline);
        // For an offline socket either an error or a timeout is accepted; awaitPolled lets the
        // polling run its course first.
        awaitPolled(offline);
        assertTrue(null != offline.error || offline.timeout);
    }

    @Test
    public void unregisterDeviceByPushAndByPolling() throws Exception {
        String account = loginWithStoredDevices();
        // socket-2 is added after login, so the devices are queried again to bring it into the
        // local store.
        cloud.devices.addSensor(account, "socket-2", "Socket");
        DeviceApi.queryAllDevices(new Result<>());
        idleUntil(() -> null != InnerDeviceApi.getDeviceById("socket-2"));
        List<Intent> deleted = receive(DeviceApi.EVENT_DEVICE_DELETED);
        Result<Object> pushed = new Result<>();
        DeviceApi.unregisterDevice("socket-1", pushed);
        pushed.await();
        assertNull(pushed.error);
        // The deleted broadcast carries the removed id, and the store no longer holds socket-1.
        idleUntil(() -> !deleted.isEmpty());
        assertEquals("socket-1", deleted.get(0).getStringExtra(DeviceApi.PARAM_DEVICE_ID));
        assertNull(InnerDeviceApi.getDeviceById("socket-1"));

        // A sensor that the local store does not hold yet is queried before its removal.
        cloud.devices.addSensor(account, "socket-3", "Socket");
        Result<Object> unstored = new Result<>();
        DeviceApi.unregisterDevice("socket-3", unstored);
        unstored.await();
        assertNull(unstored.error);

        // The pushed removal of another sensor leaves this removal waiting for its poll.
        cloud.gateways.pushRemovals = false;
        Result<Object> polled = new Result<>();
        DeviceApi.unregisterDevice("socket-2", polled);
        JSONObject other = new JSONObject();
        other.put("deviceIds", Collections.singletonList("socket-9"));
        // The push names socket-9, not socket-2, so it raises the third deleted broadcast (after
        // socket-1 and socket-3) without completing the socket-2 removal.
        cloud.push(account, "deviceDeleted", other);
        idleUntil(() -> deleted.size() == 3);
        assertEquals("socket-9", deleted.get(2).getStringExtra(DeviceApi.PARAM_DEVICE_ID));
        // With pushRemovals off, the socket-2 removal completes only through polling.
        awaitPolled(polled);
        assertNull(polled.error);
        assertNull(InnerDeviceApi.getDeviceById("socket-2"));
    }

    @Test
    public void pushedDeviceAndGatewayChangesReachTheApp() throws Exception {
        String account = loginWithStoredDevices();
        List<Intent> upgrades = receive(DeviceApi.EVENT_DEVICE_UPGRADE_STATUS_CHANGED);
        List<Intent> changes = receive(DeviceApi.EVENT_DEVICE_INFO_CHANGED);
        List<Intent> configs = receive(DeviceApi.EVENT_GATEWAY_CONFIG_UPDATE);
        // Each status-detail change gives one upgrade broadcast with the new detail and one
        // info-changed broadcast, so two changes give two of each.
        cloud.gateways.setStatusDetail(account, "socket-1", DeviceApi.DEVICE_STATUS_DETAIL_UPDATING);
        idleUntil(() -> upgrades.size() == 1);
        cloud.gateways.setStatusDetail(account, "socket-1", DeviceApi.DEVICE_STATUS_DETAIL_NONE);
        idleUntil(() -> upgrades.size() == 2);
        assertEquals(DeviceApi.DEVICE_STATUS_DETAIL_UPDATING, upgrades.get(0).getStringExtra(DeviceApi.PARAM_UPGRADE_STATUS));
        assertEquals(DeviceApi.DEVICE_STATUS_DETAIL_NONE, upgrades.get(1).getStringExtra(DeviceApi.PARAM_UPGRADE_STATUS));
        assertEquals(2, changes.size());

        // Cleared so that only a config update sent after the duration change counts.
        configs.clear();
        cloud.gateways.setMaxRecordingDuration(account, 90);
        // Waits for both the broadcast and the stored config to show 90, since either may come
        // first.
        idleUntil(() -> !configs.isEmpty()
                && 90 == InnerDeviceApi.getGateWayConfigInfo().getVideoRecordInfo().getMaxManualRecordingDuration());
    }
}
