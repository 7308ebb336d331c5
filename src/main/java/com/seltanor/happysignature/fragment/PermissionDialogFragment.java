/*
 * A dialog without a title bar, offering camera, album and cancel buttons. The host sets the
 * heading through the "title" argument and receives the choice through a PermissionListener.
 * Camera and album clicks only call the listener and leave the dialog open, so closing it after a
 * choice is up to the listener; cancel dismisses it.
 */
package com.seltanor.happysignature.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.seltanor.happysignature.R;

/**
 * Lets the user pick the camera or the photo album. The argument "title" heads the dialog. The
 * listener may be set after show(), so it is read when a button is pressed.
 */
public class PermissionDialogFragment extends DialogFragment {

    /**
     * Null until set; a button press with no listener does nothing.
     */
    private PermissionListener permissionListener;

    /**
     * DialogFragment needs this empty public constructor so it can recreate the fragment after a
     * configuration change.
     */
    public PermissionDialogFragment() {
    }

    public void setPermissionListener(PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the window's title bar, so the layout's own title view is the
        // heading; theme 0 keeps the default theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission_dialog, container, false);

        TextView title = view.findViewById(R.id.permission_dialog_title);
        // Without arguments, the title keeps the text from the layout.
        if (getArguments() != null) {
            title.setText(getArguments().getString("title"));
        }

        view.findViewById(R.id.permission_dialog_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionListener != null) {
                    permissionListener.cameraClick();
                }
            }
        });
        view.findViewById(R.id.permission_dialog_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionListener != null) {
                    permissionListener.photoClick();
                }
            }
        });
        view.findViewById(R.id.permission_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    public interface PermissionListener {
        void cameraClick();

        void photoClick();
    }
}
