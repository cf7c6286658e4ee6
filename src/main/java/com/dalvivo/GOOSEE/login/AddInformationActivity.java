package com.dalvivo.GOOSEE.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.api.TableBarRequest;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.drawer.AppShopLogo;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddInformationActivity extends BaseActivity {
    private static final String TAG = AddInformationActivity.class.getSimpleName();
    private ShopLoginRequest loginRequest;
    /**
     * The single loading dialog that showDialog creates lazily and hideDialog dismisses.
     */
    private Dialog dialog;
    private TableBarRequest tableBarRequest;
    /**
     * Taken from the start intent. It is saved as "facebookId" only after a successful facebook
     * flow, and it is passed on when the server returns another HTML page.
     */
    private String facebook_id;
    /**
     * Filled by ViewUtil.inject in onCreate and null before that call.
     */
    @ViewInject(R.id.information_web)
    private CustomWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_addinformation);
        // Injection has to come before initView and getParameters, because both dereference
        // webView.
        ViewUtil.inject(this);
        initActionbar();
        initView();
        // The custom client is installed in initView before the HTML loads, so the first page's
        // links and resources are already intercepted.
        getParameters();
    }


    private void initView() {
        webView.setWebViewClient(new CustomWebViewClient());
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.vip_info_add_page));
        backTV.setVisibility(View.GONE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddInformationActivity.this.finish();
            }
        });
        // INVISIBLE hides the drawer switch but keeps its space in the action bar layout, unlike
        // GONE.
        drawerSwitch.setVisibility(View.INVISIBLE);
    }

    private void getParameters() {
        Intent intent = getIntent();
        facebook_id = intent.getStringExtra("facebook_id");
        String html = intent.getStringExtra("html");
        // With a null base URL, relative links in the HTML have no server to resolve against, so
        // the page must use absolute URLs or the calico scheme.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @Override
    public void onStart() {
        super.onStart();
        webView.onStart();
    }

    private class CustomWebViewClient extends BaseWebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            LogUtil.i(TAG, "onLoadResource : " + url);
            // Only resources whose URL contains "ref=ajax" trigger a RestClient request. Every
            // resource is still passed to the base client afterwards.
            if (url.contains("ref=ajax")) {
                RestClient.ajaxRequest(AddInformationActivity.this, url, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // optString yields "" when the key is missing, so no JavaScript runs for a
                        // reply without a message.
                        String message = response.optString("message");
                        LogUtil.i(TAG, "message : " + message);
                        if (!TextUtils.isEmpty(message)) {
                            // Quote the server text as a JS string literal
                            webView.loadUrl("javascript:javaMethod(" + JSONObject.quote(message) + ")");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // Only a 503 replaces the page with the error page; other failures leave
                        // the current page shown.
                        if (statusCode == AppConstants.SERVER_ERROR_503) {
                            webView.showErrorPage(statusCode, responseString);
                        }
                    }
                });
            }
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i(TAG, "URL : " + url);
            // Every calico URL returns true, so the WebView never tries to load it itself, even
            // when the device is offline and nothing is done.
            if (url.startsWith("calico:///")) {
                if (url.contains("RegistSkip")) {
                    clearUserInfo();
                    Intent intent = new Intent(AddInformationActivity.this, ShopListActivity.class);
                    startActivity(intent);
                    AddInformationActivity.this.finish();
                    AddInformationActivity.this
                            .overridePendingTransition(android.R.anim.slide_in_left,
                                    android.R.anim.slide_out_right);
                } else if (url.contains("LoginSkip")) {
                    clearUserInfo();
                    // The skip path logs in to the app's own shop with the inherited
                    // projectShopNum.
                    requestLogin("shoplogin", projectShopNum);
                } else if (url.startsWith("calico:///top_setting")) {
                    AddInformationActivity.this.finish();
                } else {
                    boolean isAvailable = isAvailableNet();
                    if (isAvailable) {
                        // strip the "calico:///" scheme prefix
                        String currentUrl = url.substring(10);
                        final RequestParams params = new RequestParams();
                        String shopNum;
                        // A "projectShopNum" extra overrides the inherited value.
                        // onServerReturnHtml never passes this extra, so the instances it starts
                        // always use the inherited number.
                        if (getIntent().getStringExtra("projectShopNum") == null) {
                            shopNum = projectShopNum;
                        } else {
                            shopNum = getIntent().getStringExtra("projectShopNum");
                        }
                        params.put("projectShopNum", shopNum);
                        params.put("projectShopNum", shopNum);
                        // This assumes currentUrl already has a query string: "regist?a=1" becomes
                        // "regist?a=1&projectShopNum=123". The web view stores this URL, but the
                        // POST goes to currentUrl and carries the shop number as a parameter
                        // instead.
                        String loadUrl = currentUrl + "&projectShopNum=" + shopNum;
                        webView.setCurrentUrl(loadUrl);
                        String projectShopNumStr = shopNum;
                        RestClient.webPost(AddInformationActivity.this, currentUrl, params, new TextResponse(webView) {
                            @Override
                            public void onSuccess(JSONObject info) {
                                super.onSuccess(info);
                                final String fromPage = info.optString("fromPage");
                                // The response's memberMail replaces the inherited field and the
                                // stored preference before requestLogin, so the login request
                                // sends this mail.
                                memberMail = info.optString("memberMail");
                                SPUtil.put(AddInformationActivity.this, "memberMail", memberMail);
                                requestLogin(fromPage, projectShopNumStr);
                            }
                        });
                    }
                }
                return true;
            }
            // Plain http and https links return false, so the WebView loads them itself; other
            // schemes go to the base client.
            if (url.startsWith("http")) {
                return false;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        private void clearUserInfo() {
            // Only the stored preferences are removed; the in-memory memberMail and memberPwd
            // fields keep their values for the login that follows.
            SPUtil.removes(AddInformationActivity.this, new String[]{"facebookLoginSuccess", "facebookId",
                    "memberMail", "memberPwd"});
        }

        /**
         * A "projectId" extra wins over the inherited projectId. Any fromPage other than the three
         * handled values starts no request and hides the loading dialog again.
         */
        private void requestLogin(final String fromPage, final String projectShopNumStr) {
            String projectIdStr;
            if (getIntent().getStringExtra("projectId") == null) {
                projectIdStr = projectId;
            } else {
                projectIdStr = getIntent().getStringExtra("projectId");
            }
            showDialog();
            // fromPage comes from optString or a literal, so it is never null here; a switch on a
            // null String would throw.
            switch (fromPage) {
                case "shoplogin":
                    shopLogin(fromPage, projectShopNumStr, projectIdStr);
                    break;
                case "facebook":
                    // Only a custom, non-summary app goes through the tab-bar request. Combination
                    // apps, summary apps and any other app type all use shopLogin.
                    if ("combination".equals(appType) && !getResources().getBoolean(R.bool.isSummaryApp)) {
                        shopLogin(fromPage, projectShopNumStr, projectIdStr);
                    } else if ("custom".equals(appType) && !getResources().getBoolean(R.bool.isSummaryApp)) {
                        requestTabBar(fromPage, projectShopNumStr, projectIdStr);
                    } else {
                        shopLogin(fromPage, projectShopNumStr, projectIdStr);
                    }
                    break;
                case "regist":
                    shopLogin(fromPage, projectShopNumStr, projectIdStr);
                    break;
                default:
                    hideDialog();
                    break;
            }
        }

        private void requestTabBar(final String fromPage, final String projectShopNumStr, final String projectIdStr) {
            // The request is built with the current memberMail and memberPwd fields, including a
            // mail that was just taken from the server response.
            tableBarRequest = new TableBarRequest(AddInformationActivity.this, projectShopNumStr, projectIdStr, memberMail, memberPwd, appType);
            tableBarRequest.requestInterface = new TableBarRequest.TableBarRequestInterface() {
                @Override
                public void onTableBarRequestSuccess() {
                    hideDialog();
                    SPUtil.put(mActivity, "facebookId", facebook_id);
                    SPUtil.put(AddInformationActivity.this, "projectId", projectIdStr);
                    Intent intent = new Intent(AddInformationActivity.this, TopActivity.class);
                    // NEW_TASK together with CLEAR_TASK drops the whole back stack, so TopActivity
                    // becomes the root and Back cannot return to the login screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                }

                @Override
                public void onTableBarRequestFailed() {
                    hideDialog();
                }

                @Override
                public void onTableBarRequestFailed(int statusCode, String responseString) {
                    hideDialog();
                    // This overload carries an HTTP status and shows the error page inside the web
                    // view; the overload without arguments only hides the dialog.
                    webView.showErrorPage(statusCode, responseString);
                }
            };
            tableBarRequest.requestTableBar();
        }

        private void shopLogin(final String fromPage, final String projectShopNumStr, final String projectIdStr) {
            loginRequest = new ShopLoginRequest(AddInformationActivity.this) {
                @Override
                public void onShopLoginSuccess() {
                    hideDialog();
                    // A combination app stores projectId on every success; the facebook case below
                    // stores it again for every app type.
                    if ("combination".equals(getString(R.string.appType))) {
                        SPUtil.put(AddInformationActivity.this, "projectId", projectIdStr);
                    }
                    if (getResources().getBoolean(R.bool.isSummaryApp)) {
                        // In a summary app, a child shop's number is saved only when it differs
                        // from the app's own number; SendLogService later sends this value as
                        // shopNum. An equal number leaves any earlier stored value in place.
                        if (!projectShopNumStr.equals(projectShopNum)) {
                            SPUtil.put(AddInformationActivity.this, "summarychildshopnum", projectShopNumStr);
                        }
                    }
                    switch (fromPage) {
                        case "shoplogin":
                            AppShopLogo.getInstance().recyleBitmap();
                            Intent topIntent = new Intent(AddInformationActivity.this, TopActivity.class);
                            topIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(topIntent);
                            AddInformationActivity.this.finish();
                            AddInformationActivity.this
                                    .overridePendingTransition(android.R.anim.slide_in_left,
                                            android.R.anim.slide_out_right);
                            break;
                        case "facebook":
                            SPUtil.put(mActivity, "facebookId", facebook_id);
                            SPUtil.put(AddInformationActivity.this, "projectId", projectIdStr);
                            Intent intent3 = new Intent(AddInformationActivity.this, TopActivity.class);
                            intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent3);
                            finish();
                            overridePendingTransition(android.R.anim.slide_in_left,
                                    android.R.anim.slide_out_right);
                            break;
                        case "regist":
                            // Registration continues to the shop list without clearing the task,
                            // so this screen is finished but earlier screens stay.
                            Intent intent4 = new Intent(AddInformationActivity.this, ShopListActivity.class);
                            startActivity(intent4);
                            finish();
                            overridePendingTransition(android.R.anim.slide_in_left,
                                    android.R.anim.slide_out_right);
                            break;
                        default:
                            break;
                    }

                }

                @Override
                public void onServerReturnHtml(String html) {
                    hideDialog();
                    // A new instance of this activity shows the returned HTML while the current
                    // one stays on the back stack. Only projectId, html and facebook_id travel
                    // with it.
                    Intent intent = new Intent(AddInformationActivity.this, AddInformationActivity.class);
                    intent.putExtra("projectId", projectIdStr);
                    intent.putExtra("html", html);
                    intent.putExtra("facebook_id", facebook_id);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                }

                @Override
                public void onShopLoginFailed(JSONObject result) {
                    hideDialog();
                    // Any login failure result shows the project-id error text, whatever the
                    // result object contains.
                    showErrorDialog(getString(R.string.input_projectid_error));
                }

                @Override
                public void onShopLoginServerError(int statusCode, String responseString) {
                    hideDialog();
                    // A 503 opens the server error dialog with the response body; any other status
                    // only shows a short network-error toast.
                    if (statusCode == AppConstants.SERVER_ERROR_503) {
                        DialogUtil.showServerErrDialog(AddInformationActivity.this, responseString);
                    } else {
                        String message = getString(R.string.net_error_message);
                        Toast.makeText(AddInformationActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // The arguments go in this order: projectId, shop number, app type, password, mail.
            loginRequest.shopLogin(projectIdStr, projectShopNumStr, appType, memberPwd, memberMail);
        }

        private void showErrorDialog(String message) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddInformationActivity.this);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            // Touching outside the dialog does not close it; only the positive button dismisses
            // it.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }

        /**
         * One dialog is reused. It is created on the first call and shown whenever it is hidden.
         */
        private void showDialog() {
            if (dialog == null) {
                dialog = DialogUtil.createLoadingDialog(mContext, "");
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

        private void hideDialog() {
            // This does nothing when no dialog has been created yet or it is already hidden, so
            // every callback can call it unconditionally.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

}
