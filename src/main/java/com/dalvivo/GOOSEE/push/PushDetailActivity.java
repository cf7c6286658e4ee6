/*
 * Shows one push's store, date and message and, when the push names content, an open button that
 * starts NewsDetailActivity for it. onCreate reads the push from the intent and compares its
 * project_id with the projectId field. A push of another project is put into the application's
 * push cache, and a shop login for that project runs instead of showing it. That login ends in
 * TopActivity, AddInformationActivity or a toast. Showing an unread push marks it read on the
 * server, lowers the stored "PushBadgerNum" by one and posts a PushNumEvent so badge owners can
 * redraw.
 */
package com.dalvivo.GOOSEE.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.bean.PushListResponse;
import com.dalvivo.GOOSEE.bean.PushNumEvent;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.login.AddInformationActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * One push of the push list. A push of another shop than the one shown logs into that shop
 * first; its push tab then opens the push again.
 */
public class PushDetailActivity extends BaseActivity {

    private PushListResponse.Data push;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_detail);
        initActionbar();
        initDrawerLayout();
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(R.string.push_detail_title);
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Precondition: the caller must put the push under "INTENT_PUSHLISTDATA", because the next
        // line reads its fields without a null check.
        push = getIntent().getParcelableExtra("INTENT_PUSHLISTDATA");
        // An empty project_id counts as the current shop, so such a push is shown here. The cache
        // is filled before the login starts, and failed() empties it again if the login does not
        // succeed.
        if (!TextUtils.isEmpty(push.project_id) && !push.project_id.equals(projectId)) {
            appApplication.setPushCacheInfo(push);
            loginPushShop();
        } else {
            showPush();
        }
    }

    private void showPush() {
        ((TextView) findViewById(R.id.push_detail_store)).setText(push.store_name);
        ((TextView) findViewById(R.id.push_detail_date)).setText(push.push_publish_date);
        ((TextView) findViewById(R.id.push_detail_message)).setText(push.push_comment);
        // Only a read_flag of exactly "1" counts as read. Any other value, null included, marks
        // the push read and decrements the badge, for example 3 becomes 2.
        if (!"1".equals(push.read_flag)) {
            new PushStatus(this, push.num, push.project_shop_num).updateStatus();
            SPUtil.put(this, "PushBadgerNum", (Integer) SPUtil.get(this, "PushBadgerNum", 0) - 1);
            EventBus.getDefault().post(new PushNumEvent());
        }
        // The open button is made visible only when both content_type and content_num are
        // non-empty; otherwise it keeps its layout visibility.
        if (!TextUtils.isEmpty(push.content_type) && !TextUtils.isEmpty(push.content_num)) {
            View open = findViewById(R.id.push_detail_open);
            open.setVisibility(View.VISIBLE);
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The push's own shop number is the content's shop, and this screen's
                    // projectShopNum goes in as fromProjectShopNum.
                    Intent intent = NewsDetailActivity.getIntent(mContext, push.content_type, push.content_num,
                            "Push", push.project_id, push.project_shop_num, projectShopNum);
                    // Setting "INTENT_FROM_PUSHDETAIL" together with "push_status" makes
                    // NewsDetailActivity skip its own read marking, since showPush has already
                    // done it.
                    intent.putExtra("push_status", true);
                    intent.putExtra("pushNum", push.num);
                    intent.putExtra("INTENT_FROM_PUSHDETAIL", true);
                    startActivity(intent);
                }
            });
        }
    }

    private void loginPushShop() {
        new ShopLoginRequest(this) {
            @Override
            public void onShopLoginSuccess() {
                // The push's project is stored as the current projectId before TopActivity is
                // started. The cleared task then runs as that shop, opening on its "top_push" tab.
                SPUtil.put(mContext, "projectId", push.project_id);
                Intent intent = new Intent(mContext, TopActivity.class);
                intent.putExtra("currentTag", "top_push");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onShopLoginFailed(JSONObject info) {
                failed(R.string.no_shop);
            }

            @Override
            public void onShopLoginServerError(int statusCode, String html) {
                failed(R.string.net_error_message);
            }

            @Override
            public void onServerReturnHtml(String html) {
                // The server answered the login with an HTML page rather than a result;
                // AddInformationActivity shows that page together with the push's project id.
                Intent intent = new Intent(mContext, AddInformationActivity.class);
                intent.putExtra("projectId", push.project_id);
                intent.putExtra("html", html);
                startActivity(intent);
                finish();
            }
        }.shopLogin(push.project_id, projectShopNum, appType, memberPwd, memberMail);
    }

    /**
     * Used both for a refused login and for a server error. Clearing the push cache keeps this
     * push from being picked up later by another screen.
     */
    private void failed(int message) {
        appApplication.setPushCacheInfo(null);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
    }
}
