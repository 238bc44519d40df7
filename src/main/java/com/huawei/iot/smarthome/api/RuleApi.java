/*
 * Exposes rule operations to app code and turns rule-service results and events back into API
 * rules and local broadcasts. Each asynchronous call converts its input if needed, gets a
 * TaskInfoEntity from the rule service, and wraps it in an anonymous Task. That Task's onSuccess
 * maps the service result to an API Rule, and its onError passes the failure to
 * SysApi.onTaskError. init must run before anything else: it stores the Context, fetches and
 * initialises the rule service, and starts a BroadcastWorker that re-sends EventBus rule events as
 * LocalBroadcastManager intents. Static helpers translate actions, notifications, time ranges and
 * conditions between the API JSON shape and the service's interactive shape, and order rule lists
 * by sort numbers assigned by the base service.
 */
package com.huawei.iot.smarthome.api;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.itf.BaseService;
import com.huawei.smarthome.service.base.itf.Sortable;
import com.huawei.smarthome.service.base.proxy.ProxyManager;
import com.huawei.smarthome.service.base.proxy.itf.UserServiceProxy;
import com.huawei.smarthome.service.base.utils.LogUtil;
import com.huawei.smarthome.service.gateway.bean.GateWayConfigInfoEntity;
import com.huawei.smarthome.service.gateway.itf.GatewayService;
import com.huawei.smarthome.service.rule.bean.CMD;
import com.huawei.smarthome.service.rule.bean.DeviceInfo;
import com.huawei.smarthome.service.rule.bean.RuleActiveBodyEntity;
import com.huawei.smarthome.service.rule.bean.RuleCycleTimerConditionInteractiveNA;
import com.huawei.smarthome.service.rule.bean.RuleDailyTimerConditionInteractiveNA;
import com.huawei.smarthome.service.rule.bean.RuleDeviceAction;
import com.huawei.smarthome.service.rule.bean.RuleDeviceConditionInteractiveNA;
import com.huawei.smarthome.service.rule.bean.RuleEmailAction;
import com.huawei.smarthome.service.rule.bean.RuleInteractiveNA;
import com.huawei.smarthome.service.rule.bean.RuleMqttBodyMultiUser;
import com.huawei.smarthome.service.rule.bean.RulePushAction;
import com.huawei.smarthome.service.rule.bean.RuleResponseEntity;
import com.huawei.smarthome.service.rule.bean.RuleSMSAction;
import com.huawei.smarthome.service.rule.bean.RuleTimeRangeInteractiveNA;
import com.huawei.smarthome.service.rule.event.EventCreateRuleDone;
import com.huawei.smarthome.service.rule.event.EventDeleteRuleDone;
import com.huawei.smarthome.service.rule.event.EventEditRuleDone;
import com.huawei.smarthome.service.rule.itf.RuleActionable;
import com.huawei.smarthome.service.rule.itf.RuleConditionable;
import com.huawei.smarthome.service.rule.itf.RuleService;
import com.huawei.smarthome.service.user.itf.UserService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Class RuleApi.
 */
public class RuleApi extends Apiable {
    /**
     * Used as the log tag throughout, including inside BroadcastWorker, and as the caller name
     * given to the worker in init.
     */
    private static final String TAG = "RuleApi";

    /**
     * The Constant EVENT_RULE_CREATED.
     */
    public static final String EVENT_RULE_CREATED = "com.huawei.iot.smarthome.api.RuleApi.EVENT_RULE_CREATED";

    /**
     * The Constant EVENT_RULE_INFO_CHANGED.
     */
    public static final String EVENT_RULE_INFO_CHANGED = "com.huawei.iot.smarthome.api.RuleApi.EVENT_RULE_INFO_CHANGED";

    /**
     * The Constant EVENT_RULE_DELETED.
     */
    public static final String EVENT_RULE_DELETED = "com.huawei.iot.smarthome.api.RuleApi.EVENT_RULE_DELETED";

    /**
     * The Constant PARAM_RULE.
     */
    public static final String PARAM_RULE = "com.huawei.iot.smarthome.api.RuleApi.PARAM_RULE";

    /**
     * The Constant RULE_OLD_INTERFACE_CONFIGURE_KEY.
     */
    private static final String RULE_OLD_INTERFACE_CONFIGURE_KEY = "com.huawei.iot.smarthome.api.RuleApi"
            + ".EVENT_OLD_INTERFACE_CONFIGURE_KEY";

    /**
     * The Constant RULE_OLD_INTERFACE_CONFIGURE_VALUE.
     */
    private static final String RULE_OLD_INTERFACE_CONFIGURE_VALUE = "false";

    /**
     * The Constant RULE_NEW_INTERFACE_CONFIGURE_KEY.
     */
    private static final String RULE_NEW_INTERFACE_CONFIGURE_KEY = "com.huawei.iot.smarthome.api.RuleApi"
            + ".EVENT_NEW_INTERFACE_CONFIGURE_KEY";

    /**
     * The Constant RULE_NEW_INTERFACE_CONFIGURE_VALUE.
     */
    private static final String RULE_NEW_INTERFACE_CONFIGURE_VALUE = "true";

    /**
     * Every device action built by convertRuleToInteractiveNARule gets this type, whatever type
     * the API action carried.
     */
    private static final String DEVICE_CMD = "DEVICE_CMD";

    /**
     * Condition type string; it selects a branch both when building service conditions and when
     * reading typed conditions back from the store.
     */
    protected static final String DEVICE_DATA = "DEVICE_DATA";

    /**
     * Condition type string for interval timers; it has its own conversion branch in both
     * directions.
     */
    private static final String CYCLE_TIMER = "CYCLE_TIMER";

    /**
     * Condition type string for timers tied to a time of day and a list of weekdays.
     */
    private static final String DAILY_TIMER = "DAILY_TIMER";

    /**
     * When the last device action of a rule has this message type, getNARuleConditions drops every
     * CYCLE_TIMER condition of that rule.
     */
    private static final String MUTE_COMMANDS = "MUTE_COMMANDS";

    /**
     * Compared with equalsIgnoreCase, so a notification push value of "y" or "Y" both produce a
     * push action.
     */
    private static final String PUSH_VALUE_YES = "Y";

    /**
     * Action type written on the SMS action created for a notification with a non-empty phone.
     */
    private static final String ACTION_TYPE_SMS = "SMS";

    /**
     * Action type written on the email action created for a notification with a non-empty email.
     */
    private static final String ACTION_TYPE_EMAIL = "EMAIL";

    /**
     * Action type written on the push action created for a notification whose push value matches
     * PUSH_VALUE_YES.
     */
    private static final String ACTION_TYPE_PUSH = "PUSH";

    /**
     * JSON key read from each API condition to choose its conversion branch.
     */
    protected static final String TYPE = "type";

