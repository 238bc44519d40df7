package cloudstub;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cloud stand-in's app store: the latest version of the app, its file served over HTTPS under
 * /app/ to a signed-in account's download (the MD5 of the account in the "account" header), and
 * the push tokens the apps register for their accounts.
 */
public class AppStore {
    public static final String FILE_NAME = "smarthome-2.0.0.apk";

    /** The app file, made from its name. */
    public final byte[] file = Cameras.content("/app/" + FILE_NAME, 300000);
    /** Account to the push token its app registered. */
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();

    private final CloudStub mCloud;

    AppStore(CloudStub cloud) {
        mCloud = cloud;
        cloud.contexts.put("/app/", this::serveFile);
        cloud.publicRoute("GET", "/app/version", request -> {
            JSONObject version = new JSONObject();
            version.put("file_name", FILE_NAME);
            version.put("version", "2.0.0");
            version.put("oversion", "1.0.0");
            version.put("date", "2026-12-01");
            version.put("size", file.length);
            version.put("description", "Rules run faster.");
            version.put("forceUpgrade", false);
            version.put("dmUrl", Collections.singletonList(url()));
            version.put("checkCode", hex("SHA-256", file));
            version.put("appStore", "https://127.0.0.1:" + cloud.getPort() + "/store/smarthome");
            return version;
        });
        cloud.route("POST", "/user/push", request -> {
            pushTokens.put(cloud.account(request), request.json().getString("token"));
            return new JSONObject();
        });
    }

    public String url() {
        return "https://127.0.0.1:" + mCloud.getPort() + "/app/" + FILE_NAME;
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String account = exchange.getRequestHeaders().getFirst("account");
        boolean known = false;
        for (String name : mCloud.accounts.accounts.keySet()) {
            known |= hex("MD5", name.getBytes(StandardCharsets.UTF_8)).equals(account);
        }
        boolean found = exchange.getRequestURI().getPath().equals("/app/" + FILE_NAME);
        int status = !known ? 403 : found ? 200 : 404;
        exchange.sendResponseHeaders(status, 200 == status ? file.length : -1);
        try (OutputStream output = exchange.getResponseBody()) {
            if (200 == status) {
                output.write(file);
            }
        }
    }

    private static String hex(String algorithm, byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
