// Stand-in for the HUAWEI HMS JOS update check (not served): there is no app store here, so there is never an update.
package com.huawei.hms.jos;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {

    /** Status of a check that found no newer version (no update info in the answer). */
    private static final int STATUS_NO_UPDATE = 3;

    AppUpdateClient() {
    }

    /** Answers on the main looper, as an asynchronous check would. */
    public void checkAppUpdate(Context context, CheckUpdateCallBack callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onUpdateInfo(new Intent().putExtra("status", STATUS_NO_UPDATE)));
    }

    /** Never reached: the check above offers no update to show. */
    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
    }
}
