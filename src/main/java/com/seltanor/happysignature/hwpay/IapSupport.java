/*
 * Checks RSA signatures on in-app purchase data, builds a purchase request with a price, and
 * queries and consumes owned purchases through the IAP client. obtainOwnedPurchases lists the
 * user's purchases and verifies each entry with checkSign against the embedded PUBLIC_KEY. It
 * parses each verified entry and passes those with purchase state 0 to consumeOwnedPurchase, which
 * asks the client to consume that purchase token. The IAP calls are asynchronous: the methods
 * return at once, and results arrive only in Task listeners. The signature verifiers return false
 * on any checked crypto or encoding exception instead of throwing.
 */
package com.seltanor.happysignature.hwpay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.seltanor.happysignature.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;

public class IapSupport {
    private static final String TAG = "HMS_LOG_CipherUtil";

    /**
     * This is the default algorithm for doCheck, and the fallback for checkSign when no algorithm
     * name is given.
     */
    private static final String SIGN_ALGORITHMS = "SHA256WithRSA";
    /**
     * This is a Base64 X.509 (SubjectPublicKeyInfo) RSA key. It is decoded again on every
     * verification call.
     */
    private static final String PUBLIC_KEY = "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEApr8x+InUlByrN8Ft1jGwcJYsvpTzNcLlFGCqtlfywE+SLKteWXwH8WHX/DTfrZObCxpWtXMn8uMQaZSx0/LC8lSTiOX0rBLul1a3QL9XQ95FNt1GsN5/7kw0LKgOGTb4hwCoUaliSCfWjZsN/yONzcrScWhFtu4iEEtD+tSchKx/5QrEA3JGyo1grmwiny/BJQR07X9vOVm8BlQ6dkQSEALWX+4B7t/SphYDdfNA2eY8XCXMGAiPCfzaIb2wgh2Ff33tyKY0fr97CIsn3Y5SektHUbFtD0v69INChtiDOtcfNtlNZrHUe1bdKCRcpFq4RWAmx6//zxE6/UjuUn/TNjUUMZr4OGgeBcG1tgFBkNdxWrcYN3ojCdTyP0rxpTCbfCSoB5fsdQV9W+RKAunlJDEkFo7BPNcq06pRw++whJhky/KnQpmbmTj89k+EuWsYWne22aYdhBQyVXDDUZHiB2teP4FGvf7QMd3QM4v/hqJ3V7hDY70m1UIUfpdoYFftAgMBAAE=";//业务公钥

    /**
     * Returns true only when the Base64 signature sign verifies over the UTF-8 bytes of content
     * with SIGN_ALGORITHMS. Unlike checkSign, it does not test content or sign for emptiness
     * first.
     */
    public static boolean doCheck(String content, String sign) {

        String publicKey = PUBLIC_KEY;
        if (TextUtils.isEmpty(publicKey)) {
            Log.e(TAG, "publicKey is null");
            return false;
        }

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = android.util.Base64.decode(publicKey, android.util.Base64.DEFAULT);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            // The key is always parsed as RSA, so the algorithm must be an RSA signature scheme.
            java.security.Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);

            signature.initVerify(pubKey);
            signature.update(content.getBytes("utf-8"));

