/*
 * Shows signature category cards in a RecyclerView with the same layout as the example list. Each
 * card shows a title, a name, the current price, a struck-through original price, an icon, and a
 * preview image sized to 70% of its width. Tapping a card opens one of two detail screens, chosen
 * by the item's type. Items of type 1 go to YgySignExampleViewActivity, keyed by typeId, and all
 * other items go to SignExampleViewActivity, keyed by id.
 */
package com.seltanor.happysignature.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.activity.SignExampleViewActivity;
import com.seltanor.happysignature.activity.YgySignExampleViewActivity;
import com.seltanor.happysignature.bean.SignSortVo;
import com.seltanor.happysignature.utils.ImageShowUtil;
import com.seltanor.happysignature.utils.NumberUtil;

import java.util.List;

public class SignSortAdapter extends RecyclerView.Adapter<SignSortAdapter.CustomViewHolder> {

    private List<SignSortVo> list;
    private Activity context;

    public SignSortAdapter(Activity context, List<SignSortVo> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list yields no cards.
        if(list!=null){
            return list.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder viewHolder, int position) {
        SignSortVo data = list.get(position);

        // Posted with zero delay so the code runs after layout, when the image view reports its
        // real width instead of 0. The image load follows the resize so it fills the final bounds.
        viewHolder.item_signsort_image.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The height is 70% of the measured width, cut down by the int cast. For example,
                // 300 px gives 210 and 333 px gives 233. These params replace the view's existing
                // ones.
                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(viewHolder.item_signsort_image.getWidth(),
                        (int)(viewHolder.item_signsort_image.getWidth()*0.7));
                viewHolder.item_signsort_image.setLayoutParams(mLayoutParams);
                ImageShowUtil.show(context,viewHolder.item_signsort_image,data.getImgUrl());
            }
        },0);

        viewHolder.item_signsort_title.setText(data.getTitle());
        viewHolder.item_signsort_name.setText(data.getName());
        viewHolder.item_signsort_price.setText(NumberUtil.getPrice(data.getPrice()));
        // Strike-through is added to the paint's existing flags.
        viewHolder.item_signsort_show_price.getPaint().setFlags(viewHolder.item_signsort_show_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The struck-through text is labelled as the original price in yuan. Adding the flag with
        // OR again on a recycled holder changes nothing, because the bit is already set.
        viewHolder.item_signsort_show_price.setText("原价 ¥"+NumberUtil.getPrice(data.getPriceShow()));
        ImageShowUtil.show(context,viewHolder.item_signsort_icon,data.getIcon());

        viewHolder.item_signsort_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 sends only typeId and returns early, so the id-based screen below opens
                // only for items of other types. For example, an item of type 2 goes to
                // SignExampleViewActivity with its id.
                if(data.getType() == 1){
                    //Ygy大师签名
                    Intent intent = new Intent(context,YgySignExampleViewActivity.class);
                    intent.putExtra("typeId",data.getTypeId());
                    context.startActivity(intent);
                    return;
                }
                Intent intent = new Intent(context,SignExampleViewActivity.class);
                intent.putExtra("id",data.getId());
                context.startActivity(intent);
            }
        });

    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false, so the card gets the RecyclerView's layout params and the
        // RecyclerView attaches it.
        View view = LayoutInflater.from(viewGroup.getContext()) .inflate(R.layout.item_sign_sort, viewGroup, false);
        return new CustomViewHolder(view);
    }

    /**
     * Caches the card's views once per holder; every bind rewrites their text, images and click
     * listener for the current item.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView item_signsort_icon;
        TextView item_signsort_title;
        TextView item_signsort_name;
        TextView item_signsort_price;
        TextView item_signsort_show_price;
        ImageView item_signsort_image;
        TextView item_signsort_gold;
        LinearLayout item_signsort_gold_layout;
        LinearLayout item_signsort_layout;

        public CustomViewHolder(@NonNull View view) {
            super(view);
            item_signsort_title = view.findViewById(R.id.item_signsort_title);
            item_signsort_name = view.findViewById(R.id.item_signsort_name);
            item_signsort_price = view.findViewById(R.id.item_signsort_price);
            item_signsort_show_price = view.findViewById(R.id.item_signsort_show_price);
            item_signsort_image = view.findViewById(R.id.item_signsort_image);
            item_signsort_layout = view.findViewById(R.id.item_signsort_layout);
            item_signsort_icon = view.findViewById(R.id.item_signsort_icon);
        }
    }

}
