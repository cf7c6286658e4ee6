/*
 * Shows the settings screen, switching between a logged-in panel and a guest panel with email,
 * registration and social sign-in entries. Google, Facebook and Twitter sign-ins each end in
 * requestFBLogin, which posts the provider account's id and email to the "facebooklogin" endpoint,
 * saves the returned member data in preferences and then continues to a shop login or shop-bar
 * request before opening TopActivity. Logout signs out of the social providers when a stored flag
 * shows a social login succeeded, posts to "logout", wipes preferences and restarts at
 * SplashActivity. The social SDK clients are built in onCreateView, and onActivityResult routes
 * their results back by request code.
 */
package com.dalvivo.GOOSEE.top.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalvivo.GOOSEE.BaseFragment;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.api.TableBarRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.bean.UserInfo;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.OnClick;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.AppUtil;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.MyUtils;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.login.AddInformationActivity;
import com.dalvivo.GOOSEE.login.NewLoginActivity;
import com.dalvivo.GOOSEE.login.UserLoginActivity;
import com.dalvivo.GOOSEE.splash.SplashActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 設定画面.
 */
public class SettingFragment extends BaseFragment {
    private static final String TAG = SettingFragment.class.getSimpleName();
    /**
     * Request code given to startActivityForResult in googleLogin and matched first in
     * onActivityResult.
     */
    private static int RC_GOOGLE_SIGN_IN = 10001;

    private static int RC_FACEBOOK_SIGN_IN = 10002;

    /**
     * The three login-type values are sent as the "LoginType" parameter and used as case labels in
     * requestFBLogin, which is possible because they are compile-time String constants.
     */
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";

    public static final String LOGIN_TYPE_GOOGLE = "gmail";

    public static final String LOGIN_TYPE_TWITTER = "twitter";

    /**
     * GoogleSignIn
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * {@link TwitterAuthClient} Twitter login
     */
    private TwitterAuthClient mTwitterAuthClient;

    /**
     * Single loading dialog, created lazily by showDialog and reused, so repeated showDialog calls
     * never stack several dialogs; hideDialog and onPause dismiss it.
     */
    private Dialog dialog;

    /**
     * FaceBook 情報
     */
    private static final String EMAIL = "email";
    /**
     * facebook
     */
    private static final String FIELDS = "fields";
    /**
     * facebook
     */
    private static final String NAME = "name";
    /**
     * facebook
     */
    private static final String BIRTHDAY = "birthday";
    /**
     * facebook
     */
    private static final String GENDER = "gender";
    /**
     * facebook
     */
    private static final String ID = "id";

    /**
     * Facebook SDK
     */
    CallbackManager callbackManager;

    /**
     * Facebook 用情報
     */
    private static final String REQUEST_FIELDS = TextUtils.join(",", new String[]{ID, NAME, EMAIL, GENDER, BIRTHDAY});

    @ViewInject(R.id.setting_userhelp)
    private TextView settingHelp;@ViewInject(R.id.setting_policy)
    private TextView settingPolicy;
    @ViewInject(R.id.setting_version)
    private TextView settingVersion;
    /**
     * initView keeps loginLayout and unLoginLayout mutually exclusive: exactly one of the two is
     * visible for the current login state.
     */
    @ViewInject(R.id.setting_login_layout)
    private LinearLayout loginLayout;
    @ViewInject(R.id.setting_login_out_layout)
    private LinearLayout loginOutLayout;
    @ViewInject(R.id.setting_unlogin_layout)
    private LinearLayout unLoginLayout;
    @ViewInject(R.id.setting_unlogin_register)
    private LinearLayout unLoginRegister;
    @ViewInject(R.id.setting_login_change_user_layout)
    private LinearLayout changeUserLayout;

    @ViewInject(R.id.setting_unlogin_email_login_layout)
    private LinearLayout email_login_layout;

    @ViewInject(R.id.setting_unlogin_facebook_layout)
    private LinearLayout facebook_login_layout;

    @ViewInject(R.id.setting_unlogin_google_layout)
    private LinearLayout google_login_layout;

