/*
 * Keeps the app's session with the cloud. login posts the credentials, and startSession then sets
 * the access token in NetSettingManager, connects the MqttPushClient and records the
 * LoginTokenEntity. endSession undoes these steps in roughly the reverse order. Most operations
 * return a TaskInfoEntity whose callable performs a blocking HttpUtil request. Status changes go
 * through setLoginStatus, which stores the value and broadcasts it locally. They come from login,
 * from the push client's connection listener and from loginStatus pushes. The constructor
 * registers push handlers that turn forceLogout, endUser and deviceUser messages into a session
 * teardown or member broadcasts.
 */
package com.huawei.smarthome.service.user.impl;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.huawei.smarthome.service.base.db.DatabaseHelper;
import com.huawei.smarthome.service.base.db.bean.CloudStorageSpace;
import com.huawei.smarthome.service.base.db.bean.InviteUser;
import com.huawei.smarthome.service.base.db.bean.User;
import com.huawei.smarthome.service.base.frame.asyncoperate.LostConnectionToServerError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskManager;
import com.huawei.smarthome.service.base.impl.ConfigurableService;
import com.huawei.smarthome.service.base.utils.HttpUtil;
import com.huawei.smarthome.service.base.utils.LogUtil;
import com.huawei.smarthome.service.base.utils.NetSettingManager;
import com.huawei.smarthome.service.user.bean.DeviceUserLoginInfo;
import com.huawei.smarthome.service.user.bean.EndUserMqttEntity;
import com.huawei.smarthome.service.user.bean.LoginTokenEntity;
import com.huawei.smarthome.service.user.bean.SimpleInviteUser;
import com.huawei.smarthome.service.user.bean.UserRegisterEntity;
import com.huawei.smarthome.service.user.bean.VerifyCodeEntity;
import com.huawei.smarthome.service.user.itf.UserService;

import org.eclipse.paho.client.mqttv3.MqttException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The user service: the session with the cloud and its push channel.
 */
public class UserServiceImpl extends ConfigurableService implements UserService {
    private static final String TAG = "UserService";

    /**
     * Intent extra keys that login reads for the picture verify code and the trust-device code.
     */
    private static final String VERIFY_CODE_EXTRA = "com.huawei.iot.smarthome.api.LoginApi.LOGIN_EXTENDING_PARAM_VERIFY_CODE";

    private static final String TRUST_DEVICE_CODE_EXTRA =
            "com.huawei.iot.smarthome.api.LoginApi.LOGIN_EXTENDING_PARAM_TRUST_DEVICE_VERIFY_CODE";

    /**
     * The cloud's code for a request whose session has ended.
     */
    private static final int ERROR_USER_OFFLINE = 3;

    private Context mContext;

    /**
     * Set only by startSession, after the push channel is up, and cleared by endSession; null
     * means there is no session. It is volatile because it is read from task threads and from MQTT
     * callbacks.
     */
    private volatile LoginTokenEntity mLoginToken;

    /**
     * Holds a LOGIN_STATUS_* value, or whatever number a loginStatus push carries. Writes are not
     * locked, so the last writer wins.
     */
    private volatile int mLoginStatus = LOGIN_STATUS_DISCONNECTED;

    /**
     * Holds a one-shot verify code that the next queryLoginToken consumes.
     */
    private volatile VerifyCodeEntity mVerifyCode;

    /**
     * Cache of the last successful getCloudStorage; it is null until one succeeds.
     */
    private volatile CloudStorageSpace mCloudStorage;

    /**
     * A lost connection maps to DISCONNECTED and a reconnect to CONNECTED, both with error code 0.
     */
    private final MqttPushClient mPushClient = new MqttPushClient(connected ->
            setLoginStatus(connected ? LOGIN_STATUS_CONNECTED : LOGIN_STATUS_DISCONNECTED, 0));

