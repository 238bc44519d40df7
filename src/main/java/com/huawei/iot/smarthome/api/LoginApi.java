/*
 * Wraps the user service's login, logout and verify-code calls as static methods, and turns its
 * status events into this API's own EVENT_LOGIN_STATUS_CHANGED broadcast. init must run first: it
 * sets mContext, looks up the "User" service and registers two local receivers, and every other
 * method relies on those fields. A login runs as a chain of tasks: the login request, then
 * database setup, a home query and invitation checks, and the step that ends the chain calls the
 * listener and broadcasts CONNECTED. The shared isLogin flag holds back relayed service statuses
 * while that chain runs. A CONNECTED status from the service starts a 4-minute keep-alive alarm
 * and a 30-second app-state report.
 */
package com.huawei.iot.smarthome.api;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.base.db.DatabaseHelper;
import com.huawei.smarthome.service.base.db.bean.Home;
import com.huawei.smarthome.service.base.db.bean.InviteUser;
import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskManager;
import com.huawei.smarthome.service.base.utils.LogUtil;
import com.huawei.smarthome.service.device.util.DeviceProfileHelper;
import com.huawei.smarthome.service.user.bean.DeviceUserLoginInfo;
import com.huawei.smarthome.service.user.bean.LoginTokenEntity;
import com.huawei.smarthome.service.user.bean.VerifyCodeEntity;
import com.huawei.smarthome.service.user.itf.UserService;

import java.util.List;
import java.util.Locale;

/**
 * User login and logout operation.
 */
public class LoginApi extends Apiable {
    private static final String TAG = "LoginApi";

    /**
     * Set by init and cleared by destroy; a non-null value makes later init calls return early.
     * Tasks, broadcasts, the app-state check and the keep-alive alarm all use it.
     */
    static Context mContext;

    /**
     * The "User" service behind every request; looked up in init and looked up again in
     * initDatabase, which reassigns it.
     */
    static UserService mUserService;

    /**
     * Created in init and reused to set and cancel the keep-alive alarm; the alarm's own
     * broadcasts reach KeepAliveReceiver by class, not through this instance.
     */
    static KeepAliveReceiver mKeepAliveReceiver;

    /**
     * The broadcast action come after user login or logout
     */
    public static final String EVENT_LOGIN_STATUS_CHANGED = "com.huawei.iot.smarthome.api.LoginApi.EVENT_LOGIN_STATUS_CHANGED";

    /**
     * The parameter of login status
     */
    public static final String PARAM_LOGIN_STATUS = "com.huawei.iot.smarthome.api.LoginApi.PARAM_LOGIN_STATUS";

    /**
     * The parameter of login fail reason.
     */
    public static final String PARAM_LOGIN_REASON = "com.huawei.iot.smarthome.api.LoginApi.PARAM_LOGIN_REASON";

    /**
     * The start status of login.
     */
    public static final int LOGIN_STATUS_CONNECTING = 102;

    /**
     * The success status of login.
     */
    public static final int LOGIN_STATUS_CONNECTED = 100;

    /**
     * The retry-stop status of login
     */
    private static final int LOGIN_STATUS_DISCONNECTING = 103;

    /**
     * The final fail status of login
     */
    public static final int LOGIN_STATUS_DISCONNECTED = 101;

    /**
     * This extending parameter is used to input verify code when login.
     */
    public static final String LOGIN_EXTENDING_PARAM_VERIFY_CODE = "com.huawei.iot.smarthome.api.LoginApi.LOGIN_EXTENDING_PARAM_VERIFY_CODE";

    /**
     * This extending parameter is used to input trust device verify code when login.
     */
    public static final String LOGIN_EXTENDING_PARAM_TRUST_DEVICE_VERIFY_CODE = "com.huawei.iot.smarthome.api.LoginApi.LOGIN_EXTENDING_PARAM_TRUST_DEVICE_VERIFY_CODE";

    public static final int ERROR_CODE_LOGIN_AUTH_FAILED = 200208;

    /**
     * This account is inactive.
     */
    public static final int ERROR_CODE_LOGIN_ACCOUNT_INACTIVE = 200213;

    /**
     * This account is locked.
     */
    public static final int ERROR_CODE_LOGIN_ACCOUNT_LOCKED = 200214;

    /**
     * The verify code for login is incorrect.
     */
    public static final int ERROR_CODE_LOGIN_INVALID_VERIFY_CODE = 200246;

