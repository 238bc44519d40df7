/*
 * Exercises the camera side of DeviceApi against the test cloud. Each test first runs
 * homeWithCamera, which logs in to a home holding a gateway and camera-1, waits until the SDK has
 * stored both the camera and the gateway config, and hands that config's cloud user and password
 * to InnerSysApi as the storage keys. The tests then drive the live player config, recording,
 * image capture, recorded-video downloads and storage queries. They wait on callbacks through
 * Result and the nested Download recorder, and check signed URLs by fetching them over HTTP with
 * status.
 */
package com.huawei.iot.smarthome.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cloudstub.Cameras;

import com.huawei.smarthome.service.gateway.bean.GateWayConfigInfoEntity;
import com.huawei.smarthome.service.sdkadapter.SdkServiceManager;
import com.huawei.smarthome.service.sdkadapter.impl.SdkMediaPlayerImpl;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CameraTest extends CloudTest {

    /** Records a download's callbacks. */
    static class Download implements FileDownloadListener {
        /**
         * Set by onComplete; await stops as soon as either this or error is set.
         */
        volatile boolean complete;
        /**
         * Boxed so that null means no error yet; await treats any non-null code as the end of the
         * download.
         */
        volatile Integer error;
        /**
         * Holds the last rate passed to onProgress; the download test expects it to equal the
         * file's byte count once complete, 200000 for a 200000-byte clip.
         */
        volatile int fileSize;
        /**
         * Read by the missing-file case, which asserts the error callback ran on the main looper's
         * thread.
         */
        volatile boolean errorOnMainThread;

        @Override
        public void onComplete() {
            complete = true;
        }

        @Override
        public void onError(int errorCode) {
            // Written before the volatile error field, so a waiter that sees error non-null also
            // sees this value.
            errorOnMainThread = Looper.myLooper() == Looper.getMainLooper();
            error = errorCode;
        }

        @Override
        public void onProgress(int progress, int rate) {
            // The second argument is stored, not progress, because the test compares it with the
            // byte count.
            fileSize = rate;
        }

        Download await() throws InterruptedException {
            // idleUntil pumps the main looper in 10 ms steps for up to ten seconds and fails the
            // test if neither callback has come.
            idleUntil(() -> complete || null != error);
            return this;
        }
    }

    /** Logs in to a home with a gateway and the camera camera-1, and gives the SDK the storage keys. */
    private static String homeWithCamera() throws InterruptedException {
        String account = newAccount();
        cloud.devices.addGateway(account, "gw-1");
        cloud.cameras.addCamera(account, "camera-1");
        login(account);
        // The result is ignored; the query only makes the SDK store the devices and gateway config
        // that the next line waits for.
        DeviceApi.queryAllDevices(new Result<>());
        // Both must be present, as the next line dereferences the gateway config without a null
        // check.
        idleUntil(() -> null != InnerDeviceApi.getDeviceById("camera-1") && null != InnerDeviceApi.getGateWayConfigInfo());
        GateWayConfigInfoEntity.CloudInfo cloudInfo = InnerDeviceApi.getGateWayConfigInfo().getCloudInfo();
        // Initialised before the two setConfig calls, which store the gateway's cloud user and
        // password as the SDK's access and secret keys.
        InnerSysApi.init(RuntimeEnvironment.getApplication());
        InnerSysApi.setConfig(InnerSysApi.SDK_AWS_ACCESS_KEY, cloudInfo.getCloudUser(), 0);
        InnerSysApi.setConfig(InnerSysApi.SDK_AWS_SECRET_KEY, cloudInfo.getCloudPwd(), 0);
        return account;
    }

    /**
     * Returns the HTTP status of a GET on the URL and disconnects even when getResponseCode
     * throws; the tests read 200 as served and 403 as refused.
     */
    private static int status(String signedUrl) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(signedUrl).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void livePlayerIsConfiguredFromTheGatewayConfig() throws Exception {
        String account = homeWithCamera();
        // DeviceApi is recreated after homeWithCamera has stored the gateway config; the
        // assertions that follow expect the new live player to carry that config's values.
        DeviceApi.destroy();
        DeviceApi.init(RuntimeEnvironment.getApplication());
        SdkMediaPlayerImpl player = (SdkMediaPlayerImpl) DeviceApi.getMediaPlayer(DeviceApi.MEDIA_PLAYER_TYPE_LIVE);
        // The player's maximum time reads 60 here; the cloud change below moves it to 90.
        assertEquals(60, player.getMaxSupportedTime());
        assertEquals("1", player.getConfigs(0));
        assertEquals("1", player.getConfigs(1));
        assertEquals("0", player.getConfigs(2));
        assertEquals("2", player.getConfigs(3));
        assertEquals("3478", SdkServiceManager.getInstance().getSdkService(RuntimeEnvironment.getApplication(), 1)
                .getConfig("turn_port"));

        cloud.gateways.setMaxRecordingDuration(account, 90);
        // The new duration reaches the SDK asynchronously, so the player is fetched again on each
        // poll until its maximum time reads 90.
        idleUntil(() -> 90 == ((SdkMediaPlayerImpl) DeviceApi.getMediaPlayer(DeviceApi.MEDIA_PLAYER_TYPE_LIVE))
                .getMaxSupportedTime());

        // storeVideo returns the URL of a 10-byte video; the bare URL is refused with 403 and only
        // the URL signed by InnerDeviceApi.signature is served with 200.
        String url = cloud.cameras.storeVideo(account, "signed.mp4", 10);
        assertEquals(403, status(url));
        assertEquals(200, status(InnerDeviceApi.signature(RuntimeEnvironment.getApplication(), Uri.parse(url), 0)));
    }

    @Test
    public void videoRecordingEndsWithItsInfo() throws Exception {
        homeWithCamera();
        // Registered before recording starts so the done broadcast cannot be missed.
        List<Intent> done = receive(DeviceApi.EVENT_VIDEO_RECORDING_DONE);
        Result<Class<Void>> started = new Result<>();
        DeviceApi.startVideoRecord("camera-1", started);
        // Calls without a return value report success with void.class as the value.
        assertEquals(void.class, started.await().value);
        Result<Class<Void>> stopped = new Result<>();
        DeviceApi.stopVideoRecord("camera-1", stopped);
        assertEquals(void.class, stopped.await().value);
        // The done broadcast can follow stopVideoRecord's callback, so the looper is pumped until
        // it comes.
        idleUntil(() -> !done.isEmpty());
        VideoRecordingInfo info = (VideoRecordingInfo) done.get(0).getSerializableExtra(DeviceApi.PARAM_VIDEO_RECORDING_INFO);
        assertEquals(DeviceApi.VIDEO_RECORD_SUCCESS, info.getResult());
        assertEquals(DeviceApi.mSessionID, info.getSessionId());
        assertEquals("camera-1", info.getDeviceId());
        assertEquals(200, status(info.getVideoUrl(RuntimeEnvironment.getApplication())));
        assertTrue(info.getDuration() >= 1);
        // 10 << 20 is 10 485 760 bytes, 10 MiB; the next line requires the free size to fall
        // strictly between zero and that total.
        assertEquals(10 << 20, info.getTotalSize());
        assertTrue(info.getAvailableSize() > 0 && info.getAvailableSize() < 10 << 20);

        Result<Class<Void>> unknown = new Result<>();
        DeviceApi.startVideoRecord("camera-0", unknown);
        // An unknown device id ends in error code 6 rather than a success.
        assertEquals(6, (int) unknown.await().error);
    }

    @Test
    public void captureImageGivesASignedUrl() throws Exception {
        String account = homeWithCamera();
        Result<String> image = new Result<>();
        DeviceApi.captureImage("camera-1", image);
        assertEquals(200, status(image.await().value));

        // Marking the camera OFFLINE directly in the cloud's device record makes the next capture
        // fail with code 6.
        cloud.devices.of(cloud.accounts.homeOf(account).homeId).devices.get("camera-1")
                .getJSONObject("deviceInfo").put("status", "OFFLINE");
        Result<String> failed = new Result<>();
        DeviceApi.captureImage("camera-1", failed);
        assertEquals(6, (int) failed.await().error);
    }

    @Test
    public void downloadRecordVideo() throws Exception {
        String account = homeWithCamera();
        File folder = Files.createTempDirectory("videos").toFile();
        // A 200000-byte clip; the download must write exactly Cameras.content for that path and
        // size into folder/clip.mp4.
        String url = cloud.cameras.storeVideo(account, "clip.mp4", 200000);
        Download download = new Download();
        DeviceApi.downloadRecordVideo(url, folder.getPath(), download);
        assertTrue(download.await().complete);
        assertEquals(200000, download.fileSize);
        assertArrayEquals(Cameras.content("/videos/clip.mp4", 200000),
                Files.readAllBytes(folder.toPath().resolve("clip.mp4")));

        Download again = new Download();
        // A second download of the same URL into the same folder reports the already-downloaded
        // code instead of completing.
        DeviceApi.downloadRecordVideo(url, folder.getPath(), again);
        assertEquals(DeviceApi.ERROR_CODE_DEVICE_VIDEO_RECORD_ALREADY_DOWNLOADED, (int) again.await().error);

        // With a 500 ms file delay, the first download of slow.mp4 is still running when the
        // second starts 200 ms later, so the second gets the is-downloading code while the first
        // still completes.
        cloud.cameras.fileDelayMs = 500;
        String slowUrl = cloud.cameras.storeVideo(account, "slow.mp4", 1000);
        Download first = new Download();
        DeviceApi.downloadRecordVideo(slowUrl, folder.getPath(), first);
        Thread.sleep(200);
        Download second = new Download();
        DeviceApi.downloadRecordVideo(slowUrl, folder.getPath(), second);
        assertEquals(DeviceApi.ERROR_CODE_DEVICE_VIDEO_RECORD_IS_DOWNLOADING, (int) second.await().error);
        assertTrue(first.await().complete);
        // Reset so later downloads, and later tests sharing the static cloud, are not slowed.
        cloud.cameras.fileDelayMs = 0;

        Download missing = new Download();
        // Renaming clip to gone points at a file the storage does not hold, which yields the
        // not-exist code.
        DeviceApi.downloadRecordVideo(url.replace("clip", "gone"), folder.getPath(), missing);
        assertEquals(DeviceApi.ERROR_CODE_DEVICE_VIDEO_RECORD_NOT_EXIST, (int) missing.await().error);
        assertTrue(missing.errorOnMainThread);
        // A storage that can't be reached fails the download.
        Download unreachable = new Download();
        // Swapping the cloud's port for 1 turns ":P/videos/clip.mp4" into ":1/videos/far.mp4",
        // where nothing answers.
        DeviceApi.downloadRecordVideo(url.replace(":" + cloud.getPort() + "/videos/clip", ":1/videos/far"), folder.getPath(), unreachable);
        assertEquals(DeviceApi.ERROR_CODE_DEVICE_VIDEO_RECORD_DOWNLOAD_ERROR_FROM_SERVER, (int) unreachable.await().error);
        Download badFolder = new Download();
        // A folder path containing /../ is rejected with code 5.
        DeviceApi.downloadRecordVideo(url, folder.getPath() + "/../x", badFolder);
        assertEquals(5, (int) badFolder.await().error);
    }

    @Test
    public void queryCloudStorageInfo() throws Exception {
        String account = homeWithCamera();
        cloud.cameras.storeVideo(account, "a.mp4", 3000);
        Result<CloudStorageSpace> result = new Result<>();
        DeviceApi.queryCloudStorageInfo(result);
        // The space used equals the 3000 bytes of the one stored video. The quota 10L << 30 is 10
        // GiB and needs a long, because 10 << 30 overflows an int.
        assertEquals(3000, result.await().value.getSpaceSizeByte());
        assertEquals(10L << 30, result.value.getQuotaByte());
    }
}
