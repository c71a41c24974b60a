package com.belnolix.devicelib.utils;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Byte and hex conversions. Multi-byte values are big-endian and bytes are read unsigned.
 */
public class HexUtil {

    private static final char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static int byteArrayToInt(byte... b) {
        // The cast keeps the low 32 bits. With more than 4 bytes the leading ones are lost, and FF
        // FF FF FF gives -1.
        return (int) byteArrayToLong(b);
    }

    public static long byteArrayToLong(byte... b) {
        return byteArrayToLong(true, b);
    }

    /**
     * @param bigEndian false reads the bytes little-endian (as the RR intervals of 0x2A37)
     */
    public static long byteArrayToLong(boolean bigEndian, byte... b) {
        long value = 0;
        for (int i = 0; i < b.length; i++) {
            // Little-endian {0x54, 0x03} gives 0x0354 = 852. An empty array gives 0, and past 8
            // bytes the leading bytes shift out.
            value = (value << 8) | (b[bigEndian ? i : b.length - 1 - i] & 0xFF);
        }
        return value;
    }

    public static int byteIntArrayToInt(int... b) {
        return (int) byteIntArrayToLong(b);
    }

    public static long byteIntArrayToLong(int... b) {
        long value = 0;
        for (int v : b) {
            // Only the low byte of each int counts, so 0x1FF adds 0xFF.
            value = (value << 8) | (v & 0xFF);
        }
        return value;
    }

    /**
     * @return src[offset, offset + length) as bytes, or null if the range is not inside src
     */
    public static byte[] byteIntArrayToByteArray(int offset, int length, int[] src) {
        if (src == null || offset < 0 || length < 0 || offset + length > src.length) {
            return null;
        }
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // The cast keeps only the low 8 bits of each int.
            bytes[i] = (byte) src[offset + i];
        }
        return bytes;
    }

    public static byte[] intToByteArray(int value) {
        // Big-endian: 0x01020304 becomes 01 02 03 04.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * A null list or a null element throws NullPointerException during unboxing.
     */
    public static byte[] byteListToByteArray(List<Byte> list) {
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = list.get(i);
        }
        return bytes;
    }

    /**
     * @return lower-case hex without separators; null for null
     */
    public static String encodeHexStr(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask is needed because a negative byte is sign-extended when promoted to int.
            out[i * 2] = DIGITS_LOWER[(data[i] & 0xF0) >>> 4];
            out[i * 2 + 1] = DIGITS_LOWER[data[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * Parses hex of either case; a trailing odd digit is dropped.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        // A pair that is not hex throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static byte[] getASCIIBytes(String s) {
        // Characters outside ASCII become '?'. When decoding, bytes from 0x80 upward become
        // U+FFFD.
        return s == null ? null : s.getBytes(StandardCharsets.US_ASCII);
    }

    public static String getASCIIString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.US_ASCII);
    }

    public static String getUTF_8String(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * @return bit bitIndex of value, counted from the least significant bit, as 0 or 1
     */
    public static int binaryBitForByte(int value, int bitIndex) {
        // value is shifted arithmetically, and Java takes an int shift count mod 32, so bitIndex
        // 32 reads bit 0.
        return (value >> bitIndex) & 1;
    }
}
