/*
 * Robolectric tests that drive the app's payment screens against the test server and then check
 * the intents, toasts and server-side order state that result. Static helpers reach the server
 * directly through the app's own Retrofit interfaces: they register and log in a fresh user,
 * create an order, mark it paid and read its pay state. The order code moves between screens
 * through the SpUtil key "key_orders_code", and the tests either read that key or write it
 * themselves. Some tests replace shared static state (HttpUtil.retrofit, Iap.client, the EventUtil
 * pay-result listener) and put the saved value back in a finally block, so later tests still get
 * the normal client and listener.
 */
package com.seltanor.happysignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.seltanor.happysignature.activity.LoginActivity;
import com.seltanor.happysignature.activity.OrdersListActivity;
import com.seltanor.happysignature.activity.PayActivity;
import com.seltanor.happysignature.activity.PayChannelActivity;
import com.seltanor.happysignature.activity.SignExampleViewActivity;
import com.seltanor.happysignature.activity.YgySignExampleViewActivity;
import com.seltanor.happysignature.activity.YgySignpPractiseActivity;
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.http.ConsumerHttp;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.OrdersHttp;
import com.seltanor.happysignature.http.PayHttp;
import com.seltanor.happysignature.utils.EventUtil;
import com.seltanor.happysignature.utils.SpUtil;
import com.seltanor.happysignature.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;
import retrofit2.Retrofit;

public class PayTest extends AppTestBase {

