/*
 * Defines the string keys under which values are saved through SPUtil and passed between screens.
 * DrawerAdapter reads several of them when building and binding rows, and there an empty
 * MEMBERMAIL is taken as logged out. A key is identified only by its string, so constants with the
 * same value, such as PUSHNUM and PUSH_NUM or FREEPAGENUM and FREEPAGE_NUM, read and write one
 * shared entry.
 */
package com.dalvivo.GOOSEE.constants;

/**
 * SP key constants
 */
public class AppDataKey {

    /**
     * Type of app
     */
    public static final String APPTYPE = "appType";

    public static final String INTENT_FROM_PREVIOUS = "INTENT_FROM_PREVIOUS";

    public static final String INTENT_PREVIOUS = "INTENT_PREVIOUS";

    public static final String PREVIOUS = "previous";

    /**
     * Current shop name
     */
    public static final String SHOPNAME = "shopname";

    public static final String NO_SHOP = "noShop";

    public static final String HASFREEPAGE = "HASFREEPAGE";

    public static final String MENUINFO = "menuinfo";

    public static final String MENUINFOSUMMARY = "menuinfosummary";

    public static final String FACEBOOKLOGINSUCCESS = "facebookLoginSuccess";

    public static final String FACEBOOKID = "facebookId";

    /**
     * DrawerAdapter downloads the header logo from this entry only when the value is non-empty and
     * the screen is not ShopLoginActivity.
     */
    public static final String LOGOURL = "logourl";

    /**
     * The four constants after this one are strings that start with this key's own value.
     */
    public static final String NEWS_TO_NEWLOGIN_TYPE = "newstonewlogintype";

    public static final String NEWSTONEWLOGINTYPE_NEW = "newstonewlogintype_new";

    public static final String NEWSTONEWLOGINTYPE_HOME = "newstonewlogintype_home";

    public static final String NEWSTONEWLOGINTYPE_PUSH = "newstonewlogintype_push";

    public static final String NEWSTONEWLOGINTYPE_LIST = "newstonewlogintype_list";

    public static final String NEWSTONEWLOGINCONTENT = "newstonewlogincontent";
    /**
     * Member-Mail
     */
    public static final String MEMBERMAIL = "memberMail";

    public static final String MEMBERPWD = "memberPwd";

    /**
     * DrawerAdapter treats only the stored string "1" as being in the list and then offers
     * removal; any other value, empty included, offers adding.
     */
    public static final String INMYLIST = "inmylist";

    public static final String SHOPLISTSTATUS = "shopListStatus";

    public static final String UUID = "uuid";

    /**
     * Same string as PUSH_NUM below, so both constants address one entry; it differs from
     * PUSHBADGERNUM, which holds the badge count.
     */
    public static final String PUSHNUM = "pushNum";

    /**
     * Read as an int with default 0. The drawer badge hides at 0 or below and shows "99+" above
     * 99; for example 150 shows "99+" and 12 shows "12".
     */
    public static final String PUSHBADGERNUM = "PushBadgerNum";

    public static final String FROMPROJECTSHOPNUM = "fromProjectShopNum";

    public static final String PreGppseeProjectId = "pregooseeshopnum";

    /**
     * In a summary app, an empty value greys out drawer rows 1 and 2.
     */
    public static final String SummaryChildShopNum = "summarychildshopnum";

    public static final String PreMyAppliShopNum = "premyapplishopnum";

    public static final String PROJECTSHOPNUM = "projectShopNum";

    public static final String PROJECTID = "projectId";
    /** The parameter - freepage Number*/
    public static final String FREEPAGENUM = "freepageNum";

    /**
     * Shares the value "freepageNum" with FREEPAGENUM, so either name reaches the same entry.
     */
    public static final String FREEPAGE_NUM = "freepageNum";

    public static final String FREECONTENT_NUM = "freecontentNum";

    public static final String CONTENTTYPE = "contentType";

    public static final String CONTENTNUM = "contentNum";

    public static final String CATEGROY = "categoryNum";
    /**
     * Tag of the current page
     */
    public static final String CURRENTTAG = "currentTag";

    public static final String PUSH_NUM = "pushNum";

    public static final String INTENT_PUSHLISTDATA = "INTENT_PUSHLISTDATA";

    public static final String PUSH_MESSAGE = "message";

    public static final String PUSH_STATUS = "push_status";

    public static final String FromTopShopPage = "fromtopshoppage";

    public static final String SHOPSEARCH = "shopsearch";


    public static final String INTENT_FROM_PUSHDETAIL = "INTENT_FROM_PUSHDETAIL";

    public static final String INTENT_FROM_CHILD_SHOP = "INTENT_FROM_CHILD_SHOP";

    public static final String INTENT_FROM_FREEPAGEDETAIL = "INTENT_FROM_FREEPAGEDETAIL";

    public static final String VIP_PWD_CHANGE = "VIP_PWD_CHANGE";

    public static final String FREEPAGE_SEARCHRESULT_PARAME_URL = "FREEPAGE_SEARCHRESULT_PARAME_URL";

    public static final String SHOPLIST_SEARCHRESULT_PARAME_SEARCH = "SHOPLIST_SEARCHRESULT_PARAME_SEARCH";

    public static final String SHOPLIST_SEARCHRESULT_PARAME_TYPE = "SHOPLIST_SEARCHRESULT_PARAME_TYPE";

    public static final String SHOPLIST_SEARCHRESULT_PARAME_ISSHOPLIST = "SHOPLIST_SEARCHRESULT_PARAME_ISSHOPLIST";


    public static final String INTERNAL_BROWSER_URL = "INTERNAL_BROWSER_URL";

    public static final String BLOG_DETAIL_URL = "blog_detail_url";

    public static final String BLOG_DETAIL_NUM = "blog_detail_num";

    public static final String STAMP_DETAIL_URL = "stamp_detail_url";

    public static final String SHAREURL = "shareUrl";

    public static final String BTN_COLOR = "btnColor";

    public static final String COLOR        = "color";

    public static final String SHOPINTRO = "shopintro";

    public static final String INTENT_SENDLOG_ELSEINFO = "INTENT_SENDLOG_ELSEINFO";

    public static final String INTENT_CONTENTTYPE = "INTENT_CONTENTTYPE";

    public static final String INTENT_LOGTYPE = "INTENT_LOGTYPE";
}
