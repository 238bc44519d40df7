/*
 * Holds the home's cloud storage figures as a bean with a getter and setter per field, and nothing
 * here derives one field from another.
 */
package com.huawei.smarthome.service.base.db.bean;

import java.io.Serializable;

/**
 * The cloud storage of the home: its quota and used space, as text and in bytes, and the consumed level 0 to 3.
 */
public class CloudStorageSpace implements Serializable {
    private int id;
    private int bucketCount;
    private int objectCount;
    /**
     * The text forms of quota and used space sit beside their byte counts and are set separately,
     * so the two can disagree if only one is updated.
     */
    private String quota;
    private String spaceSize;
    /**
     * A long because quotas pass the int limit quickly: 10 GiB is 10,737,418,240 bytes, about five
     * times 2,147,483,647.
     */
    private long quotaByte;
    private long spaceSizeByte;
    /**
     * Any int is stored; the range 0 to 3 is not enforced.
     */
    private int consumedLevel;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBucketCount() {
        return bucketCount;
    }

    public void setBucketCount(int bucketCount) {
        this.bucketCount = bucketCount;
    }

    public int getObjectCount() {
        return objectCount;
    }

    public void setObjectCount(int objectCount) {
        this.objectCount = objectCount;
    }

    public String getQuota() {
        return quota;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public String getSpaceSize() {
        return spaceSize;
    }

    public void setSpaceSize(String spaceSize) {
        this.spaceSize = spaceSize;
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

    public int getConsumedLevel() {
        return consumedLevel;
    }

    public void setConsumedLevel(int consumedLevel) {
        this.consumedLevel = consumedLevel;
    }
}
