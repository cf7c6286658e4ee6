package com.dalvivo.GOOSEE.shopbusiness;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.login.ShopLoginActivityTest;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopListActivityTest extends AppTestBase {

    private ShopListActivity list;
    private WebView web;

    private void openList() {
        list = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        web = webView(list, R.id.shopList);
    }

    private void login(String url) {
        openList();
        page(web);
        // tap must report the link as handled, or the shop link never reached the app.
        assertTrue(tap(web, url));
        assertEquals(TopActivity.class.getName(), nextStarted(list).getComponent().getClassName());
    }

    @Test
    public void aPickedShopIsEnteredAndKeptInTheList() {
        // The id is given in upper case and is expected back stored and listed in lower case.
        login("calico:///shop?projectId=GOOSEE01");
        assertEquals("goosee01", SPUtil.get(app, "projectId", ""));
        openList();
        assertTrue(page(web).contains("calico:///shop?projectId=goosee01"));
    }

    @Test
    public void anEmptyOrMalformedIdIsRefused() {
        openList();
        tap(web, "calico:///shop?projectId=");
        // An empty id and one with an underscore each show their own alert, and neither starts
        // another screen.
        assertEquals(app.getString(R.string.input_message_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        tap(web, "calico:///shop?projectId=ab_1");
        assertEquals(app.getString(R.string.input_projectid_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(shadowOf(list).getNextStartedActivity() == null);
    }

    @Test
    public void aShopIsDeletedFromTheList() {
        login("calico:///shop?projectId=goosee01");
        login("calico:///shop?projectId=cafe02");
        openList();
        page(web);
        ((android.widget.ListView) list.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        idleUntil(() -> page(web).contains("calico:///shop_delete"));
        tap(web, "calico:///shop_delete?projectId=cafe02&shopName=Cafe%20Komorebi&projectId=cafe02");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The test presses the confirmation's negative button, and the assertions below expect
        // cafe02 gone afterwards.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A further dialog has to replace the confirmation before the page leaves delete mode.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        idleUntil(() -> !page(web).contains("calico:///shop_delete"));
        assertFalse(page(web).contains("projectId=cafe02"));
        assertTrue(page(web).contains("projectId=goosee01"));
    }

    @Test
    public void aShopQrCodeScannedFromTheListIsEntered() throws Exception {
        openList();
        page(web);
        tap(web, "calico:///camera");
        Intent capture = nextStarted(list);
        // scan builds the result of a code capture for a URL with psid=cafe02. Handing it back
        // with RESULT_OK logs into that shop.
        Intent result = ShopLoginActivityTest.scan(capture, "https://www.example.com/app?psid=cafe02");
        shadowOf(list).receiveResult(capture, Activity.RESULT_OK, result);
        assertEquals(TopActivity.class.getName(), nextStarted(list).getComponent().getClassName());
    }
}