    @ViewInject(R.id.setting_unlogin_twitter_layout)
    private LinearLayout twitter_login_layout;

    /**
     * Both arrow icons are tinted with the setting_item_flag color by setRightIcon on every
     * onStart.
     */
    @ViewInject(R.id.setting_right_icon1)
    ImageView setting_right_icon1;

    @ViewInject(R.id.setting_right_icon2)
    ImageView setting_right_icon2;

    /**
     * Cached inflated layout; once set, later onCreateView calls reuse it and skip inflation,
     * injection and SNS setup.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass result is ignored; this fragment always returns its own cached rootView.
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            // Inflated with no parent; the caller attaches the returned view to its container.
            rootView = inflater.inflate(R.layout.fragment_setting, null);
            ViewUtil.inject(this, rootView);

            // The arrow suffix is appended only inside this first-creation block, so reusing the
            // cached view does not add a second arrow.
            settingPolicy.setText(settingPolicy.getText() + " 》");
            settingHelp.setText(settingHelp.getText() + " 》");

            // SNS login init
            if (!MyUtils.isLogin(mActivity)) {

                // The SNS clients are built only here, and only when nobody is logged in at first
                // creation. The Facebook and Twitter entries are shown only when MyUtils reports
                // that OAuth provider as enabled; otherwise they are hidden and their clients are
                // never created.
                initGoogleLogin();

                if (MyUtils.isFacebookOauth()) {
                    initFaceBook();
                    facebook_login_layout.setVisibility(View.VISIBLE);
                } else {
                    facebook_login_layout.setVisibility(View.GONE);
                }

                if (MyUtils.isTwitterOauth()) {
                    initTwitter();
                    twitter_login_layout.setVisibility(View.VISIBLE);
                } else {
                    twitter_login_layout.setVisibility(View.GONE);
                }

            }
        }
        // A view may have only one parent; the cached rootView can still be attached to the
        // previous container, and adding it again would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing here rather than in onCreateView makes the panels reflect a login or logout
        // done in another activity when this fragment becomes visible again.
        initView();
    }

    private void initView() {
        String testStr = "";
        if ("dev".equals("aws")) {
            String registId = String.valueOf(SPUtil.get(mActivity, "registration_id", ""));
            testStr = "\n\nUUID:" + uuid + "\nTid:" + registId;
        }
        // The version label shows the resource text alone when the version code is empty;
        // otherwise it shows the text followed by the code, e.g. label + "12".
        String versionCode = AppUtil.getVersionCode(mActivity);
        if (TextUtils.isEmpty(versionCode)) {
            settingVersion.setText(getString(R.string.using_versionCode));
        } else {
            settingVersion.setText(getString(R.string.using_versionCode) + versionCode + testStr);
        }

        // Login state is read fresh on each call, so returning from UserLoginActivity swaps the
        // guest panel for the logged-in panel.
        if (MyUtils.isLogin(mActivity)) {
            unLoginLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            unLoginLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
        }
        setRightIcon();
    }

    private void setRightIcon() {
        // Reads the color resource once and applies the same tint to both icons.
        int setting_item_flag = getResources().getColor(R.color.setting_item_flag);
        setting_right_icon1.setColorFilter(setting_item_flag);
        setting_right_icon2.setColorFilter(setting_item_flag);
    }

    /**
     * メールログイン
     *
     * @param view view
     */
    @OnClick(R.id.setting_unlogin_email_login_layout)
    public void userLogin(View view) {

        // Opens the email login screen; the result is picked up by initView when this fragment
        // starts again.
        Intent intent = new Intent(mActivity, UserLoginActivity.class);
        startActivity(intent);
    }


    /**
     * 情報更新
     */
    @OnClick(R.id.setting_login_change_user_layout)
    public void userChangeInfo(View view) {
        // Opens VipSettingActivity for editing member information; only reachable from the
        // logged-in panel.
        Intent intent = new Intent(mActivity, VipSettingActivity.class);
        startActivity(intent);
    }

    /**
     * 新規登録
     */
    @OnClick(R.id.setting_unlogin_register)
    public void userRegister(View view) {
        Intent intent = new Intent(mActivity, NewLoginActivity.class);
        startActivity(intent);
    }

