/*
 * Tests where the splash screen sends the user. With no stored shop it goes to the shop list; with
 * a stored shop it logs in and goes to the tabs screen; with an unknown shop it ends on the shop
 * list through an alert. launch builds the splash and returns the intent of the screen it starts
 * next.
 */
package com.dalvivo.GOOSEE.splash;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TabWidget;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestBase {

    private Intent launch() {
        return nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    @Test
    public void withNoShopTheSplashLeadsToTheShopList() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled so the splash can register for location updates, which
        // the test counts below.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(ShopListActivity.class.getName(), nextStarted(splash.get()).getComponent().getClassName());
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        // The splash is expected to have stored a non-empty registration_id by the time the shop
        // list starts.
        assertFalse(SPUtil.get(app, "registration_id", "").toString().isEmpty());
        splash.destroy(); // the finished splash stops its location updates
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withAShopTheSplashLogsInAndLeadsToItsTabs() {
        SPUtil.put(app, "projectId", "goosee01");
        Intent next = launch();
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        // Logging in stores the shop's name, and goosee01's menu gives five tabs.
        assertEquals("Goosee Market", SPUtil.get(app, "shopname", ""));
        TabWidget tabs = ((TopActivity) open(next)).getFragmentTabHost().getTabWidget();
        assertEquals(5, tabs.getTabCount());
    }

    @Test
    public void anUnknownShopEndsOnTheShopList() {
        SPUtil.put(app, "projectId", "nosuch");
        // An unknown shop still reaches the tabs screen first. The alert appears there, and its
        // positive button moves on to the shop list.
        TopActivity top = open(launch());
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("店舗が見つかりません", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ShopListActivity.class.getName(), nextStarted(top).getComponent().getClassName());
    }
}
