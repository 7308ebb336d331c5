package com.seltanor.happysignature.myview;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. A null text shows an empty toast.
 */
public class AlertDialog {

    public static void toast(Context context, String text) {
        Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, int resid) {
        Toast.makeText(context, resid, Toast.LENGTH_SHORT).show();
    }
}