    /**
     * Runs the call synchronously and returns the parsed body. The IOException is rethrown
     * unchecked so that helpers and lambdas need not declare it. Retrofit gives a null body for a
     * non-2xx response, so callers that chain getString or getJSONObject would then throw a
     * NullPointerException.
     */
    static JSONObject call(Call<JSONObject> call) {
        try {
            return call.execute().body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JSONObject newUser() {
        Map<String, Object> p = new HashMap<>();
        // Pads nanoTime mod 10^9 to nine digits after "15", giving an 11-digit number, e.g.
        // ...000123456 becomes "15000123456". Each call therefore registers a different phone
        // number.
        p.put("phone", String.format("15%09d", System.nanoTime() % 1000000000L));
        p.put("password", "123456");
        JSONObject user = call(HttpUtil.get(ConsumerHttp.class).register(p)).getJSONObject("data");
        // Stores the registered user as the logged-in user, so the screens the test starts next
        // pass their login checks.
        loginAs(user.toJSONString());
        return user;
    }

    /**
     * Creates an order through the server and returns its code from "data". The fid is sent as a
     * string and the channel is fixed to "official".
     */
    static String order(JSONObject user, String type, int fid, String remark) {
        Map<String, Object> p = new HashMap<>();
        p.put("userId", user.getString("id"));
        p.put("type", type);
        p.put("fid", String.valueOf(fid));
        p.put("remark", remark);
        p.put("channel", "official");
        return call(HttpUtil.get(OrdersHttp.class).create(p)).getString("data");
    }

    /**
     * Posts the paid callback for the order, with total_fee in fen (6800 fen is ¥68.00). It fails
     * the test unless the server answers code "0".
     */
    static void markPaid(String code, long fen) {
        Map<String, Object> p = new HashMap<>();
        p.put("out_trade_no", code);
        p.put("total_fee", fen);
        assertEquals("0", call(HttpUtil.get(PayHttp.class).hwpaySuccess(p)).getString("code"));
    }

    /**
     * Returns the server's message for the order, e.g. "订单尚未支付" while it is unpaid.
     */
    static String payState(JSONObject user, String code) {
        Map<String, Object> p = new HashMap<>();
        p.put("userId", user.getString("id"));
        p.put("code", code);
        return call(HttpUtil.get(OrdersHttp.class).getPayState(p)).getString("data");
    }

    static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /**
     * Builds the same extras that PayChannelActivity forwards. A null code leaves PayActivity
     * without an existing order.
     */
    private static Intent payIntent(String code) {
        return intent(PayActivity.class).putExtra("price", "68")
                .putExtra("title", "大师签名 - 张三").putExtra("subtitle", "商务签名").putExtra("fid", 1)
                .putExtra("ordersType", "1").putExtra("remark", "张三").putExtra("code", code);
    }

    /**
     * Writes UMENG_CHANNEL into the app's meta-data inside Robolectric's package manager, which is
     * where the app reads its install channel. The value stays set for the rest of the test.
     */
    private static void channel(String name) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putString("UMENG_CHANNEL", name);
    }

    /**
     * Sends WeChat's success callback (errCode 0) straight to the entry activity.
     */
    private static void wxOk(WXPayEntryActivity wx) {
        PayResp resp = new PayResp();
        resp.errCode = 0;
        wx.onResp(resp);
    }

    private static Intent awaitStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // A lambda cannot assign a local variable, so the one-element array carries the started
        // intent out of the polling condition.
        waitFor(() -> (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    // Master signature → PayChannelActivity → PayActivity → WeChat PayReq → paid → practise screen.
    @Test
    public void masterSignaturePaidThroughWeChatOpensPractise() throws Exception {
        newUser();
        YgySignExampleViewActivity ygy = start(intent(YgySignExampleViewActivity.class).putExtra("typeId", 1),
                YgySignExampleViewActivity.class);
        // The type loads asynchronously, and pay() needs it before it can build the pay info.
        waitFor(() -> ((TextView) ygy.findViewById(R.id.ygysign_pay_type)).getText().length() > 0);
        ((EditText) ygy.findViewById(R.id.ygysign_pay_name)).setText("张三");
        ygy.pay();
        // nextStarted(ygy) is the intent that pay() launched.
        PayChannelActivity channel = start(nextStarted(ygy), PayChannelActivity.class);
        Intent toPay = nextStarted(channel);
        // The channel screen forwards to PayActivity and finishes itself.
        assertTrue(channel.isFinishing());
        assertEquals(PayActivity.class.getName(), toPay.getComponent().getClassName());
        PayActivity pay = start(toPay, PayActivity.class);
        String shown = texts(pay.getWindow().getDecorView());
        // Checks that the title, subtitle and price are shown, with the price "68" formatted to
        // two decimals on both the summary and the button.
        assertTrue(shown, shown.contains("大师签名 - 张三 | 商务签名 | ¥ | 68.00") && shown.contains("确认支付 ¥68.00"));

        List<Object> sent = new ArrayList<>();
        // Swaps the private msgApi field for a dynamic proxy. The proxy delegates every call to
        // the real IWXAPI and records the PayReq and the result of each sendReq.
        Field api = PayActivity.class.getDeclaredField("msgApi");
        api.setAccessible(true);
        IWXAPI real = (IWXAPI) api.get(pay);
        api.set(pay, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, a) -> {
            Object r = m.invoke(real, a);
            if (m.getName().equals("sendReq")) {
                sent.add(a[0]);
                sent.add(r);
            }
            return r;
        }));
        ((CheckBox) pay.findViewById(R.id.pay_style_wxpay)).setChecked(true);
        tap(pay.findViewById(R.id.pay_submit));
        waitFor(() -> !sent.isEmpty());
        // The order is created when the submit button is tapped, and its code is then read from
        // SpUtil.
        String code = SpUtil.getInstance(pay).read("key_orders_code");
        PayReq req = (PayReq) sent.get(0);
        // The test server's prepay id is "wx" followed by the order code, so this ties the request
        // to the order that was just created.
        assertEquals("wx" + code, req.prepayId);
        assertEquals(Constants.WX_APPID, req.appId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertTrue(req.checkArgs());
        // In the test host the real SDK's sendReq returns false; the flow is then finished by hand
        // through the entry activity.
        assertEquals(false, sent.get(1));

        // The order is marked paid before the callback, so the status query that follows finds it
        // paid.
        markPaid(code, 6800);
        WXPayEntryActivity wx = start(WXPayEntryActivity.class);
        wxOk(wx);
        // A successful payment makes the master signature screen open the practise screen. Its
        // image URL ends in sign-<code>.png.
        Intent practise = awaitStarted(ygy);
        assertEquals(YgySignpPractiseActivity.class.getName(), practise.getComponent().getClassName());
        assertTrue(practise.getStringExtra("imgUrl").endsWith("files/sign-" + code + ".png"));
        assertTrue(pay.isFinishing() && wx.isFinishing() && ygy.isFinishing());
    }

    // Alipay gets the signed order from the server and the real SDK's answer (unpaid in the host) is shown.
    @Test
    public void alipayShowsTheSdkAnswerAndLeavesOrderUnpaid() {
        JSONObject user = newUser();
        String code = order(user, "1", 1, "张三");
        PayActivity pay = start(payIntent(code), PayActivity.class);
        // Alipay is the preselected payment choice.
        assertTrue(((CheckBox) pay.findViewById(R.id.pay_style_alipay)).isChecked());
        tap(pay.findViewById(R.id.pay_submit));
        // The order code is stored as soon as the button is tapped, before the SDK answers.
        assertEquals(code, SpUtil.getInstance(pay).read("key_orders_code"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the text of the SDK's answer, the screen stays open and the order
        // remains unpaid.
        assertEquals("重复请求", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertEquals("订单尚未支付", payState(user, code));
    }

    // Payment choice is exclusive and always one; login required; create and sign-info failures are told.
    @Test
    public void payScreenRules() {
        // No user is logged in here, so the submit below has to go to login.
        PayActivity pay = start(payIntent(null), PayActivity.class);
        CheckBox ali = pay.findViewById(R.id.pay_style_alipay);
        CheckBox wx = pay.findViewById(R.id.pay_style_wxpay);
        wx.setChecked(true);
        // Checking WeChat unchecks Alipay.
        assertFalse(ali.isChecked());
        wx.setChecked(false);
        // Unchecking the only checked choice leaves it checked, so exactly one payment choice
        // stays selected.
        assertTrue(wx.isChecked());
        tap(pay.findViewById(R.id.pay_submit));
        assertEquals(LoginActivity.class.getName(), nextStarted(pay).getComponent().getClassName());

        JSONObject user = newUser();
        // An empty remark makes the server refuse to create the order, and the screen shows
        // orders_create_error.
        PayActivity blank = start(payIntent(null).putExtra("remark", ""), PayActivity.class);
        tap(blank.findViewById(R.id.pay_submit));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(blank.getString(R.string.orders_create_error), ShadowToast.getTextOfLatestToast());

        // A code that is already paid makes the WeChat sign-info request fail, and that failure is
        // shown as a toast.
        String code = order(user, "1", 1, "张三");
        markPaid(code, 6800);
        PayActivity paid = start(payIntent(code), PayActivity.class);
        ((CheckBox) paid.findViewById(R.id.pay_style_wxpay)).setChecked(true);
        tap(paid.findViewById(R.id.pay_submit));
        waitFor(() -> "调起失败,请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    // On the hw channel the order is created on the server, then the IAP stand-in takes no payment.
    @Test
    public void hwChannelCreatesOrderButIapAnswersUnpaid() {
        // The meta-data says "HW", but the server records the order channel as "hw".
        channel("HW");
        JSONObject user = newUser();
        Bundle info = new Bundle();
        info.putInt("fid", 1);
        info.putString("ordersType", "2");
        info.putString("remark", "李四");
        info.putString("price", "99");
        info.putString("hwProductID", Constants.HW_PRODUCT_DESIGN_SIGN);
        List<String> bodies = new ArrayList<>();
        Retrofit saved = HttpUtil.retrofit;
        OkHttpClient.Builder plain = ((OkHttpClient) saved.callFactory()).newBuilder();
        // Inserted at index 0 so that each request body is read before any other interceptor runs.
        // The Retrofit instance built from this client is used only while the screen starts, and
        // is put back in the finally block.
        plain.interceptors().add(0, chain -> {
            okio.Buffer body = new okio.Buffer();
            chain.request().body().writeTo(body);
            bodies.add(body.readUtf8());
            return chain.proceed(chain.request());
        });
        HttpUtil.retrofit = saved.newBuilder().client(plain.build()).build();
        PayChannelActivity pc;
        try {
            pc = start(intent(PayChannelActivity.class).putExtra("payInfo", info), PayChannelActivity.class);
            // The code appears in SpUtil once the order has been created on the server.
            waitFor(() -> SpUtil.getInstance(pc).read("key_orders_code") != null);
        } finally {
            HttpUtil.retrofit = saved;
        }
        // The first request is the order creation, and it carries the price as the string "99".
        assertTrue(bodies.get(0).contains("\"price\":\"99\""));
        String code = SpUtil.getInstance(pc).read("key_orders_code");
        // No checkout was started for a result, so no payment took place.
        assertNull(shadowOf(pc).getNextStartedActivityForResult());
        Map<String, Object> p = new HashMap<>();
        p.put("userId", user.getString("id"));
        p.put("page", "1");
        // The user is new, so the first order on page 1 is the one just created.
        JSONObject o = call(HttpUtil.get(OrdersHttp.class).list(p)).getJSONArray("data").getJSONObject(0);
        assertEquals(code, o.getString("code"));
        assertEquals("hw", o.getString("channel"));
        assertEquals("订单尚未支付", payState(user, code));
    }

    // A checkout that reports success with a purchase not signed by HUAWEI's key is not accepted.
    @Test
    public void hwPurchaseWithoutValidSignatureIsNotAccepted() throws Exception {
        IapClient unpaid = Iap.client;
        // Replaces the shared IAP client. The checkout intent has action stub.CHECKOUT, and the
        // purchase data and signature come from the result intent's "data" and "sign" extras. The
        // original client is restored in finally.
        Iap.client = new IapClient() {
            public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
                return Task.success(new PurchaseIntentResult(new Status(0, "", new Intent("stub.CHECKOUT"))));
            }
            public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent d) {
                return new PurchaseResultInfo(0, d.getStringExtra("data"), d.getStringExtra("sign"), "SHA256WithRSA");
            }
            public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
                return Task.success(new ConsumeOwnedPurchaseResult());
            }
            public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
                return Task.success(new OwnedPurchasesResult(new ArrayList<>(), new ArrayList<>()));
            }
        };
        try {
            channel("hw");
            JSONObject user = newUser();
            String code = order(user, "2", 1, "李四");
            Bundle info = new Bundle();
            info.putString("code", code);
            info.putString("hwProductID", Constants.HW_PRODUCT_DESIGN_SIGN);
            PayChannelActivity pc = start(intent(PayChannelActivity.class)
                    .putExtra("payInfo", info), PayChannelActivity.class);
            ShadowActivity.IntentForResult checkout = shadowOf(pc).getNextStartedActivityForResult();
            assertEquals("stub.CHECKOUT", checkout.intent.getAction());
            // The purchase names the order code as developerPayload, with the price in fen (9900).
            String data = "{\"developerPayload\":\"" + code + "\",\"price\":9900,\"applicationId\":1,\"orderId\":\"hw1\","
                    + "\"purchaseTime\":1,\"purchaseToken\":\"t1\",\"purchaseState\":0}";
            // Returns RESULT_OK together with a signature that does not verify against the
            // purchase data.
            shadowOf(pc).receiveResult(checkout.intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", data).putExtra("sign", "c2lnbmVkIGJ5IG5vYm9keQ=="));
            assertTrue(pc.isFinishing());
            // Gives any server update started by the result time to land before the state is read.
            Thread.sleep(500);
            assertEquals("订单尚未支付", payState(user, code));
        } finally {
            Iap.client = unpaid;
        }
    }

    // A paid custom order goes from the WeChat result to the orders list.
    @Test
    public void paidCustomOrderOpensOrdersList() {
        JSONObject user = newUser();
        String code = order(user, "2", 1, "李四");
        markPaid(code, 9900);
        // Writes the order code where the payment screens leave it, because this test skips those
        // screens.
        SpUtil.getInstance(RuntimeEnvironment.getApplication()).write("key_orders_code", code);
        SignExampleViewActivity example = start(SignExampleViewActivity.class);
        WXPayEntryActivity wx = start(WXPayEntryActivity.class);
        wxOk(wx);
        // For a custom order, the result callback opens the orders list from the example screen.
        assertEquals(OrdersListActivity.class.getName(), awaitStarted(example).getComponent().getClassName());
        assertTrue(wx.isFinishing());
    }

    // queryOrderStatus: an unpaid order is asked 6 times (5 retries), then the server's message is shown.
    @Test
    public void unpaidOrderIsQueriedSixTimesThenReported() {
        JSONObject user = newUser();
        String code = order(user, "1", 1, "张三");
        SpUtil.getInstance(RuntimeEnvironment.getApplication()).write("key_orders_code", code);
        AtomicInteger queries = new AtomicInteger();
        Retrofit saved = HttpUtil.retrofit;
        OkHttpClient client = ((OkHttpClient) saved.callFactory()).newBuilder().addInterceptor(chain -> {
            // Counts only the pay-state requests; every other request passes through uncounted.
            if (chain.request().url().encodedPath().endsWith("client/orders/paystate")) {
                queries.incrementAndGet();
            }
            return chain.proceed(chain.request());
        }).build();
        HttpUtil.retrofit = saved.newBuilder().client(client).build();
        // The current listener is saved so that the finally block can restore it after this test
        // replaces it.
        EventUtil.PayResultEvent before = EventUtil.getInstance().payResultEvent;
        List<Object> results = new ArrayList<>();
        EventUtil.getInstance().setPayResultEvent((ok, vo) -> {
            results.add(ok);
            results.add(vo);
        });
        try {
            WXPayEntryActivity wx = start(WXPayEntryActivity.class);
            wxOk(wx);
            waitFor(wx::isFinishing);
            // One first query plus five retries gives six queries, after which the server's
            // message is shown.
            assertEquals(6, queries.get());
            assertEquals("订单尚未支付", ShadowToast.getTextOfLatestToast());
            // The listener is told that the payment failed, with no order object.
            assertEquals(false, results.get(0));
            assertNull(results.get(1));
        } finally {
            HttpUtil.retrofit = saved;
            EventUtil.getInstance().setPayResultEvent(before);
        }
    }

    // WXPayEntryActivity: a cancelled payment is told without a query; a query that cannot reach the server is told.
    @Test
    public void wxCancelOrUnreachableServerEndsWithMessage() {
        newUser();
        WXPayEntryActivity cancelled = start(WXPayEntryActivity.class);
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled payment shows wxpay_error and finishes without querying the server.
        cancelled.onResp(resp);
        assertTrue(cancelled.isFinishing());
        assertEquals(cancelled.getString(R.string.wxpay_error), ShadowToast.getTextOfLatestToast());

        Retrofit saved = HttpUtil.retrofit;
        // Nothing listens on port 1 of the loopback address, so the query fails to connect and the
        // fallback message is shown.
        HttpUtil.retrofit = saved.newBuilder().baseUrl("http://127.0.0.1:1/").build();
        try {
            WXPayEntryActivity wx = start(WXPayEntryActivity.class);
            wxOk(wx);
            waitFor(wx::isFinishing);
            assertEquals("订单结果查询失败，请到我的订单中查看支付情况！", ShadowToast.getTextOfLatestToast());
        } finally {
            HttpUtil.retrofit = saved;
        }
    }
}
