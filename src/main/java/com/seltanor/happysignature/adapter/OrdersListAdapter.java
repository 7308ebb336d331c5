/*
 * Binds order records to the rows of a RecyclerView and sends each row's buttons to the screens
 * for viewing, practising, downloading and paying. onBindViewHolder reads the order's type to set
 * the label, icon and visible action buttons. It then reads the order's numeric state to set the
 * status text and the pay button, and attaches click listeners that capture that row's order.
 * toPay packs the order into a Bundle under "payInfo" and opens PayChannelActivity; the pay button
 * calls it only after a login check. The held Activity both starts the screens and sets their
 * transition animations.
 */
package com.seltanor.happysignature.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.activity.CommonImageShowActivity;
import com.seltanor.happysignature.activity.CommonVideoActivity;
import com.seltanor.happysignature.activity.LoginActivity;
import com.seltanor.happysignature.activity.PayChannelActivity;
import com.seltanor.happysignature.activity.YgySignpPractiseActivity;
import com.seltanor.happysignature.bean.OrdersVo;
import com.seltanor.happysignature.config.Constants;
import com.seltanor.happysignature.enums.OrdersState;
import com.seltanor.happysignature.enums.OrdersType;
import com.seltanor.happysignature.enums.SignOrdersState;
import com.seltanor.happysignature.utils.DateUtil;
import com.seltanor.happysignature.utils.LoginUtil;
import com.seltanor.happysignature.utils.MyStringUtil;
import com.seltanor.happysignature.utils.NumberUtil;

import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

