/*
 * Wraps a WebView with a progress bar and three error panels (not found, timeout, maintenance),
 * all inflated from custom_webview_layout. Setup happens in onFinishInflate, so the view must come
 * from a layout before any other method is used. Callers install their own WebViewClient, record
 * the current URL with setCurrentUrl, and load pages. showErrorPage swaps the WebView for the
 * panel that matches a status code. The retry buttons on the 404 and 408 panels either re-request
 * the recorded URL or call the RefreshWebViewInt callback, and host screens forward onResume and
 * onPause.
 */
package com.dalvivo.GOOSEE.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebView extends FrameLayout {

    private static final String TAG = CustomWebView.class.getSimpleName();
    private WebView webView;
    public ProgressBar progressbar;
    private RelativeLayout errorPage404;
    private RelativeLayout errorPage408;
    private RelativeLayout errorPage503;
    protected ImageView refreshWebView404;
    protected ImageView refreshWebView408;
    private Context context;
    /**
     * Text fields on the maintenance panel, filled from the 503 response JSON by setErrorPage503.
     */
    private TextView startTime, endTime, detialContent;
    /**
     * Last URL set by the host; the retry buttons use it, and when it is empty they fall back to
     * refreshWebViewInt.
     */
    private String currentUrl;

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        context = getContext();
        // Children must be inflated before initView looks them up, and initView must run before
        // the listener, settings and colour steps that use those fields.
        LayoutInflater.from(context).inflate(R.layout.custom_webview_layout, this);
        initView();
        initListeners();
        initializeOptions();
        setListBackgroundColor();
    }


    public void initListeners() {
        refreshWebView404.setOnClickListener(refreshWebView);
        refreshWebView408.setOnClickListener(refreshWebView);
    }

    /**
     * 処理の開始 <br>
     * <span>概  要: 処理の開始.。
     */
    public void onStart() {
        // Only warns with a dialog when offline; it neither stops nor retries any load.
        if (!NetUtil.isConnected(getContext())) {
            DialogUtil.showErrorDialog(getContext(), getContext().getString(R.string.net_offline_message));
        }
    }

    /**
     * 再開時 <br>
     * <span>概  要: 再開時
     */
    public void onResume() {
        // Pausing and resuming are skipped while an error panel has hidden the WebView.
        if (webView.getVisibility() == View.VISIBLE) {
            webView.onResume();
        }
    }

    /**
     * 休止時 <br>
     * <span>概  要: 休止時
     */
    public void onPause() {
        if (webView.getVisibility() == View.VISIBLE) {
            webView.onPause();
        }
    }

    public void onStop() {
    }

    private void initView() {
        progressbar = (ProgressBar) this.findViewById(R.id.progressBar);

        webView = (WebView) this.findViewById(R.id.webView);
        errorPage404 = (RelativeLayout) this.findViewById(R.id.errorPage_404);
        errorPage408 = (RelativeLayout) this.findViewById(R.id.errorPage_408);
        refreshWebView404 = (ImageView) this.findViewById(R.id.refreshWebView404);
        refreshWebView408 = (ImageView) this.findViewById(R.id.refreshWebView408);
        errorPage503 = (RelativeLayout) this.findViewById(R.id.errorPage_503);
        startTime = (TextView) this.findViewById(R.id.tv_start_time);
        endTime = (TextView) this.findViewById(R.id.tv_end_time);
        detialContent = (TextView) this.findViewById(R.id.tv_detial_content);
    }

    private void setListBackgroundColor() {
        // The colour comes from a stored preference, and an empty value falls back to "#FFFAF0".
        String color = (String.valueOf(SPUtil.get(context, "color", "")));
        LogUtil.i("color" + color);
        if (color.equals("")) {
            color = "#FFFAF0";
        }
        // A value Color.parseColor cannot read, such as "#12", throws IllegalArgumentException,
        // which is caught so the panels keep their layout background; the 503 panel is not tinted
        // here.
        try {
            errorPage404.setBackgroundColor(Color.parseColor(color.trim()));
            errorPage408.setBackgroundColor(Color.parseColor(color.trim()));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void initializeOptions() {


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 启用JS脚本
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);// 支持viewport
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        // Overridden by newWin below, so multiple-window support ends up turned off.
        webSettings.setSupportMultipleWindows(true);

        this.setLongClickable(true);
        this.setScrollbarFadingEnabled(true);
        this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        this.setDrawingCacheEnabled(true);

        String appCachePath = context.getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setDatabasePath(appCachePath);
        // Pages are always fetched from the network rather than from the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        webSettings.setBuiltInZoomControls(true);// 设置放大、缩小按钮
        webSettings.setDisplayZoomControls(false);// 关闭系统缩放按钮
        webSettings.setPluginState(WebSettings.PluginState.ON);
        newWin(webSettings);
        // Drives the progress bar and routes new-window requests back into this same WebView.
        webView.setWebChromeClient(new WebChromeClient());

    }

    private void newWin(WebSettings mWebSettings) {
        // This is the final value, replacing the earlier true set in initializeOptions.
        mWebSettings.setSupportMultipleWindows(false);
        // JavaScriptのWindow.openを許可する
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void refersh(String currentUrl) {
        LogUtil.i(TAG, "currentUrl : " + currentUrl);
        // A null or empty URL, or being offline, ends the refresh without changing which panel is
        // shown.
        if (currentUrl == null || currentUrl.equals("")) return;

        if (!NetUtil.isConnected(context)) {
            return;
        }

        showWebView();
        // Re-requests the URL with an empty POST through RestClient and passes the response to a
        // TextResponse bound to this view; the WebView itself is not reloaded here.
        RestClient.webPost(context, currentUrl, new RequestParams(), new TextResponse(this) {

        });
    }

    public void showWebView() {
        webView.setVisibility(View.VISIBLE);
        errorPage404.setVisibility(View.INVISIBLE);
        errorPage408.setVisibility(View.INVISIBLE);
        errorPage503.setVisibility(View.INVISIBLE);
    }

    public void reload() {
        webView.reload();
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String failUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, failUrl);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    private View.OnClickListener refreshWebView = new OnClickListener() {
        public void onClick(View aV) {

            // Offline taps show the offline dialog and leave the error panel visible.
            if (!NetUtil.isConnected(getContext())) {
                DialogUtil.showErrorDialog(getContext(), getContext().getString(R.string.net_offline_message));
                return;
            }
            if (TextUtils.isEmpty(currentUrl)) {
                if (refreshWebViewInt != null) {
                    showWebView();
                    refreshWebViewInt.refreshWebView();
                }
            } else {
                refersh(currentUrl);
            }

        }
    };

    /**
     * Set by the host to reload its content when no current URL is recorded; if this is also null,
     * a retry tap does nothing.
     */
    public RefreshWebViewInt refreshWebViewInt;

    public interface RefreshWebViewInt {
        void refreshWebView();
    }

    public void showErrorPage(int statusCode, String result) {
        showErrorPage(statusCode, null, result);
    }

    public void showErrorPage(int statusCode, Throwable throwable, String result) {
        LogUtil.i(TAG, "statusCode : " + statusCode + "result :" + result);

        // Checks run in order: 503 first, then 408 or a "Read timed out" throwable message, then
        // 404 or status 0. For example, status 0 shows the not-found panel, while a status such as
        // 500 writes the response text into the WebView as HTML.
        if (statusCode == AppConstants.SERVER_ERROR_503) {
            setErrorPage503(result);
            errorPage404.setVisibility(View.INVISIBLE);
            errorPage408.setVisibility(View.INVISIBLE);
            errorPage503.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
        } else if (statusCode == AppConstants.SERVER_ERROR_408 || (throwable != null && "Read timed out".equals(throwable.getMessage()))) {
            errorPage404.setVisibility(View.INVISIBLE);
            errorPage408.setVisibility(View.VISIBLE);
            errorPage503.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.INVISIBLE);
        } else if (statusCode == AppConstants.SERVER_ERROR_404 || statusCode == 0) {
            errorPage404.setVisibility(View.VISIBLE);
            errorPage408.setVisibility(View.INVISIBLE);
            errorPage503.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.INVISIBLE);
        } else {
            webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
            webView.setVisibility(View.VISIBLE);
        }
        // The progress bar is hidden in every branch.
        progressbar.setVisibility(View.INVISIBLE);
    }

    private void setErrorPage503(String resultJson) {
        if (resultJson != null) {
            // A body that is not valid JSON is logged, and the maintenance fields keep their
            // previous text.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(resultJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                // optString returns an empty string for a missing key, so any absent field blanks
                // its text view.
                String maintenanceStartTime = jsonObject.optString("maintenance_cycle_start");
                String maintenanceEndTime = jsonObject.optString("maintenance_cycle_end");
                String maintenanceDetial = jsonObject.optString("maintenance_body");
                startTime.setText(maintenanceStartTime);
                endTime.setText(maintenanceEndTime);
                detialContent.setText(maintenanceDetial);
            }

        }
    }

    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void goForward() {
        if (this.webView.canGoForward()) {
            this.webView.goForward();
        }
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {
        public WebChromeClient() {
            super();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is removed from layout; any lower value makes it visible again and
            // shows that percentage.
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            } else {
                if (progressbar.getVisibility() == GONE)
                    progressbar.setVisibility(VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {

            // Handing back this same WebView makes a requested new window load in place, and
            // returning true tells the WebView that a window was supplied.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(webView);
            resultMsg.sendToTarget();
            return true;
        }
    }

    /**
     * Read by the retry buttons, so set it before loading for a retry to target the right page.
     */
    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }
}
