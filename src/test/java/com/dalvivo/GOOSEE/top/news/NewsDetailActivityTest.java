/*
 * Covers members-only news seen without a login, from three starting points: a row of the news
 * tab, a link on the home page, and an intent built as if from a push. In each case the detail
 * screen sends the visitor to the web login form and stores the origin under newstonewlogintype.
 * After the login, the tab screen comes back on the matching tab and starts the same content
 * again, which now shows its text. The shared helper checks each step of that round trip and
 * returns the final intent.
 */
package com.dalvivo.GOOSEE.top.news;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.login.NewLoginActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsDetailActivityTest extends AppTestBase {

    /**
     * The members-only detail leads to the web login form, noting where it was opened from; the
     * member logs in, the tabs come back on that tab, which reopens the content: its intent.
     */
    private Intent reopenAfterLogin(NewsDetailActivity detail, String loginType, String tab) {
        Intent login = nextStarted(detail);
        assertEquals(loginType, SPUtil.get(app, "newstonewlogintype", ""));
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        NewLoginActivity form = open(login);
        WebView web = webView(form, R.id.newloginView);
        // The text is not used; the call only lets the form's page finish loading before its login
        // link is tapped.
        page(web);
        // The tap gives the form the link its submit would make: the server's login path with the
        // member's mail and plain password.
        tap(web, "calico:///" + server.baseUrl() + "user/login?memberMail=taro@example.com&memberPwd=taro1234");
        TopActivity back = open(nextStarted(form));
        assertEquals(tab, back.getFragmentTabHost().getCurrentTabTag());
        return nextStarted(back);
    }

    @Test
    public void membersOnlyNewsLeadsToTheLoginAndBackToTheSameNews() {
        TopActivity top = enterShop("goosee01");
        ListView list = NewsFragmentTest.newsTab(top);
        shadowOf(list).performItemClick(7); // notice 20, for members
        NewsDetailActivity detail = open(nextStarted(top));
        NewsDetailActivity again = open(reopenAfterLogin(detail, "newstonewlogintype_new", "top_news"));
        assertTrue(page(webView(again, R.id.newsDetail)).contains("Notice 20 of Goosee Market."));
    }

    @Test
    public void membersOnlyNewsOfTheHomePageReopensFromTheHomeTabAfterTheLogin() {
        TopActivity top = enterShop("goosee01");
        tap(webView(top, R.id.customWebView), "calico:///top_news?contentType=enquete&contentNum=20&projectId=goosee01&projectShopNum=101");
        NewsDetailActivity detail = open(nextStarted(top));
        NewsDetailActivity again = open(reopenAfterLogin(detail, "newstonewlogintype_home", "top_home"));
        assertTrue(page(webView(again, R.id.newsDetail)).contains("Notice 20 of Goosee Market."));
    }

    @Test
    public void membersOnlyNewsOfAPushReopensFromThePushTabAfterTheLogin() {
        TopActivity top = enterShop("goosee01");
        // The intent is built by the detail screen's own factory and then marked as a push with
        // push_status and pushNum, so the login leads back to the push tab.
        Intent fromPush = NewsDetailActivity.getIntent(top, "enquete", "20", "Push", "goosee01", "101", "101");
        NewsDetailActivity detail = open(fromPush.putExtra("push_status", true).putExtra("pushNum", "3"));
        Intent again = reopenAfterLogin(detail, "newstonewlogintype_push", "top_push");
        // The intent started after the login still names content 20.
        assertEquals("20", again.getStringExtra("contentNum"));
        assertTrue(page(webView(open(again), R.id.newsDetail)).contains("Notice 20 of Goosee Market."));
    }
}
