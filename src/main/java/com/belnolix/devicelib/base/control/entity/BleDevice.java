/*
 * Abstract base for a Bluetooth LE device that owns a single BluetoothGatt connection, tracks its
 * connection progress as an ascending integer state, and runs connect, disconnect, notification
 * setup, reads and writes on that connection. connect gets the GATT handle from BluetoothLeService
 * and marks the device as connecting. Callers then move the state forward through setDeviceStatus,
 * which resets the retry counters once the state reaches STATE_CONNECTED or higher. scanReconnect
 * escalates from direct connects, to a limited number of further connects, to a BleScanner search
 * by MAC. Every GATT operation first passes checkDeviceEnableOperation, and resetDeviceStatus
 * tears the link down in a fixed order.
 */
package com.belnolix.devicelib.base.control.entity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;

import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.base.control.interfaces.BleScanCallBack;
import com.belnolix.devicelib.base.control.interfaces.DevOperation;
import com.belnolix.devicelib.base.control.manage.BleScanner;
import com.belnolix.devicelib.base.control.manage.BluetoothLeService;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.BluetoothUtils;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

/**
 * 蓝牙设备基类
 */
public abstract class BleDevice extends BaseDevice implements DevOperation {

    private static final String TAG = BleDevice.class.getSimpleName();
    
    /**
     * The one live GATT handle, set by connect or setBluetoothGatt and nulled only by
     * resetDeviceStatus; while it is null every read, write, notify, refresh, disconnect and close
     * call returns its failure value.
     */
    private BluetoothGatt bluetoothGatt;

    /**
     * Filled by the four-argument constructor; getBluetoothAdapter fetches it again when it is
     * null, as it is after the no-argument constructor.
     */
    private BluetoothAdapter bluetoothAdapter;

    private BluetoothLeService bluetoothLeService;

    protected Map<String, DeviceUUID> uuidMap;

    public static final int MAX_DISCOVERY_NUM = 3;//最大服务未发现次数
    /**
     * Counter of failed service discoveries, held here only through its getter and setter; nothing
     * in this class compares it with MAX_DISCOVERY_NUM.
     */
    private int discoverServiceNum = 0;//服务未发现次数
    /**
     * 初始化
     */
    public static final int STATE_DISCONNECTED = 0;
    /**
     * 扫描中
     */
    public static final int STATE_SCANING = 1;
    /**
     * 连接中
     */
    public static final int STATE_CONNECTING = 2;
    /**
     * 已连接
     */
    public static final int STATE_CONNECTED = 3;
    /**
     * 服务已经发现
     */
    public static final int STATE_SERVICES_DISCOVERED = 4;
    /**
     * 通道已经建立
     */
    public static final int STATE_SERVICES_OPENCHANNELSUCCESS = 5;

    /**
     * Stored and returned by setConnectMode and getConnectMode; connect and scanReconnect do not
     * read it.
     */
    public static final int CONNECT_MODE_NO_AUTOCONNECT = 1;
    public static final int CONNECT_MODE_AUTOCONNECT = 2;
    /**
     * 最大直接连接次数
     */
    public static final int DIRECT_CONNECT_MAX = 2;

    /**
     * 最大自动连接次数
     */
    public static final int AUTO_CONNECT_MAX = 3;

    /**
     * 当前状态
     */
    private int deviceStatus = STATE_DISCONNECTED;

    /**
     * 连接模式
     */
    private int connectMode = CONNECT_MODE_AUTOCONNECT;

    /**
     * Kept only through its getter and setter in this class.
     */
    private int connectNoResultTimes = 0;

    /**
     * Created on the first scan fallback in scanReconnect and reused after that; stopScanReconnect
     * stops it.
     */
    private BleScanner bleScanner;

    /**
     * When true, isEnableCallbackStatus reports true regardless of the auto-connect count.
     */
    private boolean isNowCallbackStatus = false;


    /**
     * 直接连接次数
     */
    private int directConnectCount = 0;

    /**
     * 自动连接次数
     */
    private int autoConnectCount = 0;

    /**
     * 是否已经和系统连接
     */
    private boolean isConnectedSystem = false;

    /**
     * Takes the service singleton and the adapter at construction; the no-argument constructor
     * leaves both null, and the getters below fill them lazily.
     */
    public BleDevice(Context context, DeviceType deviceType, String name, String rank) {
        super(deviceType, name, rank);
        bluetoothLeService = BluetoothLeService.getInstance(context);
        bluetoothAdapter = BluetoothUtils.getBluetoothAdapter();

    }

    public BleDevice() {
    }