    /**
     * The Constant DEVICE_ID.
     */
    protected static final String DEVICE_ID = "deviceId";

    /**
     * The Constant ERROR_CODE_RULE_TYPE_INVALID.
     */
    public static final int ERROR_CODE_RULE_TYPE_INVALID = 202203;

    /**
     * The Constant ERROR_CODE_RULE_NOT_FOUND.
     */
    public static final int ERROR_CODE_RULE_NOT_FOUND = 202204;

    /**
     * The Constant ERROR_CODE_RULE_NAME_EXISTED.
     */
    public static final int ERROR_CODE_RULE_NAME_EXISTED = 202205;

    /**
     * The Constant ERROR_CODE_RULE_STATUS_CHANGE_FAILED.
     */
    public static final int ERROR_CODE_RULE_STATUS_CHANGE_FAILED = 202208;

    /**
     * The Constant ERROR_CODE_RULE_INVALID_ACTION.
     */
    public static final int ERROR_CODE_RULE_INVALID_ACTION = 202210;

    /**
     * The Constant ERROR_CODE_RULE_NULL_ACTIONS.
     */
    public static final int ERROR_CODE_RULE_NULL_ACTIONS = 202211;

    /**
     * The Constant ERROR_CODE_RULE_INVALID_CONDITION.
     */
    public static final int ERROR_CODE_RULE_INVALID_CONDITION = 202212;

    /**
     * The Constant ERROR_CODE_RULE_NULL_CONDITIONS.
     */
    public static final int ERROR_CODE_RULE_NULL_CONDITIONS = 202213;

    /**
     * The Constant ERROR_CODE_RULE_INVALID_TIMER.
     */
    public static final int ERROR_CODE_RULE_INVALID_TIMER = 202214;

    /**
     * The Constant ERROR_CODE_RULE_NULL_TIMER.
     */
    public static final int ERROR_CODE_RULE_NULL_TIMER = 202215;

    /**
     * The Constant ERROR_CODE_RULE_EXCEED_MAXINUM.
     */
    public static final int ERROR_CODE_RULE_EXCEED_MAXINUM = 202216;

    /**
     * The Constant ERROR_CODE_RULE_INVALID_NOTIFY.
     */
    public static final int ERROR_CODE_RULE_INVALID_NOTIFY = 202217;

    /**
     * The Constant ERROR_CODE_RULE_ACTIVE_FAILED.
     */
    public static final int ERROR_CODE_RULE_ACTIVE_FAILED = 202219;

    /**
     * The Constant ERROR_CODE_RULE_TIMER_CONFLICT.
     */
    public static final int ERROR_CODE_RULE_TIMER_CONFLICT = 202220;

    /**
     * The Constant ERROR_CODE_RULE_INVALID_TIME_RANGE.
     */
    public static final int ERROR_CODE_RULE_INVALID_TIME_RANGE = 202222;

    /**
     * The Constant ERROR_CODE_RULE_INVALID_TRIGGER_SOURCE.
     */
    public static final int ERROR_CODE_RULE_INVALID_TRIGGER_SOURCE = 202223;

    /**
     * The Constant ERROR_CODE_RULE_ACIONT_OVER_MAX.
     */
    public static final int ERROR_CODE_RULE_ACIONT_OVER_MAX = 202250;

    /**
     * The Constant ERROR_CODE_RULE_INVALID_PARAMS.
     */
    public static final int ERROR_CODE_RULE_INVALID_PARAMS = 200101;

    /**
     * Set only by init and cleared by destroy; a non-null value is what makes a second init return
     * early. Every Task and every LocalBroadcastManager call uses it.
     */
    static Context mContext;

    /**
     * Fetched by name in init; every operation except the user and gateway helpers calls it, so
     * init must have run first.
     */
    static RuleService mRuleService;

    /**
     * The single worker started by init; destroy stops it through notifyDone.
     */
    static BroadcastWorker mBroadcastWorker;

    /**
     * Shared map handed to the BroadcastWorker constructor, which passes it on to
     * InternalImplWorker.
     */
    private static ConcurrentHashMap<Integer, InternalImplWorker> mInternalImplMap = new ConcurrentHashMap<Integer, InternalImplWorker>();

    /**
     * Inits the.
     *
     * @param context the context
     */
    public static void init(Context context) {
        LogUtil.d(TAG, "init invoked.....");
        // The first Context wins: while mContext is set, later calls change nothing. After destroy
        // clears it, init fetches the service again and builds a new worker.
        if (null != mContext) {
            LogUtil.d(TAG, "RuleApi init invoked null != mContext already initialized");
            return;
        }

        mContext = context;

        // The service is looked up by the name "Rule" and cast; it is initialised with the stored
        // context before any Task can reach it.
        mRuleService = (RuleService) ServiceManager.getInstance().getService("Rule");
        mRuleService.init(mContext);

        // The worker registers itself with EventBus only when its start succeeds. From then on,
        // rule events become local broadcasts.
        mBroadcastWorker = new BroadcastWorker(TAG, "init",
                mInternalImplMap);
        mBroadcastWorker.start();

    }

    public static void destroy() {
        // Stopping the worker unregisters it from EventBus, so no broadcasts follow. Clearing
        // mContext afterwards lets a later init run in full.
        mBroadcastWorker.notifyDone();
        mContext = null;
    }

    /**
     * Creates the rule.
     *
     * @param naRule           the na rule
     * @param ruleResultsListener the rule result listener
     */
    public static void createRule(final Rule naRule, final ResultsListener<Rule> ruleResultsListener) {
        LogUtil.d(TAG, "createRule invoked.....");
        // With no listener the method returns before any conversion or service call, so nothing is
        // sent to the service.
        if (null == ruleResultsListener) {
            LogUtil.d(TAG, "createRule null == listener");
            return;
        }
        // The API rule is rebuilt in the service's shape first; naRule must be non-null because
        // the conversion reads its fields at once.
        RuleInteractiveNA rule = convertRuleToInteractiveNARule(naRule);
        // The service returns a TaskInfoEntity for the pending request; the Task built from it
        // receives the outcome once start is called.
        TaskInfoEntity taskInfo = mRuleService.createRule(rule);

        Task<com.huawei.smarthome.service.rule.bean.Rule> createRuleTask = new Task<com.huawei.smarthome.service.rule.bean.Rule>(
                taskInfo, mContext) {
            @Override
            protected void onSuccess(int statusCode, com.huawei.smarthome.service.rule.bean.Rule result) {
                LogUtil.d(TAG, "RuleApi" + "createRule onSuccess");
                // fromDB false copies actions and conditions from the JSON lists held on the
                // service rule rather than rebuilding them from typed lists.
                Rule rule = getApiRule(result, false);
                ruleResultsListener.onSuccess(rule);
            }

            @Override
            protected void onError(int errorCode, TaskError taskError) {
                LogUtil.d(TAG, "RuleApi" + "createRule onError errorCode: ..." + errorCode + "TaskError: "
                        + taskError);
                // Failures go through SysApi.onTaskError with the same listener, so every
                // operation in this class reports errors the same way.
                SysApi.onTaskError(errorCode, taskError, ruleResultsListener);
            }
        };
        // The task is built with both callbacks before start, so no result can arrive before its
        // handlers exist.
        createRuleTask.start("RuleApi");
    }

