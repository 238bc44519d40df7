/*
 * Tests push registration and the push listener services. enablePush stores the API key in the
 * com.huawei.smarthome preferences and starts GcmPushTokenRegisterIntentService. The tests run
 * that service by hand on the started intent, then read the EVENT_ENABLE_PUSH_RESULT broadcast and
 * the token the stub app store received. Failures are checked for an empty key, for no logged-in
 * session and for no network. The message listener's broadcast of an offline push is checked
 * separately.
 */
package com.huawei.iot.smarthome.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushApiTest extends CloudTest {

    private static SharedPreferences preferences() {
        // This is the same private preferences file the SDK writes the API key and register id to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.huawei.smarthome", Context.MODE_PRIVATE);
    }

    /** Runs the register service on the intent the SDK started, as the host would. */
    private static void runRegisterService() {
        // Robolectric only records started services, so the test takes the next recorded intent,
        // checks it targets the register service, and runs onHandleIntent on it directly.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmPushTokenRegisterIntentService.class.getName(), intent.getComponent().getClassName());
        Robolectric.setupService(GcmPushTokenRegisterIntentService.class).onHandleIntent(intent);
    }

    @Test
    public void enablePushRegistersTheTokenWithTheCloud() throws Exception {
        String account = newAccount();
        login(account);
        List<Intent> results = receive(PushApi.EVENT_ENABLE_PUSH_RESULT);
        PushApi.enablePush("api-key", "sender-1");
        assertEquals("api-key", preferences().getString(PushApi.SP_KEY_APIKEY, null));
        runRegisterService();
        idleUntil(() -> !results.isEmpty());
        assertEquals(PushApi.ENABLE_PUSH_RESULT_SUCCESS, results.get(0).getStringExtra(PushApi.PARAM_ENABLE_PUSH_RESULT));
        // The token the stub received for the account equals the register id the SDK saved in
        // preferences.
        assertEquals(preferences().getString(PushApi.SP_KEY_REGISTER_ID, null), cloud.appStore.pushTokens.get(account));

        cloud.appStore.pushTokens.clear();
        // A token refresh blanks the saved register id and starts the register service again,
        // which sends a new token and yields a second result broadcast.
        Robolectric.setupService(GcmPushTokenRefreshListenerService.class).onTokenRefresh();
        assertEquals("", preferences().getString(PushApi.SP_KEY_REGISTER_ID, null));
        runRegisterService();
        idleUntil(() -> results.size() == 2 && cloud.appStore.pushTokens.containsKey(account));
    }

    @Test
    public void enablePushWithoutKeysOrSessionFails() throws Exception {
        preferences().edit().clear().commit();
        // An empty API key is refused before anything is stored or any service is started.
        PushApi.enablePush("", "sender-1");
        assertNull(preferences().getString(PushApi.SP_KEY_APIKEY, null));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        List<Intent> results = receive(PushApi.EVENT_ENABLE_PUSH_RESULT);
        // No login has happened in this test, so the token cannot be sent and the result carries
        // the fail-to-send reason.
        PushApi.enablePush("api-key", "sender-2");
        runRegisterService();
        idleUntil(() -> !results.isEmpty());
        assertEquals(PushApi.ENABLE_PUSH_RESULT_FAILED, results.get(0).getStringExtra(PushApi.PARAM_ENABLE_PUSH_RESULT));
        assertEquals(PushApi.ERROR_CODE_PUSH_FAIL_TO_SEND_TOKEN_TO_SERVER,
                results.get(0).getIntExtra(PushApi.PARAM_ENABLE_PUSH_RESULT_FAILED_REASON, 0));

        // Without a network no token can be had.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // The saved id is removed so a new token has to be fetched; with the network cleared
        // above, that fetch fails with the register reason.
        preferences().edit().remove(PushApi.SP_KEY_REGISTER_ID).commit();
        PushApi.enablePush("api-key", "sender-3");
        runRegisterService();
        idleUntil(() -> results.size() == 2);
        assertEquals(PushApi.ERROR_CODE_PUSH_FAIL_TO_REGISTER_FOR_REMOTE_NOTIFICATIONS,
                results.get(1).getIntExtra(PushApi.PARAM_ENABLE_PUSH_RESULT_FAILED_REASON, 0));
    }

    @Test
    public void offlinePushMessagesAreBroadcast() {
        List<Intent> pushes = receive(PushApi.EVENT_RECEIVE_OFFLINE_PUSH);
        Bundle data = new Bundle();
        data.putString("message", "Door opened");
        data.putString("eventId", "event-9");
        // The "message" and "eventId" values of the data bundle become extras of the offline push
        // broadcast, which is delivered once the main looper is idled.
        Robolectric.setupService(GcmPushMessageListenerService.class).onMessageReceived("sender-1", data);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Door opened", pushes.get(0).getStringExtra(PushApi.PARAM_OFFLINE_PUSH_MESSAGE));
        assertEquals("event-9", pushes.get(0).getStringExtra(PushApi.PARAM_OFFLINE_PUSH_EVENT_ID));
    }
}
