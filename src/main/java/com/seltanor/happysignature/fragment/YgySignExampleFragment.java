/*
 * Shows a banner with one image above a vertical list of sign types loaded from the server.
 * onActivityCreated sets up the banner first and then requests the list. A response reporting
 * success is parsed into a list of untyped maps and passed to createView, which attaches the
 * adapter and the layout. A failed result or a network error never reaches createView, so the list
 * stays empty. The banner and spacing setup mirror SignExampleFragment; the differences are the
 * image and the one-column list.
 */
package com.seltanor.happysignature.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.seltanor.happysignature.R;
import com.seltanor.happysignature.adapter.YgySignTypeAdapter;
import com.seltanor.happysignature.base.BaseFragment;
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.YgySignExampleHttp;
import com.seltanor.happysignature.plugin.RecyclerViewSpace;
import com.seltanor.happysignature.utils.BannerUtil;
import com.seltanor.happysignature.utils.UIUtils;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

@ContentView(R.layout.fragment_ygysign)
public class YgySignExampleFragment extends BaseFragment {

    @ViewInject(R.id.fragment_ygysign_recycleview)
    private RecyclerView fragment_ygysign_recycleview;

    @ViewInject(R.id.fragment_ygysign_banner)
    private Banner fragment_ygysign_banner;

    private List<Object> bannerList;

    private YgySignTypeAdapter ygySignTypeAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initBanner();

        initData();
    }

    public void initBanner() {

        bannerList = new ArrayList<>();
        // One local drawable is the only banner item.
        bannerList.add(R.drawable.main_ad_2);

        // Banner height is half the window width by integer division, so a width of 720 px gives a
        // height of 360 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Constants.WINDOW_WIDTH / 2);
        params.setMargins(UIUtils.dp2px(getContext(), 10), UIUtils.dp2px(getContext(), 10), UIUtils.dp2px(getContext(), 10), UIUtils.dp2px(getContext(), 5));
        fragment_ygysign_banner.setLayoutParams(params);

        BannerUtil bannerUtil = new BannerUtil();
        bannerUtil.show(getActivity(), fragment_ygysign_banner, bannerList, 5000, Gravity.BOTTOM);
        bannerUtil.setBannerClickListener(new BannerUtil.BannerClickListener() {
            @Override
            public void onClick(int position) {

            }
        });
    }

    public void initData() {
        // This list call takes no parameters.
        Call<JSONObject> call = HttpUtil.get(YgySignExampleHttp.class).list();
        HttpUtil.submit(getActivity(), call, new HttpUtil.HttpCallBack() {
            @Override
            public void success(HttpUtil.Result result) {
                if (result.success) {
                    // Parsed with raw Map elements, so each item is a key-value map whose keys
                    // come from the server JSON. The raw List is passed unchecked into
                    // createView's typed parameter.
                    List ygysignList = JSONArray.parseArray(result.data, Map.class);
                    createView(ygysignList);
                }
            }

            @Override
            public void error(Throwable ex) {
            }
        });
    }

    private void createView(List<Map<String, Object>> ygysignList) {
        // With a null parse result the list stays without an adapter.
        if (ygysignList == null) {
            return;
        }
        ygySignTypeAdapter = new YgySignTypeAdapter(getActivity(), ygysignList);
        fragment_ygysign_recycleview.setAdapter(ygySignTypeAdapter);

        // LinearLayoutManager defaults to vertical orientation, one item per row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        fragment_ygysign_recycleview.setLayoutManager(layoutManager);

        // Spacing of 5 dp and 10 dp is converted to pixels. Decorations stack, so one is added per
        // createView call.
        fragment_ygysign_recycleview.addItemDecoration(new RecyclerViewSpace(UIUtils.dp2px(getActivity(), 5), UIUtils.dp2px(getActivity(), 10)));
        fragment_ygysign_recycleview.setItemViewCacheSize(8);
    }

}
