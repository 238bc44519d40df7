/*
 * Drives the SDK end to end under Robolectric against a local CloudStub. It starts the stub,
 * points SysApi at its ports on loopback and initializes each API before any call. Every
 * asynchronous call gets a fresh Answer listener. Answer.print runs the main looper until a
 * callback lands, then hands back the result, which later steps use: the room id, the rule id and
 * the device and event lists. The stub is stopped in a finally block whether the steps pass or
 * throw.
 */
package com.huawei.iot.smarthome.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cloudstub.CloudStub;
import cloudstub.Gateways;

import com.alibaba.fastjson.JSON;
import com.huawei.iot.smarthome.api.Device;
import com.huawei.iot.smarthome.api.DeviceApi;
import com.huawei.iot.smarthome.api.Event;
import com.huawei.iot.smarthome.api.EventApi;
import com.huawei.iot.smarthome.api.LoginApi;
import com.huawei.iot.smarthome.api.ResultsListener;
import com.huawei.iot.smarthome.api.RoomApi;
import com.huawei.iot.smarthome.api.Rule;
import com.huawei.iot.smarthome.api.RuleApi;
import com.huawei.iot.smarthome.api.SysApi;
import com.huawei.iot.smarthome.api.UserApi;
import com.huawei.smarthome.service.base.db.bean.Room;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's part, under Robolectric as the Android host, against the cloud stand-in: it sets the
 * SDK up, registers and logs in a user, adds a room, binds the gateway, discovers a sensor, lists
 * the devices, creates and runs a rule, reads the event history and logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeExample {
    /**
     * The same account and password go to registerUser and then to login, so the login uses the
     * account registered just before it.
     */
    private static final String ACCOUNT = "ann@example.com";

    private static final String PASSWORD = "Secret-123";

    /** Waits for an API call's answer, running the main looper as Android would. */
    private static class Answer<T> implements ResultsListener<T> {
        /**
         * Null until a callback fires. It is volatile so the polling loop in print sees a write
         * made by whatever thread delivers the callback. Because onSuccess writes mValue before
         * mText, the value is also visible once mText is.
         */
        private volatile String mText;

        /**
         * Only onSuccess sets this, so after onError or onTimeout print returns null.
         */
        private T mValue;

        @Override
        public void onSuccess(T result) {
            mValue = result;
            mText = "ok";
        }

        @Override
        public void onError(int errorCode) {
            mText = "error " + errorCode;
        }

        @Override
        public void onTimeout() {
            mText = "timeout";
        }

        /**
         * Polls at most 600 times. Each pass moves the main looper's clock on by 100 ms and runs
         * what became due, then sleeps 10 ms of real time so other threads can answer. That caps
         * the wait at 600 × 100 ms = 60 s of looper time and about 600 × 10 ms = 6 s of wall time.
         * If no callback came, it prints the step with null and returns null.
         */
        T print(String step) throws InterruptedException {
            for (int i = 0; i < 600 && null == mText; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            System.out.println(step + ": " + mText);
            return mValue;
        }
    }

    @Test
    public void run() throws Exception {
        CloudStub cloud = new CloudStub();
        cloud.start();
        // Registers pin 12345678 with the cloud. The same pin is passed to registerDeviceToCloud
        // below, so the two must stay equal.
        cloud.gateways.pins.put("12345678", new Gateways.Pin("hub-1", true));
        try {
            Application app = RuntimeEnvironment.getApplication();
            // SysApi is initialized and given both server addresses before the other APIs are
            // initialized. The ports are read from the running cloud, so cloud.start() comes
            // first.
            SysApi.init(app);
            SysApi.setConfig(SysApi.SYS_CFG_NA_SERVER_IP, "127.0.0.1");
            SysApi.setConfig(SysApi.SYS_CFG_NA_SERVER_PORT, String.valueOf(cloud.getPort()));
            SysApi.setConfig(SysApi.SYS_CFG_MQTT_SERVER_IP, "127.0.0.1");
            SysApi.setConfig(SysApi.SYS_CFG_MQTT_SERVER_PORT, String.valueOf(cloud.getMqttPort()));
            LoginApi.init(app);
            UserApi.init(app);
            RoomApi.init(app);
            DeviceApi.init(app);
            RuleApi.init(app);
            EventApi.init(app);

            // Calls that give back no value use Class<Void> as the listener's value type, and only
            // the printed outcome matters.
            Answer<Class<Void>> registered = new Answer<>();
            UserApi.registerUser(ACCOUNT, "Ann", null, PASSWORD, registered);
            registered.print("register " + ACCOUNT);
            Answer<Class<Void>> login = new Answer<>();
            LoginApi.login(ACCOUNT, PASSWORD, login);
            login.print("log in");

            Answer<Room> room = new Answer<>();
            RoomApi.addRoom("Living room", "downstairs", room);
            System.out.println("  room id " + room.print("add a room").getRoomId());
            Answer<Device> gateway = new Answer<>();
            DeviceApi.registerDeviceToCloud("12345678", gateway);
            System.out.println("  gateway " + gateway.print("bind the gateway by pin").getDeviceId());
            // Arranged before discovery begins. socket-1 is also the device that the rule's action
            // addresses below.
            cloud.gateways.joinOnDiscovery(ACCOUNT, "socket-1", "Socket", true);
            Answer<Device> sensor = new Answer<>();
            DeviceApi.startDeviceDiscovery("ZIGBEE", sensor);
            System.out.println("  sensor " + sensor.print("discover a sensor").getDeviceId());
            Answer<List<Device>> devices = new Answer<>();
            DeviceApi.queryAllDevices(devices);
            for (Device device : devices.print("list the devices")) {
                System.out.println("  " + device.getDeviceId() + " " + device.getDeviceInfo().getDeviceType());
            }

            Rule rule = new Rule();
            rule.setName("Evening light");
            // The copy into ArrayList makes the one-element list modifiable, which
            // Collections.singletonList alone is not. The keys type, time and daysOfWeek match the
            // fields of RuleDailyTimerCondition. The action's keys match those of RuleAction.
            rule.setConditions(new ArrayList<>(Collections.singletonList(
                    JSON.parseObject("{\"type\":\"DAILY_TIMER\",\"time\":\"19:00\",\"daysOfWeek\":[1,2,3,4,5]}"))));
            rule.setActions(new ArrayList<>(Collections.singletonList(JSON.parseObject(
                    "{\"deviceId\":\"socket-1\",\"serviceId\":\"Switch\",\"messageType\":\"SET\",\"messageBody\":{\"on\":\"true\"}}"))));
            Answer<Rule> created = new Answer<>();
            RuleApi.createRule(rule, created);
            // The id of the rule the cloud created is what runRule takes to run it.
            int ruleId = created.print("create a rule").getId();
            Answer<Class<Void>> run = new Answer<>();
            RuleApi.runRule(ruleId, run);
            run.print("run the rule");

            Answer<List<Event>> events = new Answer<>();
            EventApi.queryEverythingEvents(1, 10, events);
            for (Event event : events.print("read the event history")) {
                // Printing the runtime class shows which Event subclass each history entry was
                // built as.
                System.out.println("  " + event.getTriggerType() + " " + event.getClass().getSimpleName());
            }
            Answer<Class<Void>> logout = new Answer<>();
            LoginApi.logout(logout);
            logout.print("log out");
        } finally {
            // Runs even when a step throws, so the cloud is always stopped.
            cloud.stop();
        }
    }
}
