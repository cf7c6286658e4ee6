/*
 * Shows one blog post in a CustomWebView. onCreate reads the post number, URL and referring screen
 * from the intent, wires the web view, posts to "blog/read" and sends log event "4090". The page
 * is loaded only from the success reply, whose "url" replaces the URL from the intent. The web
 * view calls refreshWebView to repeat that request. CustomWebViewClient loads the first link it
 * sees in place, sends later mailto: and tel: links to other apps, and passes the rest to
 * BaseWebViewClient.
 */
package com.dalvivo.GOOSEE.top.blog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import java.util.HashMap;

import org.json.JSONObject;

public class BlogDetailActivity extends BaseActivity implements CustomWebView.RefreshWebViewInt {

    private static final String TAG = BlogDetailActivity.class.getSimpleName();

    private CustomWebView customWebView;
    private String blogDetailNum;
    private String blogDetailUrl;
    private String previous;

    /**
     * Stays true until shouldOverrideUrlLoading sees its first URL. That URL is loaded in this
     * view whatever its scheme, and only later URLs go through the scheme checks.
     */
    private boolean isFrist = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_detail);
        initActionbar();
        initDrawerLayout();
        getParameters();
        initView();
        sendReaded();
        sendLog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initSummaryChialdMyListAdd();
    }

    /**
     * The URL is recorded on the CustomWebView before loading, the same pairing BlogFragment uses
     * with its request URL.
     */
    private void loadWebView(String url) {
        customWebView.setCurrentUrl(url);
        customWebView.loadUrl(url);
    }

    /**
     * The post number is always sent; "previous" is added only when non-empty, for example
     * "BlogList" when the post was opened from BlogFragment.
     */
    private void sendLog() {
        HashMap<String, String> elseInfo = new HashMap<>();
        elseInfo.put("freecontentNum", blogDetailNum);
        if (!TextUtils.isEmpty(previous)) {
            elseInfo.put("previous", previous);
        }
        SendLogUtil.sendLog(this, "4090", elseInfo);
    }


    /**
     * Setting refreshWebViewInt to this lets the web view call refreshWebView, which repeats the
     * read request instead of reloading a page.
     */
    private void initView() {
        customWebView = (CustomWebView) findViewById(R.id.blogDetail);
        customWebView.setWebViewClient(new CustomWebViewClient());
        customWebView.refreshWebViewInt = this;
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.blog_page_detail));
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    /**
     * These keys must match the extras BlogFragment.openBlogDetail puts; a missing extra leaves
     * its field null. The intent URL is never loaded directly, because sendReaded overwrites it on
     * success.
     */
    private void getParameters() {
        blogDetailNum = getIntent().getStringExtra("blog_detail_num");
        blogDetailUrl = getIntent().getStringExtra("blog_detail_url");
        previous = getIntent().getStringExtra("INTENT_FROM_PREVIOUS");
    }

    /**
     * The user is identified either by uuid, when memberMail is empty, or by memberMail with
     * memberPwd, never both. projectShopNum, appType, projectId and the member fields are
     * inherited. customWebView is handed to TextResponse, so initView must run first, as onCreate
     * arranges.
     */
    private void sendReaded() {
        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        params.put("appType", appType);
        params.put("contentType", "blog");
        params.put("contentNum", blogDetailNum);
        params.put("projectId", projectId);
        if (TextUtils.isEmpty(memberMail)) {
            params.put("uuid", uuid);
        } else {
            params.put("memberMail", memberMail);
            params.put("memberPwd", memberPwd);
        }
        RestClient.post(this, "blog/read", params, new TextResponse(customWebView) {
            @Override
            public void onSuccess(JSONObject info) {
                super.onSuccess(info);
                // optString returns "" when the reply has no "url" key, and that value is still
                // loaded.
                blogDetailUrl = info.optString("url");
                loadWebView(blogDetailUrl);
            }

            @Override
            public void onFailure(JSONObject info) {
                super.onFailure(info);
                info.optString("msg");
            }


        });
    }

    /**
     * Each refresh posts the read request again and reloads the page from the new reply.
     */
    @Override
    public void refreshWebView() {
        sendReaded();
    }

    /**
     * The system back key and the on-screen back control both go through onBack.
     */
    @Override
    public void onBackPressed() {
        onBack();
    }

    private void onBack() {
        finish();
    }

    private class CustomWebViewClient extends BaseWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;
            LogUtil.i(TAG, "url : " + url);
            if (isFrist) {
                view.loadUrl(url);
                isFrist = false;
            } else if (url.startsWith("mailto:")) {
                try {
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(BlogDetailActivity.this, getString(R.string.open_url_faild), Toast.LENGTH_LONG).show();
                }
            } else if (url.startsWith("tel:")) {
                // Splitting on ":" must give exactly two parts: "tel:0312345678" gives ["tel",
                // "0312345678"] and opens the dialer with the number filled in, without calling.
                // "tel:1:2" gives three parts, so nothing happens and true is still returned.
                String flag = ":";
                String[] s = url.split(flag);
                if (s.length == 2) {
                    String tels = s[1];
                    Uri phoneNumber = Uri.parse("tel:" + tels);
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(phoneNumber);
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }
    }
}
