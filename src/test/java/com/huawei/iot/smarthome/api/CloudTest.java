package com.huawei.iot.smarthome.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import cloudstub.CloudStub;

import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.user.itf.UserService;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the cloud stand-in once per test class and points a freshly initialised SDK at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTest {
    static final String PASSWORD = "Secret-123";

    static CloudStub cloud;

    /**
     * Never reset, so account addresses stay distinct across test classes in one run.
     */
    private static int accounts;

    /**
     * False only before the first test, which has no APIs to destroy yet.
     */
    private static boolean apisStarted;

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
        cloud = null;
    }

    /** The stand-in starts with the first test, once Robolectric has put its TLS provider in place. */
    @Before
    public void initApi() throws Exception {
        // Robolectric drops the main looper's pending messages after each test, which could leave
        // the poster of the default EventBus waiting forever for a dropped one: each test gets a
        // new default EventBus before the APIs register with it.
        Field defaultEventBus = EventBus.class.getDeclaredField("defaultInstance");
        defaultEventBus.setAccessible(true);
        defaultEventBus.set(null, null);
        if (null == cloud) {
            cloud = new CloudStub();
            cloud.start();
        }
        // Destroying first drops any configuration a previous test left behind.
        SysApi.destroy();
        SysApi.init(RuntimeEnvironment.getApplication());
        SysApi.setConfig(SysApi.SYS_CFG_NA_SERVER_IP, "127.0.0.1");
        SysApi.setConfig(SysApi.SYS_CFG_NA_SERVER_PORT, String.valueOf(cloud.getPort()));
        SysApi.setConfig(SysApi.SYS_CFG_MQTT_SERVER_IP, "127.0.0.1");
        SysApi.setConfig(SysApi.SYS_CFG_MQTT_SERVER_PORT, String.valueOf(cloud.getMqttPort()));
        ((UserService) ServiceManager.getInstance().getService("User")).logout().execute();
        if (apisStarted) {
            LoginApi.destroy();
            UserApi.destroy();
            InnerUserApi.destroy();
            RoomApi.destroy();
            InnerRoomApi.destroy();
            DeviceApi.destroy();
            InnerDeviceApi.destroy();
            RuleApi.destroy();
            EventApi.destroy();
            InnerEventApi.destroy();
        }
        Application app = RuntimeEnvironment.getApplication();
        LoginApi.init(app);
        UserApi.init(app);
        InnerUserApi.init(app);
        RoomApi.init(app);
        InnerRoomApi.init(app);
        DeviceApi.init(app);
        InnerDeviceApi.init(app);
        RuleApi.init(app);
        EventApi.init(app);
        InnerEventApi.init(app);
        UpgradeApi.init(app);
        PushApi.mContext = SysApi.mContext;
        apisStarted = true;
    }

    /** A new account of the stand-in, with its home. */
    static String newAccount() {
        String account = "user" + (++accounts) + "@example.com";
        cloud.accounts.add(account, PASSWORD);
        return account;
    }

    /** Logs in a new account whose home has the gateway gw-1 and the socket socket-1. */
    static String loginWithDevices() throws InterruptedException {
        String account = newAccount();
        cloud.devices.addGateway(account, "gw-1");
        cloud.devices.addSensor(account, "socket-1", "Socket");
        login(account);
        return account;
    }

    /** As loginWithDevices, and has the SDK query and store the devices. */
    static String loginWithStoredDevices() throws InterruptedException {
        String account = loginWithDevices();
        DeviceApi.queryAllDevices(new Result<>());
        // The query's callback is not awaited; the store is checked, since later steps read from
        // it.
        idleUntil(() -> null != InnerDeviceApi.getDeviceById("socket-1"));
        return account;
    }

    /** Logs the account in through LoginApi. */
    static void login(String account) throws InterruptedException {
        Result<Class<Void>> result = new Result<>();
        LoginApi.login(account, PASSWORD, result);
        // Only the offline error is retried, and only once; any other error falls through to the
        // assertion.
        if (Integer.valueOf(ErrorCode.ERROR_CODE_SYS_USER_OFFLINE).equals(result.await().error)) {
            // A rare lost connection to the stand-in on this machine: the setup tries once more.
            System.err.println("login lost its connection, trying again");
            result = new Result<>();
            LoginApi.login(account, PASSWORD, result);
        }
        // Success is a value of Void.TYPE; on failure the message carries the error code.
        assertEquals("login error " + result.await().error, Void.TYPE, result.value);
    }

    /** Collects the broadcasts of an action. */
    static List<Intent> receive(String action) {
        List<Intent> intents = new ArrayList<>();
        // The list keeps filling as broadcasts arrive, so callers register before the action and
        // read the list after idling.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intents.add(intent);
            }
        }, new IntentFilter(action));
        return intents;
    }

    /** Records which callback a job gave. */
    static class Result<T> implements ResultsListener<T> {
        T value;
        Integer error;
        boolean timeout;
        /**
         * Counts every callback, but await waits only for the first.
         */
        int calls;

        @Override
        public void onSuccess(T result) {
            value = result;
            calls++;
        }

        @Override
        public void onError(int errorCode) {
            error = errorCode;
            calls++;
        }

        @Override
        public void onTimeout() {
            timeout = true;
            calls++;
        }

        /** Waits for the callback. */
        Result<T> await() throws InterruptedException {
            idleUntil(() -> calls > 0);
            return this;
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms of looper time plus a 10 ms sleep that lets the SDK's other
        // threads answer.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Checked once more so that a condition met in the last round still passes.
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
