/*
 * Holds four values for one package of a series: the total package count, this package's index, a
 * WifiModel, and a string of scanned Wi-Fi data. Nothing checks the index against the total or
 * looks inside the string, so callers that join packages must do their own range checks.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

public class WifiListData {
    private int totalPkgNum;
    private int pkgIndex;
    private WifiModel wifiModel;
    private String scannedWifiInfoStr;

    /**
     * Any of the values may be null or out of range; the constructor stores them unchanged.
     */
    public WifiListData(int totalPkgNum, int pkgIndex, WifiModel wifiModel, String scannedWifiInfoStr) {
        this.totalPkgNum = totalPkgNum;
        this.pkgIndex = pkgIndex;
        this.wifiModel = wifiModel;
        this.scannedWifiInfoStr = scannedWifiInfoStr;
    }

    public int getTotalPkgNum() {
        return totalPkgNum;
    }

    public void setTotalPkgNum(int totalPkgNum) {
        this.totalPkgNum = totalPkgNum;
    }

    public int getPkgIndex() {
        return pkgIndex;
    }

    public void setPkgIndex(int pkgIndex) {
        this.pkgIndex = pkgIndex;
    }

    public WifiModel getWifiModel() {
        return wifiModel;
    }

    public void setWifiModel(WifiModel wifiModel) {
        this.wifiModel = wifiModel;
    }

    public String getScannedWifiInfoStr() {
        return scannedWifiInfoStr;
    }

    public void setScannedWifiInfoStr(String scannedWifiInfoStr) {
        this.scannedWifiInfoStr = scannedWifiInfoStr;
    }

    @Override
    public String toString() {
        return "WifiListData{" +
                "totalPkgNum=" + totalPkgNum +
                ", pkgIndex=" + pkgIndex +
                ", wifiModel=" + wifiModel +
                ", scannedWifiInfoStr='" + scannedWifiInfoStr + '\'' +
                '}';
    }
}
