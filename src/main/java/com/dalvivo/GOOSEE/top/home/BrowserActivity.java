/*
 * Shows one web page, whose address arrives in the intent extra "INTERNAL_BROWSER_URL", inside a
 * CustomWebView under an action bar whose back button closes the activity. onCreate sets isFirst
 * before building the views. initView then attaches the inner client and registers this activity
 * as the web view's refresh callback. getParameters loads the address, so it must run after
 * initView has assigned customWebView. The inner client keeps the first page load inside this
 * view, hands later navigation to BaseWebViewClient, and shows an error page on load errors.
 */
package com.dalvivo.GOOSEE.top.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewActivity;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

public class BrowserActivity extends WebViewActivity implements CustomWebView.RefreshWebViewInt {

    private CustomWebView customWebView;

    /**
     * True until the first page finishes; while it is true, shouldOverrideUrlLoading returns
     * false, so redirects during the first load stay in this web view.
     */
    private boolean isFirst;

    /**
     * Kept so refreshWebView can reload the same address that getParameters loaded.
     */
    private String loadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        isFirst = true;

        initActionbar();
        initDrawerLayout();
        initView();
        getParameters();
    }

    public void initView() {
        customWebView = (CustomWebView) findViewById(R.id.browser);
        customWebView.setWebViewClient(new CustomWebViewClient());
        setWebView(customWebView);
        // Registering this activity makes refreshWebView the method CustomWebView calls for a
        // refresh.
        customWebView.refreshWebViewInt = this;

        titleTV.setText(getString(R.string.app_name));
        titleTV.setVisibility(View.VISIBLE);
        backTV.setVisibility(View.VISIBLE);

        // back button
        backTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void getParameters() {
        loadUrl = getIntent().getStringExtra("INTERNAL_BROWSER_URL");
        customWebView.loadUrl(loadUrl);
        customWebView.showWebView();
    }

    @Override
    public void refreshWebView() {
        // The page is reloaded only when NetUtil reports a connection; otherwise the error page is
        // shown with SERVER_ERROR_404 and an empty message.
        if (NetUtil.isConnected(this)) {
            customWebView.loadUrl(loadUrl);
            customWebView.showWebView();
        } else {
            customWebView.showErrorPage(AppConstants.SERVER_ERROR_404, "");
        }
    }

    private class CustomWebViewClient extends BaseWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // until the first page has loaded, every url is loaded in this web view
            return isFirst ? false : super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Cleared after the first finished page, so later link clicks go through
            // BaseWebViewClient's handling.
            isFirst = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            customWebView.showErrorPage(AppConstants.SERVER_ERROR_404, "");
        }
    }

}
