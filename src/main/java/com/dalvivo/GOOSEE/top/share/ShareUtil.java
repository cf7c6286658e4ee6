/*
 * Builds and launches share intents for LINE, mail, Facebook and Twitter. One shared instance is
 * kept, and getInstance swaps in the caller's context each time, so every method starts activities
 * from whichever context asked last. shareToLine leaves a missing LINE app to its caller, while
 * sendMail and shareToFacebook catch that case and show nothing.
 */
package com.dalvivo.GOOSEE.top.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享工具类
 */
final class ShareUtil {

    /**
     * This is a singleton. Each getInstance call hands it the caller's context.
     */
    public Context context;
    private static ShareUtil instance;

    ShareUtil(Context context) {
        this.context = context;
    }

    static ShareUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ShareUtil(context);
        }
        // Replaced even when the instance already exists, so a context from an earlier caller is
        // not reused.
        instance.context = context;
        return instance;
    }

    /**
     * 分享到 Line
     */
    void shareToLine(int type, String s) throws ActivityNotFoundException {
        LogUtil.i("share_dev",type+"  AAAAA   "+s);
        Intent intent = new Intent();
        /**
         *  0: =文字共有 (text)
         *  1: 画像共有 (image url)
         */
        switch (type) {
            case 0:
                // Uri.encode percent-escapes the text so it fits in one path segment; for example
                // a b/c becomes a%20b%2Fc.
                intent.setData(Uri.parse("line://msg/text/" + Uri.encode(s)));
                break;
            case 1:
                // The value is appended as is, with no separator or encoding.
                intent.setData(Uri.parse("line://msg/image" + s));
                break;
        }
        // Any type other than 0 or 1 reaches this call with no data on the intent.
        context.startActivity(intent);
    }

    /**
     * 分享 email
     */
    void sendMail(String emailBody) {
        // The subject is always empty; only the body carries the text.
        String emailSubject = "";
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.setType("plain/text");
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
        email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
        try {
            context.startActivity(email);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享到 Facebook
     */
    void shareToFacebook(String shareText) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Lists every activity that accepts a plain-text ACTION_SEND. If there are none, the
        // method returns without doing anything.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            for (ResolveInfo info : resInfo) {
                Intent targeted = new Intent(android.content.Intent.ACTION_SEND);
                targeted.setType("text/plain");


                ActivityInfo activityInfo = info.activityInfo;
                // Only targets from the Facebook app package are kept, each given the text and its
                // own package.
                if (activityInfo.packageName.equals("com.facebook.katana")) {
                    targeted.putExtra(Intent.EXTRA_TEXT, shareText);
                    targeted.setPackage(activityInfo.packageName);
                    targetedShareIntents.add(targeted);
                }
            }
            // The first kept intent becomes the chooser's main target, and the rest are offered as
            // initial intents.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share to Facebook");
            if (chooserIntent == null) {
                return;
            }
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            try {
                context.startActivity(chooserIntent);
            } catch (android.content.ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 分享到 Twitter
     */
    void shareToTwitter() {
        // Reads the URL from preferences rather than taking a parameter; an empty or missing value
        // falls through to the bare tweet page.
        String shareUrl = (String) SPUtil.get(context, "shareUrl", "");
        String encodeShareUrl = "";
        try {
            if(!TextUtils.isEmpty(shareUrl)) {
                encodeShareUrl = URLEncoder.encode(shareUrl, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String  tweetUrl;
        if (TextUtils.isEmpty(encodeShareUrl)) {
            tweetUrl =  String.format("https://twitter.com/intent/tweet");
        } else if(context.getString(R.string.appType).equals("combination")){
            String prijectId =  (String) SPUtil.get(context, "projectId", "");
            tweetUrl =  String.format("https://twitter.com/intent/tweet?&url=%s&hashtags= 店舗ID  " + prijectId + " で登録", encodeShareUrl);
        } else {
            tweetUrl =  String.format("https://twitter.com/intent/tweet?&url=%s", encodeShareUrl);
        }
        // ACTION_VIEW hands the web intent to whatever handles the link, and nothing here catches
        // a failure to start it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
        context.startActivity(intent);
    }
}