    /**
     * Update rule.
     *
     * @param naRule           the na rule
     * @param ruleResultsListener the rule results listener
     */
    public static void updateRule(final Rule naRule, final ResultsListener<Rule> ruleResultsListener) {
        LogUtil.d(TAG, "updateRule invoked.....");
        // Same flow as createRule; only the service call differs, and the rule id copied during
        // conversion travels with the request.
        if (null == ruleResultsListener) {
            LogUtil.d(TAG, "updateRule null == listener");
            return;
        }
        RuleInteractiveNA rule = convertRuleToInteractiveNARule(naRule);
        TaskInfoEntity taskInfo = mRuleService.updateRule(rule);

        Task<com.huawei.smarthome.service.rule.bean.Rule> updateRuleTask = new Task<com.huawei.smarthome.service.rule.bean.Rule>(
                taskInfo, mContext) {
            @Override
            protected void onSuccess(int statusCode, com.huawei.smarthome.service.rule.bean.Rule result) {
                LogUtil.d(TAG, "RuleApi" + "updateRule onSuccess");
                // The updated rule comes back in service form and is mapped with fromDB false, as
                // in createRule.
                Rule rule = getApiRule(result, false);
                ruleResultsListener.onSuccess(rule);
            }

            @Override
            protected void onError(int errorCode, TaskError taskError) {
                LogUtil.d(TAG, "RuleApi" + "updateRule onError errorCode: ..." + errorCode + "TaskError: "
                        + taskError);
                SysApi.onTaskError(errorCode, taskError, ruleResultsListener);
            }
        };
        updateRuleTask.start("RuleApi");
    }

    /**
     * Query all rule.
     *
     * @param listResultsListener the list results listener
     */
    public static void queryAllRule(final ResultsListener<List<Rule>> listResultsListener) {
        LogUtil.d(TAG, "queryAllRule invoked.....");
        if (null == listResultsListener) {
            LogUtil.d(TAG, "queryAllRule null == listener");
            return;
        }
        // No input is needed; the service request covers all rules.
        TaskInfoEntity taskInfo = mRuleService.queryRule();

        Task<List<com.huawei.smarthome.service.rule.bean.Rule>> queryRuleTask = new Task<List<com.huawei.smarthome.service.rule.bean.Rule>>(
                taskInfo, mContext) {
            @Override
            protected void onSuccess(int statusCode, List<com.huawei.smarthome.service.rule.bean.Rule> result) {
                LogUtil.d(TAG, "RuleApi" + "queryAllRule onSuccess");

                // The listener always gets a non-null list: empty when the service returns null or
                // nothing, otherwise sorted and converted by getSortedRules.
                List<Rule> ruleList = new ArrayList<Rule>();
                if (result != null && !result.isEmpty()) {
                    // getSortedRules converts with fromDB true, so these rules are built from
                    // typed actions and conditions, unlike the single-rule calls.
                    ruleList = getSortedRules(result);
                }
                listResultsListener.onSuccess(ruleList);
            }

            @Override
            protected void onError(int errorCode, TaskError taskError) {
                LogUtil.d(TAG, "RuleApi" + "queryAllRule onError errorCode: ..." + errorCode + "TaskError: "
                        + taskError);
                SysApi.onTaskError(errorCode, taskError, listResultsListener);
            }
        };
        queryRuleTask.start("RuleApi");
    }

    /**
     * Query rule by id.
     *
     * @param ruleId              the rule id
     * @param ruleResultsListener the rule results listener
     */
    public static void queryRuleById(int ruleId, final ResultsListener<Rule> ruleResultsListener) {
        LogUtil.d(TAG, "queryRuleById invoked.....");
        if (null == ruleResultsListener) {
            LogUtil.d(TAG, "queryRuleById null == listener");
            return;
        }
        // The id is passed straight to the service; no range check is made here.
        TaskInfoEntity taskInfo = mRuleService.queryRuleById(ruleId);

        Task<com.huawei.smarthome.service.rule.bean.Rule> queryRuleTask = new Task<com.huawei.smarthome.service.rule.bean.Rule>(
                taskInfo, mContext) {
            @Override
            protected void onSuccess(int statusCode, com.huawei.smarthome.service.rule.bean.Rule result) {
                LogUtil.d(TAG, "RuleApi" + "queryRuleById onSuccess");
                // Mapped with fromDB false, unlike getRule, which reads the stored rule and uses
                // the typed lists.
                Rule rule = getApiRule(result, false);
                ruleResultsListener.onSuccess(rule);
            }

            @Override
            protected void onError(int errorCode, TaskError taskError) {
                LogUtil.d(TAG, "RuleApi" + "queryRuleById onError errorCode: ..." + errorCode + "TaskError: "
                        + taskError);
                SysApi.onTaskError(errorCode, taskError, ruleResultsListener);
            }
        };
        queryRuleTask.start("RuleApi");
    }

    /**
     * Active rule.
     *
     * @param ruleId           the rule id
     * @param resultsListener the results listener
     */
    public static void activateRule(int ruleId, final ResultsListener<Class<Void>> resultsListener) {
        LogUtil.d(TAG, "activeRule invoked.....");
        if (null == resultsListener) {
            LogUtil.d(TAG, "activeRule null == listener");
            return;
        }
        // The service method is named activeRule; the returned RuleActiveBodyEntity is not read on
        // success.
        TaskInfoEntity taskInfo = mRuleService.activeRule(ruleId);

        Task<RuleActiveBodyEntity> activeRuleTask = new Task<RuleActiveBodyEntity>(taskInfo, mContext) {
            @Override
            protected void onSuccess(int statusCode, RuleActiveBodyEntity result) {
                LogUtil.d(TAG, "RuleApi" + "activeRule onSuccess");
                // Void.TYPE is the Class object for void, which matches the listener's Class<Void>
                // type; it only signals completion.
                resultsListener.onSuccess(Void.TYPE);
            }

            @Override
            protected void onError(int errorCode, TaskError taskError) {
                LogUtil.d(TAG, "RuleApi" + "activeRule onError errorCode: ..." + errorCode + "TaskError: "
                        + taskError);
                SysApi.onTaskError(errorCode, taskError, resultsListener);
            }
        };
        activeRuleTask.start("RuleApi");
    }

