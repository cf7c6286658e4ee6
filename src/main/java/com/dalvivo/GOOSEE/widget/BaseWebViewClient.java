/*
 * Default link router for the app's WebViews. It picks an action from the URL's scheme: open an
 * in-app screen, launch another app by package, or hand the URI to AppUtil. It always reports the
 * URL as handled, so the WebView itself never follows these links.
 */
package com.dalvivo.GOOSEE.widget;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvivo.GOOSEE.framework.utils.AppUtil;
import com.dalvivo.GOOSEE.framework.utils.StringUtil;
import com.dalvivo.GOOSEE.top.SkipHelper;

public class BaseWebViewClient extends WebViewClient {

    private WebView mWebView;
    private Context mContext;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        mWebView= view;
        mContext= view.getContext();
        // Casts the WebView's context to Activity, so the WebView must belong to an Activity for
        // this scheme to work.
        if (url.startsWith("calico:///show_url")) {
            SkipHelper.openShowUrl((Activity)mContext, url);
        } else if (StringUtil.isSimilar("actibook:", url)) {
            openApp(mContext, url, "com.dalvivo.actibook");
        } else if (StringUtil.isSimilar("cocoar2:", url)) {
            openApp(mContext, url, "com.slab.sktar");
        } else if (!url.startsWith("calico")) {
            try {
                AppUtil.openUri(mContext.getApplicationContext(), url);
            } catch (Exception e) {

            }
        }
        return true;// 返回true，说明你需要自己处理这些请求，不需要系统帮你处理，返回false，说明你需要系统帮你处理
    }

    public void openApp(Context context, String appScheme, String appPackage){
        AppUtil.openApp(context, appScheme, appPackage);
    }
}
