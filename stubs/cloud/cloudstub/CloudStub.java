package cloudstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the smart-home cloud that the SDK talks to: the NA server's HTTPS JSON API under
 * /userApp/v1.1.0/, the video storage's files, and the MQTT server that pushes to the app (an embedded broker), each on a free
 * port of 127.0.0.1. A push goes to the topic "user/&lt;account&gt;" as the JSON
 * {"type": ..., "body": {...}}. It keeps its state in memory and computes each
 * answer from what it was sent. Its TLS key is cloud.jks beside this folder; the SDK pins the
 * matching certificate, src/main/assets/config/UDS.cer. A refused request is answered with an
 * HTTP error and the JSON {"errorCode": code, "message": text}.
 */
public class CloudStub {
    public static final String KEYSTORE = "stubs/cloud/cloud.jks";

    public static final String API = "/userApp/v1.1.0";

    /** The SDK's code for a request without a valid session. */
    static final int ERROR_USER_OFFLINE = 3;

    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    /** A request as the routes see it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, String> query = new HashMap<>();
        public final byte[] body;

        Request(String method, String path, byte[] body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        public JSONObject json() {
            return body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** Refuses a request with an HTTP status and the cloud's error code. */
    public static class CloudError extends Exception {
        final int status;
        final int errorCode;

        public CloudError(int status, int errorCode, String message) {
            super(message);
            this.status = status;
            this.errorCode = errorCode;
        }
    }

    /** One request path of the cloud; the answer is sent as JSON. */
    public interface Route {
        Object handle(Request request) throws CloudError;
    }

    private final Map<String, Route> mRoutes = new ConcurrentHashMap<>();

    /** Access token to account of the open sessions. */
    final Map<String, String> sessions = new ConcurrentHashMap<>();

    /** File name to content of the uploaded log files. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    /** Handlers of other paths than the API's, by path prefix. */
    final Map<String, HttpHandler> contexts = new ConcurrentHashMap<>();

    public final Accounts accounts = new Accounts(this);

    public final Devices devices = new Devices(this);

    public final Gateways gateways = new Gateways(this, devices);

    public final Cameras cameras = new Cameras(this, devices);

    public final Rules rules = new Rules(this, devices);

    public final Events events = new Events(this, devices);

    public final AppStore appStore = new AppStore(this);

    private HttpsServer mServer;

    private Server mBroker;

    private int mMqttPort;

    public CloudStub() {
        route("POST", "/file", request -> {
            uploads.put(request.headers.get("filename"), request.body);
            return new JSONObject();
        });
    }

    /** Adds the route of one method and path under /userApp/v1.1.0; the session is checked first. */
    public void route(String method, String path, Route route) {
        publicRoute(method, path, request -> {
            account(request);
            return route.handle(request);
        });
    }

    /** Adds a route that needs no session. */
    public void publicRoute(String method, String path, Route route) {
        mRoutes.put(method + " " + API + path, route);
    }

    /** Pushes a message to the account's topic. */
    public void push(String account, String type, Object body) {
        JSONObject push = new JSONObject();
        push.put("type", type);
        push.put("body", body);
        mBroker.internalPublish(MqttMessageBuilders.publish().topicName("user/" + account).retained(false)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.copiedBuffer(JSON.toJSONString(push).getBytes(StandardCharsets.UTF_8))).build(),
                "cloud");
    }

    /** Whether the account has an open session. */
    public boolean isSession(String account) {
        return sessions.containsValue(account);
    }

    /** The account of the request's session. */
    public String account(Request request) throws CloudError {
        String account = sessions.get(String.valueOf(request.headers.get("accesstoken")));
        if (null == account) {
            throw new CloudError(401, ERROR_USER_OFFLINE, "no session");
        }
        return account;
    }

    public void start() throws Exception {
        start(KEYSTORE);
    }

    public void start(String keystore) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream input = new FileInputStream(keystore)) {
            keyStore.load(input, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(context));
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", this::serve);
        contexts.forEach(mServer::createContext);
        mServer.start();

        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            mMqttPort = socket.getLocalPort();
        }
        properties.setProperty("port", String.valueOf(mMqttPort));
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        properties.setProperty("data_path", System.getProperty("java.io.tmpdir"));
        mBroker = new Server();
        mBroker.startServer(properties);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public int getMqttPort() {
        return mMqttPort;
    }

    public void stop() {
        mServer.stop(0);
        mBroker.stopServer();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                readAll(exchange.getRequestBody()));
        exchange.getRequestHeaders().forEach((name, values) -> request.headers.put(name.toLowerCase(), values.get(0)));
        String query = exchange.getRequestURI().getQuery();
        for (String pair : null == query ? new String[0] : query.split("&")) {
            request.query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        int status = 200;
        Object answer;
        try {
            Route route = mRoutes.get(request.method + " " + request.path);
            if (null == route) {
                throw new CloudError(404, 404, "no such request");
            }
            answer = route.handle(request);
        } catch (CloudError e) {
            status = e.status;
            JSONObject error = new JSONObject();
            error.put("errorCode", e.errorCode);
            error.put("message", e.getMessage());
            answer = error;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            JSONObject error = new JSONObject();
            error.put("errorCode", 500);
            error.put("message", e.toString());
            answer = error;
        }
        byte[] bytes = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) > 0) {
            output.write(buffer, 0, count);
        }
        return output.toByteArray();
    }
}
