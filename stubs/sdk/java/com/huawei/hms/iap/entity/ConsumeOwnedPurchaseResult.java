// Stand-in for the HUAWEI HMS IAP SDK (not served): answer to a consume request.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
