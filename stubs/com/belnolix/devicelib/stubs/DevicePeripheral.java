/*
 * Stand-in for a BLE fitness device, not a real device: it plays the peripheral's side of a
 * connection over Robolectric's Bluetooth shadows, for the tests and the example. It offers the
 * GATT services that a device class's getUUIDMap() names, records what the library writes, acks
 * the library's transport packets, pushes notifications and answers reads with values it is given.
 */
package com.belnolix.devicelib.stubs;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.manage.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class DevicePeripheral {

    /** The library writes every transport frame here, and the device answers on FD19. */
    public static final String WRITE_ID = "ID_FD00_FD1A";
    public static final String NOTIFY_ID = "ID_FD00_FD19";

    /**
     * The host's part that Robolectric leaves undone: the BLE feature, the adapter on and the
     * external storage mounted.
     */
    public static void prepareHost(Application app) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Starts the services whose start Robolectric only recorded (BluetoothLeService after initSDK).
     */
    public static void startRecordedServices(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (BluetoothLeService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(BluetoothLeService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /**
     * The system switches Bluetooth: the adapter changes state, a switch off ends every running
     * scan as the stack does, and the state broadcast goes out.
     */
    public static void switchBluetooth(Application app, boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!on) {
            for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                adapter.stopLeScan(cb);
            }
        }
        shadowOf(adapter).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    private final String mac;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, BluetoothGattCharacteristic> byId = new LinkedHashMap<>();
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<UUID, List<byte[]>> written = new HashMap<>();
    private final Map<UUID, Boolean> notifying = new HashMap<>();
    private final List<byte[]> appPackets = new ArrayList<>();
    private final List<Byte> rxPacket = new ArrayList<>();
    private int lastRxSeq = -1;
    private BluetoothGatt gatt;
    private BluetoothGattCallback library;
    private int connections;
    private int txSeq;
    private boolean acking = true;
    private int transLayerVersion = -1;
    private int[] support;
    private long lastSync;

    public DevicePeripheral(String mac, String name, Map<String, DeviceUUID> uuidMap) {
        this.mac = mac;
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        Map<UUID, BluetoothGattService> byService = new LinkedHashMap<>();
        Map<UUID, BluetoothGattCharacteristic> byCharacteristic = new HashMap<>();
        Map<String, DeviceUUID> offered = new LinkedHashMap<>(uuidMap);
        // the standard battery and device information characteristics every device offers
        offered.put("ID_180F_2A19", new DeviceUUID("0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb"));
        offered.put("ID_180A_2A26", new DeviceUUID("0000180a-0000-1000-8000-00805f9b34fb", "00002a26-0000-1000-8000-00805f9b34fb"));
        offered.put("ID_180A_2A27", new DeviceUUID("0000180a-0000-1000-8000-00805f9b34fb", "00002a27-0000-1000-8000-00805f9b34fb"));
        offered.put("ID_180A_2A28", new DeviceUUID("0000180a-0000-1000-8000-00805f9b34fb", "00002a28-0000-1000-8000-00805f9b34fb"));
        for (Map.Entry<String, DeviceUUID> e : offered.entrySet()) {
            DeviceUUID id = e.getValue();
            BluetoothGattService service = byService.get(id.getServiceUUID());
            if (service == null) {
                service = new BluetoothGattService(id.getServiceUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
                byService.put(id.getServiceUUID(), service);
            }
            BluetoothGattCharacteristic ch = byCharacteristic.get(id.getCharacterUUID());
            if (ch == null) {
                ch = new BluetoothGattCharacteristic(id.getCharacterUUID(),
                        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                ch.addDescriptor(new BluetoothGattDescriptor(id.getDescriptorUUID(),
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(ch);
                byCharacteristic.put(id.getCharacterUUID(), ch);
            }
            byId.put(e.getKey(), ch);
        }
        services.addAll(byService.values());
        shadowOf(device).setGattConnectionInterceptor(g -> {
            for (BluetoothGattService service : services) {
                shadowOf(g).addDiscoverableService(service);
                for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                    shadowOf(g).allowCharacteristicNotification(ch);
                }
            }
        });
    }

    /**
     * Waits up to 5 s for the library's next connectGatt to this device and answers it: connected.
     */
    public void acceptConnection() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(device).getBluetoothGatts().size() <= connections) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the library did not connect to " + mac);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        connections = gatts.size();
        BluetoothGatt g = gatts.get(connections - 1);
        ShadowBluetoothGatt sg = shadowOf(g);
        synchronized (this) {
            gatt = g;
            library = sg.getGattCallback();
            notifying.clear();
            rxPacket.clear();
            lastRxSeq = -1;
        }
        sg.setGattCallback(new Recorder(library));
        sg.notifyConnection(mac);
    }

    /** The device drops the link. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Advertises once: every scan running on the adapter hears the device with this rssi and scan
     * record, on the main looper as from the stack.
     */
    public void advertise(final int rssi, final byte[] scanRecord) {
        main.post(() -> {
            for (BluetoothAdapter.LeScanCallback cb
                    : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                cb.onLeScan(device, rssi, scanRecord);
            }
        });
    }

    /**
     * Plays the new protocol's device side: once FD19 is opened it reports its transport-layer
     * version (cmd 5, key 1); it answers get-support (3,1) with the support bytes (none if null)
     * and get-last-sync (3,2) with lastSync, 4 bytes big-endian.
     */
    public synchronized void playNewProtocol(int transLayerVersion, int[] support, long lastSync) {
        this.transLayerVersion = transLayerVersion;
        this.support = support;
        this.lastSync = lastSync;
    }

    /** The phone holds a bond with the device. */
    public void bond() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
    }

    /** The value the device answers a read of the characteristic with. */
    public void setValue(String id, byte[] value) {
        byId.get(id).setValue(value);
    }

    public synchronized boolean isNotifying(String id) {
        return Boolean.TRUE.equals(notifying.get(byId.get(id).getUuid()));
    }

    /** Every value the library wrote on the characteristic, oldest first. */
    public synchronized List<byte[]> written(String id) {
        List<byte[]> list = written.get(byId.get(id).getUuid());
        return list == null ? Collections.<byte[]>emptyList() : new ArrayList<>(list);
    }

    /** Every app-layer packet the library sent, [cmdid][version]{[key][ack][len][value]}*, oldest first. */
    public synchronized List<byte[]> appPackets() {
        return new ArrayList<>(appPackets);
    }

    /**
     * Every record [key][ack][len][value] of the given cmd id that the library sent, oldest first;
     * records of one cmd id may share a packet.
     */
    public synchronized List<byte[]> records(int cmdid) {
        List<byte[]> list = new ArrayList<>();
        for (byte[] app : appPackets) {
            if (app.length < 2 || (app[0] & 0xFF) != cmdid) {
                continue;
            }
            for (int pos = 2; pos + 3 <= app.length; pos += 3 + (app[pos + 2] & 0xFF)) {
                list.add(Arrays.copyOfRange(app, pos, Math.min(app.length, pos + 3 + (app[pos + 2] & 0xFF))));
            }
        }
        return list;
    }

    /** Whether the device acks the library's packets (it does unless told otherwise). */
    public synchronized void setAcking(boolean acking) {
        this.acking = acking;
    }

    /**
     * Pushes raw bytes as a notification on the characteristic. It arrives on the main looper,
     * never from inside one of the library's own calls.
     */
    public void notify(String id, final byte[] value) {
        final BluetoothGattCharacteristic ch = byId.get(id);
        main.post(() -> {
            BluetoothGatt g;
            BluetoothGattCallback cb;
            synchronized (DevicePeripheral.this) {
                g = gatt;
                cb = library;
            }
            ch.setValue(value);
            cb.onCharacteristicChanged(g, ch);
        });
    }

    /**
     * Sends an app-layer packet [cmdid][version]{[key][ack][len][value]}* on FD19: gives it the
     * device's next sequence and cuts it into transport frames of 20 bytes at most.
     */
    public void sendAppPacket(byte... app) {
        int seq;
        synchronized (this) {
            seq = ++txSeq;
        }
        byte[] payload = new byte[app.length + 2];
        payload[0] = (byte) (seq >> 8);
        payload[1] = (byte) seq;
        System.arraycopy(app, 0, payload, 2, app.length);
        for (byte[] frame : frames(payload)) {
            notify(NOTIFY_ID, frame);
        }
    }

    /** Builds an app-layer packet: cmdid, version 0x10, then key/ack/len/value records. */
    public static byte[] appPacket(int cmdid, byte[]... records) {
        List<Byte> out = new ArrayList<>();
        out.add((byte) cmdid);
        out.add((byte) 0x10);
        for (byte[] r : records) {
            for (byte b : r) {
                out.add(b);
            }
        }
        byte[] bytes = new byte[out.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = out.get(i);
        }
        return bytes;
    }

    /** One record: key, ack 0, length and value. */
    public static byte[] record(int key, int... value) {
        byte[] r = new byte[value.length + 3];
        r[0] = (byte) key;
        r[2] = (byte) value.length;
        for (int i = 0; i < value.length; i++) {
            r[i + 3] = (byte) value[i];
        }
        return r;
    }

    /**
     * Transport frames: FF, flags, length, payload, 8-bit sum; 16 payload bytes a frame, and a
     * 4-bit frame sequence that wraps after 16 frames.
     */
    public static List<byte[]> frames(byte[] payload) {
        List<byte[]> frames = new ArrayList<>();
        int count = (payload.length + 15) / 16;
        for (int i = 0; i < count; i++) {
            int from = i * 16;
            int n = Math.min(16, payload.length - from);
            byte[] frame = new byte[n + 4];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) (count == 1 ? 0 : 0x80 | (i == count - 1 ? 0x40 : 0) | (i & 0x0F));
            frame[2] = (byte) frame.length;
            System.arraycopy(payload, from, frame, 3, n);
            frame[frame.length - 1] = (byte) sum(frame, frame.length - 1);
            frames.add(frame);
        }
        return frames;
    }

    public static int sum(byte[] bytes, int end) {
        int sum = 0;
        for (int i = 0; i < end; i++) {
            sum += bytes[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    /**
     * A frame the library wrote on FD1A: joins packets, records them and acks each one. A packet
     * sent again with the same sequence is acked again but recorded once.
     */
    private void onTransportFrame(byte[] frame) {
        if (frame.length < 4 || (frame[0] & 0xFF) != 0xFF || (frame[2] & 0xFF) != frame.length
                || (frame[frame.length - 1] & 0xFF) != sum(frame, frame.length - 1) || (frame[1] & 0x20) != 0) {
            return;
        }
        byte[] packet = null;
        boolean fresh = false;
        boolean ack;
        synchronized (this) {
            if ((frame[1] & 0x80) == 0 || (frame[1] & 0x0F) == 0) {
                rxPacket.clear();
            }
            for (int i = 3; i < frame.length - 1; i++) {
                rxPacket.add(frame[i]);
            }
            if ((frame[1] & 0x80) == 0 || (frame[1] & 0x40) != 0) {
                packet = new byte[rxPacket.size()];
                for (int i = 0; i < packet.length; i++) {
                    packet[i] = rxPacket.get(i);
                }
                rxPacket.clear();
                int seq = ((packet[0] & 0xFF) << 8) | (packet[1] & 0xFF);
                fresh = seq != lastRxSeq;
                if (fresh) {
                    appPackets.add(Arrays.copyOfRange(packet, 2, packet.length));
                }
                lastRxSeq = seq;
            }
            ack = acking;
        }
        if (packet != null && ack) {
            byte[] reply = {(byte) 0xFF, 0x20, 0x06, packet[0], packet[1], 0};
            reply[5] = (byte) sum(reply, 5);
            notify(NOTIFY_ID, reply);
            if (fresh) {
                answer(Arrays.copyOfRange(packet, 2, packet.length));
            }
        }
    }

    /** Answers the get requests (cmd 3) of a packet the library sent, as the new protocol's device. */
    private void answer(byte[] app) {
        int version;
        int[] supportBytes;
        long sync;
        synchronized (this) {
            version = transLayerVersion;
            supportBytes = support;
            sync = lastSync;
        }
        if (version < 0 || app.length < 2 || app[0] != 3) {
            return;
        }
        for (int pos = 2; pos + 3 <= app.length; pos += 3 + (app[pos + 2] & 0xFF)) {
            if (app[pos] == 1 && supportBytes != null) {
                sendAppPacket(appPacket(3, record(1, supportBytes)));
            } else if (app[pos] == 2) {
                sendAppPacket(appPacket(3, record(2, (int) (sync >> 24), (int) (sync >> 16), (int) (sync >> 8), (int) sync)));
            }
        }
    }

    /** Sees the library's calls on the way to its own callback. */
    private class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback library;

        Recorder(BluetoothGattCallback library) {
            this.library = library;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Arrives later, as from the stack's binder thread, not inside connect or disconnect.
            main.post(() -> library.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            library.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            library.onCharacteristicRead(g, ch, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] value = ch.getValue().clone();
            synchronized (DevicePeripheral.this) {
                List<byte[]> list = written.get(ch.getUuid());
                if (list == null) {
                    list = new ArrayList<>();
                    written.put(ch.getUuid(), list);
                }
                list.add(value);
            }
            if (byId.containsKey(WRITE_ID) && ch.getUuid().equals(byId.get(WRITE_ID).getUuid())) {
                onTransportFrame(value);
            }
            library.onCharacteristicWrite(g, ch, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            library.onCharacteristicChanged(g, ch);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            boolean enabled = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            int version;
            synchronized (DevicePeripheral.this) {
                notifying.put(d.getCharacteristic().getUuid(), enabled);
                version = transLayerVersion;
            }
            library.onDescriptorWrite(g, d, status);
            if (enabled && version >= 0 && byId.containsKey(NOTIFY_ID)
                    && d.getCharacteristic().getUuid().equals(byId.get(NOTIFY_ID).getUuid())) {
                sendAppPacket(appPacket(5, record(1, version)));
            }
        }
    }
}
