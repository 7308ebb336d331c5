/*
 * A Lombok @Data bean for a signature entry with author, price and category fields; unlike
 * SignExampleVo, it is not Serializable.
 */
package com.seltanor.happysignature.bean;

import lombok.Data;

@Data
public class SignSortVo {
    private long id;
    private String title;
    private String name;
    private double price;
    private int priceShow;
    private String imgUrl;
    private String authorName;
    private String icon;
    private int type;//0-推荐，1-我的
    private int typeId;//分类id


}