    /**
     * Deactive rule.
     *
     * @param ruleId           the rule id
     * @param resultsListener the results listener
     */
    public static void inactiveRule(int ruleId, final ResultsListener<Class<Void>> resultsListener) {
        LogUtil.d(TAG, "inactiveRule invoked.....");
        if (null == resultsListener) {
            LogUtil.d(TAG, "inactiveRule null == listener");
            return;
        }
        // Same shape as activateRule, calling the service's inactiveRule with the single id.
        TaskInfoEntity taskInfo = mRuleService.inactiveRule(ruleId);

        Task<RuleActiveBodyEntity> inactiveRuleTask = new Task<RuleActiveBodyEntity>(taskInfo, mContext) {
            @Override
            protected void onSuccess(int statusCode, RuleActiveBodyEntity result) {
                LogUtil.d(TAG, "RuleApi" + "inactiveRule onSuccess");
                resultsListener.onSuccess(Void.TYPE);
            }

            @Override
            protected void onError(int errorCode, TaskError taskError) {
                LogUtil.d(TAG, "RuleApi" + "inactiveRule onError errorCode: ..." + errorCode + "TaskError: "
                        + taskError);
                SysApi.onTaskError(errorCode, taskError, resultsListener);
            }
        };
        inactiveRuleTask.start("RuleApi");
    }

    /**
     * run rule.
     *
     * @param ruleId           the rule id
     * @param resultsListener the results listener
     */
    public static void runRule(int ruleId, final ResultsListener<Class<Void>> resultsListener) {
        LogUtil.d(TAG, "runRule invoked.....");
        if (null == resultsListener) {
            LogUtil.d(TAG, "runRule null == listener");
            return;
        }
        // runRule triggers the rule through the service; the list of RuleResponseEntity it yields
        // is ignored.
        TaskInfoEntity taskInfo = mRuleService.runRule(ruleId);

        Task<List<RuleResponseEntity>> activeRuleTask = new Task<List<RuleResponseEntity>>(taskInfo, mContext) {
            @Override
            protected void onSuccess(int statusCode, List<RuleResponseEntity> result) {
                LogUtil.d(TAG, "RuleApi" + "runRule onSuccess");
                // Success is reported as soon as the task succeeds; individual responses in the
                // list are not checked.
                resultsListener.onSuccess(Void.TYPE);
            }

            @Override
            protected void onError(int errorCode, TaskError taskError) {
                LogUtil.d(TAG, "RuleApi" + "runRule onError errorCode: ..." + errorCode + "TaskError: "
                        + taskError);
                SysApi.onTaskError(errorCode, taskError, resultsListener);
            }
        };
        activeRuleTask.start("RuleApi");
    }

    /**
     * Forwards the whole id list in one request and reports one outcome for the batch; the list is
     * not checked or copied here.
     */
    public static void batchActiveRule(List<Integer> ruleIds, final ResultsListener<Class<Void>> resultsListener) {
        LogUtil.d(TAG, "batchActiveRule invoked.....");
        if (null == resultsListener) {
            LogUtil.d(TAG, "batchActiveRule null == listener");
            return;
        }
        // An empty or null id list is passed to the service unchanged.
        TaskInfoEntity taskInfo = mRuleService.batchActiveRule(ruleIds);

        Task<RuleActiveBodyEntity> batchActiveRuleTask = new Task<RuleActiveBodyEntity>(taskInfo, mContext) {
            @Override
            protected void onSuccess(int statusCode, RuleActiveBodyEntity result) {
                LogUtil.d(TAG, "RuleApi" + "batchActiveRule onSuccess");
                resultsListener.onSuccess(Void.TYPE);
            }

            @Override
            protected void onError(int errorCode, TaskError taskError) {
                LogUtil.d(TAG, "RuleApi" + "batchActiveRule onError errorCode: ..." + errorCode + "TaskError: "
                        + taskError);
                SysApi.onTaskError(errorCode, taskError, resultsListener);
            }
        };
        batchActiveRuleTask.start("RuleApi");
    }

    /**
     * Mirror of batchActiveRule for deactivation, with the same single callback for the whole
     * batch.
     */
    public static void batchInactiveRule(List<Integer> ruleIds, final ResultsListener<Class<Void>> resultsListener) {
        LogUtil.d(TAG, "batchInactiveRule invoked.....");
        if (null == resultsListener) {
            LogUtil.d(TAG, "batchInactiveRule null == listener");
            return;
        }
        TaskInfoEntity taskInfo = mRuleService.batchInactiveRule(ruleIds);

        Task<RuleActiveBodyEntity> batchInactiveRuleTask = new Task<RuleActiveBodyEntity>(taskInfo, mContext) {
            @Override
            protected void onSuccess(int statusCode, RuleActiveBodyEntity result) {
                LogUtil.d(TAG, "RuleApi" + "batchInactiveRule onSuccess");
                resultsListener.onSuccess(Void.TYPE);
            }

            @Override
            protected void onError(int errorCode, TaskError taskError) {
                LogUtil.d(TAG, "RuleApi" + "batchInactiveRule onError errorCode: ..." + errorCode + "TaskError: "
                        + taskError);
                SysApi.onTaskError(errorCode, taskError, resultsListener);
            }
        };
        batchInactiveRuleTask.start("RuleApi");
    }

    /**
     * Delete rule.
     *
     * @param ruleId           the rule id
     * @param resultsListener the results listener
     */
    public static void deleteRule(int ruleId, final ResultsListener<Class<Void>> resultsListener) {
        LogUtil.d(TAG, "deleteRule invoked.....");
        if (null == resultsListener) {
            LogUtil.d(TAG, "deleteRule null == listener");
            return;
        }
        // The Integer result is not used; the deletion broadcast comes separately through the
        // worker's EventDeleteRuleDone handler.
        TaskInfoEntity taskInfo = mRuleService.deleteRule(ruleId);

        Task<Integer> deleteRuleTask = new Task<Integer>(taskInfo, mContext) {
            @Override
            protected void onSuccess(int statusCode, Integer result) {
                LogUtil.d(TAG, "RuleApi" + "deleteRule onSuccess");
                resultsListener.onSuccess(Void.TYPE);
            }

            @Override
            protected void onError(int errorCode, TaskError taskError) {
                LogUtil.d(TAG, "RuleApi" + "deleteRule onError errorCode: ..." + errorCode + "TaskError: "
                        + taskError);
                SysApi.onTaskError(errorCode, taskError, resultsListener);
            }
        };
        deleteRuleTask.start("RuleApi");
    }

    /**
     * Receives rule events from EventBus and re-sends them as local Intent broadcasts. EventBus
     * finds the handlers by the onEventMainThread name and calls them on the main thread.
     */
    public static class BroadcastWorker extends InternalImplWorker {

