/*
 * A dialog without a title bar and with a transparent background, showing the dialog_progress
 * layout; touching outside does not close it. setMessage fills its message text.
 */
package com.seltanor.happysignature.myview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.seltanor.happysignature.R;

/**
 * Loading dialog: a spinner with a message under it.
 */
public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context) {
        super(context);
    }

    /**
     * Build the dialog through this factory rather than the constructor, because only this sets
     * the layout; setMessage on a dialog built directly would find no text view.
     */
    public static MyProgressDialog createDialog(Context context) {
        MyProgressDialog dialog = new MyProgressDialog(context);
        // requestWindowFeature must run before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public MyProgressDialog setMessage(String message) {
        ((TextView) findViewById(R.id.dialog_progress_message)).setText(message);
        return this;
    }
}
