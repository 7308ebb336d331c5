/*
 * Null-safe emptiness checks in which only null or zero length counts as empty, so " " is not
 * empty.
 */
package com.seltanor.happysignature.utils;

import android.content.Context;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static String getValueById(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
