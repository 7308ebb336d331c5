/*
 * Shows a payment sheet for one item described by intent extras, lets the user pick Alipay or
 * WeChat Pay, and starts the payment. On submit, an empty order code sends the flow through
 * createOrders, which creates the order on the server and uses the code it returns; a code already
 * present goes straight to invokePay. Both paths store the order code under "key_orders_code" and
 * then ask the server for signing data for the chosen channel. WeChat data becomes a PayReq sent
 * through msgApi, while Alipay data goes to PayTask on a worker thread whose result comes back
 * through mHandler. The page closes when the close-pay event fires with true.
 */
package com.seltanor.happysignature.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.seltanor.happysignature.R;
import com.seltanor.happysignature.base.BaseActivity;
import com.seltanor.happysignature.bean.AlipayPayResult;
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.OrdersHttp;
import com.seltanor.happysignature.utils.EventUtil;
import com.seltanor.happysignature.utils.LogUtil;
import com.seltanor.happysignature.utils.LoginUtil;
import com.seltanor.happysignature.utils.MyStringUtil;
import com.seltanor.happysignature.utils.NumberUtil;
import com.seltanor.happysignature.utils.SpUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 支付
 */
@ContentView(R.layout.activity_pay)
public class PayActivity extends BaseActivity {

    /**
     * The two checkboxes act as a radio pair: their listeners in init keep exactly one of them
     * checked and mirror the choice into payType.
     */
    @ViewInject(R.id.pay_style_alipay)      //支付宝
    private CheckBox pay_style_alipay;
    @ViewInject(R.id.pay_style_wxpay)       //微信
    private CheckBox pay_style_wxpay;
    @ViewInject(R.id.pay_title)
    private TextView pay_title;
    @ViewInject(R.id.pay_subtitle)
    private TextView pay_subtitle;
    @ViewInject(R.id.pay_price)
    private TextView pay_price;
    @ViewInject(R.id.pay_submit)
    private Button pay_submit;

    private int fid;
    private String ordersType;
    private String remark;
    /**
     * Order code from the intent; when it is null or empty, paySubmit creates an order first
     * instead of paying an existing one.
     */
    private String code;
    private String alipay = "alipay";
    private String wxpay = "wxpay";
    /**
     * payType only ever holds the alipay or wxpay field itself, which is why the == comparisons in
     * invokePay and createOrders match; it starts as Alipay.
     */
    private String payType = alipay;

    //华为支付
    private static final int HW_PAY_INTENT = 3002;

    //支付宝
    private static final int SDK_PAY_FLAG = 1;
    //微信
    private IWXAPI msgApi;


    /**
     * init fills the views and wires the checkboxes, initPayInfo prepares the WeChat API used
     * later by wxpay, and registerEvent lets another screen close this one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        init();

        initPayInfo();

        registerEvent();

    }

    public void init() {

        if (getIntent() != null) {
            // The price extra is turned into a double by NumberUtil and formatted with two
            // decimals, so a value of 12.5 shows as 12.50; the submit button repeats the same
            // amount.
            pay_price.setText(new DecimalFormat("0.00").format( NumberUtil.getDoubleValue(getIntent().getStringExtra("price"))));
            pay_title.setText(getIntent().getStringExtra("title"));
            pay_subtitle.setText(getIntent().getStringExtra("subtitle"));
            // fid falls back to 0 when the extra is missing, and createOrders sends it as the
            // string "0".
            fid = getIntent().getIntExtra("fid", 0);
            ordersType = getIntent().getStringExtra("ordersType");
            remark = getIntent().getStringExtra("remark");
            code = getIntent().getStringExtra("code");
            pay_submit.setText("确认支付 ¥" + new DecimalFormat("0.00").format(NumberUtil.getDoubleValue(getIntent().getStringExtra("price"))));
        }


        // Unchecking the box that is currently selected checks it again, so a tap on the active
        // option cannot leave both boxes empty.
        pay_style_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // payType is set before the other box is unchecked: that uncheck fires the
                    // other listener, which then finds a payType that is not its own and leaves
                    // its box off.
                    payType = alipay;
                    pay_style_wxpay.setChecked(false);
                } else {

                    if (payType.equals(alipay)) {
                        pay_style_alipay.setChecked(true);
                    }
                }
            }
        });

        // Mirror of the Alipay listener; for example, checking WeChat sets payType to wxpay,
        // unchecks Alipay, and Alipay's listener then sees wxpay and does not re-check itself.
        pay_style_wxpay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    payType = wxpay;
                    pay_style_alipay.setChecked(false);
                } else {

                    if (payType.equals(wxpay)) {
                        pay_style_wxpay.setChecked(true);
                    }
                }
            }
    });


    }

    @Event(value = R.id.pay_close)
    private void close(View v) {

        finish();
    }

    @Event(value = R.id.pay_submit)
    private void paySubmit(View v) {

        // isEmpty treats both a missing and an empty code as "no order yet".
        if(StringUtils.isEmpty(code)) {
            createOrders();
        }else {
            invokePay();
        }
    }

    /**
     * 初始化支付
     */
    public void initPayInfo() {

        // The same app ID is used to create and register the API; wxpay later sends its PayReq
        // through this instance.
        msgApi = WXAPIFactory.createWXAPI(this, Constants.WX_APPID);
        msgApi.registerApp(Constants.WX_APPID);
    }

