/*
 * Home tab. Its four category buttons share one handler that passes a short type code to
 * SignSortActivity, while the demo and recommendation buttons open their screens directly.
 */
package com.seltanor.happysignature.fragment;

import android.content.Intent;
import android.view.View;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.activity.SignDemoActivity;
import com.seltanor.happysignature.activity.SignRecommentActivity;
import com.seltanor.happysignature.activity.SignSortActivity;
import com.seltanor.happysignature.base.BaseFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * Home tab: the four signature categories, the free demo and the recommendations.
 */
@ContentView(R.layout.fragment_main)
public class MainFragment extends BaseFragment {

    /**
     * One handler serves four buttons, and the clicked id picks the type extra: main_menu_gx sends
     * "gx". Any id not matched by the earlier branches gets "cy".
     */
    @Event(value = {R.id.main_menu_sw, R.id.main_menu_ys, R.id.main_menu_gx, R.id.main_menu_cy})
    private void toSort(View view) {
        String type;
        if (view.getId() == R.id.main_menu_sw) {
            type = "sw";
        } else if (view.getId() == R.id.main_menu_ys) {
            type = "ys";
        } else if (view.getId() == R.id.main_menu_gx) {
            type = "gx";
        } else {
            type = "cy";
        }
        Intent intent = new Intent(getActivity(), SignSortActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Event(value = R.id.main_demo)
    private void toDemo(View view) {
        // forward starts the screen without extras.
        forward(SignDemoActivity.class);
    }

    @Event(value = R.id.main_recomment)
    private void toRecomment(View view) {
        forward(SignRecommentActivity.class);
    }
}
