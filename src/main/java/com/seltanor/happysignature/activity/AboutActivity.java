/*
 * Shows the about screen, filling the about_version string with the app's version name; the back
 * button closes it.
 */
package com.seltanor.happysignature.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.base.BaseActivity;
import com.seltanor.happysignature.utils.VersionUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    @ViewInject(R.id.about_version)
    private TextView about_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come after super.onCreate, because the injection there is what fills
        // about_version.
        about_version.setText(getString(R.string.about_version, VersionUtil.getVersionName(this)));
    }

    @Event(R.id.about_back)
    private void back(View view) {
        finish();
    }
}
