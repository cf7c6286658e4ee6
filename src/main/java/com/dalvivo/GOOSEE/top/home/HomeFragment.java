package com.dalvivo.GOOSEE.top.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewFragment;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.JsonResponseHandler;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.top.SkipHelper;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.blog.BlogActivity;
import com.dalvivo.GOOSEE.top.blog.BlogFragment;
import com.dalvivo.GOOSEE.top.freepage.FreepageActivity;
import com.dalvivo.GOOSEE.top.freepage.FreepageFragment;
import com.dalvivo.GOOSEE.top.mylist.MyListActivity;
import com.dalvivo.GOOSEE.top.mylist.MylistFragment;
import com.dalvivo.GOOSEE.top.news.NewsActivity;
import com.dalvivo.GOOSEE.top.news.NewsFragment;
import com.dalvivo.GOOSEE.top.share.ShareActivity;
import com.dalvivo.GOOSEE.top.share.ShareFragment;
import com.dalvivo.GOOSEE.top.shopsearch.ShopSearchActivity;
import com.dalvivo.GOOSEE.top.shopsearch.ShopSearchFragment;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class HomeFragment extends WebViewFragment {

    private static final String TAG = HomeFragment.class.getSimpleName();
    private AppApplication appApplication;
    private String latitudeNum;
    private String longitudeNum;
    private String zoomNum;
    /**
     * Canonical class names of the fragments shown as tabs, taken from the application in
     * onActivityCreated; every list handler checks membership with contains(), so the handlers
     * rely on onActivityCreated having run.
     */
    private ArrayList<String> topFragmentsPage;

    @ViewInject(R.id.webView)
    private CustomWebView webView;
    /**
     * Kept across onCreateView calls, so the same view hierarchy, with the page already loaded in
     * its web view, is returned when the fragment's view is recreated.
     */
    private View rootView;

    /**
     * Shortcut button in the activity's action bar; it is assigned only when
     * initSummaryChialdMyListAdd's condition holds and stays null otherwise, which onStop checks.
     */
    private TextView mylistAdd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflation, injection and client setup happen only the first time; later calls skip them
        // and reuse rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            ViewUtil.inject(this, rootView);
            webView = (CustomWebView) rootView.findViewById(R.id.customWebView);
            // Attached once, so every link in the page passes through CustomWebViewClient's URL
            // routing below.
            webView.setWebViewClient(new CustomWebViewClient());
        }

        // A reused root view can still be attached to the container of an earlier view creation;
        // removing it first avoids the IllegalStateException Android throws when a view that
        // already has a parent is added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        appApplication = (AppApplication) mActivity.getApplication();
        topFragmentsPage = appApplication.topFragmentsPage;
    }

    @Override
    public void onStart() {
        // hand the web view to the base fragment
        setWebView(webView);

        // setWebView runs before this call, so the base fragment already holds the web view when
        // its own onStart runs.
        super.onStart();

        // Runs on every onStart, so returning to this fragment posts the top request again and
        // reloads the page.
        request();
        // child shop mylist add
        initSummaryChialdMyListAdd();

        // fill the caches of news, content and free pages
        SkipHelper.getCacheNewDetail(appApplication, mActivity, projectShopNum, projectId);
        SkipHelper.getCacheContent(appApplication, mActivity, projectId, projectShopNum);
        SkipHelper.getCacheFreepage(appApplication, mActivity, projectId, projectShopNum);

        // log send "3010"
        SendLogUtil.sendLog(mActivity, "3010", null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // mylist add no display
        if (mylistAdd != null && mylistAdd.isShown()) {
            // The shortcut is hidden whenever the fragment stops; on the next onStart,
            // initSummaryChialdMyListAdd shows it again only if its condition still holds.
            mylistAdd.setVisibility(View.GONE);
        }
    }

    private void request() {

        webView.showWebView();

        // The same five values build both the POST body and the address recorded as the web view's
        // current URL.
        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        params.put("appType", appType);
        params.put("memberMail", memberMail);
        params.put("projectId", projectId);
        params.put("uuid", uuid);

        // RequestParams.toString() joins the parameters as key=value pairs separated by &, giving
        // BASE_URL + "top?projectShopNum=...&appType=..."; the recorded address carries the
        // parameters even though the page is fetched by POST.
        String currentUrl = AppConstants.BASE_URL + "top?" + params.toString();
        webView.setCurrentUrl(currentUrl);

        // The response goes to a TextResponse bound to the web view; only the failure path is
        // extended here, to pick a dialog from the "msg" field.
        RestClient.post(mActivity, "top", params, new TextResponse(webView) {

            @Override
            public void onFailure(JSONObject info) {
                super.onFailure(info);
                // Only the msg values "noMember", "projectId" and "noShop" raise a dialog, and
                // only the no-member dialog is kept in the inherited dialog field; any other or
                // absent msg leaves just what super.onFailure does.
                String noMember = info.optString("msg");
                if (noMember.equals("noMember")) {
                    dialog = DialogUtil.showNoMemberDialog(mActivity);
                } else if (TextUtils.equals(noMember, "projectId")) {
                    DialogUtil.showNoProjectIdDialog(mActivity, getString(R.string.net_error_message));
                } else if (TextUtils.equals(noMember, "noShop")) {
                    DialogUtil.showNoShopDialog(mActivity, getString(R.string.no_shop));
                }
            }
        });
    }

    /**
     * news list click event
     *
     * @param url
     */
    private void setTopNewsListener(String url) {
        if (url.equals("calico:///top_news")) {
            Intent intent;
            // page is one of the top tabs
            if (topFragmentsPage.contains(NewsFragment.class.getCanonicalName())) {
                // check current activity is TopActivity
                if (mActivity instanceof TopActivity) {
                    ((TopActivity) mActivity).getFragmentTabHost().setCurrentTabByTag("top_news");
                    // Already on TopActivity: selecting the tab is enough, and returning here
                    // skips the activity start and the transition below.
                    return;
                } else {
                    intent = new Intent(mActivity, TopActivity.class);
                    // Outside TopActivity, NEW_TASK with CLEAR_TASK discards the current task and
                    // starts TopActivity as its only activity, with the tab tag "top_news" in the
                    // "currentTag" extra.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("currentTag", "top_news");
                }
            } else {// page has its own activity
                intent = new Intent(mActivity, NewsActivity.class);
            }
            startActivity(intent);
            // The fade is applied only on the two paths that start an activity.
            mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            // news detail
            SkipHelper.openNewsDetail(mActivity, url);
        }
    }

    /**
     * share list click event
     */
    private void setTopShareListener() {
        // Same three-way choice as the news list, with tag "top_share" and ShareActivity as the
        // standalone screen; it takes no URL, so every top_share link opens the list.
        Intent intent;
        // page is one of the top tabs
        if (topFragmentsPage.contains(ShareFragment.class.getCanonicalName())) {
            // check current activity is TopActivity
            if (mActivity instanceof TopActivity) {
                ((TopActivity) mActivity).getFragmentTabHost().setCurrentTabByTag("top_share");
                return;
            } else {
                intent = new Intent(mActivity, TopActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("currentTag", "top_share");
            }
        } else {// page has its own activity
            intent = new Intent(mActivity, ShareActivity.class);
        }
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * mylist click event
     */
    private void setTopMyListListener() {
        // Same routing with tag "top_mylist"; MyListActivity is opened when the my-list page is
        // not a tab.
        Intent intent;
        // page is one of the top tabs
        if (topFragmentsPage.contains(MylistFragment.class.getCanonicalName())) {
            // check current activity is TopActivity
            if (mActivity instanceof TopActivity) {
                ((TopActivity) mActivity).getFragmentTabHost().setCurrentTabByTag("top_mylist");
                return;
            } else {
                intent = new Intent(mActivity, TopActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("currentTag", "top_mylist");
            }
        } else {// page has its own activity
            intent = new Intent(mActivity, MyListActivity.class);
        }
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * free Content click event
     *
     * @param url
     */
    private void setTopFreepageListener(String url) {
        // As with news, only the exact URL opens the free page list; longer URLs with this prefix
        // go to SkipHelper.openFreepageDetail.
        if (url.equals("calico:///top_freepage")) {
            Intent intent;
            if (topFragmentsPage.contains(FreepageFragment.class.getCanonicalName())) {
                // check current activity is TopActivity
                if (mActivity instanceof TopActivity) {
                    ((TopActivity) mActivity).getFragmentTabHost().setCurrentTabByTag("top_freepage");
                    return;
                } else {
                    intent = new Intent(mActivity, TopActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("currentTag", "top_freepage");
                }
            } else {// page has its own activity
                intent = new Intent(mActivity, FreepageActivity.class);
            }
            startActivity(intent);
            mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            // free Content detail
            SkipHelper.openFreepageDetail(mActivity, url);
        }
    }

    /**
     * shop search click event
     */
    private void setTopShopSearchListener() {
        // Same routing with tag "top_search"; ShopSearchActivity is opened when shop search is not
        // a tab.
        Intent intent;
        // page is one of the top tabs
        if (topFragmentsPage.contains(ShopSearchFragment.class.getCanonicalName())) {
            // check current activity is TopActivity
            if (mActivity instanceof TopActivity) {
                ((TopActivity) mActivity).getFragmentTabHost().setCurrentTabByTag("top_search");
                return;
            } else {
                intent = new Intent(mActivity, TopActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("currentTag", "top_search");
            }
        } else {// page has its own activity
            intent = new Intent(mActivity, ShopSearchActivity.class);
        }
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * blog list click event
     */
    private void openBlogList() {
        // Same routing with tag "top_blog"; BlogActivity is opened when the blog is not a tab.
        Intent intent;
        // page is one of the top tabs
        if (topFragmentsPage.contains(BlogFragment.class.getCanonicalName())) {
            // check current activity is TopActivity
            if (mActivity instanceof TopActivity) {
                ((TopActivity) mActivity).getFragmentTabHost().setCurrentTabByTag("top_blog");
                return;
            } else {
                intent = new Intent(mActivity, TopActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("currentTag", "top_blog");
            }
        } else {// page has its own activity
            intent = new Intent(mActivity, BlogActivity.class);
        }
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * open the dialer with the number after "tel:"
     */
    private void opentelephone(String url) {
        String flag = ":";
        // Exactly two parts are needed. "tel:12345" splits into ["tel", "12345"] and dials. "tel:"
        // alone gives ["tel"], because split drops trailing empty strings, and a URL with a second
        // colon gives three parts. In both of those cases nothing happens and no log is sent.
        String[] telNum = url.split(flag);
        if (telNum.length == 2) {

            // log send "6010"
            SendLogUtil.sendLog(mActivity, "6010", null);

            String num = telNum[1];// phone Num
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call, so no call permission is used.
            Uri uri = Uri.parse("tel:" + num);
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(uri);
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                // With no dialer app installed, the exception is only printed and the user sees
                // nothing.
                e.printStackTrace();
            }
        }
    }

    /**
     * Fragment Activity action bar create child shop mylist shortcut button
     */
    public void initSummaryChialdMyListAdd() {
        // Read with "" as the default, so a missing key counts as empty in the check below.
        final String summaryChildShopNum = (String) SPUtil.get(mActivity, "summarychildshopnum",
                "");
        // only in a summary app, for a child shop other than this app's own shop
        if ("custom".equals(appType) && getResources().getBoolean(R.bool
                .isSummaryApp) && !TextUtils.isEmpty(summaryChildShopNum) &&
                !getString(R.string.projectShopNum).equals(summaryChildShopNum) && !getString(R.string.projectShopNum).equals(projectShopNum)) {
            // All five checks must hold: the custom app type, the isSummaryApp flag, a stored
            // child shop number, and that number and the current projectShopNum both differing
            // from this app's R.string.projectShopNum. The button is then looked up in the action
            // bar's custom view.
            mylistAdd = (TextView) mActivity.getActionBar().getCustomView().findViewById(R.id.action_bar_mylist_add);
            mylistAdd.setVisibility(View.VISIBLE);
            // "1" in "inmylist" means the shop is already in the list, so the faved icon is shown
            // with no click handler; otherwise the add icon gets one.
            if (((String) SPUtil.get(mActivity, "inmylist", "")).equals("1")) {
                mylistAdd.setBackgroundResource(R.drawable.faved);
            } else {
                mylistAdd.setBackgroundResource(R.drawable.add_fav);
                mylistAdd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mylistAdd.setBackgroundResource(R.drawable.faved);
                        // On the first tap the icon turns to faved and the handler is removed, so
                        // repeated taps send only one request. If that request fails, "inmylist"
                        // stays unset and the next onStart shows the add icon again.
                        mylistAdd.setOnClickListener(null);
                        addChildShop(summaryChildShopNum);
                    }
                });
            }
        }
    }

    /**
     * mylist add
     *
     * @param projectShopNum
     */
    private void addChildShop(final String projectShopNum) {
        RequestParams params = new RequestParams();
        // The parameter shadows the field, so projectShopNum and branchProjectShopNum both carry
        // the child shop number, not this fragment's projectShopNum.
        params.put("projectShopNum", projectShopNum);
        params.put("appType", appType);
        params.put("memberMail", memberMail);
        params.put("memberPwd", memberPwd);
        params.put("branchProjectShopNum", projectShopNum);

        RestClient.post(mActivity, "summary/mylist/add", params, new JsonResponseHandler() {

            @Override
            public void onFailure(JSONObject info) {
                // This handles failures the server reports in its JSON. "fallen" means permission
                // denied. "added" means the shop is already listed and is stored as "1" like a
                // success, but sends no 6030 log. Any other msg counts as a failed add.
                LogUtil.i(TAG, info.toString());
                String msgStr = info.optString("msg");
                if (msgStr.equals("fallen")) {
                    Toast.makeText(mActivity, getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                } else if (msgStr.equals("added")) {
                    SPUtil.put(mActivity, "inmylist", "1");
                    Toast.makeText(mActivity, getString(R.string.shop_add_success), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mActivity, getString(R.string.shop_add_faild), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(JSONObject info) {
                LogUtil.i(TAG, "onSuccess");
                // Storing "1" makes the next initSummaryChialdMyListAdd show the faved icon with
                // no click handler.
                SPUtil.put(mActivity, "inmylist", "1");

                Toast.makeText(mActivity, getString(R.string.shop_add_success), Toast.LENGTH_LONG).show();
                // send "6030"
                sendAddListShopLog(projectShopNum);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The two overloads that take a status code cover request failures with either a
                // JSON or a text body; both show the failure toast after the base handling.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(mActivity, getString(R.string.shop_add_faild), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(mActivity, getString(R.string.shop_add_faild), Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * add mylist to log send "6030"
     *
     * @param projectShopNum
     */
    private void sendAddListShopLog(String projectShopNum) {
        String type = "6030";
        HashMap<String, String> elseInfo = new HashMap<>();
        // The shop number plus "=on" forms the "mylist" value; for example, shop "123" gives
        // "123=on".
        String shopStr = projectShopNum + "=on";
        elseInfo.put("mylist", shopStr);
        SendLogUtil.sendLog(mActivity, type, elseInfo);
    }

    private class CustomWebViewClient extends BaseWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i(TAG, "url : " + url);

            boolean result;
            // call function or skip
            // news
            if (url.startsWith("calico:///top_news")) {
                setTopNewsListener(url);
                result = true;

                // child shop list
            } else if (url.startsWith("calico:///top_shop")) {
                SkipHelper.openShopDetail(mActivity, url);
                result = true;

                // facebook detail
            } else if (url.startsWith("calico:///top_facebook")) {
                SkipHelper.openFacebookDetail(mActivity, url);
                result = true;

                // google map
            } else if (url.startsWith("calico:///top_map")) {
                SkipHelper.openGoogleMap(mActivity, url);
                result = true;

                // child shop info
            } else if (url.startsWith("calico:///shop")) {
                // Stores "top_home" under "fromtopshoppage" before handing the child shop login to
                // SkipHelper.
                SPUtil.put(mActivity, "fromtopshoppage", "top_home");
                SkipHelper.loginChildShop(mActivity, url, projectId, appType, memberPwd, memberMail);
                result = true;

                // free content
            } else if (url.startsWith("calico:///top_freecontent")) {
                SkipHelper.openFreeContent(mActivity, url);
                result = true;

                // blog detail
            } else if (url.startsWith("calico:///blog_details")) {
                SkipHelper.openBlogDetail(mActivity, url);
                result = true;

                // stamp card
            } else if (url.startsWith("calico:///top_stamp_card")) {
                SkipHelper.openStampDetail(mActivity, url);
                result = true;

                // blog list
            } else if (url.startsWith("calico:///top_blog")) {
                openBlogList();
                result = true;

                // share list
            } else if (url.startsWith("calico:///top_share")) {
                setTopShareListener();
                result = true;
            } else if (url.startsWith("calico:///top_mylist")) {
                // mylist
                setTopMyListListener();
                result = true;

                // free content list
            } else if (url.startsWith("calico:///top_freepage")) {
                setTopFreepageListener(url);
                result = true;

                // shop search
            } else if (url.startsWith("calico:///top_search")) {
                setTopShopSearchListener();
                result = true;

                // cocoar2 app
            } else if (url.startsWith("calico:///top_cocoar2")) {

                // log send "6050"
                SendLogUtil.sendLog(getActivity().getApplicationContext(), "6050", null);

                openApp(getActivity().getApplicationContext(), "cocoar2:///", "com.slab.sktar");
                result = true;
            } else if (url.startsWith("tel:")) {
                // open phone
                opentelephone(url);
                result = true;
            } else if (url.startsWith("mailto:")) {
                // open mail
                try {
                    // The mailto link goes to whatever app handles ACTION_VIEW for it; with none
                    // installed, an open_url_faild toast is shown instead.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    Uri data = Uri.parse(url);
                    intent.setData(data);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(mActivity, getString(R.string.open_url_faild), Toast.LENGTH_LONG).show();
                }

                result = true;
            } else {
                // Links matching no prefix, including ordinary web pages, get BaseWebViewClient's
                // handling.
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }


    }

}
