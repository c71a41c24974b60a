/*
 * Adds an exercise target to the shared base user info, plus two fixed sex codes, 1 and 2.
 */
package com.belnolix.devicelib.tracker.api.entity;

import com.belnolix.devicelib.base.entity.BaseUserInfo;

/**
 * 用户信息实体类
 */

public class TrackerUser extends BaseUserInfo {

    public static final int SEX_MAN = 1;
    public static final int SEX_MEMAN = 2;

    /**
     * 用户运动目标
     */
    private int target = 10000;

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }
}
