package com.belnolix.devicelib.base.protocol.entity.hubconfig;

import com.belnolix.devicelib.utils.Utils;

/**
 * IP settings of the hub: address, subnet mask and gateway.
 */
public class HubIpInfo {

    /**
     * The address and gateway must be IP addresses and the mask a valid subnet mask.
     */
    public static boolean isValid(HubIpInfo hubIpInfo) {
        // Short-circuiting runs the null checks first, so Utils.isIP never receives a null IP or
        // gateway.
        return null != hubIpInfo && null != hubIpInfo.getIP() && Utils.isIP(hubIpInfo.getIP())
                && Utils.isSubnetMask(hubIpInfo.getSubnetMask())
                && null != hubIpInfo.getGateway() && Utils.isIP(hubIpInfo.getGateway());
    }

    private String IP;
    private String subnetMask;
    private String gateway;

    /**
     * The constructor does no validation. The fields have no setters, so call isValid once after
     * construction.
     */
    public HubIpInfo(String IP, String subnetMask, String gateway) {
        this.IP = IP;
        this.subnetMask = subnetMask;
        this.gateway = gateway;
    }

    public String getIP() {
        return IP;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public String getGateway() {
        return gateway;
    }

    @Override
    public String toString() {
        return "HubIpInfo{" +
                "IP='" + IP + '\'' +
                ", subnetMask='" + subnetMask + '\'' +
                ", gateway='" + gateway + '\'' +
                '}';
    }
}
