/*
 * Decides how a payment is made and, on the Huawei channel, makes it with Huawei in-app purchase.
 * onCreate reads a "payInfo" bundle; on any other channel the bundle is forwarded to PayActivity
 * and this screen finishes. On the "hw" channel an order is created through the server when no
 * code was given, the code is saved under "key_orders_code", and a purchase intent is created with
 * the product ID and the order code as developer payload. The Huawei checkout returns to
 * onActivityResult under HW_PAY_INTENT. There, code 0 triggers signature verification, a report to
 * the server and consumption of the purchase, while three other return codes re-query owned
 * purchases; the activity then finishes.
 */
package com.seltanor.happysignature.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.seltanor.happysignature.R;
import com.seltanor.happysignature.base.BaseActivity;
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.OrdersHttp;
import com.seltanor.happysignature.http.PayHttp;
import com.seltanor.happysignature.hwpay.IapSupport;
import com.seltanor.happysignature.utils.LoginUtil;
import com.seltanor.happysignature.utils.MyStringUtil;
import com.seltanor.happysignature.utils.SpUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 支付中转站
 */
public class PayChannelActivity extends BaseActivity {

    /**
     * These fields are filled from the payInfo bundle; without a bundle fid stays 0 and the
     * strings stay null.
     */
    private int fid;
    private String ordersType;
    private String remark;
    private String code;
    /**
     * Product ID passed to Huawei IAP in createPurchaseIntentWithPrice.
     */
    private String hwProductID;
    private String price;
    private String hwpay = "hwpay";
    private String payType = hwpay;


    //华为支付
    private static final int HW_PAY_INTENT = 3002;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getIntent().getBundleExtra("payInfo") != null) {
            Bundle payInfo = getIntent().getBundleExtra("payInfo");
            fid = payInfo.getInt("fid", 0);
            ordersType = payInfo.getString("ordersType");
            remark = payInfo.getString("remark");
            code = payInfo.getString("code");
            hwProductID= payInfo.getString("hwProductID");
            price = payInfo.getString("price");
        }

        // Only the "hw" channel pays here; a non-empty code skips order creation.
        if ("hw".equals(Constants.getChannel(this))) { //华为渠道

            payType= hwpay;
            if(StringUtils.isNotEmpty(code)) {
                hwPay(code);
            } else {
                createOrders();
            }

        } else {

            // The whole payInfo bundle goes to PayActivity, and this activity finishes.
            forwardFinish(PayActivity.class, getIntent().getBundleExtra("payInfo"));

        }

    }

    /**
     * 创建订单
     */
    public void createOrders() {

        //是否登录
        if(LoginUtil.isNotLogin(this)) {
            // Without a login the login screen opens, and this transit activity stays open with no
            // order created.
            forward(LoginActivity.class);
            return;
        }

        Map<String, Object> map = new HashMap<String, Object>();

        map.put("fid", String.valueOf(fid));
        map.put("userId", LoginUtil.getCidForString(this));
        map.put("type", ordersType);
        map.put("remark", MyStringUtil.getValue(remark));

        if(StringUtils.isNotEmpty(price)) {
            map.put("price", price);
        }

        try {

            // Same channel lookup as in PayActivity: UMENG_CHANNEL meta-data, lower-cased, and
            // left out if the package lookup fails.
            map.put("channel", getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL").toLowerCase());

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        HttpUtil.submit(this, HttpUtil.get(OrdersHttp.class).create(map), new HttpUtil.HttpCallBack() {

            @Override
            public void success(HttpUtil.Result rs) {

               if(rs.success) {

                   // payType is always hwpay in this class, so a successful order always continues
                   // into hwPay with the new code from rs.data.
                   if(payType == hwpay) {
                       hwPay(rs.data);
                   }

               } else {
                   toast(R.string.orders_create_error);
               }
            }

            @Override
            public void error(Throwable t) {

                toast(R.string.orders_create_error);
            }

        });

    }


    /**
     * 华为支付
     */
    public void hwPay(String orderCode) {

        // The code is saved first so that it is already stored when the Huawei checkout opens.
        SpUtil.getInstance(currActivity).write("key_orders_code", orderCode);
        createPurchaseIntentWithPrice(orderCode);
    }


    /**
     * 华为提交订单
     */
    public void createPurchaseIntentWithPrice(String orderCode) {

        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(hwProductID);
        req.setPriceType(0);
        // The order code travels with the purchase and comes back as "developerPayload" in the
        // purchase data, which onActivityResult sends to the server as out_trade_no.
        req.setDeveloperPayload(orderCode);

        Task<PurchaseIntentResult> task = Iap.getIapClient(this).createPurchaseIntent(req);

        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {

                //启动应用内支付界面
                Status status = result.getStatus();

                // Only a status with a resolution opens the Huawei checkout; its result arrives in
                // onActivityResult with HW_PAY_INTENT, and without one nothing further happens.
                if (status.hasResolution()) {

                    try {

                        status.startResolutionForResult(currActivity, HW_PAY_INTENT);

                    } catch (IntentSender.SendIntentException exp) {

                    }

                }
            }
        }).addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(Exception e) {

                if (e instanceof IapApiException) {

                    IapApiException apiException = (IapApiException)e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();

                }
            }
        });

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes are ignored; a null result intent returns without finishing the
        // activity.
        if (requestCode == HW_PAY_INTENT) {

            if (data == null) {
                return;
            }

            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);

            // Return codes -1, 1 and 60051 lead to obtainOwnedPurchases, code 0 is handled below,
            // and every other code only reaches finish.
            switch(purchaseResultInfo.getReturnCode()) {

                //未完成或已拥有的购买，重新查询已购商品
                case -1:
                case 1:
                case 60051:
                    IapSupport.obtainOwnedPurchases(this);
                    break;

                case 0:
                    String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                    String inAppPurchaseSignature = purchaseResultInfo.getInAppDataSignature();
                    String signatureAlgorithm = purchaseResultInfo.getSignatureAlgorithm();

                    // The purchase data is checked against its signature with the given algorithm;
                    // the server is told about the purchase only if this check passes.
                    boolean success = IapSupport.checkSign(inAppPurchaseData, inAppPurchaseSignature, signatureAlgorithm);

                    if (success) {

                        JSONObject objs = JSON.parseObject(inAppPurchaseData);


                        Map<String, Object> map = new HashMap<String, Object>();

                        // Fields are taken from the purchase JSON; getLongValue yields 0 for a
                        // missing numeric key, so absent price or time are sent as 0.
                        map.put("out_trade_no", objs.getString("developerPayload"));
                        map.put("total_fee", objs.getLongValue("price"));
                        map.put("mch_id", objs.getLongValue("applicationId"));
                        map.put("transaction_id", objs.getString("orderId"));
                        map.put("time_end", objs.getLongValue("purchaseTime"));

                        HttpUtil.submit(this, HttpUtil.get(PayHttp.class).hwpaySuccess(map), new HttpUtil.HttpCallBack() {

                            @Override
                            public void success(HttpUtil.Result rs) {

                                if(rs.success) {
                                    // The order status is queried only when the server accepts the
                                    // report.
                                    queryOrderStatus();
                                }
                            }

                            @Override
                            public void error(Throwable t) {

                                toast(R.string.orders_create_error);
                            }

                        });
                    }

                    // Consumption is requested whether or not the signature check passed, right
                    // after the report is submitted rather than after it returns.
                    IapSupport.consumeOwnedPurchase(this, inAppPurchaseData);
                    break;

                default:
                    break;
            }

            // Reached for every return code once the result intent is non-null.
            finish();
        }

    }

}
