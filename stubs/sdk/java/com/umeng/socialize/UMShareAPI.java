// Stand-in for the Umeng share/social-login SDK (not served): WeChat and QQ authorise the stand-in user of each platform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Starts at once and completes on the main looper with openid, screen_name and profile_image_url. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = new HashMap<>();
        boolean weixin = platform == SHARE_MEDIA.WEIXIN;
        data.put("openid", weixin ? "wx-stub-openid" : "qq-stub-openid");
        data.put("screen_name", weixin ? "微信用户" : "QQ用户");
        data.put("profile_image_url", "");
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(platform, ACTION_GET_PROFILE, data));
    }

    /** The stand-in opens no platform app, so no result comes back here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
