package com.huawei.smarthome.service.base.impl;

import android.content.Context;

import com.huawei.smarthome.service.base.db.DatabaseHelper;
import com.huawei.smarthome.service.base.itf.BaseService;
import com.huawei.smarthome.service.base.utils.LogUtil;

/**
 * The base service: starts the SDK's logging and local store, and keeps the base config slots.
 */
public class BaseServiceImpl extends ConfigurableService implements BaseService {
    @Override
    public void init(Context context) {
        LogUtil.init(context);
        DatabaseHelper.init(context);
    }
}
