/*
 * Shows the privacy consent window, which cannot be dismissed by an outside touch or the back key.
 * Two links open MyWebViewActivity with the privacy policy or the user agreement built from
 * BASE_URL. Agreeing stores "key_secret" as true, calls ok on EventUtil's secretListener if one is
 * set, and finishes. Declining calls no on that listener and finishes.
 */
package com.seltanor.happysignature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.base.BaseActivity;
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.utils.EventUtil;
import com.seltanor.happysignature.utils.SpUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 隐私协议提示窗口
 */
@ContentView(R.layout.activity_privacy_layout)
public class PrivacyActivity extends BaseActivity {

    @ViewInject(R.id.secret_no)             //拒绝
    private LinearLayout secret_no;
    @ViewInject(R.id.secret_ok)             //同意
    private LinearLayout secret_ok;
    @ViewInject(R.id.secret_yszc)             //隐私政策
    private TextView secret_yszc;



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keeps the dialog-style window open when the user taps outside it.
        setFinishOnTouchOutside(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning early without calling super means the back key never reaches the default
        // handling that would close the window; other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 查看隐私政策
     */
    @Event(value = R.id.secret_yszc)
    private void yszcClick(View v) {

        Intent intent = new Intent();
        // The page URL is BASE_URL plus the privacy document path, passed as the "url" extra.
        intent.putExtra("url", Constants.BASE_URL + "client/document/privacy");
        intent.setClass(currActivity, MyWebViewActivity.class);
        startActivity(intent);
    }

    /**
     * 不同意
     */
    @Event(value = R.id.secret_no)
    private void noClick(View v) {

        // The listener hears the refusal before this window closes.
        EventUtil.getInstance().secretListener.no();

        finish();
    }

    /**
     * 同意并继续
     */
    @Event(value = R.id.secret_ok)
    private void okClick(View v) {

        // Consent is stored before ok() runs, so the listener already finds "key_secret" set.
        SpUtil.getInstance(this).write("key_secret", true);

        // With no listener set, agreeing only stores the flag and closes.
        if (EventUtil.getInstance().secretListener != null) {
            EventUtil.getInstance().secretListener.ok();
        }

        finish();
    }


    /**
     * 用户协议
     */
    @Event(value = R.id.secret_yhxy)
    private void yhxyClick(View v) {

        Intent intent = new Intent();
        // Same pattern as the privacy link, with the article document path.
        intent.putExtra("url", Constants.BASE_URL + "client/document/article");
        intent.setClass(currActivity, MyWebViewActivity.class);
        startActivity(intent);
    }

}
