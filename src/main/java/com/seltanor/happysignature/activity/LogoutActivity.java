/*
 * Asks the user to confirm account cancellation in a two-button dialog, then sends the logged-in
 * user's id to the logout endpoint. On a successful reply it clears the stored consumer info and
 * login data, tells any registered logout listener, and closes the screen. A locked-account reply
 * gets its own alert, and any other reply or network error shows a failure toast. Tapping the top
 * bar closes the screen without a request.
 */
package com.seltanor.happysignature.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.seltanor.happysignature.R;
import com.seltanor.happysignature.base.BaseActivity;
import com.seltanor.happysignature.http.ConsumerHttp;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.ResponseState;
import com.seltanor.happysignature.utils.DialogUtil;
import com.seltanor.happysignature.utils.EventUtil;
import com.seltanor.happysignature.utils.LoginUtil;
import com.seltanor.happysignature.utils.SpUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

@ContentView(R.layout.activity_logout)
public class LogoutActivity extends BaseActivity {

    @ViewInject(R.id.logout_submit)
    private Button logout_submit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Event(R.id.logout_submit)
    private void logout(View view) {
        // The request only runs from the confirm button's listener, so dismissing with the cancel
        // button, whose listener is empty, sends nothing.
        DialogUtil.show(this, R.string.consumer_logout_alert, "确认注销", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //验证用户登录信息
                if (LoginUtil.isNotLogin(currActivity)) {
                    toast("用户信息不正确，无法注销");
                    return;
                }

                Map<String, Object> params = new HashMap<>();
                params.put("id", LoginUtil.getCidForString(currActivity));
                Call<JSONObject> call = HttpUtil.get(ConsumerHttp.class).logout(params);
                HttpUtil.submit(currActivity, call, new HttpUtil.HttpCallBack() {
                    @Override
                    public void success(HttpUtil.Result result) {
                        // Both the stored consumer record and the login data are removed before
                        // the listener is told, so a listener that reads the login state sees the
                        // user as logged out.
                        if (result.success) {
                            toast("帐号注销成功");
                            //清除本地用户信息
                            SpUtil.getInstance(currActivity).remove("key_consumer_info");
                            LoginUtil.removeLoginInfo(currActivity);
                            //通知用户信息已注销
                            if (EventUtil.getInstance().logoutEvent != null) {
                                EventUtil.getInstance().logoutEvent.logout();
                            }
                            finish();
                        } else if (ResponseState.RESULT_LOCK.code.equals(result.code)) {
                            //提示用户帐号无法使用，有异常操作
                            DialogUtil.show(currActivity, R.string.login_lock_alert, R.string.success, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        } else {
                            toast("帐号注销失败");
                        }
                    }

                    @Override
                    public void error(Throwable ex) {
                        toast("帐号注销失败");
                    }
                });
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    @Event(R.id.topbar)
    private void back(View view) {
        finish();
    }

}
