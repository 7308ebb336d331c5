/*
 * Shows one signature example: its banner images, prices, author and a looping video, and lets a
 * logged-in user order a custom signature in their own name. The example comes from a serialized
 * intent extra, from the server by id, or from both, with the server reply drawing over the first
 * render. createView fills the views and builds the player, and initBanner builds the slide list
 * from the same signExample. The play button and permissionSuccess both call play(), which
 * switches between video and banner on the type field. submit() validates the name and confirms
 * it, then pay() hands the order to PayChannelActivity, and the pay-result event opens the orders
 * list.
 */
package com.seltanor.happysignature.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.seltanor.happysignature.R;
import com.seltanor.happysignature.base.BaseActivity;
import com.seltanor.happysignature.bean.OrdersVo;
import com.seltanor.happysignature.bean.SignExampleVo;
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.enums.OrdersType;
import com.seltanor.happysignature.http.HttpUtil;
import com.seltanor.happysignature.http.SignExampleHttp;
import com.seltanor.happysignature.utils.BannerUtil;
import com.seltanor.happysignature.utils.DialogUtil;
import com.seltanor.happysignature.utils.ErrorUtil;
import com.seltanor.happysignature.utils.EventUtil;
import com.seltanor.happysignature.utils.FileUtils;
import com.seltanor.happysignature.utils.ImageShowUtil;
import com.seltanor.happysignature.utils.LoginUtil;
import com.seltanor.happysignature.utils.MyStringUtil;
import com.seltanor.happysignature.utils.NumberUtil;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 签名例子 - 展示页面
 */
@ContentView(value = R.layout.activity_signexample_view)
public class SignExampleViewActivity extends BaseActivity {
    @ViewInject(value = R.id.signexample_banner)
    private Banner banner;
    @ViewInject(value = R.id.signexample_back)
    private ImageView signexample_back;
    @ViewInject(value = R.id.signexample_title)
    private TextView signexample_title;
    @ViewInject(value = R.id.signexample_name)
    private TextView signexample_name;
    /**
     * Name typed for the custom signature; submit() validates it, and pay() copies it into both
     * the order title and the remark.
     */
    @ViewInject(value = R.id.signexample_pay_name)
    private EditText signexample_pay_name;
    @ViewInject(value = R.id.signexample_price_show)
    private TextView signexample_price_show;
    @ViewInject(value = R.id.signexample_price)
    private TextView signexample_price;

    @ViewInject(value = R.id.signexample_pay_submit)
    private Button submit;

    @ViewInject(value = R.id.signexample_author_icon)
    private ImageView signexample_author_icon;
    @ViewInject(value = R.id.signexample_author_name)
    private TextView signexample_author_name;

    @ViewInject(value = R.id.signexample_play)
    private ImageView signexample_play;

    /**
     * Kept hidden until play() shows it, and sized in createView to the banner's width, so the
     * video and the banner take the same box.
     */
    @ViewInject(value = R.id.signexample_video)
    private PlayerView signexample_video;
    //视频播放器
    private SimpleExoPlayer player;

    //签名例子id
    private long id;

