/*
 * Enables push delivery: enablePush saves the API key and sender ID to shared preferences, then
 * starts GcmPushTokenRegisterIntentService, but only when Google Play services report success. The
 * other members are public action, extra, preference-key and error-code names.
 */
package com.huawei.iot.smarthome.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.huawei.smarthome.service.base.utils.LogUtil;

/**
 * PushApi.
 **/

public class PushApi extends Apiable {

    private static final String TAG = "PushApi";

    private static final String SP_DEFAULT = "com.huawei.smarthome";

    /**
     * Copied from SysApi.mContext when this class is first initialized; a later change to
     * SysApi.mContext is not seen here, and enablePush needs it non-null.
     */
    static Context mContext = SysApi.mContext;

    /**
     * The broadcast action of an offline push event.
     */
    public static final String EVENT_RECEIVE_OFFLINE_PUSH = "com.huawei.iot.smarthome.api.PushApi.EVENT_RECEIVE_OFFLINE_PUSH";

    public static final String PARAM_OFFLINE_PUSH_MESSAGE = "PARAM_OFFLINE_PUSH_MESSAGE";

    public static final String PARAM_OFFLINE_PUSH_EVENT_ID = "PARAM_OFFLINE_PUSH_EVENT_ID";

    public static final String EVENT_ENABLE_PUSH_RESULT = "com.huawei.iot.smarthome.api.PushApi.EVENT_ENABLE_PUSH_RESULT";

    public static final String PARAM_ENABLE_PUSH_RESULT_FAILED_REASON = "PARAM_ENABLE_PUSH_RESULT_FAILED_REASON";

    public static final String PARAM_ENABLE_PUSH_RESULT = "PARAM_ENABLE_PUSH_RESULT";

    public static final String ENABLE_PUSH_RESULT_SUCCESS = "success";

    public static final String ENABLE_PUSH_RESULT_FAILED = "failed";


    public static final String SP_KEY_SENT_TOKEN_TO_SERVER = "com.huawei.iot.smarthome.api.PushApi.SP_KEY_SENT_TOKEN_TO_SERVER";

    /**
     * parameter
     */
    public static final String PARA_SERVICE_API_KEY = "API_KEY";

    public static final String PARA_SENDER_ID = "SENDER_ID";

    public static final String SP_KEY_REGISTER_ID = "com.huawei.iot.smarthome.api.PushApi.SP_KEY_REGISTER_ID";

    public static final String SP_KEY_APIKEY = "com.huawei.iot.smarthome.api.PushApi.SP_KEY_APIKEY";

    public static final String SP_KEY_SENDER_ID = "com.huawei.iot.smarthome.api.PushApi.SP_KEY_SENDER_ID";

    public static final int ERROR_CODE_PUSH_LOGIN_STATUS_NOT_CONNECTED = 203400;


    public static final int ERROR_CODE_PUSH_FAIL_TO_REGISTER_FOR_REMOTE_NOTIFICATIONS = 203401;

    /**
     * This error indicate that failed to send push token to server.
     */
    public static final int ERROR_CODE_PUSH_FAIL_TO_SEND_TOKEN_TO_SERVER = 203403;

    public static void enablePush(String apiKey, String senderId) {
        // Null or empty values return before anything is stored or started.
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(senderId)) {
            LogUtil.e(TAG, "apiKey or senderId is empty");
            return;
        }
        // Mode 0 is Context.MODE_PRIVATE; the values go under SP_KEY_APIKEY and SP_KEY_SENDER_ID.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SP_DEFAULT, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (null != editor) {
            editor.putString(SP_KEY_APIKEY, apiKey);
            editor.putString(SP_KEY_SENDER_ID, senderId);

            // commit writes synchronously, and the values stay saved even when the Play services
            // check below fails.
            editor.commit();
        }

        int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        // Any result other than SUCCESS stops here with only a log entry; this method sends no
        // result broadcast.
        if (ConnectionResult.SUCCESS != availability) {
            LogUtil.e(TAG, "google paly service is not available");
            return;
        }

        // startService returns without waiting, so token registration finishes after enablePush
        // has returned.
        Intent intent = new Intent(mContext, GcmPushTokenRegisterIntentService.class);
        mContext.startService(intent);
        return;

    }

}
