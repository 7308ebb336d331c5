/*
 * Shows example signatures as grid cards, each with an image, a struck-through original price and
 * the current price. Tapping the image opens YgySignExampleViewActivity. YgySignTypeAdapter builds
 * one of these adapters per section from that section's parsed examples. A null list counts as
 * empty, and each holder is inflated from item_ygysignexample.
 */
package com.seltanor.happysignature.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.activity.YgySignExampleViewActivity;
import com.seltanor.happysignature.bean.YgySignExampleVo;
import com.seltanor.happysignature.utils.ImageShowUtil;
import com.seltanor.happysignature.utils.NumberUtil;

import java.util.List;

public class YgySignExampleAdapter extends RecyclerView.Adapter<YgySignExampleAdapter.CustomViewHolder> {

    private List<YgySignExampleVo> list;
    private Activity context;

    public YgySignExampleAdapter(Activity context, List<YgySignExampleVo> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if(list!=null){
            return list.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder viewHolder, final int position) {
        final YgySignExampleVo example=list.get(position);
        // Sizing and the click listener are posted so they run after layout, when the image has a
        // real width. The height is 60% of the width, so a 250px wide image becomes 250×150.
        // Because the listener is attached inside the posted task, the image ignores taps until
        // that task has run.
        viewHolder.item_example_image.postDelayed(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(viewHolder.item_example_image.getWidth(), (int) (viewHolder.item_example_image.getWidth()*0.6));
                viewHolder.item_example_image.setLayoutParams(params);
                ImageShowUtil.show(context,viewHolder.item_example_image,example.getImgUrl());
                viewHolder.item_example_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent();
                        // The viewer receives the example's type as "typeId" and the card's
                        // adapter position at bind time as "index". The position comes from the
                        // final parameter captured when the card was bound.
                        intent.putExtra("typeId",example.getType());
                        intent.putExtra("index",position);
                        intent.setClass(context,YgySignExampleViewActivity.class);
                        context.startActivity(intent);
                    }
                });
            }
        },0);
        // The "original" price is twice the stored price, formatted by NumberUtil.getPrice. For
        // example, a stored price of 10 appears as "原价 ¥" followed by the formatted 20, while the
        // current price below shows the formatted 10.
        viewHolder.item_example_price2.setText("原价 ¥"+NumberUtil.getPrice(example.getPrice()*2));
        // Strike-through is added to the paint's existing flags.
        viewHolder.item_example_price2.getPaint().setFlags(viewHolder.item_example_price2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.item_example_price.setText(NumberUtil.getPrice(example.getPrice()));
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ygysignexample, viewGroup, false);
        return new CustomViewHolder(view);
    }

    /**
     * Keeps the two price labels and the image found once per inflated card.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView item_example_price2;
        TextView item_example_price;
        ImageView item_example_image;
        public CustomViewHolder(View view) {
            super(view);
            this.item_example_price2 = view.findViewById(R.id.item_example_price2);
            this.item_example_price = view.findViewById(R.id.item_example_price);
            this.item_example_image = view.findViewById(R.id.item_example_image);
        }
    }
}
