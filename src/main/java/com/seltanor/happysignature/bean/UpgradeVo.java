/*
 * A Serializable Lombok @Data bean for an app upgrade record holding the next version, download
 * path, remark and state flag.
 */
package com.seltanor.happysignature.bean;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class UpgradeVo implements Serializable {
    private int id;//是，升级id
    private int versionCode; //是，下个版本号，数非空
    private String versionName;//是，下个版本名，非空
    private String path;//是，新版本地址，非空
    private String remark;//是，升级描述，非空
    private int state;//是，0有新版本，1底线
    private Date createTime;//是，上传时间
    /**
     * Because this is a primitive int, an unset bottom version reads as 0.
     */
    private int bottom;//否，底板版本

}
