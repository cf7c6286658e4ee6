/*
 * Shows a push message as a modal dialog while the app is in the foreground, using the extras
 * MyFirebaseMessagingService puts on the intent. onCreate reads the extras, builds the dialog,
 * sends a log entry and posts a PushNumEvent, in that order, since the dialog and the log both use
 * fields that getParameters fills. A push with both contentType and contentNum gets yes and no
 * buttons, and yes opens NewsDetailActivity. Otherwise a single OK button lowers the stored unread
 * count, updates the push status and posts another PushNumEvent. Every button finishes the
 * activity, and onDestroy dismisses a dialog that is still showing.
 */
package com.dalvivo.GOOSEE.push;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.bean.PushNumEvent;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class DialogActivity extends BaseActivity {
    private static final String TAG = DialogActivity.class.getSimpleName();
    private String contentType;
    private String contentNum;
    private String message;
    private String pushNum;
    private String shopName;
    private AlertDialog dialog;
    private String projectId;
    private String projectShopNum;
    private String memberMail;
    private String memberPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog);

        getParameters();
        showDialog();
        sendLog();
        // Posted on every display so subscribers can refresh their push counts once the message is
        // on screen.
        EventBus.getDefault().post(new PushNumEvent());
    }

    private void sendLog() {
        // Log extras mark the entry as coming from a push and carry the push and shop numbers.
        HashMap<String, String> elseInfo = new HashMap<String, String>();
        elseInfo.put("previous", "Push");
        elseInfo.put("pushNum", pushNum);
        elseInfo.put("projectShopNum", projectShopNum);
        SendLogUtil.sendLog(this, "4010", elseInfo);
    }


    private void getParameters() {
        Intent intent = getIntent();
        message = intent.getStringExtra("message");
        contentType = intent.getStringExtra("contentType");
        contentNum = intent.getStringExtra("contentNum");
        projectShopNum = intent.getStringExtra("projectShopNum");
        pushNum = intent.getStringExtra("pushNum");
        projectId = intent.getStringExtra("projectId");
        shopName = intent.getStringExtra("shopname");
        LogUtil.i(TAG, "message : " + message + " ;contentType : " + contentType + " ;contentNum : " + contentNum);
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
        builder.setMessage(message);
        // appType is inherited from BaseActivity; only the "combination" type puts the shop name
        // in the title, and other types show no title.
        if (appType.equals("combination")){
            builder.setTitle(shopName);
        }
        // Opening content needs both fields; missing either one makes this a plain message with a
        // single button.
        if (TextUtils.isEmpty(contentType) || TextUtils.isEmpty(contentNum)) {
            builder.setPositiveButton(R.string.dialog_ok, noContentListener);
        } else {
            builder.setPositiveButton(R.string.push_dialog_yes, contentPositiveListener);
            builder.setNegativeButton(R.string.push_dialog_no, contentNegativeListener);
        }
        dialog = builder.create();
        // Neither an outside touch nor the back key can close the dialog, so the user must press a
        // button, and each button finishes the activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    DialogInterface.OnClickListener noContentListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The stored count is read with 0 as default and cast to Integer, so it must have been
            // saved as an int; for example, 3 unread becomes 2.
            int pushBadgerNum = (Integer) SPUtil.get(DialogActivity.this, "PushBadgerNum", 0);
            SPUtil.put(DialogActivity.this, "PushBadgerNum", pushBadgerNum - 1);
            PushStatus pushStatus = new PushStatus(DialogActivity.this, pushNum, projectShopNum);
            pushStatus.updateStatus();
            EventBus.getDefault().post(new PushNumEvent());
            dialog.dismiss();
            DialogActivity.this.finish();
        }
    };

    DialogInterface.OnClickListener contentPositiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = NewsDetailActivity.getIntent(mActivity, contentType, contentNum, "Push",
                    projectId, projectShopNum, projectShopNum);
            // Marks the intent as coming from a push and carries the push number, the same extras
            // the service adds to its notification intent.
            intent.putExtra("push_status", true);
            intent.putExtra("pushNum", pushNum);
            LogUtil.i(TAG, "projectId :" + projectId + "memberMail :" + memberMail + "projectShopNum: " + projectShopNum + "pushNum :" + pushNum);
            startActivity(intent);
            DialogActivity.this.finish();
        }
    };

    DialogInterface.OnClickListener contentNegativeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Declining only closes the screen; the unread count and push status stay as they
            // were.
            DialogActivity.this.finish();
        }
    };


    private void dismissDialog() {
        // dialog is null if the activity is destroyed before showDialog ran; dismissing a showing
        // dialog here keeps its window from leaking past the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }

}
