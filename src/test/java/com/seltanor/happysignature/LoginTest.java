/*
 * Drives LoginActivity and ResetPasswordActivity under Robolectric against the app's backend and
 * checks every login route: password, SMS-code registration, one-click, the wx and qq layouts, and
 * Huawei ID. Each successful route must finish the activity and leave LoginUtil holding the
 * expected consumer. Each validation rule must show its own toast. The agreement checkbox has to
 * be ticked before any login press gets past the consumer_login_secret_empty_alert toast, so most
 * tests call tick first. The reset test reuses passwordLogin to prove that the old password now
 * fails and the new one works.
 */
package com.seltanor.happysignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSON;
import com.huawei.hms.support.account.StandInSignInActivity;
import com.seltanor.happysignature.activity.LoginActivity;
import com.seltanor.happysignature.activity.MyWebViewActivity;
import com.seltanor.happysignature.activity.ResetPasswordActivity;
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.http.ConsumerHttp;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.utils.LoginUtil;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Login and password reset. */
public class LoginTest extends AppTestBase {

    /**
     * Starts a new LoginActivity, ticks the agreement, fills phone and password, and presses
     * login. It returns without waiting, so each caller chooses whether to wait for the activity
     * to finish or for an error toast.
     */
    private static LoginActivity passwordLogin(String phone, String password) {
        LoginActivity a = start(LoginActivity.class);
        tick(a);
        type(a, R.id.login_phone, phone);
        type(a, R.id.login_password, password);
        click(a, R.id.login_button);
        return a;
    }

    /**
     * Only sets the checkbox state. The login buttons read it when pressed, so it must be ticked
     * before the click, not after.
     */
    private static void tick(Activity a) {
        ((CheckBox) a.findViewById(R.id.login_secret_checkbox)).setChecked(true);
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void passwordLoginSavesLoginAndFinishes() {
        LoginActivity a = passwordLogin("13900000000", "123456");
        waitFor(a::isFinishing);
        // The account for this phone and password must be consumer id 1 in the backend's data.
        assertEquals(1, LoginUtil.getLoginConsumer(a).getId());
        // Unlike huaweiIdLogin, this run puts no "hw" UMENG_CHANNEL into the meta-data, so the
        // Huawei button stays gone.
        assertEquals(View.GONE, visibility(a, R.id.login_hw_layout));
    }

    @Test
    public void passwordLoginRules() {
        // Each press trips exactly one rule and the next step clears it. The order is: agreement
        // not ticked, a ten-digit phone, an empty password, then a wrong password that reaches the
        // server.
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.login_phone, "13900000000");
        type(a, R.id.login_password, "123456");
        click(a, R.id.login_button);
        waitToast(R.string.consumer_login_secret_empty_alert);
        tick(a);
        type(a, R.id.login_phone, "1390000000");
        click(a, R.id.login_button);
        waitToast(R.string.consumer_phone_error);
        type(a, R.id.login_phone, "13900000000");
        type(a, R.id.login_password, "");
        click(a, R.id.login_button);
        waitToast(R.string.consumer_password_empty);
        type(a, R.id.login_password, "654321");
        click(a, R.id.login_button);
        waitToast(R.string.consumer_login_error);
        // A rejected login leaves the screen open and stores no login.
        assertFalse(a.isFinishing());
        assertTrue(LoginUtil.isNotLogin(a));
    }

