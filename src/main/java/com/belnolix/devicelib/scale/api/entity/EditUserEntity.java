/*
 * Pairs a BUserInfo with an int edit state, so a user edit travels as one object;
 * OldScaleProtocol's key 5 path casts its argument to this type and passes both fields to
 * protocol_1_5_ediitUserNumberData.
 */
package com.belnolix.devicelib.scale.api.entity;

import com.belnolix.devicelib.scale.protocol.entity.BUserInfo;

public class EditUserEntity {


    private BUserInfo userInfo;
    private int editState;

    /**
     * Construct Method
     *
     * @param userInfo  秤用户信息
     * @param editState 秤用户修改/添加/清空/删除/修改标志
     */
    public EditUserEntity(BUserInfo userInfo, int editState) {
        super();
        this.userInfo = userInfo;
        this.editState = editState;
    }

    public BUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(BUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getEditState() {
        return editState;
    }

    public void setEditState(int editState) {
        this.editState = editState;
    }


}
