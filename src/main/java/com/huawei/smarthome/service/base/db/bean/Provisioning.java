package com.huawei.smarthome.service.base.db.bean;

import java.io.Serializable;

/**
 * The provisioning service of a home, which brings new devices into its network.
 */
public class Provisioning implements Serializable {
    /**
     * Stays 0 until set.
     */
    private int id;
    private String name;
    /**
     * Kept as given; this class neither parses nor checks it.
     */
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
