/*
 * Sits between a BleController and a CommonProtocol: the constructor makes each of them call back
 * into this object, and the object then relays traffic between the two layers and the app. Inbound
 * bytes arrive in onDataToApp. Standard battery and version characteristics are decoded here and
 * sent straight to the app's ProtocolDataCallback, while everything else goes to the protocol for
 * parsing. App commands enter through pushAPPDataToAnalyzer, and protocol output leaves through
 * onDataToDevice to the controller. Connection and control calls delegate to the controller, and
 * connect, close and disconnect events also reset or reinitialise the protocol.
 */
package com.belnolix.devicelib.base.dispatcher;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;
import com.belnolix.devicelib.base.control.interfaces.ControllerOperation;
import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.control.manage.BleController;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.BaseUserInfo;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.interfaces.GetDeviceVersionCallback;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolOperation;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.UUID;

/**
 * 调度层：连接控制层（BleController）与协议层（CommonProtocol），并把回调转发给App
 */
public class Dispatcher implements CheckSystemBleCallback, DataChangeCallBack, ControllerOperation,
    DeviceStateChangeCallback, GetDeviceVersionCallback, ProtocolDataCallback, ProtocolOperation {

  /**
   * Log tag; notifyByUUID passes it to LogUtils along with the SDK_DISPATCHER channel.
   */
  private final static String TAG = Dispatcher.class.getSimpleName();

  /**
   * 协议层，负责设备指令的解析与拼包
   */
  private CommonProtocol protocol;

  /**
   * 具体操作BLE的控制管理
   */
  private BleController controller;

  /**
   * App-side listeners stay null until the matching setter runs. Every forwarding method checks
   * for null, so events that arrive before registration are dropped rather than queued.
   */
  private CheckSystemBleCallback checkSystemBleCallback;
  private DeviceStateChangeCallback stateChangeCallback;
  private GetDeviceVersionCallback getDeviceVersionCallback;

  /**
   * 将协议层解析后的数据通知给APP
   */
  private ProtocolDataCallback protocolDataCallback;

  /**
   * Registers this dispatcher as every callback both layers accept, so controller events and
   * protocol output all come back here first. The app-facing listeners stay unset until their
   * setters are called.
   */
  public Dispatcher(BleController controller, final CommonProtocol protocol) {

    this.controller = controller;
    this.protocol = protocol;
    controller.setCheckSystemBleCallback(this);
    // 将数据操作层和控制层 分别设置了回调处理消息
    // 设置控制层接收通知后的回调接口
    controller.setDataChangeCallBack(this);
    // 监听设备状态，监听设备连接情况。
    controller.setStateChangeCallback(this);
    // 设置数据分析层数据发往控制层的接口
    protocol.setDataChangeCallBack(this);
    // 设置数据分析层发往App层的接口
    protocol.setProtocolDataCallback(this);
    // protocol提供给Dispatcher的操作接口
    protocol.setControllerOperation(this);
    // protocol 设置获取设备版本回调接口
    protocol.setGetDeviceVersionCallback(this);
    // Runs last, so the protocol is initialised with all of its callbacks already set.
    protocol.initProtocol();
  }

  @Override
  public void setCheckSystemBleCallback(CheckSystemBleCallback callback) {
    // The app's listener is stored here rather than on the controller, because the controller's
    // own listener slot already points at this dispatcher, which relays the events.
    this.checkSystemBleCallback = callback;
  }

  /***************
   * controller
   **********************************************************************************/

  @Override
  public boolean isCallbackInMainThread() {
    return controller.isCallbackInMainThread();
  }

  @Override
  public void setCallbackInMainThread(boolean isMainThread) {
    controller.setCallbackInMainThread(isMainThread);
  }

  @Override
  public byte[] getEncryptDecryptKey() {
    return controller.getEncryptDecryptKey();
  }

  @Override
  public void setEncryptDecryptKey(byte[] key) {
    controller.setEncryptDecryptKey(key);
  }

  /***************
   * protocol
   *************************************************************************************/

  public void setProtocolDataCallback(ProtocolDataCallback protocolDataCallback) {
    this.protocolDataCallback = protocolDataCallback;
  }

  /***************
   * CheckSystemBleCallback
   *****************************************************************************/

  @Override
  public void onBleSwitchedBySystem(boolean isOpen) {
    if (checkSystemBleCallback != null) {
      checkSystemBleCallback.onBleSwitchedBySystem(isOpen);
    }
  }

  @Override
  public void onRequestSwitchOnBle(String macDevice) {
    if (checkSystemBleCallback != null) {
      checkSystemBleCallback.onRequestSwitchOnBle(macDevice);
    }
  }

  /**
   * 接收数据
   *
   * @param receiveValues 接收数据
   * @param uuidChannel UUID
   */

  @Override
  public void onDataToApp(byte[] receiveValues, UUID uuidChannel, String deviceMacAddress) {
    // obj and type stay null unless the channel is one of the four standard characteristics
    // handled below. That null pair is what sends the data on to the protocol instead.
    Object obj = null;
    Integer type = null;

    if (uuidChannel != null) {
      switch (uuidChannel.toString()) {
        // Battery level: the raw bytes become an int via HexUtil, and null bytes give 0. This case
        // therefore always yields a value and never reaches the protocol.
        case "00002a19-0000-1000-8000-00805f9b34fb": // 电池电量
          type = 1;
          obj = receiveValues != null ? HexUtil.byteArrayToInt(receiveValues) : 0;
          break;
        // The three version cases fall through: the first matching case sets type, and the later
        // ones keep it because it is no longer null. All three share the string decoding in the
        // last case. For example, the hardware UUID gives type 2, passes the firmware and software
        // checks unchanged, and ends with obj as the bytes decoded with the platform charset.
        case "00002a27-0000-1000-8000-00805f9b34fb":
          // 硬件版本
          type = type == null ? 2 : type;
        case "00002a26-0000-1000-8000-00805f9b34fb":
          // 固件版本
          type = type == null ? 3 : type;
        case "00002a28-0000-1000-8000-00805f9b34fb": // 软件版本
          type = type == null ? 4 : type;
          obj = new String(receiveValues);
          break;
      }
    }

    // Decoded standard values go straight to the app with cmdId -1 and key 1 to 4 as set above, so
    // the protocol never sees them.
    if (obj != null && type != null) {
      onAnalyzedData(deviceMacAddress, -1, type, obj);
    } else {
      protocol.onDeviceData(receiveValues, uuidChannel, deviceMacAddress);
    }
  }

  /***************
   * ProtocolOperation
   ***********************************************************************************/

  @Override
  public int getProtocolType() {
    return protocol.getProtocolType();
  }

  @Override
  public void setProtocolType(int protocolType) {
    protocol.setProtocolType(protocolType);
  }

  /**
   * Protocol-built bytes go out here, written by MAC through the controller; the return value is
   * the controller's write result.
   */
  @Override
  public boolean onDataToDevice(byte[] sendValues, String mac) {
    return controller.writeData(mac, sendValues);
  }

  /***************
   * ControllerOperation
   *******************************************************************************/

  /**
   * 连接蓝牙设备
   *
   * @param baseDevice 蓝牙设备属性
   */
  @Override
  public boolean connectDevice(BaseDevice baseDevice) {
    return connectDevice(baseDevice, null);
  }

  /**
   * 连接设备
   *
   * @param baseDevice 设备
   * @param userInfo 用户信息
   */
  @Override
  public boolean connectDevice(BaseDevice baseDevice, BaseUserInfo userInfo) {
    // The protocol is reinitialised before every connect attempt. The target MAC is set only when
    // a device is given, but the controller still receives the call with a null device.
    protocol.initProtocol();
    if (baseDevice != null) {
      protocol.setTargetDeviceMac(baseDevice.getMacAddress());
    }
    return controller.connectDevice(baseDevice, userInfo);
  }

  /**
   * 获取操作设备
   *
   * @return 当前设备
   */
  @Override
  public BaseDevice getBaseDevice() {
    return controller.getBaseDevice();
  }

  /**
   * 根据UUID读取数据
   */
  @Override
  public boolean readData(DeviceUUID uuid) {
    return controller.readData(uuid);
  }

  /**
   * 打开通道或关闭通道
   */
  @Override
  public int notifyByUUID(DeviceUUID uuid, boolean enabled) {
    if (uuid != null) {
      LogUtils.i(TAG, BleConstanst.SDK_DISPATCHER, "调动层 打开通道==" + uuid.toString());
    }
    return controller.notifyByUUID(uuid, enabled);
  }

  @Override
  public boolean writeData(DeviceUUID uuid, byte[] values) {
    return controller.writeData(uuid, values);
  }

  @Override
  public boolean readData(String mac) {
    return controller.readData(mac);
  }

  /**
   * 往蓝牙层发送数据
   */
  @Override
  public boolean writeData(String mac, byte[] values) {
    return controller.writeData(mac, values);
  }

  @Override
  public void updateDeviceState(int connectState) {
    controller.updateDeviceState(connectState);
  }

  @Override
  public void setStateChangeCallback(DeviceStateChangeCallback stateChangeCallback) {
    // Same relay pattern: the controller reports state to this dispatcher, which forwards it to
    // the listener stored here.
    this.stateChangeCallback = stateChangeCallback;
  }

  public void setGetDeviceVersionCallback(GetDeviceVersionCallback callback) {
    this.getDeviceVersionCallback = callback;
  }

  /**
   * 断开连接
   */
  @Override
  public boolean disconnect(boolean isKeepConnect) {
    return controller.disconnect(isKeepConnect);
  }

  /**
   * 关闭蓝牙连接
   */
  @Override
  public boolean closeDevice() {
    // The protocol is reset before the controller closes the link.
    protocol.resetProtocol();
    return controller.closeDevice();
  }

  /**
   * 清除缓存
   */
  @Override
  public boolean refreshDeviceCache() {
    return controller.refreshDeviceCache();
  }

  @Override
  public String getDeviceAddress() {
    return controller.getDeviceAddress();
  }

  @Override
  public int getConnectState() {
    return controller.getConnectState();
  }

  /**
   * 是否打开通道错误后断开链接
   */
  @Override
  public boolean isDisconnectAfterOpenChannelFailed() {
    return controller.isDisconnectAfterOpenChannelFailed();
  }

  /**
   * 设置当通道打开失败时，是否断开连接
   *
   * @param isDisconnectAfterOpenChannelFailed 是否断开连接
   */
  @Override
  public void setDisconnectAfterOpenChannelFailed(boolean isDisconnectAfterOpenChannelFailed) {
    this.controller.setDisconnectAfterOpenChannelFailed(isDisconnectAfterOpenChannelFailed);
  }

  /**
   * 通道是否打开
   */
  @Override
  public boolean isOpenChannel(String uuidchannel) {
    return controller.isOpenChannel(uuidchannel);
  }

  /***********
   * DeviceStateChangeCallback
   *************************************************************************/

  /**
   * 连接状态变化回调
   *
   * @param macDevice 蓝牙设备
   * @param deviceState 设备状态 连接，断开等
   */
  @Override
  public void onStateChange(String macDevice, int deviceState) {
    // 状态为0时重置协议层
    if (deviceState == BleDevice.STATE_DISCONNECTED && protocol != null) {
      // On a disconnect the protocol is reset and then reinitialised before the app is told. An
      // app reacting inside its callback therefore already works against a reinitialised protocol.
      protocol.resetProtocol();
      protocol.initProtocol();
    }
    if (stateChangeCallback != null) {
      stateChangeCallback.onStateChange(macDevice, deviceState);
    }
  }

  @Override
  public void onEnableWriteToDevice(String mac, boolean isNeedSetParam) {
    if (stateChangeCallback != null) {
      stateChangeCallback.onEnableWriteToDevice(mac, isNeedSetParam);
    }
  }

  @Override
  public void onGetDeviceVersion(String macAddress, int version) {
    if (getDeviceVersionCallback != null) {
      getDeviceVersionCallback.onGetDeviceVersion(macAddress, version);
    }
  }

  @Override
  public void onDeviceData(byte[] receiveValues, UUID uuidChannel, String deviceMacAddress) {
  }

  @Override
  public void onAnalyzedData(String macDevice, int cmdId, int key, Object obj) {
    // This is the single exit for parsed data to the app. The protocol uses it, and so does
    // onDataToApp for the battery and version values.
    if (protocolDataCallback != null) {
      protocolDataCallback.onAnalyzedData(macDevice, cmdId, key, obj);
    }
  }

  @Override
  public void pushAPPDataToAnalyzer(int cmdId, int key, Object obj) {
    protocol.pushAPPDataToAnalyzer(cmdId, key, obj);
  }
}
