package com.dalvivo.GOOSEE.top.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewActivity;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.json.JSONObject;

public class VipSettingActivity extends WebViewActivity {

    private static final String TAG = VipSettingActivity.class.getSimpleName();
    /**
     * Filled by ViewUtil.inject in onCreate and null until then, so initView has to run after the
     * inject call.
     */
    @ViewInject(R.id.more_thrid_layout_webView1)
    private CustomWebView webView;
    /**
     * True only between onResume and onPause. showDialog reads it, and showDialog is called from
     * an asynchronous network callback that may fire while the activity is paused.
     */
    private boolean isRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vipinfo_setting_layout);
        ViewUtil.inject(this);
        initActionbar();
        initDrawerLayout();
        initView();

    }

    @Override
    protected void onStart() {
        // The base class is handed this screen's WebView before its own onStart runs. showVipPage
        // then reloads the page on every start, including a return from VIPChangePWActivity.
        setWebView(webView);
        super.onStart();
        showVipPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
    }

    private void initView() {
        webView.setWebViewClient(new CustomWebViewClient());
        titleTV.setText(getString(R.string.user_info_change));
        titleTV.setVisibility(View.VISIBLE);
        backTV.setVisibility(View.VISIBLE);

        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipSettingActivity.this.finish();
            }
        });

    }


    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }


    private void showDialog() {
        // When paused, no dialog is shown at all, so an edit that succeeds in the background
        // stores the new mail but gives no confirmation.
        if (isRunning) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.vip_info_changed));
            builder.setNegativeButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    VipSettingActivity.this.finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            });

            AlertDialog alertDialog = builder.create();
            // The only way out of the dialog is its button, which both dismisses it and finishes
            // the activity.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    private class CustomWebViewClient extends BaseWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i(TAG, "url : " + url);
            // Reaching the final return true from this branch tells the WebView the link was
            // handled here and must not be loaded.
            if (url.startsWith("calico:///")) {
                //会員情報を変更する
                if (url.startsWith("calico:///setting_pwd")) {
                    Intent intent = new Intent(VipSettingActivity.this, VIPChangePWActivity.class);
                    intent.putExtra("VIP_PWD_CHANGE", url);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                } else {
                    String currentUrl = url.substring(10);
                    // A link whose scheme and host differ from BASE_URL is swallowed: true is
                    // returned and nothing is loaded or posted.
                    if (!isAppServerUrl(currentUrl)) {
                        return true;
                    }
                    RequestParams params = new RequestParams();

                    params.put("projectShopNum", getString(R.string.projectShopNum));
                    params.put("projectId",projectId);
                    params.put("memberMail",memberMail);
                    params.put("memberPwd",memberPwd);
                    params.put("appType",appType);
                    params.put("facebookId",facebookId);

                    String curUrl = currentUrl+ "user/edit?" +params.toString();
                    // The recorded URL shows the parameters as a query after user/edit, while the
                    // post below goes to currentUrl itself.
                    webView.setCurrentUrl(curUrl);
                    RestClient.webPost(VipSettingActivity.this, currentUrl, params, new TextResponse(webView) {

                        @Override
                        public void onFailure(JSONObject info) {
                            super.onFailure(info);
                            String msg = info.optString("msg");
                            // optString returns an empty string when msg is absent, so equals
                            // cannot throw. Messages other than noMember and noShop get only the
                            // base handling.
                            if (msg.equals("noMember")) {
                                dialog = DialogUtil.showNoMemberDialog(VipSettingActivity.this);
                            } else if (TextUtils.equals(msg, "noShop")) {
                                DialogUtil.showNoShopDialog(VipSettingActivity.this, getString(R.string.no_shop));
                            }
                        }

                        @Override
                        public void onSuccess(JSONObject info) {

                            super.onSuccess(info);
                            // If the response has no mail key, the empty string is stored and
                            // replaces the saved address.
                            String memberMail = info.optString("mail");
                            SPUtil.put(VipSettingActivity.this, "memberMail", memberMail);
                            showDialog();

                        }

                        @Override
                        public void loadHtml(String html) {
                            super.loadHtml(html);
                        }
                    });
                }
            } else if (url.startsWith("http")) {
                // Plain http and https links load normally in the WebView.
                return false;
            } else {
                // Any other scheme falls back to BaseWebViewClient.
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

    }

    private boolean isAppServerUrl(String target) {
        Uri base = Uri.parse(AppConstants.BASE_URL);
        Uri uri = Uri.parse(target);
        return base.getScheme() != null && uri.getScheme() != null
                && base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getEncodedAuthority() != null
                && base.getEncodedAuthority().equalsIgnoreCase(uri.getEncodedAuthority());
    }

    /**
     * Posts to the relative path user/edit. The recorded current URL prefixes BASE_URL to that
     * same path, with the parameters as a query.
     */
    private void showVipPage() {
        RequestParams params = new RequestParams();
        params.put("projectShopNum", getString(R.string.projectShopNum));
        params.put("projectId", projectId);
        params.put("memberMail", memberMail);
        params.put("memberPwd", memberPwd);
        params.put("appType", appType);
        params.put("facebookId", facebookId);

        String currentUrl = AppConstants.BASE_URL + "user/edit?" + params.toString();
        webView.setCurrentUrl(currentUrl);
        RestClient.post(this, "user/edit", params, new TextResponse(webView) {

            @Override
            public void onFailure(JSONObject info) {
                // Failure handling matches the calico link handler. There is no onSuccess override
                // here, so a normal load writes no preference and shows no dialog.
                super.onFailure(info);
                String msg = info.optString("msg");
                if (msg.equals("noMember")) {
                    dialog = DialogUtil.showNoMemberDialog(VipSettingActivity.this);
                } else if (TextUtils.equals(msg, "noShop")) {
                    DialogUtil.showNoShopDialog(VipSettingActivity.this, getString(R.string.no_shop));
                }

            }

            @Override
            public void loadHtml(String html) {
                super.loadHtml(html);
            }
        });

    }
}
