// Stand-in for the HUAWEI HMS IAP SDK (not served): hands out the billing client, by default one that never takes payment.
package com.huawei.hms.iap;

import android.content.Context;

public class Iap {

    /** The client every caller gets; only tests put another one here. */
    public static IapClient client = new UnpaidIapClient();

    public static IapClient getIapClient(Context context) {
        return client;
    }
}
