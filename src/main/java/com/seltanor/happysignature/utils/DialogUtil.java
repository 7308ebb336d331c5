/*
 * Shows a styled message dialog with a title and one or two text buttons. Each overload that takes
 * an int resolves that resource id to text with MyStringUtil.getValueById, then delegates to one
 * of the two String-based show methods that build the dialog. Each button runs the caller's
 * callback first and then dismisses the dialog, so a callback need not close it. Overloads that
 * take btnId2 without a second listener give the second button an empty listener, so that button
 * only closes the dialog.
 */
package com.seltanor.happysignature.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seltanor.happysignature.R;

public class DialogUtil {

    public static void show(Context context, int titleId, int btnId1, View.OnClickListener click01) {
        show(context, MyStringUtil.getValueById(context, titleId)
                , MyStringUtil.getValueById(context, btnId1), click01);
    }

    public static void show(Context context, int titleId, String btnText1, View.OnClickListener click01) {
        show(context, MyStringUtil.getValueById(context, titleId), btnText1, click01);
    }

    public static void show(Context context, String title, int btnId1, View.OnClickListener click01) {
        show(context, title, MyStringUtil.getValueById(context, btnId1), click01);
    }

    public static void show(Context context, String title, String btnText1, View.OnClickListener click01) {
        // The dialog is shown before its views are filled. This works because the title and
        // buttons are looked up on the locally held inflated view, not through the dialog.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.CustomAlertDialogStyle).create();
        View view = View.inflate(context, R.layout.dialog_message_layout, null);
        dialog.setView(view);
        dialog.show();

        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);

        TextView btn1 = view.findViewById(R.id.dialog_btn_1);
        btn1.setText(btnText1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // click01 is called without a null check, so callers must pass a listener. The
                // dismiss runs only while the dialog is still showing, for example when the
                // callback has not already closed it.
                click01.onClick(v);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        TextView btn2 = view.findViewById(R.id.dialog_btn_2);
        // The layout holds two buttons. This single-button form hides the second with GONE so that
        // it takes no space.
        btn2.setVisibility(View.GONE);
    }

    public static void show(Context context, int titleId, int btnId1, View.OnClickListener click01,
                            int btnId2, View.OnClickListener click02) {
        show(context, MyStringUtil.getValueById(context, titleId),
                MyStringUtil.getValueById(context, btnId1), click01,
                MyStringUtil.getValueById(context, btnId2), click02);
    }

    public static void show(Context context, int titleId, String btnText1, View.OnClickListener click01,
                            String btnText2, View.OnClickListener click02) {
        show(context, MyStringUtil.getValueById(context, titleId), btnText1, click01, btnText2, click02);
    }

    public static void show(Context context, int titleId, int btnId1, View.OnClickListener click01,
                            String btnText2, View.OnClickListener click02) {
        show(context, MyStringUtil.getValueById(context, titleId),
                MyStringUtil.getValueById(context, btnId1), click01, btnText2, click02);
    }

    public static void show(Context context, String title, int btnId1, View.OnClickListener click01,
                            int btnId2, View.OnClickListener click02) {
        show(context, title, MyStringUtil.getValueById(context, btnId1), click01,
                MyStringUtil.getValueById(context, btnId2), click02);
    }

    public static void show(Context context, String title, int btnId1, View.OnClickListener click01,
                            int btnId2) {
        show(context, title, MyStringUtil.getValueById(context, btnId1), click01,
                MyStringUtil.getValueById(context, btnId2), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }
        );
    }

    public static void show(Context context, int titleId, int btnId1, View.OnClickListener click01,
                            int btnId2) {
        show(context, MyStringUtil.getValueById(context, titleId),
                MyStringUtil.getValueById(context, btnId1), click01,
                MyStringUtil.getValueById(context, btnId2), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }
        );
    }


    public static void show(Context context, String title, String btnText1, View.OnClickListener click01,
                            String btnText2, View.OnClickListener click02) {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.CustomAlertDialogStyle).create();
        final View view = View.inflate(context, R.layout.dialog_message_layout, null);
        dialog.setView(view);
        dialog.show();

        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);

        TextView btn1 = view.findViewById(R.id.dialog_btn_1);
        // Matching uses the exact text "取消" (cancel) after id resolution, so a cancel label worded
        // differently keeps the default background.
        if ("取消".equals(btnText1)) {
            btn1.setBackgroundResource(R.drawable.view_button_gray_bg);
        }
        btn1.setText(btnText1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click01.onClick(v);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        TextView btn2 = view.findViewById(R.id.dialog_btn_2);
        // When it reads "取消", the second button also switches its text color, while the first
        // button only changes its background.
        if ("取消".equals(btnText2)) {
            btn2.setBackgroundResource(R.drawable.view_button_gray_bg);
            btn2.setTextColor(context.getResources().getColor(R.color.text_color_2));
        }
        btn2.setText(btnText2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matches the first button: callback, then dismiss if still showing.
                // click02 must be non-null.
                click02.onClick(v);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
