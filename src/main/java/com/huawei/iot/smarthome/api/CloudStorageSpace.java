/*
 * Carries a quota and the bytes used against it as two longs. They are either set one by one or
 * parsed from a UdsStorageInfo. The no-argument constructor leaves both at zero.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;
import com.huawei.smarthome.service.device.bean.UdsStorageInfo;

import java.io.Serializable;

public class CloudStorageSpace implements Serializable,IUnconfusable {
    private long quotaByte;
    private long spaceSizeByte;
    public CloudStorageSpace() {
    }

    /**
     * Long.parseLong throws NumberFormatException if either string is null or not a decimal
     * integer, so both values must be numeric strings.
     */
    public CloudStorageSpace(UdsStorageInfo udsStorageInfo) {
        this.quotaByte = Long.parseLong(udsStorageInfo.getQuotaByte());
        this.spaceSizeByte = Long.parseLong(udsStorageInfo.getSpaceSizeByte());
    }

    public long getQuotaByte() {
        return quotaByte;
    }

    public void setQuotaByte(long quotaByte) {
        this.quotaByte = quotaByte;
    }

    public long getSpaceSizeByte() {
        return spaceSizeByte;
    }

    public void setSpaceSizeByte(long spaceSizeByte) {
        this.spaceSizeByte = spaceSizeByte;
    }

}
