/*
 * Shows the shop search form in a web view and routes its links. onViewCreated first replays a
 * search saved by SearchResultActivity when a type is stored and summarychildshopnum is empty. It
 * then always posts to summary/shop-search/show and sends log "3070". A "no-condition" failure
 * falls back to requestAllShop, a shop-name search with an empty term. fire_search links open
 * SearchResultActivity, shop links log into the shop, and top_news links open NewsDetailActivity.
 */
package com.dalvivo.GOOSEE.top.shopsearch;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewFragment;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.login.AddInformationActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.json.JSONObject;

public class ShopSearchFragment extends WebViewFragment {

    /**
     * Kept across onCreateView calls, so the web view and its client are created once per fragment
     * instance.
     */
    private View rootView;
    private CustomWebView webView;
    private static final String TAG = ShopSearchFragment.class.getSimpleName();
    /**
     * Location warning from intentToResultActivity; onDestroy dismisses it.
     */
    private AlertDialog alertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_shopsearch, null);
            webView = (CustomWebView) rootView.findViewById(R.id.shopsearch);
            webView.setWebViewClient(new CustomWebViewClient());
            setWebView(webView);
        }
        // A view can have only one parent, and adding a reused rootView still attached to its old
        // container would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Written by SearchResultActivity after a successful shop login that was not opened from
        // the freepage detail.
        String type = (String) SPUtil.get(mActivity,"SHOPLIST_SEARCHRESULT_PARAME_TYPE","");
        String summarychildshopnum = (String) SPUtil.get(mActivity, "summarychildshopnum", "");
        // Replays only when a type was saved and no child shop number is stored. For example, type
        // "shopname" with an empty summarychildshopnum reopens the results screen.
        if (TextUtils.isEmpty(summarychildshopnum)&& !TextUtils.isEmpty(type)){
            String search = (String) SPUtil.get(mActivity,"SHOPLIST_SEARCHRESULT_PARAME_SEARCH","");
            String isShopList = (String) SPUtil.get(mActivity,"SHOPLIST_SEARCHRESULT_PARAME_ISSHOPLIST","");
            Intent intent = new Intent(mActivity,SearchResultActivity.class);
            intent.putExtra("search",search);
            intent.putExtra("type",type);
            intent.putExtra("changeLog",isShopList);
            startActivity(intent);
            // The keys are removed so the saved search reopens only once.
            SPUtil.remove(mActivity,"SHOPLIST_SEARCHRESULT_PARAME_TYPE");
            SPUtil.remove(mActivity,"SHOPLIST_SEARCHRESULT_PARAME_SEARCH");
            SPUtil.remove(mActivity,"SHOPLIST_SEARCHRESULT_PARAME_ISSHOPLIST");
        }
        showShopSearch();
        SendLogUtil.sendLog(mActivity, "3070", null);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Unlike the fire requests, this posts no type or search parameter.
     */
    private void showShopSearch() {
        RequestParams params = new RequestParams();
        params.put("memberPwd", memberPwd);
        params.put("memberMail", memberMail);
        params.put("projectShopNum", getResources().getString(R.string.projectShopNum));
        params.put("appType", appType);

        String url = AppConstants.BASE_URL + "summary/shop-search/show"+"?"+params.toString();
        webView.setCurrentUrl(url);
        RestClient.post(mActivity, "summary/shop-search/show", params, new TextResponse(webView) {

            @Override
            public void onFailure(JSONObject responseString) {
                super.onFailure(responseString);
                String msg = responseString.optString("msg");
                if (msg.equals("noMember")) {
                    ShopSearchFragment.this.dialog = DialogUtil.showNoMemberDialog(mActivity);
                } else if (msg.equals("other")) {
                    ShopSearchFragment.this.webView.showWebView();
                    Toast.makeText(mActivity,getString(R.string.net_error_message),Toast.LENGTH_LONG).show();
                }else if (msg.equals("no-condition")) {
                    ShopSearchFragment.this.webView.showWebView();
                    requestAllShop();
                }

            }
        });
    }

    private class CustomWebViewClient extends BaseWebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i(TAG, "url : " + url);
            boolean flag = false;
            // Checked in order fire_search, shop, top_news; any other URL is left to
            // BaseWebViewClient.
            if (url.startsWith("calico:///fire_search")) {
                intentToResultActivity(url);
                flag = true;
            } else if (url.startsWith("calico:///shop")) {
                Uri uri = Uri.parse(url);
                String projectShopNum = uri.getQueryParameter("projectShopNum");
                shopLogin(projectShopNum);
                // Set right after the login request is made, whatever its outcome. The login type
                // "2090" matches what SearchResultActivity sets when changeLog is "true".
                SPUtil.put(mActivity, "fromtopshoppage", "top_search");
                ((AppApplication)mActivity.getApplication()).loginShopType = "2090";
                flag = true;
            } else if(url.startsWith("calico:///top_news")){
                intentToDetailActivity(url);
                flag = true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return flag;
        }
    }

    private void intentToResultActivity(String url) {
        String parameterUrl = url.contains("?") ? url.substring(url.indexOf("?")) : "";
        LogUtil.i(TAG,"parameterUrl : "+parameterUrl);
        Uri uri = Uri.parse(url);
        String search;
        // Without a search parameter the current location is used as the search value
        if (!parameterUrl.contains("search")){
            Location location = ((AppApplication) mActivity.getApplication()).location;
            // Without a known location the warning dialog is shown and no results screen is
            // opened.
            if (location == null){
                alertDialog = DialogUtil.showAlertDialog(mActivity, getString(R.string.location_no_employ));
                alertDialog.show();
                return;
            }else {
                // Longitude comes first, so longitude 139.7 and latitude 35.6 give "139.7,35.6".
                search = location.getLongitude()+","+location.getLatitude();
            }
        }else {
            search = uri.getQueryParameter("search");
        }
        String type = uri.getQueryParameter("type");
        LogUtil.i(TAG, "search " + search + "type: " + type);
        Intent intent = new Intent(mActivity, SearchResultActivity.class);
        intent.putExtra("search", search);
        intent.putExtra("type", type);
        // A missing changeLog parameter is passed as null, and SearchResultActivity only acts on
        // "true".
        String changeLog = uri.getQueryParameter("changeLog");
        intent.putExtra("changeLog", changeLog);
        startActivity(intent);
    }

    /**
     * Same request as SearchResultActivity's search, with type fixed to "shopname" and an empty
     * search term, loaded into this fragment's web view.
     */
    private void requestAllShop() {
        RequestParams params = new RequestParams();
        params.put("appType",appType);
        params.put("projectShopNum",getResources().getString(R.string.projectShopNum));
        params.put("memberPwd",memberPwd);
        params.put("memberMail",memberMail);
        params.put("type","shopname");
        params.put("search","");
        String url = AppConstants.BASE_URL + "summary/shop-search/fire"+"?"+params.toString();
        webView.setCurrentUrl(url);
        RestClient.post(mActivity, "summary/shop-search/fire", params, new TextResponse(webView){
            @Override
            public void onFailure(JSONObject responseString) {
                super.onFailure(responseString);
                String msg = responseString.optString("msg");
                if(msg.equals("noMember")) {
                    ShopSearchFragment.this.dialog = DialogUtil.showNoMemberDialog(mActivity);
                }else if ( msg.equals("other")) {
                    ShopSearchFragment.this.webView.showWebView();
                    Toast.makeText(mActivity,getString(R.string.net_error_message),Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    private void intentToDetailActivity(String url) {
        Uri uri = Uri.parse(url);
        String contentType = uri.getQueryParameter("contentType");
        String contentNum = uri.getQueryParameter("contentNum");
        String projectId = uri.getQueryParameter("projectId");
        String projectShopNum = uri.getQueryParameter("projectShopNum");
        Intent intent = NewsDetailActivity.getIntent(mActivity, contentType, contentNum,"ShopList",projectId,projectShopNum,projectShopNum);
        intent.putExtra("shopListStatus",true);
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    ShopLoginRequest shopLoginRequest;
    public void shopLogin(final String projectShopNum) {
        shopLoginRequest = new ShopLoginRequest(mActivity) {

            @Override
            public void onShopLoginSuccess() {
                // Only the shop number is saved here, so no search is replayed after this login.
                SPUtil.put(mActivity,"summarychildshopnum",projectShopNum);
                loginSuccess();
            }

            @Override
            public void onServerReturnHtml(String html) {
                Intent intent = new Intent(mActivity, AddInformationActivity.class);
                intent.putExtra("html",html);
                intent.putExtra("projectShopNum",projectShopNum);
                startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onShopLoginFailed(JSONObject responseString) {
                String msg = responseString.optString("msg");
                if (TextUtils.equals(msg,"noShop")){
                    Toast.makeText(mActivity, getString(R.string.no_shop), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(mActivity, getString(R.string.net_error_message), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onShopLoginServerError(int statusCode, String json) {
                ShopSearchFragment.this.webView.showErrorPage(statusCode,json);
            }
        };
        shopLoginRequest.shopLogin(projectId,projectShopNum,appType,memberPwd,memberMail);
    }

    private void loginSuccess() {
        Intent intent = new Intent(mActivity,TopActivity.class);
        // NEW_TASK with CLEAR_TASK leaves TopActivity as the task's only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed and cleared so the dialog does not outlive the fragment.
        if (alertDialog != null){
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
}
