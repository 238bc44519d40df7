/*
 * Static entry point for user account operations. Each request method checks its listener, builds
 * a TaskInfoEntity through mUserService and runs it as an asynchronous task, so the result or
 * error reaches the caller's ResultsListener. init must run first: it stores the shared Context
 * and looks up the service that every request and broadcast depends on. destroy unregisters the
 * receiver and clears the Context. Incoming local broadcasts carrying an EndUserMqttEntity are
 * turned into EVENT_USER_DELETED or EVENT_USER_INACTIVE broadcasts that carry the user's phone and
 * role as extras, and User wraps each InviteUser record returned by the list queries.
 */
package com.huawei.iot.smarthome.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.smarthome.service.base.IUnconfusable;
import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.base.db.bean.InviteUser;
import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.utils.LogUtil;
import com.huawei.smarthome.service.user.bean.EndUserMqttEntity;
import com.huawei.smarthome.service.user.bean.UserRegisterEntity;
import com.huawei.smarthome.service.user.itf.UserService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * UserApi封装了用户相关接口
 */
public class UserApi extends Apiable
{
    /**
     * Log tag shared by every method here and by the tasks they start.
     */
    private static final String TAG = "UserApi";

    /**
     * 用户信息实体类
     */
    public static class User implements Serializable, IUnconfusable
    {

        /**
         * Role strings that roleType may hold.
         */
        public static final String ROLE_TYPE_MASTER = "master";

        public static final String ROLE_TYPE_ADMIN = "admin";

        /**
         * Numeric id copied from InviteUser.getUserId; it is separate from userId, which holds the
         * phone number.
         */
        private int id;

        private String name;// 用户名

        // 用户手机号
        private String userId;

        // 用户邮箱
        private String email;

        /**
         * Role string, compared against ROLE_TYPE_MASTER or ROLE_TYPE_ADMIN.
         */
        private String roleType;

        private String lastLoginTime; // 上次登录时间

        // 用户联系人名字
        private String contactName;

        // 本地设置的备注名字
        private String localDisplayName;

        // 确认状态
        private int confirmStatus;

        /**
         * Leaves every field at its default: null strings and zero ints.
         */
        public User() {
        }

        /**
         * Copies each field from an invite record, which must not be null. The record's phone
         * becomes userId, while its numeric user id becomes id. queryAllUsers builds one User per
         * record this way.
         */
        public User(InviteUser inviteUser) {
            this.id = inviteUser.getUserId();
            this.name = inviteUser.getName();
            this.userId = inviteUser.getPhone();
            this.email = inviteUser.getEmail();
            this.roleType = inviteUser.getRoleType();
            this.lastLoginTime = inviteUser.getLastLoginTime();
            this.confirmStatus = inviteUser.getConfirmStatus();
            this.contactName = inviteUser.getContactName();
            this.localDisplayName = inviteUser.getLocalDisplayName();
        }

        /**
         * 获取用户ID
         *
         * @return 用户ID
         */
        public int getId() {
            return id;
        }

        /**
         * 设置用户ID
         *
         * @param id 用户ID
         */
        public void setId(int id) {
            this.id = id;
        }

        /**
         * @return 获取用户名称
         */
        public String getName() {
            return name;
        }

        /**
         * 获取用户ID(电话号码)
         *
         * @return 用户ID
         */
        public String getUserId() {
            return userId;
        }

        /**
         * 获取用户邮箱
         *
         * @return 用户邮箱
         */
        public String getEmail() {
            return email;
        }

        /**
         * 获取用户角色类型
         *
         * @return 角色
         */
        public String getRoleType() {
            return roleType;
        }

        /**
         * 获取最后登录时间
         *
         * @return 最后登录时间
         */
        public String getLastLoginTime() {
            return lastLoginTime;
        }

        /**
         * 设置用户名称
         *
         * @param name 用户名称
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * Package-private, so only code in this package can change the phone, role and last login
         * time.
         */
        void setUserId(String userId) {
            this.userId = userId;
        }

