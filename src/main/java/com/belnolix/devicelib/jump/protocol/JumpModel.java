/*
 * Decodes rope packets into raw counters and turns each pair of consecutive packets into a jump
 * count and elapsed time. The previous packet is kept in lastData until resetParameter clears it.
 */
package com.belnolix.devicelib.jump.protocol;

import com.belnolix.devicelib.jump.api.entity.JumpPrimitivData;
import com.belnolix.devicelib.jump.api.entity.JumpSportData;

public class JumpModel {

    private JumpPrimitivData lastData;

    public JumpSportData handleJumpData(byte[] datas){

        //收到的单次原始数据
        JumpPrimitivData currentData = analyzeJumpData(datas);
        if (currentData == null)return null;
        // The first packet after construction or reset only sets the baseline, so the caller
        // receives null sport data.
        if (lastData == null){
            lastData = currentData;
            return null;
        }
        JumpSportData sportEntity = new JumpSportData();

        int jumpNumbers = currentData.getJumpData() - lastData.getJumpData();

        // A count below the previous one is clamped to zero jumps instead of being reported as
        // negative.
        if (jumpNumbers < 0){
            jumpNumbers = 0;//次数正常不可能小于 0
        }

        int jumpTime = currentData.getJumpTime() - lastData.getJumpTime();

        // Undoes the wrap of the 16-bit time counter; for example, a previous 65000 and a current
        // 500 give -64500 + 65536 = 1036 ticks, about 1.01 s.
        if (jumpTime < 0){
            jumpTime = 65536+jumpTime;
        }
        float jumpRate = (float) jumpTime/1024;//设备上传的是以 1/1024 为部分的秒数
        sportEntity.setJumpNumbers(jumpNumbers);
        sportEntity.setJumpTime(jumpTime);
        sportEntity.setJumpDataRate(jumpRate);

        //保存最新数据
        lastData = currentData;

        return sportEntity;

    }


    /**
     * Needs at least 8 bytes: bytes 2 to 5 form a big-endian count and bytes 6 to 7 a big-endian
     * time, so count bytes 00 00 01 2C yield 300.
     */
    private JumpPrimitivData analyzeJumpData(byte[] datas){
        int temp2 = datas[2] & 0xFF;
        int temp3 = datas[3] & 0xFF;
        int temp4 = datas[4] & 0xFF;
        int temp5 = datas[5] & 0xFF;
        int numbers = temp5 + (temp4 << 8) + (temp3 << 16) + (temp2 << 24);

        int temp6 = datas[6] & 0xFF;
        int temp7 = datas[7] & 0xFF;
        int time = temp7 + (temp6 << 8);

        JumpPrimitivData entity = new JumpPrimitivData();
        entity.setJumpData(numbers);
        entity.setJumpTime(time);

        return entity;

    }

    public JumpPrimitivData getLastData() {
        return lastData;
    }

    /**
     * 重置参数
     */
    public void resetParameter() {
        lastData = null;
    }

}
