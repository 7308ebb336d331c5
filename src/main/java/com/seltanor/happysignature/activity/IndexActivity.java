/*
 * Launch screen that shows the privacy page until it has been accepted. When the stored
 * "key_secret" flag is true it goes to MainActivity after one second. Otherwise it opens
 * PrivacyActivity and registers a listener on the EventUtil singleton, whose ok or no callback
 * decides whether to continue, show the page again or exit.
 */
package com.seltanor.happysignature.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.base.BaseActivity;
import com.seltanor.happysignature.utils.DialogUtil;
import com.seltanor.happysignature.utils.EventUtil;
import com.seltanor.happysignature.utils.SpUtil;

public class IndexActivity extends Activity {

    private boolean IS_RUN;

    private FrameLayout adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        // The flag defaults to false, so a first launch always shows the privacy page.
        if (SpUtil.getInstance(this).read("key_secret", false)) {
            init();
            jumpMain();
        } else {
            showSecret();
        }
    }

    public void init() {
        adView = findViewById(R.id.adView);
    }


    public void showSecret(){
        startActivity(new Intent(this,PrivacyActivity.class));
        // The listener is stored on a shared singleton and replaced each time showSecret runs.
        EventUtil.getInstance().setSecretListener(new EventUtil.SecretListener() {
            @Override
            public void ok() {
                init();
                // The SDK listener is optional, so it is called only when one has been registered.
                if (EventUtil.getInstance().secretInitSDKListener != null)
                    EventUtil.getInstance().secretInitSDKListener.success();
                jumpMain();
            }

            @Override
            public void no() {
                DialogUtil.show(IndexActivity.this, R.string.privacy_no_alert, "再次查看", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the privacy page again and registers a new listener.
                        showSecret();
                    }
                }, "退出应用", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseActivity.exit();
                        finish();
                    }
                });
            }
        });
    }

    public void jumpMain() {
        Handler handler = new Handler();
        // Waits 1000 ms before ChangePage runs.
        handler.postDelayed(new ChangePage(),1000);
    }

    class ChangePage implements Runnable {

        @Override
        public void run() {
            startActivity(new Intent(IndexActivity.this, MainActivity.class));
            // Finishing removes the launch screen from the back stack, so going back from
            // MainActivity does not return here.
            finish();
        }
    }

}