            // The signature is decoded with Base64.DEFAULT, which tolerates line breaks in the
            // encoded text.
            return signature.verify(android.util.Base64.decode(sign, android.util.Base64.DEFAULT));

        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "doCheck NoSuchAlgorithmException" + e);
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "doCheck InvalidKeySpecException" + e);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "doCheck InvalidKeyException" + e);
        } catch (SignatureException e) {
            Log.e(TAG, "doCheck SignatureException" + e);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "doCheck UnsupportedEncodingException" + e);
        }

        return false;
    }


    /**
     * Sets fixed values for currency, country, price type, SDK channel, service catalog and
     * developer payload. Only amount, productId and productName vary, and amount is passed through
     * as a string.
     */
    public static PurchaseIntentWithPriceReq createGetBuyIntentWithPriceReq(String amount,
                                                                            String productId,
                                                                            String productName) {
        PurchaseIntentWithPriceReq createPurchaseIntentWithPriceReq = new PurchaseIntentWithPriceReq();
        createPurchaseIntentWithPriceReq.setCurrency("CNY");
        createPurchaseIntentWithPriceReq.setDeveloperPayload("test");
        createPurchaseIntentWithPriceReq.setPriceType(0);
        createPurchaseIntentWithPriceReq.setSdkChannel("1");
        createPurchaseIntentWithPriceReq.setProductName(productName);
        createPurchaseIntentWithPriceReq.setAmount(amount);
        createPurchaseIntentWithPriceReq.setProductId(productId);
        createPurchaseIntentWithPriceReq.setServiceCatalog("X5");
        createPurchaseIntentWithPriceReq.setCountry("CN");
        return createPurchaseIntentWithPriceReq;
    }


    /**
     * Works like doCheck, but rejects empty or null content or sign before touching the key. It
     * also lets the caller choose the signature algorithm.
     */
    public static boolean checkSign(String content, String sign, String signAlgorithms){
        if(TextUtils.isEmpty(content) || TextUtils.isEmpty(sign)) {
            return false;
        }
        String publicKey = PUBLIC_KEY;
        if(TextUtils.isEmpty(signAlgorithms)) {
            // Passing null or "" selects SHA256WithRSA. An unknown name raises
            // NoSuchAlgorithmException, which is logged and returns false.
            signAlgorithms = SIGN_ALGORITHMS;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = android.util.Base64.decode(publicKey, android.util.Base64.DEFAULT);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            java.security.Signature signature = java.security.Signature.getInstance(signAlgorithms);

            signature.initVerify(pubKey);
            signature.update(content.getBytes("utf-8"));

            return signature.verify(android.util.Base64.decode(sign, android.util.Base64.DEFAULT));

        } catch (NoSuchAlgorithmException e) {
            Log.e("doCheck", "NoSuchAlgorithmException" + e);
        } catch (InvalidKeySpecException e) {
            Log.e("doCheck", "InvalidKeySpecException" + e);
        } catch (InvalidKeyException e) {
            Log.e("doCheck", "InvalidKeyException" + e);
        } catch (SignatureException e) {
            Log.e("doCheck", "SignatureException" + e);
        } catch (UnsupportedEncodingException e) {
            Log.e("doCheck", "UnsupportedEncodingException" + e);
        }

        return false;
    }

    /**
     * Parses the purchase JSON only to extract its purchase token, then requests consumption of
     * that token. If parsing fails, the stack trace is printed and no consume request is sent.
     */
    public static void consumeOwnedPurchase(Context context, String inAppPurchaseDataStr) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        InAppPurchaseData inAppPurchaseDataBean = null;
        try {
            inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseDataStr);
            req.setPurchaseToken(inAppPurchaseDataBean.getPurchaseToken());
            // The Task completes later, so this method returns before the purchase is actually
            // consumed.
            Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(context).consumeOwnedPurchase(req);
            task.addOnSuccessListener(result -> {

                // Consume success
            }).addOnFailureListener(e -> {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    apiException.getStatus();
                    apiException.getStatusCode();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 查询用户的购买信息
     *
     * @param context
     */
    public static void obtainOwnedPurchases(Context context) {
        // The whole query result is handled inside the success listener, so callers get no return
        // value or callback.
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(0);
        Task<OwnedPurchasesResult> task =
                Iap.getIapClient(context).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(result -> {
            if (result != null && result.getInAppPurchaseDataList() != null) {
                // The data list and the signature list are read in parallel: signature i belongs
                // to data entry i. getInAppSignature() must therefore have an entry for every
                // index in the data list.
                for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                    String inAppPurchaseDataStr = result.getInAppPurchaseDataList().get(i);
                    String inAppSignature = result.getInAppSignature().get(i);
                    //签名校验失败则跳过该条
                    if (!checkSign(inAppPurchaseDataStr, inAppSignature, SIGN_ALGORITHMS)) {
                        continue;
                    }
                    //检查购买的商品是否支付成功
                    InAppPurchaseData inAppPurchaseDataBean;
                    try {
                        inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseDataStr);
                        int purchaseState = inAppPurchaseDataBean.getPurchaseState();
                        //支付成功则消费商品
                        if (purchaseState == 0) {
                            // The raw JSON string is passed on and parsed again inside
                            // consumeOwnedPurchase to get the token.
                            consumeOwnedPurchase(context, inAppPurchaseDataStr);
                        }
                    } catch (JSONException e) {
                        // 解析失败则跳过该条
                    }
                }
            }
        }).addOnFailureListener(e -> {
            // Only IapApiException carries a status code to log. Any other failure logs a generic
            // message.
            if (e instanceof IapApiException) {
                IapApiException apiException = (IapApiException) e;
                apiException.getStatus();
                int returnCode = apiException.getStatusCode();
                LogUtil.w("obtainOwnedPurchases failed: " + returnCode);
            } else {
                LogUtil.w("obtainOwnedPurchases failed");
            }
        });
    }

}
