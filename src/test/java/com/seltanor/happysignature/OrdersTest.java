/*
 * Exercises OrdersListActivity, the rows OrdersListAdapter renders, and the screens those rows
 * open: pay channel, image viewer, practice and video player. Orders are created on the test
 * server with PayTest's helpers: newUser, then order, then markPaid, with YgySignHttp.create
 * producing a signature image. The list is then opened and read through its RecyclerView. The tall
 * screen qualifier lets every row lay out, so findViewHolderForAdapterPosition finds a holder.
 * Paging, reuse of one holder across every order state, and image and video caching and saving are
 * checked too. A loopback server that sends half a body shows the video screen stays responsive
 * while a download is incomplete.
 */
package com.seltanor.happysignature;

import static com.seltanor.happysignature.PayTest.call;
import static com.seltanor.happysignature.PayTest.intent;
import static com.seltanor.happysignature.PayTest.markPaid;
import static com.seltanor.happysignature.PayTest.newUser;
import static com.seltanor.happysignature.PayTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.seltanor.happysignature.activity.CommonImageShowActivity;
import com.seltanor.happysignature.activity.CommonVideoActivity;
import com.seltanor.happysignature.activity.LoginActivity;
import com.seltanor.happysignature.activity.OrdersListActivity;
import com.seltanor.happysignature.activity.PayActivity;
import com.seltanor.happysignature.activity.PayChannelActivity;
import com.seltanor.happysignature.activity.YgySignpPractiseActivity;
import com.seltanor.happysignature.adapter.OrdersListAdapter;
import com.seltanor.happysignature.bean.OrdersVo;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.YgySignHttp;
import com.seltanor.happysignature.utils.EventUtil;
import com.seltanor.happysignature.utils.FileUtils;
import com.seltanor.happysignature.utils.LoginUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w360dp-h1600dp")
public class OrdersTest extends AppTestBase {

    /**
     * The loading dialog closing marks the first page's arrival. rows is the expected size of that
     * first page.
     */
    private static OrdersListActivity open(int rows) {
        OrdersListActivity list = start(OrdersListActivity.class);
        waitFor(() -> !list.dialog.isShowing());
        assertEquals(rows, adapter(list).getItemCount());
        return list;
    }

    private static RecyclerView.Adapter<?> adapter(OrdersListActivity list) {
        return ((RecyclerView) list.findViewById(R.id.orders_listview)).getAdapter();
    }

