/*
 * Sits between the app and a tracker device, choosing per call between the inherited protocol
 * handling and an OldTrackerProtocol delegate according to isNewProtocol(). Heart-rate
 * notifications on the standard Bluetooth Heart Rate Measurement characteristic skip both paths
 * and go straight to the data callback. On the newer path, a transport-layer version report (cmdid
 * 5, key 1) or an app request with cmdid 1, key 0x11 triggers queries for the device support table
 * (3, 1) and the last sync time (3, 2). Until the support reply arrives and sets isProtocolReady,
 * most outgoing commands are dropped. After that, reminder and message commands are also checked
 * against the stored support flags, and initProtocol and resetProtocol clear this state between
 * sessions.
 */
package com.belnolix.devicelib.tracker.protocol;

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

/**
 * @ClassName: TrackerProtocol
 * @Description: Tracker的协议解析类，主要用于解析Tracker的协议
 */
public class TrackerProtocol extends ProtocolManager {
	private static final String TAG = TrackerProtocol.class.getSimpleName();

	/**
	 * Delegate for devices on the older protocol; it is created in initProtocol, so the else
	 * branches in pushAPPDataToAnalyzer and onDataToApp rely on initProtocol having been called
	 * first.
	 */
	private OldTrackerProtocol oldProtocol;

	//设备支持协议
	private DeviceSupportEntity deviceSupport = null;
	//设备协议创建状态
	private boolean isProtocolReady = false;

	/**
	 * Gates the automatic support and sync-time queries that are fired when the device reports its
	 * transport-layer version.
	 */
	private boolean isPairedSuccess = true;

	public TrackerProtocol() {
	}

