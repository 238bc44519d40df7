/*
 * Covers InnerLoginApi against the stub cloud: the login token query, a login without a listener
 * and its cancellation, the home query with and without a home, and copying the log folder to
 * external storage. The token test first fetches the picture verify code through LoginApi, whose
 * cookie is the key for the code stored in the stub. It then passes that code in an Intent extra.
 * The query is then repeated without an Intent. After the session tests, the SDK's login status is
 * compared with whether the stub still holds a session for the account.
 */
package com.huawei.iot.smarthome.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import com.huawei.smarthome.service.base.utils.FileUtil;

import java.io.File;

import org.junit.Test;

public class InnerLoginApiTest extends CloudTest {

    @Test
    public void queryLoginTokenWithTheVerifyCode() throws Exception {
        String account = newAccount();
        LoginApi.getVerifyCodeForLogin(new Result<Bitmap>());
        // The cookie is set asynchronously, and the stub's code can only be looked up once the
        // cookie is non-empty.
        idleUntil(() -> !LoginApi.getLoginVerifyCodeCookie().isEmpty());
        Intent intent = new Intent();
        intent.putExtra(LoginApi.LOGIN_EXTENDING_PARAM_VERIFY_CODE,
                cloud.accounts.verifyCodes.get(LoginApi.getLoginVerifyCodeCookie()));
        Result<LoginToken> result = new Result<>();
        InnerLoginApi.queryLoginToken(account, PASSWORD, intent, result);
        assertEquals(account, result.await().value.getAccount());
        // Querying a token returns it in the callback without storing one, so getLoginToken stays
        // null afterwards.
        assertNull(InnerLoginApi.getLoginToken());

        Result<LoginToken> again = new Result<>();
        InnerLoginApi.queryLoginToken(account, PASSWORD, null, again);
        // The error code goes into the failure message, so a refused second query shows why.
        assertEquals("error " + again.await().error, account, again.value.getAccount());
    }

    @Test
    public void loginWithoutListenerThenCancelLogin() throws Exception {
        String account = newAccount();
        InnerLoginApi.login(account, PASSWORD);
        assertEquals(LoginApi.LOGIN_STATUS_CONNECTED, InnerLoginApi.getLoginStatus());
        assertTrue(cloud.isSession(account));

        InnerLoginApi.cancelLogin();
        // Cancelling clears the token asynchronously, so the test idles before it checks that the
        // stub has dropped the session.
        idleUntil(() -> null == InnerLoginApi.getLoginToken());
        assertFalse(cloud.isSession(account));
    }

    @Test
    public void queryHomeInfoNeedsAHome() throws Exception {
        String account = newAccount();
        login(account);
        Result<Class<Void>> result = new Result<>();
        InnerLoginApi.queryHomeInfo(result);
        assertEquals(Void.TYPE, result.await().value);

        // Removing the home from the stub makes the same query end with the error code asserted
        // below instead of Void.TYPE.
        cloud.accounts.homes.remove(cloud.accounts.homeOf(account).homeId);
        Result<Class<Void>> noHome = new Result<>();
        InnerLoginApi.queryHomeInfo(noHome);
        assertEquals(108401, (int) noHome.await().error);
    }

    @Test
    public void copyLog2SDCardCopiesTheLogFolder() {
        LogApi.i("Copy", "to the card");
        InnerLoginApi.copyLog2SDCard();
        // The LogApi.i call above ensures sdk.log exists, and the copy is expected to keep the
        // logs/sdk.log layout under the external work dir.
        assertTrue(new File(FileUtil.getExternalWorkDir(), "logs/sdk.log").isFile());
    }
}
