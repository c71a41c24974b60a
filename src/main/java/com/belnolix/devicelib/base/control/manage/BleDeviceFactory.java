/*
 * Builds the device-specific BleDevice subclass for a BaseDevice by switching on its device type.
 * It then copies the type, MAC address and name from the source onto the new object. Callers get
 * null when the type has no case in the switch.
 */
package com.belnolix.devicelib.base.control.manage;

import com.belnolix.devicelib.armband.control.ArmBandDevice;
import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.bikecomputer.control.BikeComputerDevice;
import com.belnolix.devicelib.boxing.control.BoxingDevice;
import com.belnolix.devicelib.cadence.control.CadenceDevice;
import com.belnolix.devicelib.heartrate.control.HearRateMonitorDevice;
import com.belnolix.devicelib.hubconfig.control.HubConfigDevice;
import com.belnolix.devicelib.jump.control.JumpDevice;
import com.belnolix.devicelib.kettlebell.control.KettleBellDevice;
import com.belnolix.devicelib.scale.control.ScaleDevice;
import com.belnolix.devicelib.tracker.control.TrackerDevice;

/**
 * ble设备工厂类
 */

public class BleDeviceFactory {

    /**
     * Each call creates a fresh device object; nothing is cached or shared between calls.
     */
    public static BleDevice newInstance(BaseDevice baseDevice) {
        BleDevice bleDevice = null;

        // baseDevice and its device type must be non-null, since switching on a null enum throws
        // NullPointerException.
        switch (baseDevice.getDeviceType()) {
            case Tracker:
                bleDevice = new TrackerDevice();
                break;
            case Scale:
                bleDevice = new ScaleDevice();
                break;
            case HRMonitor:
                bleDevice = new HearRateMonitorDevice();
                break;
            case Cadence:
                bleDevice = new CadenceDevice();
                break;
            case Jump:
                bleDevice = new JumpDevice();
                break;
            case ArmBand:
                bleDevice = new ArmBandDevice();
                break;
            case KettleBell:
                bleDevice = new KettleBellDevice();
                break;
            case BikeComputer:
                bleDevice = new BikeComputerDevice();
                break;
            case HubConfig:
                bleDevice = new HubConfigDevice();
                break;
            case Boxing:
                bleDevice = new BoxingDevice();
                break;
        }

        // A type without a case leaves bleDevice null, and returning here keeps the setters below
        // from running on null, so an unlisted type yields null rather than an exception.
        if (bleDevice == null)
            return bleDevice;

        // Only these three fields are copied; every other field of the new device keeps the
        // subclass's defaults.
        bleDevice.setDeviceType(baseDevice.getDeviceType());
        bleDevice.setMacAddress(baseDevice.getMacAddress());
        bleDevice.setName(baseDevice.getName());

        return bleDevice;
    }

}
