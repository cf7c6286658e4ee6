/*
 * Central store of fixed values the app shares: server base URLs, push and notification settings,
 * app-type names, HTTP status codes, drawer menu keys and external app identifiers. Only the two
 * URLs are computed. A static initializer builds them once, when the class loads, from
 * URL_ENVIRONMENT through getHostUrl, so editing that one constant moves every request to another
 * host prefix.
 */
package com.dalvivo.GOOSEE.constants;

public final class AppConstants {

    /**
     * HOST control
     * aws：production host
     * stage：stage host
     * dev：dev host
     */
    public static final String URL_ENVIRONMENT = "aws";

    /**
     * Maps URL_ENVIRONMENT to a host prefix: "stage" gives "stage-" and "dev" gives "dev-". "aws",
     * or any value not listed, falls to the default and gives an empty prefix, which is the
     * production host.
     */
    private static String getHostUrl() {
        String url;
        switch (URL_ENVIRONMENT) {
            case "stage":
                url = "stage-";
                break;

            case "dev":
                url = "dev-";
                break;

            case "aws":
            default:
                url = "";
                break;
        }
        return url;
    }

    /**
     * Left non-final because the static block assigns them; nothing in this class stops later
     * reassignment.
     */
    public static String BASE_URL;

    public static String SEND_LOG_URL;

    static {
        // The prefix goes right after the scheme, so with "dev" both host names start with "dev-",
        // and with "aws" they are used unchanged.
        BASE_URL = "https://" + getHostUrl() + "www.mobile-portal.example/api/";
        SEND_LOG_URL = "https://" + getHostUrl() + "log.mobile-portal.example/api/";
    }

    public static final String OAUTH_TYPE = "google";

    // push相關開始
    public static final String PROPERTY_REG_ID         = "registration_id";
    public static final String PROPERTY_APP_VERSION    = "appVersion";

    public static final String NOTIFICATION_CHANNEL_ID = "goosee_channel_01";
    public static final String NOTIFICATION_CHANNEL_NAME = "優先度高";
    public static final String NOTIFICATION_CHANNEL_DESCRIPTION = "";
    //push相關結束

    public static final String APP_CUSTOM        = "custom";

    public static final String APP_COMBINATION   = "combination";

    public static final String APP_SUMMARY   = "summary";

    /**
     * HTTP status codes for not found, request timeout and service unavailable.
     */
    public static final int SERVER_ERROR_404 = 404;

    public static final int SERVER_ERROR_408 = 408;

    public static final int SERVER_ERROR_503 = 503;

    public static final String MENUINFO_MORE = "top_more";

    public static final String MENUINFO_HOME = "top_home";

    public static final String MENUINFO_FREEPAGE = "top_freepage";

    public static final String MENUINFO_PUSH = "top_push";

    public static final String MENUINFO_BLOG = "top_blog";

    public static final String MENUINFO_MYLIST = "top_mylist";

    public static final String MENUINFO_SETTING = "top_setting";

    public static final String MENUINFO_COCOAR2 = "top_cocoar2";

    public static final String MENUINFO_NEWS = "top_news";

    public static final String MENUINFO_SHOP = "top_shop";

    public static final String MENUINFO_SEARCH = "top_search";

    public static final String MENUINFO_SHARE = "top_share";

    public static final String MENUINFO_FACEBOOK = "top_facebook";

    //使用者沒選擇menu的時候，default顯示的menu
    public static final String DEFAULT_MENUINFO = "[\"top_home\",\"top_push\",\"top_setting\"]";

    /**
     * custom app list's bottom bar page size
     */
    public static final int BOTTOMBAR_PAGESIZE = 5;

    /**
     * Package name and URI scheme are kept as a pair for each of the two external apps.
     */
    public static final String ACTIBOOK_PACKAGE = "com.dalvivo.actibook";

    public static final String ACTIBOOK_SCHEME = "actibook:///";

    public static final String COCOAR2_PACKAGE = "com.slab.sktar";

    public static final String COCOAR2_SCHEME = "cocoar2:///";

    public static final String YOUTOBE_URL1 = "http://www.youtube.com/watch";

    public static final String YOUTOBE_URL2 = "https://www.youtube.com/watch";
}
