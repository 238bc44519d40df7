/*
 * Checks the state and task running of SysApi: the stored context, the configuration keys that set
 * the server address read by NetSettingManager, the operation timeout, and how task results and
 * errors reach a Result listener. Task bodies run away from the main looper, while their callbacks
 * only arrive when Robolectric's main looper is idled. For that reason the tests sleep for the
 * worker and then call idle or idleFor, which decides exactly when a callback may arrive.
 */
package com.huawei.iot.smarthome.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cloudstub.CloudStub;

import com.huawei.smarthome.service.base.frame.asyncoperate.LostConnectionToServerError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.utils.HttpUtil;
import com.huawei.smarthome.service.base.utils.NetSettingManager;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SysApiTest extends CloudTest {

    @Test
    public void initTakesTheFirstContextAndIgnoresNull() {
        Application app = RuntimeEnvironment.getApplication();
        // destroy first clears any context left over from an earlier test.
        SysApi.destroy();
        // init ignores null and then keeps the first context it gets, so the second Application
        // does not replace app.
        SysApi.init(null);
        assertNull(SysApi.mContext);
        SysApi.init(app);
        SysApi.init(new Application());
        assertSame(app, SysApi.mContext);
        SysApi.destroy();
        assertNull(SysApi.mContext);
    }

    @Test
    public void destroyDropsTheCallbacksOfRunningTasks() throws InterruptedException {
        Result<Object> result = new Result<>();
        SysApi.startSimpleTask(new TaskInfoEntity(() -> "answer"), result);
        // destroy is called right after the start; even after the task has had time to finish and
        // the looper has run for 30 seconds, the listener must never have been called.
        SysApi.destroy();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, result.calls);
    }

    @Test
    public void naServerBecomesTheBasePathOnceIpAndPortAreSet() {
        SysApi.setConfig(SysApi.SYS_CFG_NA_SERVER_PORT, null);
        String basePath = NetSettingManager.getInstance().getBasePath();
        SysApi.setConfig(SysApi.SYS_CFG_NA_SERVER_IP, "127.0.0.2");
        assertEquals(basePath, NetSettingManager.getInstance().getBasePath());
        SysApi.setConfig(SysApi.SYS_CFG_NA_SERVER_PORT, "8443");
        assertEquals("https://127.0.0.2:8443", NetSettingManager.getInstance().getBasePath());
        assertEquals("https://127.0.0.2:8443", NetSettingManager.getInstance().getLogPath());
        assertEquals("127.0.0.2", SysApi.getConfig(SysApi.SYS_CFG_NA_SERVER_IP));

        SysApi.setConfig(SysApi.SYS_CFG_MQTT_SERVER_IP, "127.0.0.3");
        SysApi.setConfig(SysApi.SYS_CFG_MQTT_SERVER_PORT, "1883");
        assertEquals("127.0.0.3", SysApi.getConfig(SysApi.SYS_CFG_MQTT_SERVER_IP));
        assertEquals("1883", SysApi.getConfig(SysApi.SYS_CFG_MQTT_SERVER_PORT));
        // Keys outside the named constants are stored and read back as well.
        SysApi.setConfig("any key", "kept");
        assertEquals("kept", SysApi.getConfig("any key"));
    }

    @Test
    public void operationTimeoutEndsATaskWithOnTimeoutAndDropsTheLateResult() throws InterruptedException {
        // A value of 1 is a one-second limit: after 999 ms no callback has come, and after 1001 ms
        // onTimeout has fired.
        SysApi.setConfig(SysApi.SYS_CFG_OPERATION_TIMEOUT_TIME, "1");
        CountDownLatch answer = new CountDownLatch(1);
        Result<Class<Void>> result = new Result<>();
        // The task blocks on the latch, so it cannot answer before the timeout.
        SysApi.startVoidTask(new TaskInfoEntity(() -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return null;
        }), result);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, result.calls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
        assertTrue(result.timeout);
        // Releasing the task after the timeout must not add a second callback, so calls stays at
        // 1.
        answer.countDown();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, result.calls);
    }

    @Test
    public void taskErrorsReachTheListenerAsSdkCodes() throws InterruptedException {
        // A null entity ends with error 6, a TaskError passes its own code 200208 through, and a
        // lost connection becomes 3.
        assertEquals(6, (int) run(null).await().error);
        assertEquals(200208, (int) run(new TaskInfoEntity(() -> {
            throw new TaskError(200208, "wrong password");
        })).await().error);
        assertEquals(3, (int) run(new TaskInfoEntity(() -> {
            throw new LostConnectionToServerError();
        })).await().error);
    }

    /**
     * Starts a void task without waiting, so the caller chains await onto the returned Result.
     */
    private static Result<Class<Void>> run(TaskInfoEntity entity) {
        Result<Class<Void>> result = new Result<>();
        SysApi.startVoidTask(entity, result);
        return result;
    }

    @Test
    public void pinnedCertificateReachesTheCloudAndRefusesAnotherServer() throws Exception {
        // Before the port points anywhere else, a request to /file fails with a TaskError carrying
        // code 3.
        try {
            HttpUtil.request("POST", "/file", null);
            fail();
        } catch (TaskError e) {
            assertEquals(3, e.getErrorCode());
        }

        // A second server started with another keystore, src/test/other.jks; pointing the server
        // port at it makes the request fail with a message about an incorrect certificate, so the
        // client refuses a server whose certificate differs from the one it expects.
        CloudStub other = new CloudStub();
        other.start("src/test/other.jks");
        try {
            SysApi.setConfig(SysApi.SYS_CFG_NA_SERVER_PORT, String.valueOf(other.getPort()));
            HttpUtil.request("POST", "/file", null);
            fail();
        } catch (LostConnectionToServerError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Certificate is incorrect"));
        } finally {
            // The server is stopped in finally, so its port is released even when an assertion
            // fails.
            other.stop();
        }
    }
}
