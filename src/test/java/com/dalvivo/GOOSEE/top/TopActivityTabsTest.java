package com.dalvivo.GOOSEE.top;

import android.widget.TabWidget;
import android.widget.TextView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class TopActivityTabsTest extends AppTestBase {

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
            titles.add(((TextView) widget.getChildTabViewAt(i).findViewById(R.id.tab_item_textview)).getText().toString());
        }
        return titles;
    }

    @Test
    public void anEmptyOrBrokenMenuGivesTheDefaultThreeTabs() {
        List<String> defaults = Arrays.asList("ホーム", "プッシュ", "設定");
        assertEquals(defaults, tabs(""));
        assertEquals(defaults, tabs("[top_home"));
        assertEquals(AppConstants.DEFAULT_MENUINFO, SPUtil.get(app, "menuinfo", ""));
    }

    @Test
    public void pastFiveEntriesFourTabsAndMoreAreShownAndUnknownEntriesAreSkipped() {
        assertEquals(Arrays.asList("ホーム", "お知らせ", "店舗情報", "ブログ", "もっと見る"),
                tabs("[\"top_home\",\"top_news\",\"top_shop\",\"top_blog\",\"top_share\",\"top_setting\"]"));
        assertEquals(Arrays.asList("ホーム", "お知らせ"), tabs("[\"top_home\",\"top_unknown\",\"top_news\"]"));
    }
}
