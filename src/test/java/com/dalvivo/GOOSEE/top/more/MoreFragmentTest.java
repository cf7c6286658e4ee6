/*
 * Checks that the More tab lists one row for each menu entry left over after the tabs, with none
 * for the push list, and that tapping a row starts the screen of that row's own entry. An entry
 * that gets no row must not shift the rows after it onto the wrong screen.
 */
package com.dalvivo.GOOSEE.top.more;

import android.widget.ListView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.details.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreFragmentTest extends AppTestBase {

    @Test
    public void eachRowOpensItsOwnScreenAlsoAfterAnEntryWithoutRow() {
        enterShop("goosee01");
        // seven entries: four tabs and More, which has no row for the push list
        SPUtil.put(app, "menuinfo", "[\"top_home\",\"top_news\",\"top_setting\",\"top_blog\",\"top_push\",\"top_shop\",\"top_freepage\"]");
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        // The list exists only once the More fragment has made its view, so the test idles until
        // it can be found.
        top.getFragmentTabHost().setCurrentTabByTag("top_more");
        idleUntil(() -> top.findViewById(R.id.more_listview) != null);
        ListView list = top.findViewById(R.id.more_listview);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertEquals(".top.freepage.FreepageActivity", nextStarted(top).getComponent().getShortClassName());
        shadowOf(list).performItemClick(0);
        DetailActivity detail = open(nextStarted(top));
        assertTrue(page(webView(detail, R.id.shop)).contains("Goosee Market"));
    }
}
