/*
 * Describes one network found in a Wi-Fi scan and lets it cross Android component boundaries as a
 * Parcelable. isValid checks the fields a caller needs. writeToParcel and the Parcel constructor
 * must handle the same six values in the same order: channel, SSID, BSSID, auth mode, encryption
 * algorithm and signal strength. The two enums travel as ordinals, with -1 standing for null.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.belnolix.devicelib.utils.Utils;

public class ScannedWifiInfo implements Parcelable {
    /**
     * A valid entry needs a channel above 0, a BSSID accepted by Utils.isMac, both enums set, and
     * a strength from 0 to 100 inclusive. SSID is not checked, so an entry with a null SSID still
     * passes.
     */
    public static boolean isValid(ScannedWifiInfo scannedWifiInfo) {
        return scannedWifiInfo != null &&
                scannedWifiInfo.signalChannel > 0 &&
                Utils.isMac(scannedWifiInfo.BSSID) &&
                scannedWifiInfo.authMode != null &&
                scannedWifiInfo.encryptionAlgorithm != null &&
                scannedWifiInfo.signalStrengthPercent >= 0 &&
                scannedWifiInfo.signalStrengthPercent <= 100;
    }

    private int signalChannel;
    private String SSID;
    private String BSSID;
    private WifiStaInfo.AuthMode authMode;
    private WifiStaInfo.EncryptionAlgorithm encryptionAlgorithm;
    /**
     * isValid expects a range of 0 to 100, but the setter and constructor do not enforce it.
     */
    private int signalStrengthPercent;

    public ScannedWifiInfo(int signalChannel, String SSID, String BSSID, WifiStaInfo.AuthMode authMode, WifiStaInfo.EncryptionAlgorithm encryptionAlgorithm, int signalStrengthPercent) {
        this.signalChannel = signalChannel;
        this.SSID = SSID;
        this.BSSID = BSSID;
        this.authMode = authMode;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.signalStrengthPercent = signalStrengthPercent;
    }

    protected ScannedWifiInfo(Parcel in) {
        signalChannel = in.readInt();
        SSID = in.readString();
        BSSID = in.readString();
        // A -1 written for a null enum comes back as null here. Other ordinals go through
        // getInstance, which must map each ordinal back to the constant that produced it.
        int ordinal = in.readInt();
        authMode = (ordinal < 0 ? null : WifiStaInfo.AuthMode.getInstance(ordinal));
        ordinal = in.readInt();
        encryptionAlgorithm = (ordinal < 0 ? null : WifiStaInfo.EncryptionAlgorithm.getInstance(ordinal));
        signalStrengthPercent = in.readInt();
    }

    /**
     * Android uses this static CREATOR field to rebuild instances from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<ScannedWifiInfo> CREATOR = new Creator<ScannedWifiInfo>() {
        @Override
        public ScannedWifiInfo createFromParcel(Parcel in) {
            return new ScannedWifiInfo(in);
        }

        @Override
        public ScannedWifiInfo[] newArray(int size) {
            return new ScannedWifiInfo[size];
        }
    };

    public int getSignalChannel() {
        return signalChannel;
    }

    public void setSignalChannel(int signalChannel) {
        this.signalChannel = signalChannel;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getBSSID() {
        return BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public WifiStaInfo.AuthMode getAuthMode() {
        return authMode;
    }

    public void setAuthMode(WifiStaInfo.AuthMode authMode) {
        this.authMode = authMode;
    }

    public WifiStaInfo.EncryptionAlgorithm getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public void setEncryptionAlgorithm(WifiStaInfo.EncryptionAlgorithm encryptionAlgorithm) {
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    public int getSignalStrengthPercent() {
        return signalStrengthPercent;
    }

    public void setSignalStrengthPercent(int signalStrengthPercent) {
        this.signalStrengthPercent = signalStrengthPercent;
    }

    @Override
    public int describeContents() {
        // Zero declares that none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(signalChannel);
        dest.writeString(SSID);
        dest.writeString(BSSID);
        // Because ordinals are written, reordering either enum in WifiStaInfo changes how parcels
        // already written decode.
        dest.writeInt(authMode == null ? -1 : authMode.ordinal());
        dest.writeInt(encryptionAlgorithm == null ? -1 : encryptionAlgorithm.ordinal());
        dest.writeInt(signalStrengthPercent);
    }

    @Override
    public String toString() {
        return "ScannedWifiInfo{" +
                "signalChannel=" + signalChannel +
                ", SSID='" + SSID + '\'' +
                ", BSSID='" + BSSID + '\'' +
                ", authMode=" + authMode +
                ", encryptionAlgorithm=" + encryptionAlgorithm +
                ", signalStrengthPercent=" + signalStrengthPercent +
                '}';
    }
}
