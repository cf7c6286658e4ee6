/*
 * Shows a Facebook timeline in a FacebookWebView. On each onStart it posts a "timeline" request,
 * and FaceBookTimeLineResponse either loads the returned "url" and shows the back/forward arrows,
 * or shows an error page or dialog and hides the arrows. The fragment registers itself as the web
 * view's OnRefershListener, so the web view's error-page refresh controls and the refresh image
 * both call request() again. The arrows are bound and wired to webBack/webForword through
 * ViewUtil.inject; the web view is also looked up directly in initView.
 */
package com.dalvivo.GOOSEE.top.facebook;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewFragment;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.OnClick;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.JsonResponse;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFragment extends WebViewFragment implements FacebookWebView.OnRefershListener{

    private View rootView;

    @ViewInject(R.id.map_webView)
    private FacebookWebView facebookWebView;

    @ViewInject(R.id.map_back)
    private ImageView map_back;

    @ViewInject(R.id.map_forword)
    private ImageView map_forword;

    private ImageView fresh;

    public FacebookFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept and reused on later calls. A reused view may still be attached
        // to the previous container, and a view that already has a parent cannot be added again,
        // so it is detached before being returned.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_facebook, null);
            ViewUtil.inject(this,rootView);
            getParamters();
            initView(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent)
            parent.removeView(rootView);
        return rootView;
    }

    private String mProjectId;
    private String mProjectShopNum;

    private void getParamters(){
        Bundle bundle = getArguments();
        // Expects the arguments bundle set by FacebookActivity.addFragment.
        mProjectId = bundle.getString("projectId");
        mProjectShopNum = bundle.getString("projectShopNum");
    }

    private void initView(View view) {
        facebookWebView = (FacebookWebView)view.findViewById(R.id.map_webView);
        facebookWebView.setWebViewClient(new CustomWebViewClient());
        facebookWebView.setOnRefershListener(this);
        fresh = (ImageView) rootView.findViewById(R.id.refresh_imageView);
        fresh.setVisibility(View.VISIBLE);
        fresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request();
            }
        });
    }

    @Override
    public void request() {
        // Switches the web view from any error page back to the page view before the new request.
        facebookWebView.showWebView();
        RequestParams requestParams = new RequestParams();
        // projectShopNum, projectId and appType are fields not declared in this class.
        requestParams.put("projectShopNum", projectShopNum);
        requestParams.put("projectId", projectId);
        requestParams.put("appType", appType);

        JsonResponse jsonResponse = new FaceBookTimeLineResponse();
        RestClient.post(mActivity, "timeline", requestParams, jsonResponse);
    }

    /**
     * Returns null when the response has no "url" string; onSuccess treats that the same as an
     * empty URL.
     */
    private String getLoadUrl(JSONObject response) {
        String url = null;
        try {
            url = response.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    private class FaceBookTimeLineResponse extends  JsonResponse{

        @Override
        public void  onFailure(JSONObject jsonObject) {
            super.onFailure(jsonObject);
            String msg = null;
            // A null body leaves msg null, which matches none of the codes below and falls through
            // to the generic 404 error page.
            if(jsonObject != null){
                msg = jsonObject.optString("msg");
            }
            // Known server codes get a specific dialog, while any other msg shows the 404 error
            // page inside the web view.
            if(TextUtils.equals(msg, "noMember")){
                DialogUtil.showNoMemberDialog(mActivity);
            }else if(TextUtils.equals(msg, "projectId")){
                DialogUtil.showNoProjectIdDialog(mActivity, getString(R.string.net_error_message));
            }else if(TextUtils.equals(msg, "noShop")){
                DialogUtil.showNoShopDialog(mActivity, getString(R.string.no_shop));
            }else{
                facebookWebView.showErrorPage(AppConstants.SERVER_ERROR_404,"");
            }
            hideKey();
        }

        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);

            LogUtil.i("Facebook", "onSuccess" + response.toString());

            String url = getLoadUrl(response);
            // The arrows only become visible once a URL is actually loading. For example,
            // {"url":""} or a body without "url" shows the 404 error page and hides them.
            if(!TextUtils.isEmpty(url)){
                facebookWebView.loadUrl(url);
                map_forword.setVisibility(View.VISIBLE);
                map_back.setVisibility(View.VISIBLE);
            }else{
                facebookWebView.showErrorPage(AppConstants.SERVER_ERROR_404, "");
                hideKey();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
            // HTTP-level failures pass the real status code and raw body to the error page.
            facebookWebView.showErrorPage(statusCode, responseBody);
            hideKey();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, error, errorResponse);

            // Uses empty text rather than null when the error body could not be parsed as JSON.
            String errorResponseText = "";
            if (errorResponse != null) {
                errorResponseText = errorResponse.toString();
            }
            facebookWebView.showErrorPage(statusCode, errorResponseText);
            hideKey();
        }
    }

    @Override
    public void onStart(){

        // When offline the arrows are hidden up front; request() below still runs.
        if(!NetUtil.isConnected(mActivity)){
            hideKey();
        }

        //发送日志
        SendLogUtil.sendLog(mActivity, "3040", null);

        setWebView(facebookWebView);

        // Runs on every start, so coming back to the fragment reloads the timeline.
        request();


        super.onStart();
    }

    private void hideKey() {
        // INVISIBLE keeps the arrows' layout space, so the bar does not shift when they reappear.
        map_forword.setVisibility(View.INVISIBLE);
        map_back.setVisibility(View.INVISIBLE);
    }


    @OnClick(R.id.map_back)
    public void webBack(View v){
        facebookWebView.goBack();
    }

    @OnClick(R.id.map_forword)
    public void webForword(View v){
        facebookWebView.goForward();
    }

    private class CustomWebViewClient extends BaseWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Let the WebView load every URL itself
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hideKey();
            // Only 503 gets the custom error page; other codes go to BaseWebViewClient's handling.
            // The arrows are hidden in both cases.
            if (errorCode == AppConstants.SERVER_ERROR_503) {
                facebookWebView.showErrorPage(errorCode, description);
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }
}
