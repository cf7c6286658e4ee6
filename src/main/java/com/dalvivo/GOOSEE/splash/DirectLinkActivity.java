/*
 * Routes an incoming deep link to the right start screen. For the "combination" app type it reads
 * the link's projectid query parameter. With an id it runs a shop login: success saves the id and
 * opens TopActivity, returned HTML opens AddInformationActivity, and any failure falls back to
 * SplashActivity. The "custom" app type goes straight to SplashActivity.
 */
package com.dalvivo.GOOSEE.splash;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.login.AddInformationActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.json.JSONObject;

/**
 * <h1> Direct Link Activity</h1>
 * DirectLinkActivity class provide the Direct link activity.
 */
public class DirectLinkActivity extends BaseActivity {
    private static final String TAG = "DirectLinkActivity";
    private ShopLoginRequest loginRequest;
    private Dialog loadingDialog;

    /**
     * <h1>onCreate</h1>
     *
     * @param savedInstanceState Bundle object
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directlink);

        // Any appType other than these two starts nothing, so this screen stays open on its
        // layout.
        if (TextUtils.equals(appType,"combination")){
            initData();
        }else if (TextUtils.equals(appType,"custom")){
            intentToLoginActivity();
        }
    }

    /**
     * <p>close the activity</p>
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * <p>get intent data</p>and log in to the linked project if it has a project id.
     */
    private void initData(){
        // getIntent data
        String directLinkData = getIntent().getDataString();

        // get deep link params
        Uri uri = Uri.parse(directLinkData);
        // A link ending in ?projectid=42 yields "42". A missing or empty parameter gives null or
        // "", and both take the splash route below.
        String directLinkProjectId = uri.getQueryParameter("projectid");
        LogUtil.i(TAG, "getIntent data: " + directLinkData);
        LogUtil.i(TAG, "directLinkProjectId : " + directLinkProjectId);

        if (!TextUtils.isEmpty(directLinkProjectId)){
            shopLogin(directLinkProjectId);
        }else {
            intentToLoginActivity();
        }
    }

    /**
     * <p>go to splash activity</p>
     */
    private void intentToLoginActivity(){
        Intent intent = new Intent();
        // NEW_TASK with CLEAR_TASK clears the current task, so the splash becomes its root and
        // Back cannot return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(this, SplashActivity.class);
        startActivity(intent);
        this.finish();
        // Called after finish() so that no exit animation plays between this screen and the
        // splash.
        overridePendingTransition(0, 0);
    }

    private void shopLogin(final String linkProjectId){
        loginRequest = new ShopLoginRequest(DirectLinkActivity.this) {
            @Override
            public void onShopLoginSuccess() {
                // The id is saved only on success, so a failed link leaves any stored project
                // untouched.
                SPUtil.put(DirectLinkActivity.this, "projectId", linkProjectId);
                Intent intent = new Intent(DirectLinkActivity.this, TopActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                DirectLinkActivity.this.finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

            }

            @Override
            public void onServerReturnHtml(String html) {
                Intent intent = new Intent(DirectLinkActivity.this, AddInformationActivity.class);
                // Hands the linked project id and the server's HTML to the next screen, which
                // needs both.
                intent.putExtra("projectId",linkProjectId);
                intent.putExtra("html", html);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                DirectLinkActivity.this.finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onShopLoginFailed(JSONObject errorObj) {
                // Both failure callbacks take the same fallback as a link without a project id.
                intentToLoginActivity();
            }

            @Override
            public void onShopLoginServerError(int statusCode, String message) {
                intentToLoginActivity();
            }
        };

        // Logs in with the link's project id instead of a stored one; the shop number, app type
        // and credentials are inherited fields.
        loginRequest.shopLogin(linkProjectId, projectShopNum, appType, memberPwd, memberMail);
    }
}
