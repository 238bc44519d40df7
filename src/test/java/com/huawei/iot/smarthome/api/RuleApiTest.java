/*
 * Exercises the rule calls against the cloud that the test base runs: each test logs in, creates
 * rules built by newRule, and then checks three things. These are the answers delivered to Result
 * objects, the events collected through receive, and the rule records the cloud keeps for each
 * home id. The calls answer asynchronously, so every check first waits, with await on a Result or
 * with idleUntil on an event list, before it reads anything. A second create under a name already
 * in use is refused, so every rule a test creates gets its own name.
 */
package com.huawei.iot.smarthome.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.huawei.smarthome.service.base.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class RuleApiTest extends CloudTest {

    /** A rule on socket-1: a device-data condition, a daily and a cycle timer, a command and notifications. */
    private static Rule newRule(String name) {
        Rule rule = new Rule();
        rule.setName(name);
        rule.setDescription("evening");
        rule.setImageIndex(2);
        rule.setMatchNow("false");
        rule.setTimezoneID("Europe/Paris");
        // The conditions are fastjson JSONObjects, which compare as maps, so the first test can
        // check the read-back conditions with equals in this same order.
        rule.setConditions(new ArrayList<>(Arrays.asList(
                JSON.parseObject("{\"type\":\"DEVICE_DATA\",\"deviceId\":\"socket-1\",\"serviceId\":\"Switch\","
                        + "\"serviceType\":\"Switch\",\"property\":\"on\",\"operator\":\"=\",\"rightValue\":\"true\","
                        + "\"duration\":30}"),
                JSON.parseObject("{\"type\":\"DAILY_TIMER\",\"time\":\"18:30\",\"daysOfWeek\":[1,3,5]}"),
                JSON.parseObject("{\"type\":\"CYCLE_TIMER\",\"regularityLen\":\"15\",\"timeRange\":"
                        + "{\"startTime\":\"08:00\",\"endTime\":\"20:00\",\"daysOfWeek\":[6,7]}}"))));
        // One SET action with messageBody {"on":"false"} on socket-1;
        // activateInactivateAndRunRules expects exactly this body as the device's data after
        // runRule.
        rule.setActions(new ArrayList<>(Collections.singletonList(JSON.parseObject(
                "{\"deviceId\":\"socket-1\",\"serviceId\":\"Switch\",\"messageType\":\"SET\",\"messageBody\":{\"on\":\"false\"}}"))));
        // The four notification fields are read back one by one in createRuleReadsBackEqual, and
        // updateQueryAllAndDeleteRules clears phone and email to leave push only.
        RuleNotification notification = new RuleNotification();
        notification.setAccountId("owner");
        notification.setPhone("5551234");
        notification.setEmail("owner@example.com");
        notification.setPush("Y");
        rule.setNotifies(new ArrayList<>(Collections.singletonList(notification)));
        return rule;
    }

    /**
     * Blocks until createRule answers and returns the delivered rule; its id is what the later
     * queries, updates, runs and deletes use.
     */
    private static Rule create(Rule rule) throws InterruptedException {
        Result<Rule> created = new Result<>();
        RuleApi.createRule(rule, created);
        return created.await().value;
    }

    @Test
    public void createRuleReadsBackEqual() throws Exception {
        loginWithStoredDevices();
        // Listening starts before the create, so the created event can be collected and waited on
        // before the query.
        List<Intent> createdEvents = receive(RuleApi.EVENT_RULE_CREATED);
        Rule rule = newRule("Evening");
        Rule created = create(rule);
        idleUntil(() -> !createdEvents.isEmpty());
        Result<Rule> queried = new Result<>();
        RuleApi.queryRuleById(created.getId(), queried);
        Rule read = queried.await().value;
        assertEquals("Evening", read.getName());
        // A new rule reads back as ACTIVE, although newRule sets no status.
        assertEquals("ACTIVE", read.getStatus());
        assertEquals(rule.getConditions(), read.getConditions());
        assertEquals(rule.getActions(), read.getActions());
        RuleNotification notification = read.getNotifies().get(0);
        assertEquals(Arrays.asList("owner", "5551234", "owner@example.com", "Y"), Arrays.asList(
                notification.getAccountId(), notification.getPhone(), notification.getEmail(), notification.getPush()));

        // Reusing the name Evening must fail with ERROR_CODE_RULE_NAME_EXISTED; the cast makes
        // both sides primitive for assertEquals.
        Result<Rule> taken = new Result<>();
        RuleApi.createRule(newRule("Evening"), taken);
        assertEquals(RuleApi.ERROR_CODE_RULE_NAME_EXISTED, (int) taken.await().error);
        // Empty is a new name, so the name check cannot fire, and the refusal with
        // ERROR_CODE_RULE_NULL_ACTIONS comes from the empty action list with no notifications.
        Rule noActions = newRule("Empty");
        noActions.setActions(new ArrayList<>());
        noActions.setNotifies(null);
        Result<Rule> empty = new Result<>();
        RuleApi.createRule(noActions, empty);
        assertEquals(RuleApi.ERROR_CODE_RULE_NULL_ACTIONS, (int) empty.await().error);
    }

    @Test
    public void updateQueryAllAndDeleteRules() throws Exception {
        String account = loginWithDevices();
        Rule pushOnly = newRule("B rule");
        // With phone and email cleared, only the account and push remain in the notification.
        pushOnly.getNotifies().get(0).setPhone(null);
        pushOnly.getNotifies().get(0).setEmail(null);
        Result<Rule> read = new Result<>();
        // The rule is read back by id, so the update starts from the copy the cloud returns rather
        // than from the local object.
        RuleApi.queryRuleById(create(pushOnly).getId(), read);
        Rule first = read.await().value;
        create(newRule("A rule"));
        // Listening starts before the update and the delete whose events are checked below.
        List<Intent> changed = receive(RuleApi.EVENT_RULE_INFO_CHANGED);
        List<Intent> deleted = receive(RuleApi.EVENT_RULE_DELETED);
        first.setName("C rule");
        Result<Rule> updated = new Result<>();
        RuleApi.updateRule(first, updated);
        assertEquals("C rule", updated.await().value.getName());
        idleUntil(() -> !changed.isEmpty());
        // The cloud's stored record, found through the account's home id, holds two entries under
        // actions, although newRule builds the rule with one.
        assertEquals(2, cloud.rules.of(cloud.accounts.homeOf(account).homeId).get(first.getId())
                .getJSONArray("actions").size());

        Result<List<Rule>> all = new Result<>();
        RuleApi.queryAllRule(all);
        // C rule, created first as B rule, comes before A rule, so the list is not sorted by name;
        // all.value is read without a second await because the first argument has already awaited,
        // and Java evaluates arguments left to right.
        assertEquals(Arrays.asList("C rule", "A rule"), Arrays.asList(all.await().value.get(0).getName(),
                all.value.get(1).getName()));
        // getAllRules and getRule answer without a callback and must agree with the queried list
        // in id, name, conditions and actions.
        assertEquals(rule(all.value.get(0)), rule(RuleApi.getAllRules().get(0)));
        assertEquals("C rule", RuleApi.getRule(first.getId()).getName());

        Result<Class<Void>> removed = new Result<>();
        RuleApi.deleteRule(first.getId(), removed);
        assertEquals(Void.TYPE, removed.await().value);
        idleUntil(() -> !deleted.isEmpty());
        // The deleted event carries the rule id as an int extra under PARAM_RULE; 0 is only the
        // default for a missing extra.
        assertEquals(first.getId(), deleted.get(0).getIntExtra(RuleApi.PARAM_RULE, 0));
        // Only A rule is left after the delete.
        assertEquals(1, RuleApi.getAllRules().size());
        Result<Class<Void>> unknown = new Result<>();
        RuleApi.deleteRule(first.getId(), unknown);
        // Deleting the same id a second time gives ERROR_CODE_RULE_NOT_FOUND.
        assertEquals(RuleApi.ERROR_CODE_RULE_NOT_FOUND, (int) unknown.await().error);
    }

    /** What a rule holds, for comparing. */
    private static String rule(Rule rule) {
        // Serializes id, name, conditions and actions as one JSON array string, so two rules
        // compare equal when these four match, whatever their status or notifications.
        return JSON.toJSONString(Arrays.asList(rule.getId(), rule.getName(), rule.getConditions(), rule.getActions()));
    }

    @Test
    public void activateInactivateAndRunRules() throws Exception {
        String account = loginWithDevices();
        int first = create(newRule("First")).getId();
        int second = create(newRule("Second")).getId();
        int homeId = cloud.accounts.homeOf(account).homeId;
        Result<Class<Void>> inactive = new Result<>();
        RuleApi.inactiveRule(first, inactive);
        inactive.await();
        // The status is checked on the cloud's stored record, where it is a string field named
        // status.
        assertEquals("INACTIVE", cloud.rules.of(homeId).get(first).getString("status"));
        Result<Class<Void>> active = new Result<>();
        RuleApi.activateRule(first, active);
        active.await();
        assertEquals("ACTIVE", cloud.rules.of(homeId).get(first).getString("status"));
        Result<Class<Void>> batchInactive = new Result<>();
        RuleApi.batchInactiveRule(Arrays.asList(first, second), batchInactive);
        batchInactive.await();
        // Only the batch call touches the second rule, so INACTIVE here, both in the cloud and in
        // getRule, comes from batchInactiveRule.
        assertEquals("INACTIVE", cloud.rules.of(homeId).get(second).getString("status"));
        assertEquals("INACTIVE", RuleApi.getRule(second).getStatus());
        Result<Class<Void>> batchActive = new Result<>();
        RuleApi.batchActiveRule(Arrays.asList(first, second), batchActive);
        batchActive.await();
        assertEquals("ACTIVE", cloud.rules.of(homeId).get(first).getString("status"));

        Result<Class<Void>> run = new Result<>();
        // Running the rule applies its single action: the first service of socket-1 then holds the
        // action's messageBody as its data.
        RuleApi.runRule(first, run);
        assertEquals(Void.TYPE, run.await().value);
        assertEquals("{\"on\":\"false\"}", cloud.devices.of(homeId).devices.get("socket-1").getJSONArray("services")
                .getJSONObject(0).getString("data"));
        Result<Class<Void>> unknown = new Result<>();
        // 999 is an id that none of the rules created here has, so activation fails with
        // ERROR_CODE_RULE_NOT_FOUND.
        RuleApi.activateRule(999, unknown);
        assertEquals(RuleApi.ERROR_CODE_RULE_NOT_FOUND, (int) unknown.await().error);
    }

    @Test
    public void ruleChangesOfOtherUsersReachTheApp() throws Exception {
        String account = loginWithDevices();
        int ruleId = create(newRule("Shared")).getId();
        int homeId = cloud.accounts.homeOf(account).homeId;
        List<Intent> changed = receive(RuleApi.EVENT_RULE_INFO_CHANGED);
        List<Intent> deleted = receive(RuleApi.EVENT_RULE_DELETED);
        // The stored record is edited directly, as another user's change would be, so only the
        // following push can tell the app about it.
        cloud.rules.of(homeId).get(ruleId).put("name", "Renamed elsewhere");
        // After this push the app sends EVENT_RULE_INFO_CHANGED, whose PARAM_RULE extra is a
        // serialized Rule that holds the new name.
        cloud.rules.push(homeId, ruleId, 3, "other@example.com");
        idleUntil(() -> !changed.isEmpty());
        assertEquals("Renamed elsewhere", ((Rule) changed.get(0).getSerializableExtra(RuleApi.PARAM_RULE)).getName());

        // The record is removed and a push with code 2 follows; the app answers with
        // EVENT_RULE_DELETED, carrying the id as an int extra.
        cloud.rules.of(homeId).remove(ruleId);
        cloud.rules.push(homeId, ruleId, 2, "other@example.com");
        idleUntil(() -> !deleted.isEmpty());
        assertEquals(ruleId, deleted.get(0).getIntExtra(RuleApi.PARAM_RULE, 0));
        // The local list is waited on separately rather than assumed to be empty at the moment the
        // event arrives.
        idleUntil(() -> RuleApi.getAllRules().isEmpty());
    }

    @Test
    public void localHelpers() throws Exception {
        loginWithStoredDevices();
        // getCameraRecordTime can be null at first, so the test waits for a value before comparing
        // the three entries.
        idleUntil(() -> null != RuleApi.getCameraRecordTime());
        assertArrayEquals(new String[] {"10", "30", "60"}, RuleApi.getCameraRecordTime());
        // getAdjustedAccount trims the surrounding spaces, turning " 5551234 " into "5551234".
        assertEquals("5551234", RuleApi.getAdjustedAccount(" 5551234 "));
        // After freeLoginResources the login status is disconnected and getDatabase gives null.
        RuleApi.freeLoginResources();
        assertEquals(LoginApi.LOGIN_STATUS_DISCONNECTED, InnerLoginApi.getLoginStatus());
        assertNull(DatabaseHelper.getDatabase());
    }
}
