package com.huawei.smarthome.service.user.itf;

import android.content.Context;
import android.content.Intent;

import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.proxy.itf.UserServiceProxy;
import com.huawei.smarthome.service.user.bean.LoginTokenEntity;
import com.huawei.smarthome.service.user.bean.VerifyCodeEntity;

/**
 * The user service ("User"): the account, its session with the cloud and the push channel.
 * Config slots: 0 NA server IP, 1 NA server port, 2 MQTT server IP, 3 MQTT server port,
 * 5 country code, 6 certificate check, 7 trust-device feature disabled, 8 verify the URL domain.
 */
public interface UserService extends UserServiceProxy {
    /**
     * Local broadcast of a change of the session's state, with PARM_LOGIN_STATUS and
     * PARM_LOGIN_ERROR_CODE.
     */
    String EVENT_LOGIN_STATUS_CHANGED = "com.huawei.smarthome.service.user.itf.UserService.EVENT_LOGIN_STATUS_CHANGED";

    String PARM_LOGIN_STATUS = "com.huawei.smarthome.service.user.itf.UserService.PARM_LOGIN_STATUS";

    String PARM_LOGIN_ERROR_CODE = "com.huawei.smarthome.service.user.itf.UserService.PARM_LOGIN_ERROR_CODE";

    /**
     * Local broadcast when the cloud ends the session.
     */
    String EVENT_FORCE_LOGOUT = "com.huawei.smarthome.service.user.itf.UserService.EVENT_FORCE_LOGOUT";

    int LOGIN_STATUS_CONNECTED = 100;

    int LOGIN_STATUS_DISCONNECTED = 101;

    int LOGIN_STATUS_CONNECTING = 102;

    void init(Context context);

    void setConfig(int index, String value);

    String getConfig(int index);

    /**
     * Logs in and connects the push channel; the task gives the LoginTokenEntity. The intent may
     * carry the user type, the verify-code cookie, the verify code and the trust-device code.
     */
    TaskInfoEntity login(String account, String password, Intent extendingParam);

    TaskInfoEntity login(String account, String password);

    /**
     * The task gives the DeviceUserLoginInfo of a device.
     */
    TaskInfoEntity getDeviceLoginSecret(String deviceUniqueIdentify);

    /**
     * The task gives a VerifyCodeEntity with the picture and its cookie.
     */
    TaskInfoEntity getLoginVerifyCode();

    /**
     * The verify code that queryLoginToken sends.
     */
    void setLoginVerifyCode(VerifyCodeEntity verifyCodeEntity);

    /**
     * Asks the cloud for a token of the account without opening the SDK's session; the task gives
     * the LoginTokenEntity.
     */
    TaskInfoEntity queryLoginToken(String account, String password, String trustDeviceVerifyCode);

    LoginTokenEntity getLoginTokenEntity();

    int getLoginStatus();

    /**
     * Ends the session; the task gives the User of the ended session.
     */
    TaskInfoEntity cancelLogin();

    TaskInfoEntity logout();

    /**
     * Tells the cloud the session is alive; runs on the calling thread.
     */
    void keepAlive();

    /**
     * Tells the cloud the app is in the foreground (1) or the background (2).
     */
    void notifyAppState(int state);

    /**
     * Tells the cloud the time of this login.
     */
    void setLoginUTCTime();

    /**
     * The account as the cloud keeps it.
     */
    String getAdjustedAccount(String account);

    String getLatestTokenFromSdk();

    /**
     * The members of the user's homes; the task gives a List of InviteUser.
     */
    TaskInfoEntity queryUserInviteInfo(String homeId);

    /**
     * The device users of the user's homes; the task gives a List of InviteUser.
     */
    TaskInfoEntity queryDeviceUserInfo();

    /**
     * Confirms the invitation of the logged-in account that the account or invitation id names.
     */
    TaskInfoEntity inviteUserConfirm(String inviteId);
}
