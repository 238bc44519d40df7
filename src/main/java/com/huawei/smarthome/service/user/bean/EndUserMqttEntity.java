package com.huawei.smarthome.service.user.bean;

import java.io.Serializable;

/**
 * A pushed change of a home's member: notifyType userDeleted, userUpdated or deviceUserDeleted, the member's account and role, and whether it is active.
 */
public class EndUserMqttEntity implements Serializable {
    /**
     * One of userDeleted, userUpdated or deviceUserDeleted; this class checks no value.
     */
    private String notifyType;
    private String phone;
    private String roleType;
    /**
     * A push without status reads as false, which means inactive.
     */
    private boolean status;

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
