package com.dalvivo.GOOSEE.top;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.framework.utils.AppUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.login.AddInformationActivity;
import com.dalvivo.GOOSEE.top.blog.BlogDetailActivity;
import com.dalvivo.GOOSEE.top.details.DetailActivity;
import com.dalvivo.GOOSEE.top.facebook.FacebookActivity;
import com.dalvivo.GOOSEE.top.freecontent.CacheContent;
import com.dalvivo.GOOSEE.top.freecontent.FreecontentDetailActivity;
import com.dalvivo.GOOSEE.top.freepage.CacheFreepage;
import com.dalvivo.GOOSEE.top.freepage.FreepageDetailActivity;
import com.dalvivo.GOOSEE.top.home.BrowserActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.dalvivo.GOOSEE.top.news.bean.CacheNews;
import com.dalvivo.GOOSEE.top.stamp.StampActivity;

import org.json.JSONObject;

public class SkipHelper {

    public static boolean openCalico(Activity activity, String url) {
        boolean isHandle = true;

        if (url.startsWith("calico:///blog_details")) {
            openBlogDetail(activity, url);
        } else if (url.startsWith("calico:///top_facebook")) {
            openFacebookDetail(activity, url);
        } else if (url.startsWith("calico:///top_freepage")) {
            // Only a link with a suffix, typically a query, opens a page; the bare form falls
            // through with isHandle still true.
            if (!url.equals("calico:///top_freepage")) {
                openFreepageDetail(activity, url);
            }
        } else if (url.startsWith("calico:///top_map")) {
            openGoogleMap(activity,url);
        } else if (url.startsWith("calico:///top_news")) {
            // The bare news link sets isHandle to false, so the caller sees it as not handled.
            if (!"calico:///top_news".equals(url)) {
                openNewsDetail(activity, url);
            } else {
                isHandle = false;
            }
        } else if (url.startsWith("calico:///top_shop")) {
            openShopDetail(activity, url);
        } else if (url.startsWith("calico:///top_freecontent")) {
            openFreeContent(activity, url);
        } else if (url.startsWith("calico:///top_stamp_card")) {
            openStampDetail(activity, url);
        } else if (url.startsWith("calico:///shop")) {
            String memberMail = String.valueOf(SPUtil.get(activity, "memberMail", ""));
            String memberPwd = String.valueOf(SPUtil.get(activity, "memberPwd", ""));
            String facebookId = (String) SPUtil.get(activity, "facebookId", "");
            // The stored projectId is passed only in combination apps; otherwise an empty string
            // goes to the login, the same rule getProjectId applies. Mail and password default to
            // empty strings when nothing was saved.
            String projectId = "";
            String appType = activity.getString(R.string.appType);
            if("combination".equals(appType))
                projectId = String.valueOf(SPUtil.get(activity, "projectId", ""));
            loginChildShop(activity, url, projectId, appType, memberPwd, memberMail);
        } else {
            isHandle = false;
        }

        return isHandle;
    }

