/*
 * Tests LoginApi against the stub cloud. It covers status broadcasts from connecting to connected
 * and the stored token and home row. It covers refusals for a wrong password, an inactive account
 * and a wrong picture code, and confirmation of invitations and of a device user. It also covers
 * logout, pushed status and forced logout, the keep-alive alarm with the app-state report, and
 * opening the per-account database. Status changes are captured by receive on
 * EVENT_LOGIN_STATUS_CHANGED and judged by the last intent. The stub is changed before the call
 * that must see it, and asynchronous effects are waited for with idleUntil or by idling the main
 * looper.
 */
package com.huawei.iot.smarthome.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import cloudstub.Accounts;

import com.alibaba.fastjson.JSONObject;
import com.huawei.smarthome.service.base.db.DatabaseHelper;
import com.huawei.smarthome.service.device.util.DeviceProfileHelper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class LoginApiTest extends CloudTest {

    /**
     * Returns the status extra of the latest broadcast, or -1 if that extra is absent; callers
     * check the list is non-empty first, since an empty list throws.
     */
    private static int lastStatus(List<Intent> intents) {
        return intents.get(intents.size() - 1).getIntExtra(LoginApi.PARAM_LOGIN_STATUS, -1);
    }

    @Test
    public void loginEndsAfterTheHomeQueryWithConnected() throws Exception {
        String account = newAccount();
        List<Intent> statuses = receive(LoginApi.EVENT_LOGIN_STATUS_CHANGED);
        login(account);
        // The wait ends once the latest broadcast is connected, and the first broadcast is then
        // expected to have been connecting.
        idleUntil(() -> !statuses.isEmpty() && lastStatus(statuses) == LoginApi.LOGIN_STATUS_CONNECTED);
        assertEquals(LoginApi.LOGIN_STATUS_CONNECTING, statuses.get(0).getIntExtra(LoginApi.PARAM_LOGIN_STATUS, -1));
        assertEquals(LoginApi.LOGIN_STATUS_CONNECTED, InnerLoginApi.getLoginStatus());
        assertEquals(account, InnerLoginApi.getLoginToken().getAccount());
        // Once connected, the local database's home table holds the stub home's id.
        assertEquals(cloud.accounts.homeOf(account).homeId, (int) android.database.DatabaseUtils.longForQuery(
                DatabaseHelper.getDatabase(), "SELECT homeId FROM home", null));

        String homeless = newAccount();
        // An account whose home was removed in the stub is still expected to end with a connected
        // status.
        cloud.accounts.homes.remove(cloud.accounts.homeOf(homeless).homeId);
        statuses.clear();
        login(homeless);
        idleUntil(() -> !statuses.isEmpty() && lastStatus(statuses) == LoginApi.LOGIN_STATUS_CONNECTED);
    }

    @Test
    public void loginRefusals() throws Exception {
        String account = newAccount();
        Result<Class<Void>> wrongPassword = new Result<>();
        LoginApi.login(account, "wrong", wrongPassword);
        // A wrong password is refused in the callback with the auth-failed code.
        assertEquals(LoginApi.ERROR_CODE_LOGIN_AUTH_FAILED, (int) wrongPassword.await().error);

        // The account is deactivated in the stub before the next login, which is refused and
        // leaves the status disconnected.
        cloud.accounts.accounts.get(account).active = false;
        Result<Class<Void>> inactive = new Result<>();
        LoginApi.login(account, PASSWORD, inactive);
        assertEquals(LoginApi.ERROR_CODE_LOGIN_ACCOUNT_INACTIVE, (int) inactive.await().error);
        assertEquals(LoginApi.LOGIN_STATUS_DISCONNECTED, InnerLoginApi.getLoginStatus());
    }

    @Test
    public void loginConfirmsThePendingInvitationOfTheAccount() throws Exception {
        String owner = newAccount();
        String invited = newAccount();
        Accounts.Member member = cloud.accounts.invite(owner, invited);
        login(invited);
        // Logging in as the invited account changes the stub member's confirm status to 0.
        assertEquals(0, member.confirmStatus);
    }

    @Test
    public void loginWithThePictureVerifyCode() throws Exception {
        String account = newAccount();
        Result<Bitmap> picture = new Result<>();
        LoginApi.getVerifyCodeForLogin(picture);
        // The picture arrives as a Bitmap 90 pixels wide; fetching it also sets the cookie used
        // below to find the stub's code.
        assertEquals(90, picture.await().value.getWidth());

        Intent intent = new Intent();
        intent.putExtra(LoginApi.LOGIN_EXTENDING_PARAM_VERIFY_CODE,
                cloud.accounts.verifyCodes.get(LoginApi.getLoginVerifyCodeCookie()));
        Result<Class<Void>> result = new Result<>();
        LoginApi.login(account, PASSWORD, intent, result);
        assertEquals(Void.TYPE, result.await().value);
    }

    @Test
    public void wrongVerifyCodeIsRefused() throws Exception {
        String account = newAccount();
        LoginApi.getVerifyCodeForLogin(new Result<Bitmap>());
        idleUntil(() -> !LoginApi.getLoginVerifyCodeCookie().isEmpty());
        String code = cloud.accounts.verifyCodes.get(LoginApi.getLoginVerifyCodeCookie());
        Intent intent = new Intent();
        // Picks a code that cannot match: "1111" if the stub's code is "0000", otherwise "0000".
        intent.putExtra(LoginApi.LOGIN_EXTENDING_PARAM_VERIFY_CODE, code.equals("0000") ? "1111" : "0000");
        Result<Class<Void>> result = new Result<>();
        LoginApi.login(account, PASSWORD, intent, result);
        assertEquals(LoginApi.ERROR_CODE_LOGIN_INVALID_VERIFY_CODE, (int) result.await().error);
    }

    @Test
    public void deviceLoginWithItsSecretConfirmsTheDeviceUser() throws Exception {
        String owner = newAccount();
        cloud.accounts.addDevice("Lock-Door-9F", owner);
        Result<Class<Void>> result = new Result<>();
        // The single-argument login takes a device name; the stub lists its member under the
        // lower-cased name, and the confirmation arrives asynchronously.
        LoginApi.login("Lock-Door-9F", result);
        assertEquals("error " + result.await().error, Void.TYPE, result.value);
        Accounts.Member device = cloud.accounts.members("lock-door-9f").get(0);
        idleUntil(() -> device.confirmStatus == 0);
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        String account = newAccount();
        login(account);
        // The receiver is registered after login, so only the logout's broadcasts are collected.
        List<Intent> statuses = receive(LoginApi.EVENT_LOGIN_STATUS_CHANGED);
        Result<Class<Void>> result = new Result<>();
        LoginApi.logout(result);
        assertEquals(Void.TYPE, result.await().value);
        idleUntil(() -> !statuses.isEmpty());
        assertEquals(LoginApi.LOGIN_STATUS_DISCONNECTED, lastStatus(statuses));
        assertTrue(!cloud.isSession(account));
        assertNull(InnerLoginApi.getLoginToken());
    }

    @Test
    public void pushedStatusAndForcedLogoutReachTheApp() throws Exception {
        String account = newAccount();
        login(account);
        List<Intent> statuses = receive(LoginApi.EVENT_LOGIN_STATUS_CHANGED);
        JSONObject status = new JSONObject();
        status.put("status", LoginApi.LOGIN_STATUS_CONNECTING);
        // A pushed connecting status is rebroadcast as is. A later forceLogout push is expected to
        // produce a disconnected broadcast whose reason is the force-logout code.
        cloud.push(account, "loginStatus", status);
        idleUntil(() -> !statuses.isEmpty());
        assertEquals(LoginApi.LOGIN_STATUS_CONNECTING, lastStatus(statuses));

        cloud.push(account, "forceLogout", new JSONObject());
        idleUntil(() -> statuses.get(statuses.size() - 1).getIntExtra(LoginApi.PARAM_LOGIN_REASON, 0)
                == LoginApi.ERROR_CODE_LOGIN_FORCE_LOGOUT);
        assertEquals(LoginApi.LOGIN_STATUS_DISCONNECTED, lastStatus(statuses));
        assertEquals(LoginApi.LOGIN_STATUS_DISCONNECTED, InnerLoginApi.getLoginStatus());
    }

    @Test
    public void connectedArmsTheKeepAliveAndTheAppStateReport() throws Exception {
        String account = newAccount();
        login(account);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        idleUntil(() -> null != alarms.peekNextScheduledAlarm());
        // The keep-alive alarm repeats every 4 × 60 × 1000 = 240000 ms, four minutes.
        assertEquals(4 * 60 * 1000, alarms.peekNextScheduledAlarm().getIntervalMs());
        // The alarm's PendingIntent is fired by hand and the main looper idled, which runs one
        // keep-alive that the stub records for the account.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> cloud.accounts.keepAlives.containsKey(account));

        // Advancing the main looper's clock by 30 seconds lets the app-state report reach the
        // stub.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        idleUntil(() -> cloud.accounts.appStates.containsKey(account));

        // After destroy the app-state check no longer runs.
        LoginApi.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // LoginApi is initialised again after destroy so it is usable once this test ends.
        LoginApi.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void initDatabaseOpensTheAccountsStoreAndLoadsTheProfile() {
        // Surrounding spaces are trimmed and the account lower-cased before its MD5 names the file
        // smarthome_<md5>.db. The device profile is loaded as well, so the Camera capability
        // service is found.
        LoginApi.initDatabase(" Someone@Example.com ");
        assertTrue(DatabaseHelper.getDatabase().getPath().endsWith(
                "smarthome_" + com.huawei.smarthome.service.base.utils.MD5Util.getMD5("someone@example.com") + ".db"));
        assertNotNull(DeviceProfileHelper.getInstance().getCapabilityService("Camera"));
    }
}
