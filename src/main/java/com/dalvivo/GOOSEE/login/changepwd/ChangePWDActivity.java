/*
 * Lets a user ask for a password reset by email. A click on the button reads the address and posts
 * it, with the shop number from resources, to the "resetpwd" endpoint through RestClient. The
 * inner ChangePwdResponse handler turns the JSON reply into either a move to
 * ChangePWDSucceedActivity or an inline error. request stores the loading dialog in a field and
 * each handler callback dismisses it, so every callback relies on request having run first. mEmail
 * is captured at click time and read again on success to pass the address forward.
 */
package com.dalvivo.GOOSEE.login.changepwd;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ChangePWDActivity extends BaseActivity {
    private static final String TAG = "ChangePWDActivity";
    private EditText inputmemberMail;
    /**
     * Address read on the last click; the success callback forwards this value, so the next screen
     * shows exactly what was posted.
     */
    private String mEmail;
    private Button changePwd;
    private TextView errorText;
    /**
     * Loading dialog created anew for each request; every response callback dismisses it.
     */
    private Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);
        // Runs before initView, which changes the action-bar views backTV, titleTV and
        // drawerSwitch.
        initActionbar();
        initView();
        setOnClickListener();
    }

    private void initView() {
        inputmemberMail = (EditText) findViewById(R.id.et_inputmemberMail);
        changePwd = (Button) findViewById(R.id.ib_changpwd);
        errorText = (TextView) findViewById(R.id.tv_input_error);

        backTV.setVisibility(View.VISIBLE);
        titleTV.setText(R.string.changepwd_title);
        titleTV.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the switch's space in the layout, so the title doesn't
        // shift.
        drawerSwitch.setVisibility(View.INVISIBLE);

    }

    private void setOnClickListener() {
        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmail = inputmemberMail.getText().toString();
                // isAvailableNet comes from BaseActivity; without a network the click does nothing
                // in this method.
                if (isAvailableNet()) {
                    if (TextUtils.isEmpty(mEmail)) {
                        // An empty string never equals "facebookMember", so this shows the generic
                        // input error and no request is sent.
                        setErrorView("");
                    } else {
                        request(mEmail);
                    }
                }
            }
        });
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finishing so it doesn't stay up over the screen
                // that comes back.
                hideKeyboard();
                finish();
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }
        });
    }

    /**
     * 隐藏输入键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputmemberMail.getWindowToken(), 0);
    }

    private void request(String memberMail) {
        // Hides any error left by a previous attempt before the new request starts.
        errorText.setVisibility(View.INVISIBLE);
        dialog = DialogUtil.createLoadingDialog(this, null);
        dialog.show();
        ChangePwdResponse response = new ChangePwdResponse();
        RequestParams params = new RequestParams();
        params.put("memberMail", memberMail);
        params.put("projectShopNum", getString(R.string.projectShopNum));
        RestClient.post(this, "resetpwd", params, response);
    }

    /**
     * Every callback dismisses the loading dialog first, then chooses between the success screen,
     * the error text and the server-error dialog.
     */
    class ChangePwdResponse extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            dialog.dismiss();
            // A null body counts as a failed request and shows the generic error.
            if (response == null) {
                setErrorView("");
            } else {
                // Only a status of exactly "ok" succeeds; a missing status comes back from
                // optString as an empty string and falls to the error branch.
                String status = response.optString("status");
                if (TextUtils.equals(status, "ok")) {
                    Intent intent = new Intent(ChangePWDActivity.this, ChangePWDSucceedActivity.class);
                    intent.putExtra("email", mEmail);
                    startActivity(intent);
                    // Finishing removes this screen, so the success screen replaces it on the
                    // stack.
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                } else {
                    // If "info" is absent, getJSONObject throws and the generic error text is shown.
                    try {
                        JSONObject infoData = response.getJSONObject("info");
                        String errorMsg = infoData.optString("msg");
                        setErrorView(errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setErrorView("");
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            LogUtil.i(TAG, "statusCode : " + statusCode);
            dialog.dismiss();
            // A 503 shows the server-error dialog with the raw response text; any other failure
            // status shows the generic input error.
            if (statusCode == AppConstants.SERVER_ERROR_503) {
                DialogUtil.showServerErrDialog(ChangePWDActivity.this, responseString);
            } else {
                setErrorView("");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            LogUtil.i(TAG, "statusCode : " + statusCode);
            dialog.dismiss();
            if (statusCode == AppConstants.SERVER_ERROR_503) {
                DialogUtil.showServerErrDialog(ChangePWDActivity.this, errorResponse.toString());
            } else {
                setErrorView("");
            }
        }
    }

    /**
     * Only the message "facebookMember" gets its own text; every other message, including an empty
     * one, shows the generic reset error. The input box also switches to the error background.
     */
    private void setErrorView(String errorMsg) {
        if ("facebookMember".equals(errorMsg)) {
            errorText.setText(R.string.reset_pass_facebook_member);
        } else {
            errorText.setText(R.string.reset_pass_input_error_message);
        }
        inputmemberMail.setBackgroundResource(R.drawable.bg_edittext_error);
        errorText.setVisibility(View.VISIBLE);
    }
}
