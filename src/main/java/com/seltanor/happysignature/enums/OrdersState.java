/*
 * Payment states of an order, each with its int code; valueOfAll maps a code back to its constant.
 */
package com.seltanor.happysignature.enums;

public enum OrdersState {
    //未支付
    ORDERS_STATE_UN_PAY(0),
    //已支付
    ORDERS_STATE_PAY(1),
    //支付失败
    ORDERS_STATE_PAY_FAIL(2);

    public final int state;

    OrdersState(int state) {
        this.state = state;
    }

    /**
     * Never null: an unknown state gives ORDERS_STATE_UN_PAY.
     */
    public static OrdersState valueOfAll(int state) {
        // A linear scan over the three values; for example, 2 gives ORDERS_STATE_PAY_FAIL.
        for (OrdersState ordersState : values()) {
            if (ordersState.state == state) return ordersState;
        }
        return ORDERS_STATE_UN_PAY;
    }
}
