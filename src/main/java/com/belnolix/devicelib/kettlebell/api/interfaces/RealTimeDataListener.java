package com.belnolix.devicelib.kettlebell.api.interfaces;

/**
 * Receives battery readings pushed by the device, keyed by the device address.
 */
public interface RealTimeDataListener {

	/**
	 * 电量 回调
	 * @param address
	 * @param batteryLevel
	 */
	public void onGotBatteryLevel(String address, int batteryLevel);
}
