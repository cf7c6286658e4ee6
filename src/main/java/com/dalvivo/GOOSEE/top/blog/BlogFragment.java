package com.dalvivo.GOOSEE.top.blog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewFragment;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.json.JSONObject;

public class BlogFragment extends WebViewFragment {

    private static final String TAG = BlogFragment.class.getSimpleName();

    /**
     * Cached so a later onCreateView returns the same view and loaded page instead of inflating
     * again.
     */
    private View rootView;

    private CustomWebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflation, injection and client setup happen only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_blog, null);
            ViewUtil.inject(this, rootView);
            webView = (CustomWebView) rootView.findViewById(R.id.blogWebView);
            webView.setWebViewClient(new CustomWebViewClient());
        }
        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned; adding it to a new container while attached would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Log event 4080 is sent on every onCreateView, including calls that reuse the view.
        SendLogUtil.sendLog(mActivity, "4080", null);
        return rootView;
    }

    @Override
    public void onStart() {
        // The web view is handed to WebViewFragment before the base onStart runs.
        setWebView(webView);
        super.onStart();
        // The list is requested on every start, so returning from a detail screen reloads it.
        request();
    }

    private void request() {
        webView.showWebView();
        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        // summaryShopNum repeats projectShopNum, and is sent only when appType is "combination"
        // and the isSummaryApp resource is true.
        if ("combination".equals(appType) && mActivity.getResources().getBoolean(R.bool.isSummaryApp)) {
            params.put("summaryShopNum", projectShopNum);
        }
        params.put("projectId", projectId);
        params.put("memberPwd", memberPwd);
        params.put("memberMail", memberMail);
        params.put("appType", appType);
        params.put("uuid", uuid);
        params.put("requestType", "new");
        params.put("requestCnt", "10");


        // This URL is only recorded on the web view; the request itself is the POST below with the
        // same params.
        String requestUrl = AppConstants.BASE_URL + "blog/list?" + params.toString();
        webView.setCurrentUrl(requestUrl);

        RestClient.post(mActivity, "blog/list", params, new TextResponse(webView) {
            @Override
            public void onFailure(JSONObject info) {
                super.onFailure(info);
                String msg = info.optString("msg");
                if (TextUtils.equals(msg, "noMember")) {
                    DialogUtil.showNoMemberDialog(mActivity);
                } else if (TextUtils.equals(msg, "projectId")) {
                    DialogUtil.showNoProjectIdDialog(mActivity, getString(R.string.net_error_message));
                } else {
                    DialogUtil.showNoShopDialog(mActivity, getString(R.string.no_shop));
                }
            }
        });
    }

    public void openBlogDetail(String url) {
        Uri uri = Uri.parse(url);
        String blogNum = uri.getQueryParameter("num");
        String blogDetailUrl = uri.getQueryParameter("url");
        Intent intent = new Intent(mActivity, BlogDetailActivity.class);
        intent.putExtra("blog_detail_num", blogNum);
        intent.putExtra("blog_detail_url", blogDetailUrl);
        // BlogDetailActivity sends this value as "previous" in its log event.
        intent.putExtra("INTENT_FROM_PREVIOUS","BlogList");
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    private class CustomWebViewClient extends BaseWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;
            // Returning true keeps the WebView from navigating to the custom scheme itself.
            if (url.startsWith("calico:///blog_details")) {
                openBlogDetail(url);
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }
    }
}
