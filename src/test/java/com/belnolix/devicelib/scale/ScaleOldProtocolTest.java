/*
 * Checks the scale manager on its old frame protocol. The SDK writes FE frames to one
 * characteristic, and the scale answers with FD frames on another. setUp switches the shared
 * manager to protocol type 2 before connecting, routes every callback result into one list, and
 * waits for connect state 5. The SDK sends the clock, then the unit, then the user, and resends
 * each until the scale acks it with a 0x64 frame naming that command; the tests show this loop
 * restarting after a reconnect. Other tests feed readings, a pushed history record and user edits,
 * then check the callbacks and the written frames.
 */
package com.belnolix.devicelib.scale;

import com.belnolix.devicelib.TestHost;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.scale.api.ScaleManager;
import com.belnolix.devicelib.scale.api.entity.ScaleUser;
import com.belnolix.devicelib.scale.api.interfaces.ScaleOldProtocolDataListener;
import com.belnolix.devicelib.scale.api.interfaces.ScaleUserInfoCallBack;
import com.belnolix.devicelib.scale.control.ScaleDevice;
import com.belnolix.devicelib.scale.protocol.entity.BHistoryDataInfo;
import com.belnolix.devicelib.scale.protocol.entity.BUserFatInfo;
import com.belnolix.devicelib.scale.protocol.entity.BUserInfo;
import com.belnolix.devicelib.scale.protocol.entity.ScaleInfo;
import com.belnolix.devicelib.scale.protocol.protocol.ScaleProtocolDecode;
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

import static com.belnolix.devicelib.TestHost.idleFor;
import static com.belnolix.devicelib.TestHost.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The scale's jobs on its old FD/FE frame protocol (protocol type 2). */
@RunWith(RobolectricTestRunner.class)
public class ScaleOldProtocolTest {
    private static final String MAC = "C0:5C:00:00:00:02";
    /**
     * Frames the SDK writes are read back from WRITE; scale replies are injected on NOTIFY.
     */
    private static final String WRITE = "ID_FC00_FC23";
    private static final String NOTIFY = "ID_FC00_FC22";

