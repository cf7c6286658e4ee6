/*
 * Tests that a blog list entry, reached from goosee01's home page, opens its detail screen, and
 * that the detail loads the entry's page from the test server.
 */
package com.dalvivo.GOOSEE.top.blog;

import android.webkit.WebView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BlogDetailActivityTest extends AppTestBase {

    @Test
    public void anEntryOfTheBlogListIsShown() {
        TopActivity top = enterShop("goosee01");
        tap(webView(top, R.id.customWebView), "calico:///top_blog");
        BlogActivity blog = open(nextStarted(top));
        WebView list = webView(blog, R.id.blogWebView);
        String entry = "calico:///blog_details?num=2&url=" + server.baseUrl() + "blog/page/2";
        // The list page escapes & as &amp; inside its href, so the expected markup is built from
        // the link with that replacement.
        assertTrue(page(list).contains(entry.replace("&", "&amp;") + "\">2024-04-16 New staff"));
        tap(list, entry);
        BlogDetailActivity detail = open(nextStarted(blog));
        WebView web = webView(detail, R.id.blogDetail);
        // The detail loads its URL only after setup, hence the wait before the check.
        idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(server.baseUrl() + "blog/page/2", shadowOf(web).getLastLoadedUrl());
    }
}