    @Test
    public void registerWithSmsCodeLogsIn() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        // Switching to the register section must make its input layout visible before the register
        // fields are typed.
        click(a, R.id.login_to_register);
        assertEquals(View.VISIBLE, visibility(a, R.id.register_input_layout));
        // An unregistered number is needed so that both the code request and the registration can
        // succeed.
        String phone = freshPhone();
        type(a, R.id.register_phone, phone);
        click(a, R.id.register_checkcode_btn);
        waitToast(R.string.consumer_getcheckcode_success);
        String code = smsCode(phone);
        type(a, R.id.register_password, "pw1234");
        // Picks a code that can never match the real one: 111111 if the real code is 000000,
        // otherwise 000000. This makes the consumer_checkcode_error toast certain.
        type(a, R.id.register_checkcode, code.equals("000000") ? "111111" : "000000");
        click(a, R.id.register_register_button);
        waitToast(R.string.consumer_checkcode_error);
        type(a, R.id.register_checkcode, code);
        click(a, R.id.register_register_button);
        waitFor(a::isFinishing);
        assertEquals(phone, LoginUtil.getLoginConsumer(a).getPhone());
    }

    @Test
    public void registerRules() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        // Six digits fail the phone check before the password or the code is looked at.
        type(a, R.id.register_phone, "139000");
        click(a, R.id.register_register_button);
        waitToast(R.string.consumer_phone_error);
        type(a, R.id.register_phone, "13900000000");
        click(a, R.id.register_register_button);
        waitToast(R.string.register_empty_password_alert);
        click(a, R.id.register_checkcode_btn);
        // This number is already bound, so the screen refuses to send a code.
        waitToast(R.string.register_error_phone_bind);
        // The code is requested through SMSSDK directly, because the screen would not send one.
        // With a valid code the press reaches the server, which rejects the bound phone with
        // register_error_phone.
        SMSSDK.getVerificationCode("908353", "86", "13900000000");
        type(a, R.id.register_password, "pw1234");
        type(a, R.id.register_checkcode, smsCode("13900000000"));
        click(a, R.id.register_register_button);
        waitToast(R.string.register_error_phone);
        assertTrue(LoginUtil.isNotLogin(a));
    }

    @Test
    public void oneClickLogin() {
        LoginActivity a = start(LoginActivity.class);
        click(a, R.id.login_to_once);
        click(a, R.id.login_once_login);
        waitToast(R.string.consumer_login_secret_empty_alert);
        tick(a);
        click(a, R.id.login_once_login);
        waitFor(a::isFinishing);
        // The expected phone comes from the stub.phone system property and defaults to 13800000000
        // when that property is unset.
        assertEquals(System.getProperty("stub.phone", "13800000000"), LoginUtil.getLoginConsumer(a).getPhone());
    }

    @Test
    public void wechatAndQqLogin() {
        // Each layout gets its own new activity, because a successful login finishes the previous
        // one.
        for (int id : new int[]{R.id.login_wx_layout, R.id.login_qq_layout}) {
            LoginActivity a = start(LoginActivity.class);
            tick(a);
            click(a, id);
            waitFor(a::isFinishing);
            // Reads the openid field that matches the clicked layout: wx or qq.
            String openid = id == R.id.login_wx_layout ? LoginUtil.getLoginConsumer(a).getWxOpenid() : LoginUtil.getLoginConsumer(a).getQqOpenid();
            assertEquals(id == R.id.login_wx_layout ? "wx-stub-openid" : "qq-stub-openid", openid);
        }
    }

    @Test
    public void huaweiIdLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Writes UMENG_CHANNEL = "hw" into the app's manifest meta-data through the package
        // manager shadow before the activity starts, which is what makes the Huawei layout
        // visible.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("UMENG_CHANNEL", "hw");
        LoginActivity a = start(LoginActivity.class);
        assertEquals(View.VISIBLE, visibility(a, R.id.login_hw_layout));
        tick(a);
        click(a, R.id.login_hw_layout);
        // Robolectric records the sign-in launch instead of running it. The request code has to be
        // 1000 for the result to be matched.
        ShadowActivity.IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1000, signIn.requestCode);
        // Creates the sign-in activity from the recorded intent and hands its result code and data
        // back to LoginActivity for that request. This completes the round trip that finishes the
        // login.
        Activity hms = Robolectric.buildActivity(StandInSignInActivity.class, signIn.intent).create().get();
        shadowOf(a).receiveResult(signIn.intent, shadowOf(hms).getResultCode(), shadowOf(hms).getResultIntent());
        waitFor(a::isFinishing);
        assertEquals("hw-stub-openid", LoginUtil.getLoginConsumer(a).getHwOpenid());
    }

    @Test
    public void sectionsAndLinks() {
        LoginActivity a = start(LoginActivity.class);
        click(a, R.id.login_to_register);
        // Going from register to one-click must hide both other sections; only one section shows
        // at a time.
        click(a, R.id.login_to_once);
        assertEquals(View.VISIBLE, visibility(a, R.id.login_once_layout));
        assertEquals(View.GONE, visibility(a, R.id.register_input_layout));
        assertEquals(View.GONE, visibility(a, R.id.login_input_layout));
        click(a, R.id.login_once_to_login);
        assertEquals(View.VISIBLE, visibility(a, R.id.login_input_layout));
        assertEquals(View.GONE, visibility(a, R.id.login_once_layout));
        click(a, R.id.login_to_resetpassword);
        assertEquals(ResetPasswordActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // The yszc link maps to "privacy" and yhxy to "article". Both open MyWebViewActivity with
        // url = BASE_URL + "client/document/" + page.
        for (String page : new String[]{"privacy", "article"}) {
            click(a, page.equals("privacy") ? R.id.login_secret_yszc : R.id.login_secret_yhxy);
            Intent web = nextStarted(a);
            assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(Constants.BASE_URL + "client/document/" + page, web.getStringExtra("url"));
        }
    }

    @Test
    public void resetPasswordThenLoginWithNewPassword() throws Exception {
        // newAccount returns JSON text; only its phone is used, and that account's password is
        // expected to be 123456.
        String phone = JSON.parseObject(newAccount()).getString("phone");
        // A reset request with no verification code in the map must be refused, so the change can
        // only happen through the screen.
        assertFalse(exec(HttpUtil.get(ConsumerHttp.class).reset(Map.of("phone", phone, "password", "x"))).success);
        ResetPasswordActivity r = start(ResetPasswordActivity.class);
        type(r, R.id.reset_password_phone, phone);
        click(r, R.id.reset_password_checkcode_btn);
        waitToast(R.string.consumer_getcheckcode_success);
        type(r, R.id.reset_password_checkcode, smsCode(phone));
        type(r, R.id.reset_password_password, "new123");
        // A confirmation that differs by one character is refused locally, with
        // resetpassword_password_error_alert.
        type(r, R.id.reset_password_re_password, "new124");
        click(r, R.id.reset_password_button);
        waitToast(R.string.resetpassword_password_error_alert);
        type(r, R.id.reset_password_re_password, "new123");
        click(r, R.id.reset_password_button);
        // The screen finishes first; the success toast is then checked as the latest one.
        waitFor(r::isFinishing);
        waitToast(R.string.resetpassword_reset_success_alert);
        // The old password must now fail and leave the login screen open.
        LoginActivity old = passwordLogin(phone, "123456");
        waitToast(R.string.consumer_login_error);
        assertFalse(old.isFinishing());
        LoginActivity a = passwordLogin(phone, "new123");
        waitFor(a::isFinishing);
        assertEquals(phone, LoginUtil.getLoginConsumer(a).getPhone());
    }

    @Test
    public void resetPasswordRules() {
        ResetPasswordActivity r = start(ResetPasswordActivity.class);
        // An unregistered phone cannot get a reset code; the screen shows
        // resetpassword_title_phone_none.
        type(r, R.id.reset_password_phone, freshPhone());
        click(r, R.id.reset_password_checkcode_btn);
        waitToast(R.string.resetpassword_title_phone_none);
        // With no code typed, the empty-code check fires before the passwords are looked at.
        click(r, R.id.reset_password_button);
        waitToast(R.string.consumer_checkcode_empty);
        // An arbitrary code with matching passwords is refused as a wrong code, and the screen
        // stays open.
        type(r, R.id.reset_password_checkcode, "123456");
        type(r, R.id.reset_password_password, "new123");
        type(r, R.id.reset_password_re_password, "new123");
        click(r, R.id.reset_password_button);
        waitToast(R.string.consumer_checkcode_error);
        assertFalse(r.isFinishing());
    }
}
