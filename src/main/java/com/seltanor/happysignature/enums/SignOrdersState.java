package com.seltanor.happysignature.enums;

/**
 * Work state of a custom signature order.
 */
public enum SignOrdersState {
    //创作中
    CZZ(0),
    //已完成
    YWC(1);

    public final int state;

    SignOrdersState(int state) {
        this.state = state;
    }
}
