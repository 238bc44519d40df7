/*
 * Keeps one process-wide list of default capability services, filled by parsing a JSON array from
 * an app asset in loadProfile and searched by service type in getCapabilityService. Lookups find
 * nothing until loadProfile has succeeded once, and each later successful load replaces the whole
 * list.
 */
package com.huawei.smarthome.service.device.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.huawei.smarthome.service.base.db.bean.DeviceCapabilityService;
import com.huawei.smarthome.service.base.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The default capability services of devices (Discovery, Check, Remover, Camera, ...) with their
 * commands, read from an asset.
 */
public class DeviceProfileHelper {
    private static final String TAG = "DeviceProfileHelper";

    /**
     * Created eagerly when the class loads, so every caller shares the same list.
     */
    private static final DeviceProfileHelper INSTANCE = new DeviceProfileHelper();

    /**
     * Copy-on-write, so a lookup iterates a snapshot even while loadProfile rewrites the list.
     */
    private final List<DeviceCapabilityService> mServices = new CopyOnWriteArrayList<>();

    public static DeviceProfileHelper getInstance() {
        return INSTANCE;
    }

    public void loadProfile(Context context, String fileName) {
        try (InputStream input = context.getAssets().open(fileName)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // The whole asset is buffered in 8192-byte reads before any parsing starts.
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
            List<DeviceCapabilityService> services = JSON.parseArray(
                    new String(output.toByteArray(), StandardCharsets.UTF_8), DeviceCapabilityService.class);
            // The list is cleared only after the asset was read and parsed, so an IOException
            // keeps the previous services; only IOException is caught here.
            mServices.clear();
            mServices.addAll(services);
        } catch (IOException e) {
            LogUtil.e(TAG, "loadProfile failed", e);
        }
    }

    /**
     * The default capability service of a type, or null.
     */
    public DeviceCapabilityService getCapabilityService(String serviceType) {
        // The first service in asset order whose type equals the argument wins, and null is
        // returned when none matches.
        for (DeviceCapabilityService service : mServices) {
            if (service.getServiceType().equals(serviceType)) {
                return service;
            }
        }
        return null;
    }
}
