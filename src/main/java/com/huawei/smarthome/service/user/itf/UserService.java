package com.huawei.smarthome.service.user.itf;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import com.huawei.smarthome.service.base.db.bean.CloudStorageSpace;
import com.huawei.smarthome.service.base.db.bean.InviteUser;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.proxy.itf.UserServiceProxy;
import com.huawei.smarthome.service.user.bean.LoginTokenEntity;
import com.huawei.smarthome.service.user.bean.UserRegisterEntity;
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

    /**
     * An int, one of the LOGIN_STATUS_ values.
     */
    String PARM_LOGIN_STATUS = "com.huawei.smarthome.service.user.itf.UserService.PARM_LOGIN_STATUS";

    /**
     * 0 unless a login failed or the cloud pushed a code.
     */
    String PARM_LOGIN_ERROR_CODE = "com.huawei.smarthome.service.user.itf.UserService.PARM_LOGIN_ERROR_CODE";

    /**
     * Local broadcast when the cloud ends the session.
     */
    String EVENT_FORCE_LOGOUT = "com.huawei.smarthome.service.user.itf.UserService.EVENT_FORCE_LOGOUT";

    /**
     * Status while a session is held and its push channel is up.
     */
    int LOGIN_STATUS_CONNECTED = 100;

    /**
     * The starting status, and the status after any session ends.
     */
    int LOGIN_STATUS_DISCONNECTED = 101;

    /**
     * Status while a login request is in flight.
     */
    int LOGIN_STATUS_CONNECTING = 102;

    /**
     * Local broadcasts of a pushed change of a home's member, with the EndUserMqttEntity in the
     * extra "body".
     */
    String EVENT_MQTT_END_USER = "com.huawei.smarthome.service.user.itf.GatewayService.EVENT_MQTT_END_USER";

    /**
     * Carries the EndUserMqttEntity in the extra "body", as EVENT_MQTT_END_USER does.
     */
    String EVENT_MQTT_DEVICE_USER_UPDATE =
            "com.huawei.smarthome.service.user.itf.GatewayService.EVENT_MQTT_DEVICE_USER_UPDATE";

    void init(Context context);

    /**
     * The index is one of the config slots listed above.
     */
    void setConfig(int index, String value);

    String getConfig(int index);

    /**
     * Logs in and connects the push channel; the task gives the LoginTokenEntity. The intent may
     * carry the user type, the verify-code cookie, the verify code and the trust-device code.
     */
    TaskInfoEntity login(String account, String password, Intent extendingParam);

    /**
     * Same as login with a null intent.
     */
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
     * The verify code that the next queryLoginToken sends, once.
     */
    void setLoginVerifyCode(VerifyCodeEntity verifyCodeEntity);

    /**
     * Asks the cloud for a token of the account without opening the SDK's session; the task gives
     * the LoginTokenEntity.
     */
    TaskInfoEntity queryLoginToken(String account, String password, String trustDeviceVerifyCode);

    /**
     * Null while no session is held; it is set only once the push channel has connected.
     */
    LoginTokenEntity getLoginTokenEntity();

    int getLoginStatus();

    /**
     * Ends the session; the task gives the User of the ended session.
     */
    TaskInfoEntity cancelLogin();

    /**
     * The local session ends even when the cloud request fails.
     */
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
     * The session's access token, or "" without one. The background reports are skipped while this
     * is empty.
     */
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

    /**
     * The entity's phone is normalized in place before it is sent.
     */
    TaskInfoEntity registerAccount(UserRegisterEntity entity);

    /**
     * Has the cloud send a password recovery code to the account, in the language given.
     */
    TaskInfoEntity sendSMS(String account, String language);

    TaskInfoEntity validateVerificationCode(String account, String code);

    TaskInfoEntity resetNewPassword(String account, String oldPassword, String newPassword, String code);

    TaskInfoEntity modifyPassword(String account, String oldPassword, String newPassword);

    /**
     * Unlike the other calls, the account is sent as given, not normalized.
     */
    TaskInfoEntity modifyUserInfo(String name, String account, String email);

    /**
     * Invites an account to the current home; the task gives the invitation code.
     */
    TaskInfoEntity inviteUserToHome(String phone, String name);

    /**
     * Refuses the pending invitation of the logged-in account.
     */
    TaskInfoEntity inviteUserRefuse();

    /**
     * The task gives a new invitation code for the pending invitation of the account.
     */
    TaskInfoEntity requestNewInviteCode(String phone);

    /**
     * The task gives the SimpleInviteUser of the logged-in account.
     */
    TaskInfoEntity queryCurrentUserInfo();

    /**
     * The task gives the CloudStorageSpace of the home.
     */
    TaskInfoEntity getCloudStorage();

    /**
     * The CloudStorageSpace of the last getCloudStorage, or null.
     */
    CloudStorageSpace getCloudStorageLocal();

    /**
     * Empty when there is no database.
     */
    List<InviteUser> getInviteUsersFromDB();

    /**
     * Replaces a stored row that clashes on a unique constraint.
     */
    void saveInviteUsersToDB(InviteUser inviteUser);

    /**
     * Tells the cloud the app has logged in without the user's password.
     */
    void notifyAppFreeLoginId();

    /**
     * Opens the account's space in the video cloud, which a gateway's cameras record to.
     */
    TaskInfoEntity registerCloudAccount();

    /**
     * Lets go of what the login holds on this phone, the push channel, the session and the
     * account's database, without telling the cloud.
     */
    void freeLoginResources();
}
