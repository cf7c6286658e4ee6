/*
 * Tests the timeline screen opened from a home page link; timeline stores the shop and opens the
 * screen for it. For goosee01 the timeline URL loads, and the back, forward and refresh controls
 * move through the web view's history. For cafe02 an error page is shown instead.
 */
package com.dalvivo.GOOSEE.top.facebook;

import android.view.View;
import android.webkit.WebView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class FacebookActivityTest extends AppTestBase {

    private FacebookActivity timeline(String shop) {
        SPUtil.put(app, "projectId", shop);
        return open(homeLink("calico:///top_facebook?projectId=" + shop));
    }

    @Test
    public void theTimelineLoadsAndGoesBackForwardAndRefreshes() {
        FacebookActivity screen = timeline("goosee01");
        WebView web = webView(screen, R.id.map_webView);
        String url = server.baseUrl() + "page/timeline/goosee01";
        idleUntil(() -> url.equals(web.getUrl()));
        View back = screen.findViewById(R.id.map_back), forward = screen.findViewById(R.id.map_forword);
        assertEquals(View.VISIBLE, back.getVisibility());
        String link = "https://www.example.com/post/1";
        // An outside link is expected not to be taken over by the app.
        assertFalse(tap(web, link));
        shadowOf(web).pushEntryToHistory(url); // the web engine's history: the timeline, then the link
        shadowOf(web).pushEntryToHistory(link);
        // Back and forward step between those two entries, and refresh loads the timeline URL
        // again.
        back.performClick();
        assertEquals(url, web.getUrl());
        forward.performClick();
        assertEquals(link, web.getUrl());
        screen.findViewById(R.id.refresh_imageView).performClick();
        idleUntil(() -> url.equals(web.getUrl()));
    }

    @Test
    public void aShopWithoutATimelineShowsTheErrorPage() {
        FacebookActivity screen = timeline("cafe02");
        View error = screen.findViewById(R.id.errorPage_404);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        // With the error page shown, the back control is made invisible rather than gone.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.map_back).getVisibility());
    }
}
