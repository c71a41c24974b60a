/*
 * Tests BleScanner on its own: setUp starts the SDK with no manager singleton to drop, builds two
 * stub peripherals and a fresh scanner, and tearDown resets the scanner. Peripherals advertise
 * through the stub, and found collects each BluetoothBean passed to the scan callback. The cases
 * cover name filters, a MAC filter that overrides them, bonded devices, and how a running or
 * stopped scan reacts when Bluetooth is switched off and on.
 */
package com.belnolix.devicelib.base.control.manage;

import android.app.Application;

import com.belnolix.devicelib.TestHost;
import com.belnolix.devicelib.base.control.entity.BluetoothBean;
import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;
import com.belnolix.devicelib.base.entity.DeviceType;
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
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BleScannerTest {
    /**
     * A flags structure, then a complete-local-name structure; both peripherals send this same
     * record, so only their device names, Boom123 and Kettle, tell them apart.
     */
    private static final byte[] RECORD = {0x02, 0x01, 0x06, 0x05, 0x09, 'B', 'o', 'o', 'm'};

    private Application app;
    private BleScanner scanner;
    private DevicePeripheral tracker;
    private DevicePeripheral other;
    private final List<BluetoothBean> found = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        app = TestHost.startSdk(null, null);
        tracker = new DevicePeripheral("AA:BB:CC:DD:EE:01", "Boom123", Collections.emptyMap());
        other = new DevicePeripheral("AA:BB:CC:DD:EE:02", "Kettle", Collections.emptyMap());
        scanner = new BleScanner();
        scanner.init();
    }

    @After
    public void tearDown() {
        scanner.reset();
    }

    @Test
    public void scanReportsMatchingDevicesUntilStopped() throws Exception {
        // The prefix "Boom" matches Boom123 and tags its bean as Tracker; Kettle matches no filter
        // and is not reported.
        scanner.addNameFilter(DeviceType.Tracker, new String[]{"Boom"});
        scanner.startScan(found::add);
        tracker.advertise(-60, RECORD);
        other.advertise(-70, RECORD);
        waitUntil(() -> found.size() == 1, 2000);
        // Gives a late report from Kettle time to arrive, so the size check below means something.
        idleFor(100);
        assertEquals(1, found.size());
        BluetoothBean bean = found.get(0);
        assertSame(tracker.getDevice(), bean.getBleDevice());
        assertEquals(-60, bean.getRssi());
        assertArrayEquals(RECORD, bean.getScanRecord());
        assertEquals(DeviceType.Tracker, bean.getDeviceType());

        // a MAC to match takes priority over the names
        scanner.setMacToMatch("AA:BB:CC:DD:EE:02");
        // With a MAC set, only that device is reported even though no name filter matches it, and
        // its bean carries no device type.
        tracker.advertise(-60, RECORD);
        other.advertise(-70, RECORD);
        waitUntil(() -> found.size() == 2, 2000);
        idleFor(100);
        assertEquals(2, found.size());
        assertSame(other.getDevice(), found.get(1).getBleDevice());
        assertNull(found.get(1).getDeviceType());

        scanner.stopScan();
        // After stopScan a further advertisement adds nothing.
        other.advertise(-70, RECORD);
        idleFor(200);
        assertEquals(2, found.size());
    }

    @Test
    public void bondedDevicesAreReportedWhenAsked() throws Exception {
        tracker.bond();
        // With this flag the scan reports the already bonded device without any advertisement.
        scanner.setReturnBondedDevices(true);
        scanner.startScan(found::add);
        waitUntil(() -> found.size() == 1, 2000);
        assertSame(tracker.getDevice(), found.get(0).getBleDevice());
    }

    @Test
    public void stoppingWhileBluetoothIsOffAsksNobodyToSwitchItOn() throws Exception {
        final List<String> requests = Collections.synchronizedList(new ArrayList<>());
        scanner.registerCheckSystemBleCallback(new CheckSystemBleCallback() {
            @Override
            public void onBleSwitchedBySystem(boolean isOn) {
            }

            @Override
            public void onRequestSwitchOnBle(String macToMatch) {
                requests.add(macToMatch);
            }
        });
        scanner.startScan(found::add);
        // Bluetooth goes off while the scan runs; stopScan in that state must not call
        // onRequestSwitchOnBle.
        DevicePeripheral.switchBluetooth(app, false);
        idleFor(100);
        scanner.stopScan();
        idleFor(200);
        assertTrue(requests.isEmpty());
        // the stopped scan does not come back with Bluetooth
        DevicePeripheral.switchBluetooth(app, true);
        idleFor(100);
        tracker.advertise(-60, RECORD);
        idleFor(200);
        assertTrue(found.isEmpty());
    }

    @Test
    public void scanResumesWhenBluetoothComesBackOn() throws Exception {
        scanner.startScan(found::add);
        DevicePeripheral.switchBluetooth(app, false);
        idleFor(100);
        // Unlike the stopped case, a scan that was running when Bluetooth went off resumes once it
        // is back on.
        DevicePeripheral.switchBluetooth(app, true);
        idleFor(100);
        tracker.advertise(-60, RECORD);
        waitUntil(() -> found.size() == 1, 2000);
    }
}
