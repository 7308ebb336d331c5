/*
 * Shows one of four signature categories chosen by the intent's "type" code: a header, a grid of
 * category examples, and a paged grid of user works loaded on scroll. initView and initData each
 * branch on the same four codes. An unknown code leaves the header at its layout defaults and
 * leaves the request unset. The works list is bound to its adapter while still empty, and each
 * page received is appended to it. page, startPosition and signWorkList are shared between the
 * load-more listener, loadSignWorkData and notifyAdapter, so the range to redraw is measured
 * against the list size taken when the request was sent.
 */
package com.seltanor.happysignature.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.seltanor.happysignature.R;
import com.seltanor.happysignature.adapter.SignSortAdapter;
import com.seltanor.happysignature.adapter.SignWorksWelcomeAdapter;
import com.seltanor.happysignature.base.BaseActivity;
import com.seltanor.happysignature.bean.SignSortVo;
import com.seltanor.happysignature.bean.SignWorksVo;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.SignSortHttp;
import com.seltanor.happysignature.http.SignWorksHttp;
import com.seltanor.happysignature.plugin.MyGridLayoutManager;
import com.seltanor.happysignature.plugin.RecyclerViewSpace;
import com.seltanor.happysignature.utils.ErrorUtil;
import com.seltanor.happysignature.utils.UIUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

@ContentView(value = R.layout.activity_sign_sort)
public class SignSortActivity extends BaseActivity {

    @ViewInject(value = R.id.signsort_refresh_view)
    private SmartRefreshLayout smartRefreshLayout;

    @ViewInject(value = R.id.sign_bg)
    private RelativeLayout sign_bg;

    @ViewInject(value = R.id.sign_title)
    private TextView sign_title;
    @ViewInject(value = R.id.sign_explan)
    private TextView sign_explan;
    @ViewInject(value = R.id.signsort_recycleview)
    private RecyclerView signsort_recycleview;
    private SignSortAdapter signSortAdapter;


    @ViewInject(value = R.id.signsort_works_recycleview)
    private RecyclerView signsort_works_recycleview;
    private List<SignWorksVo> signWorkList;
    private SignWorksWelcomeAdapter signWorksWelcomeAdapter;


