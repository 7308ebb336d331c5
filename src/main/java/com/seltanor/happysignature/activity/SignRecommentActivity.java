/*
 * Fetches the list of recommended signature examples and shows it in a two-column grid. initData
 * requests the list, and on success createView builds a SignSortAdapter over the parsed items.
 * Request errors go to ErrorUtil, and a reply whose success flag is false leaves the grid empty.
 */
package com.seltanor.happysignature.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.adapter.SignSortAdapter;
import com.seltanor.happysignature.base.BaseActivity;
import com.seltanor.happysignature.bean.SignSortVo;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.SignExampleHttp;
import com.seltanor.happysignature.utils.ErrorUtil;
import com.seltanor.happysignature.plugin.RecyclerViewSpace;
import com.seltanor.happysignature.utils.UIUtils;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_sign_recomment)
public class SignRecommentActivity extends BaseActivity {
    @ViewInject(value = R.id.sign_bg)
    private RelativeLayout sign_bg;

    @ViewInject(value = R.id.sign_recomment_recycleview)
    private RecyclerView sign_recomment_recycleview;

    private SignSortAdapter signSortAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    public void initData(){
        HttpUtil.submit(this, HttpUtil.get(SignExampleHttp.class).list(), new HttpUtil.HttpCallBack() {
            @Override
            public void success(HttpUtil.Result result) {
                if(result.success){
                    // result.data is a JSON array string, and each element is mapped to a
                    // SignSortVo.
                    createView(JSONArray.parseArray(result.data, SignSortVo.class));
                }
            }

            @Override
            public void error(Throwable ex) {
                ErrorUtil.error(currActivity, ex);
            }
        });
    }

    private void createView(List<SignSortVo> listData){
        // If parsing gives a null list, no adapter is set.
        if(listData == null){
            return;
        }
        signSortAdapter = new SignSortAdapter(this,listData);
        sign_recomment_recycleview.setAdapter(signSortAdapter);
        GridLayoutManager gridManager = new GridLayoutManager(this,2);
        sign_recomment_recycleview.setLayoutManager(gridManager);
        //设置空隙
        sign_recomment_recycleview.addItemDecoration(new RecyclerViewSpace(UIUtils.dp2px(this,5),UIUtils.dp2px(this,10)));
        //创建绘制缓存
        sign_recomment_recycleview.setItemViewCacheSize(8);
    }

    @Event(value = R.id.sign_recomment_close)
    private void close(View v){
        finish();
    }
}
