/*
 * Holds a room's id, name, description and default flag as serializable properties with plain
 * getters and setters.
 */
package com.huawei.smarthome.service.base.db.bean;

import java.io.Serializable;

/**
 * A room of the home; the default room holds the devices no room was chosen for.
 */
public class Room implements Serializable {
    private int roomId;
    private String name;
    private String description;
    /**
     * Starts false; nothing in this class keeps a home to a single default room.
     */
    private boolean defaultRoom;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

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

    public boolean isDefaultRoom() {
        return defaultRoom;
    }

    public void setDefaultRoom(boolean defaultRoom) {
        this.defaultRoom = defaultRoom;
    }
}
