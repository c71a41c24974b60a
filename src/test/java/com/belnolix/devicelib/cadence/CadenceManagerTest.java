/*
 * Connects the singleton CadenceManager to a simulated cycling speed-and-cadence sensor and sends
 * two CSC Measurement (0x1816/0x2A5B) notifications. The listener receives a raw entity for each
 * frame and a delta entity computed against the frame before it. Both are gathered into lists for
 * checking.
 */
package com.belnolix.devicelib.cadence;

import com.belnolix.devicelib.TestHost;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.cadence.api.CadenceManager;
import com.belnolix.devicelib.cadence.api.entity.CadencePrimitivEntity;
import com.belnolix.devicelib.cadence.api.entity.CadenceSportEntity;
import com.belnolix.devicelib.cadence.control.CadenceDevice;
import com.belnolix.devicelib.stubs.DevicePeripheral;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.belnolix.devicelib.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CadenceManagerTest {
    private static final String MAC = "C0:CA:DE:00:00:01";

    @After
    public void tearDown() {
        // The manager is a singleton, so the connection is closed after each test.
        CadenceManager.getInstance().disconnect(false);
    }

    @Test
    public void cscMeasurementsGiveRawValuesAndDeltas() throws Exception {
        TestHost.startSdk(CadenceManager.class, "cadenceManager");
        // The sensor exposes the UUID map taken from CadenceDevice, the characteristics the
        // manager looks up.
        DevicePeripheral sensor = new DevicePeripheral(MAC, "CSC", new CadenceDevice().getUUIDMap());
        CadenceManager manager = CadenceManager.getInstance();
        final List<CadencePrimitivEntity> raw = Collections.synchronizedList(new ArrayList<>());
        final List<CadenceSportEntity> deltas = Collections.synchronizedList(new ArrayList<>());
        manager.setCadenceDataListener((primitive, sport) -> {
            raw.add(primitive);
            deltas.add(sport);
        });
        manager.connectDevice(new BaseDevice(DeviceType.Cadence, "CSC", MAC));
        sensor.acceptConnection();
        // Notifications are sent only after the channel is reported open.
        waitUntil(manager::isChannelOpened, 10000);

        // flags 3: wheel revs u32, wheel time u16, crank revs u16, crank time u16, little-endian
        sensor.notify("ID_1816_2A5B", new byte[]{3, 100, 0, 0, 0, 0x00, 0x04, 10, 0, 0x00, 0x08});
        // Frame two: wheel 102 revs at 0x0C00 = 3072, crank 11 revs at 3072.
        sensor.notify("ID_1816_2A5B", new byte[]{3, 102, 0, 0, 0, 0x00, 0x0C, 11, 0, 0x00, 0x0C});
        waitUntil(() -> raw.size() == 2, 2000);

        assertEquals(100, raw.get(0).getWheelNum());
        assertEquals(0x0400, raw.get(0).getWheelTime());
        assertEquals(10, raw.get(0).getTaNum());
        // The first frame has no predecessor, so no delta is delivered.
        assertNull(deltas.get(0));
        CadenceSportEntity second = deltas.get(1);
        // Wheel: 102 − 100 = 2 revs in 3072 − 1024 = 2048 ticks, which is 2 s at 1/1024 s per
        // tick, giving 60 rpm.
        assertEquals(2, second.getWheelClyNumber());
        assertEquals(2048, second.getWheelTime());
        assertEquals(60f, second.getWheelRate(), 1e-3);
        assertEquals(60f, second.getCadenceRate(), 1e-3);
        // Crank: 1 rev in 3072 − 2048 = 1024 ticks, which is 1 s, giving 60 rpm.
        assertEquals(1, second.getCadenceClyNumber());
        assertEquals(1024, second.getCadenceTime());
        assertTrue(manager.isChannelOpened());
    }
}
