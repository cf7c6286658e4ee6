/*
 * Supplies the rows for the free-page list. The owning fragment hands it a list of
 * FreepageResponse.Data through setFreepageLists and then asks for a redraw. getView renders each
 * entry as its publish date and title, in grey when isRead is "1" and in black otherwise. The
 * adapter keeps the list reference it was given, so later changes to that list show after the next
 * notify.
 */
package com.dalvivo.GOOSEE.top.freepage;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.bean.FreepageResponse;

import java.util.ArrayList;

public class FreepageAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<FreepageResponse.Data> freepageLists;

    public FreepageAdapter(Context context) {
        this.context = context;
    }

    /**
     *设置数据源
     * @param freepageLists
     */
    public void setFreepageLists(ArrayList<FreepageResponse.Data> freepageLists) {
        // Passing null makes getCount report 0, which the fragment uses to blank the list. No
        // notify happens here, so callers must call notifyDataSetChanged themselves.
        this.freepageLists = freepageLists;
    }

    @Override
    public int getCount() {
        if (freepageLists != null) {
            return freepageLists.size();
        } else {
            return 0;
        }
    }

    @Override
    public FreepageResponse.Data getItem(int position) {
        return freepageLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a view is inflated, and its two TextViews cached in a ViewHolder tag,
        // only when no convertView is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.freepage_item, null);
            holder = new ViewHolder(); // 在convertView对象中传递静态数据
            holder.time = (TextView) convertView.findViewById(R.id.publishDate);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FreepageResponse.Data freepageInfo = freepageLists.get(position);
        // Both colours are set in each branch because a recycled row may still carry the colour of
        // the entry it showed before.
        if(freepageInfo.isRead.equals("1")){
            holder.time.setTextColor(Color.GRAY);
            holder.content.setTextColor(Color.GRAY);
        }else {
            holder.time.setTextColor(Color.BLACK);
            holder.content.setTextColor(Color.BLACK);
        }
        String contentTime = freepageInfo.freepage_publish_date;
        holder.time.setText(contentTime);
        holder.content.setText(freepageInfo.freepage_title);
        return convertView;
    }
    class ViewHolder {
        TextView time, content;
    }
}
