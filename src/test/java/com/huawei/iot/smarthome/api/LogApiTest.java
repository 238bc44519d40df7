/*
 * Checks the SDK's log file and log upload. The first test writes through every LogApi and
 * InnerLogApi overload, then reads logs/sdk.log from the work dir. It expects lines of the form
 * "level/tag: message", a "[sub]" prefix on inner messages and throwable text on the following
 * line. It also expects certain values to be partly masked with asterisks. The upload tests call
 * LogApi.uploadLog with a listener that records each callback as text, and wait for a final
 * non-numeric entry. They then inspect either the zip the stub received or the offline error given
 * before login.
 */
package com.huawei.iot.smarthome.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.smarthome.service.base.utils.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LogApiTest extends CloudTest {

    private static String logText() throws Exception {
        // The whole log is read as UTF-8 so each assertion can search for a complete expected
        // line.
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
        // The value 12345678 keeps its first two characters, and the remaining six become
        // asterisks.
        assertTrue(log, log.contains("I/TagI: device id=12****** done"));
        // Inside JSON, "Kitchen" keeps its first and last letters with five asterisks between. The
        // 17-character mac keeps "aa", then eight asterisks, then its last seven characters, 2 + 8
        // + 7 = 17.
        assertTrue(log, log.contains("W/TagW: {\"name\":\"K*****n\",\"mac\":\"aa********d:ee:ff\"}"));
        assertTrue(log, log.contains("D/TagD: plain"));
        // The 12-character value after "oken:" keeps two characters at each end, with eight
        // asterisks in between.
        assertTrue(log, log.contains("E/TagE: token oken:ab********kl"));
        assertTrue(log, log.contains("E/TagT: java.lang.IllegalStateException: boom"));
        // With both a message and a throwable, the throwable's text follows the message on a new
        // line.
        assertTrue(log, log.contains("E/TagMT: failed\njava.lang.IllegalArgumentException: bad"));
        assertTrue(log, log.contains("I/TagII: [sub] inner info"));
        assertTrue(log, log.contains("W/TagIW: [sub] inner warn"));
        assertTrue(log, log.contains("D/TagID: [sub] inner debug"));
        assertTrue(log, log.contains("E/TagIE: [sub] inner error"));
        assertTrue(log, log.contains("E/TagIET: [sub] inner throw\njava.lang.RuntimeException: deep"));
    }

    /** Records the upload's callbacks: progress values, then "success" or the error code. */
    private static List<String> upload() throws InterruptedException {
        List<String> calls = new ArrayList<>();
        LogApi.uploadLog(recorder(calls));
        // Progress entries are all digits, so a last entry that does not match \d+ means success
        // or an error has been recorded and the upload is over.
        idleUntil(() -> !calls.isEmpty() && !calls.get(calls.size() - 1).matches("\\d+"));
        return calls;
    }

    private static LogApi.UploadLogListener recorder(List<String> calls) {
        return new LogApi.UploadLogListener() {
            @Override
            public void onProgress(int currentProgress) {
                calls.add(String.valueOf(currentProgress));
            }

            @Override
            public void onSuccess() {
                calls.add("success");
            }

            @Override
            public void onError(int errorCode) {
                calls.add("error " + errorCode);
            }
        };
    }

    @Test
    public void uploadLogZipsTheLogFolderAndUploadsIt() throws Exception {
        String account = newAccount();
        login(account);
        LogApi.i("Upload", "line to upload");
        List<String> calls = upload();
        // The entry just before "success" is the final progress value, 100.
        assertEquals("100", calls.get(calls.size() - 2));
        assertEquals("success", calls.get(calls.size() - 1));
        byte[] zip = cloud.uploads.values().iterator().next();
        try (ZipInputStream input = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // The first zip entry is sdk.log inside a folder named after the logged-in account.
            assertEquals(account + "/sdk.log", input.getNextEntry().getName());
        }
    }

    @Test
    public void uploadLogBeforeLoginEndsWithUserOffline() throws Exception {
        assertEquals(Collections.singletonList("error " + LogApi.UploadLogListener.ERROR_USER_OFFLINE), upload());

        // A second upload started before the first has reported replaces its listener: the new one
        // hears one result.
        List<String> calls = new ArrayList<>();
        // This first listener's list is never read; only the second listener's calls are checked.
        LogApi.uploadLog(recorder(new ArrayList<>()));
        LogApi.uploadLog(recorder(calls));
        Thread.sleep(500);
        idleUntil(() -> !calls.isEmpty());
        // The main looper is idled once more after the first entry, so the single-entry assert
        // also shows that no later callback followed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("error " + LogApi.UploadLogListener.ERROR_USER_OFFLINE), calls);
    }
}
