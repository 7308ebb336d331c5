/*
 * Hosts the app's four bottom tabs, switching between fragments in one container by hiding the
 * current one and adding or showing the chosen one. On create it builds the fragment list, shows
 * the first tab, wires the tab strip, and starts a version check. That check goes through the
 * Huawei app-update client when Constants.checkHw allows, and otherwise asks the app's upgrade
 * endpoint, passing the installed version code. A successful reply from that endpoint is shown in
 * an UpgradeDialogFragment. The back key must be pressed twice within 2500 ms to exit.
 */
package com.seltanor.happysignature.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.seltanor.happysignature.R;
import com.seltanor.happysignature.base.BaseActivity;
import com.seltanor.happysignature.base.BaseFragmentActivity;
import com.seltanor.happysignature.bean.UpgradeVo;
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.fragment.MainFragment;
import com.seltanor.happysignature.fragment.SignExampleFragment;
import com.seltanor.happysignature.fragment.UpgradeDialogFragment;
import com.seltanor.happysignature.fragment.UserCenterFragment;
import com.seltanor.happysignature.fragment.YgySignExampleFragment;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.UpgradeHttp;
import com.seltanor.happysignature.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;
import me.majiajie.pagerbottomtabstrip.item.NormalItemView;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity {

    @ViewInject(R.id.main_menu_layout)
    private PageNavigationView main_menu_layout;
    @ViewInject(R.id.main_content)
    private FrameLayout main_content;
    /**
     * Indexed by tab position, so its order must match the order of items added in
     * setBottomNavigation.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * The fragment now visible in main_content. It stays null until the first setFragment call,
     * which uses that to know it must add rather than hide.
     */
    private Fragment current_fragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initFragment();
        //初始化华为SDK
        if (Constants.checkHw(this)) {
            // Huawei account and app initialisation runs only under the same check that later
            // picks the Huawei update path in initUpgrade.
            initHW();
        }
        initUpgrade();
    }

    private void initFragment() {
        // Tab fragments restored from saved state are dropped; the tabs start afresh on the first.
        FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
        // Only fragments placed in main_content are removed, so other fragments the manager
        // restored are left alone. commitNow applies the removal at once, before new tab fragments
        // are added to the same container.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.main_content) {
                restored.remove(fragment);
            }
        }
        restored.commitNow();
        fragmentList.add(new MainFragment());
        fragmentList.add(new YgySignExampleFragment());
        fragmentList.add(new SignExampleFragment());
        fragmentList.add(new UserCenterFragment());
        // Shows the first tab before the strip is built, so the content is present even if the
        // strip reports no initial selection.
        setFragment(0);
        setBottomNavigation();
    }

    private void setBottomNavigation() {
        int checkedColor = getResources().getColor(R.color.main_color_selected);
        // Items are added in the same order as fragmentList, since the listener passes the
        // selected index straight to setFragment.
        PageNavigationView.CustomBuilder builder = main_menu_layout.custom()
                .addItem(newItem(R.drawable.ic_index_home, R.drawable.ic_index_home_selected, "主页", checkedColor))
                .addItem(newItem(R.drawable.ic_index_ygy, R.drawable.ic_index_ygy_selected, "大师签名", checkedColor))
                .addItem(newItem(R.drawable.ic_index_sign, R.drawable.ic_index_sign_selected, "定制签名", checkedColor))
                .addItem(newItem(R.drawable.ic_index_user, R.drawable.ic_index_user_selected, "我的", checkedColor))
                ;
        NavigationController navigationController = builder.build();
        navigationController.addTabItemSelectedListener(new OnTabItemSelectedListener() {
            @Override
            public void onSelected(int index, int old) {
                setFragment(index);
            }

            @Override
            public void onRepeat(int index) {

            }
        });
    }

    /**
     * Example trace: the first call, setFragment(0), adds the home fragment and records it.
     * Choosing tab 2 hides home and adds tab 2's fragment, because it is not added yet. Going back
     * to tab 0 hides tab 2's fragment and shows home again, without recreating it. Fragments are
     * hidden, never removed, so each tab keeps its state.
     */
    private void setFragment(int index) {
        Fragment fragment = fragmentList.get(index);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current_fragment == null) {
            // After this first add, current_fragment equals fragment, so the block below is
            // skipped for the first call.
            transaction.add(R.id.main_content, fragment).commitAllowingStateLoss();
            current_fragment = fragment;
        }

        // Selecting the tab that is already shown changes nothing.
        if (current_fragment != fragment) {
            if (!fragment.isAdded()) {
                transaction.hide(current_fragment)
                        .add(R.id.main_content, fragment)
                        .commitAllowingStateLoss();
            } else {
                transaction.hide(current_fragment)
                        .show(fragment)
                        .commitAllowingStateLoss();
            }
            current_fragment = fragment;
        }
    }

    /**
     * 底部图标
     */
    private BaseTabItem newItem(int resId, int selectResId, String title, int checkedColor) {
        // Builds one tab item with a grey label that turns to the given colour when checked.
        NormalItemView item = new NormalItemView(this);
        item.initialize(resId, selectResId, title);
        item.setTextDefaultColor(Color.GRAY);
        item.setTextCheckedColor(checkedColor);

        // The icon view inside the item is resized to 30 dp square, centred, with a 5 dp top
        // margin. Sizes go through dp2px, so they scale with screen density.
        ImageView imgIcon = item.findViewById(R.id.icon);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                UIUtils.dp2px(this, 30),
                UIUtils.dp2px(this, 30));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(0, UIUtils.dp2px(this, 5), 0, 0);
        imgIcon.setLayoutParams(params);
        return item;
    }

    /**
     * Time of the last back press that did not exit. It starts at 0, so the first press is always
     * treated as outside the 2500 ms window.
     */
    private long lastBackTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //重写onKeyDown，当读取到back时，如果在2500毫秒内，则认为正常退出，否则不退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2500 ms exit. lastBackTime starts at 0, so the first press
            // only records the time and shows the hint.
            if ((System.currentTimeMillis() - lastBackTime) > 2500L) {
                lastBackTime = System.currentTimeMillis();
                toast("再按一次返回键退出");
            } else {
                // The analytics agent is told of the process exit before BaseActivity.exit and
                // finish run.
                MobclickAgent.onKillProcess(this);
                BaseActivity.exit();
                finish();
            }
        }
        // Returns false for every key, including the back presses handled above.
        return false;
    }

    /**
     * 检查版本更新
     */
    public void initUpgrade() {
        if (Constants.checkHw(this)) {
            hwCheckUpdate();
        } else {
            //获取当前版本
            int versionCode = 0;
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Call<JSONObject> call = HttpUtil.get(UpgradeHttp.class).version(versionCode);
            HttpUtil.submit(this, call, new HttpUtil.HttpCallBack() {
                @Override
                public void success(HttpUtil.Result result) {
                    // An upgrade dialog is shown only on a success reply. Its data is parsed into
                    // an UpgradeVo and passed as the serializable argument "upgrade". A failed
                    // request or a non-success reply shows nothing.
                    if (result.success) {
                        JSONObject data = JSON.parseObject(result.data);
                        UpgradeVo upgradeVo = JSON.toJavaObject(data, UpgradeVo.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("upgrade", upgradeVo);
                        UpgradeDialogFragment dialogFragment = new UpgradeDialogFragment();
                        dialogFragment.setArguments(bundle);
                        // Uses getFragmentManager, not the support manager used for the tabs, to
                        // show the dialog.
                        dialogFragment.show(getFragmentManager(), "dialogFragment");
                    }
                }

                @Override
                public void error(Throwable ex) {

                }
            });

        }
    }


    /**
     * 初始化华为平台
     */
    public void initHW() {
        // Initialises the Huawei app client with the default account auth parameters. Both the
        // success and the failure listeners do nothing.
        AccountAuthParams accountAuthParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM;
        JosAppsClient appsClient = JosApps.getJosAppsClient(this);
        appsClient.init(new AppParams(accountAuthParams)).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * 华为版本检测
     */
    public void hwCheckUpdate() {
        final AppUpdateClient appUpdateClient = JosApps.getAppUpdateClient(this);
        // The activity is held weakly, so the update callback does not keep a finished activity
        // alive. The dialog is skipped if it has been collected.
        final WeakReference<Context> mContextWeakReference = new WeakReference<>(this);
        appUpdateClient.checkAppUpdate(this, new CheckUpdateCallBack() {
            @Override
            public void onUpdateInfo(Intent intent) {
                // A null intent is ignored. Otherwise the status, fail cause, fail reason and
                // forced-cancel extras are read, with -99 and false as defaults, but none of them
                // changes what happens next.
                if (intent == null) {
                /*
                 *此处可以捕捉异常，或者做自己的特殊处理。
                 */
                } else {
                /*
                 *自定义错误码
                 */
                    final int rtnCode = intent.getIntExtra("status", -99);
                /*
                 *对返回码进行判断，或者做自己的特殊处理
                 */
                    int errCode = intent.getIntExtra("failcause", -99);

                    String errReason = intent.getStringExtra("failreason");
                /*
                 *自定义静默下载成功后，执行安装时，有强制安装框取消功能
                 */
                    boolean compulsoryUpdateCancel = intent.getBooleanExtra("compulsoryUpdateCancel", false);
                    // The default update dialog appears only when the intent carries an
                    // ApkUpgradeInfo under "updatesdk_update_info". The false argument is passed
                    // to showUpdateDialog unchanged.
                    Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                    if (info instanceof ApkUpgradeInfo) {
                    /*
                    *开发者可以根据需要自己增加相关弹窗提示框，此步骤为弹出JOS默认的升级提示框
                     */
                        Context mContext = mContextWeakReference.get();
                        if (mContext != null) {
                            JosApps.getAppUpdateClient(mContext).showUpdateDialog(mContext, (ApkUpgradeInfo) info, false);
                        }
                    }
                }
            }

            @Override
            public void onMarketInstallInfo(Intent intent) {
            /*
              *此处可以捕捉异常，或者做自己的特殊处理。
             */
            }

            @Override
            public void onMarketStoreError(int responseCode) {
            /*
              *此处可以捕捉异常，或者做自己的特殊处理。
             */
            }

            @Override
            public void onUpdateStoreError(int responseCode) {
            /*
              *此处可以捕捉异常，或者做自己的特殊处理。
             */
            }
        });
    }

}
