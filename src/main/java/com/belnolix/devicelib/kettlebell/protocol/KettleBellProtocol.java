/*
 * Adds a readiness and capability gate to the base protocol. Outgoing commands pass through
 * pushAPPDataToAnalyzer, which drops them until the device's support list arrives, apart from a
 * few handshake commands, and afterwards drops those the list marks unsupported. Sending (1, 0x11)
 * or receiving transport version (5, 0x01) requests the support list (3, 0x01) and the last sync
 * time (3, 0x02). The support reply sets the ready state. Heart-rate notifications skip the base
 * parser.
 */
package com.belnolix.devicelib.kettlebell.protocol;

import android.util.Log;

import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.entity.DeviceSupportEntity;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolManager;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.TimeUtils;

import java.util.UUID;

public class KettleBellProtocol extends ProtocolManager{
	private static final String TAG = KettleBellProtocol.class.getSimpleName();
	// 设备支持列表
	private DeviceSupportEntity deviceSupport = null;
	// 准备模式--完成设备支持列表的获取和相关的需要主动上传数据的获取
	private boolean isProtocolReady = false;
	private boolean isPairedSuccess = true;

	public KettleBellProtocol() {
		super();
	}

	public KettleBellProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack dataChangeCallBack) {
		super(protocolDataCallback, dataChangeCallBack);
	}

	/**
	 * Both init and reset clear the support list and readiness, so after either call only
	 * handshake commands get through until a new support reply arrives.
	 */
	@Override
	public void initProtocol(){
		super.initProtocol();
		deviceSupport = null;
		isProtocolReady = false;
		isPairedSuccess = true;
	}

	@Override
	public void resetProtocol(){
		super.resetProtocol();
		deviceSupport = null;
		isProtocolReady = false;
		isPairedSuccess = true;
	}

	
	@Override
	public void pushAPPDataToAnalyzer(int type, int key, Object data) {
		// Interception runs before the base class sees the command, so a dropped command is
		// neither sent nor able to trigger the follow-up below.
		if(isInterceptCommand(type, key)){
			return;
		}
		super.pushAPPDataToAnalyzer(type, key, data);
		// 下发该指令后，获取设备支持列表和上次同步时间
			if(type ==1 && key == 0x11){
				LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "APP获取设备支持类型");
				isPairedSuccess = true;
				getDeviceoriginalData();
			}

	}

	@Override
	public void onDataToApp(byte[] recieveData, UUID characteristicUUID, String mac) {
		if("00002a37-0000-1000-8000-00805f9b34fb".equalsIgnoreCase(characteristicUUID.toString())){
			//获取心率数据
			handleRealTimeHeartRate(mac, recieveData);
		}else{
			super.onDataToApp(recieveData, characteristicUUID, mac);
		}
		
	}


	@Override
	public void onAnalyzedData(String mac, int type, int key, Object data) {
		super.onAnalyzedData(mac, type, key, data);
		switch (type) {
		case 0x03:
			onParseRecieveGetRtDataHandle(type, key, data);
			break;
		case 0x05:
			onParseRecieveVersionHandle(key, data);
			break;
		default:
			break;
		}

	}
	
	/**
	 * 处理静态心率数据
	 * @param mac
	 * @param recieveData
	 */
	private void handleRealTimeHeartRate(String mac, byte[] recieveData){
		if (recieveData == null) {
			return;
		}
		// The heart rate is read from the second byte of the notification and reported with type
		// 1, key -1 and the current UTC time.
		int heartRate = HexUtil.byteArrayToInt(recieveData[1]);
		RTHeartRate rtHeartRate = new RTHeartRate(mac, heartRate, TimeUtils.getNowTimeUtc());
		protocolDataCallback.onAnalyzedData(mac, 1, -1, rtHeartRate);
	}
	
	
	
	private void onParseRecieveGetRtDataHandle(int type, int key, Object data){
		//获取设备的支持列表
		switch (key) {
		case 0x01:
			// Storing the support entity and setting the ready flag opens the gate: from here on,
			// commands are filtered by the support list instead of by readiness.
			deviceSupport = (DeviceSupportEntity)data;
			isProtocolReady = true;
			break;
		default:
			break;
		}
	}


	 
	 
	/**
	 * 检验APP发送的指令，是否需要被拦截掉。  
	 * 1：准备就绪模式进行中，非获取设备支持列表外的指令都不可发送。
	 * 2：如果设备返回支持列表，则非支持列表内的指令也不能发送。
	 * @param type
	 * @param key
	 * @return
	 */
	private boolean isInterceptCommand(int type, int key) {
		LogUtils.e(TAG, BleConstanst.BLE_PROTOCOL_APP2DEV, BleConstanst.BLE_APP_LAYER_RAW_DATA + "      cmdid==" + type + "  Key==" + key);
		// Readiness is checked before support; while deviceSupport is null the support check
		// passes everything, so before the reply only the readiness exemptions decide.
		if(checkIsIntercept(type, key)){
			LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER, "设备通信未准备就绪，无法下发数据");
			return true;
		}
		
		if(!checkDeviceIsSupport(type, key)){
			LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER, "设备不支持");
			return true;
		}
		
		return false;
	}
	
	/**
	 * 验证指令支持情况
	 * @param type
	 * @param key
	 * @return
	 */
	private boolean checkDeviceIsSupport(int type, int key){
		// Without a support list every command is allowed; with one, only types 0x01 and 0x02 are
		// filtered.
		if(deviceSupport == null){
			return true;
		}else{
			switch (type) {
			case 0x01:
				return checkRemindSupport(key);
				
			case 0x02:
				return checkAndroidSupport(key);

			default:
				break;
			}
		}
		return true;
		
	}
	
	
	// 消息显示列表下发控制, Android消息提醒总开关
	private boolean checkAndroidSupport(int key){
		switch (key) {
		case 1:
			int telephone = deviceSupport.getRemind().getTelephone();
			int callMsgShow = deviceSupport.getRemind().getCallMsgShow();
			
			// Key 1 is blocked only when both values are 0; for example, telephone 0 with
			// callMsgShow 1 passes.
			if(telephone == 0 && callMsgShow == 0){
				Log.e(TAG, "设备不支持电话或来电提醒，下发无效");
				return false;
			}
			break;
		case 2:
			int messageRemind = deviceSupport.getRemind().getMessageRemind();
			if(messageRemind == 0){
				Log.e(TAG, "设备不支持Android消息显示，下发无效");
				return false;
			}
			break;
			

		default:
			break;
		}
		return true;
	}
	 
	
	// 设备提醒设置下发控制
	private boolean checkRemindSupport(int key){
		switch (key) {
		case 0x03:
			int drink = deviceSupport.getRemind().getDrinkWater();
			int seate = deviceSupport.getRemind().getLongSeate();
			// Key 0x03 needs just one of the two reminders: drink 1 with seate 0 passes here,
			// while key 0x06 with the same list is blocked.
			if(drink == 0 && seate == 0){
				Log.e(TAG, "设备不支持喝水提醒和久坐，设置无效");
				return false;
			}
			break;
		case 0x05:
			int alarmShow = deviceSupport.getRemind().getAlarmShow();
			if(alarmShow == 0){
				Log.e(TAG, "设备不支持闹钟信息展示，设置无效");
				return false;
			}
			break;
			

		case 0x02:
			int alarmReimd = deviceSupport.getRemind().getAlarmReimd();
			if(alarmReimd == 0){
				Log.e(TAG, "设备不支持闹钟提醒，设置无效");
				return false;
			}
			break;
			

		case 0x06:
			int longSeate = deviceSupport.getRemind().getLongSeate();
			if(longSeate == 0){
				Log.e(TAG, "设备不支持久坐提醒，设置无效");
				return false;
			}
			break;
			

		case 0x07:
			int drinkWater = deviceSupport.getRemind().getDrinkWater();
			if(drinkWater == 0){
				Log.e(TAG, "设备不支持喝水提醒，设置无效");
				return false;
			}
			break;
			
		default:
			break;
		}
		return true;
	}
	 

	
	/**
	 * 准备就绪模式下，去除了某些指令下发，不需要去除某些功能得到反馈数据。 
	 * @param type
	 * @param key
	 * @return
	 */
	private boolean checkIsIntercept(int type, int key){
		//如果通信层还没有准备就绪，除以下指令外都会被拦截。
		boolean status = !isProtocolReady;
		
		
		// The result starts as blocked unless ready, and handshake commands clear it: type 0x03
		// keys 0x01 and 0x02, type 0x01 keys 0x11 and 0x12, and any type 0x05. For example, before
		// ready (0x01, 0x03) is dropped and (0x01, 0x11) is sent.
		switch (type) {
		case 0x03:
			
			if(key == 0x02){
				status = false;
			}

			if(key == 0x01){
				status = false;
			}

			break;

		case 0x01:
			if(key == 0x12){
				status = false;
			}

			if(key == 0x11){
				status = false;
			}

			break;
			
		case 0x05:
			status = false;
			break;
		default:
			break;
		}
		return status;
	}
	
	
	/**
	 * 解析设备传输层版本号，如果想办就绪后对传输层版本号进行不同类型操作。
	 * @param key
	 * @param data
	 */
	private void onParseRecieveVersionHandle(int key, Object data){
		switch (key) {
		case 0x01:
			int trLayerversion = (Integer)data;
			LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "设备上传传输层版本号==" + trLayerversion);
			// isPairedSuccess is only ever set true in this class, so each version report with key
			// 0x01 re-sends both requests.
			if (isPairedSuccess)getDeviceoriginalData();


			break;

		default:
			break;
		}
	}


	/**
	 * 获取设备相关原始数据
	 */
	private void getDeviceoriginalData(){
		// 获取设备支持
		LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "APP获取设备支持类型");
		// Both requests are exempt from the readiness check, so they are sent even before the
		// device is ready.
		getSupport();


		LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "APP获取上次同步是时间");
		LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "APP获取上次同步是时间");
		getSyncLastUtc();
	}

	// 获取设备支持列表
	public void getSupport() {
		pushAPPDataToAnalyzer(0x03, 0x01, null);
	}

	// 获取上次同步时的时间点
	public void getSyncLastUtc() {
		pushAPPDataToAnalyzer(0x03, 0x02, null);
	}

 
}
