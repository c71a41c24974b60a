/*
 * Holds the two counters decoded from one packet: a 32-bit running jump count and a 16-bit time
 * value in 1/1024-second ticks, which wraps at 65536.
 */
package com.belnolix.devicelib.jump.api.entity;

import java.io.Serializable;

public class JumpPrimitivData implements Serializable {

    private int jumpData;//跳绳原始数据

    /*
    * 只是原始数据中的时间数据，这里记录只是与之后的数据做差计算时间间隔
    * 不能单纯的依靠这个时间做后续的计算,
    * 需要结合整个数据差计算实际时间才可以
    */
    private int jumpTime;//跳绳原始时间数据，

    public int getJumpData() {
        return jumpData;
    }

    public void setJumpData(int jumpData) {
        this.jumpData = jumpData;
    }

    public int getJumpTime() {
        return jumpTime;
    }

    public void setJumpTime(int jumpTime) {
        this.jumpTime = jumpTime;
    }
}
