/*
 * Checks the scale manager where commands and readings travel as app-layer packets. setUp connects
 * with a user set to pounds and waits for the first cmd-5 record, the unit command. Each test
 * therefore starts after the connect-time clock and unit have gone out. Readings return through
 * three listener callbacks that all append to one list, so tests tell them apart by position and
 * type. The last test also switches the protocol type to show which commands type 2 refuses, then
 * sets it back.
 */
package com.belnolix.devicelib.scale;

import com.belnolix.devicelib.TestHost;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.ScaleStableData;
import com.belnolix.devicelib.scale.api.ScaleManager;
import com.belnolix.devicelib.scale.api.entity.ScaleUser;
import com.belnolix.devicelib.scale.api.interfaces.ScaleNewProtocolDataListener;
import com.belnolix.devicelib.scale.control.ScaleDevice;
import com.belnolix.devicelib.stubs.DevicePeripheral;
import com.belnolix.devicelib.utils.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.belnolix.devicelib.TestHost.seconds;
import static com.belnolix.devicelib.TestHost.waitUntil;
import static com.belnolix.devicelib.stubs.DevicePeripheral.appPacket;
import static com.belnolix.devicelib.stubs.DevicePeripheral.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The scale's jobs on the new app-layer protocol (protocol type 1). */
@RunWith(RobolectricTestRunner.class)
public class ScaleManagerTest {
    private static final String MAC = "C0:5C:00:00:00:01";

    private ScaleManager manager;
    private DevicePeripheral scale;
    /**
     * Holds Float, ScaleStableData and List<ScaleStableData> entries in arrival order; tests cast
     * by index.
     */
    private final List<Object> weights = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        TestHost.startSdk(ScaleManager.class, "scaleManager");
        manager = ScaleManager.getInstance();
        scale = new DevicePeripheral(MAC, "Scale", new ScaleDevice().getUUIDMap());
        scale.playNewProtocol(2, null, 0);
        manager.setNewScaleDataListener(new ScaleNewProtocolDataListener() {
            @Override
            public void onStableWeightData(ScaleStableData stableData) {
                weights.add(stableData);
            }

            @Override
            public void onHistoryWeightData(List<ScaleStableData> data) {
                weights.add(data);
            }

            @Override
            public void onRealTimeData(float weight) {
                weights.add(weight);
            }
        });
        ScaleUser user = new ScaleUser();
        user.setUnit(ScaleUser.SCALE_UNIT_LB);
        manager.connectDevice(new BaseDevice(DeviceType.Scale, "Scale", MAC), user);
        scale.acceptConnection();
        waitUntil(() -> !scale.records(5).isEmpty(), 15000);
    }

    @After
    public void tearDown() {
        manager.disconnect(false);
    }

    @Test
    public void connectSendsClockAndUnitThenWeightsArrive() throws Exception {
        waitUntil(() -> !scale.records(1).isEmpty(), 3000);
        byte[] clock = scale.records(1).get(0);
        // Byte 0 of the clock record is 8; seconds() reads the time from it, which must be within
        // 5 s of TimeUtils.getLocalUTC.
        assertEquals(8, clock[0]);
        assertEquals(TimeUtils.getLocalUTC(), seconds(clock), 5);
        // The last byte is the unit: 1 here for SCALE_UNIT_LB, and 2 after setUnit(2) in the last
        // test.
        assertArrayEquals(new byte[]{1, 1, 2, 8, 1}, scale.records(5).get(0));

        // real-time 65.43; stable 65.50 kg in unit 1, impedance 500.0, encrypted 0x010203, type 2
        scale.sendAppPacket(appPacket(6, record(3, 0x19, 0x8F)));
        // Stable record: 0x1996 = 6550 gives 65.50, then unit byte 1, then impedance 0x1388 = 5000
        // read in tenths as 500.0, then the three encrypted-impedance bytes and the type byte.
        scale.sendAppPacket(appPacket(6, record(1, 0x19, 0x96, 1, 0x13, 0x88, 1, 2, 3, 2)));
        waitUntil(() -> weights.size() == 2, 3000);
        assertEquals(65.43f, (Float) weights.get(0), 1e-4);
        ScaleStableData stable = (ScaleStableData) weights.get(1);
        assertEquals(65.5f, stable.getWeight(), 1e-4);
        assertEquals(1, stable.getWeightUnit());
        assertEquals(500.0f, stable.getEleImpedance(), 1e-4);
        assertEquals(0x010203, stable.getEncryptImpedance());
        assertEquals(2, stable.getDeviceType());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void requestHistoryDeliversStoredRecords() throws Exception {
        // Accepted here because the protocol type is 1; the last test shows it returns false on
        // type 2.
        assertTrue(manager.requestHistory());
        waitUntil(() -> scale.records(5).size() == 2, 3000);
        // Index 0 is the connect-time unit command, so the history request is the second cmd-5
        // record.
        assertArrayEquals(new byte[]{1, 1, 2, 4, 0}, scale.records(5).get(1));
        long utc = 1600000000L;
        long local = utc + TimeUtils.getZoneOffset();
        // After the record id and a byte 1 comes the big-endian local time, then 0x1B58 = 7000 for
        // 70.0 kg. Because the expected time is utc * 1000, the zone offset added here has to be
        // removed in decoding.
        scale.sendAppPacket(appPacket(6, record(2, 1,
                (int) (local >> 24), (int) (local >> 16), (int) (local >> 8), (int) local,
                0x1B, 0x58, 0x13, 0x88, 0, 0, 7, 1, 0)));
        waitUntil(() -> weights.size() == 1, 3000);
        List<ScaleStableData> history = (List<ScaleStableData>) weights.get(0);
        assertEquals(1, history.size());
        assertEquals(70.0f, history.get(0).getWeight(), 1e-4);
        assertEquals(utc * 1000, history.get(0).getWeightUtc());
    }

    @Test
    public void unitAndWeighingModeCommandsAndTheirLimits() throws Exception {
        // 4 and -1 are refused without writing anything: only three cmd-5 records exist
        // afterwards, namely the connect-time unit, setUnit(2) and the weigh-mode command.
        assertFalse(manager.setUnit(4));
        assertFalse(manager.setUnit(-1));
        assertTrue(manager.setUnit(2));
        assertTrue(manager.setWeightModel(1));
        waitUntil(() -> scale.records(5).size() == 3, 3000);
        assertArrayEquals(new byte[]{1, 1, 2, 8, 2}, scale.records(5).get(1));
        assertArrayEquals(new byte[]{1, 1, 2, 1, 0}, scale.records(5).get(2));

        // On protocol type 2 both the weigh-mode and history commands return false. The type is
        // set back to 1 so the shared manager is left as setUp found it.
        manager.setProtocolType(2);
        assertFalse(manager.setWeightModel(1));
        assertFalse(manager.requestHistory());
        manager.setProtocolType(1);
    }
}