    /**
     * @param view view
     */
    @OnClick(R.id.setting_policy)
    public void displayPolicy(View view) {
        transactionView("privacy");
    }

    /**
     * @param view view
     */
    @OnClick(R.id.setting_userhelp)
    public void displayHelp(View view) {
        transactionView("instruction");
    }

    /**
     * The "contentType" extra selects which page HelpActivity displays: "privacy" from
     * displayPolicy or "instruction" from displayHelp.
     */
    private void transactionView(String contentType) {
        Intent intent = new Intent(mActivity, HelpActivity.class);
        intent.putExtra("contentType", contentType);
        startActivity(intent);
    }


    /**
     * ログアウト確認
     *
     * @param view view
     */
    @OnClick(R.id.setting_login_out_layout)
    public void loginOut(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage(R.string.logout_hint);

        // The dialog_yes label sits on the negative button and runs logout; the dialog_no label
        // sits on the positive button and only dismisses.
        builder.setNegativeButton(R.string.dialog_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                });

        builder.setPositiveButton(R.string.dialog_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        // Tapping outside does not close the dialog, so the user must choose one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * ログアウト
     */
    private void logout(){
        // requestFBLogin sets facebookLoginSuccess for all three providers, so this one flag gates
        // the Google, Facebook and Twitter sign-outs together.
        boolean fls = (boolean) SPUtil.get(mActivity, "facebookLoginSuccess", false);
        if (fls) {
            // Any exception from an SDK sign-out is logged and swallowed, so the local logout
            // below still runs.
            try {
                if (mGoogleApiClient != null && mGoogleApiClient.isConnecting()) {
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                }
                if (MyUtils.isFacebookOauth() && FacebookSdk.isInitialized()) {
                    LoginManager.getInstance().logOut();
                }

                if (MyUtils.isTwitterOauth()) {
                    TwitterCore.getInstance().getSessionManager().clearActiveSession();
                }
            } catch (Exception e) {
                LogUtil.d(e.getLocalizedMessage());
            }

        }
        // Must run before removesAllDatas, because logoutShop reads "summarychildshopnum" and
        // "projectId" from preferences; clearing first would send the fallbacks instead.
        logoutShop(true);

        SPUtil.removesAllDatas(mActivity);

        SPUtil.remove(mActivity, "SHOPLIST_SEARCHRESULT_PARAME_TYPE");
        SPUtil.remove(mActivity, "SHOPLIST_SEARCHRESULT_PARAME_SEARCH");
        SPUtil.remove(mActivity, "SHOPLIST_SEARCHRESULT_PARAME_ISSHOPLIST");

        // Finishing the current activity and starting SplashActivity restarts the app flow with
        // the cleared preferences.
        mActivity.finish();
        Intent intent = new Intent(mActivity, SplashActivity.class);
        startActivity(intent);

    }

  /**
     * log out
     */
    private void logoutShop(final boolean isShopLogout) {
        // Posts only when the inherited memberMail is non-empty; with an empty mail no request is
        // made at all.
        if (!TextUtils.isEmpty(memberMail)) {

            RequestParams params = new RequestParams();
            // Uses the stored child shop number, falling back to the projectShopNum string
            // resource when the stored value is empty.
            String summaryChildShopNum = (String) SPUtil.get(mActivity, "summarychildshopnum", "");
            if(TextUtils.isEmpty(summaryChildShopNum)){
                summaryChildShopNum = mActivity.getString(R.string.projectShopNum);
            }

            String projectId = "";
            String shopLogout = "";
            // requestType becomes "shoplogout" when the flag is true and an empty string
            // otherwise; logout always passes true.
            if (isShopLogout) {
                shopLogout = "shoplogout";
            }

            // "custom" sends an empty projectId, "combination" sends the stored projectId, and any
            // other appType keeps the empty default.
            if ("custom".equals(appType)) { //单店
                projectId = "";

            } else if ("combination".equals(appType)) { //提供汇总店
                projectId = String.valueOf(SPUtil.get(mActivity, "projectId", ""));

            }
            params.put("projectShopNum", summaryChildShopNum);        // 店舗番号
            params.put("projectId", projectId);
            params.put("memberMail", memberMail);
            params.put("memberPwd", memberPwd);
            params.put("appType", appType);
            params.put("requestType", shopLogout);
            // The response only gets logged; logout continues immediately without waiting for it.
            ResponseHandler responseHandler = new ResponseHandler();
            RestClient.post(mActivity, "logout", params, responseHandler);
        }

    }

    /**
     * Handler for the logout post that only logs the status code and body or success; it changes
     * no state.
     */
    class ResponseHandler extends TextHttpResponseHandler {
        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            LogUtil.i(TAG, "onFailurei" + i + "s: " + s);
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            LogUtil.i(TAG, "onSuccess");

        }

    }

