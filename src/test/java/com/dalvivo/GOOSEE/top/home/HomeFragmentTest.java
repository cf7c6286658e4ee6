package com.dalvivo.GOOSEE.top.home;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTestBase {

    /** The links of a page, in page order. */
    static List<String> links(String html) {
        List<String> links = new ArrayList<>();
        // Only double-quoted href attributes match. Each captured value has &amp; turned back into
        // & so it can be tapped as the app receives it.
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (m.find()) {
            links.add(m.group(1).replace("&amp;", "&"));
        }
        return links;
    }

    static String link(String html, String prefix) {
        // Optional.get throws NoSuchElementException when no link starts with prefix, which fails
        // the test.
        return links(html).stream().filter(l -> l.startsWith(prefix)).findFirst().get();
    }

    @Test
    public void theHomePageLoadsAndEachLinkReachesItsScreen() {
        TopActivity top = enterShop("goosee01");
        WebView web = webView(top, R.id.customWebView);
        String html = page(web);
        assertTrue(html.contains("Fresh food and daily goods"));
        List<String> reached = new ArrayList<>();
        for (String href : links(html)) {
            // The news link switches tabs instead of starting a screen, and the sister link
            // changes the stored shop, so both are checked separately.
            if (href.equals("calico:///top_news") || href.startsWith("calico:///shop_sibling")) {
                continue;
            }
            tap(web, href);
            Intent next = nextStarted(top);
            // Screens are recorded by their short class name and outside addresses (maps, tel,
            // mailto) by their data, giving one entry per link in page order.
            reached.add(next.getComponent() != null ? next.getComponent().getShortClassName() : next.getData().toString());
        }
        // No activity handles geo in this test, and the map link is expected to give an http maps
        // address; the last test shows the other case.
        assertEquals(Arrays.asList(".top.news.NewsDetailActivity", ".top.details.DetailActivity",
                ".top.freepage.FreepageActivity", ".top.freepage.FreepageDetailActivity",
                ".top.freecontent.FreecontentDetailActivity", ".top.blog.BlogActivity", ".top.blog.BlogDetailActivity",
                ".top.facebook.FacebookActivity", "http://www.google.com/maps?q=35.6580,139.7016",
                ".top.stamp.StampActivity", ".top.home.BrowserActivity", "tel:03-1234-5678",
                "mailto:info@goosee.example.com", ".top.share.ShareActivity", ".top.mylist.MyListActivity",
                ".top.shopsearch.ShopSearchActivity"), reached);
        // the news list is a tab here: the link switches to it
        tap(web, "calico:///top_news");
        assertEquals("top_news", top.getFragmentTabHost().getCurrentTabTag());
        assertNull(shadowOf(top).getNextStartedActivity());
    }

    @Test
    public void outsideTheTabsAListLinkRestartsTheTabsOnItOrOpensItsOwnScreen() {
        enterShop("goosee01");
        // HomeActivity shows the same home page outside the tabs, so top_news cannot switch a tab
        // there and instead restarts TopActivity with currentTag top_news.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebView web = webView(home, R.id.customWebView);
        page(web);
        tap(web, "calico:///top_news");
        Intent next = nextStarted(home);
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("top_news", next.getStringExtra("currentTag"));
        tap(web, "calico:///top_blog");
        // The blog link still opens its own screen, as it does inside the tabs.
        assertEquals(".top.blog.BlogActivity", nextStarted(home).getComponent().getShortClassName());
    }

    @Test
    public void theSisterShopLinkLogsIntoThatShopWithABackButton() {
        TopActivity top = enterShop("goosee01");
        WebView web = webView(top, R.id.customWebView);
        tap(web, link(page(web), "calico:///shop_sibling"));
        TopActivity cafe = open(nextStarted(top));
        assertEquals("cafe02", SPUtil.get(app, "projectId", ""));
        // The shop left behind is kept in pregooseeshopnum, and cafe02's menu gives three tabs.
        assertEquals("goosee01", SPUtil.get(app, "pregooseeshopnum", ""));
        assertEquals(3, cafe.getFragmentTabHost().getTabWidget().getTabCount());
        assertTrue(page(webView(cafe, R.id.customWebView)).contains("Hand-dripped coffee"));
        TextView back = cafe.getActionBar().getCustomView().findViewById(R.id.back_imageView);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(cafe.getString(R.string.back_to_shop), back.getText().toString());
    }

    @Test
    public void theInternalBrowserLinkShowsItsPageInTheApp() {
        TopActivity top = enterShop("goosee01");
        WebView web = webView(top, R.id.customWebView);
        tap(web, link(page(web), "calico:///show_url"));
        BrowserActivity browser = open(nextStarted(top));
        WebView page = webView(browser, R.id.browser);
        assertEquals(server.baseUrl() + "page/browser/goosee01", shadowOf(page).getLastLoadedUrl());
        // The page-finished callback is called by hand so the client treats the page as loaded
        // before a link in it is tapped.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(tap(page, "tel:03-1234-5678")); // a link of the loaded page goes to its app
        assertEquals("tel:03-1234-5678", nextStarted(browser).getDataString());
    }

    @Test
    public void theMapLinkShowsTheShopInTheMapsApp() throws Exception {
        // A maps activity accepting VIEW intents with the geo scheme is registered, so the map
        // link can resolve to it.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);
        TopActivity top = enterShop("goosee01");
        WebView web = webView(top, R.id.customWebView);
        tap(web, link(page(web), "calico:///top_map"));
        // With that handler present, the link gives a geo URI with zoom 16, where the first test,
        // which had no handler, got an http maps address.
        assertEquals("geo:0,0?q=35.6580,139.7016&z=16", nextStarted(top).getDataString());
    }
}