    /**
     * Positions follow the list's order, which in these tests is newest first: the order created
     * last is at position 0.
     */
    private static View row(OrdersListActivity list, int position) {
        return ((RecyclerView) list.findViewById(R.id.orders_listview)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Robolectric records the launch instead of running it. The pressed view must start an
     * activity, or nextStarted has nothing to return.
     */
    private static Intent click(OrdersListActivity list, View row, int id) {
        row.findViewById(id).performClick();
        return nextStarted(list);
    }

    /**
     * Files are served by the test server under its files/ path.
     */
    private static String files(String name) {
        return server.baseUrl() + "files/" + name;
    }

    // The user's orders by state and type, and what each row offers.
    @Test
    public void ordersShowStateAndOfferPayViewPractiseDownloadPlayCopy() {
        // Three orders for a new user: an unpaid type-1 order with fid 1, a paid type-1 order with
        // fid 2, and a paid type-2 order. The rows below expect them at 68, 38 and 99.
        JSONObject user = newUser();
        String unpaid = order(user, "1", 1, "张三");
        String master = order(user, "1", 2, "王五");
        // markPaid amounts show in the rows divided by 100: 3800 appears as 38 and 9900 as 99.
        markPaid(master, 3800);
        Map<String, Object> p = new HashMap<>();
        p.put("code", master);
        // The returned data is the signature image URL. The view and practise intents for this
        // order must carry it.
        String signUrl = call(HttpUtil.get(YgySignHttp.class).create(p)).getString("data");
        String custom = order(user, "2", 1, "李四");
        markPaid(custom, 9900);
        OrdersListActivity list = open(3);
        // a failed sign payment asks for no signature
        EventUtil.getInstance().signPayResultEvent.result(false, null);
        assertFalse(list.dialog.isShowing());

        View c = row(list, 0);
        // texts joins a view's texts with " | ". The custom row shows title, state, signer, price
        // and then the order code.
        assertTrue(texts(c), texts(c).startsWith("定制签名 - 商务定制签名 | 已完成 | 所签姓名： | 李四 | ¥ | 99 | 订单号： | " + custom));
        // A finished custom order offers the three downloads but neither pay nor view.
        assertTrue(shown(c, R.id.orders_item_download_img) && shown(c, R.id.orders_item_download_png) && shown(c, R.id.orders_item_download_video));
        assertFalse(shown(c, R.id.orders_item_pay) || shown(c, R.id.orders_item_toview));
        View m = row(list, 1);
        assertTrue(texts(m), texts(m).startsWith("大师签名 - 艺术签名 | 已完成 | 所签姓名： | 王五 | ¥ | 38"));
        // A finished type-1 order offers view and practise but no download or pay.
        assertTrue(shown(m, R.id.orders_item_toview) && shown(m, R.id.orders_item_practise));
        assertFalse(shown(m, R.id.orders_item_download_img) || shown(m, R.id.orders_item_pay));
        View u = row(list, 2);
        assertTrue(texts(u), texts(u).startsWith("大师签名 - 商务签名 | 未支付 | 所签姓名： | 张三 | ¥ | 68"));
        // An unpaid order shows the pay button and its unpaid notice, and nothing to view.
        assertTrue(shown(u, R.id.orders_item_pay) && shown(u, R.id.orders_item_wzf_alert));
        assertFalse(shown(u, R.id.orders_item_toview) || shown(u, R.id.orders_item_practise));

        // Pay passes a payInfo bundle carrying the order code. PayChannelActivity is started by
        // hand with it, because only the intent was recorded.
        Bundle info = click(list, u, R.id.orders_item_pay).getBundleExtra("payInfo");
        assertEquals(unpaid, info.getString("code"));
        PayChannelActivity channel = start(new Intent(list, PayChannelActivity.class).putExtra("payInfo", info), PayChannelActivity.class);
        Intent pay = nextStarted(channel);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(unpaid, pay.getStringExtra("code"));
        // The price reaches PayActivity as the string "68.0", not "68".
        assertEquals("68.0", pay.getStringExtra("price"));

        Intent view = click(list, m, R.id.orders_item_toview);
        assertEquals(CommonImageShowActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(signUrl, view.getStringExtra("image"));
        // The viewer's name is the title prefix and the signer joined by "-".
        assertEquals("大师签名-王五", view.getStringExtra("name"));
        Intent practise = click(list, m, R.id.orders_item_practise);
        assertEquals(YgySignpPractiseActivity.class.getName(), practise.getComponent().getClassName());
        assertEquals(signUrl, practise.getStringExtra("imgUrl"));

        assertEquals(files("sample.png"), click(list, c, R.id.orders_item_download_img).getStringExtra("image"));
        Intent png = click(list, c, R.id.orders_item_download_png);
        // bgColor carries a colour resource id, not a colour value;
        // imageShownOnItsBackgroundAndSaved shows it drawn as white.
        assertEquals(R.color.white, png.getIntExtra("bgColor", 0));
        Intent video = click(list, c, R.id.orders_item_download_video);
        assertEquals(CommonVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(files("sample.mp4"), video.getStringExtra("url"));

        // Copy puts the order code on the clipboard and confirms with a toast.
        c.findViewById(R.id.orders_item_copy).performClick();
        ClipboardManager clip = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(custom, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(list.getString(R.string.alert_copy_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * autoLoadMore reports whether a load was started. The looper is idled before and after the
     * dialog wait so the request goes out and the adapter update lands before rows are counted.
     */
    private static boolean loadMore(OrdersListActivity list) {
        boolean accepted = ((SmartRefreshLayout) list.findViewById(R.id.orders_refresh_view)).autoLoadMore();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> !list.dialog.isShowing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return accepted;
    }

    // Pages of 20: more is loaded until a page comes back empty; a first page under 20 or none stops at once.
    @Test
    public void listPagesBy20AndStopsLoadingMore() {
        JSONObject user = newUser();
        // 25 orders should come back as a page of 20, then a page of 5, then an empty page.
        for (int i = 0; i < 25; i++) {
            order(user, "1", 1, "张三");
        }
        OrdersListActivity list = open(20);
        // Loading more takes the list from 20 to 25 rows. A short page of 5 does not stop paging;
        // the next load is still accepted, returns nothing, and only then is loading more refused.
        assertTrue(loadMore(list));
        assertEquals(25, adapter(list).getItemCount());
        assertTrue(loadMore(list));
        assertEquals(25, adapter(list).getItemCount());
        assertFalse(loadMore(list));

        JSONObject few = newUser();
        // A first page of one row, under 20, refuses loading more at once, and the empty view
        // stays hidden because a row exists.
        order(few, "2", 2, "王五");
        OrdersListActivity short1 = open(1);
        assertFalse(loadMore(short1));
        assertFalse(shown(short1.getWindow().getDecorView(), R.id.empty));

        // Each newUser call makes a new account, so this third list has no orders and shows the
        // empty view.
        newUser();
        OrdersListActivity none = open(0);
        assertTrue(shown(none.getWindow().getDecorView(), R.id.empty));
        assertFalse(loadMore(none));
    }

    // Rows recycled between orders show only their own buttons; a custom order in work, a failed payment; pay needs login.
    @Test
    public void rowsRenderEveryStateAndRecycleCleanly() {
        newUser();
        // The server list is empty; the activity serves only as a context for an adapter fed with
        // local orders.
        OrdersListActivity list = open(0);
        List<OrdersVo> orders = new ArrayList<>();
        for (String o : new String[]{
                "{type:'2',state:'1',soState:1,title:'商务定制签名',remark:'李四',price:99,code:'a',createDate:1}",
                "{type:'1',state:'0',title:'商务签名',remark:'张三',price:68,code:'b',fid:1,createDate:1}",
                "{type:'2',state:'1',soState:0,title:'商务定制签名',remark:'李四',price:99,code:'c',createDate:1}",
                "{type:'1',state:'2',title:'商务签名',remark:'张三',price:68,code:'d',createDate:1}"}) {
            orders.add(JSON.parseObject(o, OrdersVo.class));
        }
        // One holder is rebound to each position in turn, as a recycled row would be. Each bind
        // must therefore hide every button the previous order turned on.
        OrdersListAdapter adapter = new OrdersListAdapter(list, orders);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(list), 0);
        View r = holder.itemView;
        // type 2, state 1, soState 1: a finished custom order, with PNG download.
        adapter.onBindViewHolder(holder, 0);
        assertTrue(shown(r, R.id.orders_item_download_png));
        // state 0 is unpaid. The PNG download and view left from the previous bind must be hidden.
        adapter.onBindViewHolder(holder, 1);
        assertTrue(texts(r).contains("未支付") && shown(r, R.id.orders_item_pay));
        assertFalse(shown(r, R.id.orders_item_download_png) || shown(r, R.id.orders_item_toview));
        // The same custom order with soState 0 is still in work: no downloads, no pay, no unpaid
        // notice.
        adapter.onBindViewHolder(holder, 2);
        assertTrue(texts(r), texts(r).startsWith("定制签名 - 商务定制签名 | 创作中"));
        assertFalse(shown(r, R.id.orders_item_download_img) || shown(r, R.id.orders_item_pay) || shown(r, R.id.orders_item_wzf_alert));
        // state 2 is a failed payment and offers neither pay, view nor practise.
        adapter.onBindViewHolder(holder, 3);
        assertTrue(texts(r), texts(r).startsWith("大师签名 - 商务签名 | 支付失败"));
        assertFalse(shown(r, R.id.orders_item_pay) || shown(r, R.id.orders_item_toview) || shown(r, R.id.orders_item_practise));

        // After logging out, pay on the unpaid order opens LoginActivity instead of the pay
        // channel.
        adapter.onBindViewHolder(holder, 1);
        LoginUtil.removeLoginInfo(list);
        r.findViewById(R.id.orders_item_pay).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(list).getComponent().getClassName());
    }

    // The image is shown on bgColor (black by default) and saved to Pictures/<app>; a missing file is reported.
    @Test
    public void imageShownOnItsBackgroundAndSaved() {
        // Storage is granted up front so that saving does not stop on a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File saved = new File(FileUtils.SDPATH + "Pictures/签名设计/sample.png");
        // Removing the earlier copy means only a new write can satisfy the length check.
        saved.delete();
        CommonImageShowActivity show = start(intent(CommonImageShowActivity.class)
                .putExtra("image", files("sample.png")).putExtra("name", "定制签名-李四").putExtra("bgColor", R.color.white),
                CommonImageShowActivity.class);
        assertEquals(Color.WHITE, ((ColorDrawable) show.findViewById(R.id.imageshow_layout).getBackground()).getColor());
        assertEquals("定制签名-李四 | ", texts(show.findViewById(R.id.imageshow_name)));
        // Save is pressed only after the image has loaded into the view.
        waitFor(() -> ((ImageView) show.findViewById(R.id.imageshow_image)).getDrawable() != null);
        tap(show.findViewById(R.id.imageshow_save));
        // Waits until the saved file reaches the served file's length.
        waitFor(() -> saved.length() == 669);
        assertEquals(show.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());

        CommonImageShowActivity missing = start(intent(CommonImageShowActivity.class)
                .putExtra("image", files("missing.png")), CommonImageShowActivity.class);
        // With no bgColor extra the background defaults to black.
        assertEquals(Color.BLACK, ((ColorDrawable) missing.findViewById(R.id.imageshow_layout).getBackground()).getColor());
        tap(missing.findViewById(R.id.imageshow_save));
        // A file the server lacks ends in the download error toast.
        waitFor(() -> missing.getString(R.string.download_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    // The video is cached under temp/ and played from there; a cached copy plays without the server; download saves it.
    @Test
    public void videoCachedThenPlayedAndDownloaded() throws Exception {
        File cache = new File(FileUtils.getSystemPath() + "temp/sample.mp4");
        // With the cache removed, the first open has to download before the path is set.
        cache.delete();
        CommonVideoActivity video = start(intent(CommonVideoActivity.class)
                .putExtra("url", files("sample.mp4")).putExtra("name", "定制签名-李四"), CommonVideoActivity.class);
        VideoView player = video.findViewById(R.id.club_video);
        waitFor(() -> shadowOf(player).getVideoPath() != null);
        // The player is pointed at the cached file, not the URL.
        assertEquals(cache.getAbsolutePath(), shadowOf(player).getVideoPath());
        assertEquals(5624, cache.length());

        // Three bytes placed only in the cache are enough. The path is checked right after start,
        // without waiting, so a cached file is played at once.
        File only = new File(FileUtils.getSystemPath() + "temp/cachedonly.mp4");
        try (FileOutputStream out = new FileOutputStream(only)) {
            out.write(new byte[]{1, 2, 3});
        }
        CommonVideoActivity cached = start(intent(CommonVideoActivity.class)
                .putExtra("url", files("cachedonly.mp4")), CommonVideoActivity.class);
        assertEquals(only.getAbsolutePath(), shadowOf((VideoView) cached.findViewById(R.id.club_video)).getVideoPath());

        File saved = new File(FileUtils.SDPATH + "Pictures/签名设计/sample.mp4");
        saved.delete();
        tap(video.findViewById(R.id.video_show_download));
        // Download copies the video into the picture folder at its full size.
        waitFor(() -> saved.length() == 5624);
        assertEquals(video.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());

        // while a video is still arriving the screen stays responsive; it plays once cached whole
        File slowCache = new File(FileUtils.getSystemPath() + "temp/slow.mp4");
        slowCache.delete();
        // Port 0 picks a free loopback port; the backlog of one is enough for the single request.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CountDownLatch responsive = new CountDownLatch(1);
            boolean[] early = {false};
            Thread sender = new Thread(() -> {
                try (Socket socket = slow.accept()) {
                    // Reads the request before answering, so the reply matches it.
                    socket.getInputStream().read(new byte[8192]);
                    // Announces six bytes but sends three, leaving the client in the middle of the
                    // body.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 6\r\n\r\nabc".getBytes());
                    // Holds the rest of the body until the test signals or 5 seconds pass; early
                    // records whether the signal came in time.
                    early[0] = responsive.await(5, TimeUnit.SECONDS);
                    socket.getOutputStream().write("def".getBytes());
                } catch (Exception ignored) {
                }
            });
            sender.start();
            CommonVideoActivity streaming = start(intent(CommonVideoActivity.class)
                    .putExtra("url", "http://127.0.0.1:" + slow.getLocalPort() + "/slow.mp4"), CommonVideoActivity.class);
            // start and settle must return while the body is still incomplete; only then is the
            // signal sent.
            settle();
            responsive.countDown();
            sender.join();
            // true means the UI side reached countDown within 5 seconds instead of blocking on the
            // download.
            assertTrue(early[0]);
            waitFor(() -> slowCache.getAbsolutePath().equals(shadowOf((VideoView) streaming.findViewById(R.id.club_video)).getVideoPath()));
            // The whole six-byte body is cached before it plays from the cache.
            assertEquals(6, slowCache.length());
        }

        video.findViewById(R.id.video_show_share).performClick();
        // Share starts a chooser, and the ACTION_SEND intent is read from its EXTRA_INTENT.
        Intent send = nextStarted(video).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the name, a space, then the video URL.
        assertEquals("定制签名-李四 " + files("sample.mp4"), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
