/*
 * Tests the singleton HeartRateMonitorManager against a simulated heart-rate belt. setUp registers
 * callbacks that record integer states, write-enable flags and real-time heart rates into
 * synchronized lists. connect() then counts the link as ready once state 5 arrives. The tests
 * cover reconnection after a dropped link, explicit disconnects, a second belt taking over,
 * listener removal during delivery, parsing of the Heart Rate Measurement (0x180D/0x2A37)
 * characteristic, history download over FC20/FC21 and Bluetooth switch reports. tearDown restores
 * the default time zone and disconnects, because the manager and the zone outlive each test.
 */
package com.belnolix.devicelib.heartrate;

import android.app.Application;

import com.belnolix.devicelib.TestHost;
import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.heartrate.api.HeartRateMonitorManager;
import com.belnolix.devicelib.heartrate.api.interfaces.RealTimeDataListener;
import com.belnolix.devicelib.heartrate.api.interfaces.SynchHistoryDataListener;
import com.belnolix.devicelib.heartrate.control.HearRateMonitorDevice;
import com.belnolix.devicelib.stubs.DevicePeripheral;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import static com.belnolix.devicelib.TestHost.waitUntil;
import static com.belnolix.devicelib.TestHost.withSum;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HeartRateMonitorManagerTest {
    private static final String MAC = "C0:11:22:33:44:55";

    /**
     * Saved here because the history test changes the default zone, and tearDown puts it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private HeartRateMonitorManager manager;
    private DevicePeripheral belt;
    private final List<Integer> states = Collections.synchronizedList(new ArrayList<>());
    /**
     * Collects each onEnableWriteToDevice flag.
     */
    private final List<Boolean> writable = Collections.synchronizedList(new ArrayList<>());
    private final List<RTHeartRate> heartRates = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        app = TestHost.startSdk(HeartRateMonitorManager.class, "hrMonitorManager");
        manager = HeartRateMonitorManager.getInstance();
        belt = new DevicePeripheral(MAC, "HR-Belt", new HearRateMonitorDevice().getUUIDMap());
        manager.registerStateChangeCallback(new DeviceStateChangeCallback() {
            @Override
            public void onStateChange(String macAddress, int state) {
                states.add(state);
            }

            @Override
            public void onEnableWriteToDevice(String macAddress, boolean canWriteData) {
                writable.add(canWriteData);
            }
        });
        manager.registerRealTimeDataListener((mac, hr) -> heartRates.add(hr));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        manager.disconnect(false);
    }

    private void connect() throws Exception {
        // connectDevice returns true when the request is accepted. The belt must still accept the
        // connection.
        assertTrue(manager.connectDevice(new BaseDevice(DeviceType.HRMonitor, "HR-Belt", MAC)));
        belt.acceptConnection();
        waitUntil(() -> states.contains(5), 10000);
    }

    @Test
    public void connectFollowsStatesReconnectsAfterLinkDropAndDisconnects() throws Exception {
        connect();
        // States 3, 4 and 5 must appear exactly in this order, with one write-enable.
        assertEquals(Arrays.asList(3, 4, 5), states);
        assertEquals(Collections.singletonList(true), writable);
        assertTrue(manager.isChannelOpened());

        states.clear();
        // The link is dropped without a disconnect. The manager is expected to report 0 first and
        // then reach 5 on its own once the belt accepts again.
        belt.dropLink();
        belt.acceptConnection();
        waitUntil(() -> states.contains(5), 10000);
        assertEquals(0, (int) states.get(0));
        // Flags 0 mean an 8-bit heart rate, here 75.
        belt.notify("ID_180D_2A37", new byte[]{0x00, 75});
        waitUntil(() -> !heartRates.isEmpty(), 2000);
        assertEquals(75, heartRates.get(0).getHeartRate());

        states.clear();
        // The GATT count taken before the disconnect lets the check below show that
        // disconnect(false) opens no new connection attempt within 500 ms.
        int gatts = org.robolectric.Shadows.shadowOf(belt.getDevice()).getBluetoothGatts().size();
        assertTrue(manager.disconnect(false));
        waitUntil(() -> states.contains(0), 2000);
        TestHost.idleFor(500);
        assertEquals(gatts, org.robolectric.Shadows.shadowOf(belt.getDevice()).getBluetoothGatts().size());
        assertEquals(0, manager.getConnectState());
    }

    @Test
    public void disconnectAskingForReconnectionConnectsAgain() throws Exception {
        connect();
        states.clear();
        // disconnect(true) asks for reconnection, so accepting again must bring state 5 back.
        assertTrue(manager.disconnect(true));
        belt.acceptConnection();
        waitUntil(() -> states.contains(5), 10000);
    }

    @Test
    public void aLateCallbackFromTheEarlierBeltLeavesTheNewOneAlone() throws Exception {
        connect();
        String otherMac = "C0:11:22:33:44:66";
        DevicePeripheral other = new DevicePeripheral(otherMac, "HR-Belt", new HearRateMonitorDevice().getUUIDMap());
        states.clear();
        assertTrue(manager.connectDevice(new BaseDevice(DeviceType.HRMonitor, "HR-Belt", otherMac)));
        other.acceptConnection();
        waitUntil(() -> states.contains(5), 10000);
        states.clear();
        // The first belt drops after the second has connected. The manager must not report 0, and
        // the channel must stay open.
        belt.dropLink();
        TestHost.idleFor(500);
        assertFalse(states.contains(0));
        assertTrue(manager.isChannelOpened());
    }

    @Test
    public void listenersMayUnregisterThemselvesWhileEventsAreDelivered() throws Exception {
        final List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // Three of each listener remove themselves while being called. Delivery must survive the
        // list changing, and each listener hears exactly one event: 3 states plus 3 rates = 6.
        for (int i = 0; i < 3; i++) {
            manager.registerStateChangeCallback(new DeviceStateChangeCallback() {
                @Override
                public void onStateChange(String macAddress, int state) {
                    heard.add("state");
                    manager.unregistStateChangeCallback(this);
                }

                @Override
                public void onEnableWriteToDevice(String macAddress, boolean canWriteData) {
                }
            });
            manager.registerRealTimeDataListener(new RealTimeDataListener() {
                @Override
                public void onRealTimeData(String mac, RTHeartRate hr) {
                    heard.add("rate");
                    manager.unregisterRealTimeDataListener(this);
                }
            });
        }
        connect();
        belt.notify("ID_180D_2A37", new byte[]{0x00, 75});
        waitUntil(() -> heard.size() == 6, 2000);
        assertEquals(3, Collections.frequency(heard, "rate"));
    }

    @Test
    public void realTimeHeartRateCarriesRrIntervals() throws Exception {
        connect();
        // flags 0x10 (RR present), 150 bpm, RR 0x0320 and 0x0301, little-endian
        belt.notify("ID_180D_2A37", new byte[]{0x10, (byte) 150, 0x20, 0x03, 0x01, 0x03});
        waitUntil(() -> !heartRates.isEmpty(), 2000);
        assertEquals(150, heartRates.get(0).getHeartRate());
        // 0x0320 = 800 and 0x0301 = 769 come back unconverted, as read little-endian.
        assertEquals(Arrays.asList(800, 769), heartRates.get(0).getIntervalList());
    }

    @Test
    public void corruptOrShortHeartRateFrameChangesNothing() throws Exception {
        connect();
        // A flags byte with no rate, then an empty frame. Neither may produce a reading.
        belt.notify("ID_180D_2A37", new byte[]{0x00});
        belt.notify("ID_180D_2A37", new byte[0]);
        TestHost.idleFor(300);
        assertTrue(heartRates.isEmpty());
    }

    @Test
    public void historyDownloadDeliversSamplesAndRepliesOnFc21() throws Exception {
        final List<Integer> syncStates = Collections.synchronizedList(new ArrayList<>());
        final List<RTHeartRate> history = Collections.synchronizedList(new ArrayList<>());
        manager.registerSynchHistoryDataListener(new SynchHistoryDataListener() {
            @Override
            public void onSynchStateChange(String macAddress, int synchStatus) {
                syncStates.add(synchStatus);
            }

            @Override
            public void onGotAllHistoryData(String macAddress, List<RTHeartRate> heartRateList) {
                history.addAll(heartRateList);
            }
        });
        connect();
        // Starting a sync returns 8, which is also the first sync state reported.
        assertEquals(8, manager.synchHistoryData());

        long utc = 1600000000L;
        // in December Sydney keeps daylight saving time, which the belt's local clock includes
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        Calendar now = Calendar.getInstance();
        // The belt stamps local time, so the expected stamp adds the zone and DST offsets, in
        // milliseconds, converted to seconds. For example, +10 h with no DST gives 1600000000 +
        // 36000 = 1600036000.
        long local = utc + (now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET)) / 1000;
        // one group: a start sub-packet with the time and two samples, another sample, the group end
        belt.notify("ID_FC00_FC20", withSum(0x18, 0x01, (int) (local >> 24), (int) (local >> 16), (int) (local >> 8), (int) local, 70, 71));
        belt.notify("ID_FC00_FC20", withSum(0x28, 0x02, 72));
        belt.notify("ID_FC00_FC20", withSum(0x38, 0x05));
        belt.notify("ID_FC00_FC20", withSum(0x46, 0x00));
        // State 9 marks the download as finished.
        waitUntil(() -> syncStates.contains(9), 3000);

        assertEquals(Arrays.asList(8, 9), syncStates);
        assertEquals(3, history.size());
        assertEquals(70, history.get(0).getHeartRate());
        assertEquals(72, history.get(2).getHeartRate());
        // seconds, as the real-time readings carry
        assertEquals(utc, history.get(0).getUtc());
        // The third sample is expected 8 s after the first.
        assertEquals(utc + 8, history.get(2).getUtc());
        List<byte[]> replies = belt.written("ID_FC00_FC21");
        // In each reply the last byte is the sum of the first three: 0xE0 + 0x03 = 0xE3.
        assertArrayEquals(new byte[]{(byte) 0xE0, 0x03, 0x00, (byte) 0xE3}, replies.get(0));
        assertArrayEquals(new byte[]{(byte) 0xE0, 0x04, 0x00, (byte) 0xE4}, replies.get(1));
        // The belt must no longer be notifying on FC20 once the download is done.
        assertFalse(belt.isNotifying("ID_FC00_FC20"));
    }

    @Test
    public void systemSwitchingBluetoothOffIsReported() throws Exception {
        final List<Boolean> switches = new ArrayList<>();
        manager.registerCheckSystemBleCallback(new CheckSystemBleCallback() {
            @Override
            public void onBleSwitchedBySystem(boolean isOn) {
                switches.add(isOn);
            }

            @Override
            public void onRequestSwitchOnBle(String macToMatch) {
            }
        });
        // A system switch-off must reach the callback as false.
        DevicePeripheral.switchBluetooth(app, false);
        waitUntil(() -> switches.contains(false), 2000);
    }

    @Test
    public void registerRefusesNullAndDuplicates() {
        // Registration refuses null and a listener already present. Unregistering returns false
        // once the listener is gone.
        RealTimeDataListener listener = (mac, hr) -> { };
        assertFalse(manager.registerRealTimeDataListener(null));
        assertTrue(manager.registerRealTimeDataListener(listener));
        assertFalse(manager.registerRealTimeDataListener(listener));
        assertTrue(manager.unregisterRealTimeDataListener(listener));
        assertFalse(manager.unregisterRealTimeDataListener(listener));
        assertFalse(manager.registerStateChangeCallback(null));
    }
}