        /**
         * 设置电子邮件
         *
         * @param email 电子邮件
         */
        public void setEmail(String email) {
            this.email = email;
        }

        void setRoleType(String roleType) {
            this.roleType = roleType;
        }

        void setLastLoginTime(String lastLoginTime) {
            this.lastLoginTime = lastLoginTime;
        }

        public String getContactName() {
            return contactName;
        }

        public void setContactName(String contactName) {
            this.contactName = contactName;
        }

        public String getLocalDisplayName() {
            return localDisplayName;
        }

        public void setLocalDisplayName(String localDisplayName) {
            this.localDisplayName = localDisplayName;
        }

        public int getConfirmStatus() {
            return confirmStatus;
        }

        public void setConfirmStatus(int confirmStatus) {
            this.confirmStatus = confirmStatus;
        }
    }

    /**
     * 用户删除
     */
    public static final String EVENT_USER_DELETED = "com.huawei.iot.smarthome.api.UserApi.EVENT_USER_DELETED";

    /**
     * 从删除事件传递过来的额外参数，要删除的用户的ID(手机号码)
     */
    public static final String PARAM_USER_ID = "com.huawei.iot.smarthome.api.UserApi.PARAM_USER_ID";

    /**
     * 从删除事件传递过来的额外参数，要删除的用户的角色
     */
    public static final String PARAM_USER_ROLE_TYPE = "com.huawei.iot.smarthome.api.UserApi.PARAM_USER_ROLE_TYPE";

    /**
     * 用户不活跃
     */
    public static final String EVENT_USER_INACTIVE = "com.huawei.iot.smarthome.api.UserApi.EVENT_USER_INACTIVE";

    /**
     * 用户扩展信息中的电子邮件属性，此属性不是必须项
     */
    public static final String USER_EXTENDING_PARAM_EMAIL = "com.huawei.iot.smarthome.api.UserApi.USER_EXTENDING_PARAM_EMAIL";

    /**
     * 用户扩展信息中的用户名属性，此属性不是必须项
     */
    public static final String USER_EXTENDING_PARAM_USER_NAME = "com.huawei.iot.smarthome.api.UserApi"
        + ".USER_EXTENDING_PARAM_USER_NAME";

    /**
     * 账号不存在错误码
     */
    public static final int ERROR_CODE_USER_ACCOUNT_NOT_EXIST = 200203;
    /**
     * 邮箱已存在
     */
    public static final int ERROR_CODE_USER_EMAIL_OCCUPIED = 200205;

    public static final int ERROR_CODE_USER_ACCOUNT_NAME_AND_EMAIL_OCCUPIED = 200255;

    /**
     * APP端云用户账号不存在
     */
    private static final int APP_USER_CLOUD_ACCOUNT_NOT_EXIST = 200242;

    /**
     * 参数无效
     */
    private static final int ERROR_CODE_USER_INVALID_PARA = 200210;

    /**
     * 家庭不存在
     */
    private static final int ERROR_CODE_USER_HOME_NOT_EXISTED = 201805;

    /**
     * 邀请的用户已经是其他家的用户
     */
    static final int ERROR_CODE_USER_INVITE_USER_IS_IN_OTHER_HOME = 200248;

    /**
     * 被共享的用户已经绑定网关
     */
    static final int ERROR_CODE_USER_INVITE_USER_ALREADY_BIND_GATEWAY = 200250;

    /**
     * 找不到homeshare信息
     */
    static final int ERROR_CODE_USER_CAN_NOT_FIND_HOMESHARE_INFO = 200251;

    /**
     * 共享数据更新失败
     */
    static final int ERROR_CODE_USER_CAN_NOT_UPDATE_HOMESHARE_STATUS = 200252;

    /**
     * 用户无法被邀请
     */
    static final int ERROR_CODE_USER_USER_CAN_NOT_BE_INVITED = 200253;

    /**
     * 用户拒绝邀请
     */
    static final int ERROR_CODE_USER_USER_REFUSE_INVITED = 200254;

