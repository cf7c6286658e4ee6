package com.dalvivo.GOOSEE;

import com.dalvivo.GOOSEE.widget.CustomWebView;

/**
 * A tab or page built around one CustomWebView: the web view set here follows the fragment's
 * start, resume, pause and stop.
 */
public class WebViewFragment extends BaseFragment {

    private CustomWebView webView;

    public void setWebView(CustomWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (webView != null) {
            webView.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (webView != null) {
            webView.onStop();
        }
    }
}
