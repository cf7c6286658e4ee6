/*
 * Shows a QR-share page fetched from the server in a WebView. On every start, request posts
 * projectShopNum to the qrshare path. The handler either renders the returned HTML or replaces it
 * with an error page. The title-bar back button and the system back key both finish the screen
 * with a fade.
 */
package com.dalvivo.GOOSEE.top.share;

import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewActivity;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponseHandler;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.json.JSONObject;

public class QRShareActivity extends WebViewActivity {
    private static final String TAG = QRShareActivity.class.getSimpleName();
    @ViewInject(R.id.share_fourth_webView1)
    private CustomWebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_layout);
        ViewUtil.inject(this);
        initActionbar();
        initDrawerLayout();
        initView();
        initSummaryChialdMyListAdd();
    }

    /**
     * Runs on each onStart, so the page is fetched again whenever the screen comes back.
     */
    private void request() {
        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        LogUtil.i(TAG, "projectShopNum : " + projectShopNum);

        // Records the request as a GET-style address with the parameters as a query; the post
        // itself goes to the relative qrshare path.
        String currentUrl = AppConstants.BASE_URL + "qrshare?" + params.toString();
        webView.setCurrentUrl(currentUrl);
        RestClient.post(this, "qrshare", params, new TextResponseHandler() {
            @Override
            public void onFailure(int statusCode, Throwable throwable, String message) {
                webView.showErrorPage(statusCode, message);
            }

            @Override
            public void onFailure(JSONObject info) {
                webView.showErrorPage(AppConstants.SERVER_ERROR_404, "");
            }

            @Override
            public void onSuccess(JSONObject info) {
            }

            @Override
            public void loadHtml(String html) {
                // No base URL is given, so relative links in the HTML do not resolve against the
                // server.
                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }
        });
    }

    private void initView() {
        webView.setWebViewClient(new BaseWebViewClient());
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.qr_share_tittle));
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRShareActivity.this.finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    @Override
    protected void onStart() {
        // Hands the view to the base class before its onStart, in the same order
        // VipSettingActivity uses.
        setWebView(webView);
        super.onStart();
        request();
    }

    @Override
    public void onBackPressed() {
        QRShareActivity.this.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