    /**
     * 分类类型：sw、ys、gx、cy
     */
    private String type;
    /**
     * One-based page number of the works list. It is moved forward before each load-more request
     * and moved back when that request fails.
     */
    private int page = 1;
    /**
     * Size of signWorkList when the latest request was sent; notifyAdapter treats every item from
     * this index onward as newly inserted.
     */
    private int startPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().hasExtra("type")){
            type = getIntent().getStringExtra("type");
        }

        initView();
        initData();
        initSignWorks();
    }

    public void initView(){
        // Each code selects its own background, title and explanation text, and the four checks
        // exclude one another.
        if("sw".equals(type)){
            sign_bg.setBackgroundResource(R.drawable.bg_sort_sw);
            sign_title.setText(R.string.welcome_menu_sw);
            sign_explan.setText(R.string.sort_sw_explan);
        }
        if("ys".equals(type)){
            sign_bg.setBackgroundResource(R.drawable.bg_sort_ys);
            sign_title.setText(R.string.welcome_menu_ys);
            sign_explan.setText(R.string.sort_ys_explan);
        }
        if("gx".equals(type)){
            sign_bg.setBackgroundResource(R.drawable.bg_sort_gx);
            sign_title.setText(R.string.welcome_menu_gx);
            sign_explan.setText(R.string.sort_gx_explan);
        }
        if("cy".equals(type)){
            sign_bg.setBackgroundResource(R.drawable.bg_sort_cy);
            sign_title.setText(R.string.welcome_menu_cy);
            sign_explan.setText(R.string.sort_cy_explan);
        }
    }

    public void initData(){
        Call<JSONObject> call = null;
        if("sw".equals(type)){
            call = HttpUtil.get(SignSortHttp.class).swList();
        }
        if("ys".equals(type)){
            call = HttpUtil.get(SignSortHttp.class).ysList();
        }
        if("gx".equals(type)){
            call = HttpUtil.get(SignSortHttp.class).gxList();
        }
        if("cy".equals(type)){
            call = HttpUtil.get(SignSortHttp.class).cyList();
        }
        HttpUtil.submit(this, call, new HttpUtil.HttpCallBack() {
            @Override
            public void success(HttpUtil.Result result) {
                if(result.success){
                    // result.data is a JSON array string of SignSortVo items.
                    List<SignSortVo> signSortList = JSONArray.parseArray(result.data, SignSortVo.class);
                    createView(signSortList);
                }
            }

            @Override
            public void error(Throwable ex) {

            }
        });
    }

    private void createView(List<SignSortVo> listData){
        if(listData == null){
            return;
        }
        signSortAdapter = new SignSortAdapter(this,listData);
        signsort_recycleview.setAdapter(signSortAdapter);
        // The category examples are laid out two per row.
        GridLayoutManager gridManager = new GridLayoutManager(this,2);
        signsort_recycleview.setLayoutManager(gridManager);
        //设置空隙
        signsort_recycleview.addItemDecoration(new RecyclerViewSpace(UIUtils.dp2px(this,5),UIUtils.dp2px(this,10)));
        //创建绘制缓存
        signsort_recycleview.setItemViewCacheSize(8);
    }

    public void initSignWorks(){
        // The adapter holds this same list object, so later addAll calls only need a notify for
        // the new rows to appear.
        signWorkList = new ArrayList<>();
        signWorksWelcomeAdapter = new SignWorksWelcomeAdapter(this,signWorkList);
        signsort_works_recycleview.setAdapter(signWorksWelcomeAdapter);
        MyGridLayoutManager gridManager = new MyGridLayoutManager(this,2);
        signsort_works_recycleview.setLayoutManager(gridManager);
        //设置空隙
        signsort_works_recycleview.addItemDecoration(new RecyclerViewSpace(UIUtils.dp2px(this,5),UIUtils.dp2px(this,10)));

        // The footer animates with a red accent colour and a scaling spinner style while more
        // works load.
        smartRefreshLayout.setRefreshFooter(new BallPulseFooter(this).setAnimatingColor(getResources().getColor(R.color.assist_color_red_other)).setSpinnerStyle(SpinnerStyle.Scale));
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // page is advanced before the request (and taken back if it fails), and
                // finishLoadMore runs immediately rather than when the reply arrives.
                page ++;
                loadSignWorkData();
                smartRefreshLayout.finishLoadMore();
            }
        });
        // This first call fetches page 1, since page starts at 1.
        loadSignWorkData();
    }

    private void loadSignWorkData(){
        startPosition = signWorkList.size();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("page",page);
        // The server filters works by the same category code that chose the header.
        paramMap.put("type",type);
        HttpUtil.submit(this, HttpUtil.get(SignWorksHttp.class).list(paramMap), new HttpUtil.HttpCallBack() {
            @Override
            public void success(HttpUtil.Result result) {
                if(result.success){
                    // An empty data string is read as no further pages, so load-more is switched
                    // off.
                    if (StringUtils.isNotEmpty(result.data)) {
                        signWorkList.addAll(JSONArray.parseArray(result.data, SignWorksVo.class));
                        notifyAdapter();
                    } else {
                        smartRefreshLayout.setEnableLoadMore(false);
                    }
                    // For example, if page 1 returns 12 works and PAGE_SIZE is 20, load-more is
                    // disabled at once, because no second page is expected.
                    if (page == 1 && signWorkList.size() < PAGE_SIZE) {
                        // 如果加载完了第一页，如果数据量小于20，则禁止加载
                        smartRefreshLayout.setEnableLoadMore(false);
                    }
                }else{
                    // Moving page back means the next load-more asks for the same page again.
                    page --;
                }
            }

            @Override
            public void error(Throwable ex) {
                page --;
                ErrorUtil.error(currActivity, ex);
            }
        });
    }

    /**
     * 更新界面
     */
    private void notifyAdapter(){
        // On the first page startPosition is 0, so the whole list is redrawn. Later pages are
        // inserted as a range; for example, with 20 existing items and 20 new ones, this notifies
        // 20 items inserted at index 20.
        if(startPosition <=0){
            signWorksWelcomeAdapter.notifyDataSetChanged();
        }else{
            signWorksWelcomeAdapter.notifyItemRangeInserted(startPosition,signWorkList.size() - startPosition);
        }
    }
    @Event(value = R.id.sign_sort_close)
    private void close(View v){
        finish();
    }
}
