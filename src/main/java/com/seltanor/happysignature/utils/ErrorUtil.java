/*
 * Turns a request Throwable into a toast through the app's own AlertDialog: a connection failure
 * and a socket timeout each get a fixed resource message, and anything else shows its getMessage()
 * text.
 */
package com.seltanor.happysignature.utils;

import android.content.Context;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.myview.AlertDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class ErrorUtil {
    public static void error(Context context,Throwable t) {
        if (t instanceof ConnectException) {
            AlertDialog.toast(context,R.string.alert_internet_error);
        } else if (t instanceof SocketTimeoutException) {
            AlertDialog.toast(context,R.string.alert_server_error);
        } else {
            AlertDialog.toast(context,t.getMessage());
        }
    }
}
