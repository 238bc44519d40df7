package cloudstub;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cloud stand-in playing the homes' cameras and their video storage: a recording started ends
 * when it is stopped or reaches the gateway config's longest manual recording, and its video is
 * stored and pushed; an image capture is stored and pushed, or pushed as failed while the camera is
 * offline. The storage serves its files under /videos/ and /images/, in ranges, only to URLs signed
 * with the home's cloud credentials (the cloudUser and cloudPwd of its gateway config).
 */
public class Cameras {
    static final String VIDEO_RESULT_SUCCESS = "SUCCESS_VIDEO";

    /** A stored file and the home it belongs to. */
    static class StoredFile {
        final int homeId;
        final byte[] data;

        StoredFile(int homeId, byte[] data) {
            this.homeId = homeId;
            this.data = data;
        }
    }

    /** Path to file of the video storage. */
    final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    /** How long the storage waits before each answer, so that a download can be seen running. */
    public volatile long fileDelayMs;

    private final Map<String, JSONObject> mRecordings = new ConcurrentHashMap<>();
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor();
    private final CloudStub mCloud;
    private final Devices mDevices;
    private int mImages;

    Cameras(CloudStub cloud, Devices devices) {
        mCloud = cloud;
        mDevices = devices;
        cloud.contexts.put("/videos/", this::serveFile);
        cloud.contexts.put("/images/", this::serveFile);
        devices.commands.put("VIDEO_RECORD_START", (homeId, camera, command) -> {
            JSONObject recording = new JSONObject();
            recording.put("camera", camera);
            recording.put("requestId", command.getString("requestId"));
            recording.put("start", System.currentTimeMillis());
            String sessionId = value(command);
            mRecordings.put(sessionId, recording);
            int limit = devices.gatewayConfig(homeId).getJSONObject("videoRecordInfo").getIntValue("maxManualRecordingDuration");
            mTimer.schedule(() -> endRecording(homeId, sessionId), limit, TimeUnit.SECONDS);
            return new JSONObject();
        });
        devices.commands.put("VIDEO_RECORD_STOP", (homeId, camera, command) -> {
            String sessionId = value(command);
            mTimer.execute(() -> endRecording(homeId, sessionId));
            return new JSONObject();
        });
        devices.commands.put("IMAGE_CAPTURE", (homeId, camera, command) -> {
            JSONObject body = new JSONObject();
            if ("ONLINE".equals(camera.getJSONObject("deviceInfo").getString("status"))) {
                String path;
                synchronized (this) {
                    path = "/images/" + camera.getString("deviceId") + "-" + (++mImages) + ".jpg";
                }
                files.put(path, new StoredFile(homeId, content(path, 2048)));
                body.put("imageUrl", url(path));
            }
            mTimer.execute(() -> pushResponse(homeId, "IMAGE_CAPTURE_RSP", camera, command.getString("requestId"), body));
            return new JSONObject();
        });
        cloud.route("GET", "/home/udsstorage", request -> {
            long used = 0;
            int homeId = devices.home(request);
            for (StoredFile file : files.values()) {
                used += file.homeId == homeId ? file.data.length : 0;
            }
            JSONObject answer = new JSONObject();
            answer.put("quotaByte", String.valueOf(Accounts.QUOTA_BYTES));
            answer.put("spaceSizeByte", String.valueOf(used));
            return answer;
        });
    }

    /** Adds an online camera of the owner's home, with the Camera service. */
    public JSONObject addCamera(String owner, String deviceId) {
        JSONObject camera = mDevices.addSensor(owner, deviceId, "Camera");
        JSONObject service = Devices.service("Camera", "VIDEO_RECORD_START", "sessionId");
        service.getJSONArray("commands").add(Devices.service("Camera", "VIDEO_RECORD_STOP", "sessionId")
                .getJSONArray("commands").get(0));
        service.getJSONArray("commands").add(Devices.service("Camera", "IMAGE_CAPTURE", "deviceId")
                .getJSONArray("commands").get(0));
        camera.getJSONArray("services").add(service);
        return camera;
    }

    /** Stores a video of this size for the owner's home and gives its URL. */
    public String storeVideo(String owner, String name, int size) {
        String path = "/videos/" + name;
        files.put(path, new StoredFile(mDevices.homeId(owner), content(path, size)));
        return url(path);
    }

