/*
 * Covers launch and the home screen. IndexActivity asks for consent through PrivacyActivity, and
 * agreeing or declining decides whether MainActivity opens. Other tests cover the policy links
 * opening MyWebViewActivity, MainActivity's four-tab bar and its fragments after a switch or a
 * recreate, and the update dialog from the server or, on the hw channel, from HMS. The double-back
 * exit and the home entries are covered too. Timed steps are checked by idling the looper for set
 * durations. Each screen's next started intent is inspected rather than running every target
 * screen.
 */
package com.seltanor.happysignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.seltanor.happysignature.activity.IndexActivity;
import com.seltanor.happysignature.activity.MainActivity;
import com.seltanor.happysignature.activity.MyWebViewActivity;
import com.seltanor.happysignature.activity.PrivacyActivity;
import com.seltanor.happysignature.activity.SignDemoActivity;
import com.seltanor.happysignature.activity.SignRecommentActivity;
import com.seltanor.happysignature.activity.SignSortActivity;
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.fragment.MainFragment;
import com.seltanor.happysignature.fragment.UserCenterFragment;
import com.seltanor.happysignature.fragment.YgySignExampleFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTestBase {

    /** Starts IndexActivity and opens the PrivacyActivity it asks for. */
    private PrivacyActivity privacy(IndexActivity index) {
        // On a first launch IndexActivity starts PrivacyActivity. The helper checks that intent
        // and then runs the privacy screen.
        Intent intent = nextStarted(index);
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        return start(intent, PrivacyActivity.class);
    }

    // First launch asks consent; agree opens MainActivity after 1 s; the next launch skips it.
    @Test
    public void agreeOpensMainAfterOneSecondAndIsNotAskedAgain() {
        IndexActivity index = start(IndexActivity.class);
        tap(privacy(index).findViewById(R.id.secret_ok));
        // After 900 ms of looper time nothing has started. 200 ms more, 1100 ms in all, reaches
        // the one-second delay, and MainActivity starts.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(nextStarted(index));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), nextStarted(index).getComponent().getClassName());
        assertTrue(index.isFinishing());

        // The consent is stored, so the second launch goes straight to MainActivity after the
        // delay and never starts PrivacyActivity.
        IndexActivity again = start(IndexActivity.class);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    // Decline shows the dialog; 再次查看 reopens the privacy screen, 退出应用 closes the app.
    @Test
    public void declineDialogReviewsOrExits() {
        IndexActivity index = start(IndexActivity.class);
        PrivacyActivity privacy = privacy(index);
        tap(privacy.findViewById(R.id.secret_no));
        // Declining closes the privacy screen at once and leaves a dialog with the
        // privacy_no_alert text.
        assertTrue(privacy.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(index.getString(R.string.privacy_no_alert)));
        dialog.findViewById(R.id.dialog_btn_1).performClick();
        assertFalse(dialog.isShowing());

        // Button 1 made IndexActivity start PrivacyActivity again, which privacy() checks from
        // index's next started intent.
        tap(privacy(index).findViewById(R.id.secret_no));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_2).performClick();
        assertTrue(index.isFinishing());
        // After button 2, a further 1100 ms of idling shows that no delayed MainActivity start is
        // left.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertNull(nextStarted(index));
    }

    // The policy and agreement links open the stand-in's pages in MyWebViewActivity.
    @Test
    public void policyLinksOpenWebPages() throws Exception {
        PrivacyActivity privacy = privacy(start(IndexActivity.class));
        // The arrays run in parallel: links[i] opens pages[i] under the base URL.
        int[] links = {R.id.secret_yszc, R.id.secret_yhxy};
        String[] pages = {"client/document/privacy", "client/document/article"};
        for (int i = 0; i < 2; i++) {
            tap(privacy.findViewById(links[i]));
            Intent intent = nextStarted(privacy);
            assertEquals(MyWebViewActivity.class.getName(), intent.getComponent().getClassName());
            String url = Constants.BASE_URL + pages[i];
            MyWebViewActivity web = start(intent, MyWebViewActivity.class);
            // The WebView's last loaded URL must be exactly that address. A direct request then
            // checks that the server answers it with HTML and status 200.
            assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, conn.getResponseCode());
            assertTrue(conn.getContentType().startsWith("text/html"));
        }
    }

    // Four tabs; a tab shows its fragment and hides the previous one; the update dialog shows.
    @Test
    public void mainTabsSwitchFragmentsAndUpdateDialogShows() {
        // The controller is kept so the activity can be recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewGroup bar = main.findViewById(R.id.main_menu_layout);
        assertEquals(4, bar.getChildCount());
        // texts joins each label with " | ", so this is the four labels in their order.
        assertEquals("主页 | 大师签名 | 定制签名 | 我的 | ", texts(bar));
        assertTrue(visible(main, 0) instanceof MainFragment);

        // The order 3, 1, 0 switches both ways and returns to a fragment already added; visible()
        // fails if two are shown at once.
        bar.getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(visible(main, 3) instanceof UserCenterFragment);
        bar.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(visible(main, 1) instanceof YgySignExampleFragment);
        bar.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(visible(main, 0) instanceof MainFragment);

        // The update dialog is a framework DialogFragment, found by its tag in getFragmentManager,
        // not in the support manager. The wait covers both its adding and its dialog showing.
        waitFor(() -> main.getFragmentManager().findFragmentByTag("dialogFragment") != null);
        DialogFragment upgrade = (DialogFragment) main.getFragmentManager().findFragmentByTag("dialogFragment");
        waitFor(() -> upgrade.getDialog() != null && upgrade.getDialog().isShowing());
        assertTrue(texts(upgrade.getView()).contains("新版本号：1.1.0"));

        // recreated from saved state, the home starts again on its first tab, with no page left over
        bar.getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        MainActivity again = controller.recreate().get();
        assertTrue(visible(again, 0) instanceof MainFragment);
        // Only one fragment stays in the content container after the recreate.
        assertEquals(1, again.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.main_content).count());
    }

    // On the HUAWEI channel the update check goes to HMS (no update) instead of the server (which has one).
    @Test
    public void huaweiChannelChecksUpdatesThroughHms() throws InterruptedException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Puts "hw" into the UMENG_CHANNEL meta-data before MainActivity starts, so the check
        // takes the hw path.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("UMENG_CHANNEL", "hw");
        MainActivity main = start(MainActivity.class);
        // A second of idling gives any update answer time to arrive; no dialog fragment may
        // appear.
        settle();
        assertNull(main.getFragmentManager().findFragmentByTag("dialogFragment"));
    }

    /** The one added fragment that is not hidden; its class must be the tab's. */
    private static Fragment visible(MainActivity main, int tab) {
        // Looks only at support fragments in main_content. A second one that is not hidden fails,
        // as does a shown fragment whose view is not on screen.
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_content && !f.isHidden()) {
                assertNull("two fragments shown", shown);
                shown = f;
            }
        }
        assertNotNull(shown);
        assertTrue(shown.getView().isShown());
        return shown;
    }

    // Back toasts first; a second press within 2.5 s exits, a later one toasts again.
    @Test
    public void backTwiceWithinTwoAndHalfSecondsExits() throws InterruptedException {
        MainActivity main = start(MainActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown is called directly, without dispatching the event.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The sleep of 2600 ms is wall time, just beyond the 2.5 s window, so the next press
        // counts as a first press again.
        Thread.sleep(2600);
        // Clearing toasts makes sure the next assertion sees a new toast and not the first one.
        ShadowToast.reset();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A press right after the toast exits.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    // The home entries open SignSortActivity per category, the demo and the recommendations.
    @Test
    public void homeEntriesOpenTheirScreens() {
        MainActivity main = start(MainActivity.class);
        // The arrays run in parallel: ids[i] opens SignSortActivity with type types[i]. tap spaces
        // the clicks at least 310 ms apart so none is dropped.
        int[] ids = {R.id.main_menu_sw, R.id.main_menu_ys, R.id.main_menu_gx, R.id.main_menu_cy};
        String[] types = {"sw", "ys", "gx", "cy"};
        for (int i = 0; i < ids.length; i++) {
            tap(main.findViewById(ids[i]));
            Intent intent = nextStarted(main);
            assertEquals(SignSortActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(types[i], intent.getStringExtra("type"));
        }
        tap(main.findViewById(R.id.main_demo));
        assertEquals(SignDemoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        tap(main.findViewById(R.id.main_recomment));
        assertEquals(SignRecommentActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