    /**
     * 对已有订单调起支付
     */
    public void invokePay() {

        //是否登录
        if(LoginUtil.isNotLogin(this)) {
            // When not logged in, the login screen opens and nothing is paid; the user has to tap
            // submit again afterwards.
            forward(LoginActivity.class);
            return;
        }

        if(StringUtils.isEmpty(payType)) {
            toast("请选择支付方式");
            return;
        }

        // Saved under the same key that PayChannelActivity.hwPay writes, before any channel
        // request starts.
        SpUtil.getInstance(currActivity).write("key_orders_code", code);

        if(payType == wxpay) { //微信
            wxpay(code);
        } else { //支付宝
            alipay(code);
        }

    }


    /**
     * 创建订单
     */
    public void createOrders() {

        //是否登录
        if(LoginUtil.isNotLogin(this)) {
            forward(LoginActivity.class);
            return;
        }

        if(StringUtils.isEmpty(payType)) {
            toast("请选择支付方式");
            return;
        }

        Map<String, Object> map = new HashMap<String, Object>();

        // The server receives fid, user, type, remark, optional price and channel as request
        // fields.
        map.put("fid", String.valueOf(fid));
        map.put("userId", LoginUtil.getCidForString(this));
        map.put("type", ordersType);
        map.put("remark", MyStringUtil.getValue(remark));

        // Price is sent only when the extra is present and not empty; otherwise the request has no
        // price field.
        if(StringUtils.isNotEmpty(getIntent().getStringExtra("price"))) {
            map.put("price", getIntent().getStringExtra("price"));
        }

        try {

            // Channel comes from the UMENG_CHANNEL manifest meta-data, lower-cased; if the package
            // lookup fails, the exception is only printed and the order is created without a
            // channel.
            map.put("channel", getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL").toLowerCase());

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        HttpUtil.submit(this, HttpUtil.get(OrdersHttp.class).create(map), new HttpUtil.HttpCallBack() {

            @Override
            public void success(HttpUtil.Result rs) {

               if(rs.success) {

                   // rs.data is the new order code; it is saved before the chosen channel's
                   // payment starts, just as invokePay does with an existing code.
                   SpUtil.getInstance(currActivity).write("key_orders_code", rs.data);

                   if(payType == wxpay) { //微信
                       wxpay(rs.data);
                   } else { //支付宝
                       alipay(rs.data);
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
     * 微信支付
     */
    public void wxpay(String orderCode) {

        // The progress dialog is closed in both the success and error callbacks.
        showDialogs(R.string.orders_invoke_pay);

        Map<String, Object> map = new HashMap<String, Object>();

        map.put("userId", LoginUtil.getCidForString(this));
        map.put("code", orderCode);

        HttpUtil.submit(this, HttpUtil.get(OrdersHttp.class).getWxpaySignInfo(map), new HttpUtil.HttpCallBack() {

            @Override
            public void success(HttpUtil.Result rs) {

                closeDialog();

               if(rs.success) {

                   LogUtil.w(rs.data);

                   PayReq req = new PayReq();

                   // The server's JSON uses lower-case keys such as "partnerid" and "noncestr";
                   // each maps to one PayReq field.
                   JSONObject kv = JSON.parseObject(rs.data);
                   req.appId = kv.getString("appid");
                   req.partnerId = kv.getString("partnerid");
                   req.packageValue = kv.getString("package");
                   req.prepayId = kv.getString("prepayid");
                   req.nonceStr = kv.getString("noncestr");
                   req.timeStamp = kv.getString("timestamp");
                   req.sign = kv.getString("sign");

                   // This only hands the request to WeChat; no payment result comes back to this
                   // method.
                   msgApi.sendReq(req);

               } else {
                   toast("调起失败,请稍候重试");
               }
            }

            @Override
            public void error(Throwable t) {

                closeDialog();
                toast("调起失败,请稍候重试");
            }

        });

    }

    /**
     * 支付宝支付
     */
    public void alipay(String orderCode){

        // The dialog is closed only in the error callback below.
        showDialogs(R.string.orders_invoke_pay);

        Map<String, Object> map = new HashMap<String, Object>();

        map.put("userId", LoginUtil.getCidForString(this));
        map.put("code", orderCode);

        HttpUtil.submit(this, HttpUtil.get(OrdersHttp.class).getAlipaySignInfo(map), new HttpUtil.HttpCallBack() {

            @Override
            public void success(final HttpUtil.Result rs) {

                if(rs.success) {

                    // PayTask.payV2 blocks until the Alipay flow ends, so it runs on its own
                    // thread and posts its result map to mHandler under SDK_PAY_FLAG.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {

                            PayTask alipay = new PayTask(currActivity);
                            // rs.data is passed unchanged as the Alipay order string; the true
                            // argument asks the SDK to show its loading view.
                            Map<String, String> result = alipay.payV2(rs.data, true);

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }

            @Override
            public void error(Throwable t) {

                closeDialog();
                toast("调起失败,请稍候重试");
            }

        });

    }


    /**
     * Created during field initialisation on the main thread, so handleMessage runs there, which
     * allows toast and queryOrderStatus.
     */
    Handler mHandler = new Handler() {

        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case SDK_PAY_FLAG:

                    // msg.obj is the map that payV2 returned on the worker thread.
                    AlipayPayResult payResult = new AlipayPayResult((Map<String, String>) msg.obj);

                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();
                    // Only a status equal to 9000 leads to queryOrderStatus; any other status,
                    // including a missing one, shows the memo text from the result.
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {

                        queryOrderStatus();

                    } else {

                        toast(payResult.getMemo());
                    }

                    break;

                default:
                    break;
            }

        }

    };



    public void registerEvent() {

        // Only a true flag closes the page; false leaves it open.
        EventUtil.getInstance().setClosePayActivityEvent(new EventUtil.ClosePayActivityEvent() {

            @Override
            public void result(boolean isRefresh) {

                if (isRefresh) {
                    currActivity.finish();
                }
            }
        });

    }

}
