/*
 * Gives internal callers access to user, invite, cloud storage and provisioning operations,
 * forwarding each call to a UserService or a provisioning proxy held in static fields. init must
 * run first: it stores the Context, fetches and initializes the User and Provisioning services,
 * takes the provisioning proxy and starts a BroadcastWorker. Asynchronous calls pass the service's
 * task and the caller's listener to SysApi.startSimpleTask, while the DB and local calls return
 * directly. The worker listens on EventBus for provisioning updates and re-sends them as local
 * Intents until destroy stops it.
 */
package com.huawei.iot.smarthome.api;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.base.db.bean.CloudStorageSpace;
import com.huawei.smarthome.service.base.db.bean.InviteUser;
import com.huawei.smarthome.service.base.db.bean.Provisioning;
import com.huawei.smarthome.service.base.proxy.ProxyManager;
import com.huawei.smarthome.service.base.proxy.itf.ProvisioningServiceProxy;
import com.huawei.smarthome.service.base.utils.LogUtil;
import com.huawei.smarthome.service.provisioning.event.EventProvisioningUpdate;
import com.huawei.smarthome.service.provisioning.itf.ProvisioningService;
import com.huawei.smarthome.service.user.bean.SimpleInviteUser;
import com.huawei.smarthome.service.user.itf.UserService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <ul>
 * <li><b>用户模块:</b></li>
 * <li>InnerUserApi (用户账号API) for 内部系统</li>
 * </ul>
 *
 */
public class InnerUserApi implements InnerApiable {
    private static final String TAG = "InnerUserApi";

    /**
     * APP处于前台状态，用于{@link #notifyAppState(int)}.
     */
    public static final int APP_STATE_FOREGROUND = 1;
    /**
     * APP处于后台状态，用于{@link #notifyAppState(int)}.
     */
    public static final int APP_STATE_BACKGROUND = 2;
    /**
     * 登录状态: 连接中.
     */
    public static final int LOGIN_STATUS_CONNECTING = 102;
    /**
     * 登录状态: 已经连接.
     */
    public static final int LOGIN_STATUS_CONNECTED = 100;
    /**
     * 登录状态: 断开连接中.
     */
    public static final int LOGIN_STATUS_DISCONNECTING = 103;
    /**
     * 登录状态: 已断开连接.
     */
    public static final int LOGIN_STATUS_DISCONNECTED = 101;

    /**
     * 已有配网服务返回时.
     */
    public static final String PROVISIONING_SERVICE_ADDED =
            "com.huawei.iot.smarthome.api.UserApi.PROVISIONING_SERVICE_ADDED";

    /**
     * 配网服务信息变化时.
     */
    public static final String PROVISIONING_SERVICE_INFO_CHANGED =
            "com.huawei.iot.smarthome.api.UserApi.PROVISIONING_SERVICE_INFO_CHANGED";

    /**
     * 有配网服务被删除时.
     */
    public static final String PROVISIONING_SERVICE_DELETED =
            "com.huawei.iot.smarthome.api.UserApi.PROVISIONING_SERVICE_DELETED";

    /**
     * 配网服务信息.
     */
    public static final String PARAM_PROVISIONING_SERVICE =
            "com.huawei.iot.smarthome.api.UserApi.PARAM_PROVISIONING_SERVICE";

    /**
     * 配网服务类型.
     */
    public static final String PARAM_PROVISIONING_SERVICE_TYPE =
            "com.huawei.iot.smarthome.api.UserApi.PARAM_PROVISIONING_SERVICE_TYPE";

    /**
     * 配网服务变化通知.
     */
    public static final String EVENT_PROVISIONING_SERVICE_CHANGED =
            "com.huawei.iot.smarthome.api.UserApi.EVENT_PROVISIONING_SERVICE_CHANGED";

    /**
     * Set by init and read by the worker to reach LocalBroadcastManager. destroy clears it, so a
     * later init runs the full setup again.
     */
    static Context mContext = null;
    /**
     * Set by init and not cleared by destroy. Every user call below dereferences it, so calling
     * one before init throws NullPointerException.
     */
    static UserService mUserService = null;
    /**
     * Provisioning proxy taken from ProxyManager in init; queryProvisioning and
     * queryCurrentHomeProvisioning depend on it.
     */
    static ProvisioningServiceProxy mProvisioningServiceProxy = null;
    /**
     * Created and started in init and stopped in destroy. destroy dereferences it, so destroy
     * needs a prior init.
     */
    private static BroadcastWorker mBroadcastWorker = null;
    /**
     * Map handed to the worker's base class. It is created once and passed to every worker built
     * across init cycles.
     */
    private static ConcurrentHashMap<Integer, InternalImplWorker> mInternalImplMap = new ConcurrentHashMap<>();

