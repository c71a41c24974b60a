/*
 * Parses one BLE advertisement from a broadcasting scale into a MeasureData. decode first calls
 * decodeManufacturerData to find the manufacturer-specific AD structure. It then checks the 0xCA
 * header, the declared length and an XOR checksum, and reads fixed-position fields. The result
 * goes to the registered OnDecodeListener together with the data-type flag. Every malformed packet
 * returns silently with no callback, and the debug flag only adds stdout prints.
 */
package com.belnolix.devicelib.broadcastingscale.protocol.codec;

import com.belnolix.devicelib.broadcastingscale.protocol.entity.MeasureData;
import com.belnolix.devicelib.broadcastingscale.protocol.interfaces.OnDecodeListener;
import com.belnolix.devicelib.utils.BitUtil;
import com.belnolix.devicelib.utils.HexUtil;

/**
 * 数据解码器
 */
public class Decoder<T> {
    /***
     * tag
     */
    private final static String TAG = Decoder.class.getSimpleName();

    /**
     * 小数点位数编码值
     */
    private final static int NUM_OF_DECIMAL_DIGIT_ZERO = 0x01;

    /**
     * 小数点位数编码值
     */
    private final static int NUM_OF_DECIMAL_DIGIT_ONE = 0x00;

    /**
     * 小数点位数编码值
     */
    private final static int NUM_OF_DECIMAL_DIGIT_TWO = 0x02;

    /**
     * 广播包中的manufacturer specific data ad type
     */
    private final static byte BT_AD_TYPE_MANUFACTURER = (byte) 0xFF;

    /**
     * 数据包的包头
     */
    private final static byte PKG_HEADER = (byte) 0xCA;

    /**
     * 协议版本号在数据包中的下标
     */
    private final static int VERSION_INDEX = 1;

    /**
     * 数据包本里最小长度
     */
    private final static int PKG_LENGTH_MIN = 5;

    /**
     * 整个数据包中固定的字节数，包头占1个字节，版本号占1个字节，数据长度占1个字节，校验和占1个字节。
     */
    private final static int FIXED_DATA_BYTE_CNT = 4;

    /**
     * 有效数据中依次读取的字节数：设备id 4，设备类型 1，消息体属性 1，测量次数 1，重量 2，阻抗 2。
     */
    private final static int MEASURE_FIELDS_BYTE_CNT = 11;

    /**
     * 单位开始bit位
     */
    private final static int UNIT_BIT_POSITION_START = 4;

    /**
     * 单位结束bit位
     */
    private final static int UNIT_BIT_POSITION_END = 3;

    /**
     * 小数点位数开始bit位
     */
    private final static int NUM_OF_DECIMAL_DIGIT_BIT_START = 2;

    /**
     * 小数点位数结束bit位
     */
    private final static int NUM_OF_DECIMAL_DIGIT_BIT_END = 1;

    /**
     * 数据类型bit位
     */
    private final static int DATA_TYPE_BIT_POSITION = 0;

    /**
     * 阻抗数据的除数。以从目前的秤数据来看，只有一个小数点位。
     */
    private final static double DIVISOR_OF_RESISTANCE = 10.0;

    /**
     * debug
     */
    private boolean debug;

    /***
     * setDebug
     * @param debug   是否开启debug
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * 解码结果回调
     */
    private OnDecodeListener onDecodeListener;

    /**
     * Holds a single listener, and a later call replaces it. Results are delivered only through it
     * and never stored, so set it before calling decode.
     */
    public void setOnDecodeListener(OnDecodeListener onDecodeListener){
        this.onDecodeListener = onDecodeListener;
    }