    /**
     * 邀请家庭成员达到上限
     */
    static final int ERROR_CODE_USER_USER_MEMBER_IS_MAX = 201903;

    /**
     * 不能邀请自己
     */
    static final int ERROR_CODE_USER_CAN_NOT_INVITE_SELF = 201904;

    // 传递无效的验证码
    public static final int ERROR_CODE_USER_RESET_PASSWORD_INVALID_VERIFY_CODE = 200223;
    // 传递过期的验证码
    public static final int ERROR_CODE_USER_VERIFY_CODE_EXPIRED = 200224;
    /**
     * Has the same value as ERROR_CODE_USER_VERIFY_CODE_EXPIRED, so the two constants cannot
     * appear as separate cases in one switch, and either name matches the expired-code error.
     */
    public static final int ERROR_CODE_USER_RESET_PASSWORD_VERIFY_CODE_EXPIRED = 200224;
    // 密码太短
    public static final int ERROR_CODE_USER_PASSWORD_TOO_SHORT = 202802;
    // 密码太长
    public static final int ERROR_CODE_USER_PASSWORD_TOO_LONG = 202803;
    // 新密码与用户名相同
    public static final int ERROR_CODE_USER_PASSWORD_SAME_AS_USER_NAME = 202805;
    public static final int ERROR_CODE_USER_PASSWORD_SAME_AS_USER_NAME_REVERSE = 202809;
    public static final int ERROR_CODE_USER_PASSWORD_SAME_AS_EMAIL = 202810;
    public static final int ERROR_CODE_USER_PASSWORD_SAME_AS_EMAIL_REVERSE = 202811;
    public static final int ERROR_CODE_USER_PASSWORD_SAME_AS_ACCOUNT_NAME = 202812;
    public static final int ERROR_CODE_USER_PASSWORD_SAME_AS_ACCOUNT_NAME_REVERSE = 202813;
    // 密码格式无效
    public static final int ERROR_CODE_USER_PASSWORD_FORMAT_INVALID = 202808;
    // 密码和修改之前的密码相同
    public static final int ERROR_CODE_USER_RESET_PASSWORD_PASSWORD_MATCHES_OLD = 202806;

    /**
     * 通知语言为空
     */
    private static final int ERROR_CODE_USER_NOTICE_LANGUAGE_NULL = 203002;

    /**
     * NA区域仅支持如下语言 西班牙语=es, 中文=zh, 英语=en, 葡萄牙语=pt
     */
    static final String[] NA_SUPPORT_LANGUAGE = new String[]{"es", "zh", "en", "pt"};

    /**
     * Extra key under which incoming broadcasts carry the serialized EndUserMqttEntity that
     * mReceiver reads.
     */
    private static final String PARAM_BODY = "body";

    /**
     * notifyType values that mReceiver switches on; any other value is ignored.
     */
    private static final String NOTIFY_TYPE_USER_DELETED = "userDeleted";
    private static final String NOTIFY_TYPE_USER_UPDATED = "userUpdated";

    /**
     * 设备用户删除通知类型
     */
    public static final String NOTIFY_TYPE_DEVICE_USER_DELETE = "deviceUserDeleted";

    /**
     * Shared by all requests, tasks and broadcasts; it is set between init and destroy, and init
     * does nothing while it is set.
     */
    static Context mContext;

    /**
     * Looked up by init under the name "User". The request methods call it without checking it, so
     * calling one before init throws NullPointerException.
     */
    static UserService mUserService;

    /**
     * Api初始化接口
     *
     * @param context
     */
    public static void init(Context context) {
        LogUtil.d(TAG, "init invoked.....");
        // A second init without destroy returns here, which keeps the first Context and avoids
        // registering the receiver twice.
        if (null != mContext) {
            LogUtil.d(TAG, "init invoked, mContext is null");
            return;
        }
        mContext = context;

        mUserService = (UserService) ServiceManager.getInstance().getService("User");

        // Registration needs mContext, so it has to come after the assignment.
        registerBroadcast();
    }