    /**
     * The handler table is static, so each new instance takes over all four push types.
     * forceLogout runs on the TaskManager so that the MQTT client is not disconnected from inside
     * its own message callback.
     */
    public UserServiceImpl() {
        MqttPushClient.register("loginStatus", body ->
                setLoginStatus(body.getIntValue("status"), body.getIntValue("errorCode")));
        MqttPushClient.register("forceLogout", body -> TaskManager.getInstance().execute(this::forceLogout));
        MqttPushClient.register("endUser", body -> broadcastMemberChange(EVENT_MQTT_END_USER, body));
        MqttPushClient.register("deviceUser", body -> broadcastMemberChange(EVENT_MQTT_DEVICE_USER_UPDATE, body));
    }

    @Override
    public synchronized void init(Context context) {
        // The application context is kept for local broadcasts. init must run before anything that
        // broadcasts, including the push handlers.
        mContext = context.getApplicationContext();
    }

    @Override
    public TaskInfoEntity login(String account, String password, Intent extendingParam) {
        // The status goes to CONNECTING before the request. A TaskError from the request or from
        // startSession sets DISCONNECTED with the error's code and is rethrown, so the task fails.
        return new TaskInfoEntity(() -> {
            JSONObject body = new JSONObject();
            body.put("account", getAdjustedAccount(account));
            body.put("password", password);
            // A missing intent, or a missing extra, leaves the field null in the request body.
            if (null != extendingParam) {
                body.put("userType", extendingParam.getStringExtra("INTENT_EXTRA_LOGIN_USER_TYPE"));
                body.put("cookie", extendingParam.getStringExtra("INTENT_EXTRA_LOGIN_COOKIE"));
                body.put("verifyCode", extendingParam.getStringExtra(VERIFY_CODE_EXTRA));
                body.put("trustDeviceVerifyCode", extendingParam.getStringExtra(TRUST_DEVICE_CODE_EXTRA));
            }
            setLoginStatus(LOGIN_STATUS_CONNECTING, 0);
            try {
                LoginTokenEntity token = HttpUtil.request("POST", "/login", body).toJavaObject(LoginTokenEntity.class);
                // If the MQTT connect fails, startSession throws LostConnectionToServerError. The
                // catch below reports that failure with its code.
                startSession(token);
                return token;
            } catch (TaskError e) {
                setLoginStatus(LOGIN_STATUS_DISCONNECTED, e.getErrorCode());
                throw e;
            }
        });
    }

    @Override
    public TaskInfoEntity login(String account, String password) {
        return login(account, password, null);
    }

    @Override
    public TaskInfoEntity getDeviceLoginSecret(String deviceUniqueIdentify) {
        return new TaskInfoEntity(() -> {
            JSONObject body = new JSONObject();
            // The device identifier is trimmed and lower-cased like an account before it is sent.
            body.put("deviceId", getAdjustedAccount(deviceUniqueIdentify));
            return HttpUtil.request("POST", "/login/devicesecret", body).toJavaObject(DeviceUserLoginInfo.class);
        });
    }

    @Override
    public TaskInfoEntity getLoginVerifyCode() {
        return new TaskInfoEntity(() ->
                HttpUtil.request("GET", "/login/verifycode", null).toJavaObject(VerifyCodeEntity.class));
    }

    @Override
    public void setLoginVerifyCode(VerifyCodeEntity verifyCodeEntity) {
        mVerifyCode = verifyCodeEntity;
    }

    @Override
    public TaskInfoEntity queryLoginToken(String account, String password, String trustDeviceVerifyCode) {
        // The code is taken and cleared when this method is called, not when the task runs, so it
        // is attached to one request at most.
        VerifyCodeEntity verifyCode = mVerifyCode;
        mVerifyCode = null;
        return new TaskInfoEntity(() -> {
            JSONObject body = new JSONObject();
            body.put("account", getAdjustedAccount(account));
            body.put("password", password);
            body.put("trustDeviceVerifyCode", trustDeviceVerifyCode);
            if (null != verifyCode) {
                body.put("cookie", verifyCode.getCookie());
                body.put("verifyCode", verifyCode.getVerifyCode());
            }
            // Only the token is returned. No session is started, and mLoginToken and the push
            // channel stay as they were.
            return HttpUtil.request("POST", "/login/token", body).toJavaObject(LoginTokenEntity.class);
        });
    }

