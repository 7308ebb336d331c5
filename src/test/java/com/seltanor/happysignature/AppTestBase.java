package com.seltanor.happysignature;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.http.ConsumerHttp;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.utils.FileUtils;
import com.seltanor.happysignature.utils.SpUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.x;

import retrofit2.Call;

import stubserver.StubServer;

/** Runs the app in Robolectric against the in-process stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    @Before
    public void startServer() {
        if (server == null) {
            server = StubServer.start(0);
        }
        // FileUtils.SDPATH is fixed when the class loads, but Robolectric gives each test its own storage
        FileUtils.SDPATH = Environment.getExternalStorageDirectory().getPath() + File.separator;
        // xUtils keeps the first Application it is given; the app's own store reads the current one
        ReflectionHelpers.setStaticField(x.Ext.class, "app", RuntimeEnvironment.getApplication());
        pointAt(server.baseUrl());
    }

    /** Aims the app's requests at the address, as the setting does; {@code server.baseUrl() + "down/"} answers 404 to all. */
    protected static void pointAt(String baseUrl) {
        Constants.BASE_URL = baseUrl;
        if (!HttpUtil.retrofit.baseUrl().toString().equals(baseUrl)) {
            HttpUtil.retrofit = HttpUtil.retrofit.newBuilder().baseUrl(baseUrl).build();
        }
    }

    /** An address on this machine where nothing listens: requests to it fail as on a lost network. */
    protected static String deadUrl() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** Idles the main looper until the condition holds (network answers arrive on it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out; toast " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    /** Idles for a second, letting the screen's network answers arrive and the views lay out. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls), cls);
    }

    protected static <T extends Activity> T start(Intent intent, Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static long lastTap;

    /** Clicks at least 300 ms (wall clock) after the last tap: xUtils drops @Event clicks closer than that. */
    protected static void tap(View view) {
        long wait = lastTap + 310 - System.currentTimeMillis();
        try {
            Thread.sleep(Math.max(0, wait));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        view.performClick();
        lastTap = System.currentTimeMillis();
    }

    /** The next activity the given one started, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in as the seeded account through the cached login, as LoginActivity does. */
    protected static void loginAs(String consumerJson) {
        SpUtil.getInstance(RuntimeEnvironment.getApplication()).write("key_consumer_info", consumerJson);
    }

    protected static void click(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Idles until the latest toast shows the string resource. */
    protected static void waitToast(int resId) {
        String expected = RuntimeEnvironment.getApplication().getString(resId);
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A phone number no other test uses. */
    protected static String freshPhone() {
        return "15" + String.format("%09d", ThreadLocalRandom.current().nextInt(1_000_000_000));
    }

    /** Runs a request through the app's HttpUtil and reads its envelope. */
    protected static HttpUtil.Result exec(Call<JSONObject> call) throws IOException {
        return HttpUtil.getResult(call.execute().body());
    }

    /** Registers a fresh account (password 123456) on the server; returns its consumer JSON. */
    protected static String newAccount() throws IOException {
        return exec(HttpUtil.get(ConsumerHttp.class).register(Map.of("phone", freshPhone(), "password", "123456"))).data;
    }

    /** The last code the SMSSDK stand-in made for the phone. */
    protected static String smsCode(String phone) throws IOException {
        String code = null;
        List<String> lines = Files.readAllLines(new File(System.getProperty("java.io.tmpdir"), "smssdk-codes.properties").toPath());
        for (String line : lines) {
            if (line.startsWith(phone + "=")) {
                code = line.substring(phone.length() + 1);
            }
        }
        return code;
    }

    /** Items in a list's adapter; 0 before it has one. */
    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The laid-out view of a list item (scrolled to), after its posted bind work has run. */
    protected static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** All visible texts under a view, one string. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
