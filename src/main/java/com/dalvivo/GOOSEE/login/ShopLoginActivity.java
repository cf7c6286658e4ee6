/*
 * Lets a user enter a shop either by typing its id or by scanning a QR code, then logs into that
 * shop and opens TopActivity. Both paths end in shopLogin: isRule checks a typed id, while scanned
 * text must parse to a last query pair of psid=<id>. Before the request is sent, loginShopType on
 * the application records which path was taken. The login panel is hidden while a request runs and
 * shown again by the failure callbacks and the error dialog. Back closes the drawer first;
 * otherwise a second press within two seconds finishes the screen.
 */
package com.dalvivo.GOOSEE.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.OnClick;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.StringUtil;
import com.dalvivo.GOOSEE.framework.utils.UrlUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.qrscan.CaptureActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 入店
 * 立即入店或者扫二维码入店
 */
public class ShopLoginActivity extends BaseActivity {

    private static final String TAG = ShopLoginActivity.class.getSimpleName();

    @ViewInject(R.id.union_loginBtn)
    private Button loginBtn;

    @ViewInject(R.id.union_QrBtn)
    private Button qrBtn;

    @ViewInject(R.id.shop_id_Text)
    private EditText editText;

    @ViewInject(R.id.login_panel)
    private LinearLayout shopLoginPanel;

    /**
     * Request code for CaptureActivity, matched in onActivityResult.
     */
    public static final int SCAN_CODE = 1;

