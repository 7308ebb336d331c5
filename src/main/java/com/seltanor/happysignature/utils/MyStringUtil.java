/*
 * Small text helpers that keep no state. Only copy touches the system: it writes the clipboard and
 * then confirms with a toast.
 */
package com.seltanor.happysignature.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.myview.AlertDialog;

public class MyStringUtil {

    public static String getValueById(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    //null 返回 ""
    public static String getValue(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * Masks the middle four digits, e.g. 13800000000 gives 138****0000. Other text is returned as
     * it is, and null gives "".
     */
    public static String getPhone(String phone) {
        if (phone == null) {
            return "";
        }
        // The pattern is anchored and needs exactly eleven digits, so a number with a country
        // prefix or only ten digits matches nothing and comes back unchanged.
        return phone.replaceAll("^(\\d{3})\\d{4}(\\d{4})$", "$1****$2");
    }

    //全部为中文
    public static boolean isChinese(String str) {
        // The range is the CJK ideograph block from 4e00 to 9fa5. Chinese punctuation, digits or
        // an empty string give false.
        return str != null && str.matches("[\\u4e00-\\u9fa5]+");
    }

    public static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        AlertDialog.toast(context, R.string.alert_copy_success);
    }
}
