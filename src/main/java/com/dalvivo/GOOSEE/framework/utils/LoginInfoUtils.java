/*
 * Treats a user as logged in when a non-empty "memberMail" value is stored in preferences; the
 * constructor throws, so the class is used only through its static method.
 */
package com.dalvivo.GOOSEE.framework.utils;

import android.app.Activity;
import android.text.TextUtils;

public class LoginInfoUtils {
    public LoginInfoUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static boolean isLogin(Activity mActivity) {
        String info = String.valueOf(SPUtil.get(mActivity, "memberMail", ""));
        return !TextUtils.isEmpty(info);
    }

}