    // 博客详情 （根据url中的键值对值，进行跳转）
    public static void openBlogDetail(Activity activity,String url) {
        String num = "";
        String urlStr = "";
        // 将url封装成uri
        Uri uri = Uri.parse(url);
        // 抽取uri中的键值对的value值
        num = uri.getQueryParameter("num");
        urlStr = uri.getQueryParameter("url");
        // 跳转blogDetail界面
        Intent intent = new Intent(activity, BlogDetailActivity.class);
        intent.putExtra("blog_detail_num", num);
        intent.putExtra("blog_detail_url", urlStr);
        intent.putExtra("INTENT_FROM_PREVIOUS", "Top");
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void openFacebookDetail(Activity activity,final String url) {
        //Facebook详情 （根据url中的键值对值，进行跳转）
        //将url封装成uri
        Uri uri = Uri.parse(url);
        //抽取uri中的键值对的value值
        String projectId = uri.getQueryParameter("projectId");
        String projectShopNum = uri.getQueryParameter("projectShopNum");
        //两个都为空的情况下获取本地存的
        if (TextUtils.isEmpty(projectId) && TextUtils.isEmpty(projectShopNum)) {
            projectId = getProjectId(activity);
            projectShopNum = getProjectShopNum(activity);
        } else if (TextUtils.isEmpty(projectId)) {
            String appType = activity.getString(R.string.appType);
            if ("combination".equals(appType)) {
                projectId = getProjectId(activity);
            }
        }else if(TextUtils.isEmpty(projectShopNum)){
            String appType = activity.getString(R.string.appType);
            if (!"combination".equals(appType)) {
                projectShopNum = getProjectShopNum(activity);
            }
        }
        Intent intent = FacebookActivity.getIntent(activity, projectId, projectShopNum);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void openFreepageDetail(Activity activity,String url) {
        String freepageNum = "";
        //将url封装成uri
        Uri uri = Uri.parse(url);
        //抽取uri中的键值对的value值
        freepageNum = uri.getQueryParameter("contentNum");

        //跳转freepageDetail界面
        Intent intent = new Intent(activity, FreepageDetailActivity.class);
        intent.putExtra("freepageNum", freepageNum);
        intent.putExtra("INTENT_FROM_PREVIOUS", "Top");
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void openGoogleMap(Activity activity, String url){
        //将url封装成uri
        Uri uri = Uri.parse(url);
        //抽取uri中的键值对的value值
        String longitudeNum = uri.getQueryParameter("longitude");
        String latitudeNum = uri.getQueryParameter("latitude");
        String zoomNum = uri.getQueryParameter("zoom");


        // The event code is sent before any activity starts, so it is logged whichever branch
        // runs.
        SendLogUtil.sendLog(activity, "6020", null);

        // Builds a geo query with the point as the search term plus the zoom level. For
        // latitude=35.68, longitude=139.76, zoom=15 the URI is geo:0,0?q=35.68,139.76&z=15, with
        // latitude first.
        Uri mUri= Uri.parse("geo:0,0?q="+latitudeNum+ "," + longitudeNum+"&z="+zoomNum);
        Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
        // Restricting the intent to the Google Maps package makes resolveActivity return null when
        // that app is not installed, which selects the browser fallback below.
        mIntent.setPackage("com.google.android.apps.maps");
        if(mIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(mIntent);
        }else{
            // The web fallback carries only the point; the zoom level is dropped.
            mUri = Uri.parse("http://www.google.com/maps?q="+latitudeNum+ "," + longitudeNum);
            Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
            activity.startActivity(intent);
        }
    }

    // 新闻详情 （根据url中的键值对值，进行跳转）
    public static void openNewsDetail(Activity activity,String url) {
        String contentNum = "";
        String contentType = "";
        // 将url封装成uri
        Uri uri = Uri.parse(url);
        // 抽取uri中的键值对的value值
        contentNum = uri.getQueryParameter("contentNum");
        contentType = uri.getQueryParameter("contentType");
        String projectId = uri.getQueryParameter("projectId");
        String projectShopNum = uri.getQueryParameter("projectShopNum");
        //两个都为空的情况下获取本地存的
        if (TextUtils.isEmpty(projectId) && TextUtils.isEmpty(projectShopNum)) {
            projectId = getProjectId(activity);
            projectShopNum = getProjectShopNum(activity);
        } else if (TextUtils.isEmpty(projectId)) {
            String appType = activity.getString(R.string.appType);
            if ("combination".equals(appType)) {
                projectId = getProjectId(activity);
            }
        } else if (TextUtils.isEmpty(projectShopNum)) {
            String appType = activity.getString(R.string.appType);
            if (!"combination".equals(appType)) {
                projectShopNum = getProjectShopNum(activity);
            }
        }
        // The last argument is always the locally resolved shop number from getProjectShopNum,
        // regardless of any projectShopNum in the link; getCacheNewDetail fills the same position
        // from the cache's from-shop number.
        Intent intent = NewsDetailActivity.getIntent(activity, contentType, contentNum, "Top", projectId, projectShopNum, getProjectShopNum(activity));
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    public static void openShopDetail(Activity activity,String url) {
        //店铺详情 （根据url中的键值对值，进行跳转）
        //将url封装成uri
        Uri uri = Uri.parse(url);
        //抽取uri中的键值对的value值
        String projectId = uri.getQueryParameter("projectId");
        String projectShopNum = uri.getQueryParameter("projectShopNum");
        //两个都为空的情况下获取本地存的
        if (TextUtils.isEmpty(projectId) && TextUtils.isEmpty(projectShopNum)) {
            projectId = getProjectId(activity);
            projectShopNum = getProjectShopNum(activity);
        } else if (TextUtils.isEmpty(projectId)) {
            String appType = activity.getString(R.string.appType);
            if ("combination".equals(appType)) {
                projectId = getProjectId(activity);
            }
        }else if(TextUtils.isEmpty(projectShopNum)){
            String appType = activity.getString(R.string.appType);
            if (!"combination".equals(appType)) {
                projectShopNum = getProjectShopNum(activity);
            }
        }
        Intent intent = DetailActivity.getIntent(activity, projectId, projectShopNum);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // 自由コンテンツ発行 （根据url中的键值对值，进行跳转）
    public static void openFreeContent(Activity activity, String url) {
        String freecontentNum = "";
        //将url封装成uri
        Uri uri = Uri.parse(url);
        //抽取uri中的键值对的value值
        freecontentNum = uri.getQueryParameter("contentNum");

        //跳转freecontentDetail界面
        Intent intent = new Intent(activity, FreecontentDetailActivity.class);
        intent.putExtra("freecontentNum", freecontentNum);
        intent.putExtra("INTENT_FROM_PREVIOUS", "Top");
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // スタンプ詳細 （根据url中的键值对值，进行跳转）
    public static void openStampDetail(Activity activity,String url) {
        String projectId = "";
        String urlStr = "";
        //将url封装成uri
        Uri uri = Uri.parse(url);
        //抽取uri中的键值对的value值
        projectId = uri.getQueryParameter("projectId");
        urlStr = uri.getQueryParameter("url");
        //跳转stamp界面
        Intent intent = new Intent(activity, StampActivity.class);
        intent.putExtra("stamp_detail_url", urlStr);
        intent.putExtra("projectId", projectId);
        intent.putExtra("INTENT_FROM_PREVIOUS", "Top");
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Not called from openCalico; callers pass the link directly.
     */
    public static void openShowUrl(Activity activity, String url) {
        /**
         * OpenMethod :
         *             内置浏览器 （需要系统中有此浏览器）
         *             外置浏览器 （需要系统中有此浏览器）
         */
        String openMethod = "";
        //将url封装成uri
        Uri uri = Uri.parse(url);
        //抽取uri中的键值对的value值
        openMethod = uri.getQueryParameter("openMethod");

        String mUrl = "";
        // The target is cut from the raw string rather than read with getQueryParameter, so it
        // keeps its own query intact. For ...?openMethod=internal&url=T, where T itself contains ?
        // and &, mUrl is exactly T. Anything after &url= becomes part of the target; without
        // &url=, or with it at index 0, mUrl stays empty.
        int startIndex = url.indexOf("&url=") ;
        if(startIndex > 0){
            mUrl = url.substring(startIndex + "&url=".length());
        }
        LogUtil.d("Url:" + mUrl);

        // Any other value, including a missing openMethod (null), opens the link outside the app
        // through AppUtil.openUri.
        if ("internal".equals(openMethod)) {
            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("INTERNAL_BROWSER_URL", mUrl);
            activity.startActivity(intent);
        } else {
            // A failure to open is only printed; the user gets no message.
            try {
                AppUtil.openUri(activity, mUrl);
            } catch (Exception e) {
                //当前手机没有浏览器时
                e.printStackTrace();
            }
        }
    }

// scheme解析的最后一步，处理如何跳转相关页面

    public static void loginChildShop(Activity activity, String url, String projectId, String appType, String memberPwd, String memberMail) {
        // The cast requires the application class to be AppApplication. loginShopType is set on
        // that shared instance before the login request starts.
        AppApplication mApp = (AppApplication) activity.getApplication();

        String projectShopNum = "";
        //将url封装成uri
        Uri uri = Uri.parse(url);
        //抽取uri中的键值对的value值
        projectShopNum = uri.getQueryParameter("projectShopNum");

        if (url.startsWith("calico:///shop_banner")) {
            mApp.loginShopType = "2050";
            shopLoginSummary(activity, projectId, projectShopNum, appType, memberPwd, memberMail);
        } else if (url.startsWith("calico:///shop_freeblock")) {
            mApp.loginShopType = "2100";
            shopLoginSummary(activity, projectId, projectShopNum, appType, memberPwd, memberMail);
        } else if (url.startsWith("calico:///shop_sibling")) {
            mApp.loginShopType = "2100";
            //抽取uri中的projectId
            String shopId = uri.getQueryParameter("projectId");
            if ("combination".equals(activity.getString(R.string.appType))) {
                // Combination apps switch shops through shopLoginGoosee with shop number 0; the
                // link's projectShopNum is not used here.
                shopLoginGoosee(activity, shopId, projectId, "0", appType, memberPwd, memberMail);
            } else {
                // Other apps proceed only when the isSummaryApp flag is set, logging in with the
                // link's projectShopNum; otherwise a not-linked toast is shown.
                if (activity.getResources().getBoolean(R.bool.isSummaryApp)) {
                    shopLoginSummary(activity, projectId, projectShopNum, appType, memberPwd, memberMail);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.not_link), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The callbacks decide what follows. Success switches the stored shop and restarts the top
     * screen, an HTML reply opens AddInformationActivity with that page and the shop id, a failed
     * login shows a toast, and a server error shows nothing.
     */
    public static void shopLoginGoosee(final Activity mActivity, final String shopId, final String projectId, final String projectShopNum, String appType, String memberPwd, final String memberMail) {
        ShopLoginRequest shopLoginRequest = new ShopLoginRequest(mActivity) {
            @Override
            public void onShopLoginSuccess() {
                // Keeps the previous project id under pregooseeshopnum before replacing projectId
                // with the new shop, so getProjectId and openCalico read the new shop from then
                // on.
                SPUtil.put(mActivity, "pregooseeshopnum", projectId);
                SPUtil.put(mActivity, "projectId", shopId);
                Intent intent = new Intent(mActivity, TopActivity.class);
                // NEW_TASK with CLEAR_TASK discards the existing back stack, so TopActivity starts
                // fresh with the new shop instead of returning to screens of the old one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onServerReturnHtml(String webPage) {
                Intent intent = new Intent(mActivity, AddInformationActivity.class);
                intent.putExtra("html", webPage);
                intent.putExtra("projectId", shopId);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onShopLoginFailed(JSONObject info) {
                Toast.makeText(mActivity, mActivity.getString(R.string.not_link), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onShopLoginServerError(int statusCode, String msg) {

            }
        };
        shopLoginRequest.shopLogin(shopId, projectShopNum, appType, memberPwd, memberMail);
    }


    /**
     * Same flow as shopLoginGoosee for a summary app's child shop. Success records the child shop
     * number instead of changing projectId, and the HTML reply carries projectShopNum instead of a
     * shop id.
     */
    public static void shopLoginSummary(final Activity mActivity, final String projectId, final String projectShopNum, String appType, String memberPwd, final String memberMail) {
        ShopLoginRequest shopLoginRequest = new ShopLoginRequest(mActivity) {
            @Override
            public void onShopLoginSuccess() {
                //保存summary绑定的子店id
                SPUtil.put(mActivity, "summarychildshopnum", projectShopNum);
                Intent intent = new Intent(mActivity, TopActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onServerReturnHtml(String webPage) {
                Intent intent = new Intent(mActivity, AddInformationActivity.class);
                intent.putExtra("html", webPage);
                intent.putExtra("projectShopNum", projectShopNum);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onShopLoginFailed(JSONObject info) {
                Toast.makeText(mActivity, mActivity.getString(R.string.not_link), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onShopLoginServerError(int statusCode, String msg) {

            }
        };
        shopLoginRequest.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail);
    }

    /**
     * Only the news is stored on the application, replacing any earlier pending news; the three
     * flags do not affect it.
     */
    public static void setCacheNewDetail(AppApplication mApp, CacheNews news, boolean shopListStatus, boolean pushStatus, boolean topStatus) {
        mApp.setCacheNews(news);
    }

    /**
     * Opens the pending news only when its from-shop number and project id equal the arguments.
     * Both arguments must be non-null because equals is called on them. A null or mismatched cache
     * leaves everything untouched.
     */
    public static void getCacheNewDetail(AppApplication app, Context context, String projectShopNum, String projectId) {
        CacheNews cache = app.getCacheNews();
        if (cache != null && (projectShopNum.equals(cache.getFromProjectShopNum())) && projectId.equals(cache.getProjectId())) {
            Intent intent = NewsDetailActivity.getIntent(context, cache.getContentType(), cache.getContentNum(), cache.getPrevious(), cache.getProjectId(), cache.getProjectShopNum(), cache.getFromProjectShopNum());
            context.startActivity(intent);
            // Clearing the cache and both preference keys after starting makes the jump happen
            // once; a second call finds no cache and does nothing.
            app.setCacheNews(null);
            SPUtil.remove(context, "fromtopshoppage");
            SPUtil.remove(context, "newstonewlogintype");
        }
    }

    /**
     * Same cleanup as a successful getCacheNewDetail, without opening anything.
     */
    public static void clearCacheNew(AppApplication mApp,Context context) {
        mApp.setCacheNews(null);
        SPUtil.remove(context, "fromtopshoppage");
        SPUtil.remove(context, "newstonewlogintype");
    }

    public static Intent setBackPage(Context context, Intent intent) {
        // Chooses the tab to return to from the newstonewlogintype preference; any other or empty
        // value leaves the intent unchanged. getCacheNewDetail and clearCacheNew remove that key,
        // so after either has run this adds nothing.
        String type = (String) SPUtil.get(context, "newstonewlogintype", "");
        if ("newstonewlogintype_new".equals(type)) {
            intent.putExtra("currentTag", "top_news");
        } else if ("newstonewlogintype_push".equals(type)) {
            intent.putExtra("currentTag", "top_push");
        }
        return intent;
    }
    public static void setCacheContent(AppApplication app, String contentNum, String projectId, String projectShopNum) {
        // Stores one pending free-content target, replacing any earlier one, for getCacheContent
        // to open later.
        CacheContent content = new CacheContent(contentNum, projectId, projectShopNum);
        app.setCacheContent(content);
    }

    public static void getCacheContent(AppApplication app, Activity activity, String projectId, String projectShopNum) {
        CacheContent cache = app.getCacheContent();
        // Matches on project id and shop number, both of which must be non-null. The entry is
        // cleared only after a match, so a mismatched call leaves it pending.
        if (cache != null && (projectId.equals(cache.getProjectId())) && projectShopNum.equals(cache.getProjectShopNum())) {
            Intent intent = new Intent(activity, FreecontentDetailActivity.class);
            intent.putExtra("freecontentNum", cache.getFreeContentNum());
            intent.putExtra("INTENT_FROM_PREVIOUS", "Top");
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            app.setCacheContent(null);
        }
    }
    public static void setCacheFreepage(AppApplication app, String freepageNum, String projectId, String projectShopNum) {
        // Free-page counterpart of setCacheContent; only one free page is pending at a time.
        CacheFreepage content = new CacheFreepage(freepageNum, projectId, projectShopNum);
        app.setCacheFreepage(content);
    }

    public static void getCacheFreepage(AppApplication app, Activity activity, String projectId, String projectShopNum) {
        CacheFreepage cache = app.getCacheFreepage();
        // Same matching and one-time clearing as getCacheContent, opening the free-page detail
        // instead.
        if (cache != null && (projectId.equals(cache.getProjectId())) && projectShopNum.equals(cache.getProjectShopNum())) {
            Intent intent = new Intent(activity, FreepageDetailActivity.class);
            intent.putExtra("freepageNum", cache.getFreepageNum());
            intent.putExtra("INTENT_FROM_PREVIOUS", "Top");
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            app.setCacheFreepage(null);
        }
    }


    public static void clearCacheFreepage(AppApplication app) {
        CacheFreepage cache = app.getCacheFreepage();
        // After this call no free page is pending, whether one was stored or not.
        if (cache != null) {
            app.setCacheFreepage(null);
        }
    }

    /**
     * 获取子店ShopNum
     */
    private static String getProjectShopNum(Context activity) {
        // A child shop saved by shopLoginSummary takes precedence; an empty or missing value falls
        // back to the projectShopNum string resource.
        String summaryChildShopNum = (String) SPUtil.get(activity, "summarychildshopnum", "");
        if (TextUtils.isEmpty(summaryChildShopNum)) {
            summaryChildShopNum = activity.getString(R.string.projectShopNum);
        }
        return summaryChildShopNum;
    }

    /**
     * 获取projectId 当前appType为综合时，才需要传ID，不然传空
     */
    private static String getProjectId(Context activity) {
        // Returns an empty string, not null, outside combination apps; within them the value comes
        // from the projectId preference, which shopLoginGoosee writes on a successful switch.
        String projectId = "";
        String appType = activity.getString(R.string.appType);
        if ("combination".equals(appType)) {
            projectId = String.valueOf(SPUtil.get(activity, "projectId", ""));
        }
        return projectId;
    }
}
