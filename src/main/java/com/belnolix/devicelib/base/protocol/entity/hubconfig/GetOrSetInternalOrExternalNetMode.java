/*
 * Pairs a get-or-set flag with an InternalOrExternalNetMode for a hub request. isValid rejects a
 * null request and accepts any request whose flag is true without looking at the mode. Otherwise
 * it accepts the request only when a mode is present. Both fields stay mutable after construction,
 * so a request that was checked once can become invalid if a setter runs later.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

public class GetOrSetInternalOrExternalNetMode {
    public static boolean isValid(GetOrSetInternalOrExternalNetMode getOrSetInternalOrExternalNetMode) {
        // A true flag short-circuits the check, so a null mode is allowed in that case.
        return getOrSetInternalOrExternalNetMode != null &&
                (getOrSetInternalOrExternalNetMode.isGetOrSet() || getOrSetInternalOrExternalNetMode.getInternalOrExternalNetMode() != null);
    }

    private boolean getOrSet;
    private InternalOrExternalNetMode internalOrExternalNetMode;

    public GetOrSetInternalOrExternalNetMode(boolean getOrSet, InternalOrExternalNetMode internalOrExternalNetMode) {
        this.getOrSet = getOrSet;
        this.internalOrExternalNetMode = internalOrExternalNetMode;
    }

    public boolean isGetOrSet() {
        return getOrSet;
    }

    public void setGetOrSet(boolean getOrSet) {
        this.getOrSet = getOrSet;
    }

    public InternalOrExternalNetMode getInternalOrExternalNetMode() {
        return internalOrExternalNetMode;
    }

    public void setInternalOrExternalNetMode(InternalOrExternalNetMode internalOrExternalNetMode) {
        this.internalOrExternalNetMode = internalOrExternalNetMode;
    }

    @Override
    public String toString() {
        return "GetOrSetInternalOrExternalNetMode{" +
                "getOrSet=" + getOrSet +
                ", internalOrExternalNetMode=" + internalOrExternalNetMode +
                '}';
    }
}
