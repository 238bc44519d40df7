/*
 * Exercises InnerUserApi after a login to the stub cloud. It covers the current user's profile,
 * the cloud storage query and its locally kept copy, and invite users saved to and read from the
 * local database. It also covers provisioning, queried both before and after the stub pushes a
 * change that the SDK rebroadcasts to the app, plus account normalising and two app notifications.
 * Callback results are read through Result.await. Pushed or reported changes arrive off the test
 * thread, so they are waited for with idleUntil.
 */
package com.huawei.iot.smarthome.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.huawei.smarthome.service.base.db.bean.Provisioning;
import com.huawei.smarthome.service.user.bean.SimpleInviteUser;

import java.util.List;

import org.junit.Test;

public class InnerUserApiTest extends CloudTest {

    @Test
    public void queryCurrentUserInfo() throws Exception {
        String account = newAccount();
        login(account);
        Result<SimpleInviteUser> result = new Result<>();
        InnerUserApi.queryCurrentUserInfo(result);
        assertEquals(account, result.await().value.getPhone());
        // The freshly created account owns its home, so the role is "owner" and the phone field
        // carries the account string.
        assertEquals("owner", result.value.getRoleType());
    }

    @Test
    public void cloudStorageIsQueriedAndKept() throws Exception {
        String account = newAccount();
        // 19L << 29 is 19 × 536870912 = 10200547328 bytes, set in the stub before login so the
        // storage query reports it.
        cloud.accounts.homeOf(account).usedBytes = 19L << 29;
        login(account);
        Result<CloudStorageInfo> result = new Result<>();
        InnerUserApi.getCloudStorage(result);
        // The consumed level is computed from the used bytes; the test expects level 2 for about
        // 9.5 GB.
        assertEquals(CloudStorageInfo.CONSUMED_LEVEL_2, result.await().value.getConsumedLevel());
        assertEquals(19L << 29, result.value.getSpaceSizeByte());
        // The kept copy is read without a callback and formats the size in GB with two decimals:
        // 10200547328 / 1073741824 = 9.5, shown as "9.50GB".
        assertEquals("9.50GB", InnerUserApi.getCloudStorageLocal().getSpaceSize());
    }

    @Test
    public void inviteUsersAreSavedToAndReadFromTheDatabase() throws Exception {
        login(newAccount());
        UserApi.User user = new UserApi.User();
        user.setId(7);
        user.setUserId("friend@example.com");
        user.setLocalDisplayName("Best friend");
        // The id, user id and display name are each expected to survive the write and read back
        // through the database unchanged.
        InnerUserApi.saveInviteUsersToDB(user);
        List<UserApi.User> users = InnerUserApi.getInviteUsersFromDB();
        assertEquals(1, users.size());
        assertEquals("friend@example.com", users.get(0).getUserId());
        assertEquals("Best friend", users.get(0).getLocalDisplayName());
        assertEquals(7, users.get(0).getId());
    }

    @Test
    public void provisioningIsQueriedAndPushedChangesReachTheApp() throws Exception {
        String account = newAccount();
        login(account);
        Result<Provisioning> none = new Result<>();
        InnerUserApi.queryProvisioning(none);
        // With no provisioning set, the query succeeds with a null value rather than an error
        // code.
        assertNull(none.await().value);

        List<Intent> changes = receive(InnerUserApi.EVENT_PROVISIONING_SERVICE_CHANGED);
        JSONObject provisioning = new JSONObject();
        provisioning.put("id", 3);
        provisioning.put("name", "Installer");
        // Setting provisioning in the stub pushes it to the SDK, which is expected to broadcast an
        // ADDED change carrying the Provisioning as a serializable extra.
        cloud.accounts.setProvisioning(account, provisioning);
        idleUntil(() -> !changes.isEmpty());
        assertEquals(InnerUserApi.PROVISIONING_SERVICE_ADDED,
                changes.get(0).getStringExtra(InnerUserApi.PARAM_PROVISIONING_SERVICE_TYPE));
        assertEquals("Installer",
                ((Provisioning) changes.get(0).getSerializableExtra(InnerUserApi.PARAM_PROVISIONING_SERVICE)).getName());
        // The pushed value is also kept locally, so the synchronous lookup returns it without a
        // query.
        assertEquals("Installer", InnerUserApi.queryCurrentHomeProvisioning().getName());

        Result<Provisioning> queried = new Result<>();
        InnerUserApi.queryProvisioning(queried);
        assertEquals(3, queried.await().value.getId());
    }

    @Test
    public void accountAndAppNotifications() throws Exception {
        // Surrounding spaces are trimmed and the account is lower-cased.
        assertEquals("mixed@example.com", InnerUserApi.getAdjustedAccount(" Mixed@Example.com "));
        String account = newAccount();
        login(account);
        InnerUserApi.notifyAppFreeLoginId();
        InnerUserApi.notifyAppState(InnerUserApi.APP_STATE_BACKGROUND);
        // Both calls reach the stub asynchronously; the stub stores the state as an Integer, so it
        // is compared through Integer.valueOf rather than with ==.
        idleUntil(() -> cloud.accounts.freeLogins.contains(account)
                && Integer.valueOf(InnerUserApi.APP_STATE_BACKGROUND).equals(cloud.accounts.appStates.get(account)));
    }
}
