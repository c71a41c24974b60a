package com.belnolix.devicelib.scale.api.entity;

import com.belnolix.devicelib.base.entity.BaseUserInfo;

/**
 * Scale-side user profile: adds the slot id, display unit and bound scale address to the base body
 * data.
 */
public class ScaleUser extends BaseUserInfo {

    /**
     * 秤的单位:公斤
     */
    public static final int SCALE_UNIT_KG = 0;
    /**
     * 秤的单位:磅
     */
    public static final int SCALE_UNIT_LB = 1;
    /**
     * 秤的单位:石
     */
    public static final int SCALE_UNIT_ST = 2;
    /**
     * 秤的单位:斤
     */
    public static final int SCALE_UNIT_GJ = 3;

    /**
     * 在秤中用户的ID
     */
    private int id = 255;
    /**
     * Expected to be one of the SCALE_UNIT_* constants; 0 means kilograms by default.
     */
    private int unit = 0;

    private String userScaleAddress;

    /**
     * 从用户信息复制体重、年龄、身高和性别
     *
     * @param userInfo 用户信息
     */
    public void initData(BaseUserInfo userInfo) {
        this.setWeight(userInfo.getWeight());
        this.setAge(userInfo.getAge());
        this.setHeight(userInfo.getHeight());
        this.setSex(userInfo.getSex());
    }


    /******************************************************************************************************************/
    /*****************************************************get&set******************************************************/
    /******************************************************************************************************************/

    /**
     * Get in the scale of the user's ID
     *
     * @return int
     */
    public int getId() {
        return id;
    }

    /**
     * Set the user's ID in the scale
     *
     * @param id user ID
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * get user address
     *
     * @return user address
     */
    public String getUserScaleAddress() {
        return userScaleAddress;
    }

    /**
     * set scale user bind in new scale
     *
     * @param userScaleAddress user address
     */
    public void setUserScaleAddress(String userScaleAddress) {
        this.userScaleAddress = userScaleAddress;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}
