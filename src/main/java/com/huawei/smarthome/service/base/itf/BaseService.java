package com.huawei.smarthome.service.base.itf;

import android.content.Context;

/**
 * The base service ("Base"). Config slots: 0 command confirmation, 1 get data while waiting for
 * an MQTT notification, 2 operation experience optimisation.
 */
public interface BaseService {
    void init(Context context);

    void setConfig(int index, String value);

    String getConfig(int index);
}
