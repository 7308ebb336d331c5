/*
 * Shows the signed-in account's status and which sign-in methods (WeChat, QQ, HUAWEI ID, phone)
 * are linked to it, and lets the user link or unlink each one. initData loads the account from the
 * server into the consumer field, which every row click needs. Each successful bind or unbind
 * calls initData again so the labels refresh. WeChat and QQ linking go through UMShareAPI and
 * authListener. HUAWEI linking tries a silent sign-in, falls back to a sign-in screen whose result
 * comes back in onActivityResult, and both paths end in dealWithResultOfSignIn. Unlinking is
 * offered only when checkBind finds more than one linked method, and the header shows cached login
 * data rather than the server copy.
 */
package com.seltanor.happysignature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.seltanor.happysignature.R;
import com.seltanor.happysignature.base.BaseActivity;
import com.seltanor.happysignature.bean.ConsumerVo;
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.enums.ConsumerState;
import com.seltanor.happysignature.http.ConsumerHttp;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.ResponseState;
import com.seltanor.happysignature.utils.DialogUtil;
import com.seltanor.happysignature.utils.ErrorUtil;
import com.seltanor.happysignature.utils.EventUtil;
import com.seltanor.happysignature.utils.ImageShowUtil;
import com.seltanor.happysignature.utils.LogUtil;
import com.seltanor.happysignature.utils.LoginUtil;
import com.seltanor.happysignature.utils.MyStringUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

/**
 * Screen for viewing and changing the linked sign-in methods of the current account; the layout
 * comes from the xUtils ContentView annotation, and the ViewInject fields below are bound to views
 * in that layout.
 */
