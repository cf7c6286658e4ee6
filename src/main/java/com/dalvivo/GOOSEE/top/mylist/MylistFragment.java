package com.dalvivo.GOOSEE.top.mylist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewFragment;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.login.AddInformationActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import java.util.HashMap;

import org.json.JSONObject;

public class MylistFragment extends WebViewFragment {

    private static final String TAG = MylistFragment.class.getSimpleName();
    private View rootView;
    private ImageView removeIV;
    /**
     * True while the list is shown in delete mode. showShopList reads it, and both onStart and a
     * successful delete reset it.
     */
    private boolean isShowDeleteList = false;

    /**
     * Kept in a field so that onDestroy can dismiss this request's loading dialog.
     */
    ShopLoginRequest shopLoginRequest;

    @ViewInject(R.id.shopList)
    private CustomWebView webView;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mylist, null);
            ViewUtil.inject(this, rootView);
            initDeleteButton();

            // The field filled by the injection above is replaced here by the view found under
            // R.id.myList, and the rest of the fragment uses that view. setWebView also hands it
            // to the base fragment.
            webView = (CustomWebView) rootView.findViewById(R.id.myList);
            webView.setWebViewClient(new CustomWebViewClient());
            setWebView(webView);
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        // 必须清除缓冲View
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The remove icon lives in the host activity's action bar, which other screens also use,
        // so it is hidden while this fragment is stopped.
        removeIV.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start leaves delete mode and reloads the list, so coming back from another screen
        // shows current data.
        isShowDeleteList = false;
        showShopList();

        removeIV.setImageResource(R.drawable.title_remove_btn);
        removeIV.setVisibility(View.VISIBLE);
        removeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawerLayout();
                // Toggling swaps the icon and reloads the page in the new mode. The loading dialog
                // shown here is dismissed in each of showShopList's callbacks.
                isShowDeleteList = !isShowDeleteList;
                if (isShowDeleteList) {
                    removeIV.setImageResource(R.drawable.btn_remove_select);
                } else {
                    removeIV.setImageResource(R.drawable.title_remove_btn);
                }

                loadingDialogShow();
                showShopList();

            }
        });

        SendLogUtil.sendLog(mActivity, "3080", null);
    }

    private void initDeleteButton() {
        // Requires the host activity's action bar to have a custom view that contains
        // delete_imageView. The icon is looked up only when the view is first built.
        removeIV = (ImageView) mActivity.getActionBar().getCustomView().findViewById(R.id.delete_imageView);
    }

    private void closeDrawerLayout() {
        if (mActivity instanceof TopActivity) {
            ((TopActivity) mActivity).drawerLayout.closeDrawers();
        } else if (mActivity instanceof MyListActivity) {
            ((MyListActivity) mActivity).drawerLayout.closeDrawers();
        }
    }

    private void deleteShop(final String url) {
        String shopNumStr = url.substring(url.indexOf("?"));
        LogUtil.i(TAG, "shopNumStr : " + shopNumStr);

        RequestParams params = new RequestParams();
        params.put("memberMail", memberMail);
        params.put("memberPwd", memberPwd);
        // This request sends the projectShopNum field, while showShopList sends the projectShopNum
        // string resource.
        params.put("projectShopNum", projectShopNum);
        params.put("appType", appType);

        RestClient.post(mActivity, "summary/mylist/delete" + shopNumStr, params, new TextResponse() {
            @Override
            public void onFailure(JSONObject info) {
                super.onFailure(info);
                String noMember = info.optString("msg");
                if (noMember.equals("noMember")) {
                    dialog = DialogUtil.showNoMemberDialog(mActivity);
                } else if (noMember.equals("other")) {
                    Toast.makeText(mActivity, getString(R.string.net_error_message),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(JSONObject info) {
                super.onSuccess(info);
                // After a successful delete the list leaves delete mode, the icon is reset, the
                // list is reloaded, and the removed shop is logged.
                isShowDeleteList = false;
                removeIV.setImageResource(R.drawable.title_remove_btn);
                showShopList();
                sendLog(url);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String s) {
                webView.showErrorPage(statusCode, throwable, s);
            }
        });
    }

    private void sendLog(String url) {
        HashMap<String, String> hashMap = new HashMap<>();
        // Also drops the '?', so a link ending in "?id=5" is logged as "id=5".
        String deleteShopStr = url.substring(url.indexOf("?") + 1);
        hashMap.put("mylist", deleteShopStr);
        SendLogUtil.sendLog(mActivity, "6040", hashMap);
    }

    private void intentToDetailActivity(String url) {
        Uri uri = Uri.parse(url);
        String contentType = uri.getQueryParameter("contentType");
        String contentNum = uri.getQueryParameter("contentNum");
        String projectId = uri.getQueryParameter("projectId");
        // This local projectShopNum shadows the field, so the value from the link is the one
        // passed, both as the shop number and as the last argument.
        String projectShopNum = uri.getQueryParameter("projectShopNum");

        Intent intent = NewsDetailActivity.getIntent(mActivity, contentType, contentNum,
                "ShopList", projectId, projectShopNum, projectShopNum);
        intent.putExtra("shopListStatus", true);
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public void shopLogin(final String projectShopNum) {
        // The anonymous subclass supplies the four outcome callbacks. On success the chosen shop
        // number is saved under "summarychildshopnum" and TopActivity is restarted. An HTML reply
        // opens AddInformationActivity with that HTML and the shop number.
        shopLoginRequest = new ShopLoginRequest(mActivity) {
            @Override
            public void onShopLoginSuccess() {
                SPUtil.put(mActivity, "summarychildshopnum", projectShopNum);
                loginSuccess();
            }

            @Override
            public void onServerReturnHtml(String html) {
                Intent intent = new Intent(mActivity, AddInformationActivity.class);
                intent.putExtra("html", html);
                intent.putExtra("projectShopNum", projectShopNum);
                startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onShopLoginFailed(JSONObject info) {
                if (TextUtils.equals(info.optString("msg"), ("noShop"))) {
                    Toast.makeText(mActivity, getString(R.string.no_shop), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mActivity, getString(R.string.net_error_message), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onShopLoginServerError(int statusCode, String message) {
                webView.showErrorPage(statusCode, message);
            }
        };
        shopLoginRequest.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shopLoginRequest != null) {
            shopLoginRequest.dismissLoadingDialog();
        }
    }

    private void loginSuccess() {
        Intent intent = new Intent(mActivity, TopActivity.class);
        // Clearing the task leaves the restarted TopActivity as the only screen, so going back
        // does not return to this list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private void showShopList() {

        webView.showWebView();

        RequestParams params = new RequestParams();
        params.put("memberPwd", memberPwd);
        params.put("memberMail", memberMail);
        params.put("projectShopNum", getResources().getString(R.string.projectShopNum));
        params.put("appType", appType);

        // pageStatus=delete is sent only in delete mode; without it the same endpoint is called
        // for the normal list.
        if (isShowDeleteList) {
            params.put("pageStatus", "delete");
        }

        // The same parameters are also written as a query string on the list URL and stored on the
        // web view through setCurrentUrl.
        String currentUrl = AppConstants.BASE_URL + "summary/mylist/show?" + params.toString();
        webView.setCurrentUrl(currentUrl);

        // Each override dismisses the loading dialog, so it closes on a loaded page and on both
        // kinds of failure.
        RestClient.post(mActivity, "summary/mylist/show", params, new TextResponse(webView) {

            @Override
            public void onFailure(JSONObject info) {
                super.onFailure(info);
                loadingDialogDismiss();
                String noMember = info.optString("msg");
                // A "noMember" reply shows the no-member dialog and "other" shows a network error
                // toast. Any other message gets only the base handling.
                if (noMember.equals("noMember")) {
                    dialog = DialogUtil.showNoMemberDialog(mActivity);
                } else if (noMember.equals("other")) {
                    webView.showWebView();
                    Toast.makeText(mActivity, getString(R.string.net_error_message),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String s) {
                loadingDialogDismiss();
                webView.showErrorPage(statusCode, s);
            }

            @Override
            public void loadHtml(String s) {
                super.loadHtml(s);
                loadingDialogDismiss();
                LogUtil.i(TAG, "success");
            }
        });
    }

    private class CustomWebViewClient extends BaseWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result;
            LogUtil.i(TAG, "url : " + url);
            if (url.startsWith("calico:///mylist_delete")) {
                deleteShop(url);
                result = true;
            } else if (url.startsWith("calico:///shop")) {
                Uri urlUri = Uri.parse(url);
                final String projectShopNum = urlUri.getQueryParameter("projectShopNum");
                shopLogin(projectShopNum);
                // The origin screen "top_mylist" and the login shop type are recorded in
                // preferences and on the application object at the same time the login request
                // starts.
                SPUtil.put(mActivity, "fromtopshoppage", "top_mylist");
                ((AppApplication) mActivity.getApplication()).loginShopType = "2120";
                result = true;
            } else if (url.startsWith("calico:///top_news")) {
                intentToDetailActivity(url);
                result = true;
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }

    }
}
