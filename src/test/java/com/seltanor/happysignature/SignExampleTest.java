/*
 * Robolectric tests for the two signature tabs of the main screen. They follow the
 * master-signature tab and the custom-signature tab from the example lists through the detail
 * screens to the payInfo bundle sent to PayChannelActivity. They also check name validation, the
 * login requirement, screens whose data failed to load, and how the section adapter behaves when a
 * holder is recycled. The submit helper types a name, confirms any new dialog and returns the
 * bundle, or null when no screen was started.
 */
package com.seltanor.happysignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.seltanor.happysignature.activity.AboutActivity;
import com.seltanor.happysignature.activity.LoginActivity;
import com.seltanor.happysignature.activity.MainActivity;
import com.seltanor.happysignature.activity.PayChannelActivity;
import com.seltanor.happysignature.activity.SignExampleViewActivity;
import com.seltanor.happysignature.activity.YgySignExampleViewActivity;
import com.seltanor.happysignature.adapter.YgySignTypeAdapter;
import com.seltanor.happysignature.bean.SignExampleVo;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SignExampleTest extends AppTestBase {

    /**
     * The user JSON that loginAs stores for tests that do not register a real user.
     */
    private static final String USER = "{\"id\":1,\"phone\":\"13900000000\",\"nickname\":\"测试用户\"}";

    private static MainActivity tab(int index) {
        MainActivity main = start(MainActivity.class);
        ViewGroup items = main.findViewById(R.id.main_menu_layout);
        // Steps down through single-child wrappers until it reaches the layout whose children are
        // the menu items.
        while (items.getChildCount() == 1 && items.getChildAt(0) instanceof ViewGroup) {
            items = (ViewGroup) items.getChildAt(0);
        }
        items.getChildAt(index).performClick();
        // Runs the pending fragment switch so the tab's views exist before the test looks for
        // them.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Types the name, presses the submit button and answers the confirm dialog if one shows. */
    private static Bundle submit(Activity a, int nameId, int submitId, String name) {
        ((EditText) a.findViewById(nameId)).setText(name);
        // A dialog counts as new only if it differs from the latest dialog shown before the tap.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(a.findViewById(submitId));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != before) {
            assertTrue(((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString().endsWith(name));
            // The first button confirms the name shown in the dialog title.
            dialog.findViewById(R.id.dialog_btn_1).performClick();
        }
        Intent next = nextStarted(a);
        // Null means the name was refused or the screen had nothing to pay for.
        if (next == null) {
            return null;
        }
        assertEquals(PayChannelActivity.class.getName(), next.getComponent().getClassName());
        return next.getBundleExtra("payInfo");
    }

    /** The 3000 passed to BannerUtil is the loop time, not a corner radius. */
    private static void assertLoopedNotRounded(Banner banner) {
        // Reads the banner's private loop-time and radius fields by reflection.
        assertEquals(3000L, (long) ReflectionHelpers.getField(banner, "mLoopTime"));
        assertEquals(0f, (float) ReflectionHelpers.getField(banner, "mBannerRadius"), 0f);
    }

    private static void assertPay(Bundle pay, int fid, String ordersType, String price, String product) {
        assertEquals(fid, pay.getInt("fid"));
        assertEquals(ordersType, pay.getString("ordersType"));
        assertEquals("王小明", pay.getString("remark"));
        assertEquals(price, pay.getString("price"));
        assertEquals(product, pay.getString("hwProductID"));
    }

    @Test
    public void masterSignatureTabToPayment() {
        MainActivity main = tab(1);
        RecyclerView sections = main.findViewById(R.id.fragment_ygysign_recycleview);
        // The server returns three sections for the master-signature tab.
        waitFor(() -> count(sections) == 3);
        View section = item(sections, 1);
        assertTrue(texts(section).contains("艺术签名"));
        RecyclerView grid = section.findViewById(R.id.item_signtype_recyclerview);
        assertEquals(2, count(grid));
        // Tapping the second example of the second section opens its detail screen with typeId 2
        // and index 1.
        item(grid, 1).findViewById(R.id.item_example_image).performClick();
        Intent open = nextStarted(main);
        assertEquals(2, open.getIntExtra("typeId", 0));
        assertEquals(1, open.getIntExtra("index", -1));

        loginAs(USER);
        // The activity is only created here, so the examples load before the first layout pass.
        ActivityController<YgySignExampleViewActivity> controller = Robolectric.buildActivity(YgySignExampleViewActivity.class, open).create();
        YgySignExampleViewActivity view = controller.get();
        Banner banner = view.findViewById(R.id.ygysign_banner);
        waitFor(() -> "艺术签名".equals(text(view, R.id.ygysign_pay_type)) && banner.getRealCount() == 2);
        // the examples arrived before the first layout; the banner is still full width, 0.7 high
        controller.start().resume().visible();
        ShadowLooper.idleMainLooper();
        int width = ((View) banner.getParent()).getWidth();
        assertTrue(width > 0);
        assertEquals(width, banner.getWidth());
        // The banner height is width × 0.7 truncated, e.g. 1080 gives 756.
        assertEquals((int) (width * 0.7), banner.getHeight());
        assertLoopedNotRounded(banner);
        assertEquals("38", text(view, R.id.ygysign_pay_price));
        TextView doubled = view.findViewById(R.id.ygysign_pay_price2);
        // The original price is twice the price of 38, drawn with strike-through.
        assertEquals("原价 ¥76", doubled.getText().toString());
        assertTrue((doubled.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // fid is the type id (2), ordersType is "1" for a master signature, and the price and
        // product come from the type.
        assertPay(submit(view, R.id.ygysign_pay_name, R.id.ygysign_pay_submit, "王小明"), 2, "1", "38", "ygy_sign_normal");
    }

    @Test
    public void customSignatureTabPlaysVideoAndPays() {
        MainActivity main = tab(2);
        RecyclerView grid = main.findViewById(R.id.fragment_signexample_recycleview);
        waitFor(() -> count(grid) == 3);
        item(grid, 0).performClick();
        Intent open = nextStarted(main);
        assertEquals(SignExampleViewActivity.class.getName(), open.getComponent().getClassName());

        loginAs(USER);
        SignExampleViewActivity view = start(open, SignExampleViewActivity.class);
        Banner banner = view.findViewById(R.id.signexample_banner);
        waitFor(() -> "商务定制签名".equals(text(view, R.id.signexample_title)));
        // Each of the three banner images of the example is shown.
        assertEquals(3, banner.getRealCount());
        assertLoopedNotRounded(banner);
        assertEquals("99", text(view, R.id.signexample_price));
        assertEquals("原价 ¥199", text(view, R.id.signexample_price_show));
        assertEquals("李老师", text(view, R.id.signexample_author_name));

        ImageView play = view.findViewById(R.id.signexample_play);
        View video = view.findViewById(R.id.signexample_video);
        // The first tap shows the video and switches the icon; the second tap hides the video and
        // shows the banner again.
        tap(play);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(R.drawable.ic_image_white, shadowOf(play.getDrawable()).getCreatedFromResId());
        tap(play);
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(R.drawable.ic_pen, shadowOf(play.getDrawable()).getCreatedFromResId());

        // The custom screen sends its price as "99.0", and its product is design_sign.
        assertPay(submit(view, R.id.signexample_pay_name, R.id.signexample_pay_submit, "王小明"), 1, "2", "99.0", "design_sign");

        // given the example and its id, the page renders twice; the first player is released
        SignExampleVo example = JSON.parseObject("{id:1,title:'商务定制签名',videoUrl:'" + server.baseUrl() + "files/sample.mp4'}", SignExampleVo.class);
        SignExampleViewActivity twice = Robolectric.buildActivity(SignExampleViewActivity.class, new Intent(open).putExtra("signExample", example)).create().get();
        // The first player is captured so that, once the field is replaced, the test can check
        // that the first player was released.
        Object first = ReflectionHelpers.getField(twice, "player");
        waitFor(() -> ReflectionHelpers.getField(twice, "player") != first);
        assertTrue((boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(first, "player"), "playerReleased"));
    }

    // The type or the example fails to load; play and a confirmed name start nothing
    @Test
    public void screensWithoutTheirDataNeitherPlayNorPay() throws Exception {
        loginAs(USER);
        // Every server request now fails, so neither screen gets its data.
        pointAt(server.baseUrl() + "down/");
        Activity ygy = start(YgySignExampleViewActivity.class);
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), SignExampleViewActivity.class).putExtra("id", 1L);
        Activity sign = start(byId, SignExampleViewActivity.class);
        // Waits until the failed loads have been handled before tapping.
        settle();
        tap(sign.findViewById(R.id.signexample_play));
        // With no data loaded, even a confirmed valid name starts no payment screen.
        assertNull(submit(ygy, R.id.ygysign_pay_name, R.id.ygysign_pay_submit, "王小明"));
        assertNull(submit(sign, R.id.signexample_pay_name, R.id.signexample_pay_submit, "王小明"));
    }

    // A recycled section holder keeps one spacing and shows no examples of another section
    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void sectionHoldersRecycleCleanly() {
        // AboutActivity serves only as a context for the adapter.
        Activity host = start(AboutActivity.class);
        List<Map<String, Object>> sections = new ArrayList<>();
        sections.add(Map.of("typeName", "商务签名", "data", "[{id:1,price:68},{id:2,price:68}]"));
        // The second section has an empty data string, so it has no examples.
        sections.add(Map.of("typeName", "艺术签名", "data", ""));
        RecyclerView.Adapter adapter = new YgySignTypeAdapter(host, sections);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        RecyclerView grid = holder.itemView.findViewById(R.id.item_signtype_recyclerview);
        adapter.onBindViewHolder(holder, 0);
        // Binding the same position twice must not add a second item decoration.
        adapter.onBindViewHolder(holder, 0);
        assertEquals(2, count(grid));
        assertEquals(1, grid.getItemDecorationCount());
        adapter.onBindViewHolder(holder, 1);
        // Binding a section without examples empties the recycled grid.
        assertEquals(0, count(grid));
    }

    @Test
    public void nameChecksOnBothScreensAndTypeOneProduct() {
        // Neither screen logs anyone in, so both submits go to LoginActivity.
        Activity ygy = start(YgySignExampleViewActivity.class);
        Intent custom = new Intent(RuntimeEnvironment.getApplication(), SignExampleViewActivity.class).putExtra("id", 1L);
        Activity sign = start(custom, SignExampleViewActivity.class);
        int[][] screens = {{R.id.ygysign_pay_name, R.id.ygysign_pay_submit}, {R.id.signexample_pay_name, R.id.signexample_pay_submit}};
        Activity[] activities = {ygy, sign};
        for (int i = 0; i < 2; i++) {
            Activity a = activities[i];
            ((EditText) a.findViewById(screens[i][0])).setText("王小明");
            tap(a.findViewById(screens[i][1]));
            assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        }
        loginAs(USER);
        // A blank name, five characters (over the limit of 4) and a Latin name are each refused
        // with their own message.
        String[][] refused = {{" ", "您还没有输入姓名"}, {"王小明先生", "您输入的字数超过4个"}, {"Tom", "请输中文姓名"}};
        for (int i = 0; i < 2; i++) {
            for (String[] c : refused) {
                assertNull(c[0], submit(activities[i], screens[i][0], screens[i][1], c[0]));
                assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            }
        }
        waitFor(() -> "商务签名".equals(text(ygy, R.id.ygysign_pay_type)));
        // Type 1 (商务签名) gives fid 1, price "68" and product ygy_sign_sw.
        assertPay(submit(ygy, R.id.ygysign_pay_name, R.id.ygysign_pay_submit, "王小明"), 1, "1", "68", "ygy_sign_sw");
    }
}