    /**
     * Api资源释放接口
     */
    public static void destroy() {
        LogUtil.d(TAG, "destroy invoked.....");
        // Unregistering uses mContext, so it must run before the Context is cleared; once cleared,
        // init can run again.
        unregisterBroadcast();
        mContext = null;
    }

    /**
     * 用户注册接口
     *
     * @param userId     用户账号
     * @param userName   用户的名字
     * @param intent     扩展数据
     * @param password   用户密码
     * @param listener   end point handler
     */
    public static void registerUser(final String userId, final String userName, Intent intent, final String password,
        final ResultsListener<Class<Void>> listener) {
        LogUtil.d(TAG, "registerUser invoked.....");
        // With no listener there is nobody to report to, so the request is dropped before the
        // service is contacted; every request method opens with this check.
        if (null == listener) {
            LogUtil.e(TAG, "registerUser null == listener");
            return;
        }
        UserRegisterEntity entity = new UserRegisterEntity();
        entity.setPhone(userId);
        entity.setName(userName);
        // The intent is optional, and only its USER_EXTENDING_PARAM_EMAIL extra is read; without
        // the intent the email stays unset.
        if (null != intent) {
            final String email = intent.getStringExtra(USER_EXTENDING_PARAM_EMAIL);
            entity.setEmail(email);
        }
        entity.setPassword(password);
        // Sends the device's default zone ID, so a phone set to Paris sends "Europe/Paris".
        entity.setTimezone(TimeZone.getDefault().getID());
        TaskInfoEntity taskInfoEntity = mUserService.registerAccount(entity);
        // Hands the built task and the listener to SysApi.startVoidTask, which runs the
        // asynchronous request.
        SysApi.startVoidTask(taskInfoEntity, listener);
    }

    /**
     * 邀请用户到家庭接口
     *
     * @param userId   用户id（手机号码）
     * @param userName 用户名称
     * @param listener end point handler
     */
    static void inviteUser(final String userId, final String userName, final ResultsListener<Class<Void>> listener) {
        LogUtil.d(TAG, "inviteUser invoked.....");
        if (null == listener) {
            LogUtil.e(TAG, "inviteUser null == listener");
            return;
        }

        TaskInfoEntity taskInfoEntity = mUserService.inviteUserToHome(userId, userName);
        SysApi.startVoidTask(taskInfoEntity, listener);
    }

    /**
     * 接受家庭邀请接口
     *
     * @param inviteId 邀请ID
     * @param listener end point handler
     */
    static void acceptInvitation(final String inviteId, final ResultsListener<Class<Void>> listener) {
        LogUtil.d(TAG, "acceptInvitation invoked.....");
        if (null == listener) {
            LogUtil.e(TAG, "inviteUser null == listener");
            return;
        }
        TaskInfoEntity taskInfoEntity = mUserService.inviteUserConfirm(inviteId);
        SysApi.startVoidTask(taskInfoEntity, listener);
    }

    /**
     * 拒绝家庭邀请接口
     *
     * @param listener end point handler
     */
    static void refuseInvitation(final ResultsListener<Class<Void>> listener) {
        LogUtil.d(TAG, "refusetInvitation invoked.....");
        if (null == listener) {
            LogUtil.e(TAG, "inviteUser null == listener");
            return;
        }
        // Unlike acceptInvitation, no invite ID is passed here.
        TaskInfoEntity taskInfoEntity = mUserService.inviteUserRefuse();
        SysApi.startVoidTask(taskInfoEntity, listener);
    }

