package com.belnolix.devicelib.jump.api.interfaces;

import com.belnolix.devicelib.jump.api.entity.JumpPrimitivData;
import com.belnolix.devicelib.jump.api.entity.JumpSportData;

/**
 * Description: 绳频数据回调接口
 **/
public interface JumpDataListener {
    /**
     * 绳频数据回调
     *
     * @param sportData   绳频数据
     * @param sportParams 绳频原始参数信息
     */
    void onJumpData(JumpSportData sportData, JumpPrimitivData sportParams);

}
