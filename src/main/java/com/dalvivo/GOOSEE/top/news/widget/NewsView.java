/*
 * A ListView that is its own scroll listener, with a text row for refresh as its header and one
 * for loading more as its footer. Each request sets a flag and shows a loading text. The owner
 * must call stopRefresh or stopLoadMore when data arrives, or no further request of that kind is
 * made. Both rows start hidden and the setPull*Enable methods reveal them; a hidden row blocks its
 * action even when reached by scrolling.
 */
package com.dalvivo.GOOSEE.top.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.R;

/**
 * A list with a refresh row on top and a load-more row at the bottom. Tapping the top row
 * refreshes; tapping the bottom row, or scrolling to it, loads more until setLack(true). A
 * refresh clears that mark.
 */
public class NewsView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Both callbacks run on the UI thread, from a row click or from onScroll.
     */
    public interface INewsViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private INewsViewListener listener;
    private final TextView header;
    private final TextView footer;
    private boolean refreshing;
    private boolean loading;
    private boolean lack;

    public NewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = row(context, R.string.newsview_refresh);
        footer = row(context, R.string.newsview_load_more);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // Passing false for isSelectable keeps the two rows out of list selection, while their own
        // click listeners still fire. They are added in the constructor, before any adapter is
        // set.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        setPullRefreshEnable(false);
        setPullLoadEnable(false);
        setOnScrollListener(this);
    }

    /**
     * The padding is 30 raw pixels above and below, not density-scaled.
     */
    private static TextView row(Context context, int text) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, 30, 0, 30);
        return row;
    }

    public void setNewsViewListener(INewsViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        header.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * true: there are no more rows to load.
     */
    public void setLack(boolean lack) {
        this.lack = lack;
        // The footer text is updated right away, so "no more" shows even when no load is running.
        footer.setText(lack ? R.string.newsview_no_more : R.string.newsview_load_more);
    }

    public void stopRefresh() {
        refreshing = false;
        header.setText(R.string.newsview_refresh);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText(lack ? R.string.newsview_no_more : R.string.newsview_load_more);
    }

    private void refresh() {
        if (listener != null && !refreshing && header.getVisibility() == VISIBLE) {
            refreshing = true;
            // A refresh clears lack before calling the listener, so a reloaded list can load more
            // again.
            setLack(false);
            header.setText(R.string.newsview_data_loading);
            listener.onRefresh();
        }
    }

    private void loadMore() {
        // The loading flag turns repeated onScroll calls during one load into no-ops, and lack
        // stops loading for good until the next refresh.
        if (listener != null && !loading && !lack && footer.getVisibility() == VISIBLE) {
            loading = true;
            footer.setText(R.string.newsview_data_loading);
            listener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Once the list is longer than the screen, showing its last row (by a scroll or after a
        // new layout) loads more.
        if (visibleItemCount < totalItemCount && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMore();
        }
    }
}