    private void endRecording(int homeId, String sessionId) {
        JSONObject recording = mRecordings.remove(sessionId);
        if (null == recording) {
            return;
        }
        JSONObject camera = recording.getJSONObject("camera");
        int seconds = (int) Math.max(1, (System.currentTimeMillis() - recording.getLongValue("start")) / 1000);
        String videoPath = "/videos/" + sessionId + ".mp4";
        String frame = "/images/" + sessionId + ".jpg";
        files.put(videoPath, new StoredFile(homeId, content(videoPath, 64 * 1024 * seconds)));
        files.put(frame, new StoredFile(homeId, content(frame, 2048)));
        JSONObject body = new JSONObject();
        body.put("result", VIDEO_RESULT_SUCCESS);
        body.put("sessionId", sessionId);
        body.put("videoUrl", url(videoPath));
        body.put("firstFrameUrl", url(frame));
        body.put("frameSize", "1280x720");
        body.put("duration", String.valueOf(seconds));
        body.put("totalSize", String.valueOf(Accounts.QUOTA_BYTES / 1024));
        long used = 0;
        for (StoredFile file : files.values()) {
            used += file.homeId == homeId ? file.data.length : 0;
        }
        body.put("availableSize", String.valueOf((Accounts.QUOTA_BYTES - used) / 1024));
        pushResponse(homeId, "VIDEO_RECORD_RSP", camera, recording.getString("requestId"), body);
        JSONObject video = new JSONObject();
        video.put("result", VIDEO_RESULT_SUCCESS);
        video.put("duration", seconds);
        video.put("videoUrl", url(videoPath));
        video.put("fileSize", files.get(videoPath).data.length);
        video.put("firstFrameUrl", url(frame));
        JSONObject manual = new JSONObject();
        manual.put("startTime", recording.getLongValue("start"));
        manual.put("data", video.toJSONString());
        mCloud.events.recordForDevice(homeId, "manual recording", camera, manual);
        JSONObject storage = new JSONObject();
        storage.put("eventType", "storageUsed");
        storage.put("usedPercent", String.format("%.2f", 100.0 * used / Accounts.QUOTA_BYTES));
        storage.put("storageStatus", used * 10000 / Accounts.QUOTA_BYTES < 8000 ? 0 : 1);
        mCloud.events.record(homeId, "storage", null, new ArrayList<>(), storage);
    }

    private void pushResponse(int homeId, String method, JSONObject camera, String requestId, JSONObject body) {
        JSONObject header = new JSONObject();
        header.put("method", method);
        header.put("deviceId", camera.getString("deviceId"));
        header.put("requestId", requestId);
        JSONObject response = new JSONObject();
        response.put("header", header);
        response.put("body", body);
        JSONObject push = new JSONObject();
        push.put("response", response);
        mDevices.push(homeId, "commandResponse", push);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(fileDelayMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        StoredFile file = files.get(exchange.getRequestURI().getPath());
        int status = null == file ? 404 : signed(exchange, file) ? 200 : 403;
        byte[] data = 200 == status ? file.data : new byte[0];
        int from = 0;
        int to = data.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (200 == status && null != range) {
            String[] bounds = range.substring("bytes=".length()).split("-");
            from = Integer.parseInt(bounds[0]);
            to = Math.min(to, Integer.parseInt(bounds[1]));
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        int length = Math.max(0, to - from + 1);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            length = 0;
        }
        exchange.sendResponseHeaders(status, 0 == length ? -1 : length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(data, from, length);
        }
    }

    /** Whether the URL carries a valid, unexpired signature of the file's home. */
    private boolean signed(HttpExchange exchange, StoredFile file) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : null == raw ? new String[0] : raw.split("&")) {
            query.put(pair.substring(0, pair.indexOf('=')),
                    java.net.URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
        }
        JSONObject cloudInfo = mDevices.gatewayConfig(file.homeId).getJSONObject("cloudInfo");
        String expires = query.get("Expires");
        if (!cloudInfo.getString("cloudUser").equals(query.get("AWSAccessKeyId")) || null == expires
                || Long.parseLong(expires) < System.currentTimeMillis() / 1000) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(cloudInfo.getString("cloudPwd").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(("GET\n" + expires + "\n"
                    + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8)));
            return expected.equals(query.get("Signature"));
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    private String url(String path) {
        return "https://127.0.0.1:" + mCloud.getPort() + path;
    }

    /** Bytes made from the path, so that each file has its own content. */
    public static byte[] content(String path, int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (path.hashCode() + i * 31);
        }
        return data;
    }

    private static String value(JSONObject command) {
        return command.getJSONArray("paras").getJSONObject(0).getString("value");
    }
}