    @Override
    public LoginTokenEntity getLoginTokenEntity() {
        return mLoginToken;
    }

    @Override
    public int getLoginStatus() {
        return mLoginStatus;
    }

    @Override
    public TaskInfoEntity cancelLogin() {
        return new TaskInfoEntity(() -> {
            User user = new User();
            // The account is read before logout clears the token, so the returned User names the
            // session that ended; it is "" if there was none.
            user.setAccount(getCurrentUserAccount());
            logout().execute();
            return user;
        });
    }

    @Override
    public TaskInfoEntity logout() {
        return new TaskInfoEntity(() -> {
            // The finally block ends the local session even when the logout request fails; that
            // error still fails the task.
            try {
                HttpUtil.request("POST", "/logout", null);
            } finally {
                endSession();
            }
            return null;
        });
    }

    @Override
    public void keepAlive() {
        try {
            HttpUtil.request("POST", "/keepalive", null);
        } catch (TaskError e) {
            LogUtil.e(TAG, "keepAlive failed: " + e);
            // Only the session-ended code drops the session and broadcasts a forced logout. Every
            // other failure is just logged.
            if (e.getErrorCode() == ERROR_USER_OFFLINE) {
                forceLogout();
            }
        }
    }

    @Override
    public void notifyAppState(int state) {
        JSONObject body = new JSONObject();
        body.put("state", state);
        sendInBackground("/appstate", body);
    }

    @Override
    public void setLoginUTCTime() {
        JSONObject body = new JSONObject();
        body.put("utcTime", System.currentTimeMillis());
        sendInBackground("/user/logintime", body);
    }

    @Override
    public String getAdjustedAccount(String account) {
        return null == account ? null : account.trim().toLowerCase(Locale.US);
    }

    @Override
    public String getCurrentUserAccount() {
        // The volatile field is read once into a local, so the null check and the read see the
        // same token.
        LoginTokenEntity token = mLoginToken;
        return null == token ? "" : token.getAccount();
    }

    @Override
    public String getLatestTokenFromSdk() {
        LoginTokenEntity token = mLoginToken;
        return null == token ? "" : token.getAccessToken();
    }

    @Override
    public TaskInfoEntity queryUserInviteInfo(String homeId) {
        // The task yields the "users" array of the response as a list of InviteUser.
        return new TaskInfoEntity(() -> HttpUtil.request("GET", "/home/users", null)
                .getJSONArray("users").toJavaList(InviteUser.class));
    }

    @Override
    public TaskInfoEntity queryDeviceUserInfo() {
        return new TaskInfoEntity(() -> HttpUtil.request("GET", "/home/deviceusers", null)
                .getJSONArray("users").toJavaList(InviteUser.class));
    }

    @Override
    public TaskInfoEntity inviteUserConfirm(String inviteId) {
        JSONObject body = new JSONObject();
        body.put("inviteId", inviteId);
        return send("/home/invite/confirm", body);
    }

    @Override
    public TaskInfoEntity registerAccount(UserRegisterEntity entity) {
        // This changes the caller's entity before the request is built.
        entity.setPhone(getAdjustedAccount(entity.getPhone()));
        return send("/user/register", entity);
    }

    @Override
    public TaskInfoEntity sendSMS(String account, String language) {
        JSONObject body = new JSONObject();
        body.put("account", getAdjustedAccount(account));
        body.put("language", language);
        return send("/user/password/sms", body);
    }

