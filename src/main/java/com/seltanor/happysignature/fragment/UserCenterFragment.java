/*
 * Shows the user center: a header reflecting the login state, the installed version, and entries
 * that open other screens. initView runs on every onResume, refreshing the nickname, avatar and
 * settings button, and stores the installed versionCode. The version entry sends that versionCode
 * to the upgrade endpoint. A successful reply opens UpgradeDialogFragment with the parsed
 * UpgradeVo; otherwise a toast says the version is the latest. Most entries send a logged-out user
 * to LoginActivity instead of their target.
 */
package com.seltanor.happysignature.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.seltanor.happysignature.R;
import com.seltanor.happysignature.activity.AboutActivity;
import com.seltanor.happysignature.activity.FeedbackActivity;
import com.seltanor.happysignature.activity.LoginActivity;
import com.seltanor.happysignature.activity.OrdersListActivity;
import com.seltanor.happysignature.activity.UserAccountActivity;
import com.seltanor.happysignature.activity.UserSettingActivity;
import com.seltanor.happysignature.base.BaseFragment;
import com.seltanor.happysignature.bean.UpgradeVo;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.UpgradeHttp;
import com.seltanor.happysignature.utils.ImageShowUtil;
import com.seltanor.happysignature.utils.LoginUtil;
import com.seltanor.happysignature.utils.MyStringUtil;

import org.apache.commons.lang3.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

@ContentView(R.layout.fragment_usercenter)
public class UserCenterFragment extends BaseFragment {


    @ViewInject(R.id.usercenter_nickname)
    private TextView usercenter_nickname;
    @ViewInject(R.id.usercenter_headicon)
    private ImageView usercenter_headicon;

    @ViewInject(R.id.usercenter_setting)
    private Button usercenter_setting;

    @ViewInject(R.id.usercenter_version_content)
    private TextView usercenter_version_content;

    /**
     * Installed versionCode, set by initView; it stays 0 if the package lookup fails before any
     * lookup succeeds.
     */
    private int version;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing in onResume rather than once at creation lets the header reflect a login or
        // profile change made in another activity.
        initView();
    }

    private void initView() {

        if (LoginUtil.isNotLogin(getContext())) {
            usercenter_nickname.setText(R.string.click_login);
            usercenter_headicon.setImageResource(R.drawable.ic_default_headicon);
            // The settings button is hidden for logged-out users, which is why toSetting does no
            // login check.
            usercenter_setting.setVisibility(View.GONE);
        } else {
            if (StringUtils.isEmpty(LoginUtil.getLoginConsumer(getContext()).getNickname())) {
                // Without a nickname, the phone number passed through MyStringUtil.getPhone is
                // shown instead.
                usercenter_nickname.setText(MyStringUtil.getPhone(LoginUtil.getLoginConsumer(getContext()).getPhone()));
            } else {
                usercenter_nickname.setText(LoginUtil.getLoginConsumer(getContext()).getNickname());
            }
            // An empty icon leaves the image view as it was, so any previously loaded avatar
            // stays.
            if (StringUtils.isNotEmpty(LoginUtil.getLoginConsumer(getContext()).getIcon())) {
                ImageShowUtil.show(getActivity(), usercenter_headicon, LoginUtil.getLoginConsumer(getContext()).getIcon());
            }

            usercenter_setting.setVisibility(View.VISIBLE);
        }

        try {
            // Both values come from the same package lookup. If the name is not found, the version
            // label and the field keep their previous values.
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            usercenter_version_content.setText("当前版本：V" + versionName);

        } catch (PackageManager.NameNotFoundException e) {

        }

    }

    @Event(value = R.id.usercenter_setting)
    private void toSetting(View view) {
        forward(UserSettingActivity.class);
    }

    @Event(value = R.id.usercenter_headicon)
    private void toLogin(View view) {
        if (LoginUtil.isNotLogin(getContext())) {
            forward(LoginActivity.class);
        }
    }

    @Event(value = R.id.usercenter_orders)
    private void toOrders(View view) {
        if (LoginUtil.isNotLogin(getContext())) {
            forward(LoginActivity.class);
        } else {
            forward(OrdersListActivity.class);
        }
    }

    @Event(value = R.id.usercenter_account)
    private void toAccount(View view) {
        if (LoginUtil.isNotLogin(getContext())) {
            forward(LoginActivity.class);
        } else {
            forward(UserAccountActivity.class);
        }
    }

    @Event(value = R.id.usercenter_feedback)
    private void toFeedback(View view) {
        if (LoginUtil.isNotLogin(getContext())) {
            forward(LoginActivity.class);
        } else {
            forward(FeedbackActivity.class);
        }
    }

    @Event(value = R.id.usercenter_about)
    private void toAbout(View view) {
        if (LoginUtil.isNotLogin(getContext())) {
            forward(LoginActivity.class);
        } else {
            forward(AboutActivity.class);
        }
    }

    @Event(value = R.id.usercenter_version)
    private void upgrade(View view) {
        // Sends the stored versionCode; the server's success flag decides whether a newer version
        // is offered.
        Call<JSONObject> call = HttpUtil.get(UpgradeHttp.class).version(version);
        HttpUtil.submit(getActivity(), call, new HttpUtil.HttpCallBack() {
            @Override
            public void success(HttpUtil.Result result) {
                if (result.success) {

                    UpgradeVo upgrade = JSON.toJavaObject(JSON.parseObject(result.data), UpgradeVo.class);
                    Bundle bundle = new Bundle();
                    // The key "upgrade" must match the key UpgradeDialogFragment reads from its
                    // arguments.
                    bundle.putSerializable("upgrade", upgrade);

                    UpgradeDialogFragment dialogFragment = new UpgradeDialogFragment();
                    dialogFragment.setArguments(bundle);
                    // Uses the framework FragmentManager because UpgradeDialogFragment extends
                    // android.app.DialogFragment, not the AndroidX class.
                    dialogFragment.show(getActivity().getFragmentManager(), "dialogFragment");
                } else {
                    toast(R.string.version_last_verion);
                }
            }

            @Override
            public void error(Throwable ex) {
            }
        });
    }
}