    /**
     * Set from the intent extra or from the server reply; createView, initBanner and pay all do
     * nothing while it is null.
     */
    private SignExampleVo signExample;

    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
        initEvent();
    }

    public void init(){
        // Both extras may be present: the page is drawn at once from the passed object, then
        // redrawn when the fetch by id returns.
        if(getIntent().hasExtra("signExample")){
            signExample = (SignExampleVo)getIntent().getSerializableExtra("signExample");
            createView();
            initBanner();
        }
        if(getIntent().hasExtra("id")){
            // The default is returned only when the extra is present but does not hold a long.
            id = getIntent().getLongExtra("id",3);
            initData();
        }
    }

    public void initData(){
        // On error, or when result.success is false, the page keeps whatever was shown before; an
        // error is also shown.
        HttpUtil.submit(this, HttpUtil.get(SignExampleHttp.class).getById(id), new HttpUtil.HttpCallBack() {
            @Override
            public void success(HttpUtil.Result result) {
                if(result.success){
                    // result.data is a JSON object string and is mapped onto SignExampleVo,
                    // replacing any object passed in the intent.
                    signExample = JSON.toJavaObject(JSON.parseObject(result.data), SignExampleVo.class);
                    createView();
                    initBanner();
                }
            }
            @Override
            public void error(Throwable ex) {
                ErrorUtil.error(currActivity, ex);
            }
        });
    }

    public void createView(){
        if(signExample != null){
            // A post with zero delay runs after the pending layout pass, so getWidth() is already
            // measured; for example, a width of 1000 px gives a height of 700 px.
            banner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //控制banner宽高为 0.7
                    RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(banner.getWidth(),(int)(banner.getWidth() * 0.7));
                    //设置控件宽高
                    banner.setLayoutParams(layoutparams);
                }
            },0);
            signexample_video.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //控制video宽高为 0.7
                    RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(banner.getWidth(),(int)(banner.getWidth() * 0.7));
                    layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    //设置控件宽高
                    signexample_video.setLayoutParams(layoutparams);
                }
            },0);
            signexample_title.setText(signExample.getTitle());
            signexample_name.setText(signExample.getName());
            signexample_price.setText(NumberUtil.getPrice(signExample.getPrice()));
            signexample_price_show.setText("原价 ¥" + NumberUtil.getPrice(signExample.getPriceShow()));
            //删除线
            signexample_price_show.getPaint().setFlags(signexample_price_show.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            //签字作者
            ImageShowUtil.show(this,signexample_author_icon,signExample.getIcon());
            signexample_author_name.setText(signExample.getAuthorName());
            // Each render builds a new player, so a redraw after the server reply replaces the
            // player built from the intent object.
            initPlayVideo();
        }
        // This runs even when no example is loaded.
        FileUtils.createSystemDir("temp");
    }


    public void initBanner(){
        if(signExample == null){
            return;
        }
        List<Object> imgList = new ArrayList<>();
        // An image URL passed by the caller is put first, so it is the first slide shown.
        if(StringUtils.isNotEmpty(getIntent().getStringExtra("url"))){
            imgList.add(getIntent().getStringExtra("url"));
        }
        imgList.add(signExample.getImgUrl());
        imgList.add(signExample.getPngUrl());
        imgList.add(signExample.getIconUrl());
        BannerUtil bannerUtil = new BannerUtil();
        // Slides change every 3000 ms.
        bannerUtil.show(this, banner, imgList,3000L);
        bannerUtil.setBannerClickListener(new BannerUtil.BannerClickListener() {
            @Override
            public void onClick(int position) {

            }
        });

    }

    @Event(value = R.id.signexample_pay_submit)
    private void submit(View v){
        // The login check comes first; a user who is not logged in goes to LoginActivity and none
        // of the name checks run.
        if(LoginUtil.isNotLogin(this)){
            forward(LoginActivity.class);
            return;
        }
        if (StringUtils.isEmpty(signexample_pay_name.getText().toString().trim())) {
            toast("您还没有输入姓名");
            return;
        }
        // This check and the length check below run on the untrimmed text, while the emptiness
        // check above trims it.
        if(!MyStringUtil.isChinese(signexample_pay_name.getText().toString())){
            toast("请输中文姓名");
            return;
        }
        // For example, a three-character name passes, and a five-character name is rejected with
        // this toast.
        if (signexample_pay_name.getText().toString().length() > 4) {
            toast("您输入的字数超过4个");
            return;
        }
        // pay() runs only from the confirm button; cancel just closes the dialog.
        DialogUtil.show(currActivity, "请确认所需签名的姓名为：" + signexample_pay_name.getText().toString() ,R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        },R.string.cancel,new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void pay(){
        // Nothing to pay for until an example has been loaded.
        if(signExample == null){
            return;
        }
        Bundle payInfo = new Bundle();
        payInfo.putString("title", "定制签名 - " +signexample_pay_name.getText().toString());
        // The long id is narrowed to int under the "fid" key.
        payInfo.putInt("fid",(int)signExample.getId());
        payInfo.putString("price",String.valueOf(signExample.getPrice()));
        payInfo.putString("subtitle",signExample.getTitle());
        payInfo.putString("ordersType", OrdersType.ORDERS_TYPE_SIGN_DESIGN.code);
        payInfo.putString("remark", signexample_pay_name.getText().toString());
        payInfo.putString("hwProductID", Constants.HW_PRODUCT_DESIGN_SIGN);
        // The payment result does not come back through this call; it arrives through the event
        // registered in initEvent.
        forward(PayChannelActivity.class,"payInfo",payInfo);
    }

    @Event(value = R.id.signexample_play)
    private void play(View v){
        play();
    }

    @Override
    protected void permissionSuccess(String permissionFlag) {
        // Any granted permission flag leads into the same play toggle.
        play();
    }


    /**
     * Builds a looping player from the example's video URL, releasing the one of an earlier render.
     * prepare() buffers only, and playback starts in play().
     */
    private void initPlayVideo(){
        if(player != null){
            player.release();
        }
        player = new SimpleExoPlayer.Builder(this).build();
        signexample_video.setPlayer(player);
        // REPEAT_MODE_ONE replays the single video item endlessly.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        // 网络视频
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(signExample.getVideoUrl()));
        player.setMediaSource(videoSource);
        player.prepare();
        player.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                //配置播放
                if(isPlaying){
                    // The banner is hidden 300 ms after playback actually begins; play() makes it
                    // visible again when it pauses.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            banner.setVisibility(View.GONE);
                        }
                    },300);
                }
            }
        });
    }

    //1未播放  2播放中
    private int type = 1;

    /**
     * Toggles on type: 1 shows the video and starts playback, 2 hides it, pauses and restores the
     * banner. Both branches swap the button icon. Before an example has loaded there is no player
     * and nothing happens.
     */
    private void play(){
        if(player == null){
            return;
        }
        //如果暂停时
        if(type == 1){
            signexample_video.setVisibility(View.VISIBLE);
            player.play();
            signexample_play.setImageResource(R.drawable.ic_image_white);
            type = 2;
        }else if(type == 2){

            signexample_video.setVisibility(View.GONE);
            player.pause();
            // The listener above only ever hides the banner, so it has to be restored here.
            banner.setVisibility(View.VISIBLE);
            signexample_play.setImageResource(R.drawable.ic_pen);
            type = 1;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is null if the page closes before an example is rendered.
        if(player != null){
            player.stop();
            player.release();
        }
    }



    @Event(value = R.id.signexample_back)
    private void close(View v){
        finish();
    }

    public void initEvent(){
        // 设置事件
        EventUtil.getInstance().setSignDesignPayResultEvent(new EventUtil.SignDesignPayResultEvent() {
            @Override
            public void result(boolean success, OrdersVo orders) {
                //支付完成，跳转订单页面
                forward(OrdersListActivity.class);
            }
        });
    }


}