    /**
     * 解码称重数据
     *
     * @param tag         设备标识，例如ble的mac。
     * @param broadcastData 广播数据
     */
    public void decode(T tag, byte[] broadcastData) {
        // Everything below parses this extracted payload, not the whole advertisement.
        byte[] manufacturerData = decodeManufacturerData(broadcastData);

        String dataStr = HexUtil.encodeHexStr(manufacturerData);
        if (debug) {
            System.out.println(TAG + " manufacturerData:" + dataStr);
        }

        // Rejects a missing payload, one shorter than five bytes, or one whose first byte is not
        // the header, with no callback in each case.
        if ((null == manufacturerData || manufacturerData.length < PKG_LENGTH_MIN) || PKG_HEADER != manufacturerData[0]) {
            return;
        }
        int dataLenInFact = manufacturerData.length;

        int index = VERSION_INDEX;
        // 版本号
        byte versionByte = manufacturerData[index++];
        // Splits the version byte into nibbles, so 0x12 becomes "1.2". The & 0x0f strips the sign
        // bits that widening a negative byte leaves after >>>.
        String version = ((versionByte >>> 4) & 0x0f) + "."
                + (versionByte & 0x0f);

        // 有效数据长度
        int dataLen = HexUtil.byteArrayToInt(manufacturerData[index++]);
        // Header, version, length and checksum take four bytes, so dataLen 11 needs at least 15
        // bytes. This also keeps the checksum read at index 3 + dataLen in bounds.
        if (FIXED_DATA_BYTE_CNT + dataLen > dataLenInFact) {
            return;
        }

        // 校验和，从版本开始，异或到校验和前一个字节。
        int csVal = HexUtil.byteArrayToInt(manufacturerData[index + dataLen]);
        // XORs from the version byte at index 1 up to the byte before the checksum, so the length
        // byte and the data are covered too.
        int realCsVal = 0x00;
        int csOffsetMax = index + dataLen;
        for (int i = 1; i < csOffsetMax; i++) {
            realCsVal ^= manufacturerData[i] & 0xFF;
        }
        if (csVal != realCsVal) {
            if (debug) {
                System.out.println(TAG + " cs is invalid. csVal:" + csVal + " realCsVal:" + realCsVal);
            }
            return;
        }

        // 去掉header、版本号、数据长度和校验和之后的有效数据。
        byte[] validData = new byte[dataLen];
        // validData feeds only the debug print; the fields below are read from manufacturerData
        // starting at index 3.
        System.arraycopy(manufacturerData, index, validData, 0, dataLen);
        if (debug) {
            System.out.println(TAG + " validData:" + HexUtil.encodeHexStr(validData));
        }

        // The eleven field bytes start at index 3, so at least 14 bytes must be present.
        if (index + MEASURE_FIELDS_BYTE_CNT > dataLenInFact) {
            return;
        }


        // Java evaluates arguments left to right, so the four index++ reads pass the bytes in
        // packet order.
        long devId = HexUtil.byteArrayToLong(manufacturerData[index++], manufacturerData[index++], manufacturerData[index++], manufacturerData[index++]);
        // 设备类型
        int devType = HexUtil.byteArrayToInt(manufacturerData[index++]);
        // 消息体属性
        int msgBodyProperty = HexUtil.byteArrayToInt(manufacturerData[index++]);
        // 单位 bits[4,3]
        int unit = BitUtil.getBits((byte) msgBodyProperty, UNIT_BIT_POSITION_START, UNIT_BIT_POSITION_END);
        // 小数点位数 bits[2,1]
        int numOfDecimalDigitVal = BitUtil.getBits((byte) msgBodyProperty, NUM_OF_DECIMAL_DIGIT_BIT_START, NUM_OF_DECIMAL_DIGIT_BIT_END);
        // 0:广播数据;1:测量数据
        boolean measureOrBroadcastData = BitUtil.isBitOne(msgBodyProperty, DATA_TYPE_BIT_POSITION);
        int weightDivisor;
        // Code 0 gives divisor 10, code 1 gives 1 and code 2 gives 100. Any other value drops the
        // packet with no callback.
        switch (numOfDecimalDigitVal) {
            case NUM_OF_DECIMAL_DIGIT_ONE:
                weightDivisor = 10;
                break;
            case NUM_OF_DECIMAL_DIGIT_ZERO:
                weightDivisor = 1;
                break;
            case NUM_OF_DECIMAL_DIGIT_TWO:
                weightDivisor = 100;
                break;
            default:
                return;
        }

        // 测量次数
        int measuringNumber = HexUtil.byteArrayToInt(manufacturerData[index++]);

        // 重量
        byte weightHighByte = manufacturerData[index++];
        byte weightLowByte = manufacturerData[index++];
        int weight = HexUtil.byteArrayToInt(weightHighByte, weightLowByte);
        // If the weight bytes combine to 500 with divisor 10, weight is 50.0 in the packet's unit
        // and is not converted here. Resistance is likewise divided by 10, so 5000 gives 500.0.
        double targetWeight = weight / (double) weightDivisor;

        // 阻抗
        double resistance =
                HexUtil.byteArrayToInt(manufacturerData[index++], manufacturerData[index++]) / DIVISOR_OF_RESISTANCE;

        // The raw weight bytes and divisor are kept because convertWeightUnitToKg rebuilds
        // stone-pound values from them.
        MeasureData measureData = new MeasureData();
        measureData.setVersion(version);
        measureData.setDeviceId(devId);
        measureData.setDeviceType(devType);
        measureData.setUnit(unit);
        measureData.setMeasuringNumber(measuringNumber);
        measureData.setWeightHighByte(weightHighByte);
        measureData.setWeightLowByte(weightLowByte);
        measureData.setWeightDivisor(weightDivisor);
        measureData.setWeight(targetWeight);
        measureData.setResistance(resistance);

        if (debug) {
            System.out.println(TAG + " measureData:\n" +
                    "version:" + version +
                    " devId:" + devId +
                    " devType:" + devType +
                    "\nmsgBodyProperty:" + msgBodyProperty +
                    " unit:" + unit +
                    " numOfDecimalDigitVal:" + numOfDecimalDigitVal +
                    " measureOrBroadcastData:" + measureOrBroadcastData +
                    " measuringNumber:" + measuringNumber +
                    "\ntargetWeight:" + targetWeight +
                    " resistance:" + resistance +
                    "\nmeasureData:" + measureData);
        }
        // Runs on the thread that called decode. The bit-0 data-type flag is passed beside the
        // MeasureData, not stored in it.
        if (onDecodeListener != null) {
            onDecodeListener.onMeasureData(tag, measureOrBroadcastData, measureData);
        }
    }