    /**
     * 内部API初始化方法，接收全局的Context，用于全局资源，禁止重复调用.
     *
     * @param context :
     */
    public static void init(Context context) {
        LogUtil.d(TAG, "init invoked.....");
        // A non-null Context means setup already ran. Returning here keeps the services from being
        // initialized twice and keeps a second worker from registering.
        if (null != mContext) {
            LogUtil.d(TAG, "init invoked, mContext is null");
            return;
        }
        // The Context is stored as passed, without converting it to the application context.
        mContext = context;
        // 初始化Service
        mUserService = (UserService) ServiceManager.getInstance().getService("User");
        // 初始化用户服务
        mUserService.init(mContext);

        ProvisioningService provisioningService = (ProvisioningService) ServiceManager.getInstance()
                .getService("Provisioning");
        provisioningService.init(mContext);
        mProvisioningServiceProxy = (ProvisioningServiceProxy) ProxyManager.getInstance().getServiceProxy(6);

        // The worker is started last, after the services it reacts to are initialized, and it
        // registers with EventBus inside start.
        mBroadcastWorker = new BroadcastWorker(TAG, "init", mInternalImplMap);
        mBroadcastWorker.start();
    }

    /**
     * 查询邀请用户.
     *
     * @param listener 结果回调
     * @see ResultsListener
     */
    public static void queryUserInviteInfo(final ResultsListener<List<UserApi.User>> listener) {
        // Delegates to UserApi.queryAllUsers, so the listener receives that method's result.
        UserApi.queryAllUsers(listener);
    }

    /**
     * 获取云端存储 空间.
     *
     * @param resultsListener 云端存储信息的结果回调
     */
    public static void getCloudStorage(ResultsListener<CloudStorageInfo> resultsListener) {
        LogUtil.d(TAG, "getCloudStorage invoked...");
        // The parser turns the service's CloudStorageSpace into a CloudStorageInfo and keeps null
        // as null, so the listener gets null when the service returns no data.
        SysApi.startSimpleTask(mUserService.getCloudStorage(), resultsListener,
                new ResultParseListener<CloudStorageSpace, CloudStorageInfo>() {
                    @Override
                    public CloudStorageInfo parse(CloudStorageSpace res) {
                        return (res != null) ? new CloudStorageInfo(res) : null;
                    }
                });
    }

    /**
     * 获取缓存的云端数据.
     *
     * @return 由缓存中的数据构造的云端存储信息
     *
     */
    public static CloudStorageInfo getCloudStorageLocal() {
        // There is no null check here: whatever the cache returns is wrapped, so this method
        // always hands back a CloudStorageInfo object.
        CloudStorageSpace cloudStorage = mUserService.getCloudStorageLocal();
        return new CloudStorageInfo(cloudStorage);
    }

    /**
     * 邀请用户加入当前家庭.
     *
     * @param phoneNo  用户手机号码
     * @param nickName 被邀请人显示名
     * @param listener 回调接口
     */
    public static void inviteUserToHome(String phoneNo, String nickName, ResultsListener<String> listener) {
        LogUtil.d(TAG, "inviteUserToHome invoked...");
        SysApi.startSimpleTask(mUserService.inviteUserToHome(phoneNo, nickName), listener);
    }

    /**
     * 内部API周期清理指令，内部API全部资源置空，配套init一起使用.
     *
     */
    public static void destroy() {
        LogUtil.d(TAG, "destroy invoked.....");
        // The Context is cleared before the worker stops. The services stay set, and a later init
        // replaces them and creates a new worker.
        mContext = null;
        mBroadcastWorker.notifyDone();
    }

    /**
     * 查询邀请用户 , 从DB查询
     *
     * @return 邀请用户列表
     */
    public static List<UserApi.User> getInviteUsersFromDB() {
        // A fresh list is returned even when the DB gives null or nothing, so callers never
        // receive null.
        List<UserApi.User> houseHoldMemberList = new ArrayList<UserApi.User>();
        List<InviteUser> list = mUserService.getInviteUsersFromDB();
        if (list != null && !list.isEmpty()) {
            for (InviteUser tb : list) {
                UserApi.User houseHoldUser = new UserApi.User(tb);
                houseHoldMemberList.add(houseHoldUser);
            }
        }
        return houseHoldMemberList;
    }

    /**
     * 保存家庭用户到数据库
     *
     * @param houseHoldMember 家庭用户
     */
    public static void saveInviteUsersToDB(UserApi.User houseHoldMember) {
        // A null member is ignored without logging.
        if (houseHoldMember != null) {
            InviteUser inviteUser = new InviteUser();
            // In this mapping getId fills the user id and getUserId fills the phone, while the
            // remaining fields are copied across by name.
            inviteUser.setUserId(houseHoldMember.getId());
            inviteUser.setConfirmStatus(houseHoldMember.getConfirmStatus());
            inviteUser.setContactName(houseHoldMember.getContactName());
            inviteUser.setEmail(houseHoldMember.getEmail());
            inviteUser.setLastLoginTime(houseHoldMember.getLastLoginTime());
            inviteUser.setPhone(houseHoldMember.getUserId());
            inviteUser.setName(houseHoldMember.getName());
            inviteUser.setRoleType(houseHoldMember.getRoleType());
            inviteUser.setLocalDisplayName(houseHoldMember.getLocalDisplayName());
            mUserService.saveInviteUsersToDB(inviteUser);
        }
    }

