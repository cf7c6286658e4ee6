/*
 * Hosts the app's bottom tab bar, built from a JSON array of page keys kept in shared preferences;
 * each key maps to an icon, a label, a fragment class and a tab tag. onCreate runs initMenuInfo,
 * getFragments and initView in that order, because each step fills the state the next one reads:
 * first menuInfo, then four index-aligned lists, then the tab host built from them. When
 * preferences hold a previous shop value, the activity offers a return to that shop. It logs in
 * through ShopLoginRequest or TableBarRequest and then restarts on a saved page. A push count
 * stored in preferences is drawn as a badge on the top_push tab on each start and on each
 * PushNumEvent posted while the activity is started.
 */
package com.dalvivo.GOOSEE.top;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.api.TableBarRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.bean.PushNumEvent;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.utils.AppUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.ResourceUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.push.PushLiastFragment;
import com.dalvivo.GOOSEE.push.PushListActivity;
import com.dalvivo.GOOSEE.push.viewbadger.BadgeView;
import com.dalvivo.GOOSEE.top.blog.BlogFragment;
import com.dalvivo.GOOSEE.top.details.DetailFragment;
import com.dalvivo.GOOSEE.top.facebook.FacebookFragment;
import com.dalvivo.GOOSEE.top.freepage.FreepageDetailActivity;
import com.dalvivo.GOOSEE.top.freepage.FreepageFragment;
import com.dalvivo.GOOSEE.top.home.HomeActivity;
import com.dalvivo.GOOSEE.top.home.HomeFragment;
import com.dalvivo.GOOSEE.top.more.MoreFragment;
import com.dalvivo.GOOSEE.top.mylist.MyListActivity;
import com.dalvivo.GOOSEE.top.mylist.MylistFragment;
import com.dalvivo.GOOSEE.top.news.NewsActivity;
import com.dalvivo.GOOSEE.top.news.NewsFragment;
import com.dalvivo.GOOSEE.top.setting.SettingFragment;
import com.dalvivo.GOOSEE.top.share.ShareFragment;
import com.dalvivo.GOOSEE.top.shopsearch.ShopSearchActivity;
import com.dalvivo.GOOSEE.top.shopsearch.ShopSearchFragment;
import com.dalvivo.GOOSEE.widget.FragmentTabHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TAB 画面
 */
public class TopActivity extends BaseActivity {

    private static final String TAG = TopActivity.class.getSimpleName();

    private FragmentTabHost fragmentTabHost;

    /**
     * The shared application object, used as cross-screen state: the current tab tag, pending log
     * types, shop page titles and the published fragment page list are read and written here.
     */
    private AppApplication application;

    /**
     * Icon drawable for each tab. Index i lines up with textViewArray, mFragmentlists and
     * topFragmentsPage at the same i, which initView relies on when it builds tab i from all four
     * lists.
     */
    private ArrayList<Integer> resIds;
    /**
     * Page key of each tab, such as top_home. It doubles as the tab tag, so setTabShow,
     * onTabChanged, setbadgeView and onActivityResult find tabs by these strings.
     */
    private ArrayList<String> textViewArray;

    /**
     * 按下退出键两次才会退出APP
     */
    private Boolean isExit = false;
    /**
     * Resets isExit when the delayed message from exit() is delivered, which closes the two-second
     * window for the second back press.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * Given to BackStackListener, and used in onBackPressed to count back stack entries and in
     * onActivityResult to find the current tab's fragment.
     */
    private FragmentManager fragmentManager;

    /**
     * Fragment class for each tab, handed to addTab in initView; top_cocoar2 gets a plain Fragment
     * class as a placeholder.
     */
    private List<Class> mFragmentlists;

    /**
     * Canonical class names of the tab fragments, published to application.topFragmentsPage once
     * getFragments has parsed the menu.
     */
    private ArrayList<String> topFragmentsPage;

