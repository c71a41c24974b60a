/*
 * Static helpers that test one bit of a long or extract a bit range from a byte.
 */
package com.belnolix.devicelib.utils;

public class BitUtil {

    //判断数字的第i位是否为1
    public static boolean isBitOne( long d, int offset) {

        return 1 == ((d >>> (offset)) & 1);
    }
    //获取一个byte，从start到end的二进制
    public static byte getBits(byte d, int bitStart, int bitEnd){
        if(bitEnd<0||bitStart<bitEnd||bitStart>7)
            return 0;
        // Example: 0xB4 with bits 5 to 2 gives 0x0D.
        return (byte)(((d << (Byte.SIZE - 1 - bitStart) & 0xff) >>> (Byte.SIZE - 1 - bitStart + bitEnd)));
    }
}