    private ScaleManager manager;
    private DevicePeripheral scale;
    /**
     * Collects weights, fat records, history, user lists, id strings and ScaleInfo in callback
     * order.
     */
    private final List<Object> results = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        TestHost.startSdk(ScaleManager.class, "scaleManager");
        manager = ScaleManager.getInstance();
        manager.setProtocolType(2);
        scale = new DevicePeripheral(MAC, "Scale", new ScaleDevice().getUUIDMap());
        manager.setOldScaleDataListener(new ScaleOldProtocolDataListener() {
            @Override
            public void onFatDataChange(String mac, BUserFatInfo data) {
                results.add(data);
            }

            @Override
            public void onHistoryDataChange(String mac, BHistoryDataInfo hisdata) {
                results.add(hisdata);
            }

            @Override
            public void onStableWeightData(String mac, double weight) {
                results.add(weight);
            }
        });
        manager.setScaleUserInfoCallBack(new ScaleUserInfoCallBack() {
            @Override
            public void onSucess(List<BUserInfo> users) {
                results.add(users);
            }

            @Override
            public void onSuccessGetID(String mac, int id) {
                results.add("id " + id);
            }
        });
        // ScaleInfo results go straight into the list, so device info shows up as a ScaleInfo
        // entry.
        manager.setScaleInfoCallBack(results::add);
        ScaleUser user = new ScaleUser();
        user.setHeight(170);
        user.setAge(30);
        user.setSex(1);
        user.setUnit(ScaleUser.SCALE_UNIT_KG);
        manager.connectDevice(new BaseDevice(DeviceType.Scale, "Scale", MAC), user);
        scale.acceptConnection();
        // Tests begin once getConnectState reports 5.
        waitUntil(() -> manager.getConnectState() == 5, 10000);
    }

    @After
    public void tearDown() {
        manager.disconnect(false);
    }

    /** A scale frame: FD, length, the bytes given, the 8-bit sum. */
    private static byte[] frame(int... body) {
        // The length byte counts the whole frame: FD, length, body and checksum. For example,
        // frame(0x64, 0x01) is 5 bytes with f[1] = 5.
        byte[] f = new byte[body.length + 3];
        f[0] = (byte) 0xFD;
        f[1] = (byte) f.length;
        for (int i = 0; i < body.length; i++) {
            f[2 + i] = (byte) body[i];
        }
        // The sum covers every byte before the last, and the cast keeps its low 8 bits.
        f[f.length - 1] = (byte) DevicePeripheral.sum(f, f.length - 1);
        return f;
    }

    private int writtenWith(int command) {
        int n = 0;
        for (byte[] w : scale.written(WRITE)) {
            // The & 0xFF makes 0xFE compare as 254 rather than -2; byte 2 is taken as the command.
            if ((w[0] & 0xFF) == 0xFE && w[2] == command) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void setUpRepeatsEachCommandUntilTheScaleAcksIt() throws Exception {
        waitUntil(() -> writtenWith(1) >= 2, 3000);   // the clock, again until acked
        // An ack is a 0x64 frame whose next byte names the command, here 1 for the clock; the unit
        // command is awaited only after it.
        scale.notify(NOTIFY, frame(0x64, 0x01));
        waitUntil(() -> writtenWith(3) >= 1, 3000);   // then the unit
        scale.notify(NOTIFY, frame(0x64, 0x03));
        waitUntil(() -> writtenWith(2) >= 1, 3000);   // then the user
        scale.notify(NOTIFY, frame(0x64, 0x02));
        // After the last ack the counts are taken and then compared 1.2 s later; a resend still
        // running would have grown one of them.
        idleFor(700);
        int clocks = writtenWith(1);
        int users = writtenWith(2);
        idleFor(1200);
        assertEquals(clocks, writtenWith(1));
        assertEquals(users, writtenWith(2));
        byte[] userFrame = null;
        for (byte[] w : scale.written(WRITE)) {
            // Keeps the last cmd-2 frame written.
            if (w[2] == 2) {
                userFrame = w;
            }
        }
        // slot 255 (not yet assigned), height, age, sex
        assertArrayEquals(new byte[]{(byte) 255, (byte) 170, 30, 1}, java.util.Arrays.copyOfRange(userFrame, 4, 8));
    }

    @Test
    public void setUpResendsEndWithTheLinkAndRunOnceAfterReconnecting() throws Exception {
        waitUntil(() -> writtenWith(1) >= 1, 3000);
        // dropLink cuts the connection from the scale side; acceptConnection then lets the manager
        // come back to state 5.
        scale.dropLink();
        scale.acceptConnection();
        waitUntil(() -> manager.getConnectState() == 5, 10000);
        int clocks = writtenWith(1);
        // The clock count must grow again after reconnecting, so the set-up loop starts over on
        // the new link.
        waitUntil(() -> writtenWith(1) > clocks, 3000);
        int resent = writtenWith(1);
        // Over 2 s at one clock per 500 ms, a single loop adds about four; a second loop still
        // running from the first link would push the count past 5.
        idleFor(2000);
        // one resend loop: a clock every 500 ms at most
        assertTrue(writtenWith(1) - resent <= 5);
    }

    @Test
    public void weightBodyFatUsersAndDeviceInfoArrive() throws Exception {
        // sets that decode to nothing leave nothing behind for the next set
        scale.notify(NOTIFY, frame(0x03, 0x11, 1, 170, 30, 1));
        scale.notify(NOTIFY, frame(0x05, 0x11, 0, 0, 0, 0, 0, 0, 0, 0));
        scale.notify(NOTIFY, frame(0x02, 0x02, 0x9A));  // stable 66.6
        // body fat in two frames: user 1, 170 cm, 30 y, male, 66.6 kg, unit 0, fat 20.5 ...
        scale.notify(NOTIFY, frame(0x03, 0x12, 1, 170, 30, 1, 0x02, 0x9A, 0, 0, 0xCD, 0x02, 0x26));
        scale.notify(NOTIFY, frame(0x03, 0x22, 0, 30, 0x01, 0xF4, 0x05, 0xDC, 0x00, 0xE6, 0, 8));
        scale.notify(NOTIFY, frame(0x05, 0x11, 3, 170, 30, 1, 0, 0, 0, 0));  // users: slot 3
        // Device info: 80 comes back as getElectric, and the text "1.2, HW-2.0" is split into
        // software and hardware versions.
        scale.notify(NOTIFY, frame(0x04, 80, 0, 1, '1', '.', '2', ',', ' ', 'H', 'W', '-', '2', '.', '0'));
        // Five results in order: stable weight, fat record, user list, the id string from
        // onSuccessGetID and ScaleInfo; the two leading frames add nothing.
        waitUntil(() -> results.size() == 5, 3000);

        // 0x029A = 666, read in tenths as 66.6.
        assertEquals(66.6, (Double) results.get(0), 1e-4);
        BUserFatInfo fat = (BUserFatInfo) results.get(1);
        // Fat bytes 0x00CD = 205, read in tenths as 20.5.
        assertEquals(20.5f, fat.getFat(), 1e-4);
        assertEquals(55.0f, fat.getWater(), 1e-4);
        assertEquals(8f, fat.getVisceralFat(), 1e-4);
        @SuppressWarnings("unchecked")
        List<BUserInfo> users = (List<BUserInfo>) results.get(2);
        // Slot byte 3 from the users frame becomes the user's id and is also reported through
        // onSuccessGetID.
        assertEquals(3, users.get(0).getId());
        assertEquals("id 3", results.get(3));
        ScaleInfo info = (ScaleInfo) results.get(4);
        assertEquals(80, info.getElectric());
        assertEquals("1.2", info.getSoftwareVersion());
        assertEquals("HW-2.0", info.getHardwareVersion());
        // the SDK acks the stable weight
        assertTrue(writtenWith(0x64) >= 1);
    }

    @Test
    public void historyRecordThePushedScaleKept() throws Exception {
        long utc = 1600000000L;
        long local = utc + TimeUtils.getZoneOffset();
        // History comes as two 0x07 frames, parts 0x12 and 0x22; the first carries the big-endian
        // local time, then the user and weight fields.
        scale.notify(NOTIFY, frame(0x07, 0x12, (int) (local >> 24), (int) (local >> 16), (int) (local >> 8), (int) local,
                1, 170, 30, 1, 0x02, 0x9A, 0, 0, 0xCD));
        scale.notify(NOTIFY, frame(0x07, 0x22, 0x02, 0x26, 0, 30, 0x01, 0xF4, 0x05, 0xDC, 0x00, 0xE6, 0, 8));
        waitUntil(() -> results.size() == 1, 3000);
        BHistoryDataInfo history = (BHistoryDataInfo) results.get(0);
        // The local seconds sent come back as UTC milliseconds.
        assertEquals(utc * 1000, history.getHistoryTime().getTimeStamp());
        assertEquals(66.6f, history.getHistoryData().getUser().getWeight(), 1e-4);
        assertEquals(20.5f, history.getHistoryData().getFat(), 1e-4);
    }

    @Test
    public void editUserWritesTheUserGivenAndRefusesBadInput() throws Exception {
        // A null user and slots 3 and -1 are refused, and slot 1 is accepted.
        assertFalse(manager.editUserInfo(null, 1));
        BUserInfo user = new BUserInfo(160, 25, 2);
        user.setId(4);
        assertFalse(manager.editUserInfo(user, 3));
        assertFalse(manager.editUserInfo(user, -1));
        assertTrue(manager.editUserInfo(user, 1));
        waitUntil(() -> writtenWith(5) >= 1, 2000);
        byte[] edit = null;
        for (byte[] w : scale.written(WRITE)) {
            if (w[2] == 5) {
                edit = w;
            }
        }
        // Bytes: FE, length 0x09, command 5, slot 1, then id 4, height 160, age 25 and sex 2 from
        // the BUserInfo.
        assertArrayEquals(new byte[]{(byte) 0xFE, 0x09, 0x05, 1, 4, (byte) 160, 25, 2}, java.util.Arrays.copyOf(edit, 8));
        // a user sync with no user keeps its header
        byte[] noUser = ScaleProtocolDecode.protocol_1_2_synUserInfo(new ArrayList<>()).get(0);
        assertArrayEquals(new byte[]{(byte) 0xFE, 0x11, 0x02, 0x11}, java.util.Arrays.copyOf(noUser, 4));
    }
}
