package com.seltanor.happysignature.enums;

public enum OrdersType {
    //大师签名
    ORDERS_TYPE_SIGN("1"),
    //定制签名
    ORDERS_TYPE_SIGN_DESIGN("2"),
    //未知类型，switch 中不匹配任何分支
    ORDERS_TYPE_UNKNOWN("");

    public final String code;

    OrdersType(String code) {
        this.code = code;
    }

    /**
     * Never null: an unknown or null code gives ORDERS_TYPE_UNKNOWN.
     */
    public static OrdersType valueOfAll(String code) {
        for (OrdersType type : values()) {
            if (type.code.equals(code)) return type;
        }
        return ORDERS_TYPE_UNKNOWN;
    }
}
