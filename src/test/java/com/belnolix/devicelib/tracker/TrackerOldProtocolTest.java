/*
 * Checks the tracker jobs on the old protocol against a simulated band that pushes notifications
 * and records every write. Each test connects anew with the default time zone set to Sydney, so
 * local and UTC times differ. Real-time steps and calories reach the registered listener. A
 * history sync delivers step and sleep records and sends an acknowledgement. A clock request is
 * answered with local time, and call state changes go out as three-byte commands.
 */
package com.belnolix.devicelib.tracker;

import com.belnolix.devicelib.TestHost;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.stubs.DevicePeripheral;
import com.belnolix.devicelib.tracker.api.TrackerManager;
import com.belnolix.devicelib.tracker.api.entity.HistoryDataEntity;
import com.belnolix.devicelib.tracker.api.entity.RealTimeData;
import com.belnolix.devicelib.tracker.api.interfaces.RealTimeDataListner;
import com.belnolix.devicelib.tracker.api.interfaces.SynchHistoryDataCallBack;
import com.belnolix.devicelib.tracker.control.TrackerDevice;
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
import static com.belnolix.devicelib.TestHost.withSum;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The tracker's jobs on its old FC-frame protocol (protocol type 2). */
@RunWith(RobolectricTestRunner.class)
public class TrackerOldProtocolTest {
    private static final String MAC = "C0:7A:00:00:00:02";

