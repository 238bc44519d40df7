/*
 * Static login facade that routes token, status, login, logout and home queries to a UserService
 * obtained from ServiceManager under "User". Asynchronous work is wrapped in Task or the SysApi
 * helpers, and results are reported to ResultsListener callbacks. Each method that uses
 * mUserService fetches it again first, so those calls work even when init has not run. init mainly
 * stores the context that cancelLogin and queryHomeInfo hand to their Tasks. queryLoginToken
 * stores any verification code on the service before it builds the token query.
 */
package com.huawei.iot.smarthome.api;

import android.content.Context;
import android.content.Intent;

import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.base.db.bean.Home;
import com.huawei.smarthome.service.base.db.bean.User;
import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.proxy.ProxyManager;
import com.huawei.smarthome.service.base.proxy.itf.DeviceServiceProxy;
import com.huawei.smarthome.service.base.utils.LogUtil;
import com.huawei.smarthome.service.user.bean.LoginTokenEntity;
import com.huawei.smarthome.service.user.bean.VerifyCodeEntity;
import com.huawei.smarthome.service.user.itf.UserService;

import java.util.List;

public class InnerLoginApi implements InnerApiable {
    private static final String TAG = "InnerLoginApi";
    /**
     * Stays null until init. The Tasks in cancelLogin and queryHomeInfo receive it as it is.
     */
    static Context mContext;
    static UserService mUserService;
    public static String INTENT_KEY_EXTRA_DATA = "extraData";

    public static final int LOGIN_STATUS_DISCONNECTED_REASON_CONNCET_ERR = 1;

    public static void init(Context context) {
        LogUtil.d(TAG, "init invoked.....");
        // Only mContext is checked, so init with a null context can be repeated. Unlike the device
        // and room APIs, the context is stored as passed and not converted to the application
        // context.
        if (null != mContext) {
            LogUtil.d(TAG, "init invoked null != mContext already initialized");
            return;
        }
        mContext = context;
        mUserService = (UserService) ServiceManager.getInstance().getService("User");
    }

    public static LoginToken getLoginToken() {
        // re-fetch the service in case it was not obtained before
        mUserService = (UserService) ServiceManager.getInstance().getService("User");
        LoginTokenEntity loginTokenEntity =  mUserService.getLoginTokenEntity();
        // A missing entity becomes null rather than an empty LoginToken.
        if(null == loginTokenEntity){
            return null;
        }else{
            return new LoginToken(loginTokenEntity);
        }
    }

    public static int getLoginStatus() {
        LogUtil.d(TAG, "getLoginStatus invoked...");
        mUserService = (UserService) ServiceManager.getInstance().getService("User");
        return mUserService.getLoginStatus();
    }

    public static void login(String userId, String passWord) {
        LogUtil.d(TAG, "login invoked...");
        mUserService = (UserService) ServiceManager.getInstance().getService("User");
        // Only executes the task. No listener is attached, so this method reports neither success
        // nor failure to its caller.
        TaskInfoEntity taskInfoEntity = mUserService.login(userId, passWord);
        taskInfoEntity.execute();
    }

    /**
     * The Task's callbacks only log the logout result.
     */
    public static void cancelLogin() {
        LogUtil.d(TAG, "cancelLogin invoked...");
        mUserService = (UserService) ServiceManager.getInstance().getService("User");

        new Task<User>(mUserService.cancelLogin(), mContext) {
            @Override
            protected void onSuccess(int i, User user) {
                LogUtil.d(TAG, "cancelLogin, logout onSuccess");
            }

            protected void onError(int i, TaskError taskError) {
                // taskError may be null, so it is printed as NULL rather than dereferenced.
                LogUtil.d(TAG, "cancelLogin logout get error code: " + i + "TaskError: "
                        + ((taskError == null) ? "NULL" : taskError.toString()));
            }
        }.start(TAG);
    }

