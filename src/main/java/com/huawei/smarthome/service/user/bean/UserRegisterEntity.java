/*
 * Holds the registration fields in a bean. UserServiceImpl.registerAccount first trims and
 * lower-cases the phone in place on the caller's object, then posts the whole bean as the JSON
 * body of the request.
 */
package com.huawei.smarthome.service.user.bean;

import java.io.Serializable;

/**
 * What an account is registered with.
 */
public class UserRegisterEntity implements Serializable {
    private String phone;
    private String name;
    private String email;
    /**
     * The password is sent exactly as set; this class neither checks nor transforms it.
     */
    private String password;
    private String timezone;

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
