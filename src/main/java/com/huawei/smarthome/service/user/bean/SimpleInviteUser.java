/*
 * Holds the logged-in user's phone, name, email and role in plain fields.
 * UserServiceImpl.queryCurrentUserInfo fills it with fastjson's toJavaObject, which matches the
 * cloud's response keys to these property names.
 */
package com.huawei.smarthome.service.user.bean;

import java.io.Serializable;

/**
 * The logged-in user as a member of its home.
 */
public class SimpleInviteUser implements Serializable {
    private String phone;
    private String name;
    private String email;
    /**
     * The role stays as the string the cloud sent; nothing here checks it against a fixed set.
     */
    private String roleType;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
