/*
 * Shows an upgrade prompt for the UpgradeVo passed in its arguments, with a close button and a
 * button that starts the download. onCreateView styles the dialog window, reads the arguments and
 * prepares the upgrade directory. init then binds the views and listeners, and initEvent registers
 * for the install event, which dismisses the dialog. Closing is refused when the upgrade's
 * getBottom value exceeds 1; a second dialog then offers exit or cancel. show and dismiss are
 * overridden so that adding and removing the dialog both allow state loss.
 */
package com.seltanor.happysignature.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.base.BaseActivity;
import com.seltanor.happysignature.bean.UpgradeVo;
import com.seltanor.happysignature.plugin.CustomProgressBar;
import com.seltanor.happysignature.utils.DialogUtil;
import com.seltanor.happysignature.utils.EventUtil;
import com.seltanor.happysignature.utils.FileUtils;
import com.seltanor.happysignature.utils.UIUtils;
import com.seltanor.happysignature.utils.UpgradeUtil;

import java.io.File;
import java.lang.reflect.Field;

public class UpgradeDialogFragment extends DialogFragment {

    private LinearLayout messageLayout;

    private Button close, up;

    private TextView content, versionName;

    private Context context;

    private UpgradeVo upgrade;

    private PopupWindow popupWindow;

    private CustomProgressBar bar;

    private Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_upgrade, container);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Tapping outside does not close the prompt; only the buttons below do.
        getDialog().setCanceledOnTouchOutside(false);

        bundle = getArguments();

        FileUtils.createSystemDir(File.separator + "happysignature" + File.separator + "upgrade");

        init(view);
        initEvent();
        return view;
    }

    public void init(View view) {

        // Precondition: the arguments must be set and must hold an UpgradeVo under the key
        // "upgrade", as UserCenterFragment supplies. The fields below read from it directly.
        upgrade = (UpgradeVo) bundle.getSerializable("upgrade");

        content = view.findViewById(R.id.upgrade_content);
        content.setText(upgrade.getRemark());

        versionName = view.findViewById(R.id.upgrade_versionName);
        versionName.setText("新版本号：" + upgrade.getVersionName());

        close = view.findViewById(R.id.upgrade_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of 2 opens the exit dialog, while 1 or 0 just dismisses the prompt.
                if (upgrade != null && upgrade.getBottom() > 1) {
                    DialogUtil.show(getContext(), R.string.upgrade_must, R.string.exit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Exit leaves the app through BaseActivity.exit and finishes the host
                            // activity. Cancel does nothing and leaves this prompt open.
                            BaseActivity.exit();
                            getActivity().finish();
                        }
                    }, R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    dismiss();
                }
            }
        });

        up = view.findViewById(R.id.upgrade_up);
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bar is assigned at the end of init, after this listener is created. It is
                // non-null here because clicks only arrive once init has returned.
                bar.setVisibility(View.VISIBLE);
                bar.setState(CustomProgressBar.STATE_DOWNLOADING);
                up.setVisibility(View.GONE);
                // The progress bar is handed to UpgradeUtil so the download can report into it.
                // The up button stays hidden, so a second download cannot be started from this
                // dialog.
                new UpgradeUtil(getContext(), upgrade).download(bar);
            }
        });

        bar = view.findViewById(R.id.newview_bar);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fixes the width to 300 dp while keeping the height already set in the window attributes.
        // This is done in onStart, once the dialog window exists.
        getDialog().getWindow().setLayout(UIUtils.dp2px(getContext(), 300), getDialog().getWindow().getAttributes().height);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A zero dim amount leaves the screen behind the dialog undimmed.
        params.dimAmount = 0;
        window.setAttributes(params);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            Class<?> dialogFragmentClz = DialogFragment.class;
            // DialogFragment.show sets these two private fields before committing, and setting
            // them by reflection reproduces that. A failure is only logged, and the dialog is
            // still added afterwards.
            Field mDismissedField = dialogFragmentClz.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(this, false);
            Field mShownByMeField = dialogFragmentClz.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        // commitAllowingStateLoss does not throw if the activity state was already saved, unlike
        // the plain commit used by the framework show; this matters, for example, when a network
        // reply arrives after the app has gone to the background.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Routes every dismiss, including those from the close button and the install event,
        // through the variant that tolerates state loss.
        dismissAllowingStateLoss();
    }

    public void initEvent() {
        // The callback is stored on the EventUtil singleton; when install fires, this dialog
        // dismisses itself.
        EventUtil.getInstance().setInstallApkEvent(new EventUtil.InstallApkEvent() {
            @Override
            public void install() {
                dismiss();
            }
        });
    }

}