    /**
     * 查询所有用户信息的接口
     *
     * @param listener the listener
     */
    protected static void queryAllUsers(final ResultsListener<List<User>> listener) {
        LogUtil.d(TAG, "queryAllUsers invoked.....");
        if (null == listener) {
            LogUtil.e(TAG, "inviteUser null == listener");
            return;
        }
        // Asks for the full user list with a null argument; queryMyInfo makes the same call and
        // then filters the result by account.
        TaskInfoEntity taskInfoEntity = mUserService.queryUserInviteInfo(null);
        // The task gets the shared Context and SysApi's timeout, and its onSuccess or onError
        // forwards the outcome to the listener.
        new Task<List<InviteUser>>(taskInfoEntity, mContext, SysApi.getTimeoutTime()) {
            @Override
            protected void onSuccess(final int resultCode, final List<InviteUser> response) {
                LogUtil.d(TAG, "queryAllUsers response onSuccess");
                ArrayList<User> results = new ArrayList<User>();
                // A null or empty response still reports success, with an empty list; queryMyInfo
                // reports an error in that case instead.
                if (null != response && !response.isEmpty()) {
                    LogUtil.d(TAG, "queryAllUsers response onSuccess get user info");
                    for (InviteUser inviteUser : response) {
                        results.add(new User(inviteUser));
                    }
                }
                listener.onSuccess(results);
            }

            @Override
            protected void onError(final int errorCode, final TaskError error) {
                // Error mapping goes through SysApi.onTaskError, which queryMyInfo also uses.
                SysApi.onTaskError(errorCode, error, listener);
            }
        }.start(TAG);
    }

    /**
     * 获取找回密码手机验证码
     *
     * @param md5AndBase64UserId the md5 and base64 of userId
     * @param listener           end point handler
     */
    public static void getVerifyCodeForRecoveryPassword(final String md5AndBase64UserId,
        final ResultsListener<Class<Void>> listener) {
        LogUtil.d(TAG, "getVerifyCodeForRecoveryPassword invoked");
        if (null == listener) {
            LogUtil.e(TAG, "getVerifyCodeForRecoveryPassword null == listener");
            return;
        }

        // The SMS language is chosen from the device locale by getLocalLanguageString rather than
        // supplied by the caller.
        String currentLanguage = getLocalLanguageString();
        TaskInfoEntity taskInfoEntity = mUserService.sendSMS(md5AndBase64UserId, currentLanguage);
        SysApi.startVoidTask(taskInfoEntity, listener);
    }

    @NonNull
    static String getLocalLanguageString() {
        // Maps the default locale's language to an entry of NA_SUPPORT_LANGUAGE, falling back to
        // "en". For example, pt_BR gives "pt" and de_DE gives "en". The match is an exact string
        // comparison.
        String currentLanguage = Locale.getDefault().getLanguage();
        String tmpLanguage = "en";
        for (String supportLanguage : NA_SUPPORT_LANGUAGE) {
            if (supportLanguage.equals(currentLanguage)) {
                tmpLanguage = supportLanguage;
                break;
            }
        }
        return tmpLanguage;
    }

    /**
     * 重置密码，验证接口，成功才能进行重置
     *
     * @param md5AndBase64UserId the md5 and base64 of userId
     * @param code               sms verify code
     * @param listener           end point handler
     */
    public static void validateRecoveryPasswordVerifyCode(final String md5AndBase64UserId, final String code,
        final ResultsListener<Class<Void>> listener) {
        LogUtil.d(TAG, "validateRecoveryPasswordVerifyCode invoked");
        if (null == listener) {
            LogUtil.e(TAG, "validateRecoveryPasswordVerifyCode null == listener");
            return;
        }
        TaskInfoEntity taskInfoEntity = mUserService.validateVerificationCode(md5AndBase64UserId, code);
        SysApi.startVoidTask(taskInfoEntity, listener);
    }

    /**
     * 设置新密码
     *
     * @param md5AndBase64UserId md5及base64编码的手机号码登录名
     * @param newPassword        新密码
     * @param code               验证码
     * @param listener           结果收听者
     */
    public static void resetPassword(final String md5AndBase64UserId, final String newPassword, final String code,
        final ResultsListener<Class<Void>> listener) {
        LogUtil.d(TAG, "resetPassword invoked");
        if (null == listener) {
            LogUtil.e(TAG, "resetPassword null == listener");
            return;
        }
        // Passes an empty string as the second argument; only the account, new password and code
        // come from the caller.
        TaskInfoEntity taskInfoEntity = mUserService.resetNewPassword(md5AndBase64UserId, "", newPassword, code);
        SysApi.startVoidTask(taskInfoEntity, listener);
    }

