/*
 * Drives the jump manager against a simulated rope under Robolectric. The SDK is started, and a
 * listener records each raw packet and each computed delta. Two notifications on the rope's jump
 * characteristic are then checked. Each packet yields one raw reading, but a delta needs a
 * previous packet, so the first delta is null. tearDown disconnects the shared singleton so the
 * next test starts without a live link.
 */
package com.belnolix.devicelib.jump;

import com.belnolix.devicelib.TestHost;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.jump.api.JumpManager;
import com.belnolix.devicelib.jump.api.entity.JumpPrimitivData;
import com.belnolix.devicelib.jump.api.entity.JumpSportData;
import com.belnolix.devicelib.jump.control.JumpDevice;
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

@RunWith(RobolectricTestRunner.class)
public class JumpManagerTest {
    private static final String MAC = "C0:12:34:56:78:9A";

    @After
    public void tearDown() {
        JumpManager.getInstance().disconnect(false);
    }

    @Test
    public void jumpPacketsGiveCountIntervalAndDeltas() throws Exception {
        TestHost.startSdk(JumpManager.class, "jumpManager");
        // The stub takes its UUID map from a real JumpDevice, so the characteristic id passed to
        // notify resolves to the ids the manager uses.
        DevicePeripheral rope = new DevicePeripheral(MAC, "Rope", new JumpDevice().getUUIDMap());
        JumpManager manager = JumpManager.getInstance();
        final List<JumpPrimitivData> raw = Collections.synchronizedList(new ArrayList<>());
        final List<JumpSportData> deltas = Collections.synchronizedList(new ArrayList<>());
        manager.setJumpDataListener((sport, params) -> {
            deltas.add(sport);
            raw.add(params);
        });
        manager.connectDevice(new BaseDevice(DeviceType.Jump, "Rope", MAC));
        rope.acceptConnection();
        // Notifications are sent only after isChannelOpened reports true, within a 10 s limit.
        waitUntil(manager::isChannelOpened, 10000);

        // count u32 at byte 2 and time u16 at byte 6 (1/1024 s), big-endian
        rope.notify("ID_JUMP_FC00_FC25", new byte[]{0, 0, 0, 0, 0, 50, 0x10, 0x00});
        rope.notify("ID_JUMP_FC00_FC25", new byte[]{0, 0, 0, 0, 0, 53, 0x1C, 0x00});
        // Both callbacks run off the test thread, which is why the lists are synchronized and the
        // test polls until two raw entries exist.
        waitUntil(() -> raw.size() == 2, 2000);

        assertEquals(50, raw.get(0).getJumpData());
        assertEquals(0x1000, raw.get(0).getJumpTime());
        assertNull(deltas.get(0));
        // Count 53 - 50 = 3 jumps, and time 0x1C00 - 0x1000 = 7168 - 4096 = 3072 ticks, which is
        // the expected delta time; the rate is expected to be 3.0.
        assertEquals(3, deltas.get(1).getJumpNumbers());
        assertEquals(3072, deltas.get(1).getJumpTime());
        assertEquals(3.0f, deltas.get(1).getJumpDataRate(), 1e-6);
    }
}
