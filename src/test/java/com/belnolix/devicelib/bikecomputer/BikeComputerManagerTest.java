/*
 * Tests BikeComputerManager's file transfers and settings against a stub bike computer that plays
 * the new protocol without a support reply. setUp restarts the SDK and registers a callback that
 * appends file lists and written file paths to results. It then connects and waits until the first
 * settings record, the clock, is written. Requests go out in app packets of kind 6, the stub
 * answers in kind 7, and a 0xFF record closes each transfer; files land in a TemporaryFolder.
 */
package com.belnolix.devicelib.bikecomputer;

import com.belnolix.devicelib.TestHost;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.bikecomputer.api.BikeComputerManager;
import com.belnolix.devicelib.bikecomputer.api.entity.DeleteFileSetting;
import com.belnolix.devicelib.bikecomputer.api.entity.FileInfo;
import com.belnolix.devicelib.bikecomputer.api.interfaces.GetFitFileDataCallback;
import com.belnolix.devicelib.bikecomputer.control.BikeComputerDevice;
import com.belnolix.devicelib.stubs.DevicePeripheral;
import com.belnolix.devicelib.utils.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.belnolix.devicelib.TestHost.seconds;
import static com.belnolix.devicelib.TestHost.waitUntil;
import static com.belnolix.devicelib.TestHost.ascii;
import static com.belnolix.devicelib.TestHost.concat;
import static com.belnolix.devicelib.stubs.DevicePeripheral.appPacket;
import static com.belnolix.devicelib.stubs.DevicePeripheral.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BikeComputerManagerTest {
    private static final String MAC = "C0:B1:00:00:00:01";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BikeComputerManager manager;
    private DevicePeripheral bike;
    private final List<Object> results = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        TestHost.startSdk(BikeComputerManager.class, "bikeComputerManager");
        manager = BikeComputerManager.getInstance();
        bike = new DevicePeripheral(MAC, "Bike", new BikeComputerDevice().getUUIDMap());
        // Transport version 2, no support bytes, last sync 0.
        bike.playNewProtocol(2, null, 0);
        manager.registerGetFitFileDataCallback(new GetFitFileDataCallback() {
            @Override
            public void onGotFileNameList(List<FileInfo> fileList) {
                results.add(fileList);
            }

            @Override
            public void onGotSpecifiedFile(String fileName, String path) {
                results.add(path);
            }
        });
        manager.connectDevice(new BaseDevice(DeviceType.BikeComputer, "Bike", MAC));
        bike.acceptConnection();
        // ready on the version packet, which also sets the clock
        waitUntil(() -> !bike.records(1).isEmpty(), 15000);
    }

    @After
    public void tearDown() {
        manager.disconnect(false);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fileNameListAndASecondRequestRefused() throws Exception {
        assertTrue(manager.getFileNameList());
        // A second list request is refused while the first is pending; once the 0xFF record closes
        // it, the call at the end of the test is accepted again.
        assertFalse(manager.getFileNameList());
        waitUntil(() -> !bike.records(6).isEmpty(), 3000);
        assertArrayEquals(new byte[]{1, 2, 0}, bike.records(6).get(0));
        // Each entry is a name-length byte, a 4-byte big-endian size in KB, then the name: 5,
        // 0x0000000C = 12, "a.fit"; 6, 0x00000100 = 256, "bb.fit".
        bike.sendAppPacket(appPacket(7, record(1, concat(new int[]{5, 0, 0, 0, 12}, ascii("a.fit"), new int[]{6, 0, 0, 1, 0}, ascii("bb.fit")))));
        bike.sendAppPacket(appPacket(7, record(0xFF)));
        waitUntil(() -> !results.isEmpty(), 5000);
        List<FileInfo> files = (List<FileInfo>) results.get(0);
        assertEquals(2, files.size());
        assertEquals("a.fit", files.get(0).getFileName());
        assertEquals(12, files.get(0).getFileSizeInKBytes());
        assertEquals("bb.fit", files.get(1).getFileName());
        assertEquals(256, files.get(1).getFileSizeInKBytes());
        assertTrue(manager.getFileNameList());
    }

    @Test
    public void fileChunksAreWrittenToTheFileNamed() throws Exception {
        File dir = folder.newFolder("fit");
        assertTrue(manager.getFile(dir.getPath(), "a.fit"));
        waitUntil(() -> !bike.records(6).isEmpty(), 3000);
        // The record length 6 covers the name-length byte 5 plus the five name bytes.
        assertArrayEquals(new byte[]{2, 2, 6, 5, 'a', '.', 'f', 'i', 't'}, bike.records(6).get(0));
        // Each data record gives a byte count, then the bytes; chunks are appended in arrival
        // order, 3 + 2 = 5 bytes.
        bike.sendAppPacket(appPacket(7, record(2, 3, 0x0E, 0x10, 0x20)));
        bike.sendAppPacket(appPacket(7, record(2, 2, 0x30, 0x40)));
        bike.sendAppPacket(appPacket(7, record(0xFF)));
        waitUntil(() -> !results.isEmpty(), 5000);
        File file = new File(dir, "a.fit");
        // The reported path is the absolute path of the name inside the requested folder.
        assertEquals(file.getAbsolutePath(), results.get(0));
        assertArrayEquals(new byte[]{0x0E, 0x10, 0x20, 0x30, 0x40}, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aTransferCutByALostLinkLeavesTheNextRequestFree() throws Exception {
        assertTrue(manager.getFile(folder.newFolder("fit").getPath(), "a.fit"));
        waitUntil(() -> !bike.records(6).isEmpty(), 3000);
        // The link drops mid-transfer and the stub accepts the reconnection; a second clock record
        // marks the new handshake.
        bike.dropLink();
        bike.acceptConnection();
        waitUntil(() -> bike.records(1).size() == 2, 15000);
        // The interrupted file request no longer blocks: a list request is accepted and its reply
        // reaches the callback as a List.
        assertTrue(manager.getFileNameList());
        bike.sendAppPacket(appPacket(7, record(1, concat(new int[]{5, 0, 0, 0, 12}, ascii("a.fit")))));
        bike.sendAppPacket(appPacket(7, record(0xFF)));
        waitUntil(() -> !results.isEmpty(), 5000);
        assertTrue(results.get(0) instanceof List);
    }

    @Test
    public void deleteTimeZoneAndClockCommands() throws Exception {
        assertTrue(manager.deleteFiles(Arrays.asList(new DeleteFileSetting("a.fit", true, true),
                new DeleteFileSetting("b.fit", false, true))));
        // An empty file name is refused with false.
        assertFalse(manager.deleteFile("", true, true));
        manager.setTimeZone();
        manager.setUTC();
        waitUntil(() -> bike.records(6).size() == 3 && bike.records(1).size() == 2, 5000);
        // Length 7 = flag byte + name-length byte + 5 name bytes; the flag is 3 for (true, true)
        // and 1 for (false, true).
        assertArrayEquals(new byte[]{3, 1, 7, 3, 5, 'a', '.', 'f', 'i', 't'}, bike.records(6).get(0));
        assertArrayEquals(new byte[]{3, 1, 7, 1, 5, 'b', '.', 'f', 'i', 't'}, bike.records(6).get(1));
        int zone = TimeUtils.getZoneOffset();
        // 'E' for a positive offset and 'W' otherwise, so zero gives 'W', then the low 16 bits of
        // the offset, high byte first.
        assertArrayEquals(new byte[]{4, 1, 3, (byte) (zone > 0 ? 'E' : 'W'), (byte) (zone >> 8), (byte) zone}, bike.records(6).get(2));
        byte[] clock = bike.records(1).get(1);
        // setUTC's clock is the second settings record, after the one written at connect.
        assertEquals(TimeUtils.getLocalUTC(), seconds(clock), 5);
    }
}