    /**
     * 解码空中获得的原始广播数据，解析出当前目标秤发出的广播数据在厂家数据区中包含的manufacturer specific 数据。
     *
     * @param orgBroadcastData 原始数据
     */
    public static byte[] decodeManufacturerData(byte[] orgBroadcastData) {
        // Stays null for null input or when no manufacturer-specific structure is found.
        byte[] data = null;
        if (null == orgBroadcastData) {
            return data;
        }

        int indexMax = orgBroadcastData.length;
        int i = 0;
        // Each AD structure starts with a length byte that counts the type byte plus the data, so
        // one structure spans len + 1 bytes.
        while (i < orgBroadcastData.length) {
            // AD结构的长度，就是AD Structure中第1个字节表示的值+1
            int len = orgBroadcastData[i++] & 0xFF;
            // A zero length, or one reaching the buffer size, is skipped. i has already passed
            // that byte, so the scan resumes at the next one.
            if (len <= 0 || len + 1 >= indexMax) {
                continue;
            }
            // AD Structure 的剩余部分必须完整地落在原始数据内。
            if (i + len > indexMax) {
                break;
            }
            // AD Structure 中的第二个字段，Type的长度1byte。
            byte adType = orgBroadcastData[i++];

            if (adType == BT_AD_TYPE_MANUFACTURER) {
                // 有效数据的长度大小，由于所有的数据长度值都包含了前面的 Type 的长度，所以这里需要减少1。
                data = new byte[len - 1];
                // Copies the len - 1 data bytes after the type byte, so a length byte of 0x0F
                // gives a 14-byte payload. Only the first match is returned.
                System.arraycopy(orgBroadcastData, i, data, 0, data.length);
                break;
            }

            // Together with the two increments above, this moves i by len + 1, onto the next
            // length byte.
            i += len - 1;
        }

        return data;
    }
}
