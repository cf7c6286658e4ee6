/*
 * Follows a chain from goosee01's home page: the free page list, then one page's detail, then a
 * shop search link inside that page, which opens search results containing the searched shop name.
 */
package com.dalvivo.GOOSEE.top.freepage;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.shopsearch.SearchResultActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FreepageDetailActivityTest extends AppTestBase {

    @Test
    public void aFreePageOfTheListLeadsToItsShopSearch() {
        TopActivity top = enterShop("goosee01");
        tap(webView(top, R.id.customWebView), "calico:///top_freepage");
        FreepageActivity pages = open(nextStarted(top));
        ListView list = pages.findViewById(R.id.newsFreepage);
        idleUntil(() -> list.getAdapter().getCount() == 5); // three pages, the refresh and load-more rows
        // Position 2 of the adapter is expected to show this page's title, and clicking the same
        // position opens its detail.
        TextView title = list.getAdapter().getView(2, null, list).findViewById(R.id.content);
        assertEquals("Our partner shops", title.getText().toString());
        shadowOf(list).performItemClick(2);
        FreepageDetailActivity detail = open(nextStarted(pages));
        WebView web = webView(detail, R.id.freepageDetail);
        assertTrue(page(web).contains("We work with local cafes."));
        // A fire_search link carrying a search word and a type opens the search results screen.
        tap(web, "calico:///fire_search?search=Cafe&type=shopname");
        SearchResultActivity result = open(nextStarted(detail));
        assertTrue(page(webView(result, R.id.searchResult)).contains("Cafe Komorebi"));
    }
}
