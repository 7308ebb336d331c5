/*
 * Shows signature example cards in a RecyclerView. Each card gets a title, a name, the current
 * price, a struck-through original price, an icon, and a preview image sized to 70% of its own
 * width. Tapping a card opens SignExampleViewActivity with the example's id. The holder looks the
 * views up once, and each bind fills them again for its position.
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
import com.seltanor.happysignature.bean.SignExampleVo;
import com.seltanor.happysignature.utils.ImageShowUtil;
import com.seltanor.happysignature.utils.NumberUtil;

import java.util.List;

public class SignExampleAdapter extends RecyclerView.Adapter<SignExampleAdapter.CustomViewHolder> {

    private List<SignExampleVo> list;
    private Activity context;

    public SignExampleAdapter(Activity context, List<SignExampleVo> list) {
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
        SignExampleVo data = list.get(position);

        // Posted with zero delay so the code runs after the current layout pass, when getWidth
        // returns the measured width instead of 0. The image is loaded only after the resize, so
        // it fits the final bounds.
        viewHolder.item_signexample_image.postDelayed(new Runnable() {
            @Override
            public void run() {
                // New LinearLayout params replace the old ones and fix the height to 70% of the
                // width, cut down by the int cast. For example, a width of 401 px gives
                // (int)(401*0.7) = 280.
                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(viewHolder.item_signexample_image.getWidth(),
                        (int)(viewHolder.item_signexample_image.getWidth()*0.7));
                viewHolder.item_signexample_image.setLayoutParams(mLayoutParams);
                ImageShowUtil.show(context,viewHolder.item_signexample_image,data.getImgUrl());
            }
        },0);

        viewHolder.item_signexample_title.setText(data.getTitle());
        viewHolder.item_signexample_name.setText(data.getName());
        viewHolder.item_signexample_price.setText(NumberUtil.getPrice(data.getPrice()));
        // Strike-through is added to the paint's existing flags.
        viewHolder.item_signexample_show_price.getPaint().setFlags(viewHolder.item_signexample_show_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // "原价" means original price, so the struck-through label reads as the original price in
        // yuan followed by the formatted amount. Adding the strike-through flag with OR again on a
        // recycled holder changes nothing, because the bit is already set.
        viewHolder.item_signexample_show_price.setText("原价 ¥"+NumberUtil.getPrice(data.getPriceShow()));
        ImageShowUtil.show(context,viewHolder.item_signexample_icon,data.getIcon());

        // The whole card is the click target, and only the example's id is passed on to the detail
        // screen.
        viewHolder.item_signexample_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,SignExampleViewActivity.class);
                intent.putExtra("id",data.getId());
                context.startActivity(intent);
            }
        });

    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false, so the card takes the RecyclerView's layout params while the
        // RecyclerView attaches it.
        View view = LayoutInflater.from(viewGroup.getContext()) .inflate(R.layout.item_signexample, viewGroup, false);
        return new CustomViewHolder(view);
    }

    /**
     * Caches the card's views once per holder; each bind rewrites all of their content.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView item_signexample_icon;
        TextView item_signexample_title;
        TextView item_signexample_name;
        TextView item_signexample_price;
        TextView item_signexample_show_price;
        ImageView item_signexample_image;
        TextView item_signexample_gold;
        LinearLayout item_signexample_gold_layout;
        LinearLayout item_signexample_layout;

        public CustomViewHolder(@NonNull View view) {
            super(view);
            item_signexample_title = view.findViewById(R.id.item_signexample_title);
            item_signexample_name = view.findViewById(R.id.item_signexample_name);
            item_signexample_price = view.findViewById(R.id.item_signexample_price);
            item_signexample_show_price = view.findViewById(R.id.item_signexample_show_price);
            item_signexample_image = view.findViewById(R.id.item_signexample_image);
            item_signexample_layout = view.findViewById(R.id.item_signexample_layout);
            item_signexample_icon = view.findViewById(R.id.item_signexample_icon);
        }
    }

}
