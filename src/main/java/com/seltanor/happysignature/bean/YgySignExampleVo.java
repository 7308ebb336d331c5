/*
 * A Lombok @Data bean that is not Serializable; unlike SignExampleVo, its id and price are ints.
 */
package com.seltanor.happysignature.bean;

import lombok.Data;

@Data
public class YgySignExampleVo {
    private int id;
    private String name;
    private int type;//签名类型
    private int state;//0 免费 1收费
    private int num;//浏览数
    private String imgUrl;
    private String typeName;
    private int price;
}