    /**
     * listener must be non-null, because both callbacks call it without a check.
     */
    public static void queryHomeInfo(final ResultsListener<Class<Void>> listener) {
        LogUtil.d(TAG, "queryHomeInfo invoked...");
        // The proxy for argument 0 must be a DeviceServiceProxy for the cast to succeed. The Task
        // is given SysApi.getTimeoutTime() as its timeout.
        DeviceServiceProxy proxy = (DeviceServiceProxy) ProxyManager.getInstance()
                .getServiceProxy(0);
        Task<List<Home>> task = new Task<List<Home>>(proxy.queryHomeInfo(), mContext, SysApi.getTimeoutTime()) {
            @Override
            protected void onSuccess(int i, List<Home> homes) {
                UserService service = (UserService) ServiceManager.getInstance()
                        .getService("User");
                // Records the login UTC time on every successful query before the result is
                // checked, so it is set even when the listener then gets an error.
                service.setLoginUTCTime();
                // Only the first home is checked. A null or empty list, or a null first entry,
                // reports 108401. Any non-null first home counts as success with Void.TYPE,
                // whatever its confirm status.
                if (null == homes || homes.isEmpty()) {
                    listener.onError(108401);
                } else {
                    Home home = homes.get(0);
                    if (home != null) {
                        LogUtil.d(TAG, "home.getConfirmStatus: " + home.getConfirmStatus() + "");
                        listener.onSuccess(Void.TYPE);
                    } else {
                        listener.onError(108401);
                    }
                }
            }

            protected void onError(int i, TaskError taskError) {
                LogUtil.e(TAG, "getVerifyCodeForLogin onError errorCode: " + i + " TaskError: "
                        + taskError);
                // Passes the failure code and error, together with listener, to
                // SysApi.onTaskError.
                SysApi.onTaskError(i, taskError, listener);
            }
        };
        task.start(TAG);
    }


    public static void copyLog2SDCard() {
        LogUtil.d(TAG, "copyLog2SDCard invoked...");
        LogUtil.f();
    }

    public static void queryLoginToken(String userId, String passWord, Intent intent,
                                  final ResultsListener<LoginToken> callBack) {
        mUserService = (UserService) ServiceManager.getInstance().getService("User");


        // Stays null unless an intent is given, so a plain call passes null as the trusted-device
        // code.
        String trustDeviceVerifyCode = null;
        if (null != intent) {
            // A null callBack is only noted in the log, and the call goes on.
            LogUtil.d(TAG, "login  with extended para invoked"
                    + ((null == callBack) ? "null == listener" : ""));
            // getStringExtra returns null when the extra is absent. Whenever an intent is present,
            // a verify-code entity is still stored, even with a null code.
            String verifyCode = intent.getStringExtra("com.huawei.iot.smarthome.api.LoginApi.LOGIN_EXTENDING_PARAM_VERIFY_CODE");
            VerifyCodeEntity verifyCodeEntity = new VerifyCodeEntity();
            verifyCodeEntity.setCookie(LoginApi.getLoginVerifyCodeCookie());
            verifyCodeEntity.setVerifyCode(verifyCode);
            mUserService.setLoginVerifyCode(verifyCodeEntity);
            trustDeviceVerifyCode = intent.getStringExtra("com.huawei.iot.smarthome.api.LoginApi.LOGIN_EXTENDING_PARAM_TRUST_DEVICE_VERIFY_CODE");
        } else {
            LogUtil.d(TAG, "login invoked... "
                    + ((null == callBack) ? "null == listener" : ""));
        }

        // The parse listener turns the service's LoginTokenEntity into the API LoginToken for
        // callBack and keeps null as null.
        SysApi.startSimpleTask(mUserService.queryLoginToken(userId, passWord, trustDeviceVerifyCode),callBack,new ResultParseListener<LoginTokenEntity, LoginToken>() {
            @Override
            public LoginToken parse(LoginTokenEntity entity) {
                if (entity == null) {
                    return null;
                }
                return new LoginToken(entity);
            }
        });
    }
}
