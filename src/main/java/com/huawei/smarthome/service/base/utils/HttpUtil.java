/*
 * Makes HTTPS calls to the cloud. request sends an optional JSON body to basePath +
 * "/userApp/v1.1.0" + path, using the address and token kept in NetSettingManager, and returns the
 * parsed JSON answer. uploadFileToUrl and downloadFileFromHttpsUrl stream a file and report
 * through an HttpListener. All three open their connection through open, which sets the method, 15
 * s timeouts and an optional token header, and judge a failed answer with readAnswer, which throws
 * a TaskError for any status but 200. request hands failures to its caller, while the file methods
 * catch them and call onFailed. Each connection is disconnected in a finally block.
 */
package com.huawei.smarthome.service.base.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.smarthome.service.base.frame.asyncoperate.LostConnectionToServerError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTPS to the cloud (JSON requests, file uploads and downloads) through HttpsURLConnection's default socket factory, which SysApi pins to
 * the cloud's certificate. A refused request gives the "errorCode" of the cloud's JSON answer.
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";

    private static final String HEADER_TOKEN = "accessToken";

    private static final String API_PATH = "/userApp/v1.1.0";

    private static final int TIMEOUT_MS = 15000;

    private static final int BUFFER_SIZE = 8192;

    /**
     * Code passed to onFailed when an upload or download fails with an IOException instead of an
     * answer from the cloud.
     */
    private static final int ERROR_POOR_NETWORK = 4;

    /**
     * Progress and result of an upload or a download; the callbacks come on the calling thread.
     */
    public interface HttpListener {
        void onStart();

        void onProgress(int currentProgress);

        void onSuccess();

        void onFailed(int errorCode);
    }

    /**
     * The connections need no context: they go through HttpsURLConnection's pinned defaults.
     */
    public HttpUtil(Context context) {
    }

    /**
     * Sends a JSON request, with the session's access token, to a path of the cloud's API and
     * returns its JSON answer.
     */
    public static JSONObject request(String method, String path, Object body) throws TaskError {
        String basePath = NetSettingManager.getInstance().getBasePath();
        // No base path has been set in NetSettingManager, so the call fails before any connection
        // is opened.
        if (null == basePath) {
            throw new LostConnectionToServerError("no server address");
        }
        HttpURLConnection connection = null;
        try {
            connection = open(basePath + API_PATH + path, method, NetSettingManager.getInstance().getAccessToken());
            // doOutput and Content-Type must be set before getOutputStream, which connects.
            // Without a body the request goes out with no entity when readAnswer asks for the
            // status.
            if (null != body) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            return readAnswer(connection);
        } catch (IOException e) {
            LogUtil.e(TAG, method + " " + path + " failed: " + e);
            throw new LostConnectionToServerError(e.toString());
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

    /**
     * Uploads a file and reports its progress in percent; returns when the upload has ended.
     */
    public void uploadFileToUrl(String url, File file, String token, HttpListener listener, String md5Account) {
        // Runs on the calling thread: onStart, then onProgress after each 8 KB block, then
        // onSuccess or onFailed.
        listener.onStart();
        HttpURLConnection connection = null;
        try {
            connection = open(url, "POST", token);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("account", md5Account);
            connection.setRequestProperty("fileName", file.getName());
            long size = file.length();
            // Fixed-length mode streams the body without buffering it whole, and requires exactly
            // size bytes to be written.
            connection.setFixedLengthStreamingMode(size);
            try (InputStream input = new FileInputStream(file); OutputStream output = connection.getOutputStream()) {
                byte[] buffer = new byte[BUFFER_SIZE];
                long sent = 0;
                int count;
                while ((count = input.read(buffer)) > 0) {
                    output.write(buffer, 0, count);
                    sent += count;
                    // The long product avoids int overflow for large files. For example, with size
                    // 20000, the first 8192 bytes give 819200 / 20000 = 40. An empty file sends no
                    // progress.
                    listener.onProgress((int) (sent * 100 / size));
                }
            }
            // The answer's JSON is discarded; this call only turns a non-200 status into a
            // TaskError before onSuccess.
            readAnswer(connection);
            listener.onSuccess();
        } catch (TaskError e) {
            listener.onFailed(e.getErrorCode());
        } catch (IOException e) {
            LogUtil.e(TAG, "upload failed: " + e);
            listener.onFailed(ERROR_POOR_NETWORK);
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

    /**
     * Downloads a file into destPath and reports the bytes downloaded so far; returns when the
     * download has ended.
     */
    public void downloadFileFromHttpsUrl(String url, String destPath, HttpListener listener, String md5Account) {
        listener.onStart();
        HttpURLConnection connection = null;
        try {
            // No access-token header is sent here. The account header must be set before
            // getResponseCode, which sends the request.
            connection = open(url, "GET", null);
            connection.setRequestProperty("account", md5Account);
            // readAnswer always throws for a non-200 status, so this branch ends in onFailed with
            // the cloud's errorCode, and destPath is not opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                readAnswer(connection);
            }
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(destPath)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int downloaded = 0;
                int count;
                while ((count = input.read(buffer)) > 0) {
                    output.write(buffer, 0, count);
                    downloaded += count;
                    // Unlike the upload, progress here is the byte count so far, not a percentage,
                    // since no total size is read.
                    listener.onProgress(downloaded);
                }
            }
            listener.onSuccess();
        } catch (TaskError e) {
            listener.onFailed(e.getErrorCode());
        } catch (IOException e) {
            LogUtil.e(TAG, "download failed: " + e);
            listener.onFailed(ERROR_POOR_NETWORK);
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url, String method, String token) throws IOException {
        // The cast makes an https URL a requirement.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (null != token) {
            connection.setRequestProperty(HEADER_TOKEN, token);
        }
        return connection;
    }

    private static JSONObject readAnswer(HttpURLConnection connection) throws IOException, TaskError {
        int status = connection.getResponseCode();
        // Statuses below 400 have their body on getInputStream, others on getErrorStream, which
        // may be null when there is no body.
        InputStream input = status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream()
                : connection.getErrorStream();
        String text = null == input ? "" : readText(input);
        // A missing or empty body becomes an empty object, so a failure without a body gives
        // errorCode 0 and a null message.
        JSONObject answer = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
        // Any status but 200, including other 2xx codes, counts as a failure.
        if (status != HttpURLConnection.HTTP_OK) {
            throw new TaskError(answer.getIntValue("errorCode"), answer.getString("message"));
        }
        return answer;
    }

    private static String readText(InputStream input) throws IOException {
        // Closes whichever connection stream it was given. It decodes the body as UTF-8 only after
        // reading all of it, so a multi-byte character split across two buffers stays intact.
        try (InputStream in = input) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
