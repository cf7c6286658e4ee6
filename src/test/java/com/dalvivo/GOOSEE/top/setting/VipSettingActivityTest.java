/*
 * Follows a member through the VIP settings. The member screen opened from the settings row shows
 * the current mail and a sent form changes it. A second screen changes the password. Each change
 * is confirmed by the same alert and written back to the preferences. Finally the user-login
 * helper from another test shows that the old password no longer logs in and the new one does.
 */
package com.dalvivo.GOOSEE.top.setting;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.login.UserLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.dalvivo.GOOSEE.login.UserLoginActivityTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VipSettingActivityTest extends AppTestBase {

    private static String hash(String password) {
        // Passwords are stored and compared as SHA1 applied twice.
        return EncryptUtil.SHA1(EncryptUtil.SHA1(password));
    }

    /**
     * Waits for an alert other than before and checks that it carries the change-confirmed text;
     * passing the earlier alert stops an old one from ending the wait.
     */
    private static void idleUntilChanged(AlertDialog before) {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals("会員情報を変更しました", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aMemberChangesMailAndPasswordAndTheNextLoginTakesTheNewPassword() {
        SPUtil.put(app, "projectId", "goosee01");
        SPUtil.put(app, "memberMail", "taro@example.com");
        SPUtil.put(app, "memberPwd", hash("taro1234"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_login_change_user_layout).performClick();
        VipSettingActivity vip = open(nextStarted(settings));
        WebView web = webView(vip, R.id.more_thrid_layout_webView1);
        assertTrue(page(web).contains("taro@example.com"));
        tap(web, SettingActivityTest.sent(page(web), "mail=taro.new%40example.com"));
        // No alert has been shown yet in this test, so any new alert ends the wait.
        idleUntilChanged(null);
        assertEquals("taro.new@example.com", SPUtil.get(app, "memberMail", ""));

        tap(web, "calico:///setting_pwd");
        VIPChangePWActivity change = open(nextStarted(vip));
        WebView form = webView(change, R.id.vipchange_setting_webview);
        assertTrue(page(form).contains("user/updatepwd"));
        // Kept so that the wait below needs the password change's own alert and not the one from
        // the mail change.
        AlertDialog mailChanged = ShadowAlertDialog.getLatestAlertDialog();
        tap(form, SettingActivityTest.sent(page(form), "newPwd=kiku9012"));
        idleUntilChanged(mailChanged);
        // The stored hash now follows the new password.
        assertEquals(hash("kiku9012"), SPUtil.get(app, "memberPwd", ""));

        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // logIn returns non-null for the old password and null for the new one, as these two
        // assertions show.
        assertNotNull(logIn(login, "taro.new@example.com", "taro1234"));
        assertNull(logIn(login, "taro.new@example.com", "kiku9012"));
    }
}