        public BroadcastWorker(String caller, String methodName,
                ConcurrentHashMap<Integer, InternalImplWorker> worker) {
            super(caller, methodName, worker, null, false);
        }

        @Override
        public synchronized boolean start() {
            // Registration follows only a successful base start, so a rejected repeat start never
            // registers the same subscriber twice with EventBus, which refuses duplicates.
            boolean startRet = super.start();
            if (startRet) {
                EventBus.getDefault().register(this);
                return true;
            } else {
                return false;
            }
        }

        @Override
        synchronized boolean notifyDone() {
            // Unregisters only when the base class reports it actually stopped, keeping
            // registration and unregistration paired; both methods are synchronized on the worker.
            boolean startRet = super.notifyDone();
            if (startRet) {
                EventBus.getDefault().unregister(this);
                return true;
            } else {
                return false;
            }
        }

        /**
         * Pushed rule changes carry a scene id, used here as the rule id, and a notify type that
         * picks the broadcast. For example, type 2 broadcasts a deletion at once, while types 1
         * and 3 re-query the rule first.
         */
        public void onEventMainThread(RuleMqttBodyMultiUser ruleBody) {
            LogUtil.d(TAG, "onEventMainThread RuleMqttBodyMultiUser invoked.....");
            int notifyType = ruleBody.getNotifyType();
            int ruleId = ruleBody.getSceneId();
            dealRuleBroadcast(ruleId, notifyType);
        }

        private void dealRuleBroadcast(int ruleId, int notifyType) {
            LogUtil.d(TAG, "dealRuleBroadcast invoked.....");
            sendBroadcastAfterGetRule(ruleId, notifyType);
        }

