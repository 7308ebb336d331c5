/*
 * Loads a URL into an ImageView through Glide, which refuses requests tied to a destroyed
 * activity; hence the early return.
 */
package com.seltanor.happysignature.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageShowUtil {

    //Activity 已销毁时不加载
    public static void show(Activity activity, ImageView imageView, String url) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        Glide.with(activity).load(url).into(imageView);
    }
}
