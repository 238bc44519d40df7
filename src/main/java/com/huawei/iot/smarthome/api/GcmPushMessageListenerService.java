/*
 * Relays each GCM downstream message inside the app: the message and eventId strings from the data
 * bundle go out on a local broadcast with the offline-push action, so only receivers registered
 * with LocalBroadcastManager get them.
 */
package com.huawei.iot.smarthome.api;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmListenerService;
import com.huawei.smarthome.service.base.IUnconfusable;
import com.huawei.smarthome.service.base.utils.LogUtil;

public class GcmPushMessageListenerService extends GcmListenerService implements IUnconfusable {
    private static final String TAG = "GcmPushMessageListenerService";
    private static final String EVENT_ID = "eventId";
    private static final String MESSAGE = "message";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Either value is null when the bundle lacks that key, and it is forwarded as is.
        String message = data.getString(MESSAGE);
        String eventId = data.getString(EVENT_ID);
        LogUtil.d(TAG, "GCM_PUSH", "onMessageReceived From: " + from + " message data: " + message + ", eventId: " + eventId);
        Intent intent = new Intent("com.huawei.iot.smarthome.api.PushApi.EVENT_RECEIVE_OFFLINE_PUSH");
        intent.putExtra("PARAM_OFFLINE_PUSH_MESSAGE", message);
        intent.putExtra("PARAM_OFFLINE_PUSH_EVENT_ID", eventId);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

}