    /**
     * LOGIN_TRUST_DEVICE_UNREGISTER.
     */
    public static final int ERROR_CODE_LOGIN_TRUST_DEVICE_UNREGISTER = 204700;

    /**
     * LOGIN_TRUST_DEVICE_VERIFY_CODE_ERROR.
     */
    public static final int ERROR_CODE_LOGIN_TRUST_DEVICE_VERIFY_CODE_ERROR = 204701;

    /**
     * LOGIN_TRUST_DEVICE_VERIFY_CODE_RETRY_LIMIT.
     */
    public static final int ERROR_CODE_LOGIN_TRUST_DEVICE_VERIFY_CODE_RETRY_LIMIT = 204702;

    /**
     * LOGIN_TRUST_DEVICE_VERIFY_CODE_EXPIRED.
     */
    public static final int ERROR_CODE_LOGIN_TRUST_DEVICE_VERIFY_CODE_EXPIRED = 204703;

    /**
     * The code represents that you have been forced to be offline.
     */
    public static final int ERROR_CODE_LOGIN_FORCE_LOGOUT = 1000;

    /**
     * The account you input to login doesn't exist.
     */
    public static final int ERROR_CODE_LOGIN_ACCOUNT_NOT_EXIST = 200203;

    /**
     * Cookie from the last successful verify-code fetch. It is reset to empty when a new fetch
     * starts and is not cleared after login, so it stays attached to later logins that pass an
     * extending intent until the next fetch.
     */
    private static String mLoginVerifyCodeCookie = "";

    /**
     * True from the start of a password or device login until the login chain ends or fails; while
     * true, the status receiver forwards only CONNECTING. Volatile so a write from a task callback
     * is seen by the receiver on another thread.
     */
    private static volatile boolean isLogin = false;

    /**
     * <b>初始化</b><br>
     * <b>重要说明</b>: 在使用{@link LoginApi}的任何功能之前必须先调用初始化方法
     *
     * @param context context
     */
    public static void init(Context context) {
        LogUtil.d(TAG, "init invoked.....");

        // Repeated init calls return here until destroy clears mContext, so they do not register
        // the receivers again.
        if (null != mContext) {
            LogUtil.d(TAG, "init invoked null != mContext already initialized");
            return;
        }
        mContext = context;

        // Every request method below dereferences this service, so none of them may run before
        // init.
        mUserService = (UserService) ServiceManager.getInstance().getService(
                "User");

        mKeepAliveReceiver = new KeepAliveReceiver();

        // Registration uses mContext, which is why it is assigned above first.
        registerBroadcast();
    }

    /**
     * <b>反初始化</b>
     */
    public static void destroy() {
        LogUtil.d(TAG, "destroy invoked.....");
        // Unregistering reads mContext, so it has to happen before mContext is cleared below.
        unRegisterBroadcast();
        // mContext is cleared so that a later init runs again, but mUserService and
        // mKeepAliveReceiver keep their old values, and any keep-alive alarm is not cancelled
        // here. The app-state check, which reads mContext, stops until the next CONNECTED.
        mHandler.removeMessages(MASSAGE_WHAT_BACKGROUD_FROGROUND_CHECK);
        mContext = null;
    }

    /**
     * <b>设备级登录</b>
     * </p>
     *
     * @param deviceUniqueIdentify 设备唯一识别码
     * @param listener             listener
     */
    public static void login(@NonNull final String deviceUniqueIdentify, final ResultsListener<Class<Void>> listener) {
        // Device login is two tasks: this one fetches a secret for the identifier, and its success
        // starts an account login with the identifier as user name and the secret as password.
        TaskInfoEntity taskInfoEntity = mUserService
                .getDeviceLoginSecret(deviceUniqueIdentify);

        Task<DeviceUserLoginInfo> task = new Task<DeviceUserLoginInfo>(
                taskInfoEntity, mContext, SysApi.getTimeoutTime()) {
            @Override
            public void onSuccess(int reultCode, DeviceUserLoginInfo result) {
                LogUtil.d(TAG, "getDeviceLoginSecret onSuccess...");
                Intent intent = new Intent();
                // The extra marks the account login as a device-user login; since this intent is
                // non-null, a stored verify-code cookie is attached as well.
                intent.putExtra("INTENT_EXTRA_LOGIN_USER_TYPE", "device");

                // Going through the four-argument login means isLogin, the cookie and the
                // home-query chain behave the same as for a user login.
                login(deviceUniqueIdentify, result.getSecret(), intent, listener);
            }

            @Override
            public void onError(int errorCode, TaskError taskError) {
                LogUtil.e(TAG, "getDeviceLoginSecret onError errorCode: "
                        + errorCode + " TaskError: " + taskError);
                // An error here ends the device login before the account login starts, so isLogin
                // is not touched.
                SysApi.onTaskError(errorCode, taskError, listener);
            }
        };

        task.start(TAG);
    }

