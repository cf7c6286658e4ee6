package com.dalvivo.GOOSEE.top.mylist;

import android.content.Intent;
import android.webkit.WebView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyListActivityTest extends AppTestBase {

    @Before
    public void chooseShop() {
        SPUtil.put(app, "projectId", "goosee01");
    }

    @Test
    public void theListShowsDeletesEntersAShopAndOpensItsNews() {
        // The same uuid is given to the server's my-list entries, so both shops belong to this
        // device.
        SPUtil.put(app, "uuid", "device-7");
        server.addToMyList("device-7", "goosee01");
        server.addToMyList("device-7", "cafe02");
        MyListActivity screen = open(homeLink("calico:///top_mylist"));
        WebView web = webView(screen, R.id.myList);
        idleUntil(() -> page(web).contains("Cafe Komorebi"));

        screen.getActionBar().getCustomView().findViewById(R.id.delete_imageView).performClick();
        // The delete link appears only after the page has switched to its delete form; 102=on is
        // the query a checked box for shop 102 produces.
        idleUntil(() -> page(web).contains("calico:///mylist_delete?102=on"));
        tap(web, "calico:///mylist_delete?102=on");
        idleUntil(() -> !page(web).contains("Cafe Komorebi"));
        // Shop 101 is still listed after shop 102 is removed.
        assertTrue(page(web).contains("calico:///shop?projectShopNum=101"));

        tap(web, "calico:///top_news?contentType=news&contentNum=24&projectId=goosee01&projectShopNum=101");
        Intent news = nextStarted(screen);
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        // A news screen started from this list gets shopListStatus set to true.
        assertTrue(news.getBooleanExtra("shopListStatus", false));
        tap(web, "calico:///shop?projectShopNum=101");
        assertEquals(TopActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        // Entering shop 101 stores its number under summarychildshopnum.
        assertEquals("101", SPUtil.get(app, "summarychildshopnum", ""));
        // The send log of type 6040 carries the deleted selection 102=on in its mylist field.
        assertTrue(sendStartedLogs().stream().anyMatch(log -> log.contains("\"logType\":\"6040\"") && log.contains("\"mylist\":\"102=on\"")));
    }

    @Test
    public void aStaleMemberLoginGetsTheNoMemberDialog() {
        // The stored mail and hash no longer match a member, so loading the list ends in the
        // no-member message.
        SPUtil.put(app, "memberMail", "taro@example.com");
        SPUtil.put(app, "memberPwd", "an old password hash");
        open(homeLink("calico:///top_mylist"));
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.no_member), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
