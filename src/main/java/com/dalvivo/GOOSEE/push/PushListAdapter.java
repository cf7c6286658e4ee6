/*
 * Binds push-notification records to list rows, showing a category tag, the read state, the
 * publish date, the message text and the shop's icon and name. The caller hands in the data with
 * setpushLists and can switch isDeleteList on. In delete mode each row shows a selection image
 * instead of the flag image. Whether a row looks selected depends on whether its key appears in
 * the TreeMap that the caller shares through the constructor. Recycled row views keep their child
 * lookups in a ViewHolder stored as the view's tag.
 */
package com.dalvivo.GOOSEE.push;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.bean.PushListResponse;
import com.dalvivo.GOOSEE.framework.utils.Img;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * プッシュリストAdapter
 */
public class PushListAdapter extends BaseAdapter {

    /**
     * Stays null until setpushLists is called; getCount then reports 0 rows.
     */
    private ArrayList<PushListResponse.Data> pushLists;
    private Context context;
    /**
     * The caller owns this map. The adapter only reads its keys, and only in delete mode, to pick
     * the selected or unselected image.
     */
    private TreeMap<String, View> deleteTreeMap;
    /**
     * Read on each getView call, so a change shows only on rows bound after it.
     */
    public boolean isDeleteList;
    /**
     * Applied only to the tag background, and only when content_type is null.
     */
    public int color;

    public PushListAdapter(Context context, TreeMap<String, View> mmap) {
        this.context = context;
        this.deleteTreeMap = mmap;
    }

    /**
     * Keeps the given list reference as it is, so the caller's later changes to that list appear
     * on the next redraw.
     */
    public void setpushLists(ArrayList<PushListResponse.Data> pushlists) {
        this.pushLists = pushlists;
    }

    @Override
    public int getCount() {
        return pushLists != null ? pushLists.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an id changes whenever items shift.
        return position;
    }

    @Override
    public PushListResponse.Data getItem(int position) {
        return pushLists.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the cached holder
        // skips every findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pushlist_item, null);
            holder = new ViewHolder();
            // レイアウト
            holder.layout = (LinearLayout) convertView.findViewById(R.id.push_detail_layout);
            holder.sort = (TextView) convertView.findViewById(R.id.sort);
            holder.time = (TextView) convertView.findViewById(R.id.publishDate);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.selectedIV = (ImageView) convertView.findViewById(R.id.selectIV);
            holder.selectSign = (ImageView) convertView.findViewById(R.id.selectSign);
            holder.shopNmae = (TextView) convertView.findViewById(R.id.shopNmae);
            holder.shopIcon = (CircleImageView) convertView.findViewById(R.id.shopIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // データ
        PushListResponse.Data pushListsInfo = pushLists.get(position);
        // Rows are recycled, so both branches set visibility explicitly to stop one row's mode
        // from carrying over to another.
        if (isDeleteList) {
            // 削除モード
            holder.selectSign.setVisibility(View.GONE);
            holder.selectedIV.setVisibility(View.VISIBLE);
            // For example, project_shop_num "12" and num "5" give the key "12_5", which must match
            // the keys the caller puts in deleteTreeMap.
            String key = pushListsInfo.project_shop_num + "_" + pushListsInfo.num;
            if (deleteTreeMap.containsKey(key)) {
                holder.selectedIV.setImageResource(R.drawable.push_select);
            } else {
                holder.selectedIV.setImageResource(R.drawable.push_disabled);
            }
        } else {
            holder.selectedIV.setVisibility(View.GONE);
            holder.selectSign.setVisibility(View.VISIBLE);
        }
        // The tint is reapplied on every bind, whatever the mode.
        holder.selectSign.setColorFilter(context.getResources().getColor(R.color.item_flag));
        // Tag
        holder.sort.setVisibility(View.VISIBLE);
        // Only "news", "enquete" and "coupon" get a label and colour; any other value, or null,
        // hides the tag.
        String type = pushListsInfo.content_type;
        if (type != null) {
            if (type.equals("news")) {
                holder.sort.setText(R.string.news);
                holder.sort.setBackgroundResource(R.color.news_color);
            } else if (type.equals("enquete")) {
                holder.sort.setText(R.string.enquete);
                holder.sort.setBackgroundResource(R.color.enquete_color);
            } else if (type.equals("coupon")) {
                holder.sort.setText(R.string.coupon);
                holder.sort.setBackgroundResource(R.color.coupon_color);
            } else {
                holder.sort.setVisibility(View.GONE);
            }
        } else {
            holder.sort.setVisibility(View.GONE);
            holder.sort.setBackgroundColor(color);
        }
        // 既読表示
        int read = context.getResources().getColor(R.color.push_list_read);
        int noRead = context.getResources().getColor(R.color.transparent);
        // Only "1" counts as read; every other value gives the transparent, unread background.
        if (pushListsInfo.read_flag.equals("1")) {
            holder.layout.setBackgroundColor(read);      // 既読
        } else {
            holder.layout.setBackgroundColor(noRead);    // 未読
        }
        // 配信時間
        String contentTime = pushListsInfo.push_publish_date;
        holder.time.setText(contentTime);
        // 内容
        holder.content.setText(pushListsInfo.push_comment);
        // ショップアイコン
        String shopIconUrl = pushListsInfo.store_icon;
        // A null or empty URL hides the icon with INVISIBLE rather than GONE, so its space is kept
        // and the text stays aligned.
        if (!TextUtils.isEmpty(shopIconUrl)) {
            Img.load(context, shopIconUrl, holder.shopIcon);
            holder.shopIcon.setVisibility(View.VISIBLE);
        } else {
            // アイコンを非表示にする（領域は保持）
            holder.shopIcon.setVisibility(View.INVISIBLE);
        }
        // ショップ名
        if (TextUtils.isEmpty(pushListsInfo.store_name)) {
            holder.shopNmae.setText("");
        } else {
            holder.shopNmae.setText(pushListsInfo.store_name);
        }

        return convertView;
    }

    /**
     * Caches one row's child views so that rebinding skips the lookups.
     */
    class ViewHolder {
        LinearLayout layout;
        TextView sort;
        TextView time;
        TextView content;
        TextView shopNmae;
        ImageView selectedIV;
        ImageView selectSign;
        CircleImageView shopIcon;
    }
}
