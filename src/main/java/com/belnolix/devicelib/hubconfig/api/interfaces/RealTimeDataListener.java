/*
 * Callback interface for a hub-configuration device, with one method per kind of value: hardware,
 * firmware and software versions, battery level, login status and password result, Wi-Fi working
 * mode, station and socket settings, network mode, remark bytes, IP info, scanned Wi-Fi list and
 * Wi-Fi status.
 */
package com.belnolix.devicelib.hubconfig.api.interfaces;

import com.belnolix.devicelib.base.protocol.entity.hubconfig.HubIpInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.InternalOrExternalNetMode;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.LoginStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.ScannedWifiInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiSocketInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStaInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiWorkingMode;

import java.util.List;

// 实时数据回调接口
public interface RealTimeDataListener {

    void onGotHardwareVersion(String hardwareVersion);

    void onGotFirmwareVersion(String firmwareVersion);

    void onGotSoftwareVersion(String softwareVersion);

    void onGotBatteryLevel(int batteryLevel);

    void onGotLoginStatus(LoginStatus loginStatus);

    void onGotLoginPwd(boolean isSuccess, String loginPwd);

    void onGotWifiWorkingMode(WifiWorkingMode wifiWorkingMode);

    void onGotWifiStaInfo(WifiStaInfo wifiStaInfo);

    /**
     * The boolean tells whether the socket info is server info or not, so one method serves both
     * cases.
     */
    void onGotWifiSocketInfo(boolean isServerInfo, WifiSocketInfo wifiSocketInfo);

    void onGotInternalOrExternalNetMode(InternalOrExternalNetMode internalOrExternalNetMode);

    void onGotHubRemarks(byte[] hubRemarks);

    void onGotHubIpInfo(HubIpInfo hubIpInfo);

    /**
     * The scanned networks come as one list per call, not one call per network.
     */
    void onGotWifiList(List<ScannedWifiInfo> scannedWifiInfoList);

    void onGotWifiStatus(WifiStatus wifiStatus);
}
