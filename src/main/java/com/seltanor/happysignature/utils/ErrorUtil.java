package com.seltanor.happysignature.utils;

import android.content.Context;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.myview.AlertDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class ErrorUtil {
    /**
     * Connection failures and timeouts map to fixed string resources. Other errors show their raw
     * message, which may be null.
     */
    public static void error(Context activity,Throwable t) {
        if (t instanceof ConnectException) {
            AlertDialog.toast(activity,R.string.alert_internet_error);
        } else if (t instanceof SocketTimeoutException) {
            AlertDialog.toast(activity,R.string.alert_server_error);
        } else {
            AlertDialog.toast(activity,t.getMessage());
        }
    }
}
