/*
 * Checks the upgrade flow against the app store of the test cloud. It covers a version check, a
 * download reported through the recording Download listener, the install intent, and the cases
 * where a download is refused, either at once or after the request.
 */
package com.huawei.iot.smarthome.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cloudstub.AppStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UpgradeApiTest extends CloudTest {

    /** Records a download's callbacks. */
    static class Download implements FileDownloadListener {
        /**
         * The fields are volatile so that values written by the callbacks on another thread are
         * seen by the test thread.
         */
        volatile boolean complete;
        volatile Integer error;
        volatile int progress;
        volatile int size;

        @Override
        public void onComplete() {
            complete = true;
        }

        @Override
        public void onError(int errorCode) {
            error = errorCode;
        }

        @Override
        public void onProgress(int progress, int rate) {
            // The second argument is stored as size; at the end of a download both it and progress
            // equal the file's length.
            this.progress = progress;
            size = rate;
        }

        Download await() throws InterruptedException {
            // Waits until the download completes or reports an error, whichever comes first.
            idleUntil(() -> complete || null != error);
            return this;
        }
    }

    @Test
    public void checkNewVersionThenDownloadAndInstallIt() throws Exception {
        login(newAccount());
        Result<UpgradeApi.NewVersionInfo> version = new Result<>();
        UpgradeApi.checkNewVersion(version);
        UpgradeApi.NewVersionInfo info = version.await().value;
        assertEquals("2.0.0", info.getVersion());
        assertEquals(cloud.appStore.file.length, info.getSize());
        // The app store URL ends in /store/smarthome.
        assertTrue(InnerUpgradeApi.getAppStoreUrl().endsWith("/store/smarthome"));

        // The APK is saved under AppStore.FILE_NAME in a new temporary directory.
        File apk = new File(Files.createTempDirectory("upgrade").toFile(), AppStore.FILE_NAME);
        Download download = new Download();
        UpgradeApi.downloadNewVersion(info.getUrls().get(0), apk.getPath(), download);
        assertTrue(download.await().complete);
        assertEquals(cloud.appStore.file.length, download.progress);
        assertEquals(cloud.appStore.file.length, download.size);
        // The saved bytes equal the store's file, and their SHA-256 code matches the verify code
        // that checkNewVersion announced.
        assertArrayEquals(cloud.appStore.file, Files.readAllBytes(apk.toPath()));
        assertEquals(info.getFileVerifyCode(), InnerSysApi.getSHA256CheckCode(apk.getPath()));

        UpgradeApi.installNewVersion(apk.getPath());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + apk.getPath(), install.getData().toString());
    }

    @Test
    public void downloadNewVersionRefusals() throws Exception {
        File folder = Files.createTempDirectory("upgrade").toFile();
        Download loggedOut = new Download();
        // While logged out, the download fails with 3, read without await, so the error is set
        // before downloadNewVersion returns.
        UpgradeApi.downloadNewVersion(cloud.appStore.url(), new File(folder, "a.apk").getPath(), loggedOut);
        assertEquals(3, (int) loggedOut.error);

        login(newAccount());
        Download badPath = new Download();
        // A path that contains .. is refused the same way, also before the call returns.
        UpgradeApi.downloadNewVersion(cloud.appStore.url(), folder.getPath() + "/../a.apk", badPath);
        assertEquals(3, (int) badPath.error);
        Download missing = new Download();
        // A URL with an added .old suffix is only refused after the request, with 4, hence the
        // await.
        UpgradeApi.downloadNewVersion(cloud.appStore.url() + ".old", new File(folder, "b.apk").getPath(), missing);
        assertEquals(4, (int) missing.await().error);
    }
}
