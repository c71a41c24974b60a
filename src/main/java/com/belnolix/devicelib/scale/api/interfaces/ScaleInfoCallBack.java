/*
 * Single-method callback through which a successfully read ScaleInfo is handed back.
 */
package com.belnolix.devicelib.scale.api.interfaces;

import com.belnolix.devicelib.scale.protocol.entity.ScaleInfo;

public interface ScaleInfoCallBack {

    /**
     * 获取数据成功返回
     * @param scaleInfo
     */
    void onSucess(ScaleInfo scaleInfo);
}
