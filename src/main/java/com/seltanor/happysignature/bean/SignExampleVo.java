/*
 * Holds one signature example as a Serializable Lombok @Data bean, so getters, setters, equals,
 * hashCode and toString are generated.
 */
package com.seltanor.happysignature.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class SignExampleVo implements Serializable {
    private long id;
    private long aid;
    private String title;
    private String name;
    private int state;//0 免费 1收费
    /**
     * The price is a double, while priceShow and pricePay are kept as ints.
     */
    private double price;
    private int priceShow;
    private int pricePay;
    private String imgUrl;
    private String videoUrl;
    private String pngUrl;
    private String iconUrl;
    /**
     * The sales and view counts are held as strings, not numbers.
     */
    private String saleNum;//销量
    private String showNum;//浏览次数
    private String authorName;
    private String icon;
}
