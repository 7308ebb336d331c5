/*
 * Keeps the logged-in consumer as one JSON string in SpUtil preferences. updateLoginInfo writes it
 * and removeLoginInfo deletes it. Every reader parses it again from storage on each call, so
 * nothing is held in memory. Being logged in means only that the stored string is non-empty.
 */
package com.seltanor.happysignature.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.seltanor.happysignature.bean.ConsumerVo;

import org.apache.commons.lang3.StringUtils;

/**
 * The login consumer is the JSON that LoginActivity stores under key_consumer_info.
 */
public class LoginUtil {

    private static final String KEY_CONSUMER_INFO = "key_consumer_info";

    public static boolean isNotLogin(Context context) {
        return StringUtils.isEmpty(SpUtil.getInstance(context).read(KEY_CONSUMER_INFO));
    }

    //未登录时返回 null
    public static ConsumerVo getLoginConsumer(Context context) {
        // With nothing stored, fastjson parses null text to null, and getCidForLong then turns
        // that into id 0.
        return JSON.parseObject(SpUtil.getInstance(context).read(KEY_CONSUMER_INFO), ConsumerVo.class);
    }

    //未登录时返回 0
    public static long getCidForLong(Context context) {
        ConsumerVo consumer = getLoginConsumer(context);
        return consumer == null ? 0 : consumer.getId();
    }

    public static String getCidForString(Context context) {
        return String.valueOf(getCidForLong(context));
    }

    public static void updateLoginInfo(Context context, ConsumerVo consumer) {
        SpUtil.getInstance(context).write(KEY_CONSUMER_INFO, JSON.toJSONString(consumer));
    }

    public static void removeLoginInfo(Context context) {
        SpUtil.getInstance(context).remove(KEY_CONSUMER_INFO);
    }
}
