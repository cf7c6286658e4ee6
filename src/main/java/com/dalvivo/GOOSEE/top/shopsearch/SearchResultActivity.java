package com.dalvivo.GOOSEE.top.shopsearch;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewActivity;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.StringUtil;
import com.dalvivo.GOOSEE.login.AddInformationActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.json.JSONObject;

public class SearchResultActivity extends WebViewActivity {

    private static final String TAG = SearchResultActivity.class.getSimpleName();
    private CustomWebView webView;
    private String type;
    /**
     * Values of the "type" extra that setLoginShopType compares against; INITIAL and SHOP_NAME map
     * to the same code.
     */
    private static final String INITIAL = "initial";
    private static final String SHOP_NAME = "shopname";
    private static final String SHOP_CATEGORY = "shopcategory";
    private static final String SHOP_ADDRESS = "shopaddress";
    private String search;
    private AppApplication appApplication;
    /**
     * Set from the INTENT_FROM_FREEPAGEDETAIL extra. It chooses the title and decides whether a
     * shop link saves the search values or sets login type "2110".
     */
    private boolean isFromFreepageDeatil=false;
    /**
     * Holds the "changeLog" extra as text; only the exact string "true" has an effect.
     */
    private String isShopList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        appApplication = (AppApplication) getApplication();
        initActionbar();
        initDrawerLayout();
        // Must run before initView, showShopSearchResult and setLoginShopType, which read the
        // flag, type and search. initView must in turn run before showShopSearchResult, which uses
        // webView.
        getParameters();
        initView();
        showShopSearchResult();
        setLoginShopType();

    }

    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        if (isFromFreepageDeatil){
            titleTV.setText(getString(R.string.freepage_page));
        }else {
            titleTV.setText(appApplication.shopsearchList);
        }
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        webView = (CustomWebView)findViewById(R.id.searchResult);
        webView.setWebViewClient(new CustomWebViewClient());
        // Hands the web view to the WebViewActivity base class.
        setWebView(webView);
    }

    private void getParameters(){
        type = getIntent().getStringExtra("type");
        search = getIntent().getStringExtra("search");
        isFromFreepageDeatil = getIntent().getBooleanExtra("INTENT_FROM_FREEPAGEDETAIL",false);
        isShopList = getIntent().getStringExtra("changeLog");
    }

    /**
     * The branches are checked in order, so changeLog "true" wins over any type. For example,
     * changeLog "true" with type "shopcategory" gives "2090" and leaves category unchanged. A null
     * or unknown type leaves loginShopType as it was.
     */
    private void setLoginShopType() {
        if (TextUtils.equals(isShopList, "true")){
            appApplication.loginShopType = "2090";
        }else if (TextUtils.equals(type,INITIAL) || TextUtils.equals(type,SHOP_NAME)){
            appApplication.loginShopType = "2060";
        }else if (TextUtils.equals(type,SHOP_CATEGORY)){
            appApplication.loginShopType = "2070";
            appApplication.category = search;
        }else if(TextUtils.equals(type,SHOP_ADDRESS)){
            appApplication.loginShopType = "2080";
        }
    }

    private class CustomWebViewClient extends BaseWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean flag = false;
            LogUtil.i(TAG,"url  :"+url);
            if (url.startsWith("calico:///shop")){
                Uri uri = Uri.parse(url);
                String projectShopNum = uri.getQueryParameter("projectShopNum");
                shopLogin(projectShopNum);
                // These writes happen as soon as the link is handled, whatever the outcome of the
                // login request.
                if (!isFromFreepageDeatil){
                    SPUtil.put(SearchResultActivity.this,"fromtopshoppage","top_search");
                }else {
                    appApplication.loginShopType = "2110";
                    appApplication.category = search;
                }
                flag = true;
            }else if (url.startsWith("calico:///top_news")){
                intentToDetailActivity(url);
                flag = true;
            }else {
                // Any other URL is left to BaseWebViewClient.
                return super.shouldOverrideUrlLoading(view, url);
            }
            // Returning true for the two custom links keeps the web view from trying to load them.
            return flag;
        }

    }

    private void showShopSearchResult() {
        RequestParams params = new RequestParams();
        params.put("appType",appType);
        params.put("projectShopNum",getResources().getString(R.string.projectShopNum));
        params.put("memberPwd",memberPwd);
        params.put("memberMail",memberMail);
        params.put("type",type);
        params.put("search",search);
        // The same parameters are rendered into a GET-style URL only for setCurrentUrl; the
        // request itself is a POST with params as the body.
        String url = AppConstants.BASE_URL + "summary/shop-search/fire"+"?"+params.toString();
        webView.setCurrentUrl(url);
        RestClient.post(this, "summary/shop-search/fire", params, new TextResponse(webView){
            @Override
            public void onFailure(JSONObject responseString) {
                super.onFailure(responseString);
                // optString gives "" when "msg" is missing, so the equals calls cannot throw.
                // Unmatched values get nothing beyond super.onFailure.
                String msg = responseString.optString("msg");
                if(msg.equals("noMember")) {
                    // The dialog is kept in the inherited dialog field.
                    SearchResultActivity.this.dialog = DialogUtil.showNoMemberDialog(SearchResultActivity.this);
                }else if (TextUtils.equals(msg, "server")){
                    DialogUtil.showContentNotFoundDialog(SearchResultActivity.this,getString(R.string.content_not_found_msg));
                }else if (TextUtils.equals(msg, "noPermission")){
                    DialogUtil.showContentNotFoundDialog(SearchResultActivity.this,getString(R.string.permission_denied));
                }else if (msg.equals("other")) {
                    SearchResultActivity.this.webView.showWebView();
                    Toast.makeText(SearchResultActivity.this,getString(R.string.net_error_message),Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    ShopLoginRequest shopLoginRequest;
    /**
     * Builds a ShopLoginRequest whose four callbacks route success, an HTML reply, a login failure
     * and a server error, then starts the login with the inherited credentials.
     */
    public void shopLogin(final String projectShopNum) {
        shopLoginRequest = new ShopLoginRequest(this) {

            @Override
            public void onShopLoginSuccess() {
                // ShopSearchFragment only replays a saved search while this key is empty.
                SPUtil.put(SearchResultActivity.this,"summarychildshopnum",projectShopNum);
                if(!isFromFreepageDeatil) {
                    // ShopSearchFragment.onViewCreated reads these three keys to reopen this
                    // search, then removes them.
                    SPUtil.put(SearchResultActivity.this, "SHOPLIST_SEARCHRESULT_PARAME_SEARCH", StringUtil.formatEmpty(search));
                    SPUtil.put(SearchResultActivity.this, "SHOPLIST_SEARCHRESULT_PARAME_ISSHOPLIST", StringUtil.formatEmpty(isShopList));
                    SPUtil.put(SearchResultActivity.this, "SHOPLIST_SEARCHRESULT_PARAME_TYPE", StringUtil.formatEmpty(type));
                }
                loginSuccess();
            }

            @Override
            public void onServerReturnHtml(String html) {
                // An HTML reply opens AddInformationActivity with that HTML and the shop number
                // instead of finishing the login.
                Intent intent = new Intent(SearchResultActivity.this, AddInformationActivity.class);
                intent.putExtra("html",html);
                intent.putExtra("projectShopNum",projectShopNum);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onShopLoginFailed(JSONObject responseString) {
                String msg = responseString.optString("msg");
                if (TextUtils.equals(msg,"noShop")){
                    Toast.makeText(SearchResultActivity.this, getString(R.string.no_shop), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(SearchResultActivity.this, getString(R.string.net_error_message), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onShopLoginServerError(int statusCode, String json) {
                // Server errors are rendered inside this screen's web view.
                SearchResultActivity.this.webView.showErrorPage(statusCode,json);
            }
        };
        shopLoginRequest.shopLogin(projectId,projectShopNum,appType,memberPwd,memberMail);
    }

    private void intentToDetailActivity(String url) {
        Uri uri = Uri.parse(url);
        String contentType = uri.getQueryParameter("contentType");
        String contentNum = uri.getQueryParameter("contentNum");
        String projectId = uri.getQueryParameter("projectId");
        String projectShopNum = uri.getQueryParameter("projectShopNum");
        // projectShopNum is passed in two argument positions.
        Intent intent = NewsDetailActivity.getIntent(mActivity, contentType, contentNum,"ShopList",projectId,projectShopNum,projectShopNum);
        intent.putExtra("shopListStatus",true);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private void loginSuccess() {
        Intent intent = new Intent(this, TopActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so TopActivity becomes its
        // only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        // The base handling runs first. back() then clears the stored freepage URL and calls
        // finish.
        super.onBackPressed();
        back();
    }

    private void back(){
        // The key is removed only when a non-empty value is stored.
        String url = (String) SPUtil.get(this,"FREEPAGE_SEARCHRESULT_PARAME_URL","");
        if (!TextUtils.isEmpty(url)){
            SPUtil.remove(this,"FREEPAGE_SEARCHRESULT_PARAME_URL");
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
