/*
 * Receives the account's cloud pushes over MQTT and dispatches them by message type.
 * UserServiceImpl registers a handler per type in the static table and hands in a listener.
 * connect opens the broker session and subscribes; Paho then calls this object back on its own
 * thread for messages and for connection loss or reconnects. The listener turns those calls into
 * login status. disconnect tears the client down and is safe to call when nothing is connected.
 */
package com.huawei.smarthome.service.user.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.smarthome.service.base.utils.LogUtil;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push channel: an MQTT client subscribed to the account's topic "user/&lt;account&gt;". Each
 * message is the JSON {"type": ..., "body": {...}} and goes to the handler of its type.
 */
public class MqttPushClient implements MqttCallbackExtended {
    private static final String TAG = "MqttPushClient";

    /**
     * One table serves every instance. Registering a type again replaces its earlier handler. The
     * concurrent map lets handlers be registered while messages are being looked up on the MQTT
     * thread.
     */
    private static final Map<String, PushHandler> HANDLERS = new ConcurrentHashMap<>();

    /**
     * Turns one type of pushed message into the SDK's events or broadcasts.
     */
    public interface PushHandler {
        void onPush(JSONObject body);
    }

    /**
     * What the user service hears of the connection.
     */
    interface ConnectionListener {
        void onConnectionChanged(boolean connected);
    }

    private final ConnectionListener mListener;

    /**
     * The client is null before connect and after disconnect. Both methods are synchronized, so a
     * connect cannot interleave with a teardown.
     */
    private MqttClient mClient;

    MqttPushClient(ConnectionListener listener) {
        mListener = listener;
    }

    public static void register(String type, PushHandler handler) {
        HANDLERS.put(type, handler);
    }

    synchronized void connect(String ip, String port, String account, String token) throws MqttException {
        // The random UUID suffix gives each connect a distinct client id, so two sessions of one
        // account do not knock each other off the broker.
        mClient = new MqttClient("tcp://" + ip + ":" + port, account + "-" + UUID.randomUUID(), new MemoryPersistence());
        mClient.setCallback(this);
        MqttConnectOptions options = new MqttConnectOptions();
        // The broker keeps the subscription while the client reconnects by itself.
        options.setCleanSession(false);
        options.setAutomaticReconnect(true);
        options.setUserName(account);
        options.setPassword(token.toCharArray());
        // connect blocks until the broker answers or throws. The subscription is made only after
        // it succeeds, at QoS 1, so a message may arrive more than once.
        mClient.connect(options);
        mClient.subscribe("user/" + account, 1);
    }

    synchronized void disconnect() {
        if (null == mClient) {
            return;
        }
        try {
            // The 0 ms quiesce skips waiting for in-flight work, and the disconnect itself may
            // take up to 1000 ms. A failure is only logged, and the field is cleared regardless,
            // so the next connect starts fresh.
            mClient.disconnectForcibly(0, 1000);
            mClient.close(true);
        } catch (MqttException e) {
            LogUtil.e(TAG, "disconnect failed: " + e);
        }
        mClient = null;
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        // Only automatic reconnects are reported. The first connect is reported by the caller once
        // connect returns.
        if (reconnect) {
            mListener.onConnectionChanged(true);
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        LogUtil.e(TAG, "connection lost: " + cause);
        mListener.onConnectionChanged(false);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // The payload is decoded as UTF-8 JSON; its "type" selects the handler and "body" is what
        // the handler gets.
        JSONObject push = JSON.parseObject(new String(message.getPayload(), StandardCharsets.UTF_8));
        String type = push.getString("type");
        LogUtil.d(TAG, "push " + type);
        PushHandler handler = HANDLERS.get(type);
        // A type with no registered handler is logged and the message dropped.
        if (null == handler) {
            LogUtil.e(TAG, "no handler for push " + type);
            return;
        }
        handler.onPush(push.getJSONObject("body"));
    }

    /**
     * The client only subscribes and never publishes, so there are no deliveries to acknowledge.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
