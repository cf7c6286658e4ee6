/*
 * Checks a shop's share screen. Two share rows are hidden; the line and mail rows carry the same
 * text with the shop's share link and ID, and the QR row opens a server page naming the shop ID.
 */
package com.dalvivo.GOOSEE.top.share;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class ShareActivityTest extends AppTestBase {

    @Test
    public void lineAndMailCarryTheShareUrlAndTheQrPageLoads() {
        SPUtil.put(app, "projectId", "goosee01");
        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get()); // the shop login
        ShareActivity share = open(homeLink("calico:///top_share"));
        // These two share rows stay hidden for this shop.
        assertEquals(View.GONE, share.findViewById(R.id.facebook_share_layout).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.twitter_share_layout).getVisibility());
        String text = "https://goosee.example.com/app?psid=goosee01 店舗ID goosee01 で登録";

        share.findViewById(R.id.line_share_layout).performClick();
        // The line row puts the whole share text in the last path segment of its link, which
        // getLastPathSegment returns decoded.
        assertEquals(text, nextStarted(share).getData().getLastPathSegment());
        share.findViewById(R.id.mail_share_layout).performClick();
        Intent mail = nextStarted(share);
        // Mail uses a plain ACTION_SEND with the text as EXTRA_TEXT.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));

        share.findViewById(R.id.qr_share_layout).performClick();
        QRShareActivity qr = open(nextStarted(share));
        WebView web = webView(qr, R.id.share_fourth_webView1);
        // The QR page comes from the server, so the test idles until it shows the shop ID.
        idleUntil(() -> page(web).contains("Shop ID: goosee01"));
    }
}
