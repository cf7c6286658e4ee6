/*
 * Adds a refresh path to CustomWebView. The 404 and 408 error views' refresh controls check
 * connectivity and show an offline dialog if there is none. Otherwise they switch back to the page
 * view and ask the registered OnRefershListener to request again. setOnRefershListener must be
 * called before a refresh control is clicked, as FacebookFragment.initView does.
 */
package com.dalvivo.GOOSEE.top.facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.widget.CustomWebView;

public class FacebookWebView extends CustomWebView {

    public FacebookWebView(Context context) {
        super(context);
    }

    public FacebookWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacebookWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initListeners() {
        // Both error views share the same handler.
        refreshWebView404.setOnClickListener(re);
        refreshWebView408.setOnClickListener(re);
    }

    private OnClickListener re = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetUtil.isConnected(getContext())) {
                String error = getContext().getString(R.string.net_offline_message);
                DialogUtil.showErrorDialog(getContext(), error);
                return;
            }
            showWebView();
            refersh(listener);
        }
    };

    private OnRefershListener listener;

    /**
     * Calls the listener passed in rather than the stored field; the click handler passes the
     * stored one.
     */
    public void refersh(OnRefershListener listener){
        listener.request();
    }

    public void setOnRefershListener(OnRefershListener listener){
        this.listener = listener;
    }

    public interface OnRefershListener{
        void request();
    }
}