    /**
     * Common precondition for GATT operations: a stored MAC address and a non-null GATT; a GATT
     * that has been closed but not nulled still passes.
     */
    private boolean checkDeviceEnableOperation() {
        if (macAddress == null) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "  macAddress为空   不可操作");
            return false;
        }
        if (bluetoothGatt == null) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, macAddress + "  bluetoothGatt == null  不可操作");
            return false;
        }
        return true;
    }

    /**
     * True only when the address equals the stored one and the state is at least STATE_CONNECTED
     * (3), so a device still CONNECTING (2) counts as not connected, and connect starts another
     * attempt.
     */
    private boolean isConnected(String deviceAddress) {
        if (macAddress == null || (!deviceAddress.equals(macAddress)) || deviceStatus < STATE_CONNECTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Subclasses supply the table of named UUID entries; resetDeviceStatus tolerates a null map,
     * but getUUIDByID throws on it.
     */
    public abstract Map<String, DeviceUUID> getUUIDMap();

    /**
     * Closes the GATT but keeps the reference, so later calls still pass
     * checkDeviceEnableOperation; only resetDeviceStatus nulls it.
     */
    @Override
    public boolean closeDevice() {
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, macAddress + "   关闭连接");
        if (!checkDeviceEnableOperation()) {
            return false;
        }
        bluetoothGatt.close();
        return true;
    }

    /**
     * 连接设备
     */
    @Override
    public boolean connect(String mac, BluetoothGattCallback gattCallback) {
        boolean result = false;
        if (isConnected(mac)) {
            result = true;
            LogUtils.w(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, mac + "  设备已连接，无需再次连接");
        } else {
            // Switching to a different MAC first runs the full reset on the old connection
            // (disconnect, refresh, close, null GATT), before macAddress is overwritten below.
            if (macAddress != null) {
                if (!mac.equals(macAddress)) {
                    resetDeviceStatus();
                    LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "要连接的设备与前一设备不同，断开前一个设备的连接");
                    LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "oldDevice==" + macAddress + "   newDevice==" + mac);

                }
            }
            this.macAddress = mac;
            // The remote device is looked up from the address just stored, and the new GATT
            // replaces any previous handle.
            BluetoothDevice bluetoothDevice = getBluetoothAdapter().getRemoteDevice(macAddress);
            bluetoothGatt = getBluetoothLeService().connect(bluetoothDevice, gattCallback);
            if (bluetoothGatt == null) {
                result = false;
            } else {
                result = true;
            }
            // The state moves to CONNECTING only when a GATT came back; a null result leaves the
            // state as it was and returns false.
            if (result) {
                setDeviceStatus(STATE_CONNECTING);
            }
        }
        return result;
    }

    /**
     * 断开设备连接
     */
    @Override
    public boolean disconnect() {
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, macAddress + " 断开连接");
        if (!checkDeviceEnableOperation()) {
            return false;
        }
        // The reconnect scan is stopped first, so a later scan match cannot start connect again
        // after this disconnect; deviceStatus itself is not changed here.
        stopScanReconnect();
        bluetoothGatt.disconnect();
        return true;
    }

    public int getAutoConnectCount() {
        return autoConnectCount;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothUtils.getBluetoothAdapter();
        }
        return bluetoothAdapter;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public BluetoothLeService getBluetoothLeService() {
        if (bluetoothLeService == null) {
            bluetoothLeService = BluetoothLeService.getInstance(FitBleKit.getInstance().getContext());
        }
        return bluetoothLeService;
    }

    public int getConnectMode() {
        return connectMode;
    }

    public int getConnectNoResultTimes() {
        return connectNoResultTimes;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public int getDirectConnectCount() {
        return directConnectCount;
    }

    public int getDiscoverServiceNum() {
        return discoverServiceNum;
    }

    /**
     * Looks up an entry by key in getUUIDMap and throws a RuntimeException for a null map or an
     * unknown key, so callers never receive null.
     */
    public DeviceUUID getUUIDByID(String uuid) {
        Map<String, DeviceUUID> uuidMap = getUUIDMap();
        if (uuidMap == null) {
            throw new RuntimeException("UUID为初始化");
        }
        DeviceUUID deviceUUID = uuidMap.get(uuid);
        if (deviceUUID == null) {
            throw new RuntimeException(uuid + " 标识的UUID不存在");
        }
        return deviceUUID;
    }

    public boolean isConnectedSystem() {
        return isConnectedSystem;
    }

    public boolean isConnecting() {
        if (STATE_CONNECTING == deviceStatus) {
            return true;
        }
        return false;
    }

    /**
     * Locks the same monitor as writeData. Example: with the flag false and autoConnectCount at 3
     * (AUTO_CONNECT_MAX), it still returns true.
     */
    public boolean isEnableCallbackStatus() {
        synchronized (this) {
            return isNowCallbackStatus || this.autoConnectCount >= AUTO_CONNECT_MAX;
        }
    }

    public boolean isNowCallbackStatus() {
        return isNowCallbackStatus;
    }

    @Override
    public int notifyByUUID(DeviceUUID deviceUUID, boolean isEnable) {
        // Checks run in a fixed order: a null entry, a failed precondition or a missing service or
        // characteristic UUID gives STATE_NO_EXECUTE; a missing service, characteristic or
        // descriptor gives STATE_NO_SERVICE.
        if (deviceUUID != null) {
            LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "打开通道 uuid==" + deviceUUID.toString());
            if (!checkDeviceEnableOperation()) {
                return DeviceUUID.STATE_NO_EXECUTE;
            } else if (deviceUUID.getServiceUUID() == null || deviceUUID.getCharacterUUID() == null) {
                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "UUID为空  ");
                return DeviceUUID.STATE_NO_EXECUTE;
            }
            BluetoothGattService service = bluetoothGatt.getService(deviceUUID.getServiceUUID());
            if (service == null) {
                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "UUID 对应的服务未找到，无法打开通道");
                return DeviceUUID.STATE_NO_SERVICE;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(deviceUUID.getCharacterUUID());
            if (characteristic == null) {
                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "UUID 对应的服务未找到，无法打开通道");
                return DeviceUUID.STATE_NO_SERVICE;
            } else {
                // A characteristic without the NOTIFY property also reports STATE_NO_SERVICE, the
                // same code as a missing service.
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                    LogUtils.w(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "Check characteristic property-----false");
                    return DeviceUUID.STATE_NO_SERVICE;
                }
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(deviceUUID.getDescriptorUUID());
                if (descriptor == null) {
                    LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "UUID 对应的服务未找到，无法打开通道");
                    return DeviceUUID.STATE_NO_SERVICE;
                }
                // Both the local notification registration and the descriptor write must return
                // true for STATE_SUCCESS; if either fails, execution falls through to STATE_FAIL.
                boolean isSucess = bluetoothGatt.setCharacteristicNotification(characteristic, isEnable);
                // The same descriptor is written for enabling and disabling, and only its value
                // changes with isEnable.
                descriptor.setValue(isEnable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                boolean isOpenSucessed = bluetoothGatt.writeDescriptor(descriptor);
                if (isSucess && isOpenSucessed) {
                    return DeviceUUID.STATE_SUCCESS;
                }
            }
        } else {
            return DeviceUUID.STATE_NO_EXECUTE;
        }
        return DeviceUUID.STATE_FAIL;
    }

    /**
     * 刷新设备缓存
     */
    @Override
    public boolean refreshDeviceCache() {
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, macAddress + "   清空连接缓存");
        if (checkDeviceEnableOperation()) {
            try {
                // refresh is called by reflection on the current GATT; any exception, or a failed
                // precondition, makes the method return false.
                Method refreshMethod = BluetoothGatt.class.getMethod("refresh");
                if (refreshMethod != null) {
                    //反射调用refresh方法
                    boolean success = (boolean) refreshMethod.invoke(bluetoothGatt);
                    return success;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, macAddress + "   清空连接缓存异常");
            }
        }
        return false;
    }

    public void resetDeviceStatus() {
        // Order matters: disconnect, refresh and close need the GATT, and refresh must come before
        // close, so it is only nulled afterwards; status becomes STATE_DISCONNECTED without
        // waiting for a disconnect callback.
        disconnect();
        refreshDeviceCache();
        closeDevice();
        deviceStatus = STATE_DISCONNECTED;
        bluetoothGatt = null;
        // Each UUID entry is marked not open, so no channel is still reported open after the
        // reset.
        Map<String, DeviceUUID> uuidMap = getUUIDMap();
        if (uuidMap != null) {
            Collection<DeviceUUID> values = uuidMap.values();
            for (DeviceUUID deviceUUID : values) {
                deviceUUID.setOpen(false);
            }
        }
    }

    /**
     * Retry ladder. After a reset the counts are 0, so calls 1 and 2 connect directly and raise
     * directConnectCount to 2. Calls 3 to 5 connect directly while autoConnectCount goes from 0 to
     * 3, and call 6 scans. If isConnectedSystem is true, every call connects directly.
     */
    public void scanReconnect(final BluetoothGattCallback gattCallback) {
        if (TextUtils.isEmpty(macAddress)) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, " 设备mac地址为空，无法进行扫描重连操作");
            return;
        }
        // Once setDeviceStatus has reached CONNECTED, directConnectCount sits at
        // DIRECT_CONNECT_MAX, so later reconnects skip this first branch unless isConnectedSystem
        // is set.
        if (directConnectCount < DIRECT_CONNECT_MAX || isConnectedSystem) {
            LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, " 设备已和系统连接上或重连次数未达指定值，不扫描，直接连接");
            if (directConnectCount < DIRECT_CONNECT_MAX) {
                directConnectCount++;
            }
            connect(macAddress, gattCallback);
        } else {
            // The post-increment runs on every pass, so autoConnectCount keeps rising past
            // AUTO_CONNECT_MAX with each scan attempt until setDeviceStatus or setAutoConnectCount
            // resets it.
            if (autoConnectCount++ < AUTO_CONNECT_MAX) {
                LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, " 设备已和系统连接上或重连次数未达指定值，不扫描，直接连接");
                connect(macAddress, gattCallback);
            } else {
                LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, " 设备未和系统连接或重连次数已达指定值，扫描连接");
                if (bleScanner == null) {
                    bleScanner = new BleScanner(true);
                }
                // The scanner is pointed at the stored MAC before every scan, so a reused scanner
                // always searches for the current address.
                bleScanner.setMacToMatch(macAddress);
                bleScanner.startScan(new BleScanCallBack() {
                    @Override
                    public void findDevice(BluetoothBean bluetoothBean) {
                        // The scan is stopped on the first match, before connecting, so repeated
                        // matches do not start several connects.
                        stopScanReconnect();
                        if (bluetoothBean.getBleDevice() != null) {
                            LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, " 扫描发现设备 " + bluetoothBean.getBleDevice().getAddress());
                        }
                        // macAddress is read again when the match arrives, and connect uses
                        // whatever value is stored at that moment.
                        if (macAddress == null) {
                            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, " 设备为初始化 ");
                            return;
                        }
                        connect(macAddress, gattCallback);
                    }

                    // A failed scan does nothing here, so no further retry follows from it.
                    public void unFindDevice() {
                    }
                });
            }
        }
    }

    public void setAutoConnectCount(int autoConnectCount) {
        this.autoConnectCount = autoConnectCount;
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    public void setConnectMode(int connectMode) {
        this.connectMode = connectMode;
    }

    public void setConnectNoResultTimes(int connectNoResultTimes) {
        this.connectNoResultTimes = connectNoResultTimes;
    }

    public void setConnectedSystem(boolean isConnect) {
        this.isConnectedSystem = isConnect;
    }

    /**
     * Reaching CONNECTED or above sets directConnectCount to DIRECT_CONNECT_MAX and
     * autoConnectCount to 0; lower states leave both counters untouched.
     */
    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
        if (deviceStatus >= STATE_CONNECTED) {
            this.directConnectCount = DIRECT_CONNECT_MAX;
            this.autoConnectCount = 0;
        }
    }

    public void setDirectConnectCount(int directConnectCount) {
        this.directConnectCount = directConnectCount;
    }

    public void setDiscoverServiceNum(int discoverServiceNum) {
        this.discoverServiceNum = discoverServiceNum;
    }

    public void setNowCallbackStatus(boolean isNowCallback) {
        this.isNowCallbackStatus = isNowCallback;
    }

    /**
     * Safe to call before any scan, since the scanner may still be null.
     */
    public void stopScanReconnect() {
        if (bleScanner != null) {
            bleScanner.stopScan();
        }
    }

    /**
     * Synchronized on this device, so concurrent writers cannot swap the characteristic value
     * between setValue and writeCharacteristic.
     */
    @Override
    public synchronized boolean writeData(byte[] value, UUID serviceUUID, UUID writeUUID) {
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_READWRITE, macAddress + "  写数据 data==" + HexUtil.encodeHexStr(value));
        if (!checkDeviceEnableOperation()) {
            return false;
        }
        //要写的服务
        BluetoothGattService service = bluetoothGatt.getService(serviceUUID);
        if (service == null) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_READWRITE, serviceUUID.toString() + "  gattServer不存在 写失败 ");
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(writeUUID);
        if (characteristic == null) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_READWRITE, writeUUID.toString() + "  characteristic不存在 写失败 ");
            return false;
        }
        // The value is stored on the characteristic object from the service lookup, and true means
        // only that writeCharacteristic accepted the request.
        characteristic.setValue(value);
        return bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Unlike writeData, this method is not synchronized, and it uses the same precondition and
     * lookup steps, returning false at the first missing piece.
     */
    @Override
    public boolean readData(UUID serviceUUID, UUID readUUID) {
        if (!checkDeviceEnableOperation()) {
            return false;
        }
        //要读的服务
        BluetoothGattService service = bluetoothGatt.getService(serviceUUID);
        if (service == null) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_READWRITE, serviceUUID.toString() + "  gattServer不存在 读失败 ");
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(readUUID);
        if (characteristic == null) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_READWRITE, readUUID.toString() + "  characteristic不存在 读失败 ");
            return false;
        }
        // The value arrives through the GATT callback onCharacteristicRead.
        return bluetoothGatt.readCharacteristic(characteristic);
    }

}
