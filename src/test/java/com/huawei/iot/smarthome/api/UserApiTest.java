/*
 * Drives the user calls against the accounts of the test cloud and checks both the Result answers
 * and the accounts, members and codes the cloud keeps. One test each covers registration, password
 * recovery, password change, personal info, invitations and pushed member changes. Each test makes
 * its own accounts with newAccount and logs in as needed, and then reads the cloud's maps directly
 * to confirm what the calls changed.
 */
package com.huawei.iot.smarthome.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cloudstub.Accounts;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class UserApiTest extends CloudTest {

    /**
     * Registers with the shared PASSWORD and the name Ann and waits for the answer.
     */
    private static Result<Class<Void>> register(String account, Intent intent) throws InterruptedException {
        Result<Class<Void>> result = new Result<>();
        UserApi.registerUser(account, "Ann", intent, PASSWORD, result);
        return result.await();
    }

    @Test
    public void registerUserWithAndWithoutEmail() throws Exception {
        Intent intent = new Intent();
        // The email is passed as an intent extra under USER_EXTENDING_PARAM_EMAIL.
        intent.putExtra(UserApi.USER_EXTENDING_PARAM_EMAIL, "ann@example.com");
        assertEquals(Void.TYPE, register("Ann@Example.com", intent).value);
        assertEquals("ann@example.com", cloud.accounts.accounts.get("ann@example.com").email);
        login("ann@example.com");

        // Without an intent no email is stored, while the name Ann still is.
        assertEquals(Void.TYPE, register("bob@example.com", null).value);
        assertNull(cloud.accounts.accounts.get("bob@example.com").email);
        assertEquals("Ann", cloud.accounts.accounts.get("bob@example.com").name);

        assertEquals(UserApi.ERROR_CODE_USER_ACCOUNT_NAME_AND_EMAIL_OCCUPIED, (int) register("bob@example.com", null).error);
    }

    @Test
    public void recoverThePasswordWithTheSmsCode() throws Exception {
        String account = newAccount();
        Result<Class<Void>> sent = new Result<>();
        UserApi.getVerifyCodeForRecoveryPassword(account, sent);
        assertEquals(Void.TYPE, sent.await().value);
        // The cloud keeps the six-digit recovery code in its sms map, so the test reads it from
        // there.
        String code = cloud.accounts.sms.get(account);

        Result<Class<Void>> wrong = new Result<>();
        // The wrong code always differs from the real one: 111111 when the real one is 000000,
        // otherwise 000000.
        UserApi.validateRecoveryPasswordVerifyCode(account, code.equals("000000") ? "111111" : "000000", wrong);
        assertEquals(UserApi.ERROR_CODE_USER_RESET_PASSWORD_INVALID_VERIFY_CODE, (int) wrong.await().error);
        Result<Class<Void>> valid = new Result<>();
        UserApi.validateRecoveryPasswordVerifyCode(account, code, valid);
        assertEquals(Void.TYPE, valid.await().value);

        Result<Class<Void>> reset = new Result<>();
        // The reset needs the same code, and the cloud drops it once the password is changed.
        UserApi.resetPassword(account, "Renewed-456", code, reset);
        assertEquals(Void.TYPE, reset.await().value);
        Result<Class<Void>> loggedIn = new Result<>();
        // Logging in with the new password proves that the reset took effect.
        LoginApi.login(account, "Renewed-456", loggedIn);
        assertEquals(Void.TYPE, loggedIn.await().value);
    }

    @Test
    public void modifyPasswordChecksTheOldOneAndTheRules() throws Exception {
        String account = newAccount();
        login(account);
        Result<Class<Void>> wrongOld = new Result<>();
        // A wrong old password gives the auth-failed code of LoginApi.
        UserApi.modifyPassword(account, "not-it-at-all", "Changed-789", wrongOld);
        assertEquals(LoginApi.ERROR_CODE_LOGIN_AUTH_FAILED, (int) wrongOld.await().error);
        Result<Class<Void>> tooShort = new Result<>();
        // short has 5 characters, under the cloud's minimum of 8, so it fails as too short.
        UserApi.modifyPassword(account, PASSWORD, "short", tooShort);
        assertEquals(UserApi.ERROR_CODE_USER_PASSWORD_TOO_SHORT, (int) tooShort.await().error);
        Result<Class<Void>> changed = new Result<>();
        UserApi.modifyPassword(account, PASSWORD, "Changed-789", changed);
        assertEquals(Void.TYPE, changed.await().value);
        assertEquals("Changed-789", cloud.accounts.accounts.get(account).password);
    }

    @Test
    public void setMyInfoThenQueryMyInfo() throws Exception {
        String account = newAccount();
        login(account);
        Result<HashMap<String, String>> empty = new Result<>();
        // An empty account is refused with 5, read without await, so the error is set before
        // queryMyInfo returns.
        UserApi.queryMyInfo("", empty);
        assertEquals(5, (int) empty.error);

        HashMap<String, String> info = new HashMap<>();
        info.put(UserApi.USER_EXTENDING_PARAM_USER_NAME, "Carla");
        info.put(UserApi.USER_EXTENDING_PARAM_EMAIL, "carla@example.com");
        Result<Class<Void>> set = new Result<>();
        UserApi.setMyInfo(info, set);
        assertEquals(Void.TYPE, set.await().value);
        Result<HashMap<String, String>> query = new Result<>();
        // The account is passed in upper case and still gives the info: the cloud's current-user
        // route answers for the session's account, not for the argument.
        UserApi.queryMyInfo(account.toUpperCase(), query);
        assertEquals(info, query.await().value);

        // The cloud's info route keeps the email when the body carries only a name; this call is
        // not awaited, so the test waits on the stored name instead.
        HashMap<String, String> nameOnly = new HashMap<>();
        nameOnly.put(UserApi.USER_EXTENDING_PARAM_USER_NAME, "Carla B");
        UserApi.setMyInfo(nameOnly, new Result<>());
        info.put(UserApi.USER_EXTENDING_PARAM_USER_NAME, "Carla B");
        idleUntil(() -> "Carla B".equals(cloud.accounts.accounts.get(account).name));
        Result<HashMap<String, String>> kept = new Result<>();
        UserApi.queryMyInfo(account, kept);
        assertEquals(info, kept.await().value);
    }

    @Test
    public void inviteMembersAndListThem() throws Exception {
        String owner = newAccount();
        String invited = newAccount();
        login(owner);
        Result<Class<Void>> invite = new Result<>();
        UserApi.inviteUser(invited, "Dora", invite);
        assertEquals(Void.TYPE, invite.await().value);
        Result<String> code = new Result<>();
        // Inviting an unregistered account returns an eight-digit code, in line with the cloud's
        // %08d format.
        InnerUserApi.inviteUserToHome("newcomer@example.com", "Eve", code);
        assertTrue(code.await().value.matches("\\d{8}"));
        Result<Object> newCode = new Result<>();
        // The new code replaces the member's stored code, so exactly one kept invitation code
        // equals it.
        InnerUserApi.requestNewInviteCode("newcomer@example.com", newCode);
        assertEquals(cloud.accounts.inviteCodes.values().stream().filter(newCode.await().value::equals).count(), 1);
        Result<String> self = new Result<>();
        // Inviting oneself fails with 201904, the cloud's code for inviting oneself.
        InnerUserApi.inviteUserToHome(owner, "Me", self);
        assertEquals(201904, (int) self.await().error);

        Result<List<UserApi.User>> users = new Result<>();
        InnerUserApi.queryUserInviteInfo(users);
        assertEquals(3, users.await().value.size());
        UserApi.User dora = users.value.get(1);
        assertEquals(invited, dora.getUserId());
        assertEquals(1, dora.getConfirmStatus());
    }

    @Test
    public void acceptAndRefuseInvitations() throws Exception {
        String owner = newAccount();
        String invited = newAccount();
        login(invited);
        // The pending member is added straight into the owner's home, without the invite route.
        Accounts.Member member = cloud.accounts.invite(owner, invited);
        Result<Class<Void>> accept = new Result<>();
        // The invite id is the member's user id as a string; the cloud's confirm route also
        // accepts the account itself.
        UserApi.acceptInvitation(String.valueOf(member.userId), accept);
        assertEquals(Void.TYPE, accept.await().value);
        // The cloud changes this same Member object, so its confirmStatus reads 0 after
        // acceptance.
        assertEquals(0, member.confirmStatus);

        String other = newAccount();
        cloud.accounts.invite(other, invited);
        Result<Class<Void>> refuse = new Result<>();
        // The refusal removes every pending membership of the logged-in account, which leaves the
        // other home with only its owner.
        UserApi.refuseInvitation(refuse);
        assertEquals(Void.TYPE, refuse.await().value);
        assertEquals(1, cloud.accounts.homeOf(other).members.size());
        Result<Class<Void>> again = new Result<>();
        // With nothing left pending, a second refusal gets 200251, the cloud's no-invitation code,
        // passed through unchanged.
        UserApi.refuseInvitation(again);
        assertEquals(200251, (int) again.await().error);
    }

    @Test
    public void pushedMemberChangesReachTheApp() throws Exception {
        String owner = newAccount();
        String member = newAccount();
        cloud.accounts.invite(owner, member);
        login(owner);
        List<Intent> inactive = receive(UserApi.EVENT_USER_INACTIVE);
        List<Intent> deleted = receive(UserApi.EVENT_USER_DELETED);
        // deactivate pushes a userUpdated notice to the members of every home the account is in,
        // and the app turns it into EVENT_USER_INACTIVE with the account as PARAM_USER_ID.
        cloud.accounts.deactivate(member);
        idleUntil(() -> !inactive.isEmpty());
        assertEquals(member, inactive.get(0).getStringExtra(UserApi.PARAM_USER_ID));

        // deleteMember pushes userDeleted with roleType member, which arrives as
        // EVENT_USER_DELETED carrying both the account and the role.
        cloud.accounts.deleteMember(owner, member);
        idleUntil(() -> !deleted.isEmpty());
        assertEquals(member, deleted.get(0).getStringExtra(UserApi.PARAM_USER_ID));
        assertEquals("member", deleted.get(0).getStringExtra(UserApi.PARAM_USER_ROLE_TYPE));
    }
}
