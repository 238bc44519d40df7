/*
 * Handles a GCM instance-ID token refresh by blanking the stored register id in shared preferences
 * and starting GcmPushTokenRegisterIntentService, which then finds no token and fetches and
 * registers a new one.
 */
package com.huawei.iot.smarthome.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.huawei.smarthome.service.base.IUnconfusable;
import com.huawei.smarthome.service.base.utils.LogUtil;

public class GcmPushTokenRefreshListenerService extends InstanceIDListenerService implements IUnconfusable {
    private static final String TAG = "GcmPushTokenRefreshListenerService";

    private static final String SP_DEFAULT = "com.huawei.smarthome";

    @Override
    public void onTokenRefresh() {
        // Clear the stored token so that a new one is fetched and registered.
        LogUtil.i(TAG, "GCM_PUSH", "onTokenRefresh............. ");

        // Reads PushApi.mContext rather than this service's own context, so PushApi must have set
        // it before a refresh arrives.
        SharedPreferences preference = PushApi.mContext.getSharedPreferences(SP_DEFAULT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        if (null != editor) {
            editor.putString("com.huawei.iot.smarthome.api.PushApi.SP_KEY_REGISTER_ID", "");
            // commit writes synchronously, so the blank value is stored before the register
            // service is started.
            editor.commit();
        }

        // Start IntentService to register this application with GCM.
        Intent intent = new Intent(this, GcmPushTokenRegisterIntentService.class);
        startService(intent);
    }

}