    @Override
    public TaskInfoEntity validateVerificationCode(String account, String code) {
        JSONObject body = new JSONObject();
        body.put("account", getAdjustedAccount(account));
        body.put("code", code);
        return send("/user/password/validate", body);
    }

    @Override
    public TaskInfoEntity resetNewPassword(String account, String oldPassword, String newPassword, String code) {
        JSONObject body = new JSONObject();
        body.put("account", getAdjustedAccount(account));
        body.put("code", code);
        body.put("newPassword", newPassword);
        return send("/user/password/reset", body);
    }

    @Override
    public TaskInfoEntity modifyPassword(String account, String oldPassword, String newPassword) {
        JSONObject body = new JSONObject();
        body.put("account", getAdjustedAccount(account));
        body.put("oldPassword", oldPassword);
        body.put("newPassword", newPassword);
        return send("/user/password", body);
    }

    @Override
    public TaskInfoEntity modifyUserInfo(String name, String account, String email) {
        JSONObject body = new JSONObject();
        body.put("account", account);
        body.put("name", name);
        body.put("email", email);
        return send("/user/info", body);
    }

    @Override
    public TaskInfoEntity inviteUserToHome(String phone, String name) {
        JSONObject body = new JSONObject();
        body.put("phone", getAdjustedAccount(phone));
        body.put("name", name);
        // The body is built at call time; the task yields the response's "inviteCode" string.
        return new TaskInfoEntity(() -> HttpUtil.request("POST", "/home/invite", body).getString("inviteCode"));
    }

    @Override
    public TaskInfoEntity inviteUserRefuse() {
        return send("/home/invite/refuse", null);
    }

    @Override
    public TaskInfoEntity requestNewInviteCode(String phone) {
        JSONObject body = new JSONObject();
        body.put("phone", getAdjustedAccount(phone));
        return new TaskInfoEntity(() -> HttpUtil.request("POST", "/home/invite/code", body).getString("inviteCode"));
    }

    @Override
    public TaskInfoEntity queryCurrentUserInfo() {
        return new TaskInfoEntity(() -> HttpUtil.request("GET", "/user/current", null).toJavaObject(SimpleInviteUser.class));
    }

    @Override
    public TaskInfoEntity getCloudStorage() {
        return new TaskInfoEntity(() -> {
            // The cache is replaced only when the request succeeds; a failure leaves the previous
            // value.
            mCloudStorage = HttpUtil.request("GET", "/home/storage", null).toJavaObject(CloudStorageSpace.class);
            return mCloudStorage;
        });
    }

    @Override
    public CloudStorageSpace getCloudStorageLocal() {
        return mCloudStorage;
    }

