/*
 * Checks transport and app-layer rules of the new protocol through ArmBandManager and a stub band:
 * checksums and acks, packets split over frames, resending when no ack comes, and commands held
 * back until the support reply. connect scripts the band with transport version 2 and a last sync
 * of 0, then waits until both handshake queries are written. frequencies collects step-frequency
 * records, which these tests use to see whether an incoming packet got through. One test calls
 * encoding and comparison helpers directly, with no connection.
 */
package com.belnolix.devicelib.base.protocol;

import com.belnolix.devicelib.TestHost;
import com.belnolix.devicelib.armband.api.ArmBandManager;
import com.belnolix.devicelib.armband.api.entity.StepFrequencyEntity;
import com.belnolix.devicelib.armband.api.interfaces.RealTimeDataListener;
import com.belnolix.devicelib.armband.control.ArmBandDevice;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.HeartRateData;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.base.protocol.protocol.BleEncodeData;
import com.belnolix.devicelib.stubs.DevicePeripheral;
import com.belnolix.devicelib.utils.Utils;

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
import static com.belnolix.devicelib.TestHost.waitUntil;
import static com.belnolix.devicelib.stubs.DevicePeripheral.appPacket;
import static com.belnolix.devicelib.stubs.DevicePeripheral.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Transport and app-layer rules of the new protocol, through the arm band. */
@RunWith(RobolectricTestRunner.class)
public class NewProtocolRulesTest {
    private static final String MAC = "C0:AB:00:00:00:02";

    private ArmBandManager manager;
    private DevicePeripheral band;
    private final List<StepFrequencyEntity> frequencies = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        TestHost.startSdk(ArmBandManager.class, "armBandManager");
        manager = ArmBandManager.getInstance();
        band = new DevicePeripheral(MAC, "Band", new ArmBandDevice().getUUIDMap());
        manager.registerRealTimeDataListner(new RealTimeDataListener() {
            @Override
            public void onRealTimeHeartRateData(RTHeartRate data) {
            }

            @Override
            public void onRealTimeStepFrequencyData(StepFrequencyEntity data) {
                frequencies.add(data);
            }

            @Override
            public void onGotBatteryLevel(int batteryLevel) {
            }
        });
    }

    @After
    public void tearDown() {
        manager.disconnect(false);
    }

    /**
     * With support null the stub gives no support reply, the case
     * commandsBeforeTheSupportReplyAreHeldBack relies on.
     */
    private void connect(int[] support) throws Exception {
        band.playNewProtocol(2, support, 0);
        manager.connectDevice(new BaseDevice(DeviceType.ArmBand, "Band", MAC));
        band.acceptConnection();
        waitUntil(() -> band.records(3).size() == 2, 15000);
    }

    /**
     * Counts frames written to WRITE_ID whose second byte is 0x20, the frames these tests treat as
     * acks from the manager.
     */
    private int acksWritten() {
        int n = 0;
        for (byte[] frame : band.written(DevicePeripheral.WRITE_ID)) {
            if (frame[1] == 0x20) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void frameWithBadChecksumIsDroppedAndNotAcked() throws Exception {
        connect(new int[]{0, 0xFF, 0x3F});
        // Two settings records, the real-time switch and the clock, show the handshake completed.
        waitUntil(() -> band.records(1).size() == 2, 5000);
        int acks = acksWritten();
        // frames splits the given bytes into transport frames; this packet fits in one.
        byte[] frame = DevicePeripheral.frames(new byte[]{0x00, 0x40, 1, 0x10, 2, 0, 4, 0, 0, 10, 20}).get(0);
        // Bumping the last byte, the frame checksum, makes the frame fail its check.
        frame[frame.length - 1]++;
        band.notify(DevicePeripheral.NOTIFY_ID, frame);
        idleFor(300);
        assertTrue(frequencies.isEmpty());
        // The count is unchanged, so no ack was written for the corrupted frame.
        assertEquals(acks, acksWritten());
    }

    @Test
    public void packetSplitOverFramesIsJoined() throws Exception {
        connect(new int[]{0, 0xFF, 0x3F});
        waitUntil(() -> band.records(1).size() == 2, 5000);
        // 22 bytes with the sequence: two transport frames
        band.sendAppPacket(appPacket(1, record(0x20, 1, 2, 3, 4, 5, 6, 7, 8), record(2, 0, 0, 100, 0x40)));
        // Only the key-2 record reaches the listener: 0x000064 = 100 steps and frequency 0x40; the
        // 0x20 record adds length only.
        waitUntil(() -> frequencies.size() == 1, 3000);
        assertEquals(100, frequencies.get(0).getCurrentTotalSteps());
        assertEquals(0x40, frequencies.get(0).getStepFrequency());

        // 264 bytes: 17 frames, so the 4-bit frame sequence wraps to 0 inside the packet
        band.sendAppPacket(appPacket(1, record(0x20, new int[250]), record(2, 0, 0, 101, 0x41)));
        // 250 zero bytes of filler, yet the joined packet still yields its key-2 record with 101
        // steps.
        waitUntil(() -> frequencies.size() == 2, 3000);
        assertEquals(101, frequencies.get(1).getCurrentTotalSteps());
    }

    @Test
    public void encodingAndOrderingRulesHoldOnPlainInput() {
        // a file request that builds no packet sends none
        assertTrue(new BleEncodeData().encodePublicAccessFileData(2, "").isEmpty());
        assertTrue(new BleEncodeData().encodePublicAccessFileData(3, "not a list").isEmpty());
        // every byte of the key applies, the first data byte stays plain
        assertArrayEquals(new byte[]{5, 0x13}, Utils.decrypt(new byte[]{5, 0x10}, new byte[]{1, 2}));
        // heart rates far apart in time still sort by time
        HeartRateData later = new HeartRateData();
        later.setUtc(3000000000L);
        // The utc gap, 3000000000, exceeds Integer.MAX_VALUE, so ordering must compare the full
        // long values.
        assertTrue(later.compareTo(new HeartRateData()) > 0);
    }

    @Test
    public void packetTheDeviceDoesNotAckIsSentAgain() throws Exception {
        connect(new int[]{0, 0xFF, 0x3F});
        waitUntil(() -> band.records(1).size() == 2, 5000);
        // The stub stops acking, so any further frame comes from the manager's own resend.
        band.setAcking(false);
        int frames = band.written(DevicePeripheral.WRITE_ID).size();
        manager.setRTSwitch(0);
        waitUntil(() -> band.written(DevicePeripheral.WRITE_ID).size() >= frames + 2, 4000);
        List<byte[]> written = band.written(DevicePeripheral.WRITE_ID);
        // The resent frame is byte for byte the first one.
        assertTrue(Arrays.equals(written.get(frames), written.get(frames + 1)));
        // The packet resent is the one setRTSwitch(0) built: key 4, length 1, value 0.
        assertArrayEquals(new byte[]{4, 1, 1, 0}, band.records(1).get(2));
        band.setAcking(true);
    }

    @Test
    public void commandsBeforeTheSupportReplyAreHeldBack() throws Exception {
        connect(null);
        // With no support reply the handshake never completes, so this switch, like the switch and
        // clock that the last-sync reply triggered, stays unsent for 1.5 s.
        manager.setRTSwitch(1);
        idleFor(1500);
        // the last-sync reply made the manager send the real-time switch and the clock: held back too
        assertTrue(band.records(1).isEmpty());
    }
}
