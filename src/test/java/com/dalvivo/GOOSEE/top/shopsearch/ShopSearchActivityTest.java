package com.dalvivo.GOOSEE.top.shopsearch;

import android.content.Intent;
import android.location.Location;
import android.webkit.WebView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopSearchActivityTest extends AppTestBase {

    private ShopSearchActivity form;
    private WebView formPage;

    @Before
    public void openTheForm() {
        SPUtil.put(app, "projectId", "goosee01");
        form = open(homeLink("calico:///top_search"));
        formPage = webView(form, R.id.shopsearch);
        idleUntil(() -> page(formPage).contains("calico:///fire_search"));
    }

    /**
     * Taps a link on the form page and returns the intent it starts.
     */
    private Intent tap(String link) {
        tap(formPage, link);
        return nextStarted(form);
    }

    @Test
    public void aSearchShowsItsResultsAndEntersAShop() {
        // The shopname search for cafe lists only the matching shop.
        SearchResultActivity results = open(tap("calico:///fire_search?type=shopname&search=cafe"));
        WebView web = webView(results, R.id.searchResult);
        idleUntil(() -> page(web).contains("Cafe Komorebi"));
        assertFalse(page(web).contains("Goosee Market"));
        tap(web, "calico:///shop?projectShopNum=102");
        TopActivity top = open(nextStarted(results));
        // Entering shop 102 stores its number and the search type, and the top screen shows that
        // shop's three tabs.
        assertEquals("102", SPUtil.get(app, "summarychildshopnum", ""));
        assertEquals(3, top.getFragmentTabHost().getTabWidget().getTabCount()); // the shop's menu
        assertEquals("shopname", SPUtil.get(app, "SHOPLIST_SEARCHRESULT_PARAME_TYPE", ""));
    }

    @Test
    public void aSearchNearbyUsesTheLocationAndWithoutOneShowsTheDialog() {
        String nearby = "calico:///fire_search?type=shopaddress";
        // The nearby link is part of the form page itself.
        assertTrue(page(formPage).contains("\"" + nearby + "\""));
        tap(formPage, nearby);
        // With no location known, the dialog shows and no search starts.
        assertEquals(app.getString(R.string.location_no_employ), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        Location here = new Location("gps");
        here.setLongitude(139.70);
        here.setLatitude(35.65);
        ((AppApplication) app).location = here;
        Intent next = tap(nearby);
        // The search extra is longitude then latitude, each as Java prints the double, so 139.70
        // becomes "139.7".
        assertEquals("139.7,35.65", next.getStringExtra("search"));
        // A fire_search link with no type also sends the location.
        assertEquals("139.7,35.65", tap("calico:///fire_search").getStringExtra("search"));
        WebView web = webView(open(next), R.id.searchResult);
        idleUntil(() -> page(web).contains("Bakery Hanamaru"));
        // The nearby results include two of the shops and leave out the third.
        assertTrue(page(web).contains("Goosee Market") && !page(web).contains("Cafe Komorebi"));
    }
}
