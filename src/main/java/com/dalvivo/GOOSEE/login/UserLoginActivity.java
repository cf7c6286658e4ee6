package com.dalvivo.GOOSEE.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.net.JsonResponseHandler;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.login.changepwd.ChangePWDActivity;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.SkipHelper;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Member login with e-mail and password; then the shop login, as after a login in
 * NewLoginActivity. Its link leads to the forgotten-password screen.
 */
public class UserLoginActivity extends BaseActivity {

    private EditText mailText;
    private EditText pwdText;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        initActionbar();
        mailText = (EditText) findViewById(R.id.et_login_mail);
        pwdText = (EditText) findViewById(R.id.et_login_pwd);
        errorText = (TextView) findViewById(R.id.tv_login_error);
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(R.string.user_login_title);
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_mail_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mail = mailText.getText().toString().trim();
                String pwd = pwdText.getText().toString();
                if (isAvailableNet()) {
                    if (TextUtils.isEmpty(mail) || TextUtils.isEmpty(pwd)) {
                        setErrorView(TextUtils.isEmpty(mail) ? mailText : pwdText);
                    } else {
                        login(mail, EncryptUtil.SHA1(EncryptUtil.SHA1(pwd)));
                    }
                }
            }
        });
        findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserLoginActivity.this, ChangePWDActivity.class));
            }
        });
    }

    private void setErrorView(EditText field) {
        field.setBackgroundResource(R.drawable.bg_edittext_error);
        errorText.setText(R.string.login_input_error);
        errorText.setVisibility(View.VISIBLE);
    }

    private void login(final String mail, final String pwd) {
        errorText.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.put("memberMail", mail);
        params.put("memberPwd", pwd);
        params.put("projectShopNum", projectShopNum);
        params.put("appType", appType);
        RestClient.post(this, "user/maillogin", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject info) {
                SPUtil.put(UserLoginActivity.this, "memberMail", mail);
                SPUtil.put(UserLoginActivity.this, "memberPwd", pwd);
                if (TextUtils.isEmpty(projectId)) {
                    startClearTask(new Intent(UserLoginActivity.this, ShopListActivity.class));
                } else {
                    shopLogin(mail, pwd);
                }
            }

            @Override
            public void onFailure(JSONObject info) {
                setErrorView(pwdText);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(UserLoginActivity.this, R.string.net_error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void shopLogin(String mail, String pwd) {
        new ShopLoginRequest(this) {
            @Override
            public void onShopLoginSuccess() {
                startClearTask(SkipHelper.setBackPage(mContext, new Intent(mContext, TopActivity.class)));
            }

            @Override
            public void onShopLoginFailed(JSONObject info) {
                DialogUtil.showErrorDialog(mContext, getString(R.string.input_projectid_error));
            }

            @Override
            public void onShopLoginServerError(int statusCode, String html) {
                if (statusCode == AppConstants.SERVER_ERROR_503) {
                    DialogUtil.showServerErrDialog(mContext, html);
                } else {
                    Toast.makeText(mContext, R.string.net_error_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onServerReturnHtml(String html) {
                Intent intent = new Intent(mContext, AddInformationActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("html", html);
                startActivity(intent);
            }
        }.shopLogin(projectId, projectShopNum, appType, pwd, mail);
    }

    private void startClearTask(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
