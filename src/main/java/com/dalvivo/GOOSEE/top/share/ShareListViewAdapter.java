/*
 * Adapts a list of maps to rows inflated from share_list_item, and reuses convertView when the
 * list offers one. The adapter keeps the caller's list itself, so later changes show once
 * notifyDataSetChanged is called.
 */
package com.dalvivo.GOOSEE.top.share;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of an icon (drawable id under "photo") and a label (under "text").
 */
public class ShareListViewAdapter extends BaseAdapter {

    private final List<Map<String, Object>> data;
    private final Activity activity;

    public ShareListViewAdapter(List<Map<String, Object>> data, Activity activity) {
        this.data = data;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but without attaching gives the row the parent's layout
            // params; the ListView attaches it itself.
            convertView = activity.getLayoutInflater().inflate(R.layout.share_list_item, parent, false);
        }
        // "photo" must map to an Integer drawable id, because a missing key unboxes null and
        // throws. "text" goes through String.valueOf, so any object becomes its string.
        Map<String, Object> row = data.get(position);
        ((ImageView) convertView.findViewById(R.id.share_item_icon)).setImageResource((Integer) row.get("photo"));
        ((TextView) convertView.findViewById(R.id.share_item_text)).setText(String.valueOf(row.get("text")));
        return convertView;
    }
}
