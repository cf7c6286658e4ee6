package com.dalvivo.GOOSEE;

import com.dalvivo.GOOSEE.widget.CustomWebView;

/**
 * A screen built around one CustomWebView: the web view set here follows the screen's start,
 * resume, pause and stop.
 */
public class WebViewActivity extends BaseActivity {

    private CustomWebView webView;

    public void setWebView(CustomWebView webView) {
        this.webView = webView;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (webView != null) {
            webView.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (webView != null) {
            webView.onStop();
        }
    }
}
