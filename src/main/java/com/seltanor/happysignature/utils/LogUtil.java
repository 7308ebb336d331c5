/*
 * Logs any object at warning level under one fixed tag; null prints as "null".
 */
package com.seltanor.happysignature.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "happysignature";

    public static void w(Object obj) {
        Log.w(TAG, String.valueOf(obj));
    }
}
