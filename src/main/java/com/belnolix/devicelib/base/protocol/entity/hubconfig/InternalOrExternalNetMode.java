/*
 * Two hub network modes, each carrying a number that matches its position. So getInstance(1)
 * returns Internal, and any value outside 0 to 1 returns null.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

public enum InternalOrExternalNetMode {
    External(0),
    Internal(1);

    private int val;

    static public InternalOrExternalNetMode getInstance(int val) {
        InternalOrExternalNetMode[] values = values();
        if (val < 0 || val >= values.length) return null;
        return values[val];
    }

    InternalOrExternalNetMode(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    @Override
    public String toString() {
        // Prints, for example, InternalOrExternalNetMode{val=0} External.
        return "InternalOrExternalNetMode{" +
                "val=" + val +
                "} " + super.toString();
    }
}
