/*
 * Keeps the home's current provisioning service in one volatile field. The field is filled by an
 * HTTP query run as a task and by "provisioning" pushes, and queryCurrentHomeProvisioning reads it
 * back without any network call. A push of type 3 clears the field, while the posted event still
 * carries the pushed object.
 */
package com.huawei.smarthome.service.provisioning.impl;

import android.content.Context;

import com.huawei.smarthome.service.base.db.bean.Provisioning;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.utils.HttpUtil;
import com.huawei.smarthome.service.provisioning.event.EventProvisioningUpdate;
import com.huawei.smarthome.service.provisioning.itf.ProvisioningService;
import com.huawei.smarthome.service.user.impl.MqttPushClient;

import de.greenrobot.event.EventBus;

/**
 * The provisioning service: queries the home's provisioning service and posts the pushed changes
 * as EventProvisioningUpdate.
 */
public class ProvisioningServiceImpl implements ProvisioningService {
    /**
     * volatile, so a write from the push callback or the task is seen by a reader on another
     * thread. It is null until the first query or push.
     */
    private volatile Provisioning mProvisioning;

    @Override
    public void init(Context context) {
        MqttPushClient.register("provisioning", body -> {
            int eventType = body.getIntValue("eventType");
            Provisioning provisioning = body.getObject("provisioning", Provisioning.class);
            mProvisioning = eventType == 3 ? null : provisioning;
            EventBus.getDefault().post(new EventProvisioningUpdate(eventType, provisioning));
        });
    }

    @Override
    public TaskInfoEntity queryHomeProvisioning() {
        return new TaskInfoEntity(() -> {
            // The field is set before the task returns, so a later queryCurrentHomeProvisioning
            // sees the result even if the task's receiver ignores it.
            mProvisioning = HttpUtil.request("GET", "/home/provisioning", null)
                    .getObject("provisioning", Provisioning.class);
            return mProvisioning;
        });
    }

    @Override
    public Provisioning queryCurrentHomeProvisioning() {
        return mProvisioning;
    }
}