	public TrackerProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack dataChangeCallBack) {
		super(protocolDataCallback, dataChangeCallBack);
	}

	@Override
	public void initProtocol() {
		LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "手环创建协议对象");

		super.initProtocol();
		deviceSupport = null;
		isProtocolReady = false;
		isPairedSuccess = true;
		// A new delegate is built on every init, given this object for both constructor arguments
		// and the inherited controllerOperation before its own initProtocol runs.
		oldProtocol = new OldTrackerProtocol(this, this);
		oldProtocol.setControllerOperation(controllerOperation);
		oldProtocol.initProtocol();
	}

	@Override
	public void resetProtocol() {
		super.resetProtocol();
		deviceSupport = null;
		isProtocolReady = false;
		isPairedSuccess = true;
		// The null check lets a reset run before any initProtocol call.
		if (oldProtocol != null) oldProtocol.resetProtocol();
	}

	/********************************Written data  From APP********************************/

	/**
	 * @param: [cmdid, key, value]
	 * @return: void
	 * @Description: APP发送数据到设备
	 */
	@Override
	public void pushAPPDataToAnalyzer(int cmdid, int key, Object value) {
		if (isNewProtocol()) {
			// A dropped command is neither sent nor followed by the support query below.
			if (isInterceptCommand(cmdid, key)) return;
			super.pushAPPDataToAnalyzer(cmdid, key, value);
			// The support and last-sync queries re-enter this method as (3, 1) and (3, 2).
			// checkIsIntercept always exempts these, and checkDeviceIsSupport lets cmdid 3 fall to
			// its default true.
			if (cmdid == 1 && key == 0x11) {//APP获取设备支持类型
				LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "APP获取设备支持类型");
				isPairedSuccess = true;
				getDeviceoriginalData();
			}
		} else {
			oldProtocol.pushAPPDataToAnalyzer(cmdid, key, value);
		}
	}
	/******************************* Received data From Device.********************************/
	/**
	 * @param: [value, characterUUID, mac]
	 * @return: void
	 * @Description: 设备上报数据
	 */
	@Override
	public void onDataToApp(byte[] value, UUID characterUUID, String mac) {
		// This UUID is the standard Bluetooth Heart Rate Measurement characteristic; its packets
		// are decoded here whichever protocol is active and never reach the new or old analyzer.
		if ("00002a37-0000-1000-8000-00805f9b34fb".equalsIgnoreCase(characterUUID.toString())) {
			handleRealTimeHeartRate(mac, value);
			return;
		}
		if (isNewProtocol()) {
			super.onDataToApp(value, characterUUID, mac);
		} else {
			oldProtocol.onDataToApp(value, characterUUID, mac);
		}
	}

	/**
	 * callback received data from Device analyzed.
	 *
	 * @param macAddress
	 * @param cmdid
	 * @param key
	 * @param value
	 */
	@Override
	public void onAnalyzedData(String macAddress, int cmdid, int key, Object value) {
		// The base class processes the data first; only then are version reports (cmdid 5) and
		// support replies (cmdid 3) acted on here.
		super.onAnalyzedData(macAddress, cmdid, key, value);
		switch (cmdid) {
			case 5:
				onParseRecieveVersionHandle(key, value);
				break;
			case 3:
				onParseRecieveGetRtDataHandle(cmdid, key, value);
				break;
			default:
				break;
		}
	}

	/**
	 * 处理实时心率
	 *
	 * @param mac
	 * @param value
	 */
	private void handleRealTimeHeartRate(String mac, byte[] value) {
		if (value == null) return;
		// Byte 1 is taken as the heart rate; byte 0 is not read.
		int heart = HexUtil.byteArrayToInt(value[1]);
		RTHeartRate rtHeartRate = new RTHeartRate(mac, heart, TimeUtils.getNowTimeUtc());
		// Intervals are read only when the packet has an even length above 2, as two-byte values
		// from index 2: a 6-byte packet gives intervals from bytes 2–3 and 4–5, while a 5-byte
		// packet gives none at all.
		if (value.length > 2 && value.length % 2 == 0) {
			for (int i = 2; i + 1 < value.length; ) {
				rtHeartRate.getIntervalList().add((int) HexUtil.byteArrayToLong(false, value[i++], value[i++]));
			}
		}
		// Delivered as cmdid 1, key -1 directly to protocolDataCallback, without passing through
		// onAnalyzedData.
		protocolDataCallback.onAnalyzedData(mac, 1, -1, rtHeartRate);
	}

	/**
	 * @param: [cmdid, key, value]
	 * @return: void
	 * @Description: 处理APP获取设备支持类型结果
	 */
	private void onParseRecieveGetRtDataHandle(int cmdid, int key, Object value) {
		switch (key) {
			case 1:
				// This is the only place that sets isProtocolReady, which lifts the readiness
				// block in checkIsIntercept.
				deviceSupport = (DeviceSupportEntity) value;
				isProtocolReady = true;
				break;
			default:
				break;
		}
	}

	/*******************************Intercept Or Check decice support************************/
	/**
	 * 拦截部分命令
	 *
	 * @param cmdid
	 * @param key
	 * @return
	 */
	private boolean isInterceptCommand(int cmdid, int key) {
		LogUtils.e(
				TAG,
				BleConstanst.BLE_PROTOCOL_APP2DEV, BleConstanst.BLE_APP_LAYER_RAW_DATA
						+ "      cmdid==" + cmdid + "  Key==" + key);
		// Readiness is checked before support, so before the support reply every non-exempt
		// command is logged as not ready rather than unsupported.
		if (checkIsIntercept(cmdid, key)) {
			LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER, "设备通信未准备就绪，无法下发数据");
			return true;
		}
		if (!checkDeviceIsSupport(cmdid, key)) {
			LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER, "设备不支持");
			return true;
		}
		return false;
	}

	/**
	 * 根据设备支持类型拦截相应功能的数据下发
	 *
	 * @param cmdid
	 * @param key
	 * @return
	 */
	private boolean checkDeviceIsSupport(int cmdid, int key) {
		// With no support table yet, every command passes this check and only the readiness check
		// can block it.
		if (deviceSupport == null) {
			return true;
		}
		switch (cmdid) {
			case 2://下发消息
				return checkAndroidSupport(key);
			case 1://设置提醒和闹钟
				return checkRemindSupport(key);
			default:
				break;
		}
		return true;
	}

	/**
	 * 校验不同手环对外支持的消息展示
	 *
	 * @param key
	 * @return
	 */
	private boolean checkAndroidSupport(int key) {
		switch (key) {
			case 1: {
				int isTelSupport = deviceSupport.getRemind().getTelephone();
				int istelandmsgSupport = deviceSupport.getRemind().getCallMsgShow();
				// A call command (key 1) is refused only when both the telephone and call-message
				// display flags are 0; either one being non-zero allows it.
				if (isTelSupport == 0 && istelandmsgSupport == 0) {
					Log.e(TAG, "设备不支持电话或来电提醒，下发无效");
					return false;
				}
				return true;
			}
			case 2: {
				int messageSupport = deviceSupport.getRemind().getMessageRemind();
				if (messageSupport == 0) {
					Log.e(TAG, "设备不支持Android消息显示，下发无效");
				}
				return messageSupport != 0;
			}
			default:
				return true;
		}
	}

	/**
	 * 校验不同手环对外支持的提醒类型
	 *
	 * @param key
	 * @return
	 */
	private boolean checkRemindSupport(int key) {
		switch (key) {
			case 2: {
				int alarmSupport = deviceSupport.getRemind().getAlarmReimd();
				if (alarmSupport == 0) {
					Log.e(TAG, "设备不支持闹钟提醒，设置无效");
				}
				return alarmSupport != 0;
			}
			case 5: {
				int isAlarmShow = deviceSupport.getRemind().getAlarmShow();
				if (isAlarmShow == 0) {
					Log.e(TAG, "设备不支持闹钟信息展示，设置无效");
				}
				return isAlarmShow != 0;
			}
			case 6: {
				int isLongsite = deviceSupport.getRemind().getLongSeate();
				if (isLongsite == 0) {
					Log.e(TAG, "设备不支持久坐提醒，设置无效");
				}
				return isLongsite != 0;
			}
			case 7: {
				int isDrinkwater = deviceSupport.getRemind().getDrinkWater();
				if (isDrinkwater == 0) {
					Log.e(TAG, "设备不支持喝水提醒，设置无效");
				}
				return isDrinkwater != 0;
			}
			// Key 3 passes if the device supports either drink-water or long-sit reminders, unlike
			// keys 6 and 7, which each need their own flag.
			case 3: {
				int drink = deviceSupport.getRemind().getDrinkWater();
				int seate = deviceSupport.getRemind().getLongSeate();
				if (drink == 0 && seate == 0) {
					Log.e(TAG, "设备不支持喝水提醒和久坐，设置无效");
					return false;
				}
				return true;
			}
			default:
				return true;
		}
	}

	/**
	 * 不同功能阶段拦截下发的数据
	 *
	 * @param cmdid
	 * @param key
	 * @return
	 */
	private boolean checkIsIntercept(int cmdid, int key) {
		// The exempt set is cmdid 5 with any key, cmdid 3 with keys 1 or 2, and cmdid 1 with keys
		// 0x11 or 0x12. Example: cmdid 2, key 1 before readiness stays true and is blocked, while
		// cmdid 1, key 0x11 is cleared to false below and passes.
		boolean isInterceptException = !isProtocolReady;//默认走异常拦截
		switch (cmdid) {
			case 5:
				isInterceptException = false;
				break;
			case 3:
				if (key == 1) { //设备支持
					isInterceptException = false;
				}
				if (key == 2) {//上次同步时间戳
					isInterceptException = false;
				}
				break;
			case 1:
				if (key == 0x12) {
					isInterceptException = false;
				}
				if (key == 0x11) {
					isInterceptException = false;
				}
				break;
			default:
				break;
		}
		return isInterceptException;
	}

	/**
	 * @param: [key, value]
	 * @return: void
	 * @Description: sdk自动处理设备上传传输层版本结果
	 */
	private void onParseRecieveVersionHandle(int key, Object value) {
		switch (key) {
			case 1: //设备上传传输层版本
				// The value is cast straight to Integer and used only for logging; whether the
				// queries follow depends on isPairedSuccess alone.
				int trLayerversion = (Integer) value;
				LogUtils.w(
						TAG,
						BleConstanst.BLE_COMMUNICATION_DATA,
						"设备上传传输层版本号==" + trLayerversion);
				if (isPairedSuccess) getDeviceoriginalData();
				break;
			default:
				break;
		}
	}

	/**
	 * 获取设备支持原始数据
	 */
	private void getDeviceoriginalData() {
		// 获取设备支持类型
		LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "APP获取设备支持类型");
		// Support is requested before the last sync time; both go out through
		// pushAPPDataToAnalyzer, so they pass the same protocol routing and interception as app
		// commands.
		getSupport();
		// 获取上次同步时间
		LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "APP获取上次同步是时间");
		LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "APP获取上次同步是时间");
		getSyncLastUtc();
	}

	/**
	 * @param: []
	 * @return: void
	 * @Description: 获取设备支持类型
	 */
	public void getSupport() {
		pushAPPDataToAnalyzer(3, 1, null);//获取设备支持类型
	}

	/**
	 * @param: []
	 * @return: void
	 * @Description: 获取上次同步时间
	 */
	public void getSyncLastUtc() {
		pushAPPDataToAnalyzer(3, 2, null);//获取上次同步时间
	}
}