@ContentView(R.layout.activity_useraccount)
public class UserAccountActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass runs first; the three calls after it read and write the injected view
        // fields.
        super.onCreate(savedInstanceState);
        // Order: register the logout listener, start the asynchronous account request, then fill
        // the header from cached login data. The header therefore appears before the server reply
        // updates the status rows.
        init();
        initData();
        initView();
    }

    // 请求码
    private static final int REQUEST_CODE_SIGN_IN = 1000;


    /**
     * Registers a handler with EventUtil so that a client-side logout event closes this screen and
     * it stops showing the old account.
     */
    public void init() {

        // 注册客户端登出事件监听
        EventUtil.getInstance().setLogoutEvent(new EventUtil.LogoutEvent() {

            @Override
            public void logout() {
                finish();
            }
        });
    }


    @ViewInject(R.id.usersetting_headicon)
    private CircularImageView headicon;


    @ViewInject(R.id.consumer_id)
    private TextView consumer_id;

    @ViewInject(R.id.consumer_nickname)
    private TextView nickname;


    @ViewInject(R.id.consumer_state)
    private TextView consumer_state;

    @ViewInject(R.id.consumer_wx_bind_layout)
    private LinearLayout consumer_wx_bind_layout;
    @ViewInject(R.id.consumer_hw_bind_layout)
    private LinearLayout consumer_hw_bind_layout;
    @ViewInject(R.id.consumer_qq_bind_layout)
    private LinearLayout consumer_qq_bind_layout;
    @ViewInject(R.id.consumer_phone_bind_layout)
    private LinearLayout consumer_phone_bind_layout;


    /**
     * Status labels set by initData to "未绑定" (not linked) or "已绑定" (linked).
     */
    @ViewInject(R.id.consumer_wx_bind)
    private TextView consumer_wx_bind;
    @ViewInject(R.id.consumer_hw_bind)
    private TextView consumer_hw_bind;
    @ViewInject(R.id.consumer_qq_bind)
    private TextView consumer_qq_bind;
    @ViewInject(R.id.consumer_phone_bind)
    private TextView consumer_phone_bind;

    /**
     * Whole HUAWEI row, hidden by initView when Constants.checkHw returns false.
     */
    @ViewInject(R.id.consumer_hw_layout)
    private RelativeLayout consumer_hw_layout;

    @ViewInject(R.id.consumer_logout)
    private RelativeLayout logout;

    @ViewInject(R.id.consumer_exit)
    private Button exit;

    @ViewInject(R.id.consumer_password)
    private RelativeLayout consumer_password;

    /**
     * Formatted phone number, set only when the stored phone has at least 11 characters and
     * cleared after a phone unbind.
     */
    @ViewInject(R.id.consumer_phone_number)
    private TextView consumer_phone_number;

    /**
     * Server copy of the account. It is null until the first successful initData, and while it is
     * null every bind row ignores taps. Each refresh replaces it with a new object.
     */
    private ConsumerVo consumer;

    /**
     * Fetches the account by the numeric id from LoginUtil and, on a successful result, parses
     * result.data into consumer and updates the state and link labels. If result.success is false,
     * consumer and the labels stay as they were. Network errors go to ErrorUtil.
     */
    public void initData() {
        Call<JSONObject> call = HttpUtil.get(ConsumerHttp.class).getById(LoginUtil.getCidForLong(this));
        HttpUtil.submit(this, call, new HttpUtil.HttpCallBack() {
            @Override
            public void success(HttpUtil.Result result) {
                if(result.success){
                    consumer = JSON.parseObject(result.data).toJavaObject(ConsumerVo.class);
                    // Only the normal and locked states set a label; any other state leaves the
                    // previous text and colour in place.
                    if(ConsumerState.CLIENT_STATE_NORMAL.state==consumer.getState()){
                        consumer_state.setText("正常");
                        consumer_state.setTextColor(currActivity.getResources().getColor(R.color.audit_success));
                    }
                    if(ConsumerState.CLIENT_STATE_LOCK.state==consumer.getState()){
                        consumer_state.setText("帐号锁定");
                        consumer_state.setTextColor(currActivity.getResources().getColor(R.color.audit_error));
                    }
                    // StringUtils.isEmpty is true for both null and "", so a missing openid and an
                    // empty one both count as not linked; the same rule applies to the QQ, HUAWEI
                    // and phone checks below.
                    if(StringUtils.isEmpty(consumer.getWxOpenid())){
                        consumer_wx_bind.setText("未绑定");
                    }else{
                        consumer_wx_bind.setTextColor(getResources().getColor(R.color.text_color_2));
                        consumer_wx_bind.setText("已绑定");
                    }
                    if(StringUtils.isEmpty(consumer.getQqOpenid())){
                        consumer_qq_bind.setText("未绑定");
                    }else{
                        consumer_qq_bind.setTextColor(getResources().getColor(R.color.text_color_2));
                        consumer_qq_bind.setText("已绑定");
                    }
                    if(StringUtils.isEmpty(consumer.getHwOpenid())){
                        consumer_hw_bind.setText("未绑定");
                    }else{
                        consumer_hw_bind.setTextColor(getResources().getColor(R.color.text_color_2));
                        consumer_hw_bind.setText("已绑定");
                    }
                    if(StringUtils.isEmpty(consumer.getPhone())){
                        consumer_phone_bind.setText("未绑定");
                    }else{
                        consumer_phone_bind.setTextColor(getResources().getColor(R.color.text_color_2));
                        consumer_phone_bind.setText("已绑定");
                        // The number is shown only when the stored phone has at least 11
                        // characters. For example, "13800001111" (11 characters) is passed to
                        // MyStringUtil.getPhone, while a 7-character value leaves the number label
                        // unchanged.
                        if(consumer.getPhone().length()>=11){
                            consumer_phone_number.setText(MyStringUtil.getPhone(consumer.getPhone()));
                        }
                    }

                }
            }
            @Override
            public void error(Throwable throwable) {
                // On a failed request consumer keeps its previous value, or stays null on first
                // load, which keeps the bind rows inactive.
                ErrorUtil.error(currActivity, throwable);
            }
        });
    }


    /**
     * Fills the avatar, nickname and ID from the cached login consumer, not from the server reply.
     * The avatar is loaded only when an icon URL is present.
     */
    public void initView() {

        if(StringUtils.isNotEmpty(LoginUtil.getLoginConsumer(this).getIcon())) {
            ImageShowUtil.show(this, headicon, LoginUtil.getLoginConsumer(this).getIcon());
        }
        nickname.setText(LoginUtil.getLoginConsumer(this).getNickname());
        consumer_id.setText("ID："+ MyStringUtil.getValue(LoginUtil.getLoginConsumer(this).getId()));

        // Hides the HUAWEI row when Constants.checkHw returns false. checkBind applies the same
        // test, so a hidden HUAWEI link never counts toward the linked total.
        if(!Constants.checkHw(this)){
            consumer_hw_layout.setVisibility(View.GONE);
        }



    }


    /**
     * Two kinds of result arrive here. Request code 1000 is the HUAWEI sign-in screen started by
     * silentSignInByHwId. Every other code is passed to UMShareAPI, which delivers WeChat and QQ
     * authorization to authListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.w("onActivityResultonActivityResult");
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            LogUtil.w("onActivitResult of sigInInIntent, request code: 1000");
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            // A successful HUAWEI sign-in is bound to the account at once. A failure is only
            // logged with its API status code, and the row stays unlinked.
            if (authAccountTask.isSuccessful()) {
                // 用户登录成功
                dealWithResultOfSignIn(authAccountTask.getResult());
                LogUtil.w("onActivitResult of sigInInIntent, request code: 1000");
                return;
            } else {
                // 用户登录失败
                LogUtil.w("sign in failed : " + ((ApiException)authAccountTask.getException()).getStatusCode());
            }
        } else {
            LogUtil.w("aaaaaaaaaaaaa");
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }

    }



    /**
     * An empty openid starts a bind. A bound one is unbound only if checkBind leaves another
     * method in place. The QQ, HUAWEI and phone rows follow the same rule. Until the account has
     * loaded, a tap does nothing.
     */
    @Event(R.id.consumer_wx_bind_layout)
    private void wxBindClick(View view){
        if(consumer == null){
            return;
        }
        if(StringUtils.isEmpty(consumer.getWxOpenid())){
            wxLogin();
        }else{
            if(checkBind()){
                wxUnBind();
            }
        }
    }


    @Event(R.id.consumer_qq_bind_layout)
    private void qqBindClick(View view){
        if(consumer == null){
            return;
        }
        if(StringUtils.isEmpty(consumer.getQqOpenid())){
            qqLogin();
        }else{
            if(checkBind()){
                qqUnBind();
            }
        }
    }

    @Event(R.id.consumer_hw_bind_layout)
    private void hwBindClick(View view){
        if(consumer == null){
            return;
        }
        if(StringUtils.isEmpty(consumer.getHwOpenid())){
            hwLogin();
        }else{
            if(checkBind()){
                hwUnBind();
            }
        }
    }

    @Event(R.id.consumer_phone_bind_layout)
    private void phoneBindClick(View view){
        if(consumer == null){
            return;
        }
        if(StringUtils.isEmpty(consumer.getPhone())){
            // Phone linking happens on BindPhoneActivity. When the user comes back, onRestart
            // calls initData to show the new state.
            forward(BindPhoneActivity.class);
        }else{
            if(checkBind()){
                phoneUnBind();
            }
        }
    }



    /**
     * Starts WeChat authorization through the Umeng SDK. The outcome arrives in authListener, and
     * onComplete reads the "openid" entry of the returned map.
     */
    public void wxLogin(){

        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
    }



    /**
     * Same flow as wxLogin for QQ; the result also reaches authListener.
     */
    public void qqLogin(){
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
    }

    /**
     * Asks for confirmation. On confirm it sends unBindWx with the numeric account id, and on
     * success it reloads the account so the label and consumer change back to not linked. A server
     * refusal and a network error show the same failure toast.
     */
    public void wxUnBind(){
        DialogUtil.show(currActivity, "您确认要解除微信登录的绑定吗？", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Call<JSONObject> call = HttpUtil.get(ConsumerHttp.class).unBindWx(LoginUtil.getCidForLong(currActivity));
                HttpUtil.submit(currActivity, call, new HttpUtil.HttpCallBack() {
                    @Override
                    public void success(HttpUtil.Result result) {
                        if(result.success){
                            initData();
                            toast(R.string.useraccount_unbind_success);
                        }else{
                            toast(R.string.useraccount_unbind_error);
                        }

                    }

                    @Override
                    public void error(Throwable throwable) {
                        toast(R.string.useraccount_unbind_error);
                    }
                });
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }


    /**
     * Same confirm, request and refresh flow as wxUnBind, using unBindQq.
     */
    public void qqUnBind(){
        DialogUtil.show(currActivity, "您确认要解除QQ登录的绑定吗？", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Call<JSONObject> call = HttpUtil.get(ConsumerHttp.class).unBindQq(LoginUtil.getCidForLong(currActivity));
                HttpUtil.submit(currActivity, call, new HttpUtil.HttpCallBack() {
                    @Override
                    public void success(HttpUtil.Result result) {
                        if(result.success){
                            initData();
                            toast(R.string.useraccount_unbind_success);
                        }else{
                            toast(R.string.useraccount_unbind_error);
                        }

                    }

                    @Override
                    public void error(Throwable throwable) {
                        toast(R.string.useraccount_unbind_error);
                    }
                });
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Same flow as wxUnBind, using unBindHW. After a successful server unbind it also revokes this
     * app's HUAWEI ID authorization through cancelAuthorization, then refreshes.
     */
    public void hwUnBind(){
        DialogUtil.show(currActivity, "您确认要解除华为帐号的绑定吗？", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Call<JSONObject> call = HttpUtil.get(ConsumerHttp.class).unBindHW(LoginUtil.getCidForLong(currActivity));
                HttpUtil.submit(currActivity, call, new HttpUtil.HttpCallBack() {
                    @Override
                    public void success(HttpUtil.Result result) {

                        if(result.success){
                            cancelAuthorization();
                            initData();
                            toast(R.string.useraccount_unbind_success);
                        }else{
                            toast(R.string.useraccount_unbind_error);
                        }

                    }

                    @Override
                    public void error(Throwable throwable) {
                        toast(R.string.useraccount_unbind_error);
                    }
                });
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Same confirm flow, using unBindPhone. On success it also clears the phone in the cached
     * login info, because passwordClick and other readers of LoginUtil use that cache, not
     * consumer.
     */
    public void phoneUnBind(){
        DialogUtil.show(currActivity, "您确认要解除该手机号的绑定吗？", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Call<JSONObject> call = HttpUtil.get(ConsumerHttp.class).unBindPhone(LoginUtil.getCidForLong(currActivity));
                HttpUtil.submit(currActivity, call, new HttpUtil.HttpCallBack() {
                    @Override
                    public void success(HttpUtil.Result result) {
                        if(result.success){
                            initData();
                            toast(R.string.useraccount_unbind_success);
                            ConsumerVo loginConsumer = LoginUtil.getLoginConsumer(currActivity);
                            loginConsumer.setPhone("");
                            LoginUtil.updateLoginInfo(currActivity,loginConsumer);
                            // initData sets the number label only when a phone exists, so the old
                            // number must be cleared by hand here.
                            consumer_phone_number.setText("");

                        }else{
                            toast(R.string.useraccount_unbind_error);
                        }

                    }

                    @Override
                    public void error(Throwable throwable) {
                        toast(R.string.useraccount_unbind_error);
                    }
                });
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }



    /**
     * Reloads the account whenever the screen comes back to the front, for example after
     * BindPhoneActivity or ResetPasswordActivity, so the link labels match the server.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        initData();
    }


    /**
     * Counts the linked methods on consumer and allows an unlink only when more than one exists,
     * so the account never loses its last sign-in method. For example, phone plus WeChat gives 2
     * and returns true, while WeChat alone gives 1, shows the useraccount_empty_bind toast and
     * returns false. Callers reach it only after their null check on consumer.
     */
    public boolean checkBind(){
        int count = 0;
        if(!StringUtils.isEmpty(consumer.getPhone())){
            count = count + 1;
        }
        if(!StringUtils.isEmpty(consumer.getWxOpenid())){
            count = count + 1;
        }
        if(!StringUtils.isEmpty(consumer.getQqOpenid())){
            count = count + 1;
        }
        // A HUAWEI openid counts only where checkHw is true, matching the hidden row in initView.
        if(Constants.checkHw(this)){
            if(!StringUtils.isEmpty(consumer.getHwOpenid())){
                count = count + 1;
            }
        }
        if(count>1){
            return true;
        }
        toast(R.string.useraccount_empty_bind);
        return false;
    }
    /**
     * Uses the cached login phone, not consumer. With no phone it shows a toast and stops.
     * Otherwise it opens ResetPasswordActivity with the phone under the "phone" key.
     */
    @Event(R.id.consumer_password)
    private void passwordClick(View view){
        if(StringUtils.isEmpty(LoginUtil.getLoginConsumer(this).getPhone())){
            toast(R.string.register_unbind_phone);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("phone", LoginUtil.getLoginConsumer(this).getPhone());
        forward(ResetPasswordActivity.class,bundle);
    }


    /**
     * Opens LogoutActivity; this screen stays on the back stack.
     */
    @Event(R.id.consumer_logout)
    private void logout(View view){
        forward(LogoutActivity.class);
    }



    /**
     * Removes the stored login info and closes this screen without raising the EventUtil logout
     * event.
     */
    @Event(R.id.consumer_exit)
    private void exit(View view){
        LoginUtil.removeLoginInfo(this);
        finish();
    }



    /**
     * Shared by wxLogin and qqLogin. onComplete sends the returned openid together with the
     * account id to bindWx or bindQq, choosing by platform. onStart and onCancel do nothing.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String,String> map) {
            final Map<String, Object> params = new HashMap<>();
            // The id is sent here in string form inside a map body, while the unbind calls pass
            // the long form.
            params.put("id",LoginUtil.getCidForString(currActivity));

            if(SHARE_MEDIA.WEIXIN.equals(platform)){
                params.put("wxOpenid",map.get("openid"));
                Call<JSONObject> call = HttpUtil.get(ConsumerHttp.class).bindWx(params);
                HttpUtil.submit(currActivity, call, new HttpUtil.HttpCallBack() {
                    @Override
                    public void success(HttpUtil.Result result) {
                        if(result.success){
                            initData();
                            toast("绑定成功");
                        }else{
                            // On a refused bind, only the RESULT_ENOUGH_ERROR code shows a
                            // message. Other refusal codes and network errors (the empty error
                            // callback) give the user no feedback.
                            if(ResponseState.RESULT_ENOUGH_ERROR.code.equals(result.code)) {
                                toast(R.string.register_error_wx_bind);
                            }
                        }
                    }

                    @Override
                    public void error(Throwable throwable) {

                    }
                });


            }

            if(SHARE_MEDIA.QQ.equals(platform)){
                params.put("qqOpenid",map.get("openid"));
                Call<JSONObject> call = HttpUtil.get(ConsumerHttp.class).bindQq(params);
                HttpUtil.submit(currActivity, call, new HttpUtil.HttpCallBack() {
                    @Override
                    public void success(HttpUtil.Result result) {
                        if(result.success){
                            initData();
                            toast("绑定成功");
                        }else{
                            if(ResponseState.RESULT_ENOUGH_ERROR.code.equals(result.code)) {
                                toast(R.string.register_error_qq_bind);
                            }
                        }
                    }

                    @Override
                    public void error(Throwable throwable) {

                    }
                });

            }

        }

        // For WeChat and QQ errors, a message containing "2008" shows the app-not-installed toast.
        // Any other message is shown as it is.
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
            if(SHARE_MEDIA.WEIXIN.equals(platform)){
                if(throwable.getMessage().contains("2008")){
                    toast("您还没有安装微信");
                }else{
                    toast(throwable.getMessage());
                }
            }
            if(SHARE_MEDIA.QQ.equals(platform)){
                if(throwable.getMessage().contains("2008")){
                    toast("您还没有安装QQ");
                }else{
                    toast(throwable.getMessage());
                }

            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }

    };

    /**
     * Back button handler; it only closes this screen.
     */
    @Event(R.id.back)
    private void back(View view) {
        finish();
    }



    /**
     * QQ的回调标记
     */
    public final static int QQ = 11101;

    /**
     * 华为登录
     */
    public void hwLogin(){
        // HUAWEI linking always tries the silent sign-in first; the interactive screen is the
        // fallback.
        silentSignInByHwId();
    }

    /**
     * Silently sign in using HUAWEI ID.
     */
    private void silentSignInByHwId() {
        // Define an AccountAuthService.
        AccountAuthParams authParams =
                new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).createParams();
        // Built with the default auth parameters; the same service instance is captured for the
        // fallback sign-in intent.
        final AccountAuthService mAuthService = AccountAuthManager.getService(this, authParams);
        Task<AuthAccount> task = mAuthService.silentSignIn();

        // Check the silent sign-in result.
        task.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            @Override
            public void onSuccess(AuthAccount authAccount) {
                // Obtain the user's HUAWEI ID information.
                dealWithResultOfSignIn(authAccount);
            }
        });
        // Only an ApiException failure opens the full-screen HUAWEI sign-in activity with code
        // 1000, whose result returns through onActivityResult. Other exception types are ignored.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    // HUAWEI ID sign-in failed, and the system processes the request.
                    Intent signInIntent = mAuthService.getSignInIntent();
                    signInIntent.putExtra("intent.extra.isfullscreen", true);
                    startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
                }
            }
        });
    }

    /**
     * Final step of both HUAWEI paths. It posts the account id and the HUAWEI openid to bindHW,
     * refreshes on success, and gives feedback on refusal only for RESULT_ENOUGH_ERROR. Network
     * errors are silent.
     */
    private void dealWithResultOfSignIn(AuthAccount authAccount) {
        final Map<String, Object> params = new HashMap<>();
        params.put("id",LoginUtil.getCidForString(currActivity));
        params.put("hwOpenid",authAccount.getOpenId());
        Call<JSONObject> call = HttpUtil.get(ConsumerHttp.class).bindHW(params);
        HttpUtil.submit(currActivity, call, new HttpUtil.HttpCallBack() {
            @Override
            public void success(HttpUtil.Result result) {
                if(result.success){
                    initData();
                    toast("绑定成功");
                }else{
                    if(ResponseState.RESULT_ENOUGH_ERROR.code.equals(result.code)) {
                        toast(R.string.register_error_hw_bind);
                    }
                }
            }

            @Override
            public void error(Throwable throwable) {

            }
        });
    }



    /**
     * Revokes the app's HUAWEI ID authorization and does not wait for the result; both listeners
     * are empty. It is called only after the server unbind has succeeded.
     */
    private void cancelAuthorization() {
        AccountAuthParams authParams =
                new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).createParams();
        final AccountAuthService mAuthService = AccountAuthManager.getService(this, authParams);
        Task<Void> task = mAuthService.cancelAuthorization();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

}
