/*
 * Tests the stamp card screen. Opened with a card URL, it loads that URL with the member's mail
 * appended. Its action-bar button starts the QR scanner. A scanned code is loaded, with the app
 * path, project and mail appended, only when it points at the test server, and then a send log of
 * type 7020 is written.
 */
package com.dalvivo.GOOSEE.top.stamp;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.qrscan.CaptureActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StampActivityTest extends AppTestBase {

    @Test
    public void theStampCardLoadsWithTheMemberMailAndAScannedCodeLoadsItsStampPage() {
        SPUtil.put(app, "projectId", "goosee01");
        SPUtil.put(app, "memberMail", "taro@example.com");
        String card = server.baseUrl() + "page/stamp/goosee01";
        StampActivity stamp = open(homeLink("calico:///top_stamp_card?projectId=goosee01&url=" + card));
        WebView web = webView(stamp, R.id.stampDetail);
        // The card URL gets "/" plus the stored memberMail added.
        assertEquals(card + "/taro@example.com", shadowOf(web).getLastLoadedUrl());

        stamp.getActionBar().getCustomView().findViewById(R.id.action_bar_id_list).performClick();
        Intent scan = nextStarted(stamp);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner is started with previous set to stamp.
        assertEquals("stamp", scan.getStringExtra("previous"));
        // Robolectric does not deliver results by itself, so each scan is handed back with
        // receiveResult and a scan_result extra.
        shadowOf(stamp).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("scan_result", "https://stamp.example.com/rally/7"));
        assertEquals(card + "/taro@example.com", shadowOf(web).getLastLoadedUrl()); // another site gets no mail
        String code = server.baseUrl() + "rally/7";
        shadowOf(stamp).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scan_result", code));
        assertEquals(code + "/appgoose/goosee01/taro@example.com", shadowOf(web).getLastLoadedUrl());
        assertTrue(sendStartedLogs().stream().anyMatch(log -> log.contains("\"logType\":\"7020\"")));
    }
}
