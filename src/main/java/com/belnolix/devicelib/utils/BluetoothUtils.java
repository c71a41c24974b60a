/*
 * Returns Android's default Bluetooth adapter, which the platform gives as null when the device
 * has no Bluetooth.
 */
package com.belnolix.devicelib.utils;

import android.bluetooth.BluetoothAdapter;

/**
 * Bluetooth helpers.
 */
public class BluetoothUtils {

    public static BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }
}
