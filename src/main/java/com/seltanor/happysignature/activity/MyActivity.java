package com.seltanor.happysignature.activity;

import android.os.Bundle;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.base.BaseFragmentActivity;
import com.seltanor.happysignature.fragment.UserCenterFragment;

/**
 * Shows the user centre by placing a new UserCenterFragment into the frame of a shared fragment
 * layout, replacing anything already there.
 */
public class MyActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        UserCenterFragment fragment = new UserCenterFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();

    }

}
