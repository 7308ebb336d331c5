/*
 * A signature type with its id, name and integer sell price.
 */
package com.seltanor.happysignature.bean;

import lombok.Data;

@Data
public class YgySignTypeVo {
    private int id;
    private String name;
    private int sellPrice;
}
