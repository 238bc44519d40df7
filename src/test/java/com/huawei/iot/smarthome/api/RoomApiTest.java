/*
 * Walks a room through its life with RoomApi and InnerRoomApi after a login with devices: query,
 * add, rename, device assignment and removal. Each step checks the callback result, the matching
 * room broadcast and InnerRoomApi's local lookups. The second test checks two refusals: removing
 * the default room and updating a room id that does not exist.
 */
package com.huawei.iot.smarthome.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.huawei.smarthome.service.base.db.bean.Room;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class RoomApiTest extends CloudTest {

    @Test
    public void roomsAreAddedChangedListedAndRemoved() throws Exception {
        loginWithDevices();
        List<Intent> added = receive(RoomApi.EVENT_ROOM_ADDED);
        List<Intent> changed = receive(RoomApi.EVENT_ROOM_INFO_CHANGED);
        List<Intent> deleted = receive(RoomApi.EVENT_ROOM_DELETED);
        Result<List<Room>> rooms = new Result<>();
        RoomApi.queryRooms(rooms);
        // A fresh home lists exactly one room, and its id matches the default room id that
        // InnerRoomApi reports.
        assertEquals(1, rooms.await().value.size());
        int defaultRoomId = InnerRoomApi.getDefaultRoomId();
        assertEquals(rooms.value.get(0).getRoomId(), defaultRoomId);

        Result<Room> kitchen = new Result<>();
        RoomApi.addRoom("Kitchen", "downstairs", kitchen);
        int roomId = kitchen.await().value.getRoomId();
        // The broadcast arrives separately from the callback, so it is waited for before its Room
        // extra is read.
        idleUntil(() -> !added.isEmpty());
        assertEquals("Kitchen", ((Room) added.get(0).getSerializableExtra(RoomApi.PARAM_ROOM)).getName());

        Result<Room> updated = new Result<>();
        RoomApi.updateRoom(roomId, "Big kitchen", "downstairs", updated);
        assertEquals("Big kitchen", updated.await().value.getName());
        idleUntil(() -> !changed.isEmpty());
        assertEquals("Big kitchen", InnerRoomApi.getRoomById(roomId).getName());
        // Two rooms are expected now: the default room and the renamed kitchen.
        assertEquals(2, InnerRoomApi.queryAllRoom().size());

        Result<List<Device>> assigned = new Result<>();
        // The map moves socket-1 into the new room; the callback returns the moved devices
        // carrying their new room id.
        DeviceApi.assignDevicesToRooms(Collections.singletonMap("socket-1", roomId), assigned);
        assertEquals(roomId, assigned.await().value.get(0).getRoomId());
        assertEquals("socket-1", InnerRoomApi.getDevicesFromCurrentRoom(roomId).get(0).getDeviceId());

        Result<Integer> removed = new Result<>();
        RoomApi.removeRoom(roomId, removed);
        assertEquals(roomId, (int) removed.await().value);
        idleUntil(() -> !deleted.isEmpty());
        assertEquals(1, InnerRoomApi.queryAllRoom().size());
        // After removal no device is listed under the old room id, and the default room lists one
        // device.
        assertTrue(InnerRoomApi.getDevicesFromCurrentRoom(roomId).isEmpty());
        assertEquals(1, InnerRoomApi.getDevicesFromCurrentRoom(defaultRoomId).size());
    }

    @Test
    public void theDefaultRoomStaysAndUnknownRoomsAreRefused() throws Exception {
        loginWithDevices();
        Result<List<Room>> rooms = new Result<>();
        RoomApi.queryRooms(rooms);
        Result<Integer> removeDefault = new Result<>();
        RoomApi.removeRoom(rooms.await().value.get(0).getRoomId(), removeDefault);
        // Removing the default room and updating the unknown id 9999 both end with error code 5.
        assertEquals(5, (int) removeDefault.await().error);
        Result<Room> unknown = new Result<>();
        RoomApi.updateRoom(9999, "Attic", "", unknown);
        assertEquals(5, (int) unknown.await().error);
    }
}
