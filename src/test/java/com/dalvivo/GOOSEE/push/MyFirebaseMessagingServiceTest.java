/*
 * Feeds push intents straight to MyFirebaseMessagingService after the user has entered goosee01
 * through the splash. In the background, a push becomes a notification on goosee_channel_01 whose
 * id is its push number, or 0 when it has none; opening its content shows the news page and marks
 * it read. In the foreground, a push starts a DialogActivity whose positive button marks it read,
 * or opens the news page. waitUnread checks the server's unread count and the stored badge number
 * together.
 */
package com.dalvivo.GOOSEE.push;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.splash.SplashActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyFirebaseMessagingServiceTest extends AppTestBase {

    /**
     * One controller is created on the first receive and reused, so every push goes to the same
     * service instance.
     */
    private ServiceController<MyFirebaseMessagingService> fcm;

    /** The user has entered goosee01 through the splash: its 20 pushes are unread. */
    @Before
    public void loginThroughTheSplash() {
        SPUtil.put(app, "projectId", "goosee01");
        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** The app's process as the device reports it: in the foreground or in the background. */
    private void appIs(int importance) {
        // The reported process uses the app's own package name, which is what the service compares
        // when deciding between foreground and background.
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** FCM hands a push that the server keeps to the app's service, as an intent with its data. */
    private void receive(Intent intent) {
        fcm = fcm == null ? Robolectric.buildService(MyFirebaseMessagingService.class, intent).create() : fcm.withIntent(intent);
        // startCommand is passed flags 0 and start id 1.
        fcm.startCommand(0, 1);
    }

    private void receive(String pushNum) {
        Intent intent = new Intent(FirebaseMessagingService.MESSAGING_EVENT);
        // Every field the server gives for that push number is copied into the intent as an extra.
        server.pushData(pushNum).forEach(intent::putExtra);
        receive(intent);
    }

    private void waitUnread(int count) {
        // The unread count is read from the server through push 1's data, and the badge stored in
        // the app must then match it.
        idleUntil(() -> String.valueOf(count).equals(server.pushData("1").get("notRead")));
        assertEquals(count, SPUtil.get(app, "PushBadgerNum", 0));
    }

    @Test
    public void inTheBackgroundAPushIsANotificationThatOpensItsContentOrTheSplash() {
        appIs(RunningAppProcessInfo.IMPORTANCE_CACHED);
        receive("4");
        receive("2");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("goosee_channel_01"));
        Notification withContent = shadowOf(manager).getNotification(4);
        assertEquals("goosee_channel_01", withContent.getChannelId());
        assertEquals("【GOOSEE】 Goosee Market", withContent.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent plain = shadowOf(shadowOf(manager).getNotification(2).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), plain.getComponent().getClassName());
        // Receiving pushes leaves the badge at 20; only opening a push lowers it.
        assertEquals(20, SPUtil.get(app, "PushBadgerNum", 0));
        Intent noNum = new Intent(FirebaseMessagingService.MESSAGING_EVENT);
        server.pushData("3").forEach(noNum::putExtra);
        // With pushNum removed, the notification is posted under id 0.
        noNum.removeExtra("pushNum");
        receive(noNum);
        assertNotNull(shadowOf(manager).getNotification(0));
        NewsDetailActivity news = open(shadowOf(withContent.contentIntent).getSavedIntent());
        assertTrue(page(webView(news, R.id.newsDetail)).contains("Coupon week 4"));
        waitUnread(19);
    }

    @Test
    public void inTheForegroundAPushIsADialogWhoseOkMarksItReadAndWhoseYesOpensItsContent() {
        // The new-token event reaches the server, which is checked only after the first push has
        // been handled.
        receive(new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", "token-2"));
        appIs(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        receive("2");
        open(shadowOf(app).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Goosee Market sale news no.2", shadowOf(dialog).getMessage());
        // The positive button marks push 2 read, dropping the unread count from 20 to 19.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUnread(19);
        assertEquals("token-2", server.lastToken());

        receive("4");
        DialogActivity second = open(shadowOf(app).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // For push 4 the positive button opens the news page, and the unread count falls to 18.
        assertTrue(page(webView(open(nextStarted(second)), R.id.newsDetail)).contains("Coupon week 4"));
        waitUnread(18);
        receive("4");
        // Push 4 arriving again after it has been read starts no dialog activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
