package com.dalvivo.GOOSEE.splash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TabWidget;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestBase {

    private Intent launch() {
        return nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    @Test
    public void withNoShopTheSplashLeadsToTheShopList() {
        assertEquals(ShopListActivity.class.getName(), launch().getComponent().getClassName());
        assertFalse(SPUtil.get(app, "registration_id", "").toString().isEmpty());
    }

    @Test
    public void withAShopTheSplashLogsInAndLeadsToItsTabs() {
        SPUtil.put(app, "projectId", "goosee01");
        Intent next = launch();
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Goosee Market", SPUtil.get(app, "shopname", ""));
        TabWidget tabs = ((TopActivity) open(next)).getFragmentTabHost().getTabWidget();
        assertEquals(5, tabs.getTabCount());
    }

    @Test
    public void anUnknownShopEndsOnTheShopList() {
        SPUtil.put(app, "projectId", "nosuch");
        TopActivity top = open(launch());
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("店舗が見つかりません", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ShopListActivity.class.getName(), nextStarted(top).getComponent().getClassName());
    }
}
