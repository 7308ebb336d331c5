/*
 * A Serializable Lombok @Data bean whose boxed Long ids may be null, unlike primitive ids.
 */
package com.seltanor.happysignature.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 签到作品
 */
@Data
public class SignWorksVo implements Serializable {
    private Long id;
    private String name;
    private Long eid;
    private String url;//图片地址
    private String title;
}
