/*
 * Obtains a GCM token and hands it to the backend: onHandleIntent reads the api key, sender id and
 * any stored token from shared preferences, fetches a token from InstanceID when none is stored,
 * then calls sendRegistrationToServer and subscribeTopics. Outcomes go out as local broadcasts
 * with the enable-push-result action, carrying success or failed and, on failure, a reason code.
 * Any exception thrown during this work is caught and reported as a registration failure.
 */
package com.huawei.iot.smarthome.api;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.huawei.smarthome.service.base.IUnconfusable;
import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.itf.BaseService;
import com.huawei.smarthome.service.base.utils.LogUtil;

import java.io.IOException;

public class GcmPushTokenRegisterIntentService extends IntentService implements IUnconfusable {
    private static final String TAG = "GcmPushTokenRegisterIntentService";

    private static final String SP_DEFAULT = "com.huawei.smarthome";

    /**
     * Each name is subscribed as /topics/ plus the name; with this single entry the token is
     * subscribed to /topics/global.
     */
    private static final String[] TOPICS = {"global"};

    public GcmPushTokenRegisterIntentService() {
        super("GcmPushTokenRegisterIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.d(TAG, "GCM_PUSH", "Start to process GcmPushTokenRegisterIntentService");
        SharedPreferences preference = PushApi.mContext.getSharedPreferences(SP_DEFAULT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();

        try {
            // In the (unlikely) event that multiple refresh operations occur simultaneously,
            // ensure that they are processed sequentially.
            synchronized (this) {
                // An empty value means no token is stored yet, including after the refresh
                // listener has blanked it.
                String token = preference.getString("com.huawei.iot.smarthome.api.PushApi.SP_KEY_REGISTER_ID", "");
                String apiKey= preference.getString("com.huawei.iot.smarthome.api.PushApi.SP_KEY_APIKEY", "");
                String senderID= preference.getString("com.huawei.iot.smarthome.api.PushApi.SP_KEY_SENDER_ID", "");
                // Without both an api key and a sender id, nothing is fetched or sent and no
                // result broadcast goes out.
                if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(senderID)){
                    LogUtil.d(TAG, "GCM_PUSH", "apiKey or senderID is empty");
                    return;
                }

                if (TextUtils.isEmpty(token)) {
                    LogUtil.d(TAG, "GCM_PUSH", "Get new token from preferences token is null!");
                    InstanceID instanceID = InstanceID.getInstance(this);
                    // Initially this call goes out to the network to retrieve the token, subsequent calls
                    // are local.
                    token = instanceID.getToken(senderID, "GCM", null);
                    if (TextUtils.isEmpty(token)) {
                        LogUtil.d(TAG, "GCM_PUSH", "Get new token from Google token is null!");
                        Intent failIntent = new Intent("com.huawei.iot.smarthome.api.PushApi.EVENT_ENABLE_PUSH_RESULT");
                        failIntent.putExtra("PARAM_ENABLE_PUSH_RESULT_FAILED_REASON",
                            PushApi.ERROR_CODE_PUSH_FAIL_TO_REGISTER_FOR_REMOTE_NOTIFICATIONS);
                        failIntent.putExtra("PARAM_ENABLE_PUSH_RESULT", "failed");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(failIntent);
                    } else {
                        LogUtil.d(TAG, "GCM_PUSH", "Get token from Google success and store it to preferences!");
                    }
                    // A null editor ends the work here, skipping both storage and the server and
                    // topic steps.
                    if (editor == null){
                        return;
                    }
                    editor.putString("com.huawei.iot.smarthome.api.PushApi.SP_KEY_REGISTER_ID", token);
                    // apply writes in the background, so the token used below comes from memory,
                    // not from the stored preference.
                    if (Build.VERSION.SDK_INT > 8) {
                        editor.apply();
                    }
                } else {
                    LogUtil.d(TAG, "GCM_PUSH", "Get new token from preferences token is not null!");
                }
                // Registration with the backend runs asynchronously, and subscribeTopics starts
                // right after without waiting for its result.
                sendRegistrationToServer(apiKey, token);
                subscribeTopics(token);
            }
        } catch (Exception e) {
            // Catches the IOException from getToken or subscribe, along with any other exception,
            // and reports it with the register-failure reason.
            e.printStackTrace();
            Intent failIntent = new Intent("com.huawei.iot.smarthome.api.PushApi.EVENT_ENABLE_PUSH_RESULT");
            failIntent.putExtra("PARAM_ENABLE_PUSH_RESULT_FAILED_REASON",
                PushApi.ERROR_CODE_PUSH_FAIL_TO_REGISTER_FOR_REMOTE_NOTIFICATIONS);
            failIntent.putExtra("PARAM_ENABLE_PUSH_RESULT", "failed");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(failIntent);
        }
    }

    /**
     * Passes the api key and token to the base service's enablePush, then broadcasts success, or
     * failure with the send-token reason; a null token sends nothing and broadcasts nothing.
     */
    private void sendRegistrationToServer(String apikey, String token) {
        if (token != null) {
            BaseService baseService = (BaseService)ServiceManager.getInstance().getService("Base");
            new Task<Object>(baseService.enablePush(apikey, token), GcmPushTokenRegisterIntentService.this) {
                @Override
                protected void onSuccess(int errorCode, Object data) {
                    LogUtil.d(TAG, "enable push onSuccess");
                    Intent successIntent = new Intent("com.huawei.iot.smarthome.api.PushApi.EVENT_ENABLE_PUSH_RESULT");
                    successIntent.putExtra("PARAM_ENABLE_PUSH_RESULT", "success");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(successIntent);
                }

                @Override
                protected void onError(int errorCode, TaskError e) {
                    LogUtil.d(TAG, "enable push errorCode: " + errorCode + "TaskError: " + ((e == null) ? "null" : e.toString()));
                    Intent failIntent = new Intent("com.huawei.iot.smarthome.api.PushApi.EVENT_ENABLE_PUSH_RESULT");
                    failIntent.putExtra("PARAM_ENABLE_PUSH_RESULT_FAILED_REASON",
                        PushApi.ERROR_CODE_PUSH_FAIL_TO_SEND_TOKEN_TO_SERVER);
                    failIntent.putExtra("PARAM_ENABLE_PUSH_RESULT", "failed");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(failIntent);
                }
            }.start(getClass().getName());
        }
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     * 
     * @param token GCM token
     * @throws java.io.IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        LogUtil.d(TAG, "GCM_PUSH", "subscribeTopics");
        // A failing subscribe throws out of the loop, skipping any later topics, and
        // onHandleIntent reports it as a failure.
        for (String topic : TOPICS) {
            GcmPubSub pubSub = GcmPubSub.getInstance(this);
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