    /**
     * JSON array text of page keys chosen by initMenuInfo. After that method runs, it parses to a
     * non-empty array, because an empty or invalid value is replaced with a three-tab default.
     */
    private String menuInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.top_layout);
        initActionbar();
        initDrawerLayout();
        ViewUtil.inject(this);
        this.application = (AppApplication) getApplication();
        // Cleared before any tab exists; setTabShow or onTabChanged fills it in once a tab is
        // chosen.
        application.currentTabString = "";
        fragmentManager = getSupportFragmentManager();
        BackStackListener backStackListener = new BackStackListener
                (fragmentManager, this.actionBar);
        this.fragmentManager.addOnBackStackChangedListener(backStackListener);
        // Order matters: initMenuInfo sets menuInfo, getFragments parses it into the tab lists,
        // and initView reads those lists. Swapping any two of these calls leaves a later step
        // reading unset state.
        initMenuInfo();
        getFragments();
        initView();
        sendLogToServer();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so badge events only arrive while
        // the activity is started. The direct call refreshes the badge from preferences straight
        // away; the event object itself is never read.
        EventBus.getDefault().register(this);
        setbadgeView(new PushNumEvent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends one-shot login logs. Each type string on the application is sent once and then
     * cleared, so a later onCreate sharing the same application does not resend it. For the shop
     * type, "2110" adds the stored freepageNum and the application category as extra info, "2070"
     * adds only the category, and any other type sends an empty map.
     */
    private void sendLogToServer() {
        String logType = ((AppApplication) getApplication()).loginAppType;
        if (!TextUtils.isEmpty(logType)) {
            SendLogUtil.sendLog(this, logType, null);
            application.loginAppType = "";
        }
        String loginShopType = ((AppApplication) getApplication()).loginShopType;
        if (!TextUtils.isEmpty(loginShopType)) {
            HashMap<String, String> elseInfo = new HashMap<>();
            if (loginShopType.equals("2110")) {
                String freepageNum = (String) SPUtil.get(this, "freepageNum", "");
                elseInfo.put("freepageNum", freepageNum);
                elseInfo.put("categoryNum", application.category);
            } else if (loginShopType.equals("2070")) {
                elseInfo.put("categoryNum", application.category);
            }
            SendLogUtil.sendLog(this, loginShopType, elseInfo);
            application.loginShopType = "";
            application.category = "";
        }
    }

    /**
     * Resolves the titles for the shop-search and shop-intro pages and picks the menu JSON.
     * shopsearchList takes the stored value, trimmed, and falls back to the string resource when
     * that value is blank. shopintroList is only defaulted when nothing has set it yet. The
     * summary menu is used only for a custom app built as a summary app whose summary menu is
     * non-empty; otherwise the ordinary menuinfo key is read.
     */
    private void initMenuInfo() {
        application.shopsearchList = String.valueOf(SPUtil.get(this, "shopsearch",
                getResources().getString(R.string.shop_list_page))).trim();
        if (TextUtils.isEmpty(application.shopintroList)) {
            application.shopintroList = getResources().getString(R.string.shop_details_page);
        }
        if (TextUtils.isEmpty(application.shopsearchList)) {
            application.shopsearchList = getResources().getString(R.string.shop_list_page);
        }
        String menuinfoSummary = String.valueOf(
                SPUtil.get(this, "menuinfosummary", ""));
        if ("custom".equals(appType) && getResources().getBoolean(R.bool.isSummaryApp) &&
                !TextUtils.isEmpty(menuinfoSummary)) {
            menuInfo = menuinfoSummary;
        } else {
            menuInfo = String.valueOf(SPUtil.get(this, "menuinfo", ""));
        }

        // An unparsable or empty menu falls back to home, push and setting, and the fallback is
        // written under menuinfo so later reads of that key see it. For example, a stored empty
        // string throws on parsing, leaves json null and triggers the fallback.
        JSONArray json = null;
        try {
            json = new JSONArray(menuInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null || json.length() == 0) {
            menuInfo = "[\"top_home\",\"top_push\",\"top_setting\"]";
            SPUtil.put(this, "menuinfo", menuInfo);
        }

    }

    /**
     * Sets the action bar title for a page key. Most keys show the text title and hide the image
     * title, but top_home in a combination app shows the image title instead. top_shop and
     * top_search use the application strings resolved in initMenuInfo, and an unknown key leaves
     * the title as it was.
     */
    private void initTittle(String topFragmentStr) {
        switch (topFragmentStr) {
            case "top_facebook":
                titleTV.setVisibility(View.VISIBLE);
                imageTitle.setVisibility(View.INVISIBLE);
                titleTV.setText(this.getString(R.string.facebookPage));
                break;
            case "top_home":
                if (appType.equals("combination")) {
                    titleTV.setVisibility(View.INVISIBLE);
                    imageTitle.setVisibility(View.VISIBLE);
                } else {
                    titleTV.setVisibility(View.VISIBLE);
                    imageTitle.setVisibility(View.INVISIBLE);
                }
                titleTV.setText(this.getString(R.string.app_name));
                break;
            case "top_news":
                titleTV.setVisibility(View.VISIBLE);
                imageTitle.setVisibility(View.INVISIBLE);
                titleTV.setText(this.getString(R.string.news_page));
                break;
            case "top_setting":
                titleTV.setVisibility(View.VISIBLE);
                imageTitle.setVisibility(View.INVISIBLE);
                titleTV.setText(this.getString(R.string.setting_page));
                break;
            case "top_shop":
                titleTV.setVisibility(View.VISIBLE);
                imageTitle.setVisibility(View.INVISIBLE);
                titleTV.setText(application.shopintroList);
                break;
            case "top_share":
                imageTitle.setVisibility(View.INVISIBLE);
                titleTV.setVisibility(View.VISIBLE);
                titleTV.setText(this.getString(R.string.social_page));
                break;
            case "top_more":
                titleTV.setVisibility(View.VISIBLE);
                imageTitle.setVisibility(View.INVISIBLE);
                titleTV.setText(this.getString(R.string.more_page));
                break;
            case "top_mylist":
                titleTV.setVisibility(View.VISIBLE);
                imageTitle.setVisibility(View.INVISIBLE);
                titleTV.setText(this.getString(R.string.mylist_page));
                break;
            case "top_search":
                titleTV.setVisibility(View.VISIBLE);
                imageTitle.setVisibility(View.INVISIBLE);
                titleTV.setText(application.shopsearchList);
                break;
            case "top_freepage":
                titleTV.setVisibility(View.VISIBLE);
                imageTitle.setVisibility(View.INVISIBLE);
                titleTV.setText(this.getString(R.string.freepage_page));
                break;
            case "top_blog":
                titleTV.setVisibility(View.VISIBLE);
                imageTitle.setVisibility(View.INVISIBLE);
                titleTV.setText(this.getString(R.string.blog_page));
                break;
            case "top_cocoar2":
                titleTV.setVisibility(View.VISIBLE);
                imageTitle.setVisibility(View.INVISIBLE);
                titleTV.setText(this.getString(R.string.ar_page));
                break;
            case "top_push":
                titleTV.setVisibility(View.VISIBLE);
                imageTitle.setVisibility(View.INVISIBLE);
                titleTV.setText(this.getString(R.string.pushnoticelist));
                break;
            default:
                break;
        }
    }

    /**
     * Builds one tab per entry of the parallel lists, chooses the starting tab and wires the tab
     * listeners. setup has to run before any addTab call, and setTabShow needs the tabs added
     * before it can select one.
     */
    private void initView() {
        fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        fragmentTabHost.setup(this, getSupportFragmentManager(),
                R.id.realtabcontent);

        setFooterBackground(fragmentTabHost);

        int count = textViewArray.size();

        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(textViewArray.get(i))
                    .setIndicator(getTabItemView(i));
            fragmentTabHost.addTab(tabSpec, mFragmentlists.get(i), null);
        }

        // A currentTag extra, which logTopShopSuccess sets when it restarts this activity, picks
        // the tab. Without one, the first tab is shown, unless it is top_cocoar2; that tab only
        // launches another app, so the second tab is used instead.
        String type = getIntent().getStringExtra("currentTag");
        if (TextUtils.isEmpty(type)) {
            if ("top_cocoar2".equals(textViewArray.get(0))) {
                setTabShow(textViewArray.get(1));
            } else {
                setTabShow(textViewArray.get(0));
            }
        } else {
            setTabShow(type);
        }
        String summaryChildShopNum = (String) SPUtil.get(this, "summarychildshopnum", "");
        if ("custom".equals(appType) && getResources().getBoolean(R.bool.isSummaryApp) &&
                !TextUtils.isEmpty(summaryChildShopNum)) {

            // In a custom summary app viewing a child shop, the first tab's click is replaced:
            // tapping it returns to the summary shop through childHomeBackShop instead of
            // selecting the tab.
            fragmentTabHost.getTabWidget().getChildTabViewAt(0)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            childHomeBackShop();
                        }
                    });
        }
        fragmentTabHost.setOnTabClickListener(new FragmentTabHost.OnTabClickListener() {
            @Override
            public boolean onTabClick(String tabId) {
                LogUtil.d("tabId : " + tabId);
                boolean flag = false;
                // For top_cocoar2, the tab host is set back to the last recorded tab, a 6050 log
                // is sent and the external app is opened. The listener returns true only for that
                // tag and false for every other tab.
                if ("top_cocoar2".equals(tabId)) {
                    fragmentTabHost.setCurrentTabByTag(application.currentTabString);
                    SendLogUtil.sendLog(getApplicationContext(), "6050", null);
                    AppUtil.openApp(TopActivity.this, "cocoar2:///", "com.slab.sktar");
                    flag = true;
                }
                return flag;
            }
        });

        fragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Keeps application.currentTabString in step with the visible tab;
                // onActivityResult and the cocoar2 click handler both read it.
                application.currentTabString = tabId;
                LogUtil.i(TAG, "onTabChanged... : " + tabId);
                initTittle(tabId);
            }
        });

        setTopActivityBackBtn();


    }

    private void setTabShow(String tabTag) {

        // A key that is one of the tabs updates the title and the current-tab record, then selects
        // the tab. A top_news or top_push key that is not a tab opens as its own activity, and any
        // other unknown key does nothing.
        if (textViewArray.contains(tabTag)) {
            initTittle(tabTag);
            application.currentTabString = tabTag;
            fragmentTabHost.setCurrentTabByTag(tabTag);
        } else if ("top_news".equals(tabTag)) {
            Intent intent = new Intent(TopActivity.this, NewsActivity.class);
            startActivity(intent);
        } else if ("top_push".equals(tabTag)) {
            Intent intent = new Intent(TopActivity.this, PushListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 点击首页Tab时清除缓存并返回汇总店铺
     */

    private void childHomeBackShop() {
        // Records top_home as the page to return to, so after the summary login succeeds,
        // logTopShopSuccess lands on home, either as a tab or as HomeActivity.
        SPUtil.put(this, "fromtopshoppage", "top_home");
        // Clears the cached shop search, push and freepage state, so none of the child shop's
        // state carries over to the summary shop.
        SPUtil.remove(this, "SHOPLIST_SEARCHRESULT_PARAME_TYPE");
        SPUtil.remove(this, "SHOPLIST_SEARCHRESULT_PARAME_SEARCH");
        SPUtil.remove(this, "SHOPLIST_SEARCHRESULT_PARAME_ISSHOPLIST");
        if (application.getPushCacheInfo() != null) {
            application.setPushCacheInfo(null);
        }
        SPUtil.remove(this, "FREEPAGE_SEARCHRESULT_PARAME_URL");
        SkipHelper.clearCacheFreepage(application);
        SkipHelper.clearCacheNew(application, mContext);
        shopSummary(getString(R.string.projectShopNum));

    }


    /**
     * 判断是否需要显示返回手机店铺位置
     */

    private void setTopActivityBackBtn() {
        // Shows the back-to-shop control in three cases, each tied to one stored value: a
        // combination non-summary app with a previous project id, a custom non-summary app with a
        // previous my-appli shop number, or a custom summary app with a child shop number. All
        // three values are passed on, and loginTopShop picks one of them from the app type again.
        String summaryChildShopNum = (String) SPUtil.get(this, "summarychildshopnum", "");
        String preGooseeProjectId = (String) SPUtil.get(this, "pregooseeshopnum", "");
        String preMyAppliShopNum = (String) SPUtil.get(this, "premyapplishopnum", "");
        if ("combination".equals(appType) && !getResources().getBoolean(R.bool.isSummaryApp) &&
                !TextUtils.isEmpty(preGooseeProjectId)) {

            showBackUI(summaryChildShopNum, preGooseeProjectId, preMyAppliShopNum);
        } else if ("custom".equals(appType) && !getResources().getBoolean(R.bool.isSummaryApp) &&
                !TextUtils.isEmpty(preMyAppliShopNum)) {

            showBackUI(summaryChildShopNum, preGooseeProjectId, preMyAppliShopNum);
        } else if ("custom".equals(appType) && getResources().getBoolean(R.bool.isSummaryApp) &&
                !TextUtils.isEmpty(summaryChildShopNum)) {

            showBackUI(summaryChildShopNum, preGooseeProjectId, preMyAppliShopNum);
        }
    }

    private void showBackUI(String summaryChildShopNum, String preGooseeProjectId, String PreMyAppliShopNum) {
        backTV.setVisibility(View.VISIBLE);
        backTV.setText(R.string.back_to_shop);
        // The listener captures the values read when the control was set up, so a later click logs
        // in with those values even if preferences have changed since.
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginTopShop(summaryChildShopNum, preGooseeProjectId, PreMyAppliShopNum);
            }
        });
    }

    private void loginTopShop(String summaryChildShopNum, String preGooseeProjectId, String PreMyAppliShopNum) {
        // Chooses the login by app type and summary flag, not by which value is set. A combination
        // non-summary app logs into the project from preGooseeProjectId, and a custom non-summary
        // app uses the my-appli shop number. Every other case logs into the summary shop from the
        // projectShopNum resource and ignores summaryChildShopNum.
        if ("combination".equals(appType) && !getResources().getBoolean(R.bool.isSummaryApp)) {
            shopLoginGoosee(preGooseeProjectId);
        } else if ("custom".equals(appType) && !getResources().getBoolean(R.bool.isSummaryApp)) {
            shopMyappli(PreMyAppliShopNum);
        } else {
            shopSummary(getString(R.string.projectShopNum));
        }
    }

    /**
     * goosee shoplogin
     */
    public void shopLoginGoosee(final String newProjectId) {

        // Each callback first calls setBackDownOK, which re-enables the back key that
        // onBackPressed disables while a return login runs. On success, the new project id is
        // stored under projectId, and the saved page decides where the restarted screen lands.
        ShopLoginRequest shopLoginRequest = new ShopLoginRequest
                (this) {
            @Override
            public void onShopLoginSuccess() {
                setBackDownOK();
                SPUtil.put(TopActivity.this, "projectId", newProjectId);
                String saveFromPage = (String) SPUtil.get(TopActivity.this,
                        "fromtopshoppage", "");
                boolean hasSavePage = getTopMenuinfoHasSavePage(saveFromPage);
                LogUtil.i("hasSavePage :" + hasSavePage);
                logTopShopSuccess(saveFromPage, hasSavePage);
            }

            @Override
            public void onServerReturnHtml(String html) {
                setBackDownOK();
            }

            @Override
            public void onShopLoginFailed(JSONObject info) {
                setBackDownOK();
                // A failure whose msg is noShop shows the no-shop toast; any other failure payload
                // shows the network error toast.
                if (TextUtils.equals(info.optString("msg"), "noShop")) {
                    Toast.makeText(TopActivity.this, TopActivity.this.getString(R.string
                            .no_shop), Toast
                            .LENGTH_LONG).show();
                } else {
                    Toast.makeText(TopActivity.this, TopActivity.this.getString(R.string
                            .net_error_message), Toast
                            .LENGTH_LONG).show();
                }
            }

            @Override
            public void onShopLoginServerError(int statusCode, String message) {
                setBackDownOK();
                Toast.makeText(TopActivity.this, TopActivity.this.getString(R.string
                        .net_error_message), Toast
                        .LENGTH_LONG).show();
            }

        };

        // The shop number, password, mail and app type come from the base class; the new project
        // id is the only value supplied by the caller.
        shopLoginRequest.shopLogin(newProjectId, projectShopNum, appType,
                memberPwd, memberMail);
    }

    /**
     * summary ShopLogin
     */
    public void shopSummary(String projectShopNum) {
        ShopLoginRequest shopLoginRequest = new ShopLoginRequest
                (this) {

            @Override
            public void onShopLoginSuccess() {
                setBackDownOK();
                // Removing the child shop number ends summary-child mode, so after the restart the
                // back control, the first-tab override and the back-key login no longer act on it.
                SPUtil.remove(TopActivity.this, "summarychildshopnum");
                String saveFromPage = (String) SPUtil.get(TopActivity.this,
                        "fromtopshoppage", "");
                boolean hasSavePage = getTopMenuinfoHasSavePage(saveFromPage);
                LogUtil.i("hasSavePage :" + hasSavePage);
                logTopShopSuccess(saveFromPage, hasSavePage);
            }

            @Override
            public void onServerReturnHtml(String html) {
                setBackDownOK();
            }

            @Override
            public void onShopLoginFailed(JSONObject info) {
                setBackDownOK();
                if (TextUtils.equals(info.optString("msg"), "noShop")) {
                    Toast.makeText(TopActivity.this, TopActivity.this.getString(R.string
                            .no_shop), Toast
                            .LENGTH_LONG).show();
                } else {
                    Toast.makeText(TopActivity.this, TopActivity.this.getString(R.string
                            .net_error_message), Toast
                            .LENGTH_LONG).show();
                }
            }

            @Override
            public void onShopLoginServerError(int statusCode, String message) {
                setBackDownOK();
                Toast.makeText(TopActivity.this, TopActivity.this.getString(R.string
                        .net_error_message), Toast
                        .LENGTH_LONG).show();
            }

        };

        // Unlike shopLoginGoosee, this sends the inherited project id and takes the shop number
        // from the argument.
        shopLoginRequest.shopLogin(projectId, projectShopNum, appType,
                memberPwd, memberMail);
    }


    /**
     * myappli ShopLogin
     */
    public void shopMyappli(String projectShopNum) {
        // Logs in through TableBarRequest instead of ShopLoginRequest. On success it removes
        // premyapplishopnum, so the back control and the back-key login stop offering this return.
        TableBarRequest tableBarRequest = new TableBarRequest(this, projectShopNum,
                projectId, memberMail, memberPwd, appType);
        tableBarRequest.requestInterface = new TableBarRequest.TableBarRequestInterface() {

            @Override
            public void onTableBarRequestSuccess() {
                setBackDownOK();
                SPUtil.remove(TopActivity.this, "premyapplishopnum");
                String saveFromPage = (String) SPUtil.get(TopActivity.this,
                        "fromtopshoppage", "");
                boolean hasSavePage = getTopMenuinfoHasSavePage(saveFromPage);
                LogUtil.i("hasSavePage :" + hasSavePage);
                logTopShopSuccess(saveFromPage, hasSavePage);
            }

            @Override
            public void onTableBarRequestFailed() {
                setBackDownOK();
                Toast.makeText(TopActivity.this, TopActivity.this.getString(R.string
                        .net_error_message), Toast
                        .LENGTH_LONG).show();
            }

            @Override
            public void onTableBarRequestFailed(int responseCode,
                                                String responseString) {
                // This failure overload only re-enables the back key and shows no message.
                setBackDownOK();
            }

        };
        tableBarRequest.requestTableBar();
    }

    /**
     * 登录成功后跳转到对应的页面
     *
     * @param saveFromPage
     */
    private void logTopShopSuccess(String saveFromPage, boolean hasSavePage) {
        // Every path starts the next screen in a new task with the old task cleared, so the child
        // shop's screens are dropped. A saved freepage opens the freepage detail screen, told
        // whether freepage is among the tabs, and the saved page is then cleared so it is not
        // reused.
        if (TextUtils.equals(saveFromPage, "top_freepage")) {
            String freepageNum = (String) SPUtil.get(this, "freepageNum", "");
            Intent intent = new Intent(this, FreepageDetailActivity.class);
            intent.putExtra("freepageNum", freepageNum);
            intent.putExtra("INTENT_FROM_CHILD_SHOP", true);
            intent.putExtra("HASFREEPAGE", hasSavePage);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            SPUtil.put(mContext, "fromtopshoppage", "");
        } else {
            Intent intent;
            // When the saved page is one of the tabs, this activity restarts on it through
            // currentTag. Otherwise a standalone activity is chosen for search, my list, home,
            // news or push, and any other page, including an empty one, restarts this activity on
            // its default tab. For example, top_news that is not a tab opens NewsActivity. Only
            // this second path marks the intent with INTENT_FROM_CHILD_SHOP.
            if (hasSavePage) {
                intent = new Intent(TopActivity.this, TopActivity.class);
                intent.putExtra("currentTag", saveFromPage);
            } else {
                if (TextUtils.equals(saveFromPage, "top_search")) {
                    intent = new Intent(TopActivity.this, ShopSearchActivity.class);
                } else if (TextUtils.equals(saveFromPage, "top_mylist")) {
                    intent = new Intent(TopActivity.this, MyListActivity.class);
                } else if (TextUtils.equals(saveFromPage, "top_home")) {
                    intent = new Intent(TopActivity.this, HomeActivity.class);
                } else if (TextUtils.equals(saveFromPage, "top_news")) {
                    intent = new Intent(TopActivity.this, NewsActivity.class);
                } else if (TextUtils.equals(saveFromPage, "top_push")) {
                    intent = new Intent(TopActivity.this, PushListActivity.class);
                } else {
                    intent = new Intent(TopActivity.this, TopActivity.class);
                }
                intent.putExtra("INTENT_FROM_CHILD_SHOP", true);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim
                    .slide_out_right);
        }
    }


    /**
     * 判断menuinfo里面中有没有要保存的页面
     *
     * @param saveFromPage
     * @return
     */
    private boolean getTopMenuinfoHasSavePage(String saveFromPage) {
        // Reads the menu again from preferences, with the same source choice as initMenuInfo, and
        // compares only the entries that can become tabs. For example, with six entries and
        // BOTTOMBAR_PAGESIZE below six, only indices 0 to 3 are checked, matching the four entries
        // getFragments turns into tabs before More.
        boolean hasSavePageFlag = false;
        String menuinfoSummary = (String) SPUtil.get(this, "menuinfosummary", "");
        String menuInfo;
        if ("custom".equals(appType) && getResources().getBoolean(R.bool.isSummaryApp) &&
                !TextUtils.isEmpty(menuinfoSummary)) {
            menuInfo = menuinfoSummary;
        } else {
            menuInfo = (String) SPUtil.get(this, "menuinfo", "");
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(menuInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A parse failure leaves jsonArray null and the result false, which sends
        // logTopShopSuccess down its standalone-activity path.
        if (jsonArray != null) {
            int menuSize;
            if (jsonArray.length() <= AppConstants.BOTTOMBAR_PAGESIZE) {
                menuSize = jsonArray.length();
            } else {
                menuSize = 4;
            }
            LogUtil.i(TAG, "menuSize :  " + menuSize);
            for (int i = 0; i < menuSize; i++) {
                String menuStr = jsonArray.optString(i);
                LogUtil.i(TAG, "menuStr :  " + menuStr + "   saveFromPage :" + saveFromPage);
                if (TextUtils.equals(menuStr, saveFromPage)) {
                    hasSavePageFlag = true;
                    break;
                }
            }
        }
        return hasSavePageFlag;
    }

    /**
     * 设置总背景
     *
     * @param fragmentTabHost
     */
    private void setFooterBackground(FragmentTabHost fragmentTabHost) {
        // The footer_background drawable is applied only when the lookup finds it; an id of zero
        // keeps the layout's own background.
        int ids = ResourceUtil.getInstance(getApplicationContext())
                .getDrawableIdentifier("footer_background");
        if (ids != 0) {
            fragmentTabHost.setBackgroundResource(ids);
        }
    }

    private View getTabItemView(int i) {
        // Inflates the indicator for tab i, with its label and icon taken from the same index of
        // the parallel lists. The badge starts visible only on the top_push tab; setbadgeView then
        // sets its text, or hides it when the count is zero.
        View view = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.tab_item_imageview);
        TextView textView = (TextView) view.findViewById(R.id.tab_item_textview);
        BadgeView badgeView = (BadgeView) view.findViewById(R.id.tab_item_badgeview);

        String tabText = getTabViewText(i);

        textView.setText(tabText);
        imageView.setImageResource(resIds.get(i));
        //未读消息显示
        if ("top_push".equals(textViewArray.get(i))) {
            badgeView.setVisibility(View.VISIBLE);

        } else {
            badgeView.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * 获得显示的字符串
     *
     * @param position
     * @return
     */
    private String getTabViewText(int position) {
        // Maps a tab's key to its label. top_shop and top_search use the application strings, and
        // an unknown key yields an empty label. The More tab uses R.string.more, a different
        // resource from the more_page title that initTittle sets.
        String tabViewText = "";
        switch (textViewArray.get(position)) {
            case "top_facebook":
                tabViewText = getString(R.string.facebook_page);
                break;
            case "top_home":
                tabViewText = getString(R.string.home_page);
                break;
            case "top_news":
                tabViewText = getString(R.string.news_page);
                break;
            case "top_setting":
                tabViewText = getString(R.string.setting_page);
                break;
            case "top_shop":
                tabViewText = application.shopintroList;
                break;
            case "top_share":
                tabViewText = getString(R.string.social_page);
                break;
            case "top_more":
                tabViewText = getString(R.string.more);
                break;
            case "top_mylist":
                tabViewText = getString(R.string.mylist_page);
                break;
            case "top_search":
                tabViewText = application.shopsearchList;
                break;
            case "top_freepage":
                tabViewText = getString(R.string.freepage_page);
                break;
            case "top_blog":
                tabViewText = getString(R.string.blog_page);
                break;
            case "top_cocoar2":
                tabViewText = getString(R.string.ar_page);
                break;
            case "top_push":
                tabViewText = getString(R.string.push_page);
                break;
            default:
                break;
        }
        return tabViewText;
    }


    /**
     * 设置消息数量
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setbadgeView(PushNumEvent event) {
        // Reads the unread count from PushBadgerNum rather than from the event, so the EventBus
        // path and the direct call in onStart show the same stored value. A count of zero or less
        // hides the badge, 1 to 99 shows the number, and anything larger shows 99+; for example,
        // 150 becomes 99+.
        if (textViewArray.contains("top_push")) {
            int i = textViewArray.indexOf("top_push");
            // The tab view index equals the key's position in textViewArray, because tabs were
            // added in that order.
            View view = fragmentTabHost.getTabWidget().getChildTabViewAt(i);
            if (view != null) {
                TextView viewWithTag = (TextView) view.findViewById(R.id.tab_item_badgeview);
                if (viewWithTag != null) {

                    int badge = (Integer) SPUtil.get(this, "PushBadgerNum"
                            , 0);
                    if (badge <= 0) {
                        viewWithTag.setVisibility(View.GONE);
                    } else {
                        String badgeStr;
                        if (badge > 99) {
                            badgeStr = "99+";
                        } else {
                            badgeStr = String.valueOf(badge);
                        }
                        viewWithTag.setText(badgeStr);
                        viewWithTag.setVisibility(View.VISIBLE);
                        LogUtil.d("Set Push：" + badgeStr);
                    }
                }
            }
        }
    }

    private void getFragments() {
        // Each call starts from new, empty lists, so the four parallel lists always hold only the
        // entries from this parse.
        topFragmentsPage = new ArrayList<String>();
        mFragmentlists = new ArrayList<Class>();
        resIds = new ArrayList<>();
        textViewArray = new ArrayList<>();

        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(menuInfo);
            int length = jsonArray.length();
            // More than five menu entries do not fit: only the first four can become tabs and a
            // "top_more" tab is appended after them. For example, seven entries give four tabs
            // plus More, five tabs in all. getTopMenuinfoHasSavePage applies the same cut and must
            // stay in step with it.
            if (length > AppConstants.BOTTOMBAR_PAGESIZE) {
                initTabData(4, jsonArray);
                //设置更多按键
                resIds.add(R.drawable.tab_more_btn);
                textViewArray.add("top_more");
                mFragmentlists.add(MoreFragment.class);
                topFragmentsPage.add(MoreFragment.class.getCanonicalName());
            } else {
                initTabData(length, jsonArray);
            }

            // Published only when parsing succeeds. On a JSONException, the lists keep whatever
            // entries were added before the failure, and application.topFragmentsPage keeps its
            // earlier value.
            application.topFragmentsPage = topFragmentsPage;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param length
     * @param jsonArray
     * @throws JSONException 初始化 resIds  mFragmentlists  textViewArray(tab的名称) (menuInfo)数据
     */
    private void initTabData(int length, JSONArray jsonArray) throws JSONException {
        // Appends one entry to each of the four lists per recognised key, in menu order. A key not
        // handled here adds nothing, so there can be fewer tabs than length; with length 4 and one
        // unknown key, only three tabs come before More. A repeated key adds a second tab with the
        // same tag.
        for (int i = 0; i < length; i++) {
            if (jsonArray.getString(i).equals("top_home")) {
                resIds.add(R.drawable.tab_hometop_btn);
                textViewArray.add("top_home");
                mFragmentlists.add(HomeFragment.class);
                topFragmentsPage.add(HomeFragment.class.getCanonicalName());

            } else if (jsonArray.getString(i).equals("top_news")) {
                resIds.add(R.drawable.tab_news_btn);
                textViewArray.add("top_news");
                mFragmentlists.add(NewsFragment.class);
                topFragmentsPage.add(NewsFragment.class.getCanonicalName());

            } else if (jsonArray.getString(i).equals("top_shop")) {
                resIds.add(R.drawable.tab_detail_btn);
                textViewArray.add("top_shop");
                mFragmentlists.add(DetailFragment.class);
                topFragmentsPage.add(DetailFragment.class.getCanonicalName());

            } else if (jsonArray.getString(i).equals("top_facebook")) {
                resIds.add(R.drawable.tab_facebook_btn);
                textViewArray.add("top_facebook");
                mFragmentlists.add(FacebookFragment.class);
                topFragmentsPage.add(FacebookFragment.class.getCanonicalName());

            } else if (jsonArray.getString(i).equals("top_share")) {
                resIds.add(R.drawable.tab_share_btn);
                textViewArray.add("top_share");
                mFragmentlists.add(ShareFragment.class);
                topFragmentsPage.add(ShareFragment.class.getCanonicalName());

            } else if (jsonArray.getString(i).equals("top_setting")) {
                resIds.add(R.drawable.tab_setting_btn);
                textViewArray.add("top_setting");
                mFragmentlists.add(SettingFragment.class);
                topFragmentsPage.add(SettingFragment.class.getCanonicalName());

            } else if (jsonArray.getString(i).equals("top_mylist")) {
                resIds.add(R.drawable.tab_mylist_btn);
                textViewArray.add("top_mylist");
                mFragmentlists.add(MylistFragment.class);
                topFragmentsPage.add(MylistFragment.class.getCanonicalName());

            } else if (jsonArray.getString(i).equals("top_search")) {
                resIds.add(R.drawable.tab_shopsearch_btn);
                textViewArray.add("top_search");
                mFragmentlists.add(ShopSearchFragment.class);
                topFragmentsPage.add(ShopSearchFragment.class.getCanonicalName());

            } else if (jsonArray.getString(i).equals("top_freepage")) {
                resIds.add(R.drawable.tab_freepage_btn);
                textViewArray.add("top_freepage");
                mFragmentlists.add(FreepageFragment.class);
                topFragmentsPage.add(FreepageFragment.class.getCanonicalName());

            } else if (jsonArray.getString(i).equals("top_blog")) {
                resIds.add(R.drawable.tab_blog_btn);
                textViewArray.add("top_blog");
                mFragmentlists.add(BlogFragment.class);
                topFragmentsPage.add(BlogFragment.class.getCanonicalName());
            } else if (jsonArray.getString(i).equals("top_cocoar2")) {
                resIds.add(R.drawable.tab_ar_btn);
                textViewArray.add("top_cocoar2");
                /**
                 * 只在FragmentTabHost中占位置。无实际作用。
                 */
                final Fragment fragment = new Fragment();
                // Selecting this tab is handled by the OnTabClickListener in initView, which opens
                // the external app instead.
                mFragmentlists.add(fragment.getClass());
                topFragmentsPage.add(fragment.getClass().getCanonicalName());

            } else if (jsonArray.getString(i).equals("top_push")) {
                // top_push reuses the news tab icon.
                resIds.add(R.drawable.tab_news_btn);
                textViewArray.add("top_push");

                mFragmentlists.add(PushLiastFragment.class);
                topFragmentsPage.add(PushLiastFragment.class.getCanonicalName());
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the fragment tagged with the current tab key; nothing is
        // forwarded when no fragment has that tag.
        Fragment f = fragmentManager.findFragmentByTag(application.currentTabString);
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Closes the drawer each time the activity comes back to the foreground.
        drawerLayout.closeDrawer(5);
    }


    @Override
    public void onBackPressed() {
        // isBackDown is false while a return login is in flight, and every back press is ignored
        // until a login callback calls setBackDownOK. An open drawer is closed first. Otherwise,
        // any stored previous shop value turns the press into a login to that shop. Failing that,
        // an empty back stack leads to the double-press exit, and only a non-empty back stack gets
        // the default behaviour.
        if (isBackDown) {
            boolean drawerState = drawerLayout.isDrawerOpen(menuDrawer);
            if (drawerState) {
                drawerLayout.closeDrawers();
            } else {
                String summaryChildShopNum = (String) SPUtil.get(this, "summarychildshopnum", "");
                String preGooseeProjectId = (String) SPUtil.get(this, "pregooseeshopnum", "");
                String preMyAppliShopNum = (String) SPUtil.get(this, "premyapplishopnum", "");
                if (!TextUtils.isEmpty(summaryChildShopNum)
                        || !TextUtils.isEmpty(preGooseeProjectId)
                        || !TextUtils.isEmpty(preMyAppliShopNum)) {
                    isBackDown = false;
                    loginTopShop(summaryChildShopNum, preGooseeProjectId, preMyAppliShopNum);

                } else if (fragmentManager.getBackStackEntryCount() <= 0) {
                    exit();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Blocks a second return login from the back key; onBackPressed clears it, and every callback
     * of the three login requests sets it again.
     */
    private boolean isBackDown = true;

    private void setBackDownOK() {
        isBackDown = true;
    }

    /**
     * 系统退出
     */
    private void exit() {
        // The first press shows a toast and opens a two-second window. A second press inside that
        // window finishes the activity; once it passes, mHandler resets isExit, so the next press
        // starts over.
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), getString(R.string
                            .exit_app),
                    Toast.LENGTH_SHORT).show();
            // 利用handler延迟发送更改状态信息
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }

    /**
     * Gives callers the tab host built in initView; it is null until onCreate reaches initView.
     */
    public FragmentTabHost getFragmentTabHost() {
        return fragmentTabHost;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
