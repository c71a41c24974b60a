/*
 * Receives scale user results: a BUserInfo list, or a device mac with its int ID.
 */
package com.belnolix.devicelib.scale.api.interfaces;

import com.belnolix.devicelib.scale.protocol.entity.BUserInfo;

import java.util.List;

/**
 * Description: 返回用户信息到SDK调用层
 */

public interface ScaleUserInfoCallBack {

    void onSucess(List<BUserInfo> users);

    void onSuccessGetID(String mac,int id);
}
