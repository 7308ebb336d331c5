/*
 * Account data of the logged-in consumer, with accessors generated by Lombok.
 */
package com.seltanor.happysignature.bean;

import lombok.Data;

@Data
public class ConsumerVo {
    private long id;
    private String nickname;
    private String icon;
    private String phone;
    /**
     * 0 means normal and 1 means locked.
     */
    private int state;//ConsumerState
    private String wxOpenid;
    private String qqOpenid;
    private String hwOpenid;
}
