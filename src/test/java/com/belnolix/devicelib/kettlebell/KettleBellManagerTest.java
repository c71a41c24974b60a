/*
 * Exercises the kettlebell manager against a simulated bell on the new app-layer protocol. setUp
 * registers a battery listener and a history callback that append to synchronized lists, then
 * connects. It blocks until the bell has received two cmd-1 records. One test reads the battery
 * level. The other starts a history sync, answers it with one record and an end marker, and checks
 * both the state codes and the decoded record.
 */
package com.belnolix.devicelib.kettlebell;

import com.belnolix.devicelib.TestHost;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.SportTypeCntEntity;
import com.belnolix.devicelib.kettlebell.api.KettleBellManager;
import com.belnolix.devicelib.kettlebell.api.entity.HistoryDataEntity;
import com.belnolix.devicelib.kettlebell.api.interfaces.SynchHistoryDataCallBack;
import com.belnolix.devicelib.kettlebell.control.KettleBellDevice;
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

import static com.belnolix.devicelib.TestHost.waitUntil;
import static com.belnolix.devicelib.stubs.DevicePeripheral.appPacket;
import static com.belnolix.devicelib.stubs.DevicePeripheral.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KettleBellManagerTest {
    private static final String MAC = "C0:4B:00:00:00:01";

    private KettleBellManager manager;
    private DevicePeripheral bell;
    /**
     * Callbacks arrive off the test thread, hence synchronized lists that the waitUntil polls
     * read.
     */
    private final List<Integer> battery = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> states = Collections.synchronizedList(new ArrayList<>());
    private final List<HistoryDataEntity> history = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        TestHost.startSdk(KettleBellManager.class, "kettleBellManager");
        manager = KettleBellManager.getInstance();
        bell = new DevicePeripheral(MAC, "Bell", new KettleBellDevice().getUUIDMap());
        // Configured before connectDevice, so the stub is ready for the connect-time exchange that
        // setUp waits on.
        bell.playNewProtocol(2, new int[]{0x00, 0xFF, 0x3F}, 0);
        manager.registerRealTimeDataListener((mac, level) -> battery.add(level));
        manager.registerSynchHistoryDataCallBack(new SynchHistoryDataCallBack() {
            @Override
            public void onSynchStateChange(String address, int state) {
                states.add(state);
            }

            @Override
            public void onSynchAllHistoryData(String address, HistoryDataEntity entity) {
                history.add(entity);
            }
        });
        // an app reaches the manager through getInstance() each time
        KettleBellManager.getInstance().connectDevice(new BaseDevice(DeviceType.KettleBell, "Bell", MAC));
        bell.acceptConnection();
        // ready once the clock (1,8) went out after the last-sync reply
        waitUntil(() -> bell.records(1).size() == 2, 15000);
    }

    @After
    public void tearDown() {
        manager.disconnect(false);
    }

    @Test
    public void batteryLevelIsRead() throws Exception {
        bell.setValue("ID_180F_2A19", new byte[]{64});
        // true means the read was issued; the level itself arrives later through the real-time
        // listener, hence the wait for 64.
        assertTrue(manager.getBatteryLevel());
        waitUntil(() -> battery.contains(64), 2000);
    }

    @Test
    public void historySyncDeliversSportTypeRecords() throws Exception {
        // The returned 8 is the same code as the first state the callback receives, as the states
        // assertion below shows.
        assertEquals(8, manager.synchHistoryData());
        // The record is sent only after the manager's cmd-4 request has reached the bell.
        waitUntil(() -> !bell.records(4).isEmpty(), 3000);
        long start = 1600000000L;
        // The bell is given local seconds, so the zone offset is added here; the decoded start is
        // expected back as UTC milliseconds, start * 1000. The shifts by 24, 16, 8 and 0 below
        // give the four time bytes, high byte first.
        long local = start + TimeUtils.getZoneOffset();
        long stop = local + 300;
        // weight 12, user 1, count 20, start, stop, then (type, duration) pairs: type 1 for 120 s, type 2 for 180 s
        bell.sendAppPacket(appPacket(4, record(10, 12, 1, 20,
                (int) (local >> 24), (int) (local >> 16), (int) (local >> 8), (int) local,
                (int) (stop >> 24), (int) (stop >> 16), (int) (stop >> 8), (int) stop,
                1, 0, 120, 2, 0, 180)));
        // Record id 0xFF marks the end of the sync, after which the collected history is expected
        // through onSynchAllHistoryData.
        bell.sendAppPacket(appPacket(4, record(0xFF)));
        waitUntil(() -> !history.isEmpty(), 5000);

        // State 8 when the sync starts and 9 when it ends, with nothing in between.
        assertEquals(Arrays.asList(8, 9), states);
        SportTypeCntEntity entity = history.get(0).getListSportTypeCntData().get(0);
        assertEquals(12, entity.getWeight());
        assertEquals(1, entity.getUserNumber());
        assertEquals(20, entity.getSportCnt());
        assertEquals(start * 1000, entity.getStartSportUtc());
        // Two (type, duration) pairs were sent, so there are two single-type entries; the second
        // holds 180, sent as the bytes 0 and 180.
        assertEquals(2, entity.getSingleSportTypeCntList().size());
        assertEquals(180, entity.getSingleSportTypeCntList().get(1).getSportDuration());
    }
}
