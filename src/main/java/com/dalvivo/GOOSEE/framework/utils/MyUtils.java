/*
 * Login check based on the stored "memberMail" preference, plus two OAuth checks that compare
 * fixed literals and so return the same value on every call.
 */
package com.dalvivo.GOOSEE.framework.utils;

import android.content.Context;
import android.text.TextUtils;

public class MyUtils {

    public static boolean isLogin(Context context) {
        String mail = String.valueOf(SPUtil.get(context,
                "memberMail", ""));
        return !TextUtils.isEmpty(mail);
    }

    public static boolean isFacebookOauth() {
        return "google".contains("facebook");
    }

    public static boolean isTwitterOauth() {
        return "google".contains("twitter");
    }
}