    /**
     * 修改密码
     *
     * @param md5AndBase64UserId the md5 and base64 of userId
     * @param oldPassword        old password
     * @param newPassword        new password
     * @param listener           end point handler
     */
    public static void modifyPassword(final String md5AndBase64UserId, final String oldPassword,
        final String newPassword, final ResultsListener<Class<Void>> listener) {
        LogUtil.d(TAG, "modifyPassword invoked");
        if (null == listener) {
            LogUtil.e(TAG, "modifyPassword null == listener");
            return;
        }
        TaskInfoEntity taskInfoEntity = mUserService.modifyPassword(md5AndBase64UserId, oldPassword, newPassword);
        SysApi.startVoidTask(taskInfoEntity, listener);
    }

    /**
     * 获取我的个人信息
     *
     * @param md5AndBase64UserId md5及base64编码的手机号码登录名
     * @param listener           结果收听者
     */
    public static void queryMyInfo(final String md5AndBase64UserId,
        final ResultsListener<HashMap<String, String>> listener) {
        LogUtil.d(TAG, "queryUser invoked.....");
        if (null == listener) {
            LogUtil.e(TAG, "queryUser null == listener");
            return;
        }

        // An empty account is rejected locally with ERROR_CODE_SYS_INVALID_PARAM before any request is made.
        if (TextUtils.isEmpty(md5AndBase64UserId)) {
            LogUtil.e(TAG, "extUtils.isEmpty(userId)");
            listener.onError(ErrorCode.ERROR_CODE_SYS_INVALID_PARAM);
            return;
        }
        // Fetches the whole user list and searches it for the caller, rather than querying a
        // single user.
        final TaskInfoEntity taskInfoEntity = mUserService.queryUserInviteInfo(null);
        new Task<List<InviteUser>>(taskInfoEntity, mContext, SysApi.getTimeoutTime()) {
            @Override
            protected void onSuccess(final int resultCode, final List<InviteUser> response) {
                LogUtil.d(TAG, "queryMyInfo response onSuccess");
                // A missing or empty list means the account cannot be in it, so
                // ERROR_CODE_USER_ACCOUNT_NOT_EXIST is reported.
                if (null == response || true == response.isEmpty()) {
                    listener.onError(ERROR_CODE_USER_ACCOUNT_NOT_EXIST);
                } else {
                    LogUtil.d(TAG, "queryMyInfo response onSuccess get user info");
                    // Normalizes the caller's account through getAdjustedAccount before comparing
                    // it with each record's phone. The first matching record wins, and the method
                    // returns right after reporting it.
                    final String adjustedMd5AndBase64UserId = mUserService.getAdjustedAccount(md5AndBase64UserId);
                    for (InviteUser inviteUser : response) {
                        if (adjustedMd5AndBase64UserId.equals(inviteUser.getPhone())) {
                            // The result uses the same keys that setMyInfo reads, so the map can
                            // be edited and passed back.
                            HashMap<String, String> userInfoData = new HashMap<String, String>();
                            userInfoData.put(USER_EXTENDING_PARAM_EMAIL, inviteUser.getEmail());
                            userInfoData.put(USER_EXTENDING_PARAM_USER_NAME, inviteUser.getName());
                            listener.onSuccess(userInfoData);
                            return;
                        }
                    }
                    // No record matched the adjusted account.
                    listener.onError(ERROR_CODE_USER_ACCOUNT_NOT_EXIST);
                }
            }

            @Override
            protected void onError(final int errorCode, final TaskError error) {
                SysApi.onTaskError(errorCode, error, listener);
            }
        }.start(TAG);
    }

