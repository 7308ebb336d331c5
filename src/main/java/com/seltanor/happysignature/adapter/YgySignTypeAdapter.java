/*
 * Lists signature examples grouped by type. Each row is a map whose "typeName" becomes a heading
 * and whose "data" holds a JSON array string. That string is parsed into YgySignExampleVo objects
 * and shown in a nested two-column YgySignExampleAdapter grid inside the row. The nested grids
 * never scroll vertically, so all vertical scrolling happens in the outer list.
 */
package com.seltanor.happysignature.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.seltanor.happysignature.R;
import com.seltanor.happysignature.bean.YgySignExampleVo;
import com.seltanor.happysignature.plugin.RecyclerViewSpace;
import com.seltanor.happysignature.utils.MyStringUtil;
import com.seltanor.happysignature.utils.UIUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class YgySignTypeAdapter extends RecyclerView.Adapter<YgySignTypeAdapter.CustomViewHolder> {

    private List<Map<String,Object>> list;
    private Activity context;

    public YgySignTypeAdapter(Activity context, List<Map<String,Object>> list) {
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
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        Map<String,Object> map=list.get(position);
        holder.item_signtype_name.setText(MyStringUtil.getValue(map.get("typeName")));
        // When "data" is empty, the heading is set and the nested list is emptied, since a recycled
        // holder may still show another section's examples.
        if(StringUtils.isEmpty(MyStringUtil.getValue(map.get("data")))){
            holder.item_signtype_recyclerview.setAdapter(null);
            return;
        }
        // The "data" string is parsed again on every bind. fastjson throws on a malformed array,
        // so a bad section string fails the bind. A new child adapter is then set, replacing
        // whatever the recycled holder showed.
        List<YgySignExampleVo> data= JSONArray.parseArray(MyStringUtil.getValue(map.get("data")), YgySignExampleVo.class);
        YgySignExampleAdapter adapter=new YgySignExampleAdapter(context,data);
        holder.item_signtype_recyclerview.setAdapter(adapter);
        // A new two-span GridLayoutManager is attached on each bind. Returning false from
        // canScrollVertically stops the nested grid from scrolling, so the grid lays out all of
        // its cards inside the row.
        holder.item_signtype_recyclerview.setLayoutManager(new GridLayoutManager(context,2){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The spacing takes 5dp and 10dp converted to pixels for this device, added once per holder.
        if(holder.item_signtype_recyclerview.getItemDecorationCount() == 0){
            holder.item_signtype_recyclerview.addItemDecoration(new RecyclerViewSpace(UIUtils.dp2px(context,5),UIUtils.dp2px(context,10)));
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ygysigntype, viewGroup, false);
        return new CustomViewHolder(view);
    }

    /**
     * Holds the section heading and the nested grid for one row.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView item_signtype_name;
        RecyclerView item_signtype_recyclerview;
        public CustomViewHolder(View view) {
            super(view);
            this.item_signtype_name = view.findViewById(R.id.item_signtype_name);
            this.item_signtype_recyclerview=view.findViewById(R.id.item_signtype_recyclerview);
        }
    }
}
