/*
 * Lists the logged-in user's orders page by page in a RecyclerView, with pull-up loading and no
 * pull-down refresh. Each loadData call asks for the current page with the user id, appends the
 * returned rows, and advances page only on a success reply. notifyAdapter uses startPosition,
 * saved before the request, to tell the adapter which rows were inserted. Listeners registered on
 * the shared EventUtil reload the list from page 1 after a successful payment, or create a
 * signature image after a successful sign payment and move to the practice screen.
 */
package com.seltanor.happysignature.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.seltanor.happysignature.R;
import com.seltanor.happysignature.adapter.OrdersListAdapter;
import com.seltanor.happysignature.base.BaseActivity;
import com.seltanor.happysignature.bean.OrdersVo;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.OrdersHttp;
import com.seltanor.happysignature.http.YgySignHttp;
import com.seltanor.happysignature.utils.EventUtil;
import com.seltanor.happysignature.utils.FileUtils;
import com.seltanor.happysignature.utils.LoginUtil;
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

@ContentView(R.layout.activity_orders_list)
public class OrdersListActivity extends BaseActivity {

    @ViewInject(R.id.orders_listview)
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    @ViewInject(R.id.orders_refresh_view)
    private RefreshLayout smartRefreshLayout;

    private OrdersListAdapter ordersListAdapter;
    /**
     * Shared with OrdersListAdapter, which is built on this same list, so rows added here are what
     * the adapter shows once it is notified.
     */
    private List<OrdersVo> list;

    @ViewInject(R.id.empty)
    private ImageView empty;
    private FileUtils fileUtils;
    /**
     * The next page to request. It starts at 1, goes up by one after each success reply, and is
     * reset to 1 by reloadData.
     */
    private int page = 1;
    /**
     * List size just before a load. It marks where newly fetched rows start.
     */
    private int startPosition;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();

        initListView();

        registerEvent();
    }

    /**
     * 初始化对象
     */
    public void init() {
        this.fileUtils = new FileUtils();
    }

    /**
     * 初始化列表
     */
    public void initListView() {
        list = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        ordersListAdapter = new OrdersListAdapter(this, list);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(ordersListAdapter);

        //不允许刷新
        smartRefreshLayout.setEnableRefresh(false);
        //配置加载更多的底部样式
        smartRefreshLayout.setRefreshFooter(new BallPulseFooter(this)
                .setAnimatingColor(getResources().getColor(R.color.assist_color_red_other))
                .setSpinnerStyle(SpinnerStyle.Scale));
        //上拉加载更多
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadData();
                refreshLayout.finishLoadMore();
            }
        });

        loadData();
    }

    /**
     * 加载数据
     */
    public void loadData() {
        //重置起始位置
        this.startPosition = this.list.size();
        //显示提示消息
        showDialogs(R.string.orders_pay_query);
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("userId", LoginUtil.getCidForString(this));
            params.put("page", String.valueOf(page));
            HttpUtil.submit(this, HttpUtil.get(OrdersHttp.class).list(params), new HttpUtil.HttpCallBack() {
                @Override
                public void success(HttpUtil.Result result) {
                    if (result.success) {
                        //有数据则追加到列表，否则不再加载更多
                        if (StringUtils.isNotEmpty(result.data)) {
                            // Rows are appended, not replaced, so each page adds to the pages
                            // already shown.
                            list.addAll(JSONArray.parseArray(result.data, OrdersVo.class));
                            notifyAdapter();
                        } else {
                            // An empty reply ends pull-up loading. The page counter still advances
                            // below.
                            smartRefreshLayout.setEnableLoadMore(false);
                        }
                        //显示列表空
                        showEmpty();
                        //第一页不足20条时不再加载更多
                        if (page == 1 && list.size() < PAGE_SIZE) {
                            // If page 1 has, for example, 12 rows, there is nothing more to load.
                            smartRefreshLayout.setEnableLoadMore(false);
                        }
                        page++;
                    }
                    closeDialog();
                }

                @Override
                public void error(Throwable ex) {
                    // On a network error nothing is appended, page is not advanced, and the next
                    // pull-up asks for the same page again.
                    showEmpty();
                    closeDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 列表无数据处理
     */
    public void showEmpty() {
        if (this.list != null && this.list.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新列表数据
     */
    private void reloadData() {
        this.page = 1;
        int size = this.list.size();
        this.list.clear();
        this.startPosition = this.list.size();
        this.ordersListAdapter.notifyItemRangeRemoved(0, size);
        loadData();
    }

    /**
     * 事件
     */
    public void registerEvent() {
        //注册支付成功之后处理事件
        EventUtil.getInstance().setPayResultEvent(new EventUtil.PayResultEvent() {
            @Override
            public void result(boolean result, OrdersVo ordersVo) {
                if (result) {
                    reloadData();
                }
            }
        });

        EventUtil.getInstance().setSignPayResultEvent(new EventUtil.SignPayResultEvent() {
            @Override
            public void result(boolean result, OrdersVo ordersVo) {
                // Only a successful sign payment, which carries its order, creates the signature.
                if (result) {
                    // The order code of the paid order is the only value sent to the create
                    // endpoint.
                    createYgySign(ordersVo.getCode());
                }
            }
        });
    }

    /**
     * 刷新适配器数据
     */
    private void notifyAdapter() {

        // Example: with 20 rows shown and 15 new ones, startPosition is 20, so rows 20 to 34 are
        // reported as inserted. With startPosition 0, the first load or a reload, the whole data
        // set is refreshed instead.
        if (this.startPosition <= 0) {
            this.ordersListAdapter.notifyDataSetChanged();
        } else {
            this.ordersListAdapter.notifyItemRangeInserted(this.startPosition, this.list.size() - this.startPosition);
        }
    }

    /**
     * 创建大师签名
     *
     * @param code 订单编号
     */
    private void createYgySign(String code) {
        // On success result.data is passed as "imgUrl" to YgySignpPractiseActivity through
        // forwardFinish. Otherwise the dialog closes and the error is shown.
        showDialogs(R.string.create_sign_msg);

        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        Call<JSONObject> call = HttpUtil.get(YgySignHttp.class).create(params);
        HttpUtil.submit(currActivity, call, new HttpUtil.HttpCallBack() {
            @Override
            public void success(HttpUtil.Result result) {
                // The dialog is closed before the result is checked, so it closes on both success
                // and failure.
                closeDialog();
                if (result.success) {
                    //跳转到练字页面
                    Bundle bundle = new Bundle();
                    bundle.putString("imgUrl", result.data);
                    forwardFinish(YgySignpPractiseActivity.class, bundle);
                } else {
                    toast(R.string.create_sign_error);
                }
            }

            @Override
            public void error(Throwable ex) {
                closeDialog();
                toast(R.string.create_sign_error);
            }
        });
    }

    @Event(R.id.topbar)
    private void back(View view) {
        finish();
    }

}
