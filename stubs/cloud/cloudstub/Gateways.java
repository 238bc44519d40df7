package cloudstub;

import cloudstub.CloudStub.CloudError;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The cloud stand-in playing the homes' gateways: binding a gateway by its pin, which then comes
 * online and is pushed as bound; discovery, where a waiting sensor joins; the check of an online device;
 * the removal of a sensor; and the device changes a test makes, each pushed to the home (a
 * finished firmware upgrade is also an event of the home).
 */
public class Gateways {
    static final int ERROR_ALREADY_ACTIVATED = 203402;
    static final long DEVICE_DELAY_MS = 100;

    /** A gateway that can be bound by its pin; one that never activates stays offline. */
    public static class Pin {
        final String gatewayId;
        final boolean activates;

        public Pin(String gatewayId, boolean activates) {
            this.gatewayId = gatewayId;
            this.activates = activates;
        }
    }

    /** A sensor waiting to join at the next discovery; unpushed, it is only found by a query. */
    static class Joining {
        final String deviceId;
        final String deviceType;
        final boolean pushed;

        Joining(String deviceId, String deviceType, boolean pushed) {
            this.deviceId = deviceId;
            this.deviceType = deviceType;
            this.pushed = pushed;
        }
    }

    public final Map<String, Pin> pins = new ConcurrentHashMap<>();
    /** Whether the removal of a sensor is pushed; unpushed, it is only seen by a query. */
    public volatile boolean pushRemovals = true;

    private final Map<Integer, Joining> mJoining = new ConcurrentHashMap<>();
    private final Map<Integer, JSONObject> mLatest = new ConcurrentHashMap<>();
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor();
    private final CloudStub mCloud;
    private final Devices mDevices;

    Gateways(CloudStub cloud, Devices devices) {
        mCloud = cloud;
        mDevices = devices;
        cloud.route("POST", "/device/bind", request -> {
            int homeId = devices.home(request);
            Pin pin = pins.get(String.valueOf(request.json().getString("pin")));
            if (null == pin) {
                throw new CloudError(400, Devices.ERROR_DEVICE_NOT_FOUND, "unknown pin");
            }
            if (devices.of(homeId).devices.containsKey(pin.gatewayId)) {
                throw new CloudError(400, ERROR_ALREADY_ACTIVATED, "gateway bound already");
            }
            JSONObject gateway = devices.addGateway(homeId, pin.gatewayId);
            gateway.getJSONObject("deviceInfo").put("status", "OFFLINE");
            if (pin.activates) {
                later(() -> {
                    gateway.getJSONObject("deviceInfo").put("status", "ONLINE");
                    devices.push(homeId, "gatewayBound", device(gateway));
                });
            }
            return bindStatus(gateway);
        });
        cloud.route("POST", "/device/activestatus", request ->
                bindStatus(devices.device(devices.home(request), request.json().getString("deviceId"))));
        cloud.route("GET", "/device/latest", request -> {
            JSONObject latest = mLatest.get(devices.home(request));
            return null == latest ? new JSONObject() : latest;
        });
        devices.commands.put("DISCOVERY", (homeId, gateway, command) -> {
            Joining joining = mJoining.remove(homeId);
            if (null != joining) {
                later(() -> join(homeId, joining));
            }
            JSONObject answer = new JSONObject();
            answer.put("discoveryTimeStamp", System.currentTimeMillis());
            return answer;
        });
        devices.commands.put("CHECK", (homeId, gateway, command) -> {
            JSONObject device = devices.device(homeId, value(command));
            if (!"ONLINE".equals(device.getJSONObject("deviceInfo").getString("status"))) {
                return new JSONObject();
            }
            later(() -> {
                JSONObject header = new JSONObject();
                header.put("method", "CHECK_RSP");
                header.put("deviceId", device.getString("deviceId"));
                header.put("requestId", command.getString("requestId"));
                JSONObject response = new JSONObject();
                response.put("header", header);
                response.put("body", new JSONObject());
                JSONObject push = new JSONObject();
                push.put("response", response);
                devices.push(homeId, "commandResponse", push);
                devices.push(homeId, "deviceUpdated", device(device));
            });
            return new JSONObject();
        });
        Devices.CommandHandler remove = (homeId, gateway, command) -> {
            String deviceId = value(command);
            devices.device(homeId, deviceId);
            later(() -> {
                devices.of(homeId).devices.remove(deviceId);
                if (pushRemovals) {
                    JSONObject push = new JSONObject();
                    push.put("deviceIds", Collections.singletonList(deviceId));
                    devices.push(homeId, "deviceDeleted", push);
                }
            });
            return new JSONObject();
        };
        devices.commands.put("REMOVE", remove);
        devices.commands.put("REMOVE_OFFLINE", remove);
    }

    /** Lets a sensor join the owner's home at its next discovery. */
    public void joinOnDiscovery(String owner, String deviceId, String deviceType, boolean pushed) {
        mJoining.put(mDevices.homeId(owner), new Joining(deviceId, deviceType, pushed));
    }

    /** Sets the status detail of a device (NONE or FIRMWARE_UPDATING) and pushes the change. */
    public void setStatusDetail(String owner, String deviceId, String statusDetail) throws CloudError {
        int homeId = mDevices.homeId(owner);
        JSONObject device = mDevices.device(homeId, deviceId);
        String before = device.getJSONObject("deviceInfo").getString("statusDetail");
        device.getJSONObject("deviceInfo").put("statusDetail", statusDetail);
        mDevices.push(homeId, "deviceUpdated", device(device));
        if ("FIRMWARE_UPDATING".equals(before) && "NONE".equals(statusDetail)) {
            JSONObject upgrade = new JSONObject();
            upgrade.put("upgradeResult", "SUCCESS");
            upgrade.put("upgradeTime", System.currentTimeMillis());
            mCloud.events.recordForDevice(homeId, "dmUpgrade", device, upgrade);
        }
    }

    /** Changes the longest manual recording of the owner's gateway config and pushes the change. */
    public void setMaxRecordingDuration(String owner, int seconds) {
        int homeId = mDevices.homeId(owner);
        mDevices.gatewayConfig(homeId).getJSONObject("videoRecordInfo").put("maxManualRecordingDuration", seconds);
        mDevices.push(homeId, "gatewayConfig", new JSONObject());
    }

    private void join(int homeId, Joining joining) {
        JSONObject sensor = mDevices.addSensor(homeId, joining.deviceId, joining.deviceType);
        JSONObject latest = new JSONObject();
        latest.put("deviceId", joining.deviceId);
        latest.put("deviceType", joining.deviceType);
        latest.put("createTime", System.currentTimeMillis());
        mLatest.put(homeId, latest);
        if (joining.pushed) {
            mDevices.push(homeId, "deviceAdded", device(sensor));
        }
    }

    private void later(Runnable runnable) {
        mTimer.schedule(runnable, DEVICE_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private static String value(JSONObject command) {
        return command.getJSONArray("paras").getJSONObject(0).getString("value");
    }

    private static JSONObject device(JSONObject device) {
        JSONObject push = new JSONObject();
        push.put("device", device);
        return push;
    }

    private static JSONObject bindStatus(JSONObject gateway) {
        JSONObject status = new JSONObject();
        status.put("deviceId", gateway.getString("deviceId"));
        status.put("verifyCode", Integer.toHexString(gateway.getString("deviceId").hashCode()));
        status.put("activated", "ONLINE".equals(gateway.getJSONObject("deviceInfo").getString("status")));
        return status;
    }
}
