/*
 * Checks that InnerSysApi routes each config key by its name prefix to the service ServiceManager
 * holds for it, and reads it back from there. BASE_, USER_ and GATEWAY_ keys are set, then read
 * directly from the Base, User and Gateway services by numeric index. All keys, including a
 * DEVICE_ key and an SDK_ key set with an extra argument, are then read back through
 * InnerSysApi.getConfig. The second test lists keys that are refused and read as null. The third
 * covers the SHA-256 file digest helper and the external work directory.
 */
package com.huawei.iot.smarthome.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.base.itf.BaseService;
import com.huawei.smarthome.service.gateway.itf.GatewayService;
import com.huawei.smarthome.service.user.itf.UserService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class InnerSysApiTest extends CloudTest {

    @Test
    public void eachKeyReachesTheServiceOfItsPrefix() {
        InnerSysApi.init(RuntimeEnvironment.getApplication());
        InnerSysApi.setConfig(InnerSysApi.BASE_CFG_ENABLE_OPERATION_EXPERIENCE_OPT, "true");
        InnerSysApi.setConfig(InnerSysApi.USER_CFG_COUNTRY_CODE, "86");
        InnerSysApi.setConfig(InnerSysApi.USER_CFG_VERIFY_DOMAIN, "false");
        InnerSysApi.setConfig(InnerSysApi.GATEWAY_GATEWAY_TYPE, "hub");
        InnerSysApi.setConfig(InnerSysApi.DEVICE_SUPPORT_PROVISIONING_SERVICE, "true");
        // The SDK port is set through the three-argument overload and is still read back as the
        // same string.
        InnerSysApi.setConfig(InnerSysApi.SDK_UDS_PORT, "9000", 0);

        ServiceManager services = ServiceManager.getInstance();
        // Services are fetched by name and read by numeric index, so these indexes must match the
        // slots InnerSysApi maps each key to; a changed mapping breaks these asserts.
        assertEquals("true", ((BaseService) services.getService("Base")).getConfig(2));
        assertEquals("86", ((UserService) services.getService("User")).getConfig(5));
        assertEquals("false", ((UserService) services.getService("User")).getConfig(8));
        assertEquals("hub", ((GatewayService) services.getService("Gateway")).getConfig(0));
        assertEquals("true", SysApi.getConfig(InnerSysApi.DEVICE_SUPPORT_PROVISIONING_SERVICE));

        assertEquals("true", InnerSysApi.getConfig(InnerSysApi.BASE_CFG_ENABLE_OPERATION_EXPERIENCE_OPT));
        assertEquals("86", InnerSysApi.getConfig(InnerSysApi.USER_CFG_COUNTRY_CODE));
        assertEquals("false", InnerSysApi.getConfig(InnerSysApi.USER_CFG_VERIFY_DOMAIN));
        assertEquals("hub", InnerSysApi.getConfig(InnerSysApi.GATEWAY_GATEWAY_TYPE));
        assertEquals("true", InnerSysApi.getConfig(InnerSysApi.DEVICE_SUPPORT_PROVISIONING_SERVICE));
        assertEquals("9000", InnerSysApi.getConfig(InnerSysApi.SDK_UDS_PORT));
    }

    @Test
    public void keysWithoutAKnownPrefixOrNameAreRefused() {
        // These are all expected to be ignored: SDK_IP set through the two-argument form, an
        // unknown USER_CFG_ name and a key that is only a prefix with nothing before it.
        InnerSysApi.setConfig(InnerSysApi.SDK_IP, "127.0.0.9");
        InnerSysApi.setConfig("USER_CFG_UNKNOWN", "x", 0);
        InnerSysApi.setConfig("_BASE", "x");
        assertNull(InnerSysApi.getConfig(InnerSysApi.SDK_IP));
        assertNull(InnerSysApi.getConfig("USER_CFG_UNKNOWN"));
        assertNull(InnerSysApi.getConfig("NOPREFIX"));
        // Neither an empty key nor a key without any known prefix throws; both read as null.
        assertNull(InnerSysApi.getConfig(""));
    }

    @Test
    public void fileHelpers() throws Exception {
        File file = File.createTempFile("check", ".txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // The expected value is the lowercase hex SHA-256 digest of the three UTF-8 bytes written
        // above.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                InnerSysApi.getSHA256CheckCode(file.getPath()));
        // A path that does not exist gives null rather than an exception.
        assertNull(InnerSysApi.getSHA256CheckCode(file.getPath() + ".missing"));
        assertTrue(new File(InnerSysApi.getExternalWorkDir()).isDirectory());
    }
}
