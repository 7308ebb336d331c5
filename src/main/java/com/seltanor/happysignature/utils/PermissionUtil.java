package com.seltanor.happysignature.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seltanor.happysignature.R;

/**
 * Runtime permissions. When every permission is already held (or below API 23) the event's
 * other() is called at once. Otherwise the message is shown first; on confirm the permissions are
 * requested and the result, forwarded through onRequestPermissionsResult, calls success(code) when
 * all are granted and fail(code) otherwise. Cancelling the message calls nothing.
 */
public class PermissionUtil {

    private Activity activity;
    private int requestCode;
    private ResultEvent resultEvent;

    public PermissionUtil(Activity activity) {
        this.activity = activity;
    }

    public void requestPermission(String[] permissions, int requestCode, ResultEvent resultEvent, int msgResId) {
        requestPermission(permissions, requestCode, resultEvent, MyStringUtil.getValueById(activity, msgResId));
    }

    public void requestPermission(String[] permissions, int requestCode, ResultEvent resultEvent, String msg) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !lacksPermission(permissions)) {
            resultEvent.other();
            return;
        }
        DialogUtil.show(activity, msg, R.string.success, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtil.this.requestCode = requestCode;
                PermissionUtil.this.resultEvent = resultEvent;
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        }, R.string.cancel);
    }

    //缺少任一权限时返回 true
    public boolean lacksPermission(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (resultEvent == null || requestCode != this.requestCode) {
            return;
        }
        ResultEvent event = resultEvent;
        resultEvent = null;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            event.success(requestCode);
        } else {
            event.fail(requestCode);
        }
    }

    public interface ResultEvent {
        void success(int code);

        void fail(int code);

        void other();
    }
}
