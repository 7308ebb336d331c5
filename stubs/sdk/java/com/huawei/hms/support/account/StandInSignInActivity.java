// Stand-in for the HUAWEI ID sign-in screen (HMS Core is absent): signs in the stand-in identity at once.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StandInSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent identity = new Intent()
                .putExtra(AccountAuthManager.EXTRA_OPEN_ID, "hw-stub-openid")
                .putExtra(AccountAuthManager.EXTRA_DISPLAY_NAME, "华为用户")
                .putExtra(AccountAuthManager.EXTRA_AVATAR, "");
        setResult(RESULT_OK, identity);
        finish();
    }
}
