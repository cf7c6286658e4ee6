package com.dalvivo.GOOSEE.top.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewFragment;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponseHandler;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.json.JSONObject;

public class DetailFragment extends WebViewFragment {

    private static final String TAG = DetailFragment.class.getSimpleName();

    /**
     * Cached so repeated onCreateView calls return the same view without inflating again.
     */
    private View rootView;

    private String mProjectShopId;

    private String mProjectShopNum;

    /**
     * Set by initLocation from the most recent map link.
     */
    private String address;
    private String longitudeNum;
    private String latitudeNum;
    private String zoomNum;

    @ViewInject(R.id.shop)
    private CustomWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The arguments are read only on the first view creation, together with the inflation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_shop, null);
            ViewUtil.inject(this, rootView);
            getParamters();
            initWebView();
        }
        // The cached view is detached from any previous container, since a view may have only one
        // parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        // The web view is handed to WebViewFragment before the base onStart runs, and the page is
        // requested again on every start.
        setWebView(webView);
        super.onStart();
        request();
        SendLogUtil.sendLog(mActivity, "3050", null);
    }

    /**
     * Only one identifier is kept: a "combination" app sends projectShopNum "0" with the real
     * projectId, and any other app sends projectId "" with the real shop number. The arguments
     * must be present, which DetailActivity.addFragment ensures.
     */
    private void getParamters() {
        Bundle bundle = getArguments();
        mProjectShopId = bundle.getString("projectId");
        mProjectShopNum = bundle.getString("projectShopNum");
        if ("combination".equals(appType)) {
            mProjectShopNum = "0";
        } else {
            mProjectShopId = "";
        }
    }

    private void initWebView() {
        webView = (CustomWebView) rootView.findViewById(R.id.shop);
        webView.setWebViewClient(new CustomWebViewClient());
    }

    private void request() {
        webView.showWebView();
        RequestParams params = new RequestParams();
        params.put("projectShopNum", mProjectShopNum);
        params.put("appType", appType);
        params.put("projectId",mProjectShopId);

        // This URL is only recorded on the web view; the request itself is the POST below.
        String requestUrl = AppConstants.BASE_URL + "shop/detail?" + params.toString();
        webView.setCurrentUrl(requestUrl);

        // Unlike TextResponse in the blog screens, this handler is not given the web view, so this
        // class shows the error page and loads the HTML itself.
        RestClient.post(mActivity, "shop/detail", params, new TextResponseHandler() {
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // A transport or HTTP failure shows the web view's error page with the status code
                // and response body.
                webView.showErrorPage(statusCode, content);
            }

            @Override
            public void onFailure(JSONObject info) {
                LogUtil.i(TAG,"err " + info.toString());
                String msg = info.optString("msg");
                if (TextUtils.equals(msg, "noMember")) {
                    DialogUtil.showNoMemberDialog(mActivity);
                } else if (TextUtils.equals(msg, "projectId")) {
                    DialogUtil.showNoProjectIdDialog(mActivity, getString(R.string.net_error_message));
                } else if(TextUtils.equals(msg, "noShop")){
                    DialogUtil.showNoShopDialog(mActivity, getString(R.string.no_shop));
                }
            }

            @Override
            public void onSuccess(JSONObject info) {

            }

            @Override
            public void loadHtml(String htmlContent) {
                // With a null base URL the HTML loads as "about:blank", so relative links and
                // resources in the content have no base to resolve against.
                webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
            }

        });
    }

    private void initLocation(String url){
        Uri uri = Uri.parse(url);
        longitudeNum = uri.getQueryParameter("longitude");
        latitudeNum = uri.getQueryParameter("latitude");
        zoomNum = uri.getQueryParameter("zoom");
        address = uri.getQueryParameter("address");
        LogUtil.i(TAG,longitudeNum +latitudeNum+zoomNum);
    }

    private class CustomWebViewClient extends BaseWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading the URL itself; only the final branch
            // defers to BaseWebViewClient.
            boolean result = true;
            LogUtil.i(TAG, "URL : " + url);
            // As in BlogDetailActivity, the link must split on ":" into exactly two parts. Log
            // event 6010 is sent only in that case, before the dialer opens with the number filled
            // in.
            if (url.startsWith("tel:")) {
                String flag = ":";
                String[] s = url.split(flag);
                if (s.length == 2) {
                    SendLogUtil.sendLog(mActivity, "6010", null);
                    String tels = s[1];
                    Uri phoneNumber = Uri.parse("tel:" + tels);
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(phoneNumber);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else if(url.startsWith("calico:///top_map")){
                // The map is searched by the address text alone: the geo URI uses 0,0 as its
                // point, so the parsed coordinates and zoom are logged but not used. setPackage
                // limits the intent to the Maps app, and resolveActivity returns null when that
                // app is missing.
                SendLogUtil.sendLog(mActivity, "6020", null);
                initLocation(url);
                Uri mUri = Uri.parse("geo:" + "0" + "," + "0" + "?q=" +address);
                Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                mIntent.setPackage("com.google.android.apps.maps");
                if (mIntent.resolveActivity(mActivity.getPackageManager()) != null) {
                    startActivity(mIntent);
                } else {
                    // Google Maps app not installed: open the web version instead
                    mUri = Uri.parse("http://www.google.com/maps?q=" + address);
                    mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                    startActivity(mIntent);
                }
            } else if (url.startsWith("mailto:")) {
                // If no app can handle mailto:, a long toast reports it instead of crashing.
                try {
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(mActivity, getString(R.string.open_url_faild), Toast.LENGTH_LONG).show();
                }
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (errorCode == AppConstants.SERVER_ERROR_503) {
                webView.showErrorPage(errorCode, description);
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }


}
