/*
 * Holds a storage quota and the bytes used against it, copied from a database bean, and sorts the
 * usage into four levels. getConsumedLevel works the level out from the two byte counts whenever
 * the quota is non-zero. setConsumedLevel goes the other way and writes a byte count that fits the
 * chosen level. isFull reads the level through getConsumedLevel, so it always reflects the current
 * byte counts.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;

import java.io.Serializable;

public class CloudStorageInfo implements Serializable, IUnconfusable {
    public static final int CONSUMED_LEVEL_0 = 0;
    public static final int CONSUMED_LEVEL_1 = 1;
    public static final int CONSUMED_LEVEL_2 = 2;
    public static final int CONSUMED_LEVEL_3 = 3;
    /**
     * Thresholds are in hundredths of a percent, matching the scale of the percent computed in
     * getConsumedLevel: 80%, 90% and 99.9%.
     */
    public static final int CONSUMED_LEVEL_0_MAX = 80 * 100;
    public static final int CONSUMED_LEVEL_1_MAX = 90 * 100;
    public static final int CONSUMED_LEVEL_2_MAX = (int) (99.9 * 100);
    private static final String TAG = "CloudStorageInfo";
    private int id;
    private int bucketCount;
    private int objectCount;
    private String quota;
    private String spaceSize;
    private long quotaByte;
    private long spaceSizeByte;
    private int consumedLevel;

    /**
     * A null bean leaves every field at its default: zero numbers, null strings and level 0.
     */
    public CloudStorageInfo(com.huawei.smarthome.service.base.db.bean.CloudStorageSpace cloudStorageSpace) {
        if (cloudStorageSpace != null) {
            this.id = cloudStorageSpace.getId();
            this.bucketCount = cloudStorageSpace.getBucketCount();
            this.objectCount = cloudStorageSpace.getObjectCount();
            this.quota = cloudStorageSpace.getQuota();
            this.spaceSize = cloudStorageSpace.getSpaceSize();
            this.quotaByte = cloudStorageSpace.getQuotaByte();
            this.spaceSizeByte = cloudStorageSpace.getSpaceSizeByte();
            this.consumedLevel = cloudStorageSpace.getConsumedLevel();
        }
    }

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

    /**
     * True only for level 3, which means usage is above the 99.9% threshold.
     */
    public boolean isFull() {
        int level = getConsumedLevel();
        return CONSUMED_LEVEL_3 == level;
    }

    //存储空间已使用容量所达到100%的百分比，配合consumed_level_max使用。
    public int getConsumedLevel() {
        int percent;
        if (0 != quotaByte) {
            // The ratio is scaled by 10,000 so two decimal places of the percentage survive
            // integer division. For example, 850 bytes of a 1000-byte quota gives 8500, which is
            // 85.00%.
            percent = (int) (spaceSizeByte * 10 * 1000 / quotaByte);
            // 8500 falls in the range from 8000 up to but not including 9000, so it becomes level
            // 1. Below 8000 no branch matches and the stored level is kept.
            if (percent >= CONSUMED_LEVEL_0_MAX && percent < CONSUMED_LEVEL_1_MAX) {
                consumedLevel = CONSUMED_LEVEL_1;
            } else if (percent >= CONSUMED_LEVEL_1_MAX && percent <= CONSUMED_LEVEL_2_MAX) {
                consumedLevel = CONSUMED_LEVEL_2;
            } else if (percent > CONSUMED_LEVEL_2_MAX) {
                consumedLevel = CONSUMED_LEVEL_3;
            }
        }
        // With a zero quota no ratio is computed, which avoids dividing by zero, and the stored
        // level is returned as it is.
        return consumedLevel;
    }

    /**
     * Reads quotaByte, so the quota must be set first. With a 1000-byte quota, level 1 writes 850
     * used bytes, and getConsumedLevel maps that back to level 1.
     */
    public void setConsumedLevel(int consumedLevel) {
        switch (consumedLevel) {
            case CONSUMED_LEVEL_0:
                // Half the quota gives 5000, below the level 1 threshold, so getConsumedLevel
                // keeps the stored level 0.
                this.spaceSizeByte = quotaByte / 2;
                break;
            case CONSUMED_LEVEL_1:
                this.spaceSizeByte = quotaByte * 85 / 100;
                break;
            case CONSUMED_LEVEL_2:
                this.spaceSizeByte = quotaByte * 95 / 100;
                break;
            case CONSUMED_LEVEL_3:
                this.spaceSizeByte = quotaByte;
                break;
            // An unknown level leaves the byte count untouched but is still stored below.
            default:
                break;
        }
        this.consumedLevel = consumedLevel;
    }

    @Override
    public String toString() {
        return "CloudStorageSpace{"
                + "id='" + id + '\''
                + ", bucketCount='" + bucketCount + '\''
                + ", objectCount='" + objectCount + '\''
                + ", quota='" + quota + '\''
                + ", spaceSize='" + spaceSize + '\''
                + ", quotaByte='" + quotaByte + '\''
                + ", spaceSizeByte='" + spaceSizeByte + '\''
                + ", consumedLevel='" + consumedLevel + '}';
    }
}