    /**
     * 获取调整后的账号.
     *
     * @param originalContent 原始账号
     * @return 调整后的账号
     */
    public static String getAdjustedAccount(String originalContent) {
        return mUserService.getAdjustedAccount(originalContent);
    }

    /**
     * 通知用户已经匿名登录.
     */
    public static void notifyAppFreeLoginId() {
        mUserService.notifyAppFreeLoginId();
    }

    /**
     * 通知应用当前状态，前、后台（{@link #APP_STATE_FOREGROUND}、{@link #APP_STATE_BACKGROUND}）.
     *
     * @param appState APP_STATE_xxx常量
     */
    public static void notifyAppState(int appState) {
        mUserService.notifyAppState(appState);
    }

    /**
     * 请求新的邀请码.
     *
     * @param phoneNo  被邀请用户的手机号码
     * @param listener 回调接口
     */
    public static void requestNewInviteCode(String phoneNo, ResultsListener listener) {
        SysApi.startSimpleTask(mUserService.requestNewInviteCode(phoneNo), listener);
    }

    /**
     * 查询当前用户信息.
     *
     * @param listener 结果回调，回调对象为SimpleInviteUser
     */
    public static void queryCurrentUserInfo(ResultsListener<SimpleInviteUser> listener) {
        SysApi.startSimpleTask(mUserService.queryCurrentUserInfo(), listener);
    }

    /**
     * 查询家庭配网服务信息.
     *
     * @param listener 结果回调
     */
    public static void queryProvisioning(ResultsListener<Provisioning> listener) {
        SysApi.startSimpleTask(mProvisioningServiceProxy.queryHomeProvisioning(), listener);
    }

    /**
     * 查询当前家庭配网服务信息.
     *
     */
    public static Provisioning queryCurrentHomeProvisioning() {
        return mProvisioningServiceProxy.queryCurrentHomeProvisioning();
    }

    /**
     * Bridges EventBus provisioning events to local broadcasts; its active period follows init and
     * destroy.
     */
    public static class BroadcastWorker extends InternalImplWorker {

        public BroadcastWorker(String tag, String debugInfo, ConcurrentHashMap<Integer, InternalImplWorker> hashMap) {
            super(tag, debugInfo, hashMap, null, false);
        }

        public synchronized boolean start() {
            // EventBus registration happens only when the base start reports success, which ties
            // registration to the base class accepting the start.
            if (super.start()) {
                EventBus.getDefault().register(this);
                registerBroadcast();
                return true;
            }
            return false;
        }

        synchronized boolean notifyDone() {
            // Unregistering is gated the same way, keeping the EventBus registration paired with
            // the base start and stop results.
            if (super.notifyDone()) {
                EventBus.getDefault().unregister(this);
                unregisterBroadcast();
                return true;
            }
            return false;
        }

        private void registerBroadcast() {

        }

        private void unregisterBroadcast() {

        }

        /**
         * EventBus invokes onEventMainThread methods on the main thread for each posted
         * EventProvisioningUpdate while this worker is registered.
         */
        public void onEventMainThread(EventProvisioningUpdate eventProvisioningUpdate) {
            logd("onEventMainThread EventProvisioningUpdate");

            String intentAction = null;
            // Event types 1, 2 and 3 select the ADDED, INFO_CHANGED and DELETED strings. Any other
            // type leaves intentAction null, so no broadcast is sent.
            switch (eventProvisioningUpdate.getEventType()) {
                case 1:
                    intentAction = PROVISIONING_SERVICE_ADDED;
                    break;
                case 2:
                    intentAction = PROVISIONING_SERVICE_INFO_CHANGED;
                    break;
                case 3:
                    intentAction = PROVISIONING_SERVICE_DELETED;
                    break;
                default:
                    loge("unknown provisioning service type");
                    break;
            }
            if (!TextUtils.isEmpty(intentAction)) {
                // Every change is sent under the single action EVENT_PROVISIONING_SERVICE_CHANGED,
                // and the ADDED, INFO_CHANGED or DELETED string travels in the
                // PARAM_PROVISIONING_SERVICE_TYPE extra. For example, event type 3 yields the
                // extra value PROVISIONING_SERVICE_DELETED.
                Intent intent = new Intent(EVENT_PROVISIONING_SERVICE_CHANGED);
                intent.putExtra(PARAM_PROVISIONING_SERVICE, eventProvisioningUpdate.getProvisioning());
                intent.putExtra(PARAM_PROVISIONING_SERVICE_TYPE, intentAction);
                // LocalBroadcastManager delivers only within this process, and it is obtained here
                // with the Context stored by init.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }
    }
}
