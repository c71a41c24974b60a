/*
 * Exercises ArmBandManager end to end against a DevicePeripheral stub that plays the band's side
 * of the new protocol, asserting on the records the manager writes and the callbacks it raises.
 * Each test restarts the SDK and registers listeners that append to synchronized lists. It then
 * calls connect, which scripts the band's replies and blocks until onEnableWriteToDevice has fired
 * twice. band.records(n) gives the records the manager wrote in app packets of kind n: here kind 3
 * carries the handshake queries, kind 1 the settings and kind 4 the history request. The band
 * answers through sendAppPacket or notify.
 */
package com.belnolix.devicelib.armband;

import com.belnolix.devicelib.TestHost;
import com.belnolix.devicelib.armband.api.ArmBandManager;
import com.belnolix.devicelib.armband.api.entity.HistoryDataEntity;
import com.belnolix.devicelib.armband.api.entity.StepFrequencyEntity;
import com.belnolix.devicelib.armband.api.interfaces.RealTimeDataListener;
import com.belnolix.devicelib.armband.api.interfaces.SynchHistoryDataCallBack;
import com.belnolix.devicelib.armband.control.ArmBandDevice;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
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

import static com.belnolix.devicelib.TestHost.idleFor;
import static com.belnolix.devicelib.TestHost.seconds;
import static com.belnolix.devicelib.TestHost.waitUntil;
import static com.belnolix.devicelib.stubs.DevicePeripheral.appPacket;
import static com.belnolix.devicelib.stubs.DevicePeripheral.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ArmBandManagerTest {
    static final String MAC = "C0:AB:00:00:00:01";
    /**
     * Played as the band's last sync; handshakeRequestsSupportAndLastSyncThenSetsTheClock expects
     * it to count as a changed clock.
     */
    static final long LAST_SYNC = 0x5F5E1000L;
    /** remind bits all set, every history kind kept */
    static final int[] SUPPORT = {0x00, 0xFF, 0x3F};

    private ArmBandManager manager;
    private DevicePeripheral band;
    /**
     * Filled from SDK callbacks and polled by waitUntil; realTime mixes RTHeartRate,
     * StepFrequencyEntity and Integer battery levels in arrival order.
     */
    private final List<Integer> versions = Collections.synchronizedList(new ArrayList<>());
    private final List<Boolean> clockChanged = Collections.synchronizedList(new ArrayList<>());
    private final List<Object> realTime = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // Clears the armBandManager static before initSDK, so getInstance below builds a fresh
        // manager and not one left by an earlier test in the same Robolectric process.
        TestHost.startSdk(ArmBandManager.class, "armBandManager");
        manager = ArmBandManager.getInstance();
        // The stub exposes the UUIDs ArmBandDevice defines, so the manager finds its
        // characteristics on it.
        band = new DevicePeripheral(MAC, "Band", new ArmBandDevice().getUUIDMap());
        // After connect(1) this list is [1], so the version passed here is the transport version
        // the stub played.
        manager.registerGetDeviceVersionCallback((mac, version) -> versions.add(version));
        manager.registerStateChangeCallback(new DeviceStateChangeCallback() {
            @Override
            public void onStateChange(String macAddress, int state) {
            }

            @Override
            public void onEnableWriteToDevice(String macAddress, boolean canWriteData) {
                // Each handshake in these tests raises this twice; connect counts on that to know
                // the clock is set.
                clockChanged.add(canWriteData);
            }
        });
        manager.registerRealTimeDataListner(new RealTimeDataListener() {
            @Override
            public void onRealTimeHeartRateData(RTHeartRate data) {
                realTime.add(data);
            }

            @Override
            public void onRealTimeStepFrequencyData(StepFrequencyEntity data) {
                realTime.add(data);
            }

            @Override
            public void onGotBatteryLevel(int batteryLevel) {
                realTime.add(batteryLevel);
            }
        });
    }

    @After
    public void tearDown() {
        manager.disconnect(false);
    }

    /** Connects with the band playing the new protocol, until the clock has been set. */
    private void connect(int transLayerVersion) throws Exception {
        // Scripting comes before connectDevice because the manager sends its queries as soon as
        // the link is up.
        band.playNewProtocol(transLayerVersion, SUPPORT, LAST_SYNC);
        manager.connectDevice(new BaseDevice(DeviceType.ArmBand, "Band", MAC));
        band.acceptConnection();
        waitUntil(() -> clockChanged.size() == 2, 15000);
    }

    @Test
    public void handshakeRequestsSupportAndLastSyncThenSetsTheClock() throws Exception {
        connect(1);
        assertEquals(Collections.singletonList(1), versions);
        // The first two queries are keys 1 and 2 with zero length: the support and last-sync
        // requests.
        List<byte[]> gets = band.records(3);
        assertArrayEquals(new byte[]{1, 2, 0}, gets.get(0));
        assertArrayEquals(new byte[]{2, 2, 0}, gets.get(1));
        List<byte[]> sets = band.records(1);
        // The real-time switch turned on (setRTSwitch(0) writes {4,1,1,0}), followed by the key-8
        // clock record.
        assertArrayEquals(new byte[]{4, 1, 1, 1}, sets.get(0));
        assertEquals(8, sets.get(1)[0]);
        // seconds reads bytes 3..6 big-endian; the 5-second delta covers the gap between sending
        // and asserting.
        assertEquals(TimeUtils.getLocalUTC(), seconds(sets.get(1)), 5);
        // the band's last sync is years old: the clock changed
        assertEquals(Arrays.asList(true, true), clockChanged);

        manager.setUTC();
        waitUntil(() -> band.records(1).size() == 3, 3000);
        assertEquals(TimeUtils.getLocalUTC(), seconds(band.records(1).get(2)), 5);
    }

    @Test
    public void pairingFollowsTheTransportVersion() throws Exception {
        connect(1);
        // On transport version 1 system pairing is needed, and pair(null) is accepted, writing key
        // 16 with one zero byte.
        assertTrue(manager.getNeedSysBlePaired());
        assertTrue(manager.pair(null));
        waitUntil(() -> band.records(1).size() == 3, 3000);
        assertArrayEquals(new byte[]{16, 1, 1, 0}, band.records(1).get(2));

        manager.disconnect(false);
        // Lets the disconnect run on the looper; clearing clockChanged makes the second connect
        // wait for two new events.
        idleFor(200);
        clockChanged.clear();
        connect(2);
        // On transport version 2 pairing goes by code: a 5-digit code and one with a letter are
        // refused, six digits are accepted.
        assertFalse(manager.getNeedSysBlePaired());
        assertFalse(manager.pair("12345"));
        assertFalse(manager.pair("12a456"));
        int sent = band.records(1).size();
        assertTrue(manager.pair("123456"));
        waitUntil(() -> band.records(1).size() == sent + 1, 3000);
        // Key 18, length 6, then the six digits as ASCII.
        assertArrayEquals(new byte[]{18, 1, 6, '1', '2', '3', '4', '5', '6'}, band.records(1).get(sent));
    }

    @Test
    public void batteryLevelIsRead() throws Exception {
        connect(2);
        // Sets the battery level characteristic (service 180F, characteristic 2A19) that
        // getBatteryLevel reads.
        band.setValue("ID_180F_2A19", new byte[]{87});
        assertTrue(manager.getBatteryLevel());
        waitUntil(() -> realTime.contains(87), 2000);
    }

    @Test
    public void realTimeHeartRateAndStepFrequency() throws Exception {
        connect(2);
        // Heart Rate Measurement: flags 0x10 mean an 8-bit rate, here 130, followed by RR
        // intervals, here one, 0x0200 little-endian, giving 512.
        band.notify("ID_180D_2A37", new byte[]{0x10, (byte) 130, 0x00, 0x02});
        // Key 2: a 3-byte big-endian step total, 0x0003E8 = 1000, then the frequency byte 0x50.
        band.sendAppPacket(appPacket(1, record(2, 0x00, 0x03, 0xE8, 0x50)));
        waitUntil(() -> realTime.size() == 2, 3000);
        RTHeartRate hr = (RTHeartRate) realTime.get(0);
        assertEquals(130, hr.getHeartRate());
        assertEquals(Collections.singletonList(512), hr.getIntervalList());
        StepFrequencyEntity frequency = (StepFrequencyEntity) realTime.get(1);
        assertEquals(1000, frequency.getCurrentTotalSteps());
        assertEquals(0x50, frequency.getStepFrequency());
    }

    @Test
    public void historySyncDeliversStepsAndHeartRates() throws Exception {
        connect(2);
        final List<Integer> states = Collections.synchronizedList(new ArrayList<>());
        final List<HistoryDataEntity> history = Collections.synchronizedList(new ArrayList<>());
        assertEquals(8, manager.synchHistoryData(new SynchHistoryDataCallBack() {
            @Override
            public void onSynchStateChange(int synchronizStatus) {
                states.add(synchronizStatus);
            }

            @Override
            public void onSynchAllHistoryData(HistoryDataEntity entity) {
                history.add(entity);
            }
        }));
        // Replies are sent only after the history request appears, so none arrive ahead of it.
        waitUntil(() -> !band.records(4).isEmpty(), 3000);

        long utc = 1600000000L;
        // Device times are local seconds, so the manager must subtract the zone offset to get back
        // utc.
        long local = utc + TimeUtils.getZoneOffset();
        int t3 = (int) (local >> 24), t2 = (int) (local >> 16), t1 = (int) (local >> 8), t0 = (int) local;
        // key 9: 2 slots of 15-minute steps (300 and 20), the last lasting 7 minutes
        band.sendAppPacket(appPacket(4, record(9, 4, t3, t2, t1, t0, 7, 0x01, 0x2C, 0x00, 0x14)));
        // key 2: 3 heart rates 600 s apart
        band.sendAppPacket(appPacket(4, record(2, 3, t3, t2, t1, t0, 60, 61, 62)));
        // The 0xFF record closes the transfer, after which the collected history is delivered as
        // one entity.
        band.sendAppPacket(appPacket(4, record(0xFF)));
        waitUntil(() -> !history.isEmpty(), 5000);

        // 8 when the sync starts, 9 when it completes.
        assertEquals(Arrays.asList(8, 9), states);
        HistoryDataEntity entity = history.get(0);
        assertEquals(2, entity.getPureStepHistoryDataList().size());
        assertEquals(300, entity.getPureStepHistoryDataList().get(0).getSteps());
        assertEquals(utc * 1000, entity.getPureStepHistoryDataList().get(0).getStartUTC());
        assertEquals(20, entity.getPureStepHistoryDataList().get(1).getSteps());
        // The length byte 4 holds two 2-byte counts, so there are two slots; the 7 before them
        // becomes the last slot's duration.
        assertEquals(7, entity.getPureStepHistoryDataList().get(1).getDurationInMinutes());
        assertEquals(3, entity.getListHeartRateData().size());
        assertEquals(62, entity.getListHeartRateData().get(2).getHeartRate());
        // The third rate is two 600 s steps after the start, utc + 1200, in milliseconds.
        assertEquals((utc + 1200) * 1000, entity.getListHeartRateData().get(2).getUtc());
    }
}
