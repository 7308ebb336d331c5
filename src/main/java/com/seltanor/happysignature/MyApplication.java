package com.seltanor.happysignature;

import android.app.Application;

import com.seltanor.happysignature.config.Constants;

import org.xutils.x;

/**
 * Sets up xUtils and records the screen width before any screen opens.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        Constants.WINDOW_WIDTH = getResources().getDisplayMetrics().widthPixels;
    }
}
