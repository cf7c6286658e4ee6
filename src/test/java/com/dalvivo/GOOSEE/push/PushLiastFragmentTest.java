/*
 * Robolectric tests of the push list tab. A shared setup logs a member in, enters two shops and
 * opens the push tab of the last one, and each test then drives the list through its adapter
 * views. The helpers read rows by position: row 0 is refresh, row 1 is the header, then the
 * pushes, then load-more. With the fixture's pushes numbered downward from 26, position p shows
 * no.(28 - p): position 2 is no.26, 9 is no.19 and 27 is no.1. The tests cover paging, the unread
 * count on the header and tab badge, ticked deletion, a push's detail, and a push of another shop.
 */
package com.dalvivo.GOOSEE.push;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.dalvivo.GOOSEE.top.news.widget.NewsView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushLiastFragmentTest extends AppTestBase {

    private TopActivity top;
    private NewsView list;

    /** Member taro, with cafe02 and then goosee01 entered through the splash: the push tab of goosee01. */
    @Before
    public void openPushTab() {
        SPUtil.put(app, "memberMail", "taro@example.com");
        // The password is stored hashed twice with SHA1, not in plain text.
        SPUtil.put(app, "memberPwd", EncryptUtil.SHA1(EncryptUtil.SHA1("taro1234")));
        // Entering cafe02 first and goosee01 last makes goosee01 the current shop, and top keeps
        // only the last TopActivity.
        for (String shop : new String[]{"cafe02", "goosee01"}) {
            top = enterShop(shop);
        }
        tab().performClick();
        // The lambda assigns list while it polls, because the push list view exists only once the
        // tab's fragment is shown; it then waits until at least one push row is there.
        idleUntil(() -> (list = top.findViewById(R.id.pushList)) != null && rows() > 0);
    }

    private View tab() {
        // Index 2 of the tab widget is goosee01's push tab, and the badge assertions read it too.
        return top.getFragmentTabHost().getTabWidget().getChildTabViewAt(2);
    }

    /** 0: refresh row, 1: the title row, then the pushes, then the load-more row. */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private int rows() {
        // Takes away the refresh, header and load-more rows, so 23 adapter items mean 20 pushes.
        return list.getAdapter().getCount() - 3;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void tap(int position) {
        // Uses position as both the position and the id of the click, with a freshly built row as
        // the clicked view.
        list.performItemClick(row(position), position, position);
    }

    @Test
    public void thePushTabListsPushesTwentyAtATimeWithTheUnreadCountOnItsHeaderAndBadge() {
        // The first page holds 20 of the 26 pushes at positions 2 to 21, so position 22 is
        // load-more. Clicking it brings the other 6, which puts no.1 at 27 and the closing text
        // row at 28.
        assertEquals(20, rows());
        assertEquals("未読 26 / 26", text(row(1), R.id.pushListTittle));
        assertEquals("Cafe Komorebi sale news no.26", text(row(2), R.id.content));
        assertEquals(26, SPUtil.get(app, "PushBadgerNum", 0));
        assertEquals("26", text(tab(), R.id.tab_item_badgeview));
        row(22).performClick();
        idleUntil(() -> rows() == 26);
        assertEquals("Goosee Market sale news no.1", text(row(27), R.id.content));
        assertEquals("これ以上ありません", ((TextView) row(28)).getText().toString());

        tap(9); // to a push's detail and back: the list starts over, and more loads again
        nextStarted(top);
        // Pause, stop, restart, start and resume are driven by hand to return to the tabs screen,
        // and the list must then reload only the first 20.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(top);
        system.callActivityOnStop(top);
        system.callActivityOnRestart(top);
        system.callActivityOnStart(top);
        system.callActivityOnResume(top);
        idleUntil(() -> rows() == 20);
        row(22).performClick();
        idleUntil(() -> rows() == 26);
    }

    @Test
    public void tickedPushesAreDeletedOnceConfirmed() {
        top.getActionBar().getCustomView().findViewById(R.id.delete_imageView).performClick();
        // Position 4 is tapped twice, which unticks it. Only positions 2 and 3 (no.26 and no.25)
        // are deleted, so 24 remain and no.24 becomes the first push.
        tap(2);
        tap(3);
        tap(4);
        tap(4);
        row(1).findViewById(R.id.pushListDeleteTV).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("選択したプッシュ通知を削除しますか？", shadowOf(confirm).getMessage());
        // The header updates after the confirmation asynchronously, hence the wait that follows.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> text(row(1), R.id.pushListTittle).equals("未読 24 / 24"));
        assertEquals("Cafe Komorebi sale news no.24", text(row(2), R.id.content));
        // Four more pushes go, positions 2 to 5: 24 - 4 = 20.
        delete(2, 5);
        idleUntil(() -> text(row(1), R.id.pushListTittle).equals("未読 20 / 20"));
        delete(2, 21); // every push shown goes, and the refresh finds none
        idleUntil(() -> text(row(1), R.id.pushListTittle).equals("未読 0 / 0"));
        assertEquals(0, rows());
    }

    /** In delete mode, ticks the rows from first to last and confirms their deletion. */
    private void delete(int first, int last) {
        // Delete mode is switched on from the action bar's delete icon before each round of ticks.
        top.getActionBar().getCustomView().findViewById(R.id.delete_imageView).performClick();
        for (int position = first; position <= last; position++) {
            tap(position);
        }
        // The delete text in the header row opens the confirmation, and its positive button is
        // pressed at once.
        row(1).findViewById(R.id.pushListDeleteTV).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aPushOpensItsDetailWhichMarksItReadAndOpensItsContent() {
        // Position 9 holds push no.19, since 28 - 9 = 19.
        tap(9);
        PushDetailActivity detail = open(nextStarted(top));
        assertEquals("Goosee Market sale news no.19", text(detail.getWindow().getDecorView(), R.id.push_detail_message));
        // Opening the detail marks the push read, so both the server's unread count and the tab
        // badge drop from 26 to 25.
        idleUntil(() -> "25".equals(server.pushData("1").get("notRead")));
        assertEquals("25", text(tab(), R.id.tab_item_badgeview));
        detail.findViewById(R.id.push_detail_open).performClick();
        NewsDetailActivity news = open(nextStarted(detail));
        assertTrue(page(webView(news, R.id.newsDetail)).contains("Coupon week 19"));
        // The stored badge count stays at 25 after the news screen opens from the detail.
        assertEquals(25, SPUtil.get(app, "PushBadgerNum", 0));
    }

    @Test
    public void aPushOfAnotherShopLogsIntoThatShopAndIsReopenedFromItsPushList() {
        // Position 6 holds no.22, a cafe02 push, while goosee01 is the current shop.
        tap(6);
        // The detail of that push starts a screen whose intent carries top_push as currentTag, and
        // the stored shop is switched to cafe02 by then.
        Intent next = nextStarted(open(nextStarted(top)));
        assertEquals("top_push", next.getStringExtra("currentTag"));
        assertEquals("cafe02", SPUtil.get(app, "projectId", ""));
        // Opening that intent leads to the push list, and from the list to the same push's detail.
        PushListActivity list = open(nextStarted(open(next)));
        PushDetailActivity detail = open(nextStarted(list));
        assertEquals("Cafe Komorebi sale news no.22", text(detail.getWindow().getDecorView(), R.id.push_detail_message));
    }
}
