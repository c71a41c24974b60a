/*
 * Holds a device's type, name and MAC address as a serializable object with plain getters and
 * setters, filled through the constructor or one field at a time, with no checks on any value.
 */
package com.belnolix.devicelib.base.entity;

import java.io.Serializable;

/**
 * 描述     定义设备基本属性
 */
public class BaseDevice implements Serializable{
	/**设备类型**/
	protected DeviceType deviceType;
	/**设备名称**/
	private String name;
	/**物理地址**/
	protected String macAddress;

	/**
	 * Leaves all three fields null until the setters fill them.
	 */
	public BaseDevice(){}
	public BaseDevice(DeviceType deviceType, String name, String macAddress){
		this.deviceType = deviceType;
		this.name = name;
		this.macAddress = macAddress;
	}
	
	public DeviceType getDeviceType() {
		return deviceType;
	}
	
	public String getMacAddress() {
		return macAddress;
	}
	
	public String getName() {
		return name;
	}
	
	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}
	
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	
	public void setName(String name) {
		this.name = name;
	}
}
