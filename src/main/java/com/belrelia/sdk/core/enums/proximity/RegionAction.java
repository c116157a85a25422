package com.belrelia.sdk.core.enums.proximity;

public enum RegionAction {
    Enter(1), Exit(2);

    private final int val;

    RegionAction(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
