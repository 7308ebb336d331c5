// Stand-in for the HUAWEI HMS IAP SDK (not served): without HMS Core no checkout opens, so nothing is ever paid or owned.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.Collections;

class UnpaidIapClient implements IapClient {

    private static final int IAP_UNAVAILABLE = -1;

    @Override
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        return Task.failure(new IapApiException(new Status(IAP_UNAVAILABLE, "in-app purchases are unavailable", null)));
    }

    /** Reads what a checkout screen returns; a missing return code counts as a failed purchase. */
    @Override
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra("returnCode", IAP_UNAVAILABLE),
                data.getStringExtra("inAppPurchaseData"),
                data.getStringExtra("inAppDataSignature"),
                data.getStringExtra("signatureAlgorithm"));
    }

    @Override
    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        return Task.success(new ConsumeOwnedPurchaseResult());
    }

    @Override
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return Task.success(new OwnedPurchasesResult(Collections.emptyList(), Collections.emptyList()));
    }
}
