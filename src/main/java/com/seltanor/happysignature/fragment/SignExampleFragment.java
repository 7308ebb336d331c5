/*
 * Shows a sign-example screen: a banner with one image, sized to half the screen width, above a
 * two-column grid filled from a server list. onActivityCreated first sizes and starts the banner,
 * then requests the list. Only when the response reports success is its data parsed into
 * SignExampleVo objects and handed to createView, which creates the adapter and the grid. A failed
 * result or a network error never reaches createView, so the grid stays empty. Views are bound
 * through the xUtils layout and view annotations.
 */
package com.seltanor.happysignature.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.seltanor.happysignature.R;
import com.seltanor.happysignature.adapter.SignExampleAdapter;
import com.seltanor.happysignature.base.BaseFragment;
import com.seltanor.happysignature.bean.SignExampleVo;
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.SignExampleHttp;
import com.seltanor.happysignature.plugin.RecyclerViewSpace;
import com.seltanor.happysignature.utils.BannerUtil;
import com.seltanor.happysignature.utils.UIUtils;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

@ContentView(R.layout.fragment_signexample)
public class SignExampleFragment extends BaseFragment {

    @ViewInject(R.id.fragment_signexample_recycleview)
    private RecyclerView fragment_signexample_recycleview;

    @ViewInject(R.id.fragment_signexample_banner)
    private Banner fragment_signexample_banner;

    private List<Object> bannerList;

    private SignExampleAdapter signExampleAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The banner is set up before the request is made, so it shows while the list is loading
        // and also when the request fails.
        initBanner();

        initData();

    }

    public void initBanner() {

        bannerList = new ArrayList<>();
        bannerList.add(R.drawable.main_ad_1);

        // Height is half of Constants.WINDOW_WIDTH by integer division, giving a 2:1 banner: a
        // width of 1080 px yields 540 px, and 1081 px also yields 540. The margins are 10 dp on
        // the left, top and right and 5 dp below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Constants.WINDOW_WIDTH / 2);
        params.setMargins(UIUtils.dp2px(getContext(), 10), UIUtils.dp2px(getContext(), 10), UIUtils.dp2px(getContext(), 10), UIUtils.dp2px(getContext(), 5));
        fragment_signexample_banner.setLayoutParams(params);

        BannerUtil bannerUtil = new BannerUtil();
        bannerUtil.show(getActivity(), fragment_signexample_banner, bannerList, 5000, Gravity.BOTTOM);
        bannerUtil.setBannerClickListener(new BannerUtil.BannerClickListener() {
            @Override
            public void onClick(int position) {

            }
        });
    }

    public void initData() {
        // The list endpoint is called with an empty parameter map, so no filter or paging values
        // are sent.
        Call<JSONObject> call = HttpUtil.get(SignExampleHttp.class).list(new HashMap<>());
        HttpUtil.submit(getActivity(), call, new HttpUtil.HttpCallBack() {
            @Override
            public void success(HttpUtil.Result result) {
                if (result.success) {
                    List<SignExampleVo> signExampleList = JSONArray.parseArray(result.data, SignExampleVo.class);
                    createView(signExampleList);
                }
            }

            @Override
            public void error(Throwable ex) {
            }
        });
    }

    private void createView(List<SignExampleVo> signExampleList) {
        // Guards against a null parse result; the grid then stays without an adapter.
        if (signExampleList == null) {
            return;
        }
        signExampleAdapter = new SignExampleAdapter(getActivity(), signExampleList);
        fragment_signexample_recycleview.setAdapter(signExampleAdapter);

        // Two columns, so items are laid out in pairs per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        fragment_signexample_recycleview.setLayoutManager(layoutManager);

        // addItemDecoration appends rather than replaces, so spacing is added once per createView
        // call, which means once per list load. RecyclerViewSpace receives 5 dp and 10 dp
        // converted to pixels for this screen's density.
        fragment_signexample_recycleview.addItemDecoration(new RecyclerViewSpace(UIUtils.dp2px(getActivity(), 5), UIUtils.dp2px(getActivity(), 10)));
        // Keeps up to eight off-screen item views cached, so scrolling back to them does not
        // rebind them.
        fragment_signexample_recycleview.setItemViewCacheSize(8);
    }

}
