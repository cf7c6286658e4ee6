/*
 * Handles taps on the navigation drawer's menu list and turns each row position into a screen
 * change, a logout or a server request. What a position means depends on the app variant read from
 * resources: the summary-app flag, or the "custom" or "combination" app type. Logging out and
 * switching shop both post a logout request before clearing stored data, so that the request can
 * still read the shop keys from SPUtil. The summary-app rows call the summary mylist endpoints and
 * keep the "inmylist" flag and the row's label in step with the server's reply.
 */
package com.dalvivo.GOOSEE.drawer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.TableBarRequest;
import com.dalvivo.GOOSEE.framework.net.JsonResponseHandler;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.login.ShopLoginActivity;
import com.dalvivo.GOOSEE.push.PushListActivity;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * A listener is tied to one activity, drawer and list. It reads the stored login values once, at
 * construction.
 */
public class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    private static final String TAG = "DrawerItemClickListener";

    private ListView menuDrawer;
    private DrawerLayout drawerLayout;
    private Activity activity;
    private Dialog loadingDialog;
    /**
     * Cached at construction, so a later change to "memberMail" in SPUtil is not seen until a new
     * listener is made. An empty value disables the push list and the logout request.
     */
    private String memberMail;
    private String memberPwd;
    private String appType;

    public DrawerItemClickListener(ListView menuDrawer, DrawerLayout drawerLayout, Activity activity) {
        this.menuDrawer = menuDrawer;
        this.drawerLayout = drawerLayout;
        this.activity = activity;

        memberMail = (String) SPUtil.get(activity, "memberMail", "");
        memberPwd = (String) SPUtil.get(activity, "memberPwd", "");
        appType = activity.getString(R.string.appType);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Row 0 is never handled in any variant. In the summary app, rows 1 and 2 do nothing
        // unless a child shop number is stored.
        if (activity.getResources().getBoolean(R.bool.isSummaryApp)) {
            String summarychildshopnum = (String) SPUtil.get(activity, "summarychildshopnum", "");
            if (!TextUtils.isEmpty(summarychildshopnum)) {
                if (position == 1) {
                    drawerLayout.closeDrawer(menuDrawer);
                    intentToTopShop();
                }
                if (position == 2) {
                    drawerLayout.closeDrawer(menuDrawer);
                    String inmylist = (String) SPUtil.get(activity, "inmylist", "");
                    TextView tv = (TextView) view.findViewById(R.id.tv_menutitle);
                    // "inmylist" is "1" when the child shop is already on the member's list and
                    // "0" when it is not. Any other value, including empty, makes the tap do
                    // nothing.
                    if (inmylist.equals("1")) {
                        deleteChildShop(tv);
                    } else if (inmylist.equals("0")) {
                        addChildShop(tv);
                    }
                }
            }
        } else if ("custom".equals(activity.getResources().getString(R.string.appType))) {
            // This branch does not close the drawer itself; intentToPushListActivity closes it
            // only when it actually navigates.
            if (position == 1) {
                intentToPushListActivity();
            }
            if (position == 2) {
                logout();
            }
        } else if ("combination".equals(activity.getResources().getString(R.string.appType))) {
            // Row 1 is ignored on the shop login screen, which avoids logging out into the same
            // screen.
            if (position == 1 && !(activity instanceof ShopLoginActivity)) {
                otherShopLogin();
            }
            if (position == 2) {
                intentShopList();
            }
        }

        // Rows 3 and 4 mean the same in the summary and combination variants. The summary flag is
        // checked first above, so a summary app reaches this block even when its appType is
        // "combination".
        if ("combination".equals(activity.getResources().getString(R.string.appType)) || activity.getResources().getBoolean(R.bool.isSummaryApp)) {
            if (position == 3) {
                intentToPushListActivity();
            }
            if (position == 4) {
                logout();
            }
        }
    }

    private void intentToPushListActivity() {
        // With no stored member mail, or when already on the push list, the tap is ignored and the
        // drawer stays open.
        if (TextUtils.isEmpty(memberMail) || activity instanceof PushListActivity) {
            return;
        }
        drawerLayout.closeDrawer(menuDrawer);
        Intent intent = new Intent(activity, PushListActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * The logout request is built before removesAllDatas runs, because logoutShop reads
     * "summarychildshopnum" and "projectId" from SPUtil and would send empty values afterwards.
     * The server's reply is only logged, so the local logout goes ahead whatever the outcome.
     */
    private void logout() {
        logoutShop(false);
        drawerLayout.closeDrawer(menuDrawer);
        AppShopLogo.getInstance().recyleBitmap();
        SPUtil.removesAllDatas(activity);
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
        Intent intent = new Intent(activity, TopActivity.class);
        // CLEAR_TASK removes the existing back stack, so Back cannot return to a screen that needs
        // a login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private void intentShopList() {
        if (!(activity instanceof ShopListActivity)) {
            drawerLayout.closeDrawer(menuDrawer);
            Intent intent = new Intent(activity, ShopListActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    /**
     * logoutShop(true) must run before deleteShopInfo, since it reads "projectId", which
     * deleteShopInfo then removes. Only the shop-related keys are cleared here, so the member
     * login is kept for the next shop.
     */
    private void otherShopLogin() {
        drawerLayout.closeDrawer(menuDrawer);
        logoutShop(true);
        deleteShopInfo();
        AppShopLogo.getInstance().recyleBitmap();
        Intent intent = new Intent(activity, ShopLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private void deleteShopInfo() {
        SPUtil.remove(activity, "shopname");
        SPUtil.remove(activity, "projectId");
        SPUtil.remove(activity, "logourl");
        SPUtil.remove(activity, "btnColor");
        SPUtil.remove(activity, "color");
    }

    /**
     * Sends nothing when no member mail is stored. The request is fire-and-forget, and its handler
     * only logs.
     */
    private void logoutShop(boolean isShopLogout) {
        if (!TextUtils.isEmpty(memberMail)) {
            RequestParams params = new RequestParams();

            String projectShopNum;
            String summarychildshopnum = (String) SPUtil.get(activity, "summarychildshopnum", "");
            // The stored child shop number takes priority. For example, with "summarychildshopnum"
            // empty, the resource value projectShopNum is sent instead.
            if (TextUtils.isEmpty(summarychildshopnum)) {
                projectShopNum = activity.getString(R.string.projectShopNum);
            } else {
                projectShopNum = summarychildshopnum;
            }
            String requestType = "";
            // A full logout sends an empty requestType. A shop switch sends "shoplogout".
            if (isShopLogout) {
                requestType = "shoplogout";
            }
            String projectId = "";
            // Only the combination variant sends a stored projectId; every other app type sends it
            // empty.
            if ("custom".equals(appType)) {
                projectId = "";
            } else if ("combination".equals(appType)) {
                projectId = String.valueOf(SPUtil.get(activity, "projectId", ""));
            }

            params.put("projectShopNum", projectShopNum);
            params.put("projectId", projectId);
            params.put("memberMail", memberMail);
            params.put("memberPwd", memberPwd);
            params.put("appType", appType);
            params.put("requestType", requestType);

            ResponseHandler responseHandler = new ResponseHandler();
            RestClient.post(activity, "logout", params, responseHandler);
        }
    }

    /**
     * Both callbacks only write to the log and change no UI or stored state.
     */
    class ResponseHandler extends TextHttpResponseHandler {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            LogUtil.i(TAG, "onFailurei" + statusCode + "s: " + responseString);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            LogUtil.i(TAG, "onSuccess");
        }
    }

    /**
     * The request uses the resource shop number and an empty second argument, not the stored child
     * shop number.
     */
    private void intentToTopShop(){
        showLoadingDialog();
        String projectShopNum = activity.getString(R.string.projectShopNum);
        TableBarRequest tableBarRequest = new TableBarRequest(activity,projectShopNum,"",memberMail,memberPwd,appType);
        tableBarRequest.requestTableBar();
        tableBarRequest.requestInterface = new TableBarRequest.TableBarRequestInterface() {
            @Override
            public void onTableBarRequestSuccess() {
                dismissLoadingDialog();
                // Removing these two keys makes later taps on summary rows 1 and 2 do nothing,
                // because onItemClick checks that "summarychildshopnum" is not empty.
                SPUtil.remove(activity, "summarychildshopnum");
                SPUtil.remove(activity, "inmylist");
                AppShopLogo.getInstance().recyleBitmap();
                Intent intent = new Intent(activity, TopActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onTableBarRequestFailed() {
                dismissLoadingDialog();
                Toast.makeText(activity,activity.getString(R.string.net_error_message), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onTableBarRequestFailed(int statusCode, String responseString) {
                dismissLoadingDialog();
                Toast.makeText(activity,activity.getString(R.string.net_error_message), Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Each call replaces the field with a new dialog, so dismissLoadingDialog only closes the most
     * recently created one.
     */
    private void showLoadingDialog() {
        loadingDialog = DialogUtil.createLoadingDialog(activity, "");
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The shop number itself is used as the parameter name with the value "on", alongside the
     * common fields from getRequestParams. For example, shop number 123 adds "123=on".
     */
    private void deleteChildShop(final TextView textView) {
        final String projectShopNum = (String) SPUtil.get(activity, "summarychildshopnum", "");
        RequestParams params = getRequestParams();
        params.put(projectShopNum, "on");

        RestClient.post(activity, "summary/mylist/delete", params, new JsonResponseHandler() {
            @Override
            public void onFailure(JSONObject info) {
                LogUtil.i(TAG, info.toString());
                Toast.makeText(activity, activity.getString(R.string.shop_delete_faild), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(JSONObject info) {
                LogUtil.i(TAG, "onSuccess");
                // On success, the row turns into an "add" entry and the flag is set to "0", so the
                // next tap on row 2 calls addChildShop.
                textView.setText(R.string.addchildshop);
                SPUtil.put(activity, "inmylist", "0");
                Toast.makeText(activity, activity.getString(R.string.shop_delete_success), Toast.LENGTH_LONG).show();
                sendDeleteOrAddShopLog(false, projectShopNum);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(activity, activity.getString(R.string.shop_delete_faild), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(activity, activity.getString(R.string.shop_delete_faild), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void addChildShop(final TextView textView) {
        final String projectShopNum = (String) SPUtil.get(activity, "summarychildshopnum", "");
        RequestParams params = getRequestParams();
        params.put("branchProjectShopNum", projectShopNum);

        RestClient.post(activity, "summary/mylist/add", params, new JsonResponseHandler() {
            @Override
            public void onFailure(JSONObject info) {
                LogUtil.i(TAG, info.toString());
                String msg_str = info.optString("msg");
                if (msg_str.equals("fallen")) {
                    Toast.makeText(activity, activity.getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                } else if (msg_str.equals("added")) {
                    textView.setText(R.string.deletechildshop);
                    SPUtil.put(activity, "inmylist", "1");
                    Toast.makeText(activity, activity.getString(R.string.shop_add_success), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.shop_add_faild), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(JSONObject info) {
                LogUtil.i(TAG, "onSuccess");
                textView.setText(R.string.deletechildshop);
                SPUtil.put(activity, "inmylist", "1");
                Toast.makeText(activity, activity.getString(R.string.shop_add_success), Toast.LENGTH_LONG).show();
                sendDeleteOrAddShopLog(true, projectShopNum);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(activity, activity.getString(R.string.shop_add_faild), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(activity, activity.getString(R.string.shop_add_faild), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Holds the fields shared by the add and delete mylist calls. The child shop number is read
     * again from SPUtil, so it reflects the value stored at call time.
     */
    private RequestParams getRequestParams() {
        String projectShopNum = (String) SPUtil.get(activity, "summarychildshopnum", "");

        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        params.put("appType", appType);
        params.put("memberMail", memberMail);
        params.put("memberPwd", memberPwd);
        return params;
    }

    /**
     * Adding and deleting each send a different log type code. The extra info repeats the delete
     * request's "number=on" form under the "mylist" key.
     */
    private void sendDeleteOrAddShopLog(boolean isAddShop, String projectShopNum) {
        String type;
        if (isAddShop) {
            type = "6030";
        } else {
            type = "6040";
        }
        HashMap<String, String> elseInfo = new HashMap<>();
        String shopStr = projectShopNum + "=on";
        elseInfo.put("mylist", shopStr);

        SendLogUtil.sendLog(activity, type, elseInfo);
    }
}
