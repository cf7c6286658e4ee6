package com.dalvivo.GOOSEE.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.api.TableBarRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.SkipHelper;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.json.JSONObject;

/**
 * web加载
 */
public class NewLoginActivity extends BaseActivity {

    private static final String TAG = NewLoginActivity.class.getSimpleName();

    /**
     * Loading dialog that showDialog creates on first use; it stays null until the first form
     * post.
     */
    private Dialog dialog;
    private ShopLoginRequest shopLoginRequest;


    @ViewInject(R.id.newloginView)
    private CustomWebView webView;

    /**
     * Holds the shop login request most recently built by shopLogin; each call replaces it.
     */
    private ShopLoginRequest loginRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_login_layout);
        ViewUtil.inject(this);
        initActionbar();
        initView();
        requestPage();
        ((AppApplication) getApplication()).loginAppType = "1010";
    }

    private void initView() {
        // The custom client sends link taps through shouldOverrideUrlLoading below instead of
        // letting the view navigate by itself.
        webView.setWebViewClient(new CustomWebViewClient());

        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.newlogin));
        drawerSwitch.setVisibility(View.INVISIBLE);
        backTV.setVisibility(View.GONE);

        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The id list entry in the custom action bar clears cached data through SkipHelper first,
        // then opens the shop list on top of this screen.
        TextView idList = (TextView) getActionBar().getCustomView().findViewById(R.id.action_bar_id_list);
        idList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkipHelper.clearCacheNew(appApplication, mContext);
                Intent intent = new Intent(mContext, ShopListActivity.class);
                startActivity(intent);
            }
        });
    }

    private class CustomWebViewClient extends BaseWebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A 503 gets the view's own error page; every other error code falls back to the base
            // client's handling.
            if (errorCode == AppConstants.SERVER_ERROR_503) {
                webView.showErrorPage(errorCode, description);
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i(TAG, "url :" + url);
            // With no network the tap is swallowed: nothing loads, yet true is still returned, so
            // the WebView does not navigate either.
            boolean isConnect = isAvailableNet();
            if (isConnect) {
                if (url.startsWith("calico:///")) {
                    if (url.startsWith("calico:///top_setting")) {
                        onBackPressed();
                    } else {
                        //会员登录
                        registLoginForm(url);
                    }

                } else if (url.startsWith("http")) {
                    // http and https links are loaded again inside the same view; other schemes go
                    // to the base client.
                    webView.loadUrl(url);
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
            return true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        webView.onStart();
    }

    /**
     * 加载web页面
     */
    private void requestPage() {
        RequestParams params = new RequestParams();
        params.put("projectShopNum", getString(R.string.projectShopNum));

        // The GET-style form of the same request is recorded on the view before the POST, e.g.
        // BASE_URL + "user/index?projectShopNum=<value>".
        String currentUrl = AppConstants.BASE_URL + "user/index?" + params.toString();
        webView.setCurrentUrl(currentUrl);

        // TextResponse renders the returned HTML into webView; these overrides only add logging of
        // the failure status.
        RestClient.post(this, "user/index", params, new TextResponse(webView) {

            @Override
            public void loadHtml(String html) {
                super.loadHtml(html);
            }

            @Override
            public void onFailure(int st, Throwable t, String html) {
                super.onFailure(st, t, html);
                LogUtil.i(TAG, "st ::" + st);
            }
        });
    }

    /**
     * 注册登录相关
     *
     * @param url
     */
    private void registLoginForm(String url) {
        showDialog();
        String substring = url.substring(10);
        RequestParams requestParams = new RequestParams();
        requestParams.put("projectShopNum", getString(R.string.projectShopNum));

        // memberNum is always sent, with an empty value.
        requestParams.put("memberNum", "");

        // Sample builds add from_sample=1 to the form.
        if (getResources().getBoolean(R.bool.isSampleAppli)) {
            requestParams.put("from_sample", "1");
        }

        // Params are joined with "&", so the path is expected to carry a query already:
        // "user/login?a=1" gives "user/login?a=1&projectShopNum=...".
        String currentUrl = substring + ("&" + requestParams.toString());
        webView.setCurrentUrl(currentUrl);

        RestClient.webPost(this, substring, requestParams, new TextResponse(webView) {
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                super.onFailure(statusCode, error, content);
                hideDialog();
            }

            @Override
            public void loadHtml(String html) {
                super.loadHtml(html);
                hideDialog();
            }

            @Override
            public void onSuccess(JSONObject info) {
                super.onSuccess(info);
                // The dialog is hidden in each of the three callbacks, so it does not stay up
                // after the post ends, whatever the outcome.
                hideDialog();
                if ("custom".equals(appType)) {
                    ((AppApplication) getApplication()).loginShopType = "2040";
                }
                memberMail = info.optString("memberMail");
                memberPwd = info.optString("memberPwd");
                SPUtil.put(NewLoginActivity.this, "memberMail", memberMail);
                // The server sends the password Base64-encoded; it is decoded and hashed with
                // SHA-1 twice, and only that hash is stored and passed to the shop login calls.
                String password = EncryptUtil.SHA1(EncryptUtil.SHA1(EncryptUtil.getFromBase64(memberPwd)));
                SPUtil.put(NewLoginActivity.this, "memberPwd", password);
                // combination with no projectId goes to the shop list in a fresh task; combination
                // with a projectId, or custom with isSummaryApp, runs shopLogin; other custom apps
                // fetch the tab bar config. Any other appType leaves the user on this page.
                if (appType.equals("combination")) {
                    if (TextUtils.isEmpty(projectId)) {
                        Intent intent = new Intent(NewLoginActivity.this, ShopListActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    } else {
                        shopLogin(memberMail, password);
                    }
                } else if (appType.equals("custom")) {
                    if (getResources().getBoolean(R.bool.isSummaryApp)) {
                        shopLogin(memberMail, password);
                    } else {
                        shopLoginMyAppli(memberMail, password);
                    }
                }
            }
        });
    }

    /**
     * 显示进度
     */
    private void showDialog() {
        // Reuses one dialog per screen, created on the first call and shown when not visible.
        if (dialog == null) {
            dialog = DialogUtil.createLoadingDialog(mActivity, "");
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 隐藏进度
     */
    private void hideDialog() {
        // Does nothing when no dialog exists yet or it is already hidden, so every response
        // callback can call it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * 普通登录 TableBar配置
     *
     * @param memberMail
     * @param memberPwd
     */
    private void shopLoginMyAppli(String memberMail, String memberPwd) {

        TableBarRequest request = new TableBarRequest(
                this, projectShopNum, projectId, memberMail, memberPwd, appType);
        // All three callbacks lead to TopActivity, so a failed tab bar fetch does not block entry.
        request.requestInterface = new TableBarRequest.TableBarRequestInterface() {

            @Override
            public void onTableBarRequestSuccess() {
                intentToTopActivity();
            }

            @Override
            public void onTableBarRequestFailed() {
                //tableBar获取失败
                intentToTopActivity();
            }

            @Override
            public void onTableBarRequestFailed(int code, String html) {
                intentToTopActivity();
            }
        };

        request.requestTableBar();
    }

    /**
     * 跳到TopActivity界面
     */
    private void intentToTopActivity() {
        Intent intent = new Intent(this, TopActivity.class);
        intent = SkipHelper.setBackPage(mContext, intent);
        // NEW_TASK with CLEAR_TASK drops this activity and every earlier one, so Back from
        // TopActivity cannot return to the login page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * 店铺登录
     *
     * @param memberMail
     * @param memberPwd
     */
    private void shopLogin(String memberMail, String memberPwd) {
        // memberMail and memberPwd here are the method parameters, i.e. the stored mail and the
        // double-hashed password from registLoginForm.
        loginRequest = new ShopLoginRequest(this) {
            @Override
            public void onShopLoginSuccess() {
                if (appType.equals("combination")) {
                    // Only combination apps persist the projectId after a successful login.
                    SPUtil.put(NewLoginActivity.this, "projectId", projectId);
                }
                Intent intent = new Intent(NewLoginActivity.this, TopActivity.class);
                intent = SkipHelper.setBackPage(mContext, intent);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            // A rejected login is ignored here, and the user stays on the web page.
            @Override
            public void onShopLoginFailed(JSONObject response) {
            }

            @Override
            public void onServerReturnHtml(String html) {
                // An HTML reply is handed to AddInformationActivity together with the projectId;
                // unlike the success path, this screen is not finished, so Back returns here.
                Intent intent = new Intent(NewLoginActivity.this, AddInformationActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("html", html);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onShopLoginServerError(int statusCode, String html) {
                if (statusCode == AppConstants.SERVER_ERROR_503) {
                    DialogUtil.showServerErrDialog(NewLoginActivity.this, html);
                } else {
                    String message = getString(R.string.net_error_message);
                    Toast.makeText(NewLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        };
        //店舗登録
        loginRequest.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail);
    }
}