    /**
     * <b>用户登录</b><br>
     * 登录成功后自动查询所有的homeId<br>
     * <h4><font color="FF0000">注意:</font></h4> 在执行登出之前，本API会持续不断发送心跳包，心跳包在单独的线程中执行。
     *
     * @param username User Name
     * @param password User Password
     * @param listener ResultsListener
     */
    public static void login(final String username, final String password,
                             final ResultsListener<Class<Void>> listener) {
        // Passes no extending intent, so no verify-code cookie is sent even if one was fetched.
        login(username, password, null, listener);
    }

    /**
     * <b>用户登录</b><br>
     * 登录成功后自动查询所有的homeId<br>
     * <b>注意:</b><br>
     * 在执行登出之前，心跳线程会持续不断发送心跳包，心跳包在单独的线程中执行。<br>
     *
     * @param username  User Name
     * @param password  User Password
     * @param extendingParam  extendingParam
     * @param listener ResultsListener
     */
    public static void login(final String username, final String password,
                             final Intent extendingParam, final ResultsListener<Class<Void>> listener) {
        // The caller's intent is used as is, so the cookie extra is written into the caller's own
        // object.
        Intent intent = extendingParam;
        // The cookie is added only when an intent exists and a fetch stored a non-empty cookie;
        // e.g. after getVerifyCodeForLogin succeeded, login(u, p, new Intent(), l) carries it,
        // while login(u, p, l) does not.
        if (null != intent && !TextUtils.isEmpty(mLoginVerifyCodeCookie)) {
            LogUtil.d(TAG, "login invoked... has intent " + (null == listener ? "null == listener" : ""));
            intent.putExtra("INTENT_EXTRA_LOGIN_COOKIE", mLoginVerifyCodeCookie);
        } else {
            LogUtil.d(TAG, "login invoked... " + (null == listener ? "null == listener" : ""));
        }

        // The request is only built here; task.start below sends it.
        TaskInfoEntity taskInfoEntity = mUserService.login(username, password, intent);

        Task<LoginTokenEntity> task = new Task<LoginTokenEntity>(
                taskInfoEntity, mContext, SysApi.getTimeoutTime()) {
            @Override
            protected void onError(int resultCode, TaskError taskError) {
                LogUtil.d(TAG, "login onError errorCode: ..."
                        + resultCode + "TaskError: " + taskError);
                SysApi.onTaskError(resultCode, taskError, listener);

                // Clearing the flag lets the status receiver forward every status again after a
                // failed login.
                isLogin = false;
            }

            @Override
            protected void onSuccess(int resultCode, LoginTokenEntity result) {
                LogUtil.d(TAG, "login onSuccess, initDatabase");
                // The account database is opened before the home query, which only runs on
                // success.
                initDatabase(username);

                LogUtil.d(TAG, "login onSuccess, start query home info");

                // The listener is not called here; the step that ends the home and invitation
                // chain reports success to it.
                queryHomeInfo(listener);
            }
        };

        task.start(TAG);

        // While this is true, a CONNECTED status from the service is not forwarded, so listeners
        // see CONNECTED from this API only once the home and invitation steps end.
        isLogin = true;
    }

    /**
     * initDatabase.<br>
     *
     * @param username username
     */
    public static void initDatabase(String username) {
        LogUtil.d(TAG, "initDatabase invoked...");
        // Looked up again rather than trusting the field, and the fresh reference replaces
        // mUserService.
        mUserService = (UserService) ServiceManager
                .getInstance().getService("User");
        // The database is chosen by the account name as adjusted by the user service, not by the
        // raw input.
        DatabaseHelper.initDatabase(mUserService.getAdjustedAccount(username));

        // Loads the device capability profile from the named JSON file through mContext.
        DeviceProfileHelper.getInstance().loadProfile(mContext, "profile-service-capability.json");
    }

