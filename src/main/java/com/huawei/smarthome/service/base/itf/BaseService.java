package com.huawei.smarthome.service.base.itf;

import android.content.Context;

import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;

import java.util.List;

/**
 * The base service ("Base"). Config slots: 0 command confirmation, 1 get data while waiting for
 * an MQTT notification, 2 operation experience optimisation.
 */
public interface BaseService {
    void init(Context context);

    /**
     * Slot numbers are as listed above. In BaseServiceImpl a null value clears the slot.
     */
    void setConfig(int index, String value);

    /**
     * A slot never set answers null.
     */
    String getConfig(int index);

    /**
     * The bytes downloaded so far of an unfinished download of this path, or null.
     */
    Object queryFDRTask(String downpath);

    /**
     * Records how far the download of this path has come.
     */
    void saveFDRTask(String downpath, int downloadedSize);

    /**
     * FileDownloader calls this once every part has finished, so a record that remains marks an
     * unfinished download.
     */
    void deleteFDRTask(String downpath);

    /**
     * Gives each item its kept place among those of its kind; new items come after the others, in
     * the order given.
     */
    void setSortNumbers(int kind, List<Sortable> items);

    /**
     * The task gives the UpgradeInfoEntity of the app's latest version.
     */
    TaskInfoEntity appGetNewVersion();

    /**
     * Registers the app's push token with the cloud.
     */
    TaskInfoEntity enablePush(String apiKey, String gcmToken);
}
