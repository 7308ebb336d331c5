/*
 * Runs the sign-in and registration screen, switching between password login, registration and
 * one-tap layouts and posting each path's credentials to the server through HttpUtil and
 * ConsumerHttp. Every successful login path ends in loginSuccess, which stores the returned data
 * and finishes the activity. Registration has two stages: checkPhone asks the server whether the
 * number is free, requests an SMS code and starts a countdown thread. Then registerClick hands the
 * typed code to SMSSDK, whose event handler calls submitRegister only after the code is accepted.
 * Huawei, WEIXIN and QQ logins gather profile data for thirdLogin, and onActivityResult routes
 * each result intent to Huawei parsing or UMShareAPI.
 */
package com.seltanor.happysignature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSONObject;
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
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.http.ConsumerHttp;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.ResponseState;
import com.seltanor.happysignature.utils.DialogUtil;
import com.seltanor.happysignature.utils.ErrorUtil;
import com.seltanor.happysignature.utils.LogUtil;
import com.seltanor.happysignature.utils.SpUtil;
import com.mob.secverify.SecVerify;
import com.mob.secverify.VerifyCallback;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.VerifyResult;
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
 * 用户登录
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    /** 注册选项 */
    @ViewInject(R.id.login_register)
    private TextView register;
    /** 返回登录 */
    @ViewInject(R.id.register_to_login)
    private TextView register_to_login;
    /** 注册输入框 */
    @ViewInject(R.id.register_input_layout)
    private LinearLayout register_input_layout;
    /**
     * Watched by the TextWatcher set up in init; its exact length decides whether the get-code
     * button is enabled.
     */
    @ViewInject(R.id.register_phone)
    private EditText register_phone;//注册用手机号
    @ViewInject(R.id.register_password)
    private EditText register_password;//注册密码
    @ViewInject(R.id.register_checkcode)
    private EditText register_checkcode;//注册验证码
    /**
     * Enabled only while register_phone holds exactly 11 characters and no countdown is running;
     * during a countdown its label shows the seconds left.
     */
    @ViewInject(R.id.register_checkcode_btn)
    private Button register_checkcode_btn;//获取验证码
    @ViewInject(R.id.register_register_button)
    private Button register_register_button;//点击注册

    /** 登录选项 */
    @ViewInject(R.id.login_resetpassword)//重置密码
    private TextView resetPassword;
    /** 登录输入框 */
    @ViewInject(R.id.login_input_layout)
    private LinearLayout login_input_layout;
    @ViewInject(R.id.login_phone)//输入登录的电话号码
    private EditText login_phone;
    @ViewInject(R.id.login_password)//请输入登录密码
    private EditText login_password;
    @ViewInject(R.id.login_button)//登录
    private Button login;
    /** 华为登录 */
    @ViewInject(R.id.login_hw_layout)
    private LinearLayout login_hw_layout;
    /** 微信登录 */
    @ViewInject(R.id.login_wx_layout)
    private LinearLayout login_wx_layout;
    /** qq */
    @ViewInject(R.id.login_qq_layout)
    private LinearLayout login_qq_layout;
    /** 勾选注册协议 */
    @ViewInject(R.id.login_secret_layout)
    private LinearLayout login_secret_layout;
    /**
     * Must be ticked before password, one-tap, Huawei, WEIXIN or QQ login starts; toOnce and
     * toLogin untick it on every switch, so agreement has to be given again.
     */
    @ViewInject(R.id.login_secret_checkbox)//同意协议勾选框
    private CheckBox login_secret_checkbox;

    /** 找回密码 */
    @ViewInject(R.id.login_to_resetpassword)
    private TextView login_to_resetpassword;
    @ViewInject(R.id.login_to_register)//没有账号点击注册账号
    private TextView login_to_register;

    /** 一键登录 */
    @ViewInject(R.id.login_once_login)
    private Button login_once_login;//快速登录按钮
    @ViewInject(R.id.login_once_layout)
    private LinearLayout login_once_layout;//快速登录

    /**
     * onActivityResult uses this value to separate the Huawei sign-in result from UMShareAPI
     * results, which get every other request code.
     */
    private static final int REQUEST_CODE_SIGN_IN=1000;//华为登录请求码

    /**
     * Decremented by the countdown thread and reset to 60 by the main-thread handler; volatile so
     * each thread sees the other's writes.
     */
    private volatile int time = 60;// 倒计时60s
    /**
     * Set true by checkPhone before the countdown thread starts; cleared by onDestroy or a failed
     * SMS code request to end the loop early.
     */
    private volatile boolean isRun = true;//是否启动了倒计时
    /**
     * Reset on each one-tap attempt and set after the first failure callback, so the failure
     * dialog appears at most once per attempt.
     */
    private boolean isAlert = false;//是否启动了弹框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /** 初始化 */
    public void init() {
        // Recolours and enables the get-code button only at length 11: typing the 11th digit
        // enables it, and deleting one digit disables it again.
        register_phone.addTextChangedListener(new TextWatcher() {//注册手机号改变状态
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()==11){//手机号码输入完成改变获取验证码按钮状态
                    register_checkcode_btn.setBackgroundResource(R.drawable.view_button_common_bg);
                    register_checkcode_btn.setTextColor(getResources().getColor(R.color.white));
                    register_checkcode_btn.setEnabled(true);
                }else{//输入中
                    register_checkcode_btn.setBackgroundResource(R.drawable.view_button_gray_bg);
                    register_checkcode_btn.setTextColor(getResources().getColor(R.color.text_color_3));
                    register_checkcode_btn.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Registered here and unregistered in onDestroy; it is the only route by which
        // submitRegister is reached.
        SMSSDK.registerEventHandler(smsHandler);//注册短信验证码事件处理器
        // When Constants.checkHw reports false, the Huawei login entry is hidden, so hwLoginClick
        // cannot be triggered.
        if(!Constants.checkHw(this)){//检查是否可用华为登录
            login_hw_layout.setVisibility(View.GONE);
        }
    }
    @Event(R.id.login_once_login)//快速登录验证逻辑
    private void secondLogin(View view){
        isAlert = false;
        if(!login_secret_checkbox.isChecked()){
            loginSelectAlert();
            return;
        }

        SecVerify.verify(new VerifyCallback() {
            @Override
            public void onComplete(VerifyResult data) {
                Map<String, Object> map = new HashMap<>();
                map.put("opToken", data.getOpToken());
                map.put("token", data.getToken());
                map.put("operator", data.getOperator());
                // Same "key_push_token" preference that register and thirdLogin send under the
                // name "token".
                map.put("mobToken", SpUtil.getInstance(currActivity).read("key_push_token"));
                Call<JSONObject> call = HttpUtil.get(ConsumerHttp.class).secondcheck(map);
                HttpUtil.submit(currActivity, call, new HttpUtil.HttpCallBack() {
                    @Override
                    public void success(HttpUtil.Result result) {
                        if(result.success){
                            toast(R.string.consumer_login_success);
                            loginSuccess(result.data);
                        }else{
                            toast(R.string.consumer_login_error);
                        }
                    }

                    @Override
                    public void error(Throwable e) {
                        // Transport errors only close the dialog; no message is shown.
                        closeDialog();
                    }
                });
            }

            @Override
            public void onFailure(VerifyException e) {
                int code = e.getCode();
                if(!isAlert){
                    // Only this single failure code produces a dialog; every other failure code
                    // passes without any feedback.
                    if(code==6119169){
                        DialogUtil.show(currActivity, R.string.consumer_login_once_alert, R.string.success, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                closeDialog();
                            }
                        });
                    }
                }
                // Set after the first failure so that further failure callbacks in the same
                // attempt do not stack dialogs.
                isAlert = true;
            }

            @Override
            public void onOtherLogin() {

            }

            @Override
            public void onUserCanceled() {

            }
        });
    }
    @Event(R.id.register_register_button)//注册按钮 校验手机号和密码后提交验证码
    private void registerClick(View view){
        // The length test alone rejects empty input too; for example a 10-digit entry fails, shows
        // the toast and focuses the field.
        if(StringUtils.isEmpty(register_phone.getText().toString())||register_phone.getText().toString().length()!=11){
            toast(R.string.consumer_phone_error);
            register_phone.requestFocus();
            return;
        }
        if(StringUtils.isEmpty(register_password.getText().toString())){
            toast(R.string.register_empty_password_alert);
            register_password.requestFocus();
            return;
        }
        SMSSDK.submitVerificationCode("86", register_phone.getText().toString(),register_checkcode.getText().toString());
    }
    /**
     * Reached only from smsHandler after SMSSDK accepts the code. Posts phone, password, checkcode
     * and push token to register.
     */
    private void submitRegister(){
        hideKeyboard();
        // The progress dialog is closed in both the success and error callbacks.
        createDialog("注册信息已提交，请稍候！");
        Map<String,Object> map=new HashMap<>();
        map.put("phone", register_phone.getText().toString());
        map.put("password", register_password.getText().toString());
        map.put("checkcode", register_checkcode.getText().toString());
        map.put("token",SpUtil.getInstance(this).read("key_push_token"));
        Call<JSONObject> call=HttpUtil.get(ConsumerHttp.class).register(map);
        HttpUtil.submit(this, call, new HttpUtil.HttpCallBack() {
            @Override
            public void success(HttpUtil.Result result) {
                closeDialog();
                if(result.success){
                    // loginSuccess stores the account data and finishes the activity; the finish
                    // call that follows repeats that.
                    loginSuccess(result.data);
                    toast(R.string.register_success);
                    currActivity.finish();
                }
                // On failure, only these two ResponseState codes map to messages; any other
                // failure code shows nothing.
                if(ResponseState.CLIENT_REGISTER_PHONE_ERROR.code.equals(result.code)){
                    toast(R.string.register_error_phone);
                    return;
                }
                if(ResponseState.CLIENT_REGISTER_NIKENAME_ERROR.code.equals(result.code)){
                    toast(R.string.register_error_nikename);
                    return;
                }
            }

            @Override
            public void error(Throwable e) {
                closeDialog();
            }
        });
    }
    @Event(R.id.register_checkcode_btn)//获取验证码按钮 手机号码格式判断 手机号码的唯一性检查
    private void checkPhone(View view){
        if(StringUtils.isEmpty(register_phone.getText().toString())||register_phone.getText().toString().length()!=11){
            toast(R.string.consumer_phone_error);
            register_phone.requestFocus();
            return;
        }
        Map<String,Object> map=new HashMap<>();
        map.put("phone", register_phone.getText().toString());
        Call<JSONObject> call=HttpUtil.get(ConsumerHttp.class).phoneexist(map);
        HttpUtil.submit(this, call, new HttpUtil.HttpCallBack() {
            @Override
            public void success(HttpUtil.Result result) {
                if(result.success){
                    toast(R.string.register_error_phone_bind);
                }else{
                    SMSSDK.getVerificationCode("908353", "86",register_phone.getText().toString());
                    // isRun must be true before the thread starts or its loop exits at once; the
                    // label shows "60秒" right away because the thread's first tick comes one
                    // second later.
                    isRun = true;
                    register_checkcode_btn.setText(time+"秒");
                    new Thread(startTimeThread).start();
                    // Stays disabled until the handler receives arg1 0, so a second countdown
                    // thread cannot be started while one is running.
                    register_checkcode_btn.setEnabled(false);
                }
            }

            @Override
            public void error(Throwable e) {
                // Failures of the existence check go to ErrorUtil instead of a local toast.
                ErrorUtil.error(currActivity, e);
            }
        });
    }
    @Event(R.id.login_button)//登录：勾选、手机号和密码格式的判断逻辑
    private void login(View view) {
        if(!login_secret_checkbox.isChecked()){
            loginSelectAlert();
            return;
        }
        if(StringUtils.isEmpty(login_phone.getText().toString())||login_phone.getText().toString().length()!=11){
            toast(R.string.consumer_phone_error);
            login_phone.requestFocus();
            return;
        }
        if(StringUtils.isEmpty(login_password.getText().toString())){
            toast(R.string.consumer_password_empty);
            login_password.requestFocus();
            return;
        }
        hideKeyboard();
        // Closed again in both the success and error callbacks below.
        createDialog("正在登录，请稍候！");
        Map<String,Object> map=new HashMap<>();
        map.put("phone", login_phone.getText().toString());
        map.put("password", login_password.getText().toString());
        Call<JSONObject> call=HttpUtil.get(ConsumerHttp.class).login(map);
        HttpUtil.submit(this, call, new HttpUtil.HttpCallBack() {
            @Override
            public void success(HttpUtil.Result result) {
                closeDialog();
                if(result.success){
                    loginSuccess(result.data);
                }else{
                    toast(R.string.consumer_login_error);
                }
            }

            @Override
            public void error(Throwable e) {
                closeDialog();
            }
        });
    }
    /**
     * Shared end point of every login path: the raw response data is stored under
     * "key_consumer_info" and the activity finishes.
     */
    private void loginSuccess(String data){
        toast(R.string.consumer_login_success);
        SpUtil.getInstance(this).write("key_consumer_info",data);
        currActivity.finish();
    }
    /** 转到一键登录 */
    @Event(R.id.login_to_once)
    private void toOnce(View view){
        // Each toX method shows exactly one input layout and hides the other two; the one-tap and
        // login views also show the agreement row and untick it.
        register_input_layout.setVisibility(View.GONE);
        login_input_layout.setVisibility(View.GONE);
        login_once_layout.setVisibility(View.VISIBLE);
        login_secret_layout.setVisibility(View.VISIBLE);
        login_secret_checkbox.setChecked(false);
    }
    /** 转到注册 */
    @Event(R.id.login_to_register)
    private void toRegister(View view){
        // The agreement row is hidden for registration and its checkbox is left as it was, because
        // registration does not require it.
        register_input_layout.setVisibility(View.VISIBLE);
        login_input_layout.setVisibility(View.GONE);
        login_once_layout.setVisibility(View.GONE);
        login_secret_layout.setVisibility(View.GONE);
    }
    /** 转到登录 */
    @Event({R.id.register_to_login,R.id.login_once_to_login})
    private void toLogin(View view){
        register_input_layout.setVisibility(View.GONE);
        login_input_layout.setVisibility(View.VISIBLE);
        login_once_layout.setVisibility(View.GONE);
        login_secret_layout.setVisibility(View.VISIBLE);
        login_secret_checkbox.setChecked(false);
    }
    /** 转到找回密码 */
    @Event(R.id.login_to_resetpassword)
    private void toResetPassword(View view){
        // Password recovery is handled by ResetPasswordActivity; this activity stays open.
        forward(ResetPasswordActivity.class);
    }

    /** 微信登录 */
    @Event(R.id.login_wx_layout)
    private void wxLogin(View view){
        // After the agreement check, the shared authListener receives the result, which arrives
        // through onActivityResult and UMShareAPI.
        if(!login_secret_checkbox.isChecked()){
            loginSelectAlert();
            return;
        }
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
    }

    @Event(R.id.login_qq_layout)
    private void qqLogin(View view){
        // Same flow as wxLogin but for QQ; both platforms use the one authListener.
        if(!login_secret_checkbox.isChecked()){
            loginSelectAlert();
            return;
        }
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Huawei sign-in intent uses this request code.
        if(requestCode==REQUEST_CODE_SIGN_IN){
            LogUtil.w("onActivitResult of sigInInIntent, request code: "+REQUEST_CODE_SIGN_IN);
            //AccountAuthManager.parseAuthResultFromIntent方法对intent进行解析
            Task<AuthAccount> authAccountTask= AccountAuthManager.parseAuthResultFromIntent(data);
            // On failure the exception is cast to ApiException solely to log its status code.
            if(authAccountTask.isSuccessful()){
                //解析成功，获取登录结果
                AuthAccount authAccount=authAccountTask.getResult();
                dealWithResultOfSignIn(authAccount);
                LogUtil.w("onActivitResult of sigInInIntent, request code: "+REQUEST_CODE_SIGN_IN);
            }else{
                LogUtil.w("sign in failed : " + ((ApiException)authAccountTask.getException()).getStatusCode());
            }
        } else{
            // All other request codes are forwarded so that UMShareAPI can call authListener.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }
    /** 华为登录与信息更新 */
    private void dealWithResultOfSignIn(AuthAccount authAccount) {
        // Called from both silent sign-in success and onActivityResult. It posts the Huawei
        // openid, avatar, display name and push token to thirdLogin, the same endpoint WEIXIN and
        // QQ use.
        Map<String,Object> map=new HashMap<>();
        map.put("hwOpenid",authAccount.getOpenId());
        createDialog("正在登录，请稍候！");
        map.put("icon", authAccount.getAvatarUriString());
        map.put("nickname", authAccount.getDisplayName());
        map.put("token",SpUtil.getInstance(currActivity).read("key_push_token"));
        Call<JSONObject> call=HttpUtil.get(ConsumerHttp.class).thirdLogin(map);
        HttpUtil.submit(currActivity, call, new HttpUtil.HttpCallBack() {
            @Override
            public void success(HttpUtil.Result result) {
                closeDialog();
                if(result.success){
                    loginSuccess(result.data);
                }else{
                    toast(R.string.login_error_message);
                }
            }

            @Override
            public void error(Throwable e) {
                closeDialog();
                toast(R.string.login_error_message);
            }
        });
    }
    /**
     * Shared by wxLogin and qqLogin; the platform argument decides which openid key is sent.
     */
    UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {}

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The "openid" value is stored under wxOpenid or qqOpenid depending on the platform,
            // while icon and nickname come from "profile_image_url" and "screen_name".
            Map<String,Object> map=new HashMap<>();
            if(SHARE_MEDIA.WEIXIN.equals(platform)) {
                map.put("wxOpenid",data.get("openid"));
            }
            if(SHARE_MEDIA.QQ.equals(platform)) {
                map.put("qqOpenid",data.get("openid"));
            }
            createDialog("正在登录，请稍候！");
            map.put("icon", data.get("profile_image_url"));
            map.put("nickname", data.get("screen_name"));
            map.put("token",SpUtil.getInstance(currActivity).read("key_push_token"));
            Call<JSONObject> call=HttpUtil.get(ConsumerHttp.class).thirdLogin(map);
            HttpUtil.submit(currActivity, call, new HttpUtil.HttpCallBack() {
                @Override
                public void success(HttpUtil.Result result) {
                    closeDialog();
                    if(result.success){
                        loginSuccess(result.data);
                    }else{
                        toast(R.string.login_error_message);
                    }
                }

                @Override
                public void error(Throwable e) {
                    closeDialog();
                    toast(R.string.login_error_message);
                }
            });
        }
        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Messages containing "2008" get a fixed per-platform prompt; any other error message
            // is shown as it is.
            if(SHARE_MEDIA.WEIXIN.equals(platform)) {
                String msg = t.getMessage();
                if(msg.contains("2008")){
                    toast("您还没有安装微信");
                }else{
                    toast(t.getMessage());
                }
            }
            if(SHARE_MEDIA.QQ.equals(platform)) {
                String msg = t.getMessage();
                if(msg.contains("2008")){
                    toast("您还没有安装QQ");
                }else{
                    toast(t.getMessage());
                }
            }
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown loop after its current sleep; unregistering keeps SMSSDK events away
        // from this finished activity.
        isRun = false;
        SMSSDK.unregisterEventHandler(smsHandler);
    }
    /**
     * Copies event, result and data into a Message and posts it to a new Handler on the main
     * looper, so toasts and submitRegister run on the UI thread.
     */
    EventHandler smsHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {

            Message msg = new Message();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            new Handler(Looper.getMainLooper(), new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    int event = msg.arg1;
                    int result = msg.arg2;
                    Object data = msg.obj;
                    // A failed code request clears isRun; the countdown loop then exits and sends
                    // arg1 0, which re-enables the button.
                    if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//获取验证码
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            toast(R.string.consumer_getcheckcode_success);
                        } else {
                            ((Throwable) data).printStackTrace();
                            toast(R.string.consumer_getcheckcode_error);
                            isRun = false;
                        }
                    } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//提交用户验证请求
                        // Successful code verification is the trigger for the registration
                        // request.
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            // 验证码校验通过，提交注册信息
                            submitRegister();
                        } else {
                            ((Throwable) data).printStackTrace();
                            toast(R.string.consumer_checkcode_error);
                        }
                    }
                    // Returning false leaves the message unmarked as handled by this callback.
                    return false;
                }
            }).sendMessage(msg);
        }
    };


	/** 计时器 */
    Runnable startTimeThread = new Runnable() {
        @Override
        public void run() {
            while(time>0&&isRun){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message message=handler.obtainMessage();
                // Pre-decrement means the last message of a full run carries 0, which handler
                // treats as finished.
                message.arg1 = --time;
                handler.sendMessage(message);
            }
            // When stopped early, time is still above 0, so an explicit 0 is sent to restore the
            // button.
            if(!isRun){
                Message message=handler.obtainMessage();
                message.arg1 = 0;
                handler.sendMessage(message);
            }
        }
    };
    /**
     * Created during field initialisation, so it dispatches on the looper of the thread that
     * builds the activity; this is where the button label is updated from the countdown thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // On 0 the label is restored, the button re-enabled and time reset to 60 for the next
            // countdown.
            if (msg.arg1 == 0) {//时间结束
            	register_checkcode_btn.setText(R.string.consumer_regetcheckcode_title);
            	register_checkcode_btn.setEnabled(true);
            	time=60;
            } else {//时间计数中
            	register_checkcode_btn.setText(msg.arg1 + "秒");
            }
        }
    };
    /**
     * Opens MyWebViewActivity with the privacy document path appended to Constants.BASE_URL,
     * passed in the "url" extra.
     */
    @Event(R.id.login_secret_yszc)//隐私政策
    private void yszcClick(View v){
        Intent intent=new Intent();
        intent.putExtra("url",Constants.BASE_URL+"client/document/privacy");
        intent.setClass(currActivity, MyWebViewActivity.class);
        startActivity(intent);
    }
    @Event(R.id.login_secret_yhxy)//用户协议
    private void yhxyClick(View v){
        // Same as yszcClick but for the user agreement document.
        Intent intent=new Intent();
        intent.putExtra("url",Constants.BASE_URL+"client/document/article");
        intent.setClass(currActivity, MyWebViewActivity.class);
        startActivity(intent);
    }
    
    /** 华为登录按钮 */
    @Event(R.id.login_hw_layout)
    private void hwLoginClick(View view){
        // Huawei login starts only after the agreement check, then tries the silent route first.
        if(!login_secret_checkbox.isChecked()){
            loginSelectAlert();
            return;
        }
        silentSignInByHwId();
    }
    /** 静默登陆方法，失败时转到华为登录界面 */
    private void silentSignInByHwId(){
        // Attempts silent sign-in with default parameters; success goes straight to
        // dealWithResultOfSignIn. An ApiException failure opens the full-screen sign-in intent,
        // whose result returns through onActivityResult; other exception types end the attempt.
        AccountAuthParamsHelper mParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM);
        AccountAuthService mAuthService = AccountAuthManager.getService(this, mParams.createParams());
        Task<AuthAccount> authAccountTask = mAuthService.silentSignIn();
        authAccountTask.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            @Override
            public void onSuccess(AuthAccount authAccount) {
                dealWithResultOfSignIn(authAccount);
            }
        });
        authAccountTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if(e instanceof ApiException) {
                    Intent intent = mAuthService.getSignInIntent();
                    intent.putExtra("intent.extra.isfullscreen", true);
                    startActivityForResult(intent, REQUEST_CODE_SIGN_IN);
                }
            }
        });
    }

    /**
     * Common message for every entry point that requires the agreement checkbox.
     */
    public void loginSelectAlert(){
        toast(R.string.consumer_login_secret_empty_alert);
    }
}
