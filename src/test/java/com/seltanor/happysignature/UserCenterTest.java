/*
 * Robolectric tests of the user centre, reached both as MyActivity and as the fourth tab of
 * MainActivity. They check what each entry opens when logged in and logged out, how the name and
 * version are shown, and the upgrade dialog's download, failure, no-update and close paths.
 * Navigation is checked by reading the class name of the next started intent. The upgrade dialog
 * is always looked up by the fragment tag "dialogFragment", whether the app or `showUpgrade`
 * showed it. Downloads are verified against the resource /stubserver/files/app.apk, and a short
 * one-connection local socket covers the cut-short case.
 */
package com.seltanor.happysignature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.seltanor.happysignature.activity.AboutActivity;
import com.seltanor.happysignature.activity.FeedbackActivity;
import com.seltanor.happysignature.activity.LoginActivity;
import com.seltanor.happysignature.activity.MainActivity;
import com.seltanor.happysignature.activity.MyActivity;
import com.seltanor.happysignature.activity.OrdersListActivity;
import com.seltanor.happysignature.activity.UserAccountActivity;
import com.seltanor.happysignature.activity.UserSettingActivity;
import com.seltanor.happysignature.bean.UpgradeVo;
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.fragment.UpgradeDialogFragment;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.plugin.CustomProgressBar;
import com.seltanor.happysignature.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class UserCenterTest extends AppTestBase {

    /**
     * Paired by index with the `screens` array in `loggedInEntriesOpenTheirScreens`, so reordering
     * one means reordering the other.
     */
    private static final int[] ENTRIES = {R.id.usercenter_setting, R.id.usercenter_orders,
            R.id.usercenter_account, R.id.usercenter_feedback, R.id.usercenter_about};

    /**
     * Only suits explicit intents: an intent with no component would throw here. That is why the
     * installer intent is read with `nextStarted` directly.
     */
    private static String started(Activity activity) {
        Intent intent = nextStarted(activity);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Returns null both before the dialog is shown and once its dismissal has been committed; the
     * tests wait for that null to know the dialog closed.
     */
    private static UpgradeDialogFragment upgradeDialog(Activity activity) {
        return (UpgradeDialogFragment) activity.getFragmentManager().findFragmentByTag("dialogFragment");
    }

    /** Shows the upgrade dialog with the given record, as MainActivity and UserCenterFragment do. */
    private static UpgradeDialogFragment showUpgrade(Activity activity, int bottom, String path) {
        UpgradeVo vo = new UpgradeVo();
        vo.setVersionName("9.9");
        vo.setRemark("r");
        // A bottom above 1 makes closing ask first; `closeDependsOnForcedUpdate` uses 1 for an
        // optional update and 2 for a forced one. An empty path is enough when no download is
        // clicked.
        vo.setBottom(bottom);
        vo.setPath(path);
        Bundle bundle = new Bundle();
        bundle.putSerializable("upgrade", vo);
        UpgradeDialogFragment fragment = new UpgradeDialogFragment();
        fragment.setArguments(bundle);
        fragment.show(activity.getFragmentManager(), "dialogFragment");
        // `DialogFragment.show` commits its transaction asynchronously, so the dialog exists only
        // after the looper runs. Waiting here lets callers click its views at once.
        waitFor(() -> fragment.getDialog() != null && fragment.getDialog().isShowing());
        return fragment;
    }

    // The 4th home tab shows the logged-in phone masked; About shows the app name and version.
    @Test
    public void userCentreTabShowsAccountAndAbout() {
        // The nickname is empty, so the centre shows the masked phone instead: 13900000000 becomes
        // 139****0000.
        loginAs("{\"id\":1,\"phone\":\"13900000000\",\"nickname\":\"\"}");
        MainActivity main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.main_menu_layout)).getChildAt(3).performClick();
        // The tab's fragment is added after the click, so its views are waited for before reading
        // texts.
        waitFor(() -> main.findViewById(R.id.usercenter_nickname) != null);
        String shown = texts(main.findViewById(R.id.main_content));
        // The shown text is passed as the failure message, so a failing run prints what was on
        // screen.
        assertTrue(shown, shown.contains("139****0000 | ") && shown.contains("当前版本：V1.0"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.usercenter_setting).getVisibility());
        tap(main.findViewById(R.id.usercenter_about));
        Intent about = nextStarted(main);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        String texts = texts(start(about, AboutActivity.class).getWindow().getDecorView());
        assertTrue(texts, texts.contains("签名设计") && texts.contains("版本 V1.0"));
    }

    // Logged out, the centre asks to log in and every entry and the head icon open LoginActivity.
    @Test
    public void loggedOutEntriesOpenLogin() {
        MyActivity my = start(MyActivity.class);
        assertEquals("点击登录", texts(my.findViewById(R.id.usercenter_nickname)).replace(" | ", ""));
        // Settings is hidden when logged out, so the ids below leave it out and test the head icon
        // in its place.
        assertEquals(View.GONE, my.findViewById(R.id.usercenter_setting).getVisibility());
        int[] ids = {R.id.usercenter_headicon, R.id.usercenter_orders, R.id.usercenter_account,
                R.id.usercenter_feedback, R.id.usercenter_about};
        for (int id : ids) {
            tap(my.findViewById(id));
            assertEquals(LoginActivity.class.getName(), started(my));
        }
    }

    // Logged in with a nickname it is shown; the head icon does nothing; entries open their screens.
    @Test
    public void loggedInEntriesOpenTheirScreens() {
        loginAs("{\"id\":1,\"phone\":\"13900000000\",\"nickname\":\"测试用户\"}");
        MyActivity my = start(MyActivity.class);
        assertEquals("测试用户 | ", texts(my.findViewById(R.id.usercenter_nickname)));
        tap(my.findViewById(R.id.usercenter_headicon));
        // Logged in, tapping the head icon starts no activity, so `started` returns null.
        assertNull(started(my));
        Class<?>[] screens = {UserSettingActivity.class, OrdersListActivity.class, UserAccountActivity.class,
                FeedbackActivity.class, AboutActivity.class};
        for (int i = 0; i < ENTRIES.length; i++) {
            tap(my.findViewById(ENTRIES[i]));
            assertEquals(screens[i].getName(), started(my));
        }
    }

    // Update found → dialog; download fills the bar, saves the served APK, starts the installer, closes.
    @Test
    public void updateDownloadsAndInstallsApk() throws Exception {
        MyActivity my = start(MyActivity.class);
        // Tapping the version row runs the update check; the dialog appears only when the answer
        // offers a newer version, 1.1.0 here.
        tap(my.findViewById(R.id.usercenter_version));
        waitFor(() -> upgradeDialog(my) != null && upgradeDialog(my).getDialog() != null);
        UpgradeDialogFragment dialog = upgradeDialog(my);
        View view = dialog.getView();
        assertTrue(texts(view).contains("新版本号：1.1.0"));
        CustomProgressBar bar = view.findViewById(R.id.newview_bar);
        // The button hides and the progress bar shows synchronously on the click, before the
        // download finishes.
        view.findViewById(R.id.upgrade_up).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.upgrade_up).getVisibility());

        // A one-element array lets the lambda store the intent it polls for, because a lambda may
        // capture only effectively final locals.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = nextStarted(my)) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK is passed as a content URI under the app's FileProvider authority.
        assertEquals("com.seltanor.happysignature.fileprovider", install[0].getData().getAuthority());
        // `progress` is private in CustomProgressBar, so reflection reads it; 100 means the bar
        // reached its end.
        Field progress = CustomProgressBar.class.getDeclaredField("progress");
        progress.setAccessible(true);
        assertEquals(100, progress.getInt(bar));
        File apk = new File(FileUtils.getSystemPath() + "upgrade/app.apk");
        // A byte-for-byte match with the served resource shows the whole body was saved.
        assertArrayEquals(getClass().getResourceAsStream("/stubserver/files/app.apk").readAllBytes(),
                Files.readAllBytes(apk.toPath()));
        // The dialog dismisses itself after starting the installer; its fragment disappearing is
        // the signal.
        waitFor(() -> upgradeDialog(my) == null);
    }

    // A missing file, or a download cut short, toasts and starts no installer.
    @Test
    public void failedDownloadToastsAndDoesNotInstall() throws Exception {
        MyActivity my = start(MyActivity.class);
        // A bottom of 0 keeps the update optional; the URL points at files/missing.apk under the
        // app's base URL.
        UpgradeDialogFragment dialog = showUpgrade(my, 0, Constants.BASE_URL + "files/missing.apk");
        dialog.getView().findViewById(R.id.upgrade_up).performClick();
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted(my));
        // After a failed download the dialog stays showing.
        assertTrue(dialog.getDialog().isShowing());

        // Port 0 takes any free port and a backlog of 1 covers the single connection. Binding to
        // loopback keeps the server local to the test machine.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = cut.accept()) {
                    // Reads the request once so the client has sent it before the reply; its
                    // content is not checked.
                    socket.getInputStream().read(new byte[8192]);
                    // Promises 100000 bytes but sends 100 and then closes, so the client meets an
                    // early end of body and the download fails.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
                    socket.getOutputStream().write(new byte[100]);
                } catch (IOException ignored) {
                }
            }).start();
            // Clears the earlier 下载失败 toast, so the wait below can pass only on a new one.
            ShadowToast.reset();
            showUpgrade(my, 0, "http://127.0.0.1:" + cut.getLocalPort() + "/cut.apk").getView().findViewById(R.id.upgrade_up).performClick();
            waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertNull(nextStarted(my));
    }

    // When the installed version is the latest, the centre toasts and the home shows no dialog.
    @Test
    public void noUpdateWhenInstalledIsLatest() {
        // Uses Robolectric's package manager shadow to raise this app's own versionCode to 2,
        // which makes the update check find nothing newer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
        MainActivity main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.main_menu_layout)).getChildAt(3).performClick();
        waitFor(() -> main.findViewById(R.id.usercenter_version) != null);
        tap(main.findViewById(R.id.usercenter_version));
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Waits until no OkHttp call on the Retrofit client is running, then drains the main
        // looper. Any late response, including one from a check the home screen itself makes, is
        // handled before asserting that no dialog exists.
        waitFor(() -> ((OkHttpClient) HttpUtil.retrofit.callFactory()).dispatcher().runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();
        assertNull(upgradeDialog(main));
    }

    // Optional update closes; forced (bottom > 1) asks, cancel keeps it open, exit finishes.
    @Test
    public void closeDependsOnForcedUpdate() {
        MyActivity my = start(MyActivity.class);
        // Bottom 1 is optional, so close dismisses the dialog at once.
        UpgradeDialogFragment optional = showUpgrade(my, 1, "");
        optional.getView().findViewById(R.id.upgrade_close).performClick();
        waitFor(() -> upgradeDialog(my) == null);

        UpgradeDialogFragment forced = showUpgrade(my, 2, "");
        forced.getView().findViewById(R.id.upgrade_close).performClick();
        // A forced close opens a confirmation dialog, read as the latest dialog Robolectric
        // recorded. `dialog_btn_2` cancels it and leaves the upgrade dialog showing, while
        // `dialog_btn_1` finishes the activity.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("本次为重要更新，不更新将无法继续使用"));
        ask.findViewById(R.id.dialog_btn_2).performClick();
        assertFalse(ask.isShowing());
        assertTrue(forced.getDialog().isShowing());
        forced.getView().findViewById(R.id.upgrade_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_1).performClick();
        assertTrue(my.isFinishing());
    }
}
