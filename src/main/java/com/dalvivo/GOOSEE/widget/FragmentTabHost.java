package com.dalvivo.GOOSEE.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

/**
 * The support library's FragmentTabHost whose tab clicks are offered to a listener first: a click
 * the listener consumes does not change the tab. Every tab fragment gets arguments.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    public interface OnTabClickListener {
        boolean onTabClick(String tabId);
    }

    private OnTabClickListener onTabClickListener;

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        onTabClickListener = listener;
    }

    @Override
    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        super.addTab(tabSpec, clss, args == null ? new Bundle() : args);
        final int index = getTabWidget().getTabCount() - 1;
        final String tag = tabSpec.getTag();
        getTabWidget().getChildTabViewAt(index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTabClickListener == null || !onTabClickListener.onTabClick(tag)) {
                    setCurrentTab(index);
                }
            }
        });
    }
}
