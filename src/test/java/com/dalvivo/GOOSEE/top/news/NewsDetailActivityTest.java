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

    /** The member logs in on the web form that the members-only content led to. */
    private TopActivity logIn(Intent login) {
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        NewLoginActivity form = open(login);
        WebView web = webView(form, R.id.newloginView);
        page(web);
        tap(web, "calico:///" + server.baseUrl() + "user/login?memberMail=taro@example.com&memberPwd=taro1234");
        return open(nextStarted(form));
    }

    @Test
    public void membersOnlyNewsLeadsToTheLoginAndBackToTheSameNews() {
        TopActivity top = enterShop("goosee01");
        ListView list = NewsFragmentTest.newsTab(top);
        shadowOf(list).performItemClick(7); // notice 20, for members
        NewsDetailActivity detail = open(nextStarted(top));
        Intent login = nextStarted(detail);
        assertEquals("newstonewlogintype_new", SPUtil.get(app, "newstonewlogintype", ""));
        TopActivity back = logIn(login);
        assertEquals("top_news", back.getFragmentTabHost().getCurrentTabTag());
        NewsDetailActivity again = open(nextStarted(back));
        assertTrue(page(webView(again, R.id.newsDetail)).contains("Notice 20 of Goosee Market."));
    }

    @Test
    public void membersOnlyNewsOfTheHomePageReopensFromTheHomeTabAfterTheLogin() {
        TopActivity top = enterShop("goosee01");
        tap(webView(top, R.id.customWebView), "calico:///top_news?contentType=enquete&contentNum=20&projectId=goosee01&projectShopNum=101");
        NewsDetailActivity detail = open(nextStarted(top));
        Intent login = nextStarted(detail);
        assertEquals("newstonewlogintype_home", SPUtil.get(app, "newstonewlogintype", ""));
        TopActivity back = logIn(login);
        assertEquals("top_home", back.getFragmentTabHost().getCurrentTabTag());
        NewsDetailActivity again = open(nextStarted(back));
        assertTrue(page(webView(again, R.id.newsDetail)).contains("Notice 20 of Goosee Market."));
    }

    @Test
    public void membersOnlyNewsOfAPushReopensFromThePushTabAfterTheLogin() {
        TopActivity top = enterShop("goosee01");
        Intent fromPush = NewsDetailActivity.getIntent(top, "enquete", "20", "Push", "goosee01", "101", "101");
        NewsDetailActivity detail = open(fromPush.putExtra("push_status", true).putExtra("pushNum", "3"));
        Intent login = nextStarted(detail);
        assertEquals("newstonewlogintype_push", SPUtil.get(app, "newstonewlogintype", ""));
        TopActivity back = logIn(login);
        assertEquals("top_push", back.getFragmentTabHost().getCurrentTabTag());
        Intent again = nextStarted(back);
        assertEquals("20", again.getStringExtra("contentNum"));
        assertTrue(page(webView(open(again), R.id.newsDetail)).contains("Notice 20 of Goosee Market."));
    }
}
