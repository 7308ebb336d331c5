/*
 * Global settings: the server base URL, fixed app IDs and product keys, the picture folder name,
 * and the screen width set at startup. getChannel reads the channel from manifest meta-data, and
 * checkHw uses it to decide the hw check.
 */
package com.seltanor.happysignature.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Constants {

    /**
     * Server address, ending with "/". Set with the system property happysignature.base_url.
     */
    public static String BASE_URL = System.getProperty("happysignature.base_url", "http://127.0.0.1:8080/");

    //微信 AppID
    public static final String WX_APPID = "YOUR_WX_APPID";

    //华为商品ID：定制签名、大师签名(类型1)、大师签名(其它类型)
    public static final String HW_PRODUCT_DESIGN_SIGN = "design_sign";
    public static final String HW_PRODUCT_YGY_SIGN_SW = "ygy_sign_sw";
    public static final String HW_PRODUCT_YGY_SIGN_NORMAL = "ygy_sign_normal";

    //图片保存目录，位于 FileUtils.SDPATH 下
    public static final String PICTURES = "Pictures";

    //屏幕宽度，由 Application 启动时设置
    public static int WINDOW_WIDTH;

    /**
     * The UMENG_CHANNEL meta-data, lower-cased; "" when it is absent.
     */
    public static String getChannel(Context context) {
        try {
            // GET_META_DATA is needed here, otherwise metaData is left null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest has no meta-data, and the key itself may be
            // missing; a value of "HW" becomes "hw".
            if (info.metaData != null && info.metaData.getString("UMENG_CHANNEL") != null) {
                return info.metaData.getString("UMENG_CHANNEL").toLowerCase();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    //华为渠道
    public static boolean checkHw(Context context) {
        // The comparison happens after lower-casing, so a channel of "HW" or "Hw" also counts.
        return "hw".equals(getChannel(context));
    }
}
