/*
 * Tests BoxingManager against a stub boxing sensor on the new protocol, with the default time zone
 * set to Australia/Sydney so that local time differs from UTC. setUp connects through getInstance
 * and waits for two settings records. tearDown restores the zone before disconnecting. punch
 * builds the bytes of one punch, shared by the real-time record (key 3) and the history record
 * (key 0x0B), and the tests check how each field is scaled.
 */
package com.belnolix.devicelib.boxing;

import com.belnolix.devicelib.TestHost;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.boxing.api.BoxingManager;
import com.belnolix.devicelib.boxing.api.interfaces.RealTimeDataListener;
import com.belnolix.devicelib.boxing.api.interfaces.SynchHistoryDataCallBack;
import com.belnolix.devicelib.boxing.control.BoxingDevice;
import com.belnolix.devicelib.boxing.protocol.entity.FistInfoBase;
import com.belnolix.devicelib.boxing.protocol.entity.RealTimeFistInfo;
import com.belnolix.devicelib.stubs.DevicePeripheral;
import com.belnolix.devicelib.utils.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import static com.belnolix.devicelib.TestHost.waitUntil;
import static com.belnolix.devicelib.TestHost.concat;
import static com.belnolix.devicelib.stubs.DevicePeripheral.appPacket;
import static com.belnolix.devicelib.stubs.DevicePeripheral.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BoxingManagerTest {
    private static final String MAC = "C0:B0:00:00:00:01";

    /**
     * Captured at construction, before setUp changes it, so tearDown can restore it for later
     * tests in the process.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private BoxingManager manager;
    private DevicePeripheral sensor;
    private final List<Object> realTime = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // in December Sydney keeps daylight saving time, which the sensor's local clock includes
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        // The zone is set before startSdk and connect, so the clock written during the handshake
        // already uses it.
        TestHost.startSdk(BoxingManager.class, "boxingManager");
        manager = BoxingManager.getInstance();
        sensor = new DevicePeripheral(MAC, "Box", new BoxingDevice().getUUIDMap());
        sensor.playNewProtocol(2, new int[]{0x00, 0xFF, 0x3F}, 0);
        manager.registerRealTimeDataListener(new RealTimeDataListener() {
            @Override
            public void onRealTimeFistData(String mac, RealTimeFistInfo info) {
                realTime.add(info);
            }

            @Override
            public void onGotBatteryLevel(String mac, int battery) {
                realTime.add(battery);
            }
        });
        // an app reaches the manager through getInstance() each time
        BoxingManager.getInstance().connectDevice(new BaseDevice(DeviceType.Boxing, "Box", MAC));
        sensor.acceptConnection();
        // Two settings records mean the handshake completed and the clock was written.
        waitUntil(() -> sensor.records(1).size() == 2, 15000);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        manager.disconnect(false);
    }

    /** type, out u16, in u16, power u16 /100, speed u24 /1000, distance u24 /1000 */
    private static int[] punch(int type, int power) {
        // With the fixed fields: out 0x0064 = 100, in 0x0096 = 150, speed 0x0009C4 = 2500 / 1000 =
        // 2.5, distance 0x0001F4 = 500 / 1000 = 0.5; power 1234 becomes 12.34.
        return new int[]{type, 0, 100, 0, 150, power >> 8, power & 0xFF, 0, 0x09, 0xC4, 0, 0x01, 0xF4};
    }

    @Test
    public void realTimePunchesAndBattery() throws Exception {
        // Two leading bytes hold a 16-bit punch number, here 42, ahead of the punch fields.
        sensor.sendAppPacket(appPacket(1, record(3, concat(new int[]{0, 42}, punch(2, 1234)))));
        waitUntil(() -> realTime.size() == 1, 3000);
        RealTimeFistInfo info = (RealTimeFistInfo) realTime.get(0);
        assertEquals(42, info.getFistNum());
        assertEquals(100, info.getFistOutTime());
        assertEquals(150, info.getFistInTime());
        assertEquals(12.34, info.getFistPower(), 1e-9);
        assertEquals(2.5, info.getFistSpeed(), 1e-9);
        assertEquals(0.5, info.getFistDistance(), 1e-9);

        // Sets the battery level characteristic 180F/2A19 that getBatteryLevel reads on demand.
        sensor.setValue("ID_180F_2A19", new byte[]{55});
        assertTrue(manager.getBatteryLevel());
        waitUntil(() -> realTime.contains(55), 2000);
    }

    @Test
    public void clockIsLocalTimeAndASensorThatKeptItNeedsNoSettingAgain() throws Exception {
        final List<Boolean> needSetting = Collections.synchronizedList(new ArrayList<>());
        manager.registerStateChangeCallback(new DeviceStateChangeCallback() {
            @Override
            public void onStateChange(String macAddress, int state) {
            }

            @Override
            public void onEnableWriteToDevice(String macAddress, boolean isNeedSetParam) {
                needSetting.add(isNeedSetParam);
            }
        });
        // The handshake's clock is the second settings record.
        long sent = TestHost.seconds(sensor.records(1).get(1));
        long now = System.currentTimeMillis();
        // getOffset(now) includes any daylight saving time in force, so the clock that was sent
        // must include it too.
        assertEquals(now / 1000 + TimeZone.getDefault().getOffset(now) / 1000, sent, 5);
        manager.disconnect(false);
        TestHost.idleFor(200);
        // The stub now reports, as its last sync, the clock it was just given, within seconds of
        // the host clock.
        sensor.playNewProtocol(2, new int[]{0x00, 0xFF, 0x3F}, sent);
        BoxingManager.getInstance().connectDevice(new BaseDevice(DeviceType.Boxing, "Box", MAC));
        sensor.acceptConnection();
        // Two more settings records, four in all, mark the second handshake.
        waitUntil(() -> sensor.records(1).size() == 4, 15000);
        // onEnableWriteToDevice(false) shows the manager found no need to set the sensor again.
        waitUntil(() -> needSetting.contains(false), 2000);
    }

    @Test
    public void historySyncDeliversPunchRecords() throws Exception {
        final List<Integer> states = Collections.synchronizedList(new ArrayList<>());
        final List<FistInfoBase> history = Collections.synchronizedList(new ArrayList<>());
        manager.registerSynchHistoryDataCallBack(new SynchHistoryDataCallBack() {
            @Override
            public void onSynchStateChange(String mac, int synchState) {
                states.add(synchState);
            }

            @Override
            public void onSynchAllHistoryData(String mac, List<FistInfoBase> fistInfoList) {
                history.addAll(fistInfoList);
            }
        });
        // synchHistoryData returns 8, the first state later reported to onSynchStateChange.
        assertEquals(8, manager.synchHistoryData());
        waitUntil(() -> !sensor.records(4).isEmpty(), 3000);
        long utc = 1600000000L;
        long local = utc + TimeUtils.getZoneOffset();
        // Four bytes of local seconds, high byte first, then a 16-bit millisecond part, 0x00FA =
        // 250.
        int[] time = {(int) (local >> 24) & 0xFF, (int) (local >> 16) & 0xFF, (int) (local >> 8) & 0xFF, (int) local & 0xFF, 0, 250};
        // A count byte, 2, then each punch followed by its time.
        sensor.sendAppPacket(appPacket(4, record(0x0B, concat(new int[]{2}, punch(1, 500), time, punch(3, 800), time))));
        sensor.sendAppPacket(appPacket(4, record(0xFF)));
        waitUntil(() -> !history.isEmpty(), 5000);

        assertEquals(Arrays.asList(8, 9), states);
        assertEquals(2, history.size());
        // Powers 500 and 800, divided by 100, give 5.0 and 8.0.
        assertEquals(5.0, history.get(0).getFistPower(), 1e-9);
        assertEquals(8.0, history.get(1).getFistPower(), 1e-9);
        // getUtc is in milliseconds: local seconds minus the zone offset, times 1000, plus the 250
        // ms.
        assertEquals(utc * 1000 + 250, (long) history.get(0).getUtc());
    }
}
