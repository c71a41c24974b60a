/*
 * Tests HubConfigManager against a simulated hub that speaks its app-packet protocol. setUp
 * registers a listener that appends every value it is handed to one list, then connects and waits
 * until the hub has received its first record under 1. Tests call get/set methods, read back what
 * the hub recorded under 7, and feed answers through reply(). Each answer is expected to produce
 * exactly one listener call, so the list's order mirrors the order of replies.
 */
package com.belnolix.devicelib.hubconfig;

import com.belnolix.devicelib.TestHost;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.HubIpInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.InternalOrExternalNetMode;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.LoginStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.ScannedWifiInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiSocketInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStaInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiWorkingMode;
import com.belnolix.devicelib.hubconfig.api.HubConfigManager;
import com.belnolix.devicelib.hubconfig.api.interfaces.RealTimeDataListener;
import com.belnolix.devicelib.hubconfig.control.HubConfigDevice;
import com.belnolix.devicelib.stubs.DevicePeripheral;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.belnolix.devicelib.TestHost.waitUntil;
import static com.belnolix.devicelib.TestHost.ascii;
import static com.belnolix.devicelib.TestHost.concat;
import static com.belnolix.devicelib.TestHost.unsigned;
import static com.belnolix.devicelib.stubs.DevicePeripheral.appPacket;
import static com.belnolix.devicelib.stubs.DevicePeripheral.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HubConfigManagerTest {
    private static final String MAC = "C0:4B:0B:00:00:01";

    private HubConfigManager manager;
    private DevicePeripheral hub;
    /**
     * A single ordered list of everything the listener received, so the tests can compare both
     * order and count.
     */
    private final List<Object> got = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        TestHost.startSdk(HubConfigManager.class, "hubConfigManager");
        manager = HubConfigManager.getInstance();
        hub = new DevicePeripheral(MAC, "Hub", new HubConfigDevice().getUUIDMap());
        hub.playNewProtocol(2, null, 0);
        manager.registerRealTimeDataListner(new RealTimeDataListener() {
            public void onGotHardwareVersion(String v) { got.add("hw " + v); }
            public void onGotFirmwareVersion(String v) { got.add("fw " + v); }
            public void onGotSoftwareVersion(String v) { got.add("sw " + v); }
            public void onGotBatteryLevel(int level) { got.add(level); }
            public void onGotLoginStatus(LoginStatus status) { got.add(status); }
            public void onGotLoginPwd(boolean hasPwd, String pwd) { got.add("pwd " + hasPwd + " " + pwd); }
            public void onGotWifiWorkingMode(WifiWorkingMode mode) { got.add(mode); }
            public void onGotWifiStaInfo(WifiStaInfo info) { got.add(info); }
            public void onGotWifiSocketInfo(boolean socketA, WifiSocketInfo info) { got.add(info); }
            public void onGotInternalOrExternalNetMode(InternalOrExternalNetMode mode) { got.add(mode); }
            public void onGotHubRemarks(byte[] remarks) { got.add(new String(remarks)); }
            public void onGotHubIpInfo(HubIpInfo info) { got.add(info); }
            public void onGotWifiList(List<ScannedWifiInfo> list) { got.add(list); }
            public void onGotWifiStatus(WifiStatus status) { got.add(status); }
        });
        manager.connectDevice(new BaseDevice(DeviceType.HubConfig, "Hub", MAC));
        hub.acceptConnection();
        waitUntil(() -> !hub.records(1).isEmpty(), 15000);  // the clock, once ready
    }

    @After
    public void tearDown() {
        manager.disconnect(false);
    }

    /** The hub answers: cmd 8, the key, the value. */
    private void reply(int key, int... value) throws Exception {
        // A reply counts as handled once exactly one more value has arrived. An answer that
        // produces no callback would time out here.
        int before = got.size();
        hub.sendAppPacket(appPacket(8, record(key, value)));
        waitUntil(() -> got.size() == before + 1, 3000);
    }

    @Test
    public void getsReturnTheHubsValues() throws Exception {
        assertTrue(manager.loginToHub("secret1"));
        assertTrue(manager.getOrSetHubPwd(true, false, null));
        assertTrue(manager.getOrSetWifiWorkingMode(true, null));
        assertTrue(manager.getOrSetInternalOrExternalNetMode(true, null));
        assertTrue(manager.getOrSetHubRemarks(true, null));
        assertTrue(manager.getHubIp());
        // Six requests, so six records must reach the hub.
        waitUntil(() -> hub.records(7).size() == 6, 5000);
        // 7 matches the length of "secret1".
        assertArrayEquals(concat(new int[]{1, 1, 7}, ascii("secret1")), unsigned(hub.records(7).get(0)));

        // Sent without reply() because an empty remark produces no callback to wait for.
        hub.sendAppPacket(appPacket(8, record(7)));  // no remarks: nothing to hand on
        // Keys 1, 2, 3, 6, 7 and 8 become, in order, the login status, password, working mode, net
        // mode, remarks and IP info.
        reply(1, 2);
        reply(2, concat(new int[]{1}, ascii("hubpwd1")));
        reply(3, 1);
        reply(6, 1);
        reply(7, ascii("kitchen"));
        reply(8, concat(new int[]{11}, ascii("192.168.1.5"), new int[]{13}, ascii("255.255.255.0"), new int[]{11}, ascii("192.168.1.1")));
        assertEquals(Arrays.asList(LoginStatus.LoginSuccess, "pwd true hubpwd1", WifiWorkingMode.STA,
                InternalOrExternalNetMode.Internal, "kitchen"), got.subList(0, 5));
        HubIpInfo ip = (HubIpInfo) got.get(5);
        assertEquals("192.168.1.5", ip.getIP());
        assertEquals("255.255.255.0", ip.getSubnetMask());
        assertEquals("192.168.1.1", ip.getGateway());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void wifiScanListIsJoinedFromSeveralPackets() throws Exception {
        // a scan needs the hub idle
        assertFalse(manager.setHubToScanWifi());
        assertTrue(manager.getHubWifiStatus());
        // A status reply of 0, 0 is what makes isDevIdle true here.
        reply(10, 0, 0);
        assertTrue(manager.isDevIdle());
        assertTrue(manager.setHubToScanWifi());
        // Two header lines, a column line and two rows, split across two packets at the halfway
        // point.
        String text = "head\nhead\nch,ssid,bssid,auth,signal\n6,Home,AA:BB:CC:DD:EE:FF,WPA2PSK/AES,80\n11,Cafe,11:22:33:44:55:66,OPEN/NONE,40\n";
        int half = text.length() / 2;
        // The two packets differ only in their second byte, 0 then 1.
        hub.sendAppPacket(appPacket(8, record(9, concat(new int[]{1, 0, 0}, ascii(text.substring(0, half))))));
        hub.sendAppPacket(appPacket(8, record(9, concat(new int[]{1, 1, 0}, ascii(text.substring(half))))));
        // The first entry is the status, the second the joined list.
        waitUntil(() -> got.size() == 2, 3000);
        List<ScannedWifiInfo> list = (List<ScannedWifiInfo>) got.get(1);
        // Only the two data rows become entries. The channel is the first column and the signal
        // the last.
        assertEquals(2, list.size());
        assertEquals("Home", list.get(0).getSSID());
        assertEquals(6, list.get(0).getSignalChannel());
        assertEquals(40, list.get(1).getSignalStrengthPercent());
    }

    @Test
    public void setsWriteWhatWasGivenAndInvalidValuesAreRefused() throws Exception {
        // Each of these calls is refused and must write nothing, so only the four accepted calls
        // below reach the hub.
        assertFalse(manager.loginToHub("12345"));
        assertFalse(manager.getOrSetHubPwd(false, true, "short"));
        assertFalse(manager.getOrSetHubRemarks(false, new byte[41]));
        // a get of socket B needs its settings to check them against
        assertFalse(manager.getOrSetWifiSocketInfo(true, false, null));
        // not idle: no Wi-Fi settings
        assertFalse(manager.getOrSetWifiWorkingMode(false, WifiWorkingMode.AP));
        assertTrue(manager.getOrSetHubPwd(false, true, "newpass1"));
        assertTrue(manager.getOrSetHubRemarks(false, "desk".getBytes()));
        assertTrue(manager.resetRestartHub());
        assertTrue(manager.restoreHubFactorySettings());
        waitUntil(() -> hub.records(7).size() == 4, 5000);
        List<byte[]> sent = hub.records(7);
        // 8 matches the length of "newpass1".
        assertArrayEquals(concat(new int[]{2, 1, 10, 1, 1}, ascii("newpass1")), unsigned(sent.get(0)));
        assertEquals(7, sent.get(1)[0]);
        // The remark bytes end the record.
        assertEquals("desk", new String(Arrays.copyOfRange(sent.get(1), sent.get(1).length - 4, sent.get(1).length)));
        assertEquals(10, sent.get(2)[0]);
        assertEquals(11, sent.get(3)[0]);
    }

    @Test
    public void batteryAndVersionsAreRead() throws Exception {
        // These are standard GATT values: Battery Level (0x180F/0x2A19) and the Device Information
        // (0x180A) hardware, firmware and software revision strings.
        hub.setValue("ID_180F_2A19", new byte[]{77});
        hub.setValue("ID_180A_2A27", "H1.0".getBytes());
        hub.setValue("ID_180A_2A26", "F2.1".getBytes());
        hub.setValue("ID_180A_2A28", "S3.2".getBytes());
        // Each read is awaited before the next, so the list order matches the call order.
        assertTrue(manager.getBatteryLevel());
        waitUntil(() -> got.size() == 1, 2000);
        assertTrue(manager.getHardwareVersion());
        waitUntil(() -> got.size() == 2, 2000);
        assertTrue(manager.getFirmwareVersion());
        waitUntil(() -> got.size() == 3, 2000);
        assertTrue(manager.getSoftwareVersion());
        waitUntil(() -> got.size() == 4, 2000);
        assertEquals(Arrays.asList(77, "hw H1.0", "fw F2.1", "sw S3.2"), got);
    }
}
