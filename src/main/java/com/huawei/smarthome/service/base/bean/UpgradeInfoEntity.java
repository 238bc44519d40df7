/*
 * Holds the app-upgrade description as a bean with a getter and setter per field and no logic, so
 * no comparison of version with oversion and no check of checkCode is done here.
 */
package com.huawei.smarthome.service.base.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The latest version of the app: its file, size (bytes) and check code (SHA-256), the version it
 * replaces, whether the upgrade is forced, the download URLs and the app store's URL.
 */
public class UpgradeInfoEntity implements Serializable {
    /**
     * The underscore carries into the accessors getFile_name and setFile_name, which under bean
     * naming give the property file_name.
     */
    private String file_name;
    private String version;
    private String oversion;
    private String date;
    /**
     * A long, so sizes above 2,147,483,647 bytes, the int maximum, are held without overflow.
     */
    private long size;
    private String description;
    private boolean forceUpgrade;
    /**
     * Stored and returned by reference, with the list's order kept as given.
     */
    private List<String> dmUrl;
    private String checkCode;
    private String appStore;

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOversion() {
        return oversion;
    }

    public void setOversion(String oversion) {
        this.oversion = oversion;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Named with get rather than is; bean introspection still maps it to the boolean property
     * forceUpgrade.
     */
    public boolean getForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public List<String> getDmUrl() {
        return dmUrl;
    }

    public void setDmUrl(List<String> dmUrl) {
        this.dmUrl = dmUrl;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public String getAppStore() {
        return appStore;
    }

    public void setAppStore(String appStore) {
        this.appStore = appStore;
    }
}
