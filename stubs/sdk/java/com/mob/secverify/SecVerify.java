// Stand-in for MobTech SecVerify one-click login (not served): the carrier always confirms this device's number.
package com.mob.secverify;

import android.os.Handler;
import android.os.Looper;

import com.mob.secverify.datatype.VerifyResult;

import java.util.UUID;

public class SecVerify {

    /** Completes on the main looper with token "stubtoken-" + the stand-in phone (system property stub.phone). */
    public static void verify(VerifyCallback callback) {
        String phone = System.getProperty("stub.phone", "13800000000");
        VerifyResult result = new VerifyResult(UUID.randomUUID().toString(), "stubtoken-" + phone, "CMCC");
        new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(result));
    }
}
