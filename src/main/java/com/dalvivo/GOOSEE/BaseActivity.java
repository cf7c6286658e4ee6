/*
 * Base screen for the app's activities. On creation it loads member credentials, the shop number,
 * share text and a persistent device id from shared preferences into protected fields, and it
 * registers itself in the application's activity list until it is destroyed. Subclasses call
 * initActionbar after setting their layout, may call initDrawerLayout, and then call
 * initSummaryChialdMyListAdd, which needs the custom action bar view. That button posts the shop
 * to the server's my-list endpoint and stores the result under the "inmylist" preference, which
 * later calls read.
 */
package com.dalvivo.GOOSEE;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.drawer.DrawerAdapter;
import com.dalvivo.GOOSEE.drawer.DrawerItemClickListener;
import com.dalvivo.GOOSEE.framework.net.JsonResponseHandler;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * actionbar基类
 */
public class BaseActivity extends FragmentActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    public Activity mActivity;
    public Context mContext;
    public DrawerLayout drawerLayout;
    public ListView menuDrawer;
    public DrawerAdapter menuDrawerAdapter;
    public ActionBar actionBar;
    public ImageView drawerSwitch, imageTitle;
    public TextView titleTV, backTV;
    public AppApplication appApplication;
    /**
     * Subclasses assign this dialog; onDestroy closes it if it is still showing.
     */
    protected AlertDialog dialog;

    /**
     * Filled by initData during onCreate, so subclasses can read these once super.onCreate has
     * returned.
     */
    protected String projectId;
    protected String projectShopNum;
    protected String memberMail;
    protected String memberPwd;
    protected String shareUrl;
    protected String facebookId;
    protected String appType;
    protected String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        // Runs before any subclass code that follows super.onCreate, so appType is already set
        // when initActionbar checks it.
        initData();
        appApplication = (AppApplication) getApplication();
        // Added here and removed in onDestroy, so the application's list holds each live screen.
        appApplication.activities.add(this);
    }

    /**
     * Needs a layout with drawer_layout and left_drawer already set through setContentView. It
     * also makes menuDrawerAdapter non-null, which turns on the refresh in onResume.
     */
    public void initDrawerLayout() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuDrawer = (ListView) findViewById(R.id.left_drawer);
        menuDrawerAdapter = new DrawerAdapter(this);
        menuDrawer.setAdapter(menuDrawerAdapter);
        menuDrawer.setOnItemClickListener(new DrawerItemClickListener(menuDrawer, drawerLayout, this));
        // Locked closed, so a swipe cannot open the drawer and only code can open it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.closeDrawers();
    }

    /**
     * Replaces the standard bar with action_bar_title stretched across it, then caches its image,
     * title, menu and back views for subclasses. Calls getActionBar, so the activity theme must
     * provide an action bar.
     */
    public void initActionbar() {
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View viewTitleBar = getLayoutInflater().inflate(R.layout.action_bar_title, null);
        actionBar = getActionBar();
        actionBar.setCustomView(viewTitleBar, lp);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        //设置title文字
        imageTitle = (ImageView) getActionBar().getCustomView().findViewById(R.id.cat_imageView);
        titleTV = (TextView) getActionBar().getCustomView().findViewById(R.id.action_bar_title_textView1);
        drawerSwitch = (ImageView) getActionBar().getCustomView().findViewById(R.id.action_bar_title_menu);
        // The menu toggle starts hidden in every app type.
        drawerSwitch.setVisibility(View.GONE);
        backTV = (TextView) getActionBar().getCustomView().findViewById(R.id.back_imageView);
        // In combination builds, every screen except the shop list gets a button that opens
        // ShopListActivity, so the shop list never offers a link to itself.
        if ("combination".equals(appType) && !(this instanceof ShopListActivity)) {
            TextView idList = (TextView) getActionBar().getCustomView().findViewById(R.id.action_bar_id_list);
            idList.setVisibility(View.VISIBLE);
            idList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ShopListActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            // In all other cases the delete icon is pinned to the right edge; -1 is
            // RelativeLayout.TRUE for addRule.
            ImageView removeIV = (ImageView) getActionBar().getCustomView().findViewById(R.id.delete_imageView);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) removeIV.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            removeIV.setLayoutParams(layoutParams);
        }
    }

    /**
     * Every value comes from shared preferences with an empty-string default. A stored summary
     * child shop number overrides the build's projectShopNum resource: a stored "A" makes
     * projectShopNum "A", and an empty value falls back to the resource.
     */
    private void initData() {
        facebookId = (String) SPUtil.get(this, "facebookId", "");
        appType = getString(R.string.appType);
        String summaryChildShopNum = (String) SPUtil.get(this, "summarychildshopnum", "");
        if (TextUtils.isEmpty(summaryChildShopNum)) {
            projectShopNum = getString(R.string.projectShopNum);
        } else {
            projectShopNum = summaryChildShopNum;
        }
        memberMail = String.valueOf(SPUtil.get(this, "memberMail", ""));
        memberPwd = String.valueOf(SPUtil.get(this, "memberPwd", ""));
        shareUrl = "" + SPUtil.get(this, "shareUrl", "");
        // projectId is empty for custom builds, read from preferences for combination builds, and
        // left null for any other appType. Combination builds also wrap the stored share URL in
        // fixed text around the project id.
        if ("custom".equals(appType)) {
            projectId = "";
        } else if ("combination".equals(appType)) {
            projectId = String.valueOf(SPUtil.get(this, "projectId", ""));
            shareUrl = SPUtil.get(this, "shareUrl", "") + " 店舗ID " + projectId + " で登録";
        }
        uuid = (String) SPUtil.get(this, "uuid", "");
        // The id is generated once and saved, so later launches reuse it, and so does
        // BaseFragment, which reads the same key.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SPUtil.put(this, "uuid", uuid);
        }
    }

    /**
     * 检查网络是否可用
     *
     * @return
     */
    protected boolean isAvailableNet() {
        // Shows the offline error dialog itself, so a caller only has to stop when the result is
        // false.
        boolean isAvailable = true;
        if (!NetUtil.isConnected(this)) {// 是否连网
            DialogUtil.showErrorDialog(this, getString(R.string.net_offline_message));
            isAvailable = false;
        }
        return isAvailable;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only screens that called initDrawerLayout have an adapter. The badge refreshes on every
        // resume, but the item list reloads only when a child shop number is stored.
        if (menuDrawerAdapter != null) {
            menuDrawerAdapter.setbadgeView();
            String childShopNum = (String) SPUtil.get(this, "summarychildshopnum", "");
            if (!TextUtils.isEmpty(childShopNum)) {
                menuDrawerAdapter.setDrawerLayoutDatas();
                menuDrawerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the right-hand drawer so the screen is not still open on it when the user comes
        // back.
        if (drawerLayout != null)
            drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the add in onCreate. The dialog is dismissed so its window does not outlive the
        // activity.
        appApplication.activities.remove(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows the my-list button only in custom builds flagged isSummaryApp, and only when a child
     * shop number is stored and neither it nor the projectShopNum field equals the build's own
     * shop number. The field was read in onCreate and the preference is read now, so both are
     * checked. Must run after initActionbar.
     */
    public void initSummaryChialdMyListAdd() {
        final String summaryChildShopNum = (String) SPUtil.get(this, "summarychildshopnum", "");
        if ("custom".equals(appType)
                && getResources().getBoolean(R.bool.isSummaryApp)
                && !TextUtils.isEmpty(summaryChildShopNum)
                && !getString(R.string.projectShopNum).equals(summaryChildShopNum)
                && !getString(R.string.projectShopNum).equals(projectShopNum)) {
            TextView viewById = (TextView) getActionBar().getCustomView().findViewById(R.id.action_bar_mylist_add);
            final TextView mylistAdd = viewById;
            mylistAdd.setVisibility(View.VISIBLE);
            // An "inmylist" value of "1" means the shop is already added, so the button shows the
            // faved state and gets no click listener.
            if (((String) SPUtil.get(this, "inmylist", "")).equals("1")) {
                mylistAdd.setBackgroundResource(R.drawable.faved);
            } else {
                mylistAdd.setBackgroundResource(R.drawable.add_fav);
                mylistAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon changes and the listener is cleared before the request, so
                        // repeated taps send only one request. The icon stays faved even if the
                        // request fails.
                        mylistAdd.setBackgroundResource(R.drawable.faved);
                        mylistAdd.setOnClickListener(null);
                        addChildShop(summaryChildShopNum);
                    }
                });
            }
        }
    }

    /**
     * Same as the overload above with one more condition: currentShopNum must equal
     * projectShopNum. It must not be null, because equals is called on it.
     */
    public void initSummaryChialdMyListAdd(String currentShopNum) {
        final String summaryChildShopNum = (String) SPUtil.get(this, "summarychildshopnum", "");
        if ("custom".equals(appType)
                && getResources().getBoolean(R.bool.isSummaryApp)
                && !TextUtils.isEmpty(summaryChildShopNum)
                && !getString(R.string.projectShopNum).equals(summaryChildShopNum)
                && !getString(R.string.projectShopNum).equals(projectShopNum)
                && currentShopNum.equals(projectShopNum)) {
            TextView viewById = (TextView) getActionBar().getCustomView().findViewById(R.id.action_bar_mylist_add);
            final TextView mylistAdd = viewById;
            mylistAdd.setVisibility(View.VISIBLE);
            if (((String) SPUtil.get(this, "inmylist", "")).equals("1")) {
                mylistAdd.setBackgroundResource(R.drawable.faved);
            } else {
                mylistAdd.setBackgroundResource(R.drawable.add_fav);
                mylistAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mylistAdd.setBackgroundResource(R.drawable.faved);
                        mylistAdd.setOnClickListener(null);
                        addChildShop(summaryChildShopNum);
                    }
                });
            }
        }
    }

    /**
     * The argument hides the field of the same name, so both projectShopNum and
     * branchProjectShopNum carry the child shop number passed in. The credentials come from the
     * fields set in initData.
     */
    private void addChildShop(String projectShopNum) {
        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        params.put("appType", appType);
        params.put("memberMail", memberMail);
        params.put("memberPwd", memberPwd);
        params.put("branchProjectShopNum", projectShopNum);
        RestClient.post(this, "summary/mylist/add", params, new JsonResponseHandler() {

            @Override
            public void onFailure(JSONObject info) {
                LogUtil.i(TAG, info.toString());
                String msgStr = info.optString("msg");
                if (msgStr.equals("fallen")) {
                    Toast.makeText(mContext, getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                } else if (msgStr.equals("added")) {
                    SPUtil.put(mContext, "inmylist", "1");
                    Toast.makeText(mContext, getString(R.string.shop_add_success), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, getString(R.string.shop_add_faild), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(JSONObject info) {
                LogUtil.i(TAG, "onSuccess");
                SPUtil.put(mContext, "inmylist", "1");
                Toast.makeText(mContext, getString(R.string.shop_add_success), Toast.LENGTH_LONG).show();
                sendAddListShopLog(projectShopNum);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, getString(R.string.shop_add_faild), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(mContext, getString(R.string.shop_add_faild), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends log type 6030 with a mylist entry made of the shop number plus "=on", so "123" becomes
     * "123=on".
     */
    private void sendAddListShopLog(String projectShopNum) {
        String type = "6030";
        HashMap<String, String> elseInfo = new HashMap<>();
        String shopStr = projectShopNum + "=on";
        elseInfo.put("mylist", shopStr);
        SendLogUtil.sendLog(this, type, elseInfo);
    }

}
