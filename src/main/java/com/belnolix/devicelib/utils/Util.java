package com.belnolix.devicelib.utils;

import java.util.List;

/**
 * Helpers of the transport layer and the old tracker protocol.
 */
public class Util {

    /**
     * @return (base + inc) % mod, a sequence number that wraps at mod
     */
    public static int CIRCULAR_INC_RET(int base, int inc, int mod) {
        // With base 255, inc 1 and mod 256 the result is 0. A negative sum gives a negative
        // result, as Java's % keeps the sign.
        return (base + inc) % mod;
    }

    /**
     * Frame checksum: the code does not fix its algorithm, so this takes the code's own convention
     * for frame checksums (Utils.getSumFromByteArray, the old tracker and heart-rate frames): the
     * 8-bit sum of init and the unsigned bytes buf[start, end).
     */
    public static int get_checksum(int init, byte[] buf, int start, int end) {
        int sum = init;
        for (int i = start; i < end; i++) {
            sum += buf[i] & 0xFF;
        }
        // With init 0 and bytes E3 01 the result is 0xE4, matching BleCallRemindCmd.
        return sum & 0xFF;
    }

    /**
     * Appends src[from, toExclusive) to dst.
     */
    public static void byteToList(byte[] src, int from, int toExclusive, List<Byte> dst) {
        // A range outside src throws, but the bytes already added remain in dst.
        for (int i = from; i < toExclusive; i++) {
            dst.add(src[i]);
        }
    }

    public static byte[] hexStringToByte(String hex) {
        return HexUtil.hexStringToBytes(hex);
    }
}