        /**
         * A local create event already carries the service rule, so it is mapped directly with
         * fromDB false and no re-query is needed.
         */
        public void onEventMainThread(EventCreateRuleDone event) {
            LogUtil.d(TAG, "EventCreateRuleDone invoked.....");
            com.huawei.smarthome.service.rule.bean.Rule rule = event.getRule();
            Intent intent = new Intent(RuleApi.EVENT_RULE_CREATED);
            intent.putExtra(PARAM_RULE, getApiRule(rule, false));
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        /**
         * Same as the create handler, but sends EVENT_RULE_INFO_CHANGED.
         */
        public void onEventMainThread(EventEditRuleDone event) {
            LogUtil.d(TAG, "EventEditRuleDone invoked.....");
            Rule rule = getApiRule(event.getRule(), false);
            Intent intent = new Intent(RuleApi.EVENT_RULE_INFO_CHANGED);
            intent.putExtra(PARAM_RULE, rule);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        /**
         * The delete event carries only an id. Passing notify type 2 sends it down the delete
         * branch, which needs no query.
         */
        public void onEventMainThread(EventDeleteRuleDone event) {
            LogUtil.d(TAG, "EventDeleteRuleDone invoked.....");
            int ruleId = event.getRuleId();
            sendBroadcastAfterGetRule(ruleId, 2);
        }

        private void sendBroadcastAfterGetRule(final int ruleId, int notifyType) {
            LogUtil.d(TAG, "sendBroadcastAfterGetRule invoked.....");

            // Delete rule
            if (2 == notifyType) {
                Intent intent = new Intent(RuleApi.EVENT_RULE_DELETED);
                // Under PARAM_RULE, deletions carry the int id while create and change broadcasts
                // carry a Rule; receivers must check the action before reading the extra.
                intent.putExtra(PARAM_RULE, ruleId);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                return;
            }

            // Copied into a final local so the anonymous Task below can read it.
            final int notifyTypeTmp = notifyType;
            // The full current rule is fetched from the service before broadcasting, since the
            // notification carries only the id and type.
            TaskInfoEntity taskInfo = mRuleService.queryRuleById(ruleId);

            Task<com.huawei.smarthome.service.rule.bean.Rule> queryRuleTask = new Task<com.huawei.smarthome.service.rule.bean.Rule>(
                    taskInfo, mContext) {
                @Override
                protected void onSuccess(int statusCode, com.huawei.smarthome.service.rule.bean.Rule result) {
                    LogUtil.d(TAG, "RuleApi" + "Rule onSuccess");
                    sendRuleBroadcast(notifyTypeTmp, result);
                }

                private void sendRuleBroadcast(int notifyType, com.huawei.smarthome.service.rule.bean.Rule rule) {
                    LogUtil.d(TAG, "sendRuleBroadcast invoked.....");
                    // A notify type other than 1 or 3 matches neither case, so the fetched rule is
                    // dropped and no broadcast is sent.
                    switch (notifyType) {
                        case 1:
                            sendBroadcast(RuleApi.EVENT_RULE_CREATED, rule);
                            break;
                        case 3:
                            sendBroadcast(RuleApi.EVENT_RULE_INFO_CHANGED, rule);
                            break;
                    }
                }

                private void sendBroadcast(String action, com.huawei.smarthome.service.rule.bean.Rule rule) {
                    // Mapped with fromDB false, the same as the direct create and edit handlers,
                    // so receivers see one Rule shape.
                    Rule naRule = getApiRule(rule, false);
                    Intent intent = new Intent(action);
                    intent.putExtra(PARAM_RULE, naRule);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }

                // A failed query only logs; no broadcast is sent for that notification.
                @Override
                protected void onError(int errorCode, TaskError taskError) {
                    LogUtil.d(TAG, "RuleApi" + "Rule onError errorCode: ..." + errorCode + "TaskError: "
                            + taskError);
                }
            };
            queryRuleTask.start("RuleApi");
        }
    }

    /**
     * Builds the service-side rule from an API rule. Each API action becomes one DEVICE_CMD
     * action, and each notification adds up to three actions (SMS, email, push). All of them go
     * into one list, device actions first.
     */
    static RuleInteractiveNA convertRuleToInteractiveNARule(Rule rule) {
        //ID,Name,Description,Icon index,is change status of rule
        RuleInteractiveNA ruleNA = new RuleInteractiveNA();
        ruleNA.setId(rule.getId());
        ruleNA.setName(rule.getName());
        ruleNA.setDescription(rule.getDescription());
        ruleNA.setStatus(rule.getStatus());
        ruleNA.setImageIndex(rule.getImageIndex());
        ruleNA.setMatchNow(rule.getMatchNow());
        ruleNA.setTimezoneID(rule.getTimezoneID());

        //Set time range for rule
        RuleTimeRangeInteractiveNA ruleTimeRangeNA = new RuleTimeRangeInteractiveNA();
        RuleTimeRange ruleTimeRange = rule.getTimeRange();
        // The time range is attached only when the API rule has one; null start or end times are
        // skipped, and the weekday list is joined with commas.
        if (ruleTimeRange != null) {
            String value = ruleTimeRange.getStartTime();
            if (value != null) {
                ruleTimeRangeNA.setStartTime(value);
            }
            value = ruleTimeRange.getEndTime();
            if (value != null) {
                ruleTimeRangeNA.setEndTime(value);
            }
            List<Integer> listInteger = ruleTimeRange.getDaysOfWeek();
            if (listInteger != null && listInteger.size() > 0) {
                String repeatDaysStr = getRepeatDayString(listInteger);
                ruleTimeRangeNA.setDaysOfWeek(repeatDaysStr);
            }
            ruleNA.setTimeRange(ruleTimeRangeNA);
        }

        //set actions of rule
        List<JSONObject> actionsNA = new ArrayList<JSONObject>();

        // Declared outside the loop, so after the loop it holds the last device action built; its
        // message type later decides whether CYCLE_TIMER conditions are kept.
        RuleDeviceAction deviceActionNA = null;

        List<JSONObject> actions = rule.getActions();
        if (actions != null && !actions.isEmpty()) {
            for (JSONObject action : actions) {
                deviceActionNA = new RuleDeviceAction();
                // Round-tripping through JSON text maps the loose JSONObject onto RuleAction
                // fields by name; keys with no matching field are not carried over.
                RuleAction ruleAction = JSON.parseObject(JSON.toJSONString(action), RuleAction.class);
                deviceActionNA.setType(DEVICE_CMD);
                deviceActionNA.setDeviceId(ruleAction.getDeviceId());
                CMD cmd = new CMD();
                cmd.setServiceId(ruleAction.getServiceId());
                cmd.setMessageType(ruleAction.getMessageType());
                cmd.setMessageBody(ruleAction.getMessageBody());
                deviceActionNA.setCmd(cmd);

                // The bean is turned back into a plain JSONObject by serialising and parsing, so
                // the actions list holds only JSON objects.
                JSONObject transActionNA = JSON.parseObject(JSON.toJSON(deviceActionNA).toString());
                actionsNA.add(transActionNA);
            }
        }

        List<RuleNotification> notifies = rule.getNotifies();
        if (notifies != null && notifies.size() > 0) {
            for (RuleNotification notifyTemp : notifies) {
                String phone = notifyTemp.getPhone();
                // A notification with both phone and email yields two separate actions, each with
                // the same account id.
                if (!(TextUtils.isEmpty(phone))) {
                    //send SMS
                    RuleSMSAction smsAction = new RuleSMSAction();
                    smsAction.setType(ACTION_TYPE_SMS);
                    smsAction.setAccountId(notifyTemp.getAccountId());

                    UserServiceProxy userService = (UserServiceProxy) ProxyManager.getInstance().getServiceProxy(4);
                    // The raw phone number passes through getAdjustedAccount on the user service
                    // proxy, and the returned value is what goes into the SMS action.
                    String adjustPhoneNumber = userService.getAdjustedAccount(phone);

                    smsAction.setMsisdn(adjustPhoneNumber);
                    JSONObject transActionNA = JSON.parseObject(JSON.toJSON(smsAction).toString());
                    actionsNA.add(transActionNA);
                }

                String email = notifyTemp.getEmail();
                if (!(TextUtils.isEmpty(email))) {
                    //send Email
                    RuleEmailAction emailAction = new RuleEmailAction();
                    emailAction.setType(ACTION_TYPE_EMAIL);
                    emailAction.setEmail(email);
                    emailAction.setAccountId(notifyTemp.getAccountId());
                    JSONObject transActionNA = JSON.parseObject(JSON.toJSON(emailAction).toString());
                    actionsNA.add(transActionNA);
                }

                String push = notifyTemp.getPush();
                // Put first, the constant makes a null push value simply not match instead of
                // throwing.
                if (PUSH_VALUE_YES.equalsIgnoreCase(push)) {
                    //send push
                    RulePushAction pushAction = new RulePushAction();
                    pushAction.setType(ACTION_TYPE_PUSH);
                    pushAction.setAccountId(notifyTemp.getAccountId());
                    JSONObject transActionNA = JSON.parseObject(JSON.toJSON(pushAction).toString());
                    actionsNA.add(transActionNA);
                }
            }
        }

        ruleNA.setActions(actionsNA);

        //set condition for rule
        String messageTypeTrans = "";
        if (deviceActionNA != null) {
            messageTypeTrans = deviceActionNA.getCmd().getMessageType();
        }

        // Conditions are converted last because their filtering depends on the message type taken
        // from the actions above.
        List<JSONObject> conditionsNA = getNARuleConditions(rule.getConditions(), messageTypeTrans);

        ruleNA.setConditions(conditionsNA);

        return ruleNA;
    }

    /**
     * Joins weekday numbers with commas and no spaces: [1, 3, 5] gives "1,3,5" and [7] gives "7".
     * A null or empty list is logged and gives null.
     */
    private static String getRepeatDayString(List<Integer> ruleTimeRange) {
        if (ruleTimeRange == null || ruleTimeRange.isEmpty()) {
            LogUtil.e(TAG, "getRepeatDayString repeatDays is null");
            return null;
        }

        StringBuilder result = new StringBuilder();
        // Appending "" adds nothing; the first value goes in without a leading comma and each
        // later one is preceded by one.
        result.append(ruleTimeRange.get(0)).append("");
        int size = ruleTimeRange.size();
        for (int i = 1; i < size; i++) {
            result.append(",").append("").append(ruleTimeRange.get(i));
        }
        return result.toString();
    }

    // Converts a rule of the rule service into an API rule.
    protected static Rule getApiRule(com.huawei.smarthome.service.rule.bean.Rule internalRule, boolean fromDB) {
        Rule gRule = new Rule();
        fillRuleBaseAttrs(gRule, internalRule);

        // With fromDB true, actions are rebuilt from the typed list as JSON; otherwise the JSON
        // list held on the service rule is used as it is.
        if (fromDB) {
            List<RuleActionable> typedActions = internalRule.getTypedActions();
            List<JSONObject> objectActions = new ArrayList<JSONObject>();
            if (typedActions != null && !typedActions.isEmpty()) {
                for (RuleActionable runleAction : typedActions) {
                    // Each typed action must be a service RuleAction, or this cast throws
                    // ClassCastException.
                    com.huawei.smarthome.service.rule.bean.RuleAction action = (com.huawei.smarthome.service.rule.bean.RuleAction) runleAction;
                    JSONObject object = JSON.parseObject(JSON.toJSON(action).toString());
                    objectActions.add(object);
                }
            }
            gRule.setActions(objectActions);
        } else {
            gRule.setActions(internalRule.getActions());
        }

        List<JSONObject> objectConditions = getApiRuleCondition(fromDB, internalRule);
        // When the condition list is null, setConditions is skipped and the Rule keeps its own
        // default.
        if (objectConditions != null) {
            gRule.setConditions(objectConditions);
        }

        // The result always carries a non-null notification list, empty when the service rule has
        // none.
        List<RuleNotification> gnotifies = new ArrayList<RuleNotification>();
        List<com.huawei.smarthome.service.rule.bean.RuleNotification> notifies = internalRule.getNotifies();
        if (notifies != null && !notifies.isEmpty()) {
            for (com.huawei.smarthome.service.rule.bean.RuleNotification notify : notifies) {
                RuleNotification gNotifie = new RuleNotification();
                gNotifie.setAccountId(notify.getAccountId());
                // Concatenating with "" always yields a String; a null field becomes the text
                // "null".
                gNotifie.setEmail(notify.getEmail() + "");
                gNotifie.setPhone(notify.getPhone() + "");
                gNotifie.setPush(notify.getPush() + "");
                gNotifie.setTitle(notify.getTitle() + "");
                gnotifies.add(gNotifie);
            }
        }
        gRule.setNotifies(gnotifies);

        return gRule;
    }

    /**
     * Turns API conditions into service conditions by their type field. Types not handled below
     * are skipped because the switch has no default. A missing type makes the String switch throw
     * NullPointerException, so every condition must carry one.
     */
    protected static List<JSONObject> getNARuleConditions(List<JSONObject> ruleConditions, String messageType) {
        //set condition for rule
        List<JSONObject> conditionsNA = new ArrayList<JSONObject>();

        if (ruleConditions != null && ruleConditions.size() > 0) {
            for (JSONObject condition : ruleConditions) {
                String type = condition.getString(TYPE);
                switch (type) {
                    case DEVICE_DATA:
                        RuleDeviceConditionInteractiveNA deviceConditionNA = new RuleDeviceConditionInteractiveNA();
                        // Same JSON round trip as for actions, mapping the condition's fields by
                        // name onto the API condition class.
                        RuleDeviceDataCondition ruleDevicCondition = JSON.parseObject(JSON.toJSONString(condition),
                                RuleDeviceDataCondition.class);
                        deviceConditionNA.setType(ruleDevicCondition.getType());
                        deviceConditionNA.setOperator(ruleDevicCondition.getOperator());
                        deviceConditionNA.setRightValue(ruleDevicCondition.getRightValue());
                        deviceConditionNA.setDuration(ruleDevicCondition.getDuration());

                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.setDeviceId(ruleDevicCondition.getDeviceId());
                        String serviceId = ruleDevicCondition.getServiceId();
                        String property = ruleDevicCondition.getProperty();
                        // The device path joins service id and property with a slash. For example,
                        // service "svc" and property "prop" give "svc/prop"; a null part appears
                        // as "null".
                        String path = serviceId + "/" + property;
                        deviceInfo.setPath(path);
                        deviceConditionNA.setDeviceInfo(deviceInfo);

                        JSONObject deviceConditionNAObject = JSON.parseObject(JSON.toJSON(deviceConditionNA).toString());
                        conditionsNA.add(deviceConditionNAObject);
                        break;
                    case DAILY_TIMER:
                        RuleDailyTimerConditionInteractiveNA ruleDailyTimerConditionNA = new RuleDailyTimerConditionInteractiveNA();
                        RuleDailyTimerCondition ruleDailyTimer = JSON.parseObject(JSON.toJSONString(condition),
                                RuleDailyTimerCondition.class);
                        ruleDailyTimerConditionNA.setType(ruleDailyTimer.getType());
                        // The time value is copied unchanged; no format check is made here.
                        ruleDailyTimerConditionNA.setTime(ruleDailyTimer.getTime());

                        List<Integer> daysOfWeeks = ruleDailyTimer.getDaysOfWeek();
                        String dayOfWeekTrans = getRepeatDayString(daysOfWeeks);
                        // A null from getRepeatDayString, for a null or empty days list, leaves
                        // the days out.
                        ruleDailyTimerConditionNA.setDaysOfWeek(dayOfWeekTrans);

                        JSONObject dailyTimernNAObject = JSON.parseObject(JSON.toJSON(ruleDailyTimerConditionNA).toString());
                        conditionsNA.add(dailyTimernNAObject);
                        break;
                    case CYCLE_TIMER:
                        //cycle timer is left out for mute commands
                        if (!MUTE_COMMANDS.equals(messageType)) {
                            RuleCycleTimerConditionInteractiveNA ruleCycleTimerConditionNA = new RuleCycleTimerConditionInteractiveNA();
                            RuleCycleTimerCondition ruleCycleTimer = JSON.parseObject(JSON.toJSONString(condition),
                                    RuleCycleTimerCondition.class);
                            ruleCycleTimerConditionNA.setType(ruleCycleTimer.getType());
                            // The interval must be numeric text. "30" becomes 30, while null or
                            // non-numeric text makes parseInt throw NumberFormatException and ends
                            // the whole conversion.
                            ruleCycleTimerConditionNA.setInterval(Integer.parseInt(ruleCycleTimer.getRegularityLen()));

                            RuleTimeRangeInteractiveNA ruleTimeRangeNA = new RuleTimeRangeInteractiveNA();
                            RuleTimeRange ruleTimeRange = ruleCycleTimer.getTimeRange();
                            // Unlike the rule-level range, start and end are copied even when null
                            // here, and an empty weekday list becomes null through
                            // getRepeatDayString.
                            if (ruleTimeRange != null) {
                                ruleTimeRangeNA.setStartTime(ruleTimeRange.getStartTime());
                                ruleTimeRangeNA.setEndTime(ruleTimeRange.getEndTime());

                                ruleTimeRangeNA.setDaysOfWeek(getRepeatDayString(ruleTimeRange.getDaysOfWeek()));
                                ruleCycleTimerConditionNA.setTimeRange(ruleTimeRangeNA);
                            }

                            JSONObject cycleTimerConditionNAObject = JSON.parseObject(JSON.toJSON(ruleCycleTimerConditionNA).toString());
                            conditionsNA.add(cycleTimerConditionNAObject);
                        }
                        break;
                }
            }
        }
        return conditionsNA;
    }

    /**
     * Copies the scalar fields from the service rule. Type is copied here, though
     * convertRuleToInteractiveNARule sets no type on the outgoing rule.
     */
    private static void fillRuleBaseAttrs(Rule gRule, com.huawei.smarthome.service.rule.bean.Rule internalRule) {
        gRule.setId(internalRule.getId());
        gRule.setName(internalRule.getName());
        gRule.setDescription(internalRule.getDescription());
        gRule.setStatus(internalRule.getStatus());
        gRule.setImageIndex(internalRule.getImageIndex());
        gRule.setMatchNow(internalRule.getMatchNow());
        gRule.setTimezoneID(internalRule.getTimezoneID());
        gRule.setType(internalRule.getType());

    }

    /**
     * From the store, only DEVICE_DATA, CYCLE_TIMER and DAILY_TIMER conditions come through, and
     * any other type is dropped. The device data fields are copied as they are.
     */
    private static List<JSONObject> getApiRuleCondition(boolean fromDB, com.huawei.smarthome.service.rule.bean.Rule internalRule) {
        // Rebuilds conditions only for rules read from the store. Otherwise the service rule's own
        // JSON list is returned, which may be null, and getApiRule then leaves conditions unset.
        if (fromDB) {
            List<RuleConditionable> typedConditions = internalRule.getTypedConditions();
            List<JSONObject> objectConditions = new ArrayList<JSONObject>();
            if (typedConditions != null && !typedConditions.isEmpty()) {
                for (RuleConditionable runleCondition : typedConditions) {
                    String type = runleCondition.getType();
                    JSONObject object = null;
                    if (DEVICE_DATA.equals(type)) {
                        // Fields are copied one by one into an API condition, including
                        // serviceType, which the outgoing conversion does not send.
                        com.huawei.smarthome.service.rule.bean.RuleDeviceDataCondition condition = (com.huawei.smarthome.service.rule.bean.RuleDeviceDataCondition) runleCondition;
                        RuleDeviceDataCondition gcondition = new RuleDeviceDataCondition();
                        gcondition.setType(DEVICE_DATA);
                        gcondition.setDeviceId(condition.getDeviceId());
                        gcondition.setServiceId(condition.getServiceId());
                        gcondition.setServiceType(condition.getServiceType());
                        gcondition.setRightValue(condition.getRightValue());
                        gcondition.setOperator(condition.getOperator());
                        gcondition.setProperty(condition.getProperty());
                        gcondition.setDuration(condition.getDuration());

                        object = JSON.parseObject(JSON.toJSON(gcondition).toString());
                    } else if (CYCLE_TIMER.equals(type)) {
                        com.huawei.smarthome.service.rule.bean.RuleCycleTimerCondition condition = (com.huawei.smarthome.service.rule.bean.RuleCycleTimerCondition) runleCondition;
                        // Timer conditions are serialised whole, keeping whatever fields the
                        // service bean exposes.
                        object = JSON.parseObject(JSON.toJSON(condition).toString());
                    } else if (DAILY_TIMER.equals(type)) {
                        com.huawei.smarthome.service.rule.bean.RuleDailyTimerCondition condition = (com.huawei.smarthome.service.rule.bean.RuleDailyTimerCondition) runleCondition;
                        object = JSON.parseObject(JSON.toJSON(condition).toString());
                    }
                    // A null object means the type matched none of the three branches, so that
                    // condition is left out.
                    if (object != null) {
                        objectConditions.add(object);
                    }
                }
            }
            return objectConditions;
        }
        return internalRule.getConditions();
    }

    /**
     * Gets sort numbers assigned by the base service, sorts the given rules by them in ascending
     * order, and converts each with fromDB true.
     */
    protected static List<Rule> getSortedRules(List<com.huawei.smarthome.service.rule.bean.Rule> serviceRules) {
        List<Rule> ret = new ArrayList<Rule>();

        List<Sortable> list = new ArrayList<Sortable>();
        // The Sortable list holds the same rule objects, so sort numbers set through it are the
        // ones the comparator reads.
        list.addAll(serviceRules);

        BaseService baseService = (BaseService) ServiceManager.getInstance().getService("Base");
        // The base service is looked up by the name "Base" and assigns sort numbers to every rule
        // in the list before sorting.
        baseService.setSortNumbers(2, list);

        Comparator<com.huawei.smarthome.service.rule.bean.Rule> comparator = new Comparator<com.huawei.smarthome.service.rule.bean.Rule>() {
            @Override
            public int compare(com.huawei.smarthome.service.rule.bean.Rule lhs, com.huawei.smarthome.service.rule.bean.Rule rhs) {
                // Ascending order by subtraction: numbers 3 and 5 give -2, so the rule numbered 3
                // comes first.
                return lhs.getSortNumber() - rhs.getSortNumber();
            }
        };

        // This sorts the caller's list in place, so serviceRules comes back reordered. Any caller that
        // keeps a reference to that list sees the new order.
        Collections.sort(serviceRules, comparator);

        // Each rule is converted from its typed actions and conditions, the stored form.
        for (com.huawei.smarthome.service.rule.bean.Rule internalRule : serviceRules) {
            ret.add(getApiRule(internalRule, true));
        }

        return ret;
    }

    /**
     * Reads the gateway's saved config from the database and splits its rule recording durations
     * on commas. For example, "10,30,60" gives ["10","30","60"]. It returns null when the config,
     * its video record info or the durations text is missing or empty.
     */
    public static String[] getCameraRecordTime() {
        GatewayService gatewayService = (GatewayService)ServiceManager.getInstance().
                getService("Gateway");

        GateWayConfigInfoEntity gatewayConfigInfo = gatewayService.
                getGatewayConfigInfoFromDb();

        String[] contentStr = null;
        if (null != gatewayConfigInfo && null != gatewayConfigInfo.getVideoRecordInfo()) {
            String recordingDurations = gatewayConfigInfo.getVideoRecordInfo().getRuleRecordingDurations();
            if (!TextUtils.isEmpty(recordingDurations)) {
                // split keeps spaces around values and drops trailing empty strings, so "10,30,"
                // gives two entries.
                contentStr = gatewayConfigInfo.getVideoRecordInfo().getRuleRecordingDurations().split(",");
            }
        }
        return contentStr;
    }

    public static List<Rule> getAllRules() {

        // Synchronous read from the local store; the result must be non-null because isEmpty is
        // called on it directly.
        List<com.huawei.smarthome.service.rule.bean.Rule> result = mRuleService.queryRulesFromDB();
        if (result.isEmpty()) {
            // An empty store gives a fresh empty list without calling the base service for sort
            // numbers.
            return new ArrayList<Rule>();
        }

        return getSortedRules(result);
    }

    public static String getAdjustedAccount(String number) {
        // Looks up the service named "User" on every call and returns its adjusted form of the
        // given number.
        UserService userService = (UserService) ServiceManager.getInstance().getService("User");
        return userService.getAdjustedAccount(number);
    }

    /**
     * Free login resources.
     */
    public static void freeLoginResources() {
        UserService userService = (UserService) ServiceManager.getInstance().getService("User");
        // Looks up the service named "User" and delegates to it; nothing in this class is cleared.
        userService.freeLoginResources();
    }

    public static Rule getRule(int ruleId) {
        // Synchronous store read; the rule must exist, because fillRuleBaseAttrs dereferences it
        // straight away. It is mapped with fromDB true, unlike queryRuleById.
        com.huawei.smarthome.service.rule.bean.Rule serviceRule = mRuleService.queryRuleByIdFromBD(ruleId);
        return getApiRule(serviceRule, true);
    }
}
