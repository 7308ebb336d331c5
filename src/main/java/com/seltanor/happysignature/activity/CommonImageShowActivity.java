/*
 * Full-screen viewer. onCreate reads the image, name and bgColor extras and shows the image
 * through ImageShowUtil. The save button goes through BaseActivity's permission flow, and its
 * permissionSuccess callback downloads the same image and toasts whether the download worked.
 */
package com.seltanor.happysignature.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.base.BaseActivity;
import com.seltanor.happysignature.utils.DownloadUtil;
import com.seltanor.happysignature.utils.ImageShowUtil;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows the "image" extra titled with "name" and saves it to the album. "bgColor" is a colour
 * resource id, not a colour value.
 */
@ContentView(R.layout.activity_image_show)
public class CommonImageShowActivity extends BaseActivity {

    @ViewInject(R.id.imageshow_layout)
    private RelativeLayout imageshow_layout;
    @ViewInject(R.id.imageshow_name)
    private TextView imageshow_name;
    @ViewInject(R.id.imageshow_image)
    private ImageView imageshow_image;

    /**
     * Kept so that the download in permissionSuccess uses the same image string that was shown.
     */
    private String image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        image = getIntent().getStringExtra("image");
        // Without the extra, the background is black.
        int bgColor = getIntent().getIntExtra("bgColor", android.R.color.black);
        imageshow_layout.setBackgroundColor(getResources().getColor(bgColor));
        imageshow_name.setText(getIntent().getStringExtra("name"));
        ImageShowUtil.show(this, imageshow_image, image);
    }

    @Event(R.id.imageshow_save)
    private void saveClick(View view) {
        // Nothing is downloaded here; the download starts in permissionSuccess once permission is
        // granted.
        permission(getString(R.string.imageshow_permission_alert));
    }

    @Override
    protected void permissionSuccess(String permission) {
        // Both callbacks only toast, so the screen stays open after a save.
        DownloadUtil.download(this, image, false, new DownloadUtil.DownloadEvent() {
            @Override
            public void success(File file) {
                toast(R.string.download_success);
            }

            @Override
            public void error() {
                toast(R.string.download_error);
            }
        });
    }

    @Event(R.id.imageshow_close)
    private void closeClick(View view) {
        finish();
    }
}
