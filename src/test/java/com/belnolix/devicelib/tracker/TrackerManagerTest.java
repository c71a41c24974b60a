/*
 * Exercises the tracker manager against a simulated band on the new app-layer protocol. setUp only
 * registers listeners, all appending to one list. Each test calls connect, which gives the band a
 * chosen third value and waits for two cmd-1 records. The helper sent waits until one command has
 * a given number of records. Tests compare decoded real-time data and history with hand-built
 * packets, and check the exact bytes written for alarms, reminders, health windows, call and
 * message info, the user profile and the sleep window.
 */
package com.belnolix.devicelib.tracker;

import com.belnolix.devicelib.TestHost;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.stubs.DevicePeripheral;
import com.belnolix.devicelib.tracker.api.TrackerManager;
import com.belnolix.devicelib.tracker.api.entity.AlarmPlanEntity;
import com.belnolix.devicelib.tracker.api.entity.HealthSetEntity;
import com.belnolix.devicelib.tracker.api.entity.HistoryDataEntity;
import com.belnolix.devicelib.tracker.api.entity.RealTimeData;
import com.belnolix.devicelib.tracker.api.entity.RemindEntity;
import com.belnolix.devicelib.tracker.api.entity.TrackerUser;
import com.belnolix.devicelib.tracker.api.entity.UserSleepTime;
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
import static com.belnolix.devicelib.stubs.DevicePeripheral.appPacket;
import static com.belnolix.devicelib.stubs.DevicePeripheral.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackerManagerTest {
    private static final String MAC = "C0:7A:00:00:00:01";

    private TrackerManager manager;
    private DevicePeripheral band;
    /**
     * One list for all listener output in arrival order; tests read it by index and cast.
     */
    private final List<Object> received = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        TestHost.startSdk(TrackerManager.class, "trackerManager");
        manager = TrackerManager.getInstance();
        band = new DevicePeripheral(MAC, "Tracker", new TrackerDevice().getUUIDMap());
        manager.registerRealTimeDataListner(new RealTimeDataListner() {
            @Override
            public void onRealTimeData(RealTimeData realTimeData) {
                received.add(realTimeData);
            }

            @Override
            public void onGotBatteryLevel(int batteryLevel) {
                received.add(batteryLevel);
            }
        });
        manager.setHeartRateValueListener(received::add);
        manager.setRingPhoneListner(op -> received.add("ring " + op));
        manager.setTakePictureListner(op -> received.add("picture " + op));
        manager.setMusicListner(op -> received.add("music " + op));
    }

    @After
    public void tearDown() {
        manager.disconnect(false);
    }

    /** Connects with the band on the new protocol, until its clock is set. */
    private void connect(int saveDataField) throws Exception {
        // saveDataField is the third value given to playNewProtocol; most tests use 0x3F and the
        // no-sleep test uses 0x2F.
        band.playNewProtocol(2, new int[]{0x00, 0xFF, saveDataField}, 0);
        manager.connectDevice(new BaseDevice(DeviceType.Tracker, "Tracker", MAC));
        band.acceptConnection();
        // Connect counts as done once two cmd-1 records exist; the second is the clock, which the
        // daylight-saving test reads.
        waitUntil(() -> band.records(1).size() == 2, 15000);
    }

    /** Waits for the next records of the cmd id the manager sends, and returns them. */
    private List<byte[]> sent(int cmdid, int count) throws Exception {
        // Records accumulate for the whole test, connect's two cmd-1 records included, so count is
        // a running total rather than a number of new records.
        waitUntil(() -> band.records(cmdid).size() >= count, 3000);
        return band.records(cmdid);
    }

    @Test
    public void realTimeTotalsHeartRateAndBandCommands() throws Exception {
        connect(0x3F);
        // 1000 steps, 10000 (0.1 km), 500 (50 kcal)
        band.sendAppPacket(appPacket(1, record(1, 0x00, 0x03, 0xE8, 0x00, 0x27, 0x10, 0x00, 0x01, 0xF4)));
        // Standard heart-rate measurement: flags 0x00 mean the value is one unsigned byte, 66.
        band.notify("ID_180D_2A37", new byte[]{0x00, 66});
        // Record ids 1, 2 and 3 reach the ring-phone, take-picture and music listeners, each with
        // its second byte as op.
        band.sendAppPacket(appPacket(2, record(1, 1), record(2, 1), record(3, 2)));
        waitUntil(() -> received.size() == 5, 3000);
        RealTimeData data = (RealTimeData) received.get(0);
        assertEquals(1000, data.getStep());
        assertEquals(50f, data.getCalorie(), 1e-6);
        assertEquals(0.1f, data.getMileage(), 1e-6);
        assertEquals(66, ((RTHeartRate) received.get(1)).getHeartRate());
        assertEquals(Arrays.asList("ring 1", "picture 1", "music 2"), received.subList(2, 5));
    }

    @Test
    public void batteryLevelIsRead() throws Exception {
        connect(0x3F);
        band.setValue("ID_180F_2A19", new byte[]{91});
        // true means the read was issued; the value arrives later through onGotBatteryLevel.
        assertTrue(manager.getBatteryLevel());
        waitUntil(() -> received.contains(91), 2000);
    }

    /**
     * Runs one full sync with its own callback and returns the single HistoryDataEntity, asserting
     * return code 8 and states 8 then 9.
     */
    private HistoryDataEntity syncHistory() throws Exception {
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
        waitUntil(() -> !band.records(4).isEmpty(), 3000);
        long local = 1600000000L + TimeUtils.getZoneOffset();
        // t3 to t0 are the four bytes of local seconds, high byte first, shared by every record
        // below.
        int t3 = (int) (local >> 24), t2 = (int) (local >> 16), t1 = (int) (local >> 8), t0 = (int) local;
        // Sleep record: a count of 2, then values 3 and 4, which the history test expects as two
        // sleep entries with 4 second.
        band.sendAppPacket(appPacket(4, record(5, 2, t3, t2, t1, t0, 3, 4)));                 // sleep
        // The pairs 30/2 and 40/3 become two step entries with steps and kcal.
        band.sendAppPacket(appPacket(4, record(1, 4, t3, t2, t1, t0, 30, 2, 40, 3)));         // steps, kcal a minute
        // 0x2710 = 10000 steps and 0x04D2 = 1234 tenths of a kcal, which getTotalKcl returns as
        // 123.
        band.sendAppPacket(appPacket(4, record(6, t3, t2, t1, t0, 0, 0, 0x27, 0x10, 0, 0, 0x04, 0xD2))); // day: 10000 steps, 123.4 kcal
        band.sendAppPacket(appPacket(4, record(2, 1, t3, t2, t1, t0, 72)));                  // heart rate
        band.sendAppPacket(appPacket(4, record(0xFF)));
        waitUntil(() -> !history.isEmpty(), 5000);
        assertEquals(Arrays.asList(8, 9), states);
        return history.get(0);
    }

    @Test
    public void historySyncDeliversEveryKindTheBandKeeps() throws Exception {
        connect(0x3F);
        HistoryDataEntity history = syncHistory();
        assertEquals(2, history.getListsleep().size());
        assertEquals(4, history.getListsleep().get(1).getSleepdata());
        assertEquals(2, history.getListstep().size());
        assertEquals(40, history.getListstep().get(1).getStepdata());
        assertEquals(3, history.getListstep().get(1).getCaloriedata());
        assertEquals(10000, history.getListdaysTotal().get(0).getTotalStpe());
        assertEquals(123, history.getListdaysTotal().get(0).getTotalKcl());
        assertEquals(72, history.getListHeartRateData().get(0).getHeartRate());
    }

    @Test
    public void aSyncCallbackHearsOnlyItsOwnSync() throws Exception {
        connect(0x3F);
        final List<Integer> first = Collections.synchronizedList(new ArrayList<>());
        manager.synchHistoryData(new SynchHistoryDataCallBack() {
            @Override
            public void onSynchStateChange(int code) {
                first.add(code);
            }

            @Override
            public void onSynchAllHistoryData(HistoryDataEntity data) {
            }
        });
        waitUntil(() -> !band.records(4).isEmpty(), 3000);
        band.sendAppPacket(appPacket(4, record(0xFF)));
        waitUntil(() -> first.contains(9), 5000);
        // The second sync's state codes go only to its own callback, so first still holds just 8
        // and 9.
        syncHistory();
        assertEquals(Arrays.asList(8, 9), first);
    }

    @Test
    public void clockIsSetToLocalTimeWithDaylightSaving() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // in December Sydney keeps daylight saving time
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        try {
            connect(0x3F);
            long now = System.currentTimeMillis();
            // Expected local seconds are UTC seconds plus the zone's offset at this instant, which
            // includes daylight saving when it is in effect.
            long local = now / 1000 + TimeZone.getDefault().getOffset(now) / 1000;
            assertEquals(local, TestHost.seconds(band.records(1).get(1)), 5);
        } finally {
            // The default zone is shared by the whole JVM, so it is restored even when the
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void historyKindsTheSupportReplyLeavesOutAreDropped() throws Exception {
        // 0x2F is 0x3F without bit 0x10; with that bit clear, sleep records are dropped while step
        // records are kept.
        connect(0x2F);  // no sleep
        HistoryDataEntity history = syncHistory();
        assertTrue(history.getListsleep().isEmpty());
        assertEquals(2, history.getListstep().size());
    }

    private static AlarmPlanEntity alarm(int number, String time, int... days) {
        AlarmPlanEntity alarm = new AlarmPlanEntity();
        alarm.setNumbers(number);
        alarm.setPlanName("A" + number);
        alarm.setRemindTime(time);
        // In these tests, repeat day 7 maps to mask bit 0 and days 1 and 2 to bits 1 and 2.
        alarm.setRepeatDay(days);
        alarm.setOpenStatus(AlarmPlanEntity.STATE_OPEN);
        return alarm;
    }

    @Test
    public void alarmPlanWritesOnePacketPerAlarmAndTheMask() throws Exception {
        connect(0x3F);
        manager.setAlarmPlan(Arrays.asList(alarm(1, "07:30", 1, 2), alarm(2, "21:15", 7)));
        List<byte[]> sets = sent(1, 5);
        // Indexes 0 and 1 are connect's records; index 2 is the open-alarm mask, 0x06 for slots 1
        // and 2.
        assertArrayEquals(new byte[]{2, 1, 1, 0x06}, sets.get(2));
        // slot << 1, HH, MM, weekday mask (Sunday = bit 0), then the UTF-16LE name
        assertArrayEquals(new byte[]{5, 1, 8, 2, 7, 30, 0x06, 'A', 0, '1', 0}, sets.get(3));
        // Slot 2 shifted gives 4, the time is 21:15, and day 7 gives mask 0x01.
        assertArrayEquals(new byte[]{5, 1, 8, 4, 21, 15, 0x01, 'A', 0, '2', 0}, sets.get(4));
    }

    @Test
    public void alarmPlanThatEncodesNoAlarmDoesNotHoldUpTheNextCommand() throws Exception {
        connect(0x3F);
        manager.setAlarmPlan(Collections.emptyList());
        manager.setAlramSwitch(2, 1);
        // The fourth cmd-1 record must be the switch mask with slot 2's bit 0x04 set, which holds
        // only if the empty plan did not hold up the queue.
        byte[] mask = sent(1, 4).get(3);
        assertEquals(2, mask[0]);
        assertEquals(0x04, mask[3] & 0x04);
    }

    @Test
    public void remindSwitchesAndHealthWindows() throws Exception {
        connect(0x3F);
        RemindEntity remind = new RemindEntity();
        remind.setShortMessage(RemindEntity.STATE_CLOSE);  // missed calls stay on
        remind.setWeChat(RemindEntity.STATE_OPEN);
        manager.setAndroidRemindSwitch(remind);
        HealthSetEntity water = new HealthSetEntity();
        water.setAmStartHH(8);
        water.setAmEndHH(12);
        water.setPmStartHH(13);
        water.setPmEndHH(18);
        water.setIntervalTime(60);
        manager.setHealthInfo(water, HealthSetEntity.TYPE_WATER);
        List<byte[]> sets = sent(1, 4);
        // Short message closed and WeChat open give 0x09, with the other switches left at their
        // defaults.
        assertArrayEquals(new byte[]{1, 1, 2, 0x09, 0x00}, sets.get(2));
        // Water window as hour-minute pairs 8:00, 12:00, 13:00 and 18:00, then the 60-minute
        // interval.
        assertArrayEquals(new byte[]{7, 1, 9, 8, 0, 12, 0, 13, 0, 18, 0, 60}, sets.get(3));
    }

    @Test
    public void incomingCallAndMessageCarryWhatTheBandShows() throws Exception {
        connect(0x3F);
        manager.sendAndroidCallinfo("Alice", 1);
        manager.sendAndroidMessageInfo(1000L, "09:05:00", "Hi", 1, 1);
        List<byte[]> info = sent(2, 2);
        // The call name's bytes follow the header as given.
        assertArrayEquals(new byte[]{1, 1, 6, 1, 'A', 'l', 'i', 'c', 'e'}, info.get(0));
        // The message time 09:05:00 becomes 9, 5 before the text.
        assertArrayEquals(new byte[]{2, 1, 6, 1, 1, 9, 5, 'H', 'i'}, info.get(1));
    }

    @Test
    public void userProfileAndSleepWindow() throws Exception {
        connect(0x3F);
        TrackerUser user = new TrackerUser();
        user.setWeight(70.5f);
        user.setAge(30);
        user.setHeight(175);
        user.setSex(TrackerUser.SEX_MAN);
        user.setTarget(8000);
        manager.setUserBodyInfo(user);
        UserSleepTime sleep = new UserSleepTime();
        sleep.setStartTime("22:30");
        sleep.setNormalGetUpTime("07:00");
        sleep.setWeekGetUpTime("09:15");
        manager.setUserSleep(sleep);
        List<byte[]> sets = sent(1, 4);
        // weight in tenths, age, height, stride (height * 0.414), sex, 24-bit target
        assertArrayEquals(new byte[]{9, 1, 9, 0x02, (byte) 0xC1, 30, (byte) 175, 72, 1, 0, 0x1F, 0x40}, sets.get(2));
        byte[] window = sets.get(3);
        assertEquals(10, window[0]);
        // Bytes 4 to 9 hold the start, normal get-up and week get-up times as hour-minute pairs:
        // 22:30, 07:00 and 09:15.
        assertArrayEquals(new byte[]{22, 30, 7, 0, 9, 15}, Arrays.copyOfRange(window, 4, 10));
    }
}
