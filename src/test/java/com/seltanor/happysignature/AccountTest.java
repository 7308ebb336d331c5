/*
 * Runs the account screens against the test server under Robolectric. Each test logs in with
 * loginAs, drives activities by clicks and typed text, and waits on toasts or view text. It then
 * asserts the cached login from LoginUtil and, where needed, the server's own record fetched
 * through ConsumerHttp. Fixed stub openids may already be held by some account, so tests that bind
 * them first unbind the holder. Dialogs are read and confirmed through the latest ShadowDialog.
 */
package com.seltanor.happysignature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.huawei.hms.support.account.StandInSignInActivity;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.seltanor.happysignature.activity.BindPhoneActivity;
import com.seltanor.happysignature.activity.LogoutActivity;
import com.seltanor.happysignature.activity.ResetPasswordActivity;
import com.seltanor.happysignature.activity.UserAccountActivity;
import com.seltanor.happysignature.activity.UserSettingActivity;
import com.seltanor.happysignature.fragment.PermissionDialogFragment;
import com.seltanor.happysignature.http.ConsumerHttp;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.utils.LoginUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Settings (nickname, avatar) and account (bindings, phone, sign out, cancellation). */
public class AccountTest extends AppTestBase {

    private static ConsumerHttp http() {
        return HttpUtil.get(ConsumerHttp.class);
    }

