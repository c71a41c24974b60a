/*
 * Names three punch kinds and maps 1-based codes to them: 2 gives index 1, Hook, while 0 or 4 give
 * null.
 */
package com.belnolix.devicelib.boxing.protocol.entity;

public enum FistType {
    Punch,// 直拳
    Hook,// 勾拳
    StraightPunch;// 摆拳

    public static FistType getInstance(int val) {
        FistType[] values = values();
        int targetVal = val - 1; // values的值比实际值少1
        if (values == null || targetVal < 0 || targetVal >= values.length) {
            return null;
        }

        return values[targetVal];
    }
}
