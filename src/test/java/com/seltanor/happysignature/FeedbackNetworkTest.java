/*
 * Tests the feedback screen and the app's HTTP layer against the stub server. Feedback tests
 * register a new account and log it in by writing the cached consumer JSON. They then open the
 * screen and compare the ids in its list with the records the server returns for that account. The
 * network tests send requests through HttpUtil's Retrofit client to check the decoded response and
 * the toasts for sign and system errors. They also feed getResult hand-made envelopes to pin down
 * how it turns each kind of data into a string.
 */
package com.seltanor.happysignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.seltanor.happysignature.activity.AboutActivity;
import com.seltanor.happysignature.activity.FeedbackActivity;
import com.seltanor.happysignature.bean.FeedbackVo;
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.http.ConsumerHttp;
import com.seltanor.happysignature.http.FeedbackHttp;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.interceptor.ResponseDecryptInterceptor;
import com.seltanor.happysignature.utils.LoginUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;

/** Feedback and the network layer. */
public class FeedbackNetworkTest extends AppTestBase {

    private static List<FeedbackVo> items(ListView list) {
        List<FeedbackVo> items = new ArrayList<>();
        // Every adapter item is cast to FeedbackVo, so the list must hold only records.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((FeedbackVo) list.getAdapter().getItem(i));
        }
        return items;
    }

    private static ListView loadedList(Activity a) {
        ListView list = a.findViewById(R.id.feedback_listView);
        // The adapter is set both when the list request answers and when it fails; the offline
        // case below depends on that.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The records' ids, the greeting (id 0) left out. */
    private static List<Long> ids(List<FeedbackVo> records) {
        // Leaving out id 0 lets the screen's ids be compared directly with the server's records.
        return records.stream().map(FeedbackVo::getId).filter(id -> id != 0).collect(Collectors.toList());
    }

    /** Opens the screen and returns the ids of its records. */
    private static List<Long> shownIds() {
        return ids(items(loadedList(start(FeedbackActivity.class))));
    }

    private static List<FeedbackVo> serverRecords(long cid) throws Exception {
        // Asks for the account's records from id 0, that is, from the start. The data string is a
        // JSON array parsed into FeedbackVo.
        return JSONArray.parseArray(exec(HttpUtil.get(FeedbackHttp.class).list(Map.of("cid", cid, "id", 0))).data, FeedbackVo.class);
    }

    @Test
    public void feedbackSentShownAndKeptPerAccount() throws Exception {
        String accountA = newAccount();
        loginAs(accountA);
        FeedbackActivity a = start(FeedbackActivity.class);
        ListView list = loadedList(a);
        click(a, R.id.feedback_input_submit);
        // An empty input only shows a toast; nothing is sent.
        waitToast(R.string.feedback_input_empty);
        for (String message : new String[]{"留言一", "留言二"}) {
            type(a, R.id.feedback_input_message, message);
            click(a, R.id.feedback_input_submit);
            // The lambda captures the current message. It waits until that message is the last
            // row, so each sent message is appended at the end.
            waitFor(() -> message.equals(items(list).get(items(list).size() - 1).getContent()));
        }
        // The input is cleared after each send.
        assertEquals("", text(a, R.id.feedback_input_message));
        List<Long> idsA = ids(serverRecords(LoginUtil.getCidForLong(a)));
        // The server holds exactly the two sent records, and reopening the screen shows the same
        // ids in the same order.
        assertEquals(2, idsA.size());
        assertEquals(idsA, shownIds());

        // another account on the same phone sees its own conversation, with the support reply
        loginAs(exec(HttpUtil.get(ConsumerHttp.class).login(Map.of("phone", "13900000000", "password", "123456"))).data);
        List<FeedbackVo> seeded = serverRecords(1);
        // The seeded account's records include at least one whose type is not 1. Its screen shows
        // those ids, not account A's.
        assertTrue(seeded.stream().anyMatch(f -> f.getType() != 1));
        assertEquals(ids(seeded), shownIds());

        loginAs(accountA);
        // Logging back in as A shows A's records again, so what the phone keeps is split by
        // account.
        assertEquals(idsA, shownIds());

        // the list request fails: the stored records still show, and a message is still sent
        pointAt(server.baseUrl() + "down/");
        // Under the "down/" path every request gets a 404, so the list request fails. The screen
        // still shows A's records, and after pointing back a new message is still appended.
        FeedbackActivity offline = start(FeedbackActivity.class);
        ListView kept = loadedList(offline);
        assertEquals(idsA, ids(items(kept)));
        pointAt(server.baseUrl());
        type(offline, R.id.feedback_input_message, "留言三");
        click(offline, R.id.feedback_input_submit);
        waitFor(() -> "留言三".equals(items(kept).get(items(kept).size() - 1).getContent()));
    }

    @Test
    public void requestEncryptedAndResponseDecryptedThroughHttpUtil() throws Exception {
        // The body is read after the client's interceptors have run. A code of "0" and a data id
        // of 1 show that the login went through and its answer came back as plain JSON.
        JSONObject body = HttpUtil.get(ConsumerHttp.class).login(Map.of("phone", "13900000000", "password", "123456")).execute().body();
        assertEquals("0", body.getString("code"));
        assertEquals(1, body.getJSONObject("data").getLongValue("id"));
        OkHttpClient client = (OkHttpClient) HttpUtil.retrofit.callFactory();
        // A plain HTML page fetched with the same OkHttpClient still arrives unchanged.
        String page = client.newCall(new Request.Builder().url(Constants.BASE_URL + "client/document/privacy").build()).execute().body().string();
        assertTrue(page.startsWith("<!DOCTYPE html>"));
    }

    @Test
    public void signAndSystemErrorsOnlyToast() {
        // AboutActivity only serves as the host that submit shows its toasts on.
        Activity host = start(AboutActivity.class);
        boolean[] called = {false};
        HttpUtil.HttpCallBack callBack = new HttpUtil.HttpCallBack() {
            @Override
            public void success(HttpUtil.Result result) {
                called[0] = true;
            }

            @Override
            public void error(Throwable t) {
                called[0] = true;
            }
        };
        // This client keeps the decrypting interceptor but nothing else, so the login goes out
        // unsigned and HttpUtil shows the sign-error toast.
        OkHttpClient unsigned = new OkHttpClient.Builder().addInterceptor(new ResponseDecryptInterceptor()).build();
        HttpUtil.submit(host, HttpUtil.retrofit.newBuilder().client(unsigned).build().create(ConsumerHttp.class)
                .login(Map.of("phone", "13900000000", "password", "123456")), callBack);
        waitToast(R.string.alert_internet_sign_error);
        // A cid of "x" makes the save fail on the server, which HttpUtil turns into the
        // system-error toast.
        HttpUtil.submit(host, HttpUtil.get(FeedbackHttp.class).save(Map.of("cid", "x", "content", "y")), callBack);
        waitToast(R.string.alert_internet_system_error);
        // Neither success nor error runs for either failure; the only result is the toast.
        assertFalse(called[0]);
    }

    private static HttpUtil.Result result(String envelope) {
        return HttpUtil.getResult(JSON.parseObject(envelope));
    }

    @Test
    public void getResultEnvelopeRules() throws Exception {
        // A null body gives an unsuccessful result.
        assertFalse(HttpUtil.getResult(null).success);
        HttpUtil.Result list = result("{\"code\":\"0\",\"data\":[{\"a\":1}]}");
        assertTrue(list.success);
        assertEquals("[{\"a\":1}]", list.data);
        // An empty array as data becomes an empty string.
        assertEquals("", result("{\"code\":\"0\",\"data\":[]}").data);
        // A code other than "0" means no success, but the code and the data text are still kept.
        HttpUtil.Result object = result("{\"code\":\"1001\",\"data\":{\"a\":1}}");
        assertFalse(object.success);
        assertEquals("1001", object.code);
        assertEquals("{\"a\":1}", object.data);
        // Empty-string data gives null. An integer such as 7 becomes "7", while 12345678901, which
        // is beyond the int range, and 1.5 both give null.
        assertNull(result("{\"code\":\"0\",\"data\":\"\"}").data);
        assertEquals("7", result("{\"code\":\"0\",\"data\":7}").data);
        assertNull(result("{\"code\":\"0\",\"data\":12345678901}").data);
        assertNull(result("{\"code\":\"0\",\"data\":1.5}").data);
        // With type "sign", data is Base64 text of a gzip stream. getResult unpacks it, and the
        // empty array's brackets are dropped from the result, as the assertion shows.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write("{\"list\":[],\"name\":\"签名\"}".getBytes(StandardCharsets.UTF_8));
        }
        String packed = Base64.getEncoder().encodeToString(bytes.toByteArray());
        assertEquals("{\"list\":,\"name\":\"签名\"}", result("{\"code\":\"0\",\"type\":\"sign\",\"data\":\"" + packed + "\"}").data);
    }
}
