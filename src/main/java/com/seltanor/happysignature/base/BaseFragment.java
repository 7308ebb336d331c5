package com.seltanor.happysignature.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.seltanor.happysignature.myview.AlertDialog;

import org.xutils.x;

/**
 * Base for tab fragments. The view comes from the subclass's @ContentView layout, and its
 * @ViewInject fields and @Event handlers are bound before onActivityCreated.
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    protected void forward(Class<?> cls) {
        Intent theIntent = new Intent(getActivity(), cls);
        startActivity(theIntent);
    }

    protected void toast(int resid) {
        AlertDialog.toast(getActivity(), resid);
    }
}
