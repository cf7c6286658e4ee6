/*
 * Text response handler bound to an optional CustomWebView. HTTP failures show the web view's
 * error page, non-JSON bodies are loaded into it as HTML, and parsed JSON results are only logged.
 * Without a web view, failures and HTML are dropped.
 */
package com.dalvivo.GOOSEE.framework.net;

import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.json.JSONObject;

public class TextResponse extends TextResponseHandler {
    private static final String TAG = TextResponse.class.getSimpleName();
    private CustomWebView webView;

    public TextResponse() {
    }

    public TextResponse(CustomWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onFailure(int statusCode, Throwable throwable, String content) {
        if (webView != null) {
            webView.showErrorPage(statusCode, throwable, content);
        }
    }

    @Override
    public void onFailure(JSONObject info) {
        LogUtil.e(TAG, "failure info : " + info);
    }

    @Override
    public void onSuccess(JSONObject info) {
        LogUtil.i(TAG, "success info : " + info);
    }

    @Override
    public void loadHtml(String content) {
        if (webView != null) {
            // No base URL or history URL is given, and the content is passed as utf-8 text/html.
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }
}
