/*
 * Tests that goosee01's shop detail shows its address both as a screen opened from the home page
 * and as the top_shop tab, and that its map link opens a maps web address.
 */
package com.dalvivo.GOOSEE.top.details;

import android.webkit.WebView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DetailActivityTest extends AppTestBase {

    @Test
    public void theShopDetailShowsAsScreenAndAsTab() {
        TopActivity top = enterShop("goosee01");
        WebView home = webView(top, R.id.customWebView);
        tap(home, "calico:///top_shop?projectId=goosee01&projectShopNum=101");
        DetailActivity detail = open(nextStarted(top));
        WebView web = webView(detail, R.id.shop);
        assertTrue(page(web).contains("1-2-3 Shibuya, Shibuya-ku, Tokyo"));
        tap(web, "calico:///top_map?address=1-2-3%20Shibuya");
        // The %20 in the link is decoded, so the maps query holds a plain space.
        assertEquals("http://www.google.com/maps?q=1-2-3 Shibuya", nextStarted(detail).getData().toString());

        // The shop web view exists only once the tab's fragment is shown, hence the wait after
        // switching by tag.
        top.getFragmentTabHost().setCurrentTabByTag("top_shop");
        idleUntil(() -> top.findViewById(R.id.shop) != null);
        assertTrue(page(webView(top, R.id.shop)).contains("1-2-3 Shibuya, Shibuya-ku, Tokyo"));
    }
}