    /**
     * Gathers all text in the newest dialog's window, so a message can be found anywhere in it.
     */
    private static String dialogText() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Presses the first button of the newest dialog, which is how these tests accept a prompt or
     * an unbind.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_1).performClick();
    }

    /** The account holding the openid (made on first use), as the server's consumer JSON. */
    private static String thirdLogin(String key, String openid) throws Exception {
        // Map.of builds a one-entry body keyed by the openid field, e.g. {"wxOpenid":
        // "wx-stub-openid"}; the server's data field is returned as raw JSON.
        return exec(http().thirdLogin(Map.<String, Object>of(key, openid))).data;
    }

    @Test
    public void nicknameSavedOnServerAndInCachedLogin() throws Exception {
        loginAs(newAccount());
        UserSettingActivity a = start(UserSettingActivity.class);
        // Two spaces must count as empty here, unlike StringUtils.isEmpty, for which they are not.
        type(a, R.id.consumer_nickname, "  ");
        click(a, R.id.usersetting_submit);
        waitToast(R.string.usercenter_nickname_empty);
        type(a, R.id.consumer_nickname, "新昵称");
        click(a, R.id.usersetting_submit);
        waitToast(R.string.update_success);
        // Checks both copies: the cached login JSON and the server record fetched by the same id.
        assertEquals("新昵称", LoginUtil.getLoginConsumer(a).getNickname());
        assertEquals("新昵称", JSON.parseObject(exec(http().getById(LoginUtil.getCidForLong(a))).data).getString("nickname"));
    }

    private static PermissionDialogFragment avatarDialog(UserSettingActivity a) {
        click(a, R.id.usersetting_headicon_layout);
        // DialogFragment.show commits its transaction asynchronously, so the looper is idled
        // before the fragment can be found by tag.
        ShadowLooper.idleMainLooper();
        return (PermissionDialogFragment) a.getSupportFragmentManager().findFragmentByTag("mydialog");
    }

    private static ShadowActivity.IntentForResult selector(UserSettingActivity a, int button) {
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        // Each call reopens the avatar dialog, presses one of its buttons and idles the looper so
        // that the started activity is recorded.
        avatarDialog(a).requireView().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // Both camera and gallery must start PictureSelector with its choose request code.
        assertEquals(PictureConfig.CHOOSE_REQUEST, started.requestCode);
        return started;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarPermissionsAndCroppedPhotoUpload() throws Exception {
        loginAs(newAccount());
        UserSettingActivity a = start(UserSettingActivity.class);
        PermissionDialogFragment d = avatarDialog(a);
        // texts joins the text it finds with " | ", so the separators are stripped to compare the
        // title as one string.
        assertEquals("更换头像", texts(d.requireView().findViewById(R.id.permission_dialog_title)).replace(" | ", ""));
        d.requireView().findViewById(R.id.permission_dialog_camera).performClick();
        // With the camera permission missing, the explanation dialog shows the dialog title
        // followed by the camera message.
        assertTrue(dialogText().contains("更换头像" + a.getString(R.string.permission_camera_alert)));
        confirm();
        // Confirming requests the camera permission alone, not storage.
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked);
        // A denial returned with request code 1 must show the permission error dialog instead of
        // opening the camera.
        a.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialogText().contains(a.getString(R.string.permission_error_alert)));
        // With all three granted, the buttons go straight to the selector without an explanation
        // dialog.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(selector(a, R.id.permission_dialog_camera).intent.getComponent().getClassName().contains("PictureSelectorTransparentActivity"));
        ShadowActivity.IntentForResult gallery = selector(a, R.id.permission_dialog_photo);
        // A 64 by 64 red JPEG is written as the cropped picture that the selector result names
        // through cutPath.
        File cut = new File(a.getCacheDir(), "CROP_avatar.jpg");
        Bitmap square = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(cut)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalMedia media = new LocalMedia();
        media.setCutPath(cut.getPath());
        // The chosen media is returned as the gallery request's result, which starts the upload of
        // its crop file.
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        waitToast(R.string.headicon_reset_success);
        String icon = LoginUtil.getLoginConsumer(a).getIcon();
        // The cached icon must now point into the server's files/icon- path.
        assertTrue(icon.startsWith(server.baseUrl() + "files/icon-"));
        try (InputStream in = new URL(icon).openStream()) {
            // Byte-for-byte equality shows that the crop file was uploaded unchanged.
            assertArrayEquals(Files.readAllBytes(cut.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void bindAndUnbindWechatAndQqKeepingOneMethod() throws Exception {
        // Logging in with each stub openid yields whichever account holds it, made on first use.
        // That holder is then unbound so the new account can bind the openid.
        for (String key : new String[]{"wxOpenid", "qqOpenid"}) {
            long holder = JSON.parseObject(thirdLogin(key, key.startsWith("wx") ? "wx-stub-openid" : "qq-stub-openid")).getLongValue("id");
            exec(key.startsWith("wx") ? http().unBindWx(holder) : http().unBindQq(holder));
        }
        loginAs(newAccount());
        // the account fails to load: the error shows and its rows do nothing
        pointAt(deadUrl());
        UserAccountActivity failed = start(UserAccountActivity.class);
        waitToast(R.string.alert_internet_error);
        for (int row : new int[]{R.id.consumer_wx_bind_layout, R.id.consumer_qq_bind_layout, R.id.consumer_hw_bind_layout, R.id.consumer_phone_bind_layout}) {
            click(failed, row);
        }
        // While the account data is missing, none of the four rows may start an activity.
        assertNull(nextStarted(failed));
        // Points back at the working server before opening a fresh screen.
        pointAt(server.baseUrl());
        UserAccountActivity a = start(UserAccountActivity.class);
        waitFor(() -> "正常".equals(text(a, R.id.consumer_state)));
        assertEquals("已绑定", text(a, R.id.consumer_phone_bind));
        // The phone is masked as MyStringUtil.getPhone does it: three digits, four stars, four
        // digits.
        assertTrue(text(a, R.id.consumer_phone_number).matches("15\\d\\*{4}\\d{4}"));
        assertEquals("未绑定", text(a, R.id.consumer_wx_bind));
        // Binding uses the stub openid freed above and needs no confirmation.
        click(a, R.id.consumer_wx_bind_layout);
        waitFor(() -> "已绑定".equals(text(a, R.id.consumer_wx_bind)));
        click(a, R.id.consumer_qq_bind_layout);
        waitFor(() -> "已绑定".equals(text(a, R.id.consumer_qq_bind)));
        // Unbinding, unlike binding, asks for confirmation first.
        click(a, R.id.consumer_wx_bind_layout);
        confirm();
        waitFor(() -> "未绑定".equals(text(a, R.id.consumer_wx_bind)));
        click(a, R.id.consumer_qq_bind_layout);
        confirm();
        waitFor(() -> "未绑定".equals(text(a, R.id.consumer_qq_bind)));
        // With WeChat and QQ gone the phone is the only method left, so unbinding it is refused
        // and it stays bound.
        click(a, R.id.consumer_phone_bind_layout);
        waitToast(R.string.useraccount_empty_bind);
        assertEquals("已绑定", text(a, R.id.consumer_phone_bind));
    }

    @Test
    public void huaweiBindRefusedWhileHeldElsewhereThenBound() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Runs the screen with the meta-data UMENG_CHANNEL set to hw, written straight into the
        // package info that Robolectric serves.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("UMENG_CHANNEL", "hw");
        // Another account takes hw-stub-openid first, so the first sign-in must be refused.
        long holder = JSON.parseObject(thirdLogin("hwOpenid", "hw-stub-openid")).getLongValue("id");
        loginAs(newAccount());
        UserAccountActivity a = start(UserAccountActivity.class);
        waitFor(() -> "正常".equals(text(a, R.id.consumer_state)));
        assertEquals("未绑定", text(a, R.id.consumer_hw_bind));
        signInWithHuawei(a);
        waitToast(R.string.register_error_hw_bind);
        // Releasing the openid from its holder lets the same sign-in succeed.
        exec(http().unBindHW(holder));
        signInWithHuawei(a);
        waitFor(() -> "已绑定".equals(text(a, R.id.consumer_hw_bind)));
    }

    private static void signInWithHuawei(UserAccountActivity a) {
        click(a, R.id.consumer_hw_bind_layout);
        ShadowActivity.IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
        // The sign-in activity is created from the launched intent. Its result code and data are
        // then handed back to the account screen as the answer to that request.
        Activity hms = Robolectric.buildActivity(StandInSignInActivity.class, signIn.intent).create().get();
        shadowOf(a).receiveResult(signIn.intent, shadowOf(hms).getResultCode(), shadowOf(hms).getResultIntent());
    }

    @Test
    public void bindPhoneWithSmsCodeThenPasswordEntry() throws Exception {
        // Logs in as a QQ account keyed by a fresh openid; the test expects no phone to be bound
        // to it.
        loginAs(thirdLogin("qqOpenid", "qq-" + freshPhone()));
        // Built with a controller rather than start(), so the lifecycle can be cycled later.
        ActivityController<UserAccountActivity> c = Robolectric.buildActivity(UserAccountActivity.class).setup();
        UserAccountActivity a = c.get();
        waitFor(() -> "正常".equals(text(a, R.id.consumer_state)));
        assertEquals("未绑定", text(a, R.id.consumer_phone_bind));
        // Without a bound phone, the password row only toasts.
        click(a, R.id.consumer_password);
        waitToast(R.string.register_unbind_phone);
        click(a, R.id.consumer_phone_bind_layout);
        BindPhoneActivity b = start(nextStarted(a), BindPhoneActivity.class);
        String phone = freshPhone();
        type(b, R.id.bindphone_phone, phone);
        click(b, R.id.bindphone_checkcode_btn);
        waitToast(R.string.consumer_getcheckcode_success);
        // The code typed is the one issued for this phone after the send succeeded.
        type(b, R.id.bindphone_checkcode, smsCode(phone));
        click(b, R.id.bindphone_submit);
        waitFor(b::isFinishing);
        assertEquals(phone, LoginUtil.getLoginConsumer(b).getPhone());
        // The screen is taken through stop and restart, after which it must show the phone as
        // bound.
        c.pause().stop().restart().start().resume();
        waitFor(() -> "已绑定".equals(text(a, R.id.consumer_phone_bind)));
        click(a, R.id.consumer_password);
        Intent reset = nextStarted(a);
        assertEquals(ResetPasswordActivity.class.getName(), reset.getComponent().getClassName());
        // The reset screen receives the bound phone as its "phone" extra.
        assertEquals(phone, reset.getStringExtra("phone"));
    }

    @Test
    public void signOutClearsLogin() throws Exception {
        loginAs(newAccount());
        UserAccountActivity a = start(UserAccountActivity.class);
        // Sign-out needs no wait: the activity is finishing and the login is cleared by the time
        // the click returns.
        click(a, R.id.consumer_exit);
        assertTrue(a.isFinishing());
        assertTrue(LoginUtil.isNotLogin(a));
    }

    @Test
    public void cancellationRemovesAccountButNotALockedOne() throws Exception {
        loginAs(newAccount());
        UserAccountActivity a = start(UserAccountActivity.class);
        long id = LoginUtil.getCidForLong(a);
        click(a, R.id.consumer_logout);
        LogoutActivity l = start(nextStarted(a), LogoutActivity.class);
        // Cancellation goes through a confirmation dialog before the request is made.
        click(l, R.id.logout_submit);
        confirm();
        waitFor(l::isFinishing);
        assertTrue(LoginUtil.isNotLogin(l));
        // Afterwards the server answers a lookup of that id with code "5".
        assertEquals("5", exec(http().getById(id)).code);
        // The login is written directly, not through the server. State 1 must display as "帐号锁定".
        loginAs("{\"id\":2,\"phone\":\"13900000001\",\"state\":1}");
        UserAccountActivity b = start(UserAccountActivity.class);
        waitFor(() -> "帐号锁定".equals(text(b, R.id.consumer_state)));
        click(b, R.id.consumer_logout);
        LogoutActivity locked = start(nextStarted(b), LogoutActivity.class);
        click(locked, R.id.logout_submit);
        confirm();
        // For a locked account the request ends in the lock alert; the screen stays open and the
        // login is kept.
        waitFor(() -> dialogText().contains(locked.getString(R.string.login_lock_alert)));
        assertFalse(locked.isFinishing());
        assertFalse(LoginUtil.isNotLogin(locked));
    }
}