    /**
     * Set in onCreate after view setup; qrBtn and loginBtn write loginShopType through it.
     */
    private AppApplication appApplication;
    /**
     * Last login request built; onDestroy uses it to dismiss its loading dialog.
     */
    ShopLoginRequest loginRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_login_layout);
        ViewUtil.inject(this);
        initActionbar();
        initDrawerLayout();
        setTittle();
        appApplication = (AppApplication) getApplication();
    }

    /**
     * 标题设置
     */
    private void setTittle() {
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.shopLogin_title));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SCAN_CODE:
                if (resultCode == RESULT_OK) {
                    // updateUI flips the panel's visibility rather than setting it, and shopLogin
                    // flips it once more.
                    updateUI();
                    String QRstring = data.getStringExtra("scan_result");
                    Map<String, String> result = UrlUtil.URLRequest(QRstring);
                    LogUtil.i(TAG, result.toString());
                    String projectId = null;
                    String key = null;
                    // Only the last entry the map yields survives the loop. A code is accepted
                    // only when that entry is psid with a non-empty value, e.g. "...?psid=abc123"
                    // gives key psid and projectId abc123.
                    for (Map.Entry<String, String> entry : result.entrySet()) {
                        key = entry.getKey();
                        projectId = entry.getValue();
                    }
                    if (TextUtils.isEmpty(projectId) || TextUtils.isEmpty(key) || !TextUtils.equals(key, "psid")) {
                        showErrorDialog(getString(R.string.qr_error_message));
                        return;
                    }
                    // This exact id is rejected with its own message rather than the generic QR
                    // error.
                    if (TextUtils.equals(projectId, "00000000")) {
                        showErrorDialog(getString(R.string.qr_error_app_exist));
                        return;
                    }
                    // Connectivity is checked only after parsing, so a bad code reports the QR
                    // error even when offline.
                    boolean isConnected = NetUtil.isConnected(this);
                    if (isConnected) {
                        shopLogin(projectId);
                    } else {
                        showErrorDialog(getString(R.string.net_offline_message));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both the Yes button and cancel make the login panel visible again, so the user can retry
     * after any error.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int arg1) {
                shopLoginPanel.setVisibility(View.VISIBLE);
                dialogInterface.dismiss();
            }
        });
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                shopLoginPanel.setVisibility(View.VISIBLE);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Touches outside the dialog do not close it, so the panel is restored through the button
        // or, when Back closes the dialog, through the cancel listener.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 点击扫二维码入店
     */
    @OnClick(R.id.union_QrBtn)
    private void qrBtn(View view) {
        // Marks the scan path before the camera opens; the result comes back to onActivityResult
        // with SCAN_CODE.
        appApplication.loginShopType = "2020";
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        startActivityForResult(openCameraIntent, SCAN_CODE);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * 店舗號碼簡易條件判斷
     */
    private boolean isRule(String projectId) {
        // Shows one alert for an empty id and another for an id StringUtil rejects, and returns
        // false in both cases.
        boolean check = false;
        if (TextUtils.isEmpty(projectId)) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.input_message_empty)).setPositiveButton(getString(R.string.dialog_yes), null).show();
        } else {
            // StringUtil.isRule is true for a valid id. This method returns true only for a
            // non-empty id that StringUtil accepts.
            boolean f = !StringUtil.isRule(projectId);
            if (f) {
                new AlertDialog.Builder(this).setMessage(getString(R.string.input_projectid_error)).setPositiveButton(getString(R.string.dialog_yes), null).show();
            } else {
                check = true;
            }
        }
        return check;
    }

    /**
     * 点击立即登录入店
     */
    @OnClick(R.id.union_loginBtn)
    private void loginBtn(View view) {
        // Does nothing at all when isAvailableNet is false.
        boolean isConnect = isAvailableNet();
        if (isConnect) {
            appApplication.loginShopType = "2010";
            // The typed id is trimmed and lower-cased with the default locale, e.g. " AbC12 "
            // becomes "abc12", and is stored in projectId before validation.
            projectId = editText.getText().toString().trim().toLowerCase(Locale.getDefault());
            boolean f = isRule(projectId);
            if (f) {
                shopLogin(projectId);
            }
        }
    }

    /**
     * Flips between VISIBLE and INVISIBLE; INVISIBLE keeps the panel's space in the layout.
     */
    private void updateUI() {
        if (shopLoginPanel.getVisibility() == View.VISIBLE) {
            shopLoginPanel.setVisibility(View.INVISIBLE);
        } else {
            shopLoginPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void shopLogin(final String projectId) {
        // Hides the panel when it is visible while the request runs; each failure callback below
        // sets it VISIBLE again.
        updateUI();
        loginRequest = new ShopLoginRequest(this) {
            @Override
            public void onShopLoginSuccess() {
                // The projectId parameter shadows the field, so the saved value is the id passed
                // in.
                SPUtil.put(ShopLoginActivity.this, "projectId", projectId);
                Intent intent = new Intent(ShopLoginActivity.this, TopActivity.class);
                // setFlags replaces any existing flags; NEW_TASK with CLEAR_TASK empties the back
                // stack so TopActivity becomes the root.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onServerReturnHtml(String html) {
                shopLoginPanel.setVisibility(View.VISIBLE);
                // This screen is not finished here, so coming back from AddInformationActivity
                // shows the restored panel.
                Intent intent = new Intent(ShopLoginActivity.this, AddInformationActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("html", html);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onShopLoginFailed(JSONObject response) {
                shopLoginPanel.setVisibility(View.VISIBLE);
                // A rejected login is reported as a wrong shop id.
                showErrorDialog(getString(R.string.input_projectid_error));
            }

            @Override
            public void onShopLoginServerError(int statusCode, String html) {
                shopLoginPanel.setVisibility(View.VISIBLE);
                if (statusCode == AppConstants.SERVER_ERROR_503) {
                    DialogUtil.showServerErrDialog(ShopLoginActivity.this, html);
                } else {
                    String message = getString(R.string.net_error_message);
                    Toast.makeText(ShopLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        };
        //店舗登録
        loginRequest.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no login was ever attempted on this screen.
        if (loginRequest != null) {
            loginRequest.dismissLoadingDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // An open menu drawer consumes Back before the exit check runs.
        boolean drawOpen = drawerLayout.isDrawerOpen(menuDrawer);
        if (drawOpen) {
            drawerLayout.closeDrawers();//关闭抽屉
        } else {
            doubleClickExitApp();
        }
    }

    /**
     * Time of the last Back press that showed the exit toast; 0 until the first press.
     */
    private long lastClickTime = 0;

    private void doubleClickExitApp() {
        long currentTime = System.currentTimeMillis();
        long time = currentTime - lastClickTime;
        // Exits only on a press 1 to 1999 ms after the previous toast: presses at 10000 and 11500
        // finish, while presses at 10000 and 12500 show the toast again and restart the window.
        // The first press compares against 0, so it always shows the toast.
        if (0 < time && time < 2000) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
            lastClickTime = currentTime;
        }
    }
}
