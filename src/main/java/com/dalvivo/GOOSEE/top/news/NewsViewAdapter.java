/*
 * Binds News items to news_item rows, each showing a type label, a time and a title, with the time
 * and title greyed when the item's read flag is 1. The adapter keeps the reference passed to
 * setNewsViewData, so items the fragment appends to that list appear after notifyDataSetChanged.
 * Row views are recycled through a ViewHolder stored in the view's tag.
 */
package com.dalvivo.GOOSEE.top.news;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.news.bean.News;

import java.util.List;

public class NewsViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<News> listItems;

	public NewsViewAdapter(Context context) {
		this.listContainer = LayoutInflater.from(context);
	}

	public void setNewsViewData(List<News> listItems) {
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, which is how the fragment clears the display.
		return listItems != null ? listItems.size() : 0;
	}

	@Override
	public News getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids because items carry no stable id here.
		return position;
	}

	/**
	 * ListView Item setting
	 * 
	 */
	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		ViewHolder listItemView = null;
		// Child views are looked up only when a row is first inflated; recycled rows get them back
		// from the tag.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.news_item, null);
			listItemView = new ViewHolder();
			listItemView.sort=(TextView)convertView.findViewById(R.id.sort);
			listItemView.time = (TextView) convertView
					.findViewById(R.id.time);
			listItemView.content= (TextView) convertView
					.findViewById(R.id.content);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ViewHolder) convertView.getTag();
		}
		// The raw type text is shown first and replaced by a localized label and colour only for
		// "news", "enquete" and "coupon"; other types keep the raw text.
		String sort = listItems.get(postion).getNewsType();
		listItemView.sort.setText(sort);
		// Colours are set in both branches because a recycled row may still carry the other
		// state's colour.
		if(listItems.get(postion).isRead()==1){

			listItemView.time.setTextColor(Color.GRAY);
			listItemView.content.setTextColor(Color.GRAY);

		}else{
			listItemView.time.setTextColor(Color.BLACK);
			listItemView.content.setTextColor(Color.BLACK);
			
		}

		if (sort.equals("news")) {
			listItemView.sort.setText(R.string.news);
			listItemView.sort.setBackgroundResource(R.color.news_color);
		} else if (sort.equals("enquete")) {
			listItemView.sort.setText(R.string.enquete);
			listItemView.sort.setBackgroundResource(R.color.enquete_color);
		} else if (sort.equals("coupon")) {
			listItemView.sort.setText(R.string.coupon);
			listItemView.sort.setBackgroundResource(R.color.coupon_color);
		}
		String newsTime = listItems.get(postion).getNewsTime();
		// Cuts the time at its last colon, dropping the final field, so "12:30:45" is shown as
		// "12:30".
		newsTime=newsTime.substring(0, newsTime.lastIndexOf(":"));
		listItemView.time.setText(newsTime);
		listItemView.content.setText(listItems.get(postion).getNewsTitle());
		return convertView;
	}

	class ViewHolder {
		private TextView sort;
		private TextView time;
		private TextView content;
	}
}