    /**
     * 设置自己用户信息接口
     *
     * @param myInfoData 以{@link #USER_EXTENDING_PARAM_EMAIL}和{@link #USER_EXTENDING_PARAM_USER_NAME}为键的用户信息
     * @param listener   结果收听者
     */
    public static void setMyInfo(final HashMap<String, String> myInfoData, final ResultsListener<Class<Void>> listener) {
        LogUtil.d(TAG, "setMyInfo invoked.....");
        if (null == listener) {
            LogUtil.e(TAG, "setMyInfo null == listener");
            return;
        }

        // A null map is rejected as an invalid parameter; missing keys are not checked and simply
        // yield null for that field.
        if (null == myInfoData) {
            LogUtil.e(TAG, "setMyInfo null == params");
            listener.onError(ErrorCode.ERROR_CODE_SYS_INVALID_PARAM);
            return;
        }

        final String email = myInfoData.get(USER_EXTENDING_PARAM_EMAIL);
        final String userName = myInfoData.get(USER_EXTENDING_PARAM_USER_NAME);

        // The account always comes from getCurrentUserAccount, so this edits the signed-in user
        // whatever map is passed.
        final TaskInfoEntity taskInfoEntity = mUserService
            .modifyUserInfo(userName, mUserService.getCurrentUserAccount(), email);
        SysApi.startVoidTask(taskInfoEntity, listener);
    }

    private static void registerBroadcast() {
        // One receiver handles both actions and tells them apart only by the notifyType inside the
        // body, not by the intent action.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, new IntentFilter(
            "com.huawei.smarthome.service.user.itf.GatewayService.EVENT_MQTT_END_USER"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, new IntentFilter(
            "com.huawei.smarthome.service.user.itf.GatewayService.EVENT_MQTT_DEVICE_USER_UPDATE"));
    }

    private static void unregisterBroadcast() {

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
    }

    /**
     * Handles either registered action: it reads the EndUserMqttEntity from PARAM_BODY and
     * re-broadcasts it locally as a user event.
     */
    private static BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            LogUtil.d(TAG, "onReceive EVENT_MQTT_END_USER");
            EndUserMqttEntity endUserMqttEntity = (EndUserMqttEntity) intent.getSerializableExtra(PARAM_BODY);

            if (null == endUserMqttEntity) {
                LogUtil.e(TAG, "onReceive EVENT_MQTT_END_USER null == endUserMqttEntity");
                return;
            }
            String notifyType = endUserMqttEntity.getNotifyType();
            // userDeleted and deviceUserDeleted both produce EVENT_USER_DELETED. userUpdated
            // produces EVENT_USER_INACTIVE only when status is false, so an update with status
            // true sends nothing.
            switch (notifyType) {
                case NOTIFY_TYPE_USER_DELETED:
                    broadcastUserDeleted(endUserMqttEntity.getPhone(), endUserMqttEntity.getRoleType());
                    break;
                case NOTIFY_TYPE_USER_UPDATED:
                    boolean status = endUserMqttEntity.isStatus();
                    if (!status) {
                        broadcastUserInactive(endUserMqttEntity.getPhone());
                    }
                    break;
                case NOTIFY_TYPE_DEVICE_USER_DELETE:
                    broadcastUserDeleted(endUserMqttEntity.getPhone(), endUserMqttEntity.getRoleType());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Puts the phone under PARAM_USER_ID and the role under PARAM_USER_ROLE_TYPE;
     * LocalBroadcastManager delivers the intent only to receivers in this process.
     */
    private static void broadcastUserDeleted(final String failUser, final String userRoleType) {
        Intent intent = new Intent(EVENT_USER_DELETED);
        intent.putExtra(PARAM_USER_ID, failUser);
        intent.putExtra(PARAM_USER_ROLE_TYPE, userRoleType);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        LogUtil.d(TAG, "broadcastUserDeleted... user: " + failUser);
    }

    /**
     * Same as broadcastUserDeleted but without a role extra.
     */
    private static void broadcastUserInactive(final String failUser) {
        Intent intent = new Intent(EVENT_USER_INACTIVE);
        intent.putExtra(PARAM_USER_ID, failUser);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        LogUtil.d(TAG, "broadcastUserInactive... user: " + failUser);
    }
}
