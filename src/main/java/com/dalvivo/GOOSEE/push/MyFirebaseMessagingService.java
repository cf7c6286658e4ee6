/*
 * Handles Firebase Cloud Messaging events. A new token is stored under "registration_id", and each
 * data message is read into fields and then shown as DialogActivity when the app is in the
 * foreground, or as a system notification otherwise. onMessageReceived fills the fields first, and
 * showPushDialog, setNotification and settingNotification only read them, so they depend on that
 * order. A notRead value overwrites the stored unread count. lastPushNum, held by this service
 * instance, skips a message whose pushNum repeats the previous one.
 */
package com.dalvivo.GOOSEE.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.AppUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.splash.SplashActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;

import java.util.Map;
import java.util.UUID;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    private String contentType;
    private String contentNum;
    private String message;
    /**
     * Push number of the last message shown by this instance; 0 means none yet, so a push numbered
     * 0 is never skipped.
     */
    private int lastPushNum;
    private String pushNum;
    private String shopName;
    private String projectId;
    private String projectShopNum;
    private String memberMail;
    private String memberPwd;

    /**
     * 获取到firebase的registration_id时返回到此回调方法
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        SPUtil.put(getApplicationContext(), "registration_id", s);
    }

    /**
     * 接受到谷歌推送的消息回到此回调方法
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.i("ceshi", "onMessageReceived: received could message：" + remoteMessage);
        //获取到传送过来的内容
        Map<String, String> map=remoteMessage.getData();
        //遍历获取到的内容,有些项有,有些项没有
        contentNum=map.get("contentNum");
        // Keys the message doesn't carry come back as null.
        contentType=map.get("contentType");
        pushNum=map.get("pushNum");
        message=map.get("message");
        projectShopNum=map.get("projectShopNum");
        projectId=map.get("projectId");
        shopName=map.get("shopName");
        if (TextUtils.isEmpty(shopName)){
            // An empty or missing shop name falls back to the app name.
            shopName= getString(R.string.app_name);
        }
        String notRead = map.get("notRead");
        if (!TextUtils.isEmpty(notRead)){
            // notRead must be an integer string; any other text throws NumberFormatException out
            // of this callback.
            SPUtil.put(this,"PushBadgerNum",Integer.parseInt(notRead));
        }
        // A repeat is skipped only after the unread count above has been stored; for example,
        // pushNum "42" arriving after message 42 was shown returns here without display.
        if (!TextUtils.isEmpty(pushNum)&&Integer.valueOf(pushNum)==lastPushNum&&lastPushNum!=0){
            return;
        }

        // Foreground decides between the in-app dialog and a system notification.
        boolean appRunning= AppUtil.isOnForeground(this);
        if (appRunning){
            showPushDialog();
        }else {
            //如果未启动app，则弹出通知
            setNotification();
        }

        if (!TextUtils.isEmpty(pushNum)) {
            // Recorded only after display, so the next message with the same number is treated as
            // a repeat.
            lastPushNum = Integer.valueOf(pushNum);
        }
    }

    private void showPushDialog() {
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("message", message);
        intent.putExtra("contentType", contentType);
        intent.putExtra("contentNum", contentNum);
        intent.putExtra("projectShopNum", projectShopNum);
        intent.putExtra("pushNum", pushNum);
        intent.putExtra("projectId",projectId);
        intent.putExtra("shopname",shopName);
        intent.putExtra("memberMail", memberMail);
        intent.putExtra("memberPwd", memberPwd);
        // A Service has no activity task of its own, so starting an activity from it needs
        // NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    //推出通知消息
    private void setNotification() {
        Intent intent;
        // Without both fields the notification just opens SplashActivity; the same extras are
        // attached either way.
        if (TextUtils.isEmpty(contentType) || TextUtils.isEmpty(contentNum)){
            intent = new Intent(this,SplashActivity.class);//判断推送消息中的contentNum 是否为空,为空的话直接打开APP即可
        }else{
            intent = new Intent(this,NewsDetailActivity.class);
        }
        intent.putExtra("push_status",true);
        intent.putExtra("contentType",contentType);
        intent.putExtra("contentNum",contentNum);
        intent.putExtra("pushNum",pushNum);
        intent.putExtra("message",message);
        intent.putExtra("projectShopNum",projectShopNum);
        intent.putExtra("projectId",projectId);
        //上一个界面
        intent.putExtra("INTENT_FROM_PREVIOUS","Push");

        LogUtil.i(TAG,"{" + "projectId :" + projectId + "," + "projectShopNum: " + projectShopNum + "," + "pushNum :" + pushNum + "}");
        settingNotification(intent);

    }

    private void settingNotification(Intent intent) {

        if (TextUtils.equals(getString(R.string.appType), "combination")) {
            // Rewrites the shopName field for the title; for example, "Shop" becomes "【app name】
            // Shop". It can't build up across messages because onMessageReceived resets the field
            // each time.
            shopName = "【" + getString(R.string.app_name) + "】 " + shopName;
        }
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A random request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT doesn't replace the extras of an earlier notification that is still
        // shown.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // setContentTitle() -Sets the first line of text in the platform notification template.
        // setContentText() -Sets the second line of text in the platform notification template.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,"goosee_channel_01")
                .setSmallIcon(R.drawable.news)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                .setContentTitle(shopName)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(contentIntent);
        // pushNum is the notification id, so a later notification with the same pushNum replaces
        // the earlier one; a push without a pushNum takes the id 0.
        if (mNotificationManager != null)
            mNotificationManager.notify(TextUtils.isEmpty(pushNum) ? 0 : Integer.parseInt(pushNum), mBuilder.build());
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        // Called when the server dropped pending messages; here it is only logged.
        LogUtil.i("ceshi","你删除了消息哦");
    }
}
