/*
 * Turns raw sensor packets into per-interval cadence and wheel figures. analyzeCadenceData reads
 * the type byte and picks a parser, which yields a CadencePrimitivEntity of cumulative counters.
 * handleCadenceData then subtracts the stored previous packet from it to get revolutions, elapsed
 * ticks and revolutions per minute. The stored baseline is shared state: the first packet only
 * sets it, each later valid packet replaces it, and resetParameter clears it.
 */
package com.belnolix.devicelib.cadence.protocol;

import com.belnolix.devicelib.cadence.api.entity.CadencePrimitivEntity;
import com.belnolix.devicelib.cadence.api.entity.CadenceSportEntity;

/**
 * 类名称:CadenceModel
 * 功能描述:踏频、轮速数据处理
 */
public class CadenceModel {

    /**
     * 功能描述：轮速
     */
    private static final int DEV_TYPE_SPEED = 0x01;
    /**
     * 功能描述：踏频
     */
    private static final int DEV_TYPE_CADENCE = 0x02;

    /**
     * 功能描述：轮速和踏频
     */
    private static final int DEV_TYPE_SPEED_AND_CADENCE = 0x03;

    /**
     * Minimum packet sizes: speed-only is 1 type byte + 4 count bytes + 2 time bytes = 7,
     * cadence-only is 1 + 2 + 2 = 5, and combined is 1 + 4 + 2 + 2 + 2 = 11.
     */
    private static final int DATA_LENGTH_MIN_SPEED = 7;

    private static final int DATA_LENGTH_MIN_CADENCE = 5;

    private static final int DATA_LENGTH_MIN_SPEED_AND_CADENCE = 11;
    /**
     * 功能描述：上一次原始数据
     */
    private CadencePrimitivEntity lastData;

    /**
     * Returns null when the packet cannot be parsed or when there is no baseline yet. Otherwise it
     * returns the deltas against the previous packet.
     */
    public CadenceSportEntity handleCadenceData(byte[] bytes) {
        CadencePrimitivEntity currentData = analyzeCadenceData(bytes);
        if (currentData == null) {
            return null;
        }
        // A rate needs two packets, so the first valid one becomes the baseline and yields
        // nothing.
        if (lastData == null) {
            lastData = currentData;
            return null;
        }
        //当前踏频轮速数据不小于0，表明皆有数据。否则置0
        //处理踏频
        CadenceSportEntity cadenceSportEntity = new CadenceSportEntity();
        // A current count of -1 (DATA_NOT_AVAILABLE) forces the delta to 0. A count lower than the
        // baseline is clamped to 0 rather than wrap-corrected.
        int cadenceTempNum = (currentData.getTaNum() >= 0) ? currentData.getTaNum() - lastData.getTaNum() : 0;
        cadenceTempNum = (cadenceTempNum < 0) ? 0 : cadenceTempNum;
        int cadenceTempTime = (currentData.getTaTime() >= 0) ? currentData.getTaTime() - lastData.getTaTime() : 0;
        // The event time is 16-bit, so a negative difference means the timer wrapped. For example,
        // last 65000 and current 500 give 500 - 65000 + 65536 = 1036 ticks.
        cadenceTempTime = (currentData.getTaTime() >= 0) ? ((cadenceTempTime < 0) ? cadenceTempTime + 65536 : cadenceTempTime) : 0;
        // Revolutions per minute: the timer counts 1/1024 s, e.g. 1 turn in 1024 ticks gives 60.
        // No time passed means no new turn, so the rate is 0.
        float cadenceSpeed = cadenceTempTime > 0 ? cadenceTempNum * 60f * 1024 / cadenceTempTime : 0;

        //处理轮速
        int wheelTemNum = (currentData.getWheelNum() >= 0) ? (currentData.getWheelNum() - lastData.getWheelNum()) : 0;
        // Same handling as for cadence: an unavailable or backwards wheel count gives 0
        // revolutions.
        wheelTemNum = (wheelTemNum < 0) ? 0 : wheelTemNum;
        int wheelTemTime = (currentData.getWheelTime() >= 0) ? (currentData.getWheelTime() - lastData.getWheelTime()) : 0;
        // Same 16-bit wrap correction as for the crank time.
        wheelTemTime = (currentData.getWheelTime() >= 0) ? (wheelTemTime < 0 ? wheelTemTime + 65536 : wheelTemTime) : 0;
        // For example, 4 wheel revolutions in 1024 ticks give 4 * 60 * 1024 / 1024 = 240 per
        // minute.
        float wheelSpeed = wheelTemTime > 0 ? wheelTemNum * 60f * 1024 / wheelTemTime : 0;

        cadenceSportEntity.setCadenceClyNumber(cadenceTempNum);
        cadenceSportEntity.setCadenceTime(cadenceTempTime);
        cadenceSportEntity.setCadenceRate(cadenceSpeed);

        cadenceSportEntity.setWheelClyNumber(wheelTemNum);
        cadenceSportEntity.setWheelTime(wheelTemTime);
        cadenceSportEntity.setWheelRate(wheelSpeed);
        // The baseline moves only after a successful comparison, so unparsable packets never
        // disturb it.
        lastData = currentData;
        return cadenceSportEntity;
    }