public class OrdersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<OrdersVo> list;
    /**
     * Kept as an Activity rather than a plain Context because overridePendingTransition is called
     * on it after the preview screens are started.
     */
    private Activity context;

    public OrdersListAdapter(Activity context, List<OrdersVo> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        if(list!=null){
            return list.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CustomViewHolder.
        CustomViewHolder viewHolder = (CustomViewHolder) holder;
        final OrdersVo orders = list.get(position);
        // Only the two order types handled below set the label, type icon and action-button
        // visibility.
        OrdersType ordersType = OrdersType.valueOfAll(orders.getType());

        switch (ordersType){

            case ORDERS_TYPE_SIGN:
                //大师签名订单
                viewHolder.orders_item_typename.setText("所签姓名：");
                viewHolder.orders_type_image.setImageResource(R.drawable.ic_order_sign);
                viewHolder.orders_item_type.setText("大师签名 - "+orders.getTitle());

                // Holders are recycled, so each visibility is set on every bind; master-signature
                // orders never show the three download buttons, whatever their state.
                viewHolder.orders_item_download_img.setVisibility(View.GONE);
                viewHolder.orders_item_download_png.setVisibility(View.GONE);
                viewHolder.orders_item_download_video.setVisibility(View.GONE);

                // NumberUtils.toInt returns 0 when the state string is null or not a number, so
                // such an order is looked up as state 0.
                OrdersState ordersState = OrdersState.valueOfAll(NumberUtils.toInt(orders.getState()));
                // The view and practise buttons appear only when a master-signature order is in
                // the paid state; any other state hides both.
                switch (ordersState){
                    case ORDERS_STATE_PAY:
                        viewHolder.orders_item_toview.setVisibility(View.VISIBLE);
                        viewHolder.orders_item_practise.setVisibility(View.VISIBLE);
                        break;

                    default:
                        viewHolder.orders_item_toview.setVisibility(View.GONE);
                        viewHolder.orders_item_practise.setVisibility(View.GONE);
                        break;
                }


                break;

            case ORDERS_TYPE_SIGN_DESIGN:

                viewHolder.orders_item_typename.setText("所签姓名：");
                viewHolder.orders_type_image.setImageResource(R.drawable.ic_order_pen);
                viewHolder.orders_item_type.setText("定制签名 - "+orders.getTitle());

                // Custom-signature orders always hide view and practise, and all three download
                // buttons start hidden so a recycled row does not keep them.
                viewHolder.orders_item_toview.setVisibility(View.GONE);
                viewHolder.orders_item_practise.setVisibility(View.GONE);

                viewHolder.orders_item_download_img.setVisibility(View.GONE);
                viewHolder.orders_item_download_png.setVisibility(View.GONE);
                viewHolder.orders_item_download_video.setVisibility(View.GONE);

                // The download buttons are shown only when the signing state equals
                // SignOrdersState.YWC; in any other signing state they stay hidden even after
                // payment.
                if(SignOrdersState.YWC.state == orders.getSoState()){
                    viewHolder.orders_item_download_img.setVisibility(View.VISIBLE);
                    viewHolder.orders_item_download_png.setVisibility(View.VISIBLE);
                    viewHolder.orders_item_download_video.setVisibility(View.VISIBLE);
                }

                break;
        }

        // The remark fills the field that the label above names as the signed name; the price goes
        // through NumberUtil for display.
        viewHolder.orders_item_name.setText(orders.getRemark());
        viewHolder.orders_item_price.setText(NumberUtil.getPrice(orders.getPrice()));

        //订单号
        viewHolder.orders_item_orderid.setText(MyStringUtil.getValue(orders.getOrderid()));

        // Listeners are reassigned on every bind, so each one captures this position's order;
        // otherwise a recycled holder would act on the order it showed before.
        viewHolder.orders_item_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyStringUtil.copy(context,MyStringUtil.getValue(orders.getOrderid()));
            }
        });

        // Opens the image preview with the order's image URL and a title made of a fixed prefix
        // plus the remark.
        viewHolder.orders_item_toview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,CommonImageShowActivity.class);
                intent.putExtra("image",orders.getImgUrl());
                intent.putExtra("name","大师签名-"+orders.getRemark());
                context.startActivity(intent);

                // overridePendingTransition has to follow startActivity directly for the custom
                // animations to apply to that transition.
                context.overridePendingTransition(R.anim.to_imageshow_in,R.anim.to_imageshow_out);
            }
        });


        // The practise screen receives only the signature image URL, under "imgUrl".
        viewHolder.orders_item_practise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,YgySignpPractiseActivity.class);
                intent.putExtra("imgUrl",orders.getImgUrl());
                context.startActivity(intent);

            }
        });

        //订单状态
        OrdersState ordersState = OrdersState.valueOfAll(NumberUtils.toInt(orders.getState()));
        String state = "";
        // Paid orders read "已完成" (done), except a custom-signature order whose signing state is
        // not YWC, which reads "创作中" (in progress). Unpaid orders read "未支付" and failed ones
        // "支付失败". Any other state leaves the text empty. For example, a paid custom order with an
        // unfinished signing state reads "创作中".
        switch (ordersState){
            case ORDERS_STATE_PAY:
                if(!OrdersType.ORDERS_TYPE_SIGN_DESIGN.code.equals(orders.getType())){
                    state = "已完成";
                }else{
                    if(SignOrdersState.YWC.state == orders.getSoState()){
                        state = "已完成";
                    }else{
                        state = "创作中";
                    }
                }
                // Once paid, the pay button and the unpaid notice are hidden; only the unpaid
                // branch shows them and attaches the pay listener.
                viewHolder.orders_item_pay.setVisibility(View.GONE);
                viewHolder.orders_item_wzf_alert.setVisibility(View.GONE);
                break;
            case ORDERS_STATE_UN_PAY:
                state = "未支付";
                viewHolder.orders_item_pay.setVisibility(View.VISIBLE);
                viewHolder.orders_item_wzf_alert.setVisibility(View.VISIBLE);
                viewHolder.orders_item_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a login the tap only opens the login screen and returns, so
                        // toPay never runs for a logged-out user; the user has to tap pay again
                        // after logging in.
                        if(LoginUtil.isNotLogin(context)){
                            context.startActivity(new Intent(context, LoginActivity.class));
                            return;
                        }
                        toPay(orders);
                    }
                });
                break;
            case ORDERS_STATE_PAY_FAIL:
                viewHolder.orders_item_pay.setVisibility(View.GONE);
                viewHolder.orders_item_wzf_alert.setVisibility(View.GONE);
                state = "支付失败";
                break;
        }
        viewHolder.orders_item_state.setText(state);
        //订单创建时间
        viewHolder.orders_item_createtime.setText(DateUtil.getStrYMD_HM(orders.getCreateDate()));

        // The download listeners are attached for every order type, but the buttons are visible
        // only for custom orders whose signing state is YWC.
        viewHolder.orders_item_download_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,CommonImageShowActivity.class);
                intent.putExtra("image",orders.getImgUrl());
                intent.putExtra("name","定制签名-"+orders.getRemark());
                context.startActivity(intent);

                context.overridePendingTransition(R.anim.to_imageshow_in,R.anim.to_imageshow_out);
            }
        });
        viewHolder.orders_item_download_png.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,CommonImageShowActivity.class);
                intent.putExtra("image",orders.getPngUrl());
                intent.putExtra("name","定制签名-"+orders.getRemark());
                // "bgColor" carries the color resource ID as an int, not a resolved color value.
                intent.putExtra("bgColor",R.color.white);
                context.startActivity(intent);

                context.overridePendingTransition(R.anim.to_imageshow_in,R.anim.to_imageshow_out);
            }
        });
        viewHolder.orders_item_download_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //动态签名预览
                Intent intent = new Intent(context, CommonVideoActivity.class);
                // The video preview gets the video URL, plus the still image URL as "iconUrl".
                intent.putExtra("url",orders.getVideoUrl());
                intent.putExtra("name","定制签名-"+orders.getRemark());
                intent.putExtra("iconUrl",orders.getImgUrl());
                context.startActivity(intent);

                context.overridePendingTransition(R.anim.to_imageshow_in,R.anim.to_imageshow_out);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params and leaves attaching it to the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()) .inflate(R.layout.item_orders_list, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the item ID.
        return position;
    }

    /**
     * Looks up every row view once per holder, so each bind reuses the references instead of
     * searching the tree again.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView orders_item_typename;
        TextView orders_item_name;
        TextView orders_item_type;
        TextView orders_item_price;
        TextView orders_item_state;
        TextView orders_item_createtime;
        ImageView orders_type_image;

        Button orders_item_toview;
        Button orders_item_practise;

        Button orders_item_download_img;
        Button orders_item_download_png;
        Button orders_item_download_video;

        Button orders_item_pay;
        TextView orders_item_wzf_alert;

        TextView orders_item_orderid;
        ImageView orders_item_copy;
        public CustomViewHolder(@NonNull View view) {
            super(view);
            orders_item_typename = view.findViewById(R.id.orders_item_typename);
            orders_item_name = view.findViewById(R.id.orders_item_name);
            orders_item_type = view.findViewById(R.id.orders_item_type);
            orders_item_price = view.findViewById(R.id.orders_item_price);
            orders_item_createtime = view.findViewById(R.id.orders_item_createtime);
            orders_item_state = view.findViewById(R.id.orders_item_state);
            orders_type_image = view.findViewById(R.id.orders_type_image);

            orders_item_toview = view.findViewById(R.id.orders_item_toview);
            orders_item_practise = view.findViewById(R.id.orders_item_practise);

            orders_item_download_img = view.findViewById(R.id.orders_item_download_img);
            orders_item_download_png = view.findViewById(R.id.orders_item_download_png);
            orders_item_download_video = view.findViewById(R.id.orders_item_download_video);

            orders_item_pay = view.findViewById(R.id.orders_item_pay);
            orders_item_wzf_alert = view.findViewById(R.id.orders_item_wzf_alert);

            orders_item_orderid = view.findViewById(R.id.orders_item_orderid);
            orders_item_copy = view.findViewById(R.id.orders_item_copy);
        }
    }

    /**
     * Builds the payment request from an order. Both handled types fill the same keys and differ
     * only in the title prefix and the product ID. An order of any other type produces an empty
     * bundle but still opens the pay screen.
     */
    public void toPay(OrdersVo orders){

        Bundle bundle = new Bundle();
        if(OrdersType.ORDERS_TYPE_SIGN.code.equals(orders.getType())) {
            bundle.putString("title", "大师签名 - " + orders.getRemark());
            // The price is turned into text with String.valueOf before it goes into the bundle.
            bundle.putString("price", String.valueOf(orders.getPrice()));
            bundle.putString("subtitle", orders.getTitle());
            bundle.putString("ordersType", OrdersType.ORDERS_TYPE_SIGN.code);
            bundle.putString("remark", orders.getRemark());
            bundle.putInt("fid", orders.getFid());
            bundle.putString("code", orders.getCode());

            // fid 1 selects HW_PRODUCT_YGY_SIGN_SW; any other fid, such as 0 or 2, selects
            // HW_PRODUCT_YGY_SIGN_NORMAL.
            if (orders.getFid() == 1) {
                bundle.putString("hwProductID", Constants.HW_PRODUCT_YGY_SIGN_SW);
            } else {
                bundle.putString("hwProductID", Constants.HW_PRODUCT_YGY_SIGN_NORMAL);
            }
        }
        if(OrdersType.ORDERS_TYPE_SIGN_DESIGN.code.equals(orders.getType())) {
            bundle.putString("title", "定制签名 - " + orders.getRemark());
            bundle.putString("price", String.valueOf(orders.getPrice()));
            bundle.putString("subtitle", orders.getTitle());
            bundle.putString("ordersType", OrdersType.ORDERS_TYPE_SIGN_DESIGN.code);
            bundle.putString("remark", orders.getRemark());
            bundle.putInt("fid", orders.getFid());
            bundle.putString("code", orders.getCode());
            // Custom-signature orders use one product ID whatever their fid is.
            bundle.putString("hwProductID", Constants.HW_PRODUCT_DESIGN_SIGN);
        }
        Intent intent = new Intent();
        // The whole bundle travels as the single extra "payInfo", so the pay screen has to read it
        // back under that key.
        intent.putExtra("payInfo", bundle);
        intent.setClass(context, PayChannelActivity.class);
        context.startActivity(intent);
    }

}
