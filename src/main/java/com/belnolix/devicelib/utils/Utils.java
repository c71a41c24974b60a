/*
 * Static helpers for the device code: nibble and byte shaping, a one-byte additive checksum,
 * packing a bit array into a byte, decimal rounding, random digit strings, format checks for MAC,
 * IP, domain, URL and subnet mask text, and a byte-wise XOR transform of a payload.
 */
package com.belnolix.devicelib.utils;

import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	public static final String TAG = Utils.class.getSimpleName();

	/**
	 * 判断关键字是否存在
	 * */
	public static boolean exist(String key, HashMap<String, Integer> hashMap) {
		if (null == key) {
			return false;
		}
		// A linear scan that skips null and empty keys, so an empty key is never reported as
		// present.
		Iterator<String> hm = hashMap.keySet().iterator();
		while (hm.hasNext()) {
			String candidate = hm.next();
			if (!TextUtils.isEmpty(candidate)) {
				if (candidate.equals(key)) {
					return true;
				} else {
					continue;
				}
			}
		}
		return false;
	}


	public static byte[] getByte(byte ... data ) {

		// Always returns four bytes: shorter input is zero-padded at the end and longer input is
		// cut, so getByte(1, 2) gives {1, 2, 0, 0}.
		byte   newData[] = new byte[4];
		for (int i = 0; i < 4; i++) {
			if(i < data.length){
				newData[i] = data[i];
			}else{
				newData[i]= (byte)0x00;
			}

		}
		return newData;

	}

	/**
	 * @param str 字符串
	 * @return 是否为整型数字
	 * */
	public static boolean isNumeric(String str){
		// The star allows zero digits, so an empty string counts as numeric; signs and decimal
		// points do not.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if( !isNum.matches() ){
			return false;
		}
		return true;
	}

	/**
	 * 位数组表示取值,转为字节
	 * @param arr
	 * @return
	 */
	public static byte inBitArrOutByte(int[] arr) {
		byte result = 0;
		// Walks from the last entry down, shifting after each, so arr[0] lands in bit 0 and any
		// positive entry counts as 1: {1, 0, 1, 1} gives 13; entries past the eighth shift out.
		for (int i = arr.length - 1; i >= 0; i--) {
			if (arr[i] > 0) {
				result |= 1;
			}
			if (i == 0) {
				break;
			}
			result <<= 1;
		}
		return result;
	}

	/**
	 * 从一个byte中先处理高四位
	 * @param dat
	 * @return
	 */
	public static byte getHigh4BitVal(byte dat) {

		// The mask clears sign bits left by the arithmetic shift, so 0xF3 gives 0x0F rather than
		// -1.
		return (byte) ((dat >> 4) & 0x0F);

	}

	/**
	 * 生成校验码
	 * 
	 * @param data
	 * @return
	 */
	public static byte getSumFromByteArray(byte[] data) {
		int checksum = 0;
		int shuju = 0;

		// 将除最后一位外的所有数据累加
		for (int j = 0; j <= data.length - 2; j++) {
			shuju = data[j];
			if (shuju < 0)
				shuju += 256;
			checksum += shuju;
		}
		// 取低8位
		return (byte) (checksum & 0xff);
	}

	/**
	 * 判断一个字节的高4为跟低四位是否相等
	 * 
	 * @param b
	 * @return
	 */
	public static boolean High4BitEqualLow4Bit(byte b) {
		int hight = (byte) (b >> 4) & 0xf;
		int low = b & 0xf;
		if (hight == low) {
			return true;
		}
		return false;
	}

	/**
	 * 获取4位高位
	 * 
	 * @param b
	 * @return
	 */
	public static int getHighBit4(byte b) {
		return (byte) (b >> 4) & 0xf;
	}

	/**
	 * 获取4位低位
	 * 
	 * @param b
	 * @return
	 */
	public static int getLowBit4(byte b) {
		return b & 0xf;
	}

	/**
	 * 保留小数点m位
	 * 
	 * @param number
	 * @param m
	 * @return
	 */
	public static double getReservedDecimal(double number, int m) {
		if (Double.isInfinite(number) || Double.isNaN(number))
			return 0;
		// Rounding works on the decimal text from Double.toString rather than the binary value, so
		// 2.675 to 2 places gives 2.68, not 2.67.
		BigDecimal b = new BigDecimal(Double.toString(number));
		return b.setScale(m, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 生成伪随机数字符串
	 * @param n 每个随机数的范围是 0 ~ n-1
	 * @param number 随机数的个数
	 **/
	public static String getRandomString(int n,int number){
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<number;i++)
		{
			// n must be positive or nextInt throws; with n above 10 one draw can add two digits,
			// so the length can exceed number.
			sb.append(random.nextInt(n));
		}
		return sb.toString();
	}

	/**
	 * mac地址的合法性验证
	 * 
	 * @param mac
	 * @return
	 */
	public static boolean isMac(String mac) {
		if (TextUtils.isEmpty(mac)) {
			return false;
		}
		// Accepts six hex pairs joined by colons, by dashes, or with no separator; mixed
		// separators fail.
		return mac.matches("([A-Fa-f0-9]{2}:){5}[A-Fa-f0-9]{2}")
				|| mac.matches("([A-Fa-f0-9]{2}-){5}[A-Fa-f0-9]{2}")
				|| mac.matches("([A-Fa-f0-9]{2}){6}");
	}

	/**
	 * IP地址的合法性验证
	 * 
	 * @param IP
	 * @return
	 */
	public static boolean isIP(String IP) {

		return Patterns.IP_ADDRESS.matcher(IP).matches();
	}

	/**
	 * 域名的合法性验证
	 * 
	 * @param domainName
	 * @return
	 */
	public static boolean isDomainName(String domainName) {
		return Patterns.DOMAIN_NAME.matcher(domainName).matches();
	}

	/**
	 * ip地址和url的合法性验证
	 * 
	 * @param url
	 * @return
	 */
	public static boolean isURL(String url) {
		return Patterns.WEB_URL.matcher(url).matches()
				|| URLUtil.isValidUrl(url);
	}

	/**
	 * 子网掩码长度的合法性验证
	 * 
	 * @param subnetMask
	 * @return
	 */
	public static boolean isSubnetMask(String subnetMask) {
		if (TextUtils.isEmpty(subnetMask))
			return false;
		boolean ret = false;
		if (subnetMask.matches("(\\d{1,3}\\.){3}\\d{1,3}")) {
			String s[] = subnetMask.split("\\.");
			int val = 0;
			Boolean bitIsOne = null, bitIsOneTemp = false;
			for (int i = 0; i < s.length; i++) {
				val = Integer.parseInt(s[i]);
				if (val < 0 || val > 255)
					return ret;
				for (int bitIndex = 0; bitIndex < 8; bitIndex++) {
					bitIsOneTemp = 1 == (val >> (7 - bitIndex) & 1);
					if (null != bitIsOne) {// it is not first check
						if (!bitIsOne) {// the bit previous is zero
							if (bitIsOneTemp) {// the bit now is one
								return ret;
							}
						}
					}
					bitIsOne = bitIsOneTemp;
				}
			}
			ret = true;
		}
		return ret;
	}

	/**
	 *对传送的数据进行解密
	 * @param org
	 * @return
	 */
	public static byte[] decrypt(byte[] org,byte[] encryptDecryptKey){
		byte[] targetData=null;
		if(org==null)
			return null;
		if(encryptDecryptKey==null)
			return org;
		targetData=new byte[org.length];
		int l=org.length;
		for(int i=0;i<l;i++){
			// The first byte is copied unchanged; XOR with every key byte equals one XOR with
			// their combined value, so key {0x0F, 0x03} acts as 0x0C, and a second pass restores
			// the input.
			if(i==0)
				targetData[i]=org[i];
			else{
				int keyL=encryptDecryptKey.length;
				// Every key byte is applied in turn.
				targetData[i]=org[i];
				for(int j=0;j<keyL;j++)
					targetData[i]^=encryptDecryptKey[j];
			}
		}
		return targetData;
	}

}
