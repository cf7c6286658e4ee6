/*
 * Tests of the tabs screen for shop goosee01, which is chosen before every test. They cover how
 * the stored menuinfo JSON becomes tab titles, the AR tab opening another app, back handling, the
 * push badge, and the return from a sister shop. tabs stores a menu, builds a new screen and reads
 * every tab's title, so each call sees only the menu it just stored.
 */
package com.dalvivo.GOOSEE.top;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.bean.PushNumEvent;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import org.junit.Before;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopActivityTest extends AppTestBase {

    @Before
    public void chooseShop() {
        SPUtil.put(app, "projectId", "goosee01");
    }

    private List<String> tabs(String menuinfo) {
        SPUtil.put(app, "menuinfo", menuinfo);
        TabWidget widget = Robolectric.buildActivity(TopActivity.class).setup().get()
                .getFragmentTabHost().getTabWidget();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < widget.getTabCount(); i++) {
            // Titles are read from each tab's own text view, in tab order.
            titles.add(((TextView) widget.getChildTabViewAt(i).findViewById(R.id.tab_item_textview)).getText().toString());
        }
        return titles;
    }

    @Test
    public void anEmptyOrBrokenMenuGivesTheDefaultThreeTabs() {
        List<String> defaults = Arrays.asList("ホーム", "プッシュ", "設定");
        // An empty string and an empty array both fall back to three tabs, and the stored value is
        // rewritten to DEFAULT_MENUINFO.
        assertEquals(defaults, tabs(""));
        assertEquals(defaults, tabs("[]"));
        assertEquals(AppConstants.DEFAULT_MENUINFO, SPUtil.get(app, "menuinfo", ""));
    }

    @Test
    public void pastFiveEntriesFourTabsAndMoreAreShownAndUnknownEntriesAreSkipped() {
        // With six entries, only the first four become tabs and a closing fifth tab is added, so
        // top_share and top_setting are not shown.
        assertEquals(Arrays.asList("ホーム", "お知らせ", "店舗情報", "ブログ", "もっと見る"),
                tabs("[\"top_home\",\"top_news\",\"top_shop\",\"top_blog\",\"top_share\",\"top_setting\"]"));
        // With three entries, top_unknown is simply skipped and no closing tab is added.
        assertEquals(Arrays.asList("ホーム", "お知らせ"), tabs("[\"top_home\",\"top_unknown\",\"top_news\"]"));
        // Six entries again: the first four are taken and top_unknown among them is skipped, so
        // three titles come before the closing tab.
        assertEquals(Arrays.asList("ホーム", "お知らせ", "店舗情報", "もっと見る"),
                tabs("[\"top_home\",\"top_unknown\",\"top_news\",\"top_shop\",\"top_blog\",\"top_setting\"]"));
    }

    @Test
    public void theArTabOpensTheArAppAndBackTwiceExits() {
        // The AR app is registered with the package manager so the cocoar2 intent resolves to it.
        Intent ar = new Intent(Intent.ACTION_VIEW, Uri.parse("cocoar2:///")).setPackage("com.slab.sktar");
        ResolveInfo installed = new ResolveInfo();
        installed.activityInfo = new ActivityInfo();
        installed.activityInfo.packageName = "com.slab.sktar";
        installed.activityInfo.name = "com.slab.sktar.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(ar, installed);
        SPUtil.put(app, "menuinfo", "[\"top_home\",\"top_cocoar2\",\"top_setting\"]");
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        // Clicking tab 1 starts the other app instead of switching tabs, so the current tab stays
        // top_home.
        top.getFragmentTabHost().getTabWidget().getChildTabViewAt(1).performClick();
        Intent opened = shadowOf(top).getNextStartedActivity();
        assertEquals("cocoar2:///", opened.getDataString());
        assertEquals("com.slab.sktar", opened.getPackage());
        assertEquals("top_home", top.getFragmentTabHost().getCurrentTabTag());

        // The first back only shows the exit toast; the second back finishes the screen.
        top.onBackPressed();
        assertEquals(app.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(top.isFinishing());
        top.onBackPressed();
        assertTrue(top.isFinishing());
    }

    @Test
    public void backFirstTakesBackAFragmentOnTheBackStack() {
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        // A fragment on the back stack is popped by back instead of the screen being left.
        top.getSupportFragmentManager().beginTransaction().add(new Fragment(), "shown").addToBackStack(null).commit();
        top.getSupportFragmentManager().executePendingTransactions();
        top.onBackPressed();
        assertEquals(0, top.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(top.isFinishing());
    }

    @Test
    public void thePushTabShowsTheUnreadCount() {
        // More than 99 unread shows as 99+. Each PushNumEvent makes the badge reread the stored
        // count, and a count of zero hides it.
        SPUtil.put(app, "PushBadgerNum", 150);
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        TextView badge = top.getFragmentTabHost().getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_item_badgeview);
        assertEquals("99+", badge.getText().toString());
        SPUtil.put(app, "PushBadgerNum", 7);
        EventBus.getDefault().post(new PushNumEvent());
        assertEquals("7", badge.getText().toString());
        SPUtil.put(app, "PushBadgerNum", 0);
        EventBus.getDefault().post(new PushNumEvent());
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void afterASisterShopLoginBackReturnsToThePreviousShop() {
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        WebView home = webView(top, R.id.customWebView);
        page(home);
        // The sister link logs into cafe02 and shows the back text view on that shop's tabs
        // screen.
        tap(home, "calico:///shop_sibling?projectId=cafe02&projectShopNum=0");
        TopActivity sister = open(nextStarted(top));
        assertEquals("cafe02", SPUtil.get(app, "projectId", ""));
        assertEquals(View.VISIBLE, sister.backTV.getVisibility());

        // Back from the sister shop restarts the tabs on top_home for goosee01 and empties
        // pregooseeshopnum, which held the shop left behind.
        sister.backTV.performClick();
        Intent back = nextStarted(sister);
        assertEquals(TopActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("top_home", back.getStringExtra("currentTag"));
        assertEquals("goosee01", SPUtil.get(app, "projectId", ""));
        assertEquals("", SPUtil.get(app, "pregooseeshopnum", ""));
    }
}
