package com.huawei.iot.smarthome.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.smarthome.service.base.utils.FileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LogApiTest extends CloudTest {

    private static String logText() throws Exception {
        File log = new File(FileUtil.getWorkDir(RuntimeEnvironment.getApplication()), "logs/sdk.log");
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void everyOverloadWritesToTheLogFileWithFilteredValuesMasked() throws Exception {
        LogApi.i("TagI", "device id=12345678 done");
        LogApi.w("TagW", "{\"name\":\"Kitchen\",\"mac\":\"aa:bb:cc:dd:ee:ff\"}");
        LogApi.d("TagD", "plain");
        LogApi.e("TagE", "token oken:abcdefghijkl");
        InnerLogApi.e("TagT", new IllegalStateException("boom"));
        InnerLogApi.e("TagMT", "failed", new IllegalArgumentException("bad"));
        InnerLogApi.i("TagII", "sub", "inner info");
        InnerLogApi.w("TagIW", "sub", "inner warn");
        InnerLogApi.d("TagID", "sub", "inner debug");
        InnerLogApi.e("TagIE", "sub", "inner error");
        InnerLogApi.e("TagIET", "sub", "inner throw", new RuntimeException("deep"));

        String log = logText();
        assertTrue(log, log.contains("I/TagI: device id=12****** done"));
        assertTrue(log, log.contains("W/TagW: {\"name\":\"K*****n\",\"mac\":\"aa********d:ee:ff\"}"));
        assertTrue(log, log.contains("D/TagD: plain"));
        assertTrue(log, log.contains("E/TagE: token oken:ab********kl"));
        assertTrue(log, log.contains("E/TagT: java.lang.IllegalStateException: boom"));
        assertTrue(log, log.contains("E/TagMT: failed\njava.lang.IllegalArgumentException: bad"));
        assertTrue(log, log.contains("I/TagII: [sub] inner info"));
        assertTrue(log, log.contains("W/TagIW: [sub] inner warn"));
        assertTrue(log, log.contains("D/TagID: [sub] inner debug"));
        assertTrue(log, log.contains("E/TagIE: [sub] inner error"));
        assertTrue(log, log.contains("E/TagIET: [sub] inner throw\njava.lang.RuntimeException: deep"));
    }

    @Test
    public void uploadLogBeforeLoginEndsWithUserOffline() throws Exception {
        int[] error = {-1};
        LogApi.uploadLog(new LogApi.UploadLogListener() {
            @Override
            public void onProgress(int currentProgress) {
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int errorCode) {
                error[0] = errorCode;
            }
        });
        idleUntil(() -> error[0] >= 0);
        assertEquals(LogApi.UploadLogListener.ERROR_USER_OFFLINE, error[0]);
    }
}