    /**
     * get verify code cookie.<br>
     *
     * @return cookie
     */
    static String getLoginVerifyCodeCookie() {
        // Package-private read of the stored cookie, which may be empty.
        return mLoginVerifyCodeCookie;
    }

    /**
     * <b>获取验证码</b><br>
     * <p>
     * You should invoke this API at least once. <br>
     * After invoke this API, you will receive a verify code. <br>
     * If you can't read the verify code, you can invoke this API again to re-pull a new verify code. <br>
     * After a successful verify code get, please invoke login API with verify code information.<br>
     * All related verify code cookie is managed inside this API container, don't care it. <br>
     * <br>
     * </p>
     *
     * @param listener ResultsListener
     */
    public static void getVerifyCodeForLogin(final ResultsListener<Bitmap> listener) {
        LogUtil.d(TAG, "getVerifyCodeForLogin invoked");

        // A null listener returns before the cookie is reset, so an earlier cookie stays usable.
        if (null == listener) {
            LogUtil.e(TAG, "getVerifyCodeForLogin null == listener");
            return;
        }

        // Reset before the request so a failed or empty fetch leaves no earlier cookie to be
        // attached to the next login.
        mLoginVerifyCodeCookie = "";

        TaskInfoEntity taskInfoEntity = mUserService.getLoginVerifyCode();

        Task<VerifyCodeEntity> task = new Task<VerifyCodeEntity>(
                taskInfoEntity, mContext, SysApi.getTimeoutTime()) {
            @Override
            public void onSuccess(int reultCode, VerifyCodeEntity verifyCodeEntity) {
                LogUtil.d(TAG, "getVerifyCodeForLogin onSuccess...");

                // A successful task with no entity is reported as ERROR_CODE_SYS_NULL.
                if (verifyCodeEntity == null) {
                    LogUtil.d(TAG, "getVerifyCodeForLogin onSuccess, but verifyCodeEntity == null");
                    listener.onError(ErrorCode.ERROR_CODE_SYS_NULL);
                } else {
                    byte[] verifyCode = verifyCodeEntity.getImgBytes();

                    // The cookie is saved before decoding, so it is kept even when the image bytes
                    // cannot be decoded.
                    mLoginVerifyCodeCookie = verifyCodeEntity.getCookie();

                    // BitmapFactory returns null for bytes it cannot decode, so the listener may
                    // receive a null bitmap.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(verifyCode, 0,
                            null==verifyCode?0:verifyCode.length);

                    listener.onSuccess(bitmap);
                }

            }

            @Override
            public void onError(int errorCode, TaskError taskError) {
                LogUtil.e(TAG, "getVerifyCodeForLogin onError errorCode: "
                        + errorCode + " TaskError: " + taskError);
                SysApi.onTaskError(errorCode, taskError, listener);
            }
        };