    /**
     * Read when the instance is built, before setUp changes the default, so tearDown can put the
     * JVM's zone back for later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private TrackerManager manager;
    private DevicePeripheral band;

    @Before
    public void setUp() throws Exception {
        // in December Sydney keeps daylight saving time, which the band's local clock includes
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        // The default zone is changed before the SDK starts, so the library reads the changed
        // zone.
        TestHost.startSdk(TrackerManager.class, "trackerManager");
        manager = TrackerManager.getInstance();
        manager.setProtocolType(2);
        // The simulated band offers the GATT characteristics named in the tracker's UUID map, plus
        // the standard battery and device-information ones.
        band = new DevicePeripheral(MAC, "Tracker", new TrackerDevice().getUUIDMap());
        // The connect call comes before acceptConnection, which waits up to 5 s for the library's
        // connectGatt to this device and throws if none arrives.
        manager.connectDevice(new BaseDevice(DeviceType.Tracker, "Tracker", MAC));
        band.acceptConnection();
        waitUntil(() -> manager.getConnectState() == 5, 10000);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        manager.disconnect(false);
    }

    @Test
    public void realTimeStepsAndCalories() throws Exception {
        // The callback fills this list on the main looper while the test thread polls it.
        final List<RealTimeData> data = Collections.synchronizedList(new ArrayList<>());
        manager.registerRealTimeDataListner(new RealTimeDataListner() {
            @Override
            public void onRealTimeData(RealTimeData realTimeData) {
                data.add(realTimeData);
            }

            @Override
            public void onGotBatteryLevel(int batteryLevel) {
            }
        });
        // D1: steps u24 at byte 2, calories in tenths u24 at byte 8
        band.notify("ID_FC00_FC22", withSum(0xD1, 0x0C, 0x00, 0x07, 0xD0, 0, 0, 0, 0x00, 0x03, 0xE8));
        waitUntil(() -> !data.isEmpty(), 3000);
        assertEquals(2000, data.get(0).getStep());
        assertEquals(100f, data.get(0).getCalorie(), 1e-6);
    }

    @Test
    public void historySyncDeliversStepsAndSleep() throws Exception {
        final List<Integer> states = Collections.synchronizedList(new ArrayList<>());
        final List<HistoryDataEntity> history = Collections.synchronizedList(new ArrayList<>());
        assertEquals(8, manager.synchHistoryData(new SynchHistoryDataCallBack() {
            @Override
            public void onSynchStateChange(int code) {
                states.add(code);
            }

            @Override
            public void onSynchAllHistoryData(HistoryDataEntity data) {
                history.add(data);
            }
        }));
        // The history frames are pushed only after the library has turned on notifications for
        // FC20, so none arrive before it listens.
        waitUntil(() -> band.isNotifying("ID_FC00_FC20"), 3000);
        long utc = 1600000000L;
        // The band speaks local time, so the frames carry utc plus the zone offset, and the
        // library must take the offset off again.
        long local = utc + TimeUtils.getZoneOffset();
        // x4/01: time, then (steps, kcal) a minute; x4/03 ends the group; x6 ends the history
        // an odd byte after the last (steps, kcal) pair has no pair and is left out
        band.notify("ID_FC00_FC20", withSum(0x14, 0x01, (int) (local >> 24), (int) (local >> 16), (int) (local >> 8), (int) local, 25, 2, 35, 3, 45));
        band.notify("ID_FC00_FC20", withSum(0x24, 0x03));
        // x5/01: time, then a sleep value every 5 minutes; x5/03 ends the group
        band.notify("ID_FC00_FC20", withSum(0x35, 0x01, (int) (local >> 24), (int) (local >> 16), (int) (local >> 8), (int) local, 2, 3, 3, 1));
        band.notify("ID_FC00_FC20", withSum(0x45, 0x03));
        band.notify("ID_FC00_FC20", withSum(0x56, 0x00));
        waitUntil(() -> !history.isEmpty(), 3000);

        // The state 8 returned by synchHistoryData is also reported first, and 9 follows once the
        // final frame arrives.
        assertEquals(Arrays.asList(8, 9), states);
        assertEquals(2, history.get(0).getListstep().size());
        assertEquals(35, history.get(0).getListstep().get(1).getStepdata());
        // The pair (35, 3) is the second minute after the frame's time, so it maps to utc + 60 in
        // milliseconds.
        assertEquals((utc + 60) * 1000, history.get(0).getListstep().get(1).getUtctime());
        assertEquals(4, history.get(0).getListsleep().size());
        assertEquals(1, history.get(0).getListsleep().get(3).getSleepdata());
        // The acknowledgement's last byte is the 8-bit sum of the bytes before it: E0 + 02 + 00 =
        // E2.
        assertArrayEquals(new byte[]{(byte) 0xE0, 0x02, 0x00, (byte) 0xE2}, band.written("ID_FC00_FC21").get(0));
    }

    @Test
    public void clockRequestIsAnsweredWithLocalTime() throws Exception {
        band.notify("ID_FC00_FC20", withSum(0x12, 0x00));
        waitUntil(() -> !band.written("ID_FC00_FC21").isEmpty(), 3000);
        byte[] clock = band.written("ID_FC00_FC21").get(0);
        // The top byte is masked as a long so that shifting it by 24 cannot turn the value
        // negative as an int.
        long sent = ((clock[2] & 0xFFL) << 24) | ((clock[3] & 0xFF) << 16) | ((clock[4] & 0xFF) << 8) | (clock[5] & 0xFF);
        // The check allows a difference of 5 between the two readings.
        assertEquals(TimeUtils.getLocalUTC(), sent, 5);
    }

    @Test
    public void incomingCallGoesOutAsCallRemindCommand() throws Exception {
        manager.sendAndroidCallinfo("Bob", 1);
        manager.sendAndroidCallinfo("Bob", 0);
        // Each call on state is written to FD18, and its last byte is the sum of the two before
        // it: E3 + 01 = E4 and E3 + 00 = E3. The caller's name does not appear in either frame.
        waitUntil(() -> band.written("ID_FD00_FD18").size() == 2, 3000);
        assertArrayEquals(new byte[]{(byte) 0xE3, 0x01, (byte) 0xE4}, band.written("ID_FD00_FD18").get(0));
        assertArrayEquals(new byte[]{(byte) 0xE3, 0x00, (byte) 0xE3}, band.written("ID_FD00_FD18").get(1));
    }
}
