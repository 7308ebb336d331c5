/*
 * Sells a master signature: it shows one signature type's price and a banner of example images,
 * takes a Chinese name of up to four characters, confirms it, and forwards to the payment screen.
 * onCreate starts two independent requests. The type request fills signType and the price views;
 * the example list fills the banner. The only link back from payment is the EventUtil listener set
 * in initEvent. On success it asks the server to create the signature from the order code, then
 * replaces this screen with the practice screen showing the returned image.
 */
package com.seltanor.happysignature.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.seltanor.happysignature.R;
import com.seltanor.happysignature.base.BaseActivity;
import com.seltanor.happysignature.bean.OrdersVo;
import com.seltanor.happysignature.bean.YgySignExampleVo;
import com.seltanor.happysignature.bean.YgySignTypeVo;
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.enums.OrdersType;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.YgySignExampleHttp;
import com.seltanor.happysignature.http.YgySignHttp;
import com.seltanor.happysignature.http.YgySignTypeHttp;
import com.seltanor.happysignature.utils.BannerUtil;
import com.seltanor.happysignature.utils.DialogUtil;
import com.seltanor.happysignature.utils.ErrorUtil;
import com.seltanor.happysignature.utils.EventUtil;
import com.seltanor.happysignature.utils.FileUtils;
import com.seltanor.happysignature.utils.LoginUtil;
import com.seltanor.happysignature.utils.MyStringUtil;
import com.seltanor.happysignature.utils.NumberUtil;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

/**
 *
 * 大师签名经典范文
 */
@ContentView( R.layout.activity_ygysignexample_view )
public class YgySignExampleViewActivity extends BaseActivity {

    @ViewInject(R.id.ygysign_banner)
    private Banner banner ;
    @ViewInject(R.id.ygysign_pay_type)
    private TextView ygysign_pay_type ;
    @ViewInject(R.id.ygysign_pay_price)
    private TextView ygysign_pay_price ;
    @ViewInject(R.id.ygysign_pay_price2)
    private TextView ygysign_pay_price2 ;
    @ViewInject(R.id.ygysign_pay_name)
    private EditText ygysign_pay_name ;
    @ViewInject(R.id.ygysign_pay_submit)
    private Button submit ;

