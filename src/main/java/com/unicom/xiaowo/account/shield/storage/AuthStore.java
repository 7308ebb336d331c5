/*
 * Keeps one id string in the private "cu_auth" preferences under key "auth02". getAuthId creates
 * and saves it lazily, while getPref and putPref swallow storage errors.
 */
package com.unicom.xiaowo.account.shield.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class AuthStore {
    public static void saveAuthId(Context context, String transactionId) {
        putPref(context, "auth02", transactionId);
    }

    // Returns the stored id, creating and saving a hashed random one on first use.
    public static String getAuthId(Context context) {
        String authId = getPref(context, "auth02");
        // Both null and "" count as missing, so a failed read in getPref also produces a fresh id.
        if(TextUtils.isEmpty(authId)) {
            // A UUID with its dashes removed (32 hex characters), followed by the epoch
            // milliseconds as digits.
            String src = UUID.randomUUID().toString().replace("-", "") + System.currentTimeMillis();
            authId = HashUtils.hash(src);
            saveAuthId(context, authId);
        }
        return authId;
    }

    public static String getPref(Context context, String key) {
        String str;
        try {
            str = context.getSharedPreferences("cu_auth", Context.MODE_PRIVATE).getString(key, "");
        } catch(Exception e) {
            str = "";
            // On a read failure the key is overwritten with "", so the stored value is reset.
            putPref(context, key, "");
        }
        return str;
    }

    public static void putPref(Context context, String key, String value) {
        try {
            SharedPreferences pref = context.getSharedPreferences("cu_auth", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(key, value);
            // commit writes synchronously, so the value is persisted before the method returns.
            edit.commit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
