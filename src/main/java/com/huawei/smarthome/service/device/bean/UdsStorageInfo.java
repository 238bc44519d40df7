package com.huawei.smarthome.service.device.bean;

import java.io.Serializable;

/**
 * The quota and the used space of the home's video storage, in bytes, as decimal strings.
 */
public class UdsStorageInfo implements Serializable {
    /**
     * Filled from /home/udsstorage; strings keep the numbers exactly as the cloud sent them.
     */
    private String quotaByte;
    private String spaceSizeByte;

    public String getQuotaByte() {
        return quotaByte;
    }

    public void setQuotaByte(String quotaByte) {
        this.quotaByte = quotaByte;
    }

    public String getSpaceSizeByte() {
        return spaceSizeByte;
    }

    public void setSpaceSizeByte(String spaceSizeByte) {
        this.spaceSizeByte = spaceSizeByte;
    }
}