    private int typeId ;
    private int index ;
    private YgySignTypeVo signType ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initData();
        initBannerData();
        initEvent();
    }

    public void init(){
        // Without a "typeId" extra, type 1 is loaded.
        typeId = getIntent().getIntExtra("typeId",1);
        // The 0-based "index" extra is shifted by one before it reaches banner.setStartPosition,
        // so extra 0 becomes start position 1.
        index = getIntent().getIntExtra("index",0)+1;
    }

    /**
     * 初始化类型
     */
    public void initData(){
        HttpUtil.submit(this, HttpUtil.get(YgySignTypeHttp.class).getById(typeId), new HttpUtil.HttpCallBack() {
            @Override
            public void success(HttpUtil.Result result) {
                if(result.success){
                    // result.data is a JSON object string mapped onto YgySignTypeVo. If the
                    // request fails, signType stays null and pay() later does nothing.
                    signType = JSON.toJavaObject(JSON.parseObject(result.data),YgySignTypeVo.class) ;
                    createView();
                }
            }

            @Override
            public void error(Throwable e) {
                ErrorUtil.error(currActivity, e);
            }
        });
    }

    /**
     * 初始化滚动轮数据
     */
    public void initBannerData(){
        HttpUtil.submit(this, HttpUtil.get(YgySignExampleHttp.class).listByType(typeId), new HttpUtil.HttpCallBack() {
            @Override
            public void success(HttpUtil.Result result) {
                if(result.success){
                    // If the list request fails, including the silent error branch, initBanner is
                    // never called and the banner stays empty.
                    List<YgySignExampleVo> list = JSONArray.parseArray(result.data,YgySignExampleVo.class);
                    initBanner(list);
                }
            }

            @Override
            public void error(Throwable e) {

            }
        });
    }


    public void createView(){
        if(signType!=null){
            ygysign_pay_type.setText(signType.getName());
            ygysign_pay_price.setText(NumberUtil.getPrice(signType.getSellPrice()));
            // The struck-through original price is derived as twice the sell price, so a sell
            // price of 50 is formatted from 100.
            ygysign_pay_price2.setText("原价 ¥"+ NumberUtil.getPrice(signType.getSellPrice()*2));
            ygysign_pay_price2.getPaint().setFlags(ygysign_pay_price2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);  //中间画线
        }
        // The temp directory is created only after a successful type load, because this method is
        // called only from that callback.
        FileUtils.createSystemDir("temp");
    }

    public void initBanner( List<YgySignExampleVo> list){
        if(list==null){
            return ;
        }
        // Height is 70% of the width, for example 1000 px wide gives 700 px high. Posted, so it runs
        // after the layout pass even when the examples arrive first (getWidth() is 0 before layout).
        banner.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(banner.getWidth(),(int)(banner.getWidth()*0.7));
                banner.setLayoutParams(layout);
            }
        });
        List<Object> data = new ArrayList<>();
        // Banner items are just the image URLs, in server order; an empty list yields an empty
        // banner.
        for (YgySignExampleVo entity:list){
            data.add(entity.getImgUrl());
        }
        BannerUtil bannerUtil = new BannerUtil();
        // The start position must be set before show so the first displayed page is the example
        // the user tapped.
        banner.setStartPosition(index) ;
        bannerUtil.show(this,banner,data,3000L);
        bannerUtil.setBannerClickListener(new BannerUtil.BannerClickListener() {
            @Override
            public void onClick(int index) {

            }
        });
    }

    /**
     * 开始付款
     */
    @Event(R.id.ygysign_pay_submit)
    private void submit(View view){
        // A logged-out user is sent to login and the typed name stays in the field.
        if(LoginUtil.isNotLogin(this)){
            forward(LoginActivity.class);
            return ;
        }
        // Checks run in order: blank after trimming, more than four characters, then Chinese only.
        // The length and Chinese checks use the untrimmed text, so a trailing space counts toward
        // the four.
        if(StringUtils.isEmpty(ygysign_pay_name.getText().toString().trim())){
            toast("您还没有输入姓名");
            return ;
        }
        if(ygysign_pay_name.getText().toString().length()>4){
            toast("您输入的字数超过4个");
            return ;
        }
        if(!MyStringUtil.isChinese(ygysign_pay_name.getText().toString())){
            toast("请输中文姓名");
            return ;
        }
        // Payment starts only from the confirm button; cancel just closes the dialog.
        DialogUtil.show(currActivity, "请确认所需签名的姓名为："+ygysign_pay_name.getText().toString(), R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        }, R.string.cancel,new View.OnClickListener(){
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * 线上付款
     */
    public void pay(){
        // Nothing to pay for until the type request has succeeded.
        if(signType == null){
            return;
        }
        Bundle bundle = new Bundle() ;
        // The name travels twice, in the title and as "remark", alongside the type id, price
        // string and order type that PayChannelActivity reads from the "payInfo" bundle.
        bundle.putString("title","大师签名 - "+ygysign_pay_name.getText().toString());
        bundle.putInt("fid",signType.getId());
        bundle.putString("price",String.valueOf(signType.getSellPrice()));
        bundle.putString("subtitle",signType.getName());
        bundle.putString("ordersType", OrdersType.ORDERS_TYPE_SIGN.code);
        bundle.putString("remark",ygysign_pay_name.getText().toString());
        // Type id 1 maps to its own product id constant, and every other type shares the normal
        // one.
        if(signType.getId() == 1){
            bundle.putString("hwProductID", Constants.HW_PRODUCT_YGY_SIGN_SW);
        }else{
            bundle.putString("hwProductID", Constants.HW_PRODUCT_YGY_SIGN_NORMAL);
        }

        forward(PayChannelActivity.class,"payInfo",bundle);
    }

    public void initEvent(){
        // When a successful pay result event fires, the order code it carries is sent to create
        // the signature. The listener is cleared in onDestroy.
        EventUtil.getInstance().setSignPayResultEvent(new EventUtil.SignPayResultEvent() {
            @Override
            public void result(boolean result, OrdersVo ordersVo) {
                if(result){
                    // A failed payment result is ignored, so the user stays on this screen with
                    // the form intact.
                    createYgySign(ordersVo.getCode());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventUtil.getInstance().setSignPayResultEvent(null);
    }

    /**
     * 生成大师签名
     * @param code 订单编号
     */
    private void createYgySign(String code){
        // The progress dialog is closed in both the success and error callbacks before any toast
        // or navigation.
        showDialogs(R.string.create_sign_msg);
        Map<String,Object> params = new HashMap<>();
        params.put("code",code);
        Call<JSONObject> call = HttpUtil.get(YgySignHttp.class).create(params);
        HttpUtil.submit(currActivity, call, new HttpUtil.HttpCallBack() {
            @Override
            public void success(HttpUtil.Result result) {
                closeDialog();
                if(result.success){
                    Bundle bundle = new Bundle();
                    bundle.putString("imgUrl",result.data);
                    // The image URL is passed under "imgUrl", the key YgySignpPractiseActivity
                    // reads, and forwardFinish drops this screen from the back stack.
                    forwardFinish(YgySignpPractiseActivity.class,bundle);
                } else {
                    toast(R.string.create_sign_error);
                }
            }

            @Override
            public void error(Throwable e) {
                closeDialog();
                toast(R.string.create_sign_error);
            }
        });
    }



    /**
     * 返回
     */
    @Event(R.id.ygysign_close)
    private void close(View view){
        finish();
    }
}
