/*
 * Tests how EventApi and InnerEventApi list, page, delete and relay a home's event history.
 * busyHome builds the fixture: it logs in to a home with a gateway, a socket and a camera, then
 * produces a device report, a rule creation and a rule run, a manual recording and two
 * status-detail changes. It waits until the cloud's event list for the home reaches six and then
 * seven entries. Each test reads the events back through the API, sorts them into kinds by class
 * name with byClass, and compares counts between the cloud's list and the SDK's local store.
 */
package com.huawei.iot.smarthome.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.huawei.smarthome.service.base.db.bean.NotificationSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class EventApiTest extends CloudTest {
    private String mAccount;

    /**
     * Both fields are set by busyHome; the home id is the key for cloud.events lookups.
     */
    private int mHomeId;

    /**
     * A home that has had one event of each kind: a device report, a rule change and a rule run,
     * a manual recording with its storage use, and a firmware upgrade.
     */
    private void busyHome() throws Exception {
        mAccount = newAccount();
        cloud.devices.addGateway(mAccount, "gw-1");
        cloud.devices.addSensor(mAccount, "socket-1", "Socket");
        cloud.cameras.addCamera(mAccount, "camera-1");
        login(mAccount);
        mHomeId = cloud.accounts.homeOf(mAccount).homeId;
        DeviceApi.queryAllDevices(new Result<>());
        // camera-1 must be in the local store before recording starts on it.
        idleUntil(() -> null != InnerDeviceApi.getDeviceById("camera-1"));
        Result<Object> sent = new Result<>();
        DeviceApi.sendDeviceControlCommand("socket-1",
                new ServiceCommand("Switch", "SET", Collections.<String, Object>singletonMap("on", "true")), sent);
        sent.await();
        Rule rule = new Rule();
        rule.setName("Lights off");
        // The rule's action switches socket-1 off through the Switch service used above, which is
        // why the socket's event pages later include the rule run.
        rule.setActions(new ArrayList<>(Collections.singletonList(JSON.parseObject(
                "{\"deviceId\":\"socket-1\",\"serviceId\":\"Switch\",\"messageType\":\"SET\",\"messageBody\":{\"on\":\"false\"}}"))));
        // A daily 23:00 timer on all seven days; the rule is run by hand below rather than waiting
        // for the time.
        rule.setConditions(new ArrayList<>(Collections.singletonList(
                JSON.parseObject("{\"type\":\"DAILY_TIMER\",\"time\":\"23:00\",\"daysOfWeek\":[1,2,3,4,5,6,7]}"))));
        Result<Rule> created = new Result<>();
        RuleApi.createRule(rule, created);
        Result<Class<Void>> run = new Result<>();
        // created is awaited inline to get the new rule's id.
        RuleApi.runRule(created.await().value.getId(), run);
        run.await();
        Result<Class<Void>> recording = new Result<>();
        DeviceApi.startVideoRecord("camera-1", recording);
        recording.await();
        // The stop result is not awaited; the wait for six cloud events covers it.
        DeviceApi.stopVideoRecord("camera-1", new Result<>());
        idleUntil(() -> cloud.events.of(mHomeId).size() == 6);
        // The two status changes add a single event, bringing the total from six to seven.
        cloud.gateways.setStatusDetail(mAccount, "socket-1", DeviceApi.DEVICE_STATUS_DETAIL_UPDATING);
        cloud.gateways.setStatusDetail(mAccount, "socket-1", DeviceApi.DEVICE_STATUS_DETAIL_NONE);
        idleUntil(() -> cloud.events.of(mHomeId).size() == 7);
    }

    /**
     * Keeps one event per simple class name, the last of each in list order, so the key set shows
     * which kinds occur but not how many of each.
     */
    private static Map<String, Event> byClass(List<Event> events) {
        Map<String, Event> classes = new HashMap<>();
        for (Event event : events) {
            classes.put(event.getClass().getSimpleName(), event);
        }
        return classes;
    }

    @Test
    public void queryEverythingEventsGivesEachKindItsEvent() throws Exception {
        // Registered before busyHome so that all seven incoming-event broadcasts are caught.
        List<Intent> incoming = receive(EventApi.EVENT_NEW_EVENT_INCOMING);
        busyHome();
        Result<List<Event>> page = new Result<>();
        EventApi.queryEverythingEvents(1, 20, page);
        Map<String, Event> events = byClass(page.await().value);
        // The first page of 20 holds exactly these six kinds and no others.
        assertEquals(new HashMap<>(events).keySet(), new java.util.HashSet<>(Arrays.asList("DeviceEvent",
                "RuleAlterationEvent", "RegularEvent", "ManualRecordingEvent", "StorageEvent", "DeviceUpgradeEvent")));
        assertEquals("Lights off", ((RegularEvent) events.get("RegularEvent")).getName());
        assertEquals("socket-1", ((RegularEvent) events.get("RegularEvent")).getActions().get(0).getString("deviceId"));
        assertEquals("create", ((RuleAlterationEvent) events.get("RuleAlterationEvent")).getOptName());
        ManualRecordingEvent recording = (ManualRecordingEvent) events.get("ManualRecordingEvent");
        assertEquals("camera-1", recording.getDeviceId());
        assertEquals(DeviceApi.VIDEO_RECORD_RESULT_SUCCESS, recording.getData().getResult());
        assertEquals("SUCCESS", ((DeviceUpgradeEvent) events.get("DeviceUpgradeEvent")).getUpgradeResult());
        assertEquals(0, ((StorageEvent) events.get("StorageEvent")).getStorageStatus());
        idleUntil(() -> incoming.size() == 7);
    }

    @Test
    public void pagesOfDeviceRuleAndRecordingEvents() throws Exception {
        busyHome();
        Result<List<Event>> socket = new Result<>();
        EventApi.queryDeviceEvents("socket-1", 1, 20, socket);
        assertEquals(new java.util.HashSet<>(Arrays.asList("DeviceEvent", "RegularEvent", "DeviceUpgradeEvent")),
                byClass(socket.await().value).keySet());
        // Four socket events but only three kinds, so one kind occurs twice.
        assertEquals(4, socket.value.size());
        Result<List<Event>> newest = new Result<>();
        // With a page size of 1, page 1 holds the upgrade and page 2 the rule run, so pages count
        // from 1 and run newest first.
        EventApi.queryDeviceEvents("socket-1", 1, 1, newest);
        assertTrue(newest.await().value.get(0) instanceof DeviceUpgradeEvent);
        Result<List<Event>> second = new Result<>();
        EventApi.queryDeviceEvents("socket-1", 2, 1, second);
        assertTrue(second.await().value.get(0) instanceof RegularEvent);

        Result<List<Event>> rules = new Result<>();
        EventApi.queryRuleEvents(1, 20, rules);
        assertEquals("Lights off", ((RegularEvent) rules.await().value.get(0)).getName());
        Result<List<Event>> recordings = new Result<>();
        EventApi.queryRecordingEvents(1, 20, recordings);
        assertEquals("camera-1", ((ManualRecordingEvent) recordings.await().value.get(0)).getDeviceId());
        Result<List<Event>> unknown = new Result<>();
        EventApi.queryDeviceEvents("nothing-here", 1, 20, unknown);
        // An unknown device id ends in error 6.
        assertEquals(6, (int) unknown.await().error);
    }

    @Test
    public void deleteSomeEventsThenAll() throws Exception {
        busyHome();
        Result<List<Event>> before = new Result<>();
        EventApi.queryEverythingEvents(1, 20, before);
        // The first event of the newest-first page is deleted; both the cloud list and the local
        // store then drop from 7 to 6.
        String first = before.await().value.get(0).getEventId();
        Result<Class<Void>> deleted = new Result<>();
        EventApi.deleteEvents(Collections.singletonList(first), deleted);
        assertEquals(Void.TYPE, deleted.await().value);
        assertEquals(6, cloud.events.of(mHomeId).size());
        assertEquals(6, InnerEventApi.queryEverythingEventList().size());

        Result<Class<Void>> all = new Result<>();
        EventApi.deleteAllEvents(all);
        assertEquals(Void.TYPE, all.await().value);
        assertTrue(cloud.events.of(mHomeId).isEmpty());
        assertTrue(InnerEventApi.queryEverythingEventList().isEmpty());
    }

    @Test
    public void innerEventApiLocalListsRelaysAndSettings() throws Exception {
        List<Intent> deviceEvents = receive(InnerEventApi.EVENT_BROADCAST);
        List<Intent> ruleEvents = receive(InnerEventApi.RULE_EVENT_BROADCAST);
        List<Intent> recordingEvents = receive(InnerEventApi.RECORDING_EVENT_BROADCAST);
        busyHome();
        try {
            // The catch rewraps a timeout with the three counts, so a failure shows which relay
            // fell short.
            idleUntil(() -> deviceEvents.size() == 3 && ruleEvents.size() == 1 && recordingEvents.size() == 1);
        } catch (AssertionError e) {
            throw new AssertionError(deviceEvents.size() + " " + ruleEvents.size() + " " + recordingEvents.size());
        }
        assertEquals("camera-1", recordingEvents.get(0).getStringExtra(InnerEventApi.RECORDING_EVENTID_PARAM));
        assertTrue(ruleEvents.get(0).getSerializableExtra(InnerEventApi.RULE_EVENT_PARAM) instanceof RegularEvent);
        // Per-device local lists hold three device events and one rule event for socket-1 and one
        // recording event for camera-1, out of seven stored events.
        assertEquals(3, InnerEventApi.queryDeviceEventList("socket-1").size());
        assertEquals(1, InnerEventApi.queryRuleDeviceEventList("socket-1").size());
        assertEquals(1, InnerEventApi.queryRecordDeviceEventList("camera-1").size());
        assertEquals(7, InnerEventApi.queryEverythingEventList().size());

        // An id taken from the cloud's list is looked up in the local store by id.
        String eventId = cloud.events.of(mHomeId).get(0).getString("eventId");
        Result<Event> one = new Result<>();
        InnerEventApi.queryEverythingEventByEventId(eventId, one);
        assertEquals(eventId, one.await().value.getEventId());
        // deleteEventByIds takes no callback, and the local list is already down from 7 to 6 on
        // the next line.
        InnerEventApi.deleteEventByIds(Collections.singletonList(eventId));
        assertEquals(6, InnerEventApi.queryEverythingEventList().size());

        Result<List<NotificationSetting>> settings = new Result<>();
        // Settings are passed as a JSON array string; the callback returns them parsed, and the
        // stored list holds the same event type.
        InnerEventApi.configNotifySetting("[{\"eventType\":\"rule\",\"push\":true,\"sms\":false,\"email\":true}]", 1,
                settings);
        assertTrue(settings.await().value.get(0).isEmail());
        assertEquals("rule", InnerEventApi.queryNotificationSettingList().get(0).getEventType());
    }
}
