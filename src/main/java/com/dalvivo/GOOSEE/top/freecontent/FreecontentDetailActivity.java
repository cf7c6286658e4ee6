/*
 * Shows one free-content item. onCreate reads the content number from the intent, posts
 * "freecontent/<number>", and lets a TextResponse bound to the CustomWebView render the result,
 * showing a dialog on a server-reported failure. It also sends a view log with the number and,
 * when present, the previous screen. Implementing RefreshWebViewInt lets the web view re-run the
 * request. The WebViewClient routes app links, mailto: and tel: URLs to other handlers instead of
 * loading them.
 */
package com.dalvivo.GOOSEE.top.freecontent;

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
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.top.SkipHelper;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import java.util.HashMap;

import org.json.JSONObject;

public class FreecontentDetailActivity extends BaseActivity implements CustomWebView.RefreshWebViewInt {
    private static final String TAG = FreecontentDetailActivity.class.getSimpleName();

    private CustomWebView customWebView;

    private String freeContentNum;

    private String previous;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freepage_detail);
        initActionbar();
        initDrawerLayout();
        // initView must precede getFreepageDetail, which hands customWebView to the response.
        // getParameters must precede both the request and sendLog, which use freeContentNum.
        initView();
        getParameters();

        getFreepageDetail();

        sendLog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initSummaryChialdMyListAdd();
    }

    private void sendLog() {
        HashMap<String, String> elseInfo = new HashMap<String, String>();
        elseInfo.put("freecontentNum", freeContentNum);
        // previous is optional; an absent or empty extra leaves the key out of the log.
        if(!TextUtils.isEmpty(previous)) {
            elseInfo.put("previous", previous);
        }
        SendLogUtil.sendLog(this, "3100", elseInfo);
    }

    private void initView() {
        customWebView = (CustomWebView) findViewById(R.id.freepageDetail);
        customWebView.setWebViewClient(new CustomWebViewClient());
        customWebView.refreshWebViewInt = this;

        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.freecontent_page));

        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    private void getParameters() {
        freeContentNum = getIntent().getStringExtra("freecontentNum");
        previous = getIntent().getStringExtra("INTENT_FROM_PREVIOUS");
    }

    private void getFreepageDetail() {
        RequestParams requestParams = new RequestParams();
        RestClient.post(FreecontentDetailActivity.this, "freecontent/" + freeContentNum, requestParams, new TextResponse(customWebView) {
            @Override
            public void  onFailure(JSONObject jsonObject) {
                super.onFailure(jsonObject);
                // Any msg other than noMember, including an empty one, is shown as content not
                // found.
                String msg = jsonObject.optString("msg");
                if(TextUtils.equals(msg, "noMember")){
                    DialogUtil.showNoMemberDialog(FreecontentDetailActivity.this);
                }else {
                    DialogUtil.showContentNotFoundDialog(FreecontentDetailActivity.this, getString(R.string.content_not_found_msg));
                }
            }
        });
    }

    @Override
    public void refreshWebView() {
        getFreepageDetail();
    }

    @Override
    public void onBackPressed() {
        // Both system Back and the title bar back control just finish the activity.
        onBack();
    }

    private class CustomWebViewClient extends BaseWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result;
            LogUtil.i(TAG, "url : " + url);
            // openCalico reports whether it handled the URL as an app link; if so, the WebView
            // does not load it.
            boolean state = SkipHelper.openCalico(mActivity, url);
            if (state) {
                result = true;
                // Shop links also store this content number with projectId and projectShopNum
                // through setCacheContent.
                if (url.startsWith("calico:///shop")) {
                    SkipHelper.setCacheContent(appApplication, freeContentNum, projectId, projectShopNum);
                }
            } else if (url.startsWith("mailto:")) {
                result = true;
                try {
                    // If no app can handle the mail link, a toast is shown and the URL is still
                    // consumed.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(FreecontentDetailActivity.this, getString(R.string.open_url_faild), Toast.LENGTH_LONG).show();
                }
            } else if (url.startsWith("tel:")) {
                String flag = ":";
                // For example, "tel:0312345678" splits into ["tel", "0312345678"] and is rebuilt
                // as the same URI for the dialer. A URL with another colon, such as "tel:1:2",
                // gives three parts and is consumed without opening anything.
                String[] phoneString = url.split(flag);
                if (phoneString.length == 2) {
                    String secString = phoneString[1];
                    Uri uri = Uri.parse("tel:" + secString);
                    Intent intent;
                    try {
                        intent = new Intent();
                        // DIAL opens the dialer with the number filled in but does not place the
                        // call.
                        intent.setAction("android.intent.action.DIAL");
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    result = true;
                } else {
                    result = true;
                }
            } else {
                // Any other URL falls through to BaseWebViewClient's decision.
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }
    }
    private void onBack() {
        finish();
    }
}
