/*
 * Account states, each with the int stored in ConsumerVo.state.
 */
package com.seltanor.happysignature.enums;

public enum ConsumerState {
    //正常
    CLIENT_STATE_NORMAL(0),
    //帐号锁定
    CLIENT_STATE_LOCK(1);

    public final int state;

    ConsumerState(int state) {
        this.state = state;
    }
}
