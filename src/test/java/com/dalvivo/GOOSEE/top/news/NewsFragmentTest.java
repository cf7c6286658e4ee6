/*
 * Tests the news tab of the top screen, whose list puts the news rows between a refresh row at
 * position 0 and a load-more row at the end. The static helpers, which the news detail test also
 * uses, switch to the tab and count and read rows with that offset. The tests cover paging from 20
 * to 26 rows, a refresh that resets paging and greys the rows already opened, a rejected member
 * login that leaves only its alert showing, and a refresh pulled offline just before the screen is
 * destroyed.
 */
package com.dalvivo.GOOSEE.top.news;

import android.app.Dialog;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsFragmentTest extends AppTestBase {

    /** The news tab of the shop, once its first page is shown. */
    static ListView newsTab(TopActivity top) {
        top.getFragmentTabHost().setCurrentTabByTag("top_news");
        // Waiting for the full first page of 20 rows means a caller's click never lands on a list
        // that is still loading.
        idleUntil(() -> top.findViewById(R.id.newsView) != null && rows(top.findViewById(R.id.newsView)) == 20);
        return top.findViewById(R.id.newsView);
    }

    static int rows(ListView list) {
        return list.getAdapter().getCount() - 2; // without the refresh and load-more rows
    }

    static TextView title(ListView list, int row) {
        // News row n sits at adapter position n + 1 because position 0 is the refresh row; for
        // example, title(list, 25) reads position 26.
        return list.getAdapter().getView(row + 1, null, list).findViewById(R.id.content);
    }

    @Test
    public void theListLoadsMoreRefreshesAndGreysTheRowsRead() {
        TopActivity top = enterShop("goosee01");
        ListView list = newsTab(top);
        assertEquals("Survey 26: your favourite aisle", title(list, 0).getText().toString());
        // With 20 news rows at positions 1 to 20, position 21 is the load-more row.
        TextView loadMore = (TextView) list.getAdapter().getView(21, null, list);
        loadMore.performClick();
        idleUntil(() -> rows(list) == 26);
        assertEquals("Coupon week 1: 10% off", title(list, 25).getText().toString());
        // After 26 rows the load-more row shows newsview_no_more, so the second page was the last.
        assertEquals(top.getString(R.string.newsview_no_more), loadMore.getText().toString());

        // Item position 2 is news row 1, whose detail is notice 25; it is the row checked as grey
        // below.
        shadowOf(list).performItemClick(2);
        NewsDetailActivity detail = open(nextStarted(top));
        assertTrue(page(webView(detail, R.id.newsDetail)).contains("Notice 25 of Goosee Market."));
        list.getAdapter().getView(0, null, list).performClick();
        idleUntil(() -> rows(list) == 20);
        // Only the opened row stays grey after the refresh, so the read state survives the reload.
        assertEquals(Color.GRAY, title(list, 1).getCurrentTextColor());
        assertEquals(Color.BLACK, title(list, 0).getCurrentTextColor());
        loadMore.performClick(); // a refresh starts the list over, so more loads again
        idleUntil(() -> rows(list) == 26);
    }

    @Test
    public void aMemberLoginNoLongerValidClosesTheLoadingDialogAndOffersTheLogin() {
        TopActivity top = enterShop("goosee01");
        // The home page finishes loading before the credentials change, so only the news tab's
        // request meets the rejected login.
        page(webView(top, R.id.customWebView));
        SPUtil.put(app, "memberMail", "taro@example.com");
        SPUtil.put(app, "memberPwd", "a password changed since");
        top.getFragmentTabHost().setCurrentTabByTag("top_news");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.no_member), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Only one dialog, the no-member alert, is still showing, so the loading dialog has been
        // closed.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).distinct().count());
    }

    @Test
    public void aPullJustBeforeTheScreenClosesEndsWithIt() {
        enterShop("goosee01");
        ActivityController<TopActivity> screen = Robolectric.buildActivity(TopActivity.class).setup();
        ListView list = newsTab(screen.get());
        // With no active network, the pull below finds the device offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        list.getAdapter().getView(0, null, list).performClick(); // pulls to refresh, offline
        // Destroying the screen straight after the pull is the case under test; the idle second
        // must pass with nothing failing on the destroyed screen.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // no refresh runs after it
    }
}
