/*
 * Opens TopActivity and taps rows of its left drawer list, checking which activity each row starts
 * and which stored values it clears. A second test builds a row view through the adapter with
 * another row's view as the recycled one, and checks that it matches a freshly built view of that
 * row.
 */
package com.dalvivo.GOOSEE.drawer;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.login.ShopLoginActivity;
import com.dalvivo.GOOSEE.push.PushListActivity;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DrawerItemClickListenerTest extends AppTestBase {

    /**
     * Builds the row's view through the adapter with no recycled view and performs the item click
     * with position and id both equal to row. Returns the class name of the activity the click
     * started.
     */
    private String click(TopActivity top, int row) {
        ListView drawer = top.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        return nextStarted(top).getComponent().getClassName();
    }

    @Test
    public void eachRowOpensItsScreen() {
        SPUtil.put(app, "projectId", "goosee01");
        SPUtil.put(app, "memberMail", "taro@example.com");
        SPUtil.put(app, "memberPwd", EncryptUtil.SHA1(EncryptUtil.SHA1("taro1234")));
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        assertEquals(ShopListActivity.class.getName(), click(top, 2));
        assertEquals(PushListActivity.class.getName(), click(top, 3));
        // Row 4 restarts TopActivity and clears the stored member mail.
        assertEquals(TopActivity.class.getName(), click(top, 4));
        assertEquals("", SPUtil.get(app, "memberMail", ""));

        SPUtil.put(app, "projectId", "goosee01");
        top = Robolectric.buildActivity(TopActivity.class).setup().get();
        // Row 1 opens the shop login and clears the stored shop id.
        assertEquals(ShopLoginActivity.class.getName(), click(top, 1));
        assertEquals("", SPUtil.get(app, "projectId", ""));
    }

    @Test
    public void theHeaderRowsViewRecycledForAnotherRowLooksAndTapsLikeThatRow() {
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        ListView drawer = top.findViewById(R.id.left_drawer);
        View plain = drawer.getAdapter().getView(2, null, drawer);
        // Row 0's view is passed in as the recycled view for row 2. It must lose the header's logo
        // cover, take the plain row's title colour and drop any touch listener, or it would look
        // and react like the header.
        View recycled = drawer.getAdapter().getView(2, drawer.getAdapter().getView(0, null, drawer), drawer);
        assertEquals(View.GONE, recycled.findViewById(R.id.logocover).getVisibility());
        assertEquals(((TextView) plain.findViewById(R.id.tv_menutitle)).getCurrentTextColor(),
                ((TextView) recycled.findViewById(R.id.tv_menutitle)).getCurrentTextColor());
        assertNull(shadowOf(recycled).getOnTouchListener());
    }
}
