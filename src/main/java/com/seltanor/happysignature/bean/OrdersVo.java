/*
 * Order data with Lombok accessors; type is looked up through OrdersType.valueOfAll.
 */
package com.seltanor.happysignature.bean;

import java.util.Date;

import lombok.Data;

@Data
public class OrdersVo {
    private String code;//订单编号
    private String type;//OrdersType.code
    private String state;//OrdersState
    /**
     * An int, unlike state, compared with SignOrdersState.state.
     */
    private int soState;//SignOrdersState
    private String title;
    private String remark;//所签姓名
    private double price;
    private String orderid;
    private String imgUrl;
    private String pngUrl;
    private String videoUrl;
    private Date createDate;
    private int fid;
}
