/*
 * Shows signature works as tappable tiles in a RecyclerView, each with an image, a title and a
 * click that opens SignExampleViewActivity for that work. getItemCount treats a null list as
 * empty. onCreateViewHolder inflates item_welcome_signworks into a CustomViewHolder, and
 * onBindViewHolder fills that holder from the item at the bound position.
 */
package com.seltanor.happysignature.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.activity.SignExampleViewActivity;
import com.seltanor.happysignature.bean.SignWorksVo;
import com.seltanor.happysignature.utils.ImageShowUtil;

import java.util.List;

public class SignWorksWelcomeAdapter extends RecyclerView.Adapter<SignWorksWelcomeAdapter.CustomViewHolder> {

    private List<SignWorksVo> list;
    private Activity context;
    private int gold=0;

    /**
     * The list is kept by reference.
     */
    public SignWorksWelcomeAdapter(Activity context, List<SignWorksVo> list) {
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
    public void onBindViewHolder(final CustomViewHolder viewHolder, int position) {
        final SignWorksVo signWorks=list.get(position);
        // The sizing is posted to the image view so it runs after layout, when getWidth() returns
        // the measured width; a freshly inflated view still reports zero during binding. The
        // height is 70% of the width, so a 300px wide image becomes 300×210 before ImageShowUtil
        // loads the url into it.
        viewHolder.item_signworks_image.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(viewHolder.item_signworks_image.getWidth(), (int) (viewHolder.item_signworks_image.getWidth()*0.7));
                viewHolder.item_signworks_image.setLayoutParams(params);
                ImageShowUtil.show(context,viewHolder.item_signworks_image,signWorks.getUrl());
            }
        },0);
        viewHolder.item_signworks_name.setText(signWorks.getTitle());
        // The listener sits on the whole item layout, so a tap anywhere on the tile opens the
        // viewer. The intent carries "id" from getEid() and "url", both read from the item
        // captured at bind time.
        viewHolder.item_signworks_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, SignExampleViewActivity.class);
                intent.putExtra("id",signWorks.getEid());
                intent.putExtra("url",signWorks.getUrl());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_welcome_signworks, viewGroup, false);
        return new CustomViewHolder(view);
    }

    /**
     * Looks up the title, image and outer layout once per inflated view, so each rebind only
     * replaces their contents and listeners.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView item_signworks_name;
        ImageView item_signworks_image;
        LinearLayout item_signworks_layout;
        public CustomViewHolder(View view) {
            super(view);
            this.item_signworks_name = view.findViewById(R.id.item_signworks_name);
            this.item_signworks_image = view.findViewById(R.id.item_signworks_image);
            this.item_signworks_layout = view.findViewById(R.id.item_signworks_layout);
        }
    }
}
