package com.huawei.smarthome.service.user.impl;

import android.content.Context;

import com.huawei.smarthome.service.base.impl.ConfigurableService;
import com.huawei.smarthome.service.user.itf.UserService;

/**
 * The user service.
 */
public class UserServiceImpl extends ConfigurableService implements UserService {
    private Context mContext;

    private volatile String mAccount = "";

    private volatile String mToken = "";

    @Override
    public synchronized void init(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public String getCurrentUserAccount() {
        return mAccount;
    }

    @Override
    public String getLatestTokenFromSdk() {
        return mToken;
    }
}
