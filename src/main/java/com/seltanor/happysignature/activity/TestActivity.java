/*
 * Asks the base class to request a permission as soon as the screen is created, passing a prompt
 * text. The button on the layout is bound to the click handler.
 */
package com.seltanor.happysignature.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_test)
public class TestActivity extends BaseActivity {
    @ViewInject(value = R.id.btn)
    private Button btn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permission("测试授权");
    }

    @Event(value = R.id.btn)
    private void click(View v) {

    }

}
