/*
 * Turns a capability service's command definitions into commands ready to send. Each public method
 * names one command and supplies the value to put in it, and build looks that command up by name
 * in the service's list. The result is a new ServiceCommand carrying the service id, the command
 * name and new copies of the definition's parameters, so the definitions themselves are never
 * modified.
 */
package com.huawei.smarthome.service.device.util;

import com.huawei.smarthome.service.base.db.bean.DeviceCapabilityService;
import com.huawei.smarthome.service.base.db.bean.ServiceCommand;
import com.huawei.smarthome.service.base.db.bean.ServiceCommandPara;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the commands of a capability service: the command of that name, its first parameter set
 * to the given value. Null when the service or the command is missing.
 */
public class DeviceCommandUtil {
    public static ServiceCommand getStartVideoRecordCommand(String sessionId, DeviceCapabilityService service) {
        return build(service, "VIDEO_RECORD_START", sessionId);
    }

    public static ServiceCommand getStopVideoRecordCommand(String sessionId, DeviceCapabilityService service) {
        return build(service, "VIDEO_RECORD_STOP", sessionId);
    }

    public static ServiceCommand getImageCaptureCommand(String deviceId, DeviceCapabilityService service) {
        return build(service, "IMAGE_CAPTURE", deviceId);
    }

    public static ServiceCommand getDiscoveryCommand(DeviceCapabilityService service, String protocolType) {
        return build(service, "DISCOVERY", protocolType);
    }

    public static ServiceCommand getCheckCommand(String deviceId, DeviceCapabilityService service) {
        return build(service, "CHECK", deviceId);
    }

    public static ServiceCommand getRemoveCommand(String deviceId, DeviceCapabilityService service) {
        return build(service, "REMOVE", deviceId);
    }

    public static ServiceCommand getRemoveOfflineDeviceCommand(String deviceId, DeviceCapabilityService service) {
        return build(service, "REMOVE_OFFLINE", deviceId);
    }

    private static ServiceCommand build(DeviceCapabilityService service, String commandName, String value) {
        if (null == service || null == service.getCommands()) {
            return null;
        }
        // The first definition whose name matches exactly wins; later duplicates are ignored.
        for (ServiceCommand definition : service.getCommands()) {
            if (commandName.equals(definition.getCommandName())) {
                ServiceCommand command = new ServiceCommand();
                command.setServiceId(service.getServiceId());
                command.setCommandName(commandName);
                List<ServiceCommandPara> paras = new ArrayList<>();
                for (ServiceCommandPara para : definition.getParas()) {
                    ServiceCommandPara copy = new ServiceCommandPara();
                    copy.setParaName(para.getParaName());
                    copy.setDataType(para.getDataType());
                    // paras is empty only on the first pass, so the value goes into the first
                    // parameter and the rest keep their defined values; e.g. definition parameters
                    // (sessionId, quality=5) with value s1 give (s1, 5).
                    copy.setValue(paras.isEmpty() ? value : para.getValue());
                    paras.add(copy);
                }
                command.setParas(paras);
                return command;
            }
        }
        // Reached when no definition has the name, so the caller gets null just as for a missing
        // service.
        return null;
    }
}
