/*
 * Tests the broadcasting scale manager against a simulated peripheral that advertises scan records
 * built by record(), and tests the decoder directly. setUp starts the test host, builds the scale
 * and a manager, and registers listeners that append every weigh result and state change to lists.
 * tearDown resets the manager. Each manager test binds a MAC, advertises records, then waits until
 * the lists hold the expected contents. The decoder test feeds records straight to a Decoder.
 */
package com.belnolix.devicelib.broadcastingscale;

import android.app.Application;

import com.belnolix.devicelib.TestHost;
import com.belnolix.devicelib.broadcastingscale.api.BroadcastingScaleManager;
import com.belnolix.devicelib.broadcastingscale.api.entity.DeviceState;
import com.belnolix.devicelib.broadcastingscale.protocol.codec.Decoder;
import com.belnolix.devicelib.broadcastingscale.protocol.entity.MeasureData;
import com.belnolix.devicelib.stubs.DevicePeripheral;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.belnolix.devicelib.TestHost.idleFor;
import static com.belnolix.devicelib.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BroadcastingScaleManagerTest {
    private static final String MAC = "C0:AA:BB:CC:DD:01";

    private Application app;
    private BroadcastingScaleManager manager;
    private DevicePeripheral scale;
    /**
     * Synchronized because the listeners append while waitUntil reads the lists from the test
     * thread.
     */
    private final List<MeasureData> results = Collections.synchronizedList(new ArrayList<>());
    private final List<DeviceState> states = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        app = TestHost.startSdk(null, null);
        scale = new DevicePeripheral(MAC, "Scale", Collections.emptyMap());
        manager = new BroadcastingScaleManager();
        manager.init();
        manager.registerOnWeighResultListener((mac, data) -> results.add(data));
        manager.registerStateChangeCallback((mac, state) -> states.add(state));
    }

    @After
    public void tearDown() {
        manager.reset();
    }

    /**
     * A scan record carrying the scale's manufacturer data: CA, version, length 11, device id,
     * device type, attributes, measuring number, weight, impedance, XOR of version..impedance.
     */
    static byte[] record(int attributes, int measuringNumber, int weight, int impedance, boolean goodChecksum) {
        // Attributes go at index 8, the measuring number at 9, weight big-endian at 10–11 and
        // impedance at 12–13; index 14 starts at 0 and collects the checksum. Weight 655 = 0x028F
        // gives the bytes 0x02, 0x8F.
        int[] data = {0xCA, 0x10, 11, 0, 0, 0x12, 0x34, 0x02, attributes, measuringNumber,
                weight >> 8, weight & 0xFF, impedance >> 8, impedance & 0xFF, 0};
        // XOR over indices 1 to 13, so the 0xCA header at index 0 is left out of the checksum.
        for (int i = 1; i < 14; i++) {
            data[14] ^= data[i] & 0xFF;
        }
        if (!goodChecksum) {
            // Flipping the lowest bit makes the checksum certain to mismatch.
            data[14] ^= 0x01;
        }
        // 31 bytes is the legacy BLE advertising payload size. Bytes 0–2 form a Flags structure,
        // then a manufacturer-specific (0xFF) structure whose length byte counts the type byte
        // plus 15 data bytes (16). The rest stays zero.
        byte[] record = new byte[31];
        record[0] = 0x02;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (data.length + 1);
        record[4] = (byte) 0xFF;
        for (int i = 0; i < data.length; i++) {
            record[5 + i] = (byte) data[i];
        }
        return record;
    }

    @Test
    public void boundScaleReportsEachStableMeasurementOnceAndItsPresence() throws Exception {
        assertTrue(manager.bind(MAC));
        scale.advertise(-50, record(0x00, 7, 650, 5000, true));  // still weighing
        scale.advertise(-50, record(0x01, 7, 655, 5012, true));  // stable: 65.5 kg, 501.2 ohm
        scale.advertise(-50, record(0x01, 7, 655, 5012, true));  // the same measurement again
        // Both the single result and presence as Connected must arrive.
        waitUntil(() -> results.size() == 1 && states.contains(DeviceState.Connected), 2000);
        // A pause lets a duplicate report arrive, so the size check below catches double delivery.
        idleFor(200);
        assertEquals(1, results.size());
        // The raw values are tenths: 655 becomes 65.5 kg and 5012 becomes 501.2 ohm.
        assertEquals(65.5, results.get(0).getWeight(), 1e-9);
        assertEquals(501.2, results.get(0).getResistance(), 1e-9);

        // With no more advertisements, the scale is expected to be reported Disconnected within 20
        // s, after Connected.
        waitUntil(() -> states.contains(DeviceState.Disconnected), 20000);
        assertEquals(DeviceState.Connected, states.get(0));
    }

    @Test
    public void invalidMacIsRefusedAndUnbindStopsResults() throws Exception {
        assertFalse(manager.bind("not a mac"));
        assertTrue(manager.bind(MAC));
        // Attributes 0x00 is an unstable reading, so only presence is expected.
        scale.advertise(-50, record(0x00, 1, 650, 5012, true));
        waitUntil(() -> states.contains(DeviceState.Connected), 2000);
        manager.unbind();
        // This stable record comes after unbind and must produce no result.
        scale.advertise(-50, record(0x01, 1, 655, 5012, true));
        idleFor(200);
        assertTrue(results.isEmpty());
        // the unbound scale is gone, so the next bind hears its scale arrive
        assertTrue(manager.bind(MAC));
        scale.advertise(-50, record(0x01, 1, 655, 5012, true));
        waitUntil(() -> Collections.frequency(states, DeviceState.Connected) == 2, 2000);
        // The expected order is Connected, then Disconnected from the unbind, then Connected
        // again.
        assertEquals(DeviceState.Disconnected, states.get(1));
    }

    @Test
    public void boundScaleIsHeardAgainAfterBluetoothSwitchesOffAndOn() throws Exception {
        assertTrue(manager.bind(MAC));
        // Bluetooth is turned off and on again. A result after that shows the bound scale is heard
        // again.
        DevicePeripheral.switchBluetooth(app, false);
        idleFor(100);
        DevicePeripheral.switchBluetooth(app, true);
        idleFor(100);
        scale.advertise(-50, record(0x01, 2, 700, 4000, true));
        waitUntil(() -> results.size() == 1, 2000);
    }

    @Test
    public void decoderRejectsBadChecksumAndWrongHeader() {
        List<MeasureData> decoded = new ArrayList<>();
        // Used on its own with a String tag, without the manager.
        Decoder<String> decoder = new Decoder<>();
        decoder.setOnDecodeListener((tag, stable, data) -> decoded.add((MeasureData) data));
        decoder.decode(MAC, record(0x01, 1, 655, 5012, false));
        byte[] wrongHeader = record(0x01, 1, 655, 5012, true);
        // Index 5 of the record is the first manufacturer byte, so the 0xCA header becomes 0xCB.
        wrongHeader[5] = (byte) 0xCB;
        decoder.decode(MAC, wrongHeader);
        assertTrue(decoded.isEmpty());
        decoder.decode(MAC, record(0x01, 1, 655, 5012, true));
        assertEquals(1, decoded.size());

        // stone-pound without decimals: 10 st 13.0 lb, the pound byte above 0x7F
        decoder.decode(MAC, record(0x1B, 2, (10 << 8) | 130, 5012, true));
        MeasureData stonePound = decoded.get(1);
        stonePound.convertWeightUnitToKg();
        // 10 × 6.35 + 13.0 × 0.45359 = 63.5 + 5.89667 = 69.39667 kg.
        assertEquals(10 * 6.35 + 13.0 * 0.45359, stonePound.getWeight(), 1e-9);
    }
}
