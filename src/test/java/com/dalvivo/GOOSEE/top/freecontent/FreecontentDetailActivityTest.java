/*
 * Tests the free content screen. Opened from the home page link with contentNum=1, it shows that
 * content. Opened directly with an unknown number, it shows a not-found alert and closes once the
 * alert is confirmed.
 */
package com.dalvivo.GOOSEE.top.freecontent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FreecontentDetailActivityTest extends AppTestBase {

    @Test
    public void theFreeContentOfTheHomePageIsShown() {
        TopActivity top = enterShop("goosee01");
        tap(webView(top, R.id.customWebView), "calico:///top_freecontent?contentNum=1");
        FreecontentDetailActivity content = open(nextStarted(top));
        assertTrue(page(webView(content, R.id.freepageDetail)).contains("Spring vegetable soup."));
    }

    @Test
    public void anUnknownContentIsAnnouncedAndItsScreenCloses() {
        // The screen reads the number from the freecontentNum extra, and 99 is a number the test
        // server does not know.
        Intent intent = new Intent(app, FreecontentDetailActivity.class).putExtra("freecontentNum", "99");
        FreecontentDetailActivity content = open(intent);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(content.getString(R.string.content_not_found_msg), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes only after the positive button, and not at once, hence the wait.
        idleUntil(content::isFinishing);
    }
}
