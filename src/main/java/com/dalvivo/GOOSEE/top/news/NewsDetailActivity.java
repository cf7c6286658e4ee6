/*
 * Loads one news item of a shop by posting to "notice/" plus contentNum, and the TextResponse is
 * bound to the CustomWebView. getIntent builds the expected extras; onCreate also reads the
 * optional "pushNum", "push_status" and "INTENT_FROM_PUSHDETAIL". The web view calls back into
 * refreshWebView through refreshWebViewInt. A "noMember" failure runs gotoLogin, which saves a
 * return type and a CacheNews through SkipHelper and replaces this screen with NewLoginActivity.
 */
package com.dalvivo.GOOSEE.top.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.bean.PushNumEvent;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.login.NewLoginActivity;
import com.dalvivo.GOOSEE.push.PushStatus;
import com.dalvivo.GOOSEE.top.SkipHelper;
import com.dalvivo.GOOSEE.top.news.bean.CacheNews;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;
import com.loopj.android.http.RequestParams;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * One news item (news, enquete or coupon) of a shop. Opened from a push, it marks the push read.
 * Content for members only leads to the member login, after which the content is opened again.
 */
public class NewsDetailActivity extends BaseActivity implements CustomWebView.RefreshWebViewInt {

    private CustomWebView webView;
    private String contentType;
    private String contentNum;
    private String previous;
    private String contentProjectId;
    private String contentShopNum;
    private String fromProjectShopNum;
    private String pushNum;

    /**
     * previous chooses the login return type in gotoLogin: "Push", "Top" and "ShopList" are
     * recognised, and anything else maps to the new type. pushNum is not set here; callers from a
     * push add it as a separate extra.
     */
    public static Intent getIntent(Context context, String contentType, String contentNum, String previous,
                                   String projectId, String projectShopNum, String fromProjectShopNum) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("contentType", contentType);
        intent.putExtra("contentNum", contentNum);
        intent.putExtra("INTENT_FROM_PREVIOUS", previous);
        intent.putExtra("projectId", projectId);
        intent.putExtra("projectShopNum", projectShopNum);
        intent.putExtra("fromProjectShopNum", fromProjectShopNum);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        initActionbar();
        initDrawerLayout();
        Intent intent = getIntent();
        contentType = intent.getStringExtra("contentType");
        contentNum = intent.getStringExtra("contentNum");
        previous = intent.getStringExtra("INTENT_FROM_PREVIOUS");
        contentProjectId = intent.getStringExtra("projectId");
        contentShopNum = intent.getStringExtra("projectShopNum");
        fromProjectShopNum = intent.getStringExtra("fromProjectShopNum");
        // Null unless the caller added "pushNum"; it is only used for the read marking and for
        // CacheNews.
        pushNum = intent.getStringExtra("pushNum");
        webView = (CustomWebView) findViewById(R.id.newsDetail);
        webView.setWebViewClient(new BaseWebViewClient());
        // Registering this activity lets the CustomWebView ask for the same item to be loaded
        // again through refreshWebView.
        webView.refreshWebViewInt = this;
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(R.string.news_detail_title);
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A detail opened from the push detail screen was marked read there.
        if (intent.getBooleanExtra("push_status", false) && !intent.getBooleanExtra("INTENT_FROM_PUSHDETAIL", false)) {
            // The push is marked with the content's shop number, the same value PushDetailActivity
            // passes as project_shop_num.
            new PushStatus(this, pushNum, contentShopNum).updateStatus();
            SPUtil.put(this, "PushBadgerNum", (Integer) SPUtil.get(this, "PushBadgerNum", 0) - 1);
            EventBus.getDefault().post(new PushNumEvent());
        }
        refreshWebView();
    }

    @Override
    public void refreshWebView() {
        // Every call sends the same fields from this screen and from BaseActivity, so a refresh
        // reloads the same item with the same member credentials.
        RequestParams params = new RequestParams();
        params.put("contentType", contentType);
        params.put("projectShopNum", contentShopNum);
        params.put("projectId", contentProjectId);
        params.put("memberMail", memberMail);
        params.put("memberPwd", memberPwd);
        params.put("appType", appType);
        params.put("uuid", uuid);
        RestClient.post(this, "notice/" + contentNum, params, new TextResponse(webView) {
            @Override
            public void onFailure(JSONObject info) {
                super.onFailure(info);
                // super.onFailure runs first. A "msg" of "noMember" leads to the login; any other
                // value, including a missing one, which optString returns as "", shows the
                // not-found dialog.
                if (TextUtils.equals(info.optString("msg"), "noMember")) {
                    gotoLogin();
                } else {
                    DialogUtil.showContentNotFoundDialog(NewsDetailActivity.this, getString(R.string.content_not_found_msg));
                }
            }
        });
    }

    /**
     * Keeps this content and where it was opened from, for the screen that the login returns to.
     */
    private void gotoLogin() {
        String type;
        // The literal-first equals is null-safe. For example, previous "Top" stores
        // "newstonewlogintype_home", and a null previous stores "newstonewlogintype_new".
        if ("Push".equals(previous)) {
            type = "newstonewlogintype_push";
        } else if ("Top".equals(previous)) {
            type = "newstonewlogintype_home";
        } else if ("ShopList".equals(previous)) {
            type = "newstonewlogintype_list";
        } else {
            type = "newstonewlogintype_new";
        }
        SPUtil.put(this, "newstonewlogintype", type);
        CacheNews news = new CacheNews(contentType, contentNum, previous, contentProjectId, contentShopNum,
                fromProjectShopNum, pushNum);
        // shopListStatus and push_status are copied from this screen's intent and are false when
        // absent. The last flag is true only when the screen was opened from "Top".
        SkipHelper.setCacheNewDetail(appApplication, news, getIntent().getBooleanExtra("shopListStatus", false),
                getIntent().getBooleanExtra("push_status", false), "Top".equals(previous));
        // This screen finishes so it is not left under the login; the cached news lets the return
        // path rebuild it.
        startActivity(new Intent(this, NewLoginActivity.class));
        finish();
    }
}
