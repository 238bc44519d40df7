package com.huawei.smarthome.service.base.db.bean;

import java.io.Serializable;

/**
 * A home of the logged-in user; confirmStatus 1 means the user's membership waits for confirmation.
 */
public class Home implements Serializable {
    private int homeId;
    private String name;
    /**
     * Only 1 has a meaning given here; an unset field reads 0.
     */
    private int confirmStatus;

    public int getHomeId() {
        return homeId;
    }

    public void setHomeId(int homeId) {
        this.homeId = homeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getConfirmStatus() {
        return confirmStatus;
    }

    public void setConfirmStatus(int confirmStatus) {
        this.confirmStatus = confirmStatus;
    }
}
