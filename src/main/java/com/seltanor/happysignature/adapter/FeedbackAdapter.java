/*
 * Backs a list-style feedback conversation: each FeedbackVo becomes one row, and its type picks
 * one of two bubble layouts. Rows of type 1 show the logged-in user's avatar. The avatar is loaded
 * through the image helper when the user has an icon URL, and a default drawable is used
 * otherwise. Every row gets the message text and a formatted send time.
 */
package com.seltanor.happysignature.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.bean.FeedbackVo;
import com.seltanor.happysignature.utils.ImageShowUtil;
import com.seltanor.happysignature.utils.LoginUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public class FeedbackAdapter extends BaseAdapter {

    private List<FeedbackVo> list;
    private Context context;
    private LayoutInflater layoutInflater;
    private SharedPreferences sp;

    public FeedbackAdapter(List<FeedbackVo> list, Context context) {
        this.list = list;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedbackVo vo = list.get(position);
        // Each call inflates a fresh layout chosen by the item's type rather than reusing
        // convertView, so a row built for one type is never shown for the other.
        if(vo.getType() == 1){
            //客户
            convertView = layoutInflater.inflate(R.layout.feedback_client_item, null);
            ImageView imageView = convertView.findViewById(R.id.feedback_item_icon);
            if(StringUtils.isNotEmpty(LoginUtil.getLoginConsumer(context).getIcon())){
                // The context is cast to Activity here, so client rows whose user has an icon need
                // the adapter to be built with an Activity.
                ImageShowUtil.show((Activity) context,imageView,LoginUtil.getLoginConsumer(context).getIcon());
            }else{
                imageView.setImageResource(R.drawable.ic_default_headicon);
            }
        }else {
            //客服
            convertView = layoutInflater.inflate(R.layout.feedback_admin_item, null);
        }
        TextView message = convertView.findViewById(R.id.feedback_item_message);
        message.setText(vo.getContent());
        TextView fbtime = convertView.findViewById(R.id.feedback_item_fbtime);
        // A null feedback time leaves the field blank; otherwise it shows year-month-day and
        // 24-hour hours:minutes, to the minute.
        fbtime.setText(vo.getFbTime()!=null?DateFormatUtils.format(vo.getFbTime(),"yyyy-MM-dd HH:mm"):"");
        return convertView;
    }
};