    @Override
    public List<InviteUser> getInviteUsersFromDB() {
        List<InviteUser> users = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // With no database open, the result is an empty list rather than null.
        if (null == db) {
            return users;
        }
        // The try-with-resources closes the cursor even when getColumnIndexOrThrow throws for a
        // column the table lacks.
        try (Cursor cursor = db.query("invite_user", null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                InviteUser user = new InviteUser();
                user.setPhone(cursor.getString(cursor.getColumnIndexOrThrow("phone")));
                user.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("userId")));
                user.setConfirmStatus(cursor.getInt(cursor.getColumnIndexOrThrow("confirmStatus")));
                user.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                user.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")));
                user.setRoleType(cursor.getString(cursor.getColumnIndexOrThrow("roleType")));
                user.setLastLoginTime(cursor.getString(cursor.getColumnIndexOrThrow("lastLoginTime")));
                user.setContactName(cursor.getString(cursor.getColumnIndexOrThrow("contactName")));
                user.setLocalDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("localDisplayName")));
                users.add(user);
            }
        }
        return users;
    }

    @Override
    public void saveInviteUsersToDB(InviteUser inviteUser) {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (null == db) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("phone", inviteUser.getPhone());
        values.put("userId", inviteUser.getUserId());
        values.put("confirmStatus", inviteUser.getConfirmStatus());
        values.put("name", inviteUser.getName());
        values.put("email", inviteUser.getEmail());
        values.put("roleType", inviteUser.getRoleType());
        values.put("lastLoginTime", inviteUser.getLastLoginTime());
        values.put("contactName", inviteUser.getContactName());
        values.put("localDisplayName", inviteUser.getLocalDisplayName());
        // CONFLICT_REPLACE deletes a row that clashes with the table's unique constraints and
        // inserts the new one, so saving an existing member again overwrites it.
        db.insertWithOnConflict("invite_user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void notifyAppFreeLoginId() {
        sendInBackground("/user/freelogin", new JSONObject());
    }

    @Override
    public void freeLoginResources() {
        // This ends the session locally and closes the database; no logout request reaches the
        // cloud.
        endSession();
        DatabaseHelper.closeDatabase();
    }

    @Override
    public TaskInfoEntity registerCloudAccount() {
        return send("/user/cloudaccount", null);
    }

    /**
     * HttpUtil serializes the body, which may be a bean or null. The task yields null on success.
     */
    private static TaskInfoEntity send(String path, Object body) {
        return new TaskInfoEntity(() -> {
            HttpUtil.request("POST", path, body);
            return null;
        });
    }

    private void broadcastMemberChange(String action, JSONObject body) {
        Intent intent = new Intent(action);
        // The JSON body becomes a Serializable EndUserMqttEntity so it can travel as an intent
        // extra.
        intent.putExtra("body", body.toJavaObject(EndUserMqttEntity.class));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void startSession(LoginTokenEntity token) throws TaskError {
        // Any earlier session is torn down first, so an old push client or token never outlives a
        // new login.
        endSession();
        // The token is set before the MQTT connect. If the connect fails, the token is cleared
        // again so no half-open session remains.
        NetSettingManager.getInstance().setAccessToken(token.getAccessToken());
        try {
            // Config slots 2 and 3 hold the MQTT server's IP and port. The account and access
            // token serve as the broker credentials.
            mPushClient.connect(getConfig(2), getConfig(3), token.getAccount(), token.getAccessToken());
        } catch (MqttException e) {
            NetSettingManager.getInstance().setAccessToken(null);
            throw new LostConnectionToServerError("push channel: " + e);
        }
        // The token is published only after the push channel is up, so getCurrentUserAccount
        // returns "" until the login has fully succeeded.
        mLoginToken = token;
        setLoginStatus(LOGIN_STATUS_CONNECTED, 0);
    }

    private void forceLogout() {
        endSession();
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(EVENT_FORCE_LOGOUT));
    }

    private void endSession() {
        mPushClient.disconnect();
        NetSettingManager.getInstance().setAccessToken(null);
        // The status is broadcast only if a session existed, so repeated endSession calls on an
        // empty session stay silent.
        if (null != mLoginToken) {
            mLoginToken = null;
            setLoginStatus(LOGIN_STATUS_DISCONNECTED, 0);
        }
    }

    private void setLoginStatus(int status, int errorCode) {
        // Every call broadcasts, even if the status is unchanged, with the error code or 0.
        mLoginStatus = status;
        Intent intent = new Intent(EVENT_LOGIN_STATUS_CHANGED);
        intent.putExtra(PARM_LOGIN_STATUS, status);
        intent.putExtra(PARM_LOGIN_ERROR_CODE, errorCode);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void sendInBackground(String path, JSONObject body) {
        // Without a session token nothing is sent. Otherwise the request runs on the TaskManager,
        // and a failure is only logged.
        if (TextUtils.isEmpty(getLatestTokenFromSdk())) {
            return;
        }
        TaskManager.getInstance().execute(() -> {
            try {
                HttpUtil.request("POST", path, body);
            } catch (TaskError e) {
                LogUtil.e(TAG, path + " failed: " + e);
            }
        });
    }
}