        task.start(TAG);
    }

    /**
     * <b>注销</b>
     *
     * @param listener ResultsListener
     */
    public static void logout(final ResultsListener<Class<Void>> listener) {
        LogUtil.d(
                TAG,
                "logout invoked" + (null == listener ? "null == listener" : ""));

        // Logout goes through SysApi's void-task helper; the keep-alive alarm is stopped only when
        // a DISCONNECTED status or a force-logout event arrives.
        TaskInfoEntity taskInfoEntity = mUserService.logout();

        SysApi.startVoidTask(taskInfoEntity, listener);
    }

    /**
     * Register Broadcast to receive messages
     *
     */
    private static void registerBroadcast() {
        // Both receivers listen through LocalBroadcastManager, so only events sent inside this
        // process reach them.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mLoginStatusChangedReceiver,
                new IntentFilter("com.huawei.smarthome.service.user.itf.UserService.EVENT_LOGIN_STATUS_CHANGED"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mForceLogoutReceiver,
                new IntentFilter("com.huawei.smarthome.service.user.itf.UserService.EVENT_FORCE_LOGOUT"));
    }

    /**
     * Unregister the Broadcast
     *
     */
    private static void unRegisterBroadcast() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLoginStatusChangedReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mForceLogoutReceiver);
    }

    /**
     * Relays user-service status events and drives keep-alive. A missing status reads as
     * DISCONNECTED (101) and a missing reason as 0. Example: during a login (isLogin true), a
     * CONNECTED (100) event is not forwarded but still starts the keep-alive and app-state check,
     * while a CONNECTING (102) event is forwarded either way.
     */
    private static BroadcastReceiver mLoginStatusChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("com.huawei.smarthome.service.user.itf.UserService.PARM_LOGIN_STATUS",
                    LOGIN_STATUS_DISCONNECTED);
            int reason = intent.getIntExtra("com.huawei.smarthome.service.user.itf.UserService.PARM_LOGIN_ERROR_CODE", 0);
            LogUtil.d(TAG, "mLoginStatusChangedReceiver status: " + status + "isLogin: " + isLogin);

            // Once isLogin is false every status is forwarded unchanged, DISCONNECTING (103)
            // included.
            if (!isLogin || LOGIN_STATUS_CONNECTING == status) {
                broadcastLoginStatusChanged(status, reason);
            }

            // Keep-alive reacts to the status whether or not it was forwarded; CONNECTING and
            // DISCONNECTING leave it as it is.
            switch (status) {
                case LOGIN_STATUS_CONNECTED:
                    startKeepAlive();
                    startCheckAppBackgroundForegroundState();

                    break;
                case LOGIN_STATUS_DISCONNECTED:
                    stopKeepAlive();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A forced logout is reported as DISCONNECTED with reason 1000 whatever isLogin holds, and it
     * stops the keep-alive alarm; isLogin itself is left unchanged.
     */
    private static BroadcastReceiver mForceLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcastLoginStatusChanged(LOGIN_STATUS_DISCONNECTED,
                    ERROR_CODE_LOGIN_FORCE_LOGOUT);
            stopKeepAlive();
        }
    };

    /**
     * Converts to this API's action and extra names and sends the event locally within the
     * process.
     */
    private static void broadcastLoginStatusChanged(int status, int reason) {
        Intent intent = new Intent(EVENT_LOGIN_STATUS_CHANGED);

        intent.putExtra(PARAM_LOGIN_STATUS, status);
        intent.putExtra(PARAM_LOGIN_REASON, reason);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        LogUtil.d(TAG, String.format(Locale.US, "broadcastLoginStatusChanged status: %1$d, error code: %2$d",
                status, reason));
    }

    /**
     * Second stage of a login. Whatever the home query returns, the login is reported as a
     * success: an error or timeout finishes at once, and a success hands over to onGetHomeInfo.
     */
    private static void queryHomeInfo(final ResultsListener<Class<Void>> listener) {
        SysApi.queryHomes(new ResultsListener<List<Home>>() {
            // Ends the login: success to the caller, CONNECTED with reason 0 to listeners, then
            // isLogin cleared so later statuses are forwarded.
            private void onFinished() {
                if (null != listener) {
                    listener.onSuccess(void.class);
                }

                broadcastLoginStatusChanged(LOGIN_STATUS_CONNECTED, 0);

                isLogin = false;
            }

            @Override
            public void onSuccess(List<Home> result) {
                LogUtil.d(TAG, "queryHomeInfo onSuccess....: ");

                // On success, finishing is passed to onGetHomeInfo; a null or empty list, for
                // which it checks no invitations, finishes here.
                onGetHomeInfo(result, listener);
                if (null == result || result.isEmpty()) {
                    onFinished();
                }
            }

            @Override
            public void onError(int errorCode) {
                LogUtil.e(TAG, "queryHomeInfo get error code: "
                        + errorCode);

                // A failed home query still ends the login as a success.
                onFinished();
            }

            @Override
            public void onTimeout() {
                onFinished();
            }
        });
    }

    private static void onGetHomeInfo(List<Home> list, final ResultsListener<Class<Void>> listener) {
        // The login time is recorded for every successful home query, even one that returns no
        // homes.
        mUserService.setLoginUTCTime();

        // With at least one home, the invited-user check ends the login, and the device-user check
        // runs alongside it without holding the listener.
        if (null != list && !list.isEmpty()) {
            //query invitation information
            autoAcceptInvitationForInvitedUser(listener);

            autoAcceptInvitationForDeviceUser();
        }
    }

    /**
     * Looks up the current account among invited users and, if its confirm status is 1, confirms
     * it before ending the login; each path through this task ends the login exactly once.
     */
    private static void autoAcceptInvitationForInvitedUser(final ResultsListener<Class<Void>> listener) {
        LogUtil.d(TAG, "[invite user] Query invite user after homeQueryDone...");

        UserService userService = (UserService) ServiceManager
                .getInstance().getService("User");
        Task<List<InviteUser>> task = new Task<List<InviteUser>>(
                userService.queryUserInviteInfo(null), mContext) {
            private void onFinished() {
                if (null != listener) {
                    listener.onSuccess(void.class);
                }

                broadcastLoginStatusChanged(LOGIN_STATUS_CONNECTED, 0);

                isLogin = false;
            }

            @Override
            protected void onSuccess(int resultCode, List<InviteUser> result) {
                boolean gotHostUser = false;

                String loginAccount = mUserService.getCurrentUserAccount();

                // Only the first entry whose phone equals the account decides, because of the
                // break; e.g. entries [other, account (status 1), account (status 0)] lead to a
                // confirmation.
                for (InviteUser inviteUser : result) {
                    if (!inviteUser.getPhone().equals(loginAccount)) {
                        continue;
                    }

                    gotHostUser = true;

                    if (inviteUser.getConfirmStatus() == 1) {
                        LogUtil.d(TAG, "[invite user] account name\":\""
                                + inviteUser.getPhone());
                        inviteUserLoginConfirm(loginAccount, listener);
                    } else {
                        onFinished();
                    }
                    break;
                }

                // No matching entry, an empty list included, ends the login directly.
                if (!gotHostUser) {
                    onFinished();
                }
            }

            @Override
            protected void onError(int errorCode, TaskError it) {
                LogUtil.d(TAG, "autoAcceptInvitationForInvitedUser onError: "
                        + (null == it ? null : it.toString()));
                onFinished();
            }
        };
        task.start(TAG);
    }

    /**
     * Runs alongside the invited-user check with no listener; it only confirms the account when a
     * device-user entry matches it with confirm status 1.
     */
    private static void autoAcceptInvitationForDeviceUser() {
        LogUtil.d(TAG, "queryDeviceUserInfo");
        UserService userService = (UserService) ServiceManager
                .getInstance().getService("User");
        Task<List<InviteUser>> task = new Task<List<InviteUser>>(
                userService.queryDeviceUserInfo(), mContext) {
            @Override
            protected void onSuccess(int resultCode, List<InviteUser> result) {
                LogApi.d(TAG, "queryDeviceUserInfo  onSuccess" + result.size());

                String loginAccount = mUserService.getCurrentUserAccount();

                for (InviteUser inviteUser : result) {
                    if (inviteUser.getPhone().equals(loginAccount) && inviteUser.getConfirmStatus() == 1) {
                        LogUtil.d(TAG, "queryDeviceUserInfo [invite user] account name\":\""
                                + inviteUser.getPhone());
                        // With a null listener the caller is not called again, but the confirm
                        // task still broadcasts CONNECTED and clears isLogin when it ends.
                        inviteUserLoginConfirm(loginAccount, null);
                        break;
                    }
                }
            }

            @Override
            protected void onError(int errorCode, TaskError it) {
                // An error here is only logged; the invited-user check still ends the login.
                LogApi.d(TAG, "queryDeviceUserInfo get error code: "
                        + errorCode + "TaskError: "
                        + (it == null ? "NULL" : it.toString()));
            }
        };
        task.start(TAG);
    }

    private static void inviteUserLoginConfirm(String loginAccount, final ResultsListener<Class<Void>> listener) {
        // Sends the invite confirmation for the account; success and error end the login the same
        // way, so a failed confirmation is still reported as a successful login.
        new Task<Void>(mUserService.inviteUserConfirm(loginAccount), mContext) {
            private void onFinished() {
                if (null != listener) {
                    listener.onSuccess(void.class);
                }

                broadcastLoginStatusChanged(LOGIN_STATUS_CONNECTED, 0);

                isLogin = false;
            }

            @Override
            protected void onSuccess(int resultCode, Void result) {
                LogUtil.d(TAG, "inviteUserConfirm onSuccess");
                onFinished();
            }

            @Override
            protected void onError(int errorCode, TaskError it) {
                LogUtil.d(TAG, "inviteUserConfirm onError: " + (null == it ? null : it.toString()));
                onFinished();
            }
        }.start(TAG);
    }

    /**
     * 30000 ms, i.e. one app-state report every 30 seconds.
     */
    private final static int BACKGROUD_FROGROUND_CHECK_TIME = 30000;

    /**
     * The first report comes 30 s after a CONNECTED status.
     */
    private static void startCheckAppBackgroundForegroundState() {
        mHandler.sendEmptyMessageDelayed(MASSAGE_WHAT_BACKGROUD_FROGROUND_CHECK, BACKGROUD_FROGROUND_CHECK_TIME);
    }

    /**
     * Bound to the main looper, so the checks run on the main thread whichever thread posted them.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MASSAGE_WHAT_BACKGROUD_FROGROUND_CHECK: {
                    // Reports 1 when the app's own process is in the foreground and 2 otherwise.
                    if (isOnForeground(mContext)) {
                        mUserService.notifyAppState(1);
                    } else {
                        mUserService.notifyAppState(2);
                    }
                    // The message is rescheduled every time, so the check keeps repeating every 30
                    // s until destroy.
                    mHandler.sendEmptyMessageDelayed(
                            MASSAGE_WHAT_BACKGROUD_FROGROUND_CHECK,
                            BACKGROUD_FROGROUND_CHECK_TIME);
                }
                break;
                default:
                    break;
            }
        }
    };

    private final static int MASSAGE_WHAT_BACKGROUD_FROGROUND_CHECK = 0;

    /**
     * Decides foreground from the running-process list, and returns false when the ActivityManager
     * or the list is unavailable.
     */
    private static boolean isOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            LogUtil.d(TAG, "isOnForeground activityManager == null");
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null) {
            LogUtil.d(TAG, "isOnForeground appProcesses == null");
            return false;
        }
        final String packageName = context.getPackageName();
        // Only a process whose name equals the package name counts, and the first such entry
        // decides: IMPORTANCE_FOREGROUND returns true, while any other importance breaks out and
        // returns false, as does no match at all.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)) {
                if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == appProcess.importance) {
                    LogUtil.d(TAG, "app on forground ");
                    return true;
                } else {
                    break;
                }
            }
        }
        LogUtil.d(TAG, "app on background ");
        return false;
    }

    private static void startKeepAlive() {
        LogUtil.d(TAG, "startKeepAlive()");
        // Uses the receiver created in init, so init must have run.
        mKeepAliveReceiver.setAlarm(mContext);
    }

    private static void stopKeepAlive() {
        LogUtil.d(TAG, "stopKeepAlive()");
        mKeepAliveReceiver.cancelAlarm(mContext);
    }

    /**
     *
     * The Receiver which sending keep-alive event for user.
     */
    public static class KeepAliveReceiver extends WakefulBroadcastReceiver {
        private static final String TAG = "KeepAliveReceiver";

        /**
         * 240000 ms (4 × 60 × 1000), used both as the first delay and as the repeat interval.
         */
        private static final int KEEP_ALIVE_TIME = 4 * 60 * 1000;

        /**
         * Filled by setAlarm, or by cancelAlarm when this instance never set an alarm.
         */
        private AlarmManager alarmMgr;

        private PendingIntent alarmIntent;

        /**
         * On Receive.
         *
         * @param context context
         * @param intent  intent
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtil.d(TAG, "onReceive....");

            // keepAlive is handed to TaskManager so the request does not run inside onReceive.
            TaskManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    UserService userService = (UserService) ServiceManager
                            .getInstance().getService("User");
                    userService.keepAlive();
                }
            });
        }

        /**
         * Schedules the repeating keep-alive broadcast to this class. Example: set at time T, the
         * first broadcast comes near T + 240 s and then about every 240 s; inexact timing lets the
         * system shift them, and RTC_WAKEUP wakes the device.
         */
        public void setAlarm(Context context) {
            alarmMgr = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, KeepAliveReceiver.class);
            // Request code 0 with no flags yields the same PendingIntent each time, so
            // AlarmManager replaces an earlier alarm instead of adding a second one.
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

            if (alarmMgr != null) {
                alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + KEEP_ALIVE_TIME,
                        KEEP_ALIVE_TIME, alarmIntent);
            }
        }

        public void cancelAlarm(Context context) {
            // An alarm set by an earlier instance is matched by the same PendingIntent.
            if (alarmMgr == null) {
                alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, KeepAliveReceiver.class), 0);
            }
            if (alarmMgr != null) {
                alarmMgr.cancel(alarmIntent);
            }
        }

    }
}
