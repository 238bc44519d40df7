/*
 * Holds one member of a home as plain serializable properties, each read and written through its
 * own getter and setter with no checks or conversions.
 */
package com.huawei.smarthome.service.base.db.bean;

import java.io.Serializable;

/**
 * A member of a home; confirmStatus 1 means the invitation is not confirmed yet.
 */
public class InviteUser implements Serializable {
    /**
     * Starts at 0 until set; nothing in the class checks it.
     */
    private int userId;
    /**
     * Any int is accepted; the setter does not limit it to the value the class comment names.
     */
    private int confirmStatus;
    private String name;
    private String phone;
    private String email;
    private String roleType;
    /**
     * Kept as text exactly as set; nothing here parses it into a time.
     */
    private String lastLoginTime;
    private String contactName;
    private String localDisplayName;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getConfirmStatus() {
        return confirmStatus;
    }

    public void setConfirmStatus(int confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getLocalDisplayName() {
        return localDisplayName;
    }

    public void setLocalDisplayName(String localDisplayName) {
        this.localDisplayName = localDisplayName;
    }
}