    /**
     * Selects a parser from the first byte: 0x01 means speed only, 0x02 means cadence only, and
     * any other value, 0x03 included, goes to the combined parser. Returns null for a null or
     * empty array, or for one shorter than the chosen parser needs.
     */
    private CadencePrimitivEntity analyzeCadenceData(byte[] bytes) {
        if (bytes == null || bytes.length < 1) {
            return null;
        }
        int deviceType = bytes[0] & 0xFF;
        CadencePrimitivEntity cadencePrimitivEntity;
        switch (deviceType) {
            case DEV_TYPE_SPEED:
                cadencePrimitivEntity = parseSpeedRealTimeDta(bytes);
                break;
            case DEV_TYPE_CADENCE:
                cadencePrimitivEntity = parseCadenceRealTimeDta(bytes);
                break;
            default:
                cadencePrimitivEntity = parseSpeedAndCadenceRealTimeDta(bytes);
                break;
        }
        return cadencePrimitivEntity;
    }

    /**
     * 功能描述: 单独轮速数据流解析
     */
    private CadencePrimitivEntity parseSpeedRealTimeDta(byte[] bytes) {
        if (bytes == null || bytes.length < DATA_LENGTH_MIN_SPEED) {
            return null;
        }
        int cnt1 = bytes[1] & 0xFF;
        int cnt2 = bytes[2] & 0xFF;
        int cnt3 = bytes[3] & 0xFF;
        int cnt4 = bytes[4] & 0xFF;
        // Little-endian 32-bit wheel count, e.g. bytes 0x10 0x01 0x00 0x00 give 16 + 256 = 272.
        int cnt = (cnt4 << 24) + (cnt3 << 16) + (cnt2 << 8) + cnt1;

        int evt1 = bytes[5] & 0xFF;
        int evt2 = bytes[6] & 0xFF;
        // Little-endian 16-bit wheel event time, in the range 0 to 65535.
        int evt = (evt2 << 8) + evt1;

        CadencePrimitivEntity cadencePrimitivEntity = new CadencePrimitivEntity();
        cadencePrimitivEntity.setWheelNum(cnt);
        cadencePrimitivEntity.setWheelTime(evt);
        // Marking the crank fields unavailable makes handleCadenceData report zero cadence for
        // this packet.
        cadencePrimitivEntity.setTaNum(CadencePrimitivEntity.DATA_NOT_AVAILABLE);
        cadencePrimitivEntity.setTaTime(CadencePrimitivEntity.DATA_NOT_AVAILABLE);
        return cadencePrimitivEntity;
    }

    /**
     * 功能描述: 单独踏频数据流解析
     */
    private CadencePrimitivEntity parseCadenceRealTimeDta(byte[] bytes) {
        if (bytes == null || bytes.length < DATA_LENGTH_MIN_CADENCE) {
            return null;
        }
        CadencePrimitivEntity cadencePrimitivEntity = new CadencePrimitivEntity();
        // Marking the wheel fields unavailable makes handleCadenceData report zero wheel speed for
        // this packet.
        cadencePrimitivEntity.setWheelNum(CadencePrimitivEntity.DATA_NOT_AVAILABLE);
        cadencePrimitivEntity.setWheelTime(CadencePrimitivEntity.DATA_NOT_AVAILABLE);

        int cnt1 = bytes[1] & 0xFF;
        int cnt2 = bytes[2] & 0xFF;
        // The crank count is only 16 bits here, unlike the 32-bit wheel count.
        int cnt = (cnt2 << 8) + cnt1;
        cadencePrimitivEntity.setTaNum(cnt);

        int evt1 = bytes[3] & 0xFF;
        int evt2 = bytes[4] & 0xFF;
        int evt = (evt2 << 8) + evt1;
        cadencePrimitivEntity.setTaTime(evt);

        return cadencePrimitivEntity;
    }

    /**
     * 功能描述: 轮速和踏频数据流解析
     */
    private CadencePrimitivEntity parseSpeedAndCadenceRealTimeDta(byte[] bytes) {
        // Layout: wheel count in bytes 1 to 4, wheel time in bytes 5 and 6, crank count in bytes 7
        // and 8, crank time in bytes 9 and 10, all little-endian.
        if (bytes == null || bytes.length < DATA_LENGTH_MIN_SPEED_AND_CADENCE) {
            return null;
        }
        CadencePrimitivEntity cadencePrimitivEntity = new CadencePrimitivEntity();

        int cnt1 = bytes[1] & 0xFF;
        int cnt2 = bytes[2] & 0xFF;
        int cnt3 = bytes[3] & 0xFF;
        int cnt4 = bytes[4] & 0xFF;
        int wheelCount = (cnt4 << 24) + (cnt3 << 16) + (cnt2 << 8) + cnt1;
        cadencePrimitivEntity.setWheelNum(wheelCount);

        int evt1 = bytes[5] & 0xFF;
        int evt2 = bytes[6] & 0xFF;
        int wheelCpt = (evt2 << 8) + evt1;
        cadencePrimitivEntity.setWheelTime(wheelCpt);

        //解析踏频
        int ta1 = bytes[7] & 0xFF;
        int ta2 = bytes[8] & 0xFF;
        int taNum = (ta2 << 8) + ta1;
        cadencePrimitivEntity.setTaNum(taNum);

        int ta3 = bytes[9] & 0xFF;
        int ta4 = bytes[10] & 0xFF;
        int taTime = (ta4 << 8) + ta3;
        cadencePrimitivEntity.setTaTime(taTime);
        return cadencePrimitivEntity;
    }

    /**
     * The packet last stored as the baseline, or null before the first valid packet and after a
     * reset.
     */
    public CadencePrimitivEntity getLastData() {
        return lastData;
    }

    /**
     * Clears the baseline, so the next valid packet again returns null from handleCadenceData.
     */
    public void resetParameter(){
        lastData=null;
    }

}