    /**
     * facebook相关
     */
    /**
     * facebook相关初始化
     */
    private void initFaceBook() {
        // This callbackManager only fires the callback below if onActivityResult forwards the
        // Facebook login result to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Shows the loading dialog while the Graph profile request runs;
                        // requestFBLogin later hides it.
                        showDialog();
                        AccessToken accessToken = loginResult.getAccessToken();
                        String userId = accessToken.getUserId();
                        facebookGetUserInfo();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                        e.printStackTrace();
                        // On error the current token is cleared and a fresh login is started
                        // asking only for the email permission.
                        AccessToken.setCurrentAccessToken(null);
                        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList(EMAIL));
                    }
                });
    }

    private void facebookGetUserInfo() {
        // Uses the SDK's current token; when it is null no profile request is made.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (null != accessToken) {
            final GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject user, GraphResponse response) {
                    LogUtil.i(TAG, "FaceBook user : " + user.toString());
                    // A profile without an email stops here with the emailEmpty alert, and no
                    // server login is attempted.
                    String facebookEmail = user.optString("email");
                    if (TextUtils.isEmpty(facebookEmail)) {
                        emailEmpty();
                    } else {
                        UserInfo userInfo = new UserInfo();
                        userInfo.id = user.optString("id");
                        userInfo.email = user.optString("email");
                        userInfo.memberSex = user.optString("gender");
                        userInfo.birthday = user.optString("birthday");
                        userInfo.loginType = LOGIN_TYPE_FACEBOOK;

                        requestFBLogin(userInfo);
                    }
                }
            });
            Bundle parameters = new Bundle();
            // Limits the Graph response to id, name, email, gender and birthday; name is fetched
            // but not copied into the UserInfo.
            parameters.putString(FIELDS, REQUEST_FIELDS);
            request.setParameters(parameters);
            // Runs asynchronously; the profile is handled in onCompleted above.
            GraphRequest.executeBatchAsync(request);
        }
    }

    /**
     * Set when a Facebook login starts so onActivityResult forwards the next unmatched result to
     * callbackManager; it is cleared on that forward.
     */
    private boolean isFacebookLoginRuning;

    @OnClick(R.id.setting_unlogin_facebook_layout)
    public void facebookLogin(View view){
        // Does nothing without network (isAvailableNet) or before the Facebook SDK is initialized.
        if (isAvailableNet()) {
            if (FacebookSdk.isInitialized()) {
                isFacebookLoginRuning = true;
                LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
            }
        }
    }

    /**
     * google相关
     */
    /**
     * google相关初始化
     */
    private void initGoogleLogin() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @OnClick(R.id.setting_unlogin_google_layout)
    public void googleLogin(View view){
        if (isAvailableNet()) {
            // The sign-in intent comes from the client built in initGoogleLogin; its result
            // returns with RC_GOOGLE_SIGN_IN.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
        }
    }

    private void googleLoginResult(GoogleSignInResult result){
        // A failed result shows the google_login_fail error; a successful one with a null account
        // does nothing.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                String googleEmail = acct.getEmail();
                if (TextUtils.isEmpty(googleEmail)) {
                    emailEmpty();
                } else {
                    UserInfo userInfo = new UserInfo();
                    // The Google account id becomes both the facebookId parameter and the password
                    // seed; sex and birthday are sent empty because they are not requested.
                    userInfo.id = acct.getId();
                    userInfo.email = googleEmail;
                    userInfo.memberSex = "";
                    userInfo.birthday = "";
                    userInfo.loginType = LOGIN_TYPE_GOOGLE;
                    requestFBLogin(userInfo);
                }
            }
        } else {
            DialogUtil.showErrorDialog(mActivity, getString(R.string.google_login_fail));
        }
    }

    /**
     * twitter相关
     */
    private void initTwitter() {
        // Created once and reused, so twitterLogin and getTwitterEmail share the same client.
        if (mTwitterAuthClient == null) {
            mTwitterAuthClient = new TwitterAuthClient();
        }
    }

    @OnClick(R.id.setting_unlogin_twitter_layout)
    public void twitterLogin(View view){
        // The loading dialog appears before authorization; showing it again on success has no
        // effect if it is still visible.
        showDialog();
        mTwitterAuthClient.authorize(mActivity, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                showDialog();
                // The session is read from the session manager's active session rather than from
                // the callback result.
                TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
                getTwitterEmail(session);
            }

            @Override
            public void failure(TwitterException exception) {
                LogUtil.d("robin","Login with TwitterHelper failure : " + exception);
            }
        });
    }

    private void getTwitterEmail(final TwitterSession session){
        // Asks Twitter for the account email; an empty email triggers emailEmpty instead of a
        // server login.
        mTwitterAuthClient.requestEmail(session, new com.twitter.sdk.android.core.Callback<String>() {
            @Override
            public void success(Result<String> result) {
                TwitterAuthToken authToken = session.getAuthToken();
                String token = authToken.token;
                String secret = authToken.secret;
                String twitterEmail = result.data;
                if (TextUtils.isEmpty(twitterEmail)) {
                    emailEmpty();
                } else {
                    UserInfo userInfo = new UserInfo();
                    // The numeric Twitter user id is converted to a String so it can serve as id
                    // and password seed like the other providers.
                    userInfo.id = String.valueOf(session.getUserId());
                    userInfo.email = twitterEmail;
                    userInfo.memberSex = "";
                    userInfo.birthday = "";
                    userInfo.loginType = LOGIN_TYPE_TWITTER;
                    requestFBLogin(userInfo);
                }
            }

            @Override
            public void failure(TwitterException exception) {
                LogUtil.d("robin","Login with TwitterHelper failure : " + exception);
            }
        });
    }

    private void emailEmpty(){
        // Shows the email_already_exists message; used by all three providers whenever the account
        // supplies no email.
        AlertDialog alertDialog = DialogUtil.showAlertDialog(mActivity, getString(R.string.email_already_exists));
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Google results are matched by RC_GOOGLE_SIGN_IN, Twitter results by request code 140
        // with Twitter OAuth enabled.
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            googleLoginResult(result);
        } else if (requestCode == 140 && MyUtils.isTwitterOauth()){
            if (mTwitterAuthClient != null) {
                mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
            }
        } else if (isFacebookLoginRuning && MyUtils.isFacebookOauth()) {
            isFacebookLoginRuning = false;
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
        // The superclass handler runs for every result, matched or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * facebook登录
     */
    private void requestFBLogin(final UserInfo user) {
        // 两次SHA-1
        final String pwd = EncryptUtil.SHA1(EncryptUtil.SHA1(user.id));
        RequestParams params = new RequestParams();
        // Uses the inherited projectShopNum, not the stored "summarychildshopnum" that logoutShop
        // sends.
        params.put("projectShopNum", projectShopNum);        // 店舗番号
        params.put("memberMail", user.email);
        params.put("appType", appType);

        params.put("memberSex", user.memberSex);
        // "facebookId" carries the provider id for Google and Twitter logins too.
        params.put("facebookId", user.id);
        // memberPwd is SHA-1 applied twice to the provider id, so the same account always sends
        // the same value; it is also stored as "memberPwd" on success.
        params.put("memberPwd", pwd);
        params.put("LoginType", user.loginType);
        params.put("memberBirthday", user.birthday);

        // TextResponse reports three outcomes here: a JSON error, a JSON success, or an HTML page
        // asking for more information.
        RestClient.post(mActivity, "facebooklogin", params, new TextResponse() {

            @Override
            public void onFailure(JSONObject info) {
                super.onFailure(info);
                LogUtil.e(TAG, info.toString());

                // On failure the stored facebookId is removed and the Facebook session logged out
                // whichever provider was used, then the loading dialog is hidden.
                SPUtil.remove(mActivity, "facebookId");
                LoginManager.getInstance().logOut();
                hideDialog();

                // msg "noMember" gets the dedicated no-member dialog; every other failure shows
                // the generic network error.
                if (info.optString("msg").equals("noMember")) {
                    DialogUtil.showNoMemberDialog(mActivity);
                } else {
                    DialogUtil.showErrorDialog(mActivity, getString(R.string.net_error_message));
                }
            }

            @Override
            public void onSuccess(JSONObject info) {
                super.onSuccess(info);
                hideDialog();

                String use_email = info.optString("use_email");
                // A non-empty use_email means the server rejected the address as a duplicate; the
                // alert names the user's email and nothing is stored.
                if (!TextUtils.isEmpty(use_email)) {
                    // facebook用户的email跟其他用户的email重复了
                    AlertDialog alertDialog = DialogUtil.showAlertDialog(mActivity, getString(R.string.email_repeat, user.email));
                    alertDialog.show();
                } else {
                    // facebook登录成功

                    String memberMail = info.optString("memberMail");
                    String menuinfo = info.optString("menuinfo");
                    String color = info.optString("color");
                    String shareUrl = info.optString("shareUrl");
                    int notRead = info.optInt("notRead");
                    String shopintro = info.optString("shopintro");
                    String shopsearch = info.optString("shopsearch");


                    // These preferences define the logged-in state: isLogin checks and logout's
                    // facebookLoginSuccess check both depend on values written here.
                    SPUtil.put(mActivity, "memberMail", memberMail);
                    SPUtil.put(mActivity, "menuinfo", menuinfo);
                    SPUtil.put(mActivity, "color", color);
                    SPUtil.put(mActivity, "shareUrl", shareUrl);
                    SPUtil.put(mActivity, "facebookId", user.id);
                    SPUtil.put(mActivity, "memberPwd", pwd);
                    SPUtil.put(mActivity, "facebookLoginSuccess", true);
                    SPUtil.put(mActivity, "PushBadgerNum", notRead);

                    // Records a per-provider code in the application object for later use
                    // elsewhere in the app.
                    switch (user.loginType){
                        case LOGIN_TYPE_GOOGLE:
                            ((AppApplication) mActivity.getApplication()).loginAppType = "1070";
                            break;
                        case LOGIN_TYPE_FACEBOOK:
                            ((AppApplication) mActivity.getApplication()).loginAppType = "1020";
                            break;
                        case LOGIN_TYPE_TWITTER:
                            ((AppApplication) mActivity.getApplication()).loginAppType = "1080";
                        default:
                            break;
                    }


                    // In a summary app, shopintro and shopsearch are saved only when
                    // projectShopNum equals the string resource; a single-shop app always saves
                    // them.
                    if (getResources().getBoolean(R.bool.isSummaryApp)) {
                        // 汇总店
                        if (getResources().getString(R.string.projectShopNum).equals(projectShopNum)) {
                            SPUtil.put(mActivity, "shopintro", shopintro);
                            SPUtil.put(mActivity, "shopsearch", shopsearch);
                        }
                    } else {
                        //单店铺
                        SPUtil.put(mActivity, "shopintro", shopintro);
                        SPUtil.put(mActivity, "shopsearch", shopsearch);
                    }
                    // combination in a non-summary app goes to shopLogin, custom in a non-summary
                    // app goes to shopMyappli, and a summary app or any other appType goes to
                    // shopLogin.
                    if ("combination".equals(appType) && !getResources().getBoolean(R.bool.isSummaryApp)) {
                        shopLogin(projectId, pwd, memberMail);
                    } else if ("custom".equals(appType) && !getResources().getBoolean(R.bool.isSummaryApp)) {
                        shopMyappli(projectShopNum,pwd,memberMail);
                    } else {
                        // 汇总店自动登录
                        shopLogin(projectId, pwd, memberMail);
                    }
                }

            }

            @Override
            public void loadHtml(String html) {
                // The HTML path stores the password and login flag, resets the badge count to 0
                // and opens AddInformationActivity with the page and provider id.
                SPUtil.put(mActivity, "memberPwd", pwd);
                SPUtil.put(mActivity, "facebookLoginSuccess", true);
                SPUtil.put(mActivity, "PushBadgerNum", 0);

                switch (user.loginType){
                    case LOGIN_TYPE_GOOGLE:
                        ((AppApplication) mActivity.getApplication()).loginAppType = "1070";
                        break;
                    case LOGIN_TYPE_FACEBOOK:
                        ((AppApplication) mActivity.getApplication()).loginAppType = "1020";
                        break;
                    case LOGIN_TYPE_TWITTER:
                        ((AppApplication) mActivity.getApplication()).loginAppType = "1080";
                    default:
                        break;
                }

                Intent intent = new Intent(mActivity, AddInformationActivity.class);
                intent.putExtra("html", html);
                intent.putExtra("facebook_id", user.id);
                startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
    }

    /**
     * 自动登录
     */
    ShopLoginRequest loginRequest;

    private void shopLogin(final String projectId, String memberPwd, String memberMail) {
        // Kept in the loginRequest field; each call replaces the previous request object.
        loginRequest = new ShopLoginRequest(mActivity) {
            @Override
            public void onShopLoginSuccess() {
                mActivity.finish();
                Intent intent = new Intent(mActivity, TopActivity.class);
                // NEW_TASK with CLEAR_TASK removes the existing activities, so Back from
                // TopActivity does not return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                mActivity.finish();

                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onServerReturnHtml(String html) {
                // An HTML reply means the server wants more member data, so AddInformationActivity
                // gets the page along with the projectId used.
                Intent intent = new Intent(mActivity, AddInformationActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("html", html);
                startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onShopLoginFailed(JSONObject info) {
                DialogUtil.showErrorDialog(mActivity, getString(R.string.input_projectid_error));
            }

            @Override
            public void onShopLoginServerError(int statusCode, String message) {
                // A 503 shows the server's message in a dialog; every other status shows a short
                // network-error toast.
                if (statusCode == AppConstants.SERVER_ERROR_503) {
                    DialogUtil.showServerErrDialog(mActivity, message);
                } else {
                    String messageStr = getString(R.string.net_error_message);
                    Toast.makeText(mActivity, messageStr, Toast.LENGTH_SHORT).show();
                }
            }
        };

        loginRequest.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail);

    }
/**
     * 自动登录 （自铺）
     */

    public void shopMyappli(String projectShopNum, String memberPwd, String memberMail) {
        // projectId here is the inherited field, since this method has no projectId parameter.
        TableBarRequest tableBarRequest = new TableBarRequest(mActivity, projectShopNum,projectId, memberMail, memberPwd, appType);
        tableBarRequest.requestInterface = new TableBarRequest.TableBarRequestInterface() {

            // Success and both failure callbacks all open TopActivity, so a failed shop-bar
            // request never blocks entry.
            @Override
            public void onTableBarRequestSuccess() {
                goTopActivity();
            }

            @Override
            public void onTableBarRequestFailed() {
                goTopActivity();
            }

            @Override
            public void onTableBarRequestFailed(int statusCode, String responseString) {
                goTopActivity();
            }

            private void goTopActivity() {
                Intent intent = new Intent(mActivity, TopActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        };

        tableBarRequest.requestTableBar();
    }

    /**
     * 显示加载框
     */
    private void showDialog() {
        // Created on first use; the isShowing check keeps a second call from showing the same
        // dialog twice.
        if (dialog == null) {
            dialog = DialogUtil.createLoadingDialog(mActivity, "");
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    private void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    @Override
    public void onPause() {
        // Dismissing here keeps the loading dialog from staying on screen after the fragment
        // leaves the foreground.
        super.onPause();
        hideDialog();
    }

}
