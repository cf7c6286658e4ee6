/*
 * Reaches NewLoginActivity from the settings screen's register entry and submits its web form
 * twice, first with a wrong password and then with the right one. A wrong password shows a loading
 * dialog and then an error in the page. The right one opens the shop's top screen and stores the
 * member's mail and hashed password, while the stored shop id is kept.
 */
package com.dalvivo.GOOSEE.login;

import android.app.Dialog;
import android.webkit.WebView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NewLoginActivityTest extends AppTestBase {

    @Test
    public void theWebFormLogsTheMemberInAndTheShopOpensButShowsAWrongPasswordAgain() {
        SPUtil.put(app, "projectId", "goosee01");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_unlogin_register).performClick();
        NewLoginActivity login = open(nextStarted(settings));
        WebView web = webView(login, R.id.newloginView);
        assertTrue(page(web).contains("calico:///" + server.baseUrl() + "user/login"));
        String form = "calico:///" + server.baseUrl() + "user/login?memberMail=hanako%40example.com&memberPwd=";
        tap(web, form + "taro1234");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The loading dialog stays up until the reply is handled, so the page is only checked
        // after it has closed.
        idleUntil(() -> !loading.isShowing());
        assertTrue(page(web).contains("Wrong password"));
        tap(web, form + "hanako5678");
        assertEquals(TopActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("hanako@example.com", SPUtil.get(app, "memberMail", ""));
        // The stored password is SHA1 applied twice to the typed password, not the password
        // itself.
        assertEquals(EncryptUtil.SHA1(EncryptUtil.SHA1("hanako5678")), SPUtil.get(app, "memberPwd", ""));
        assertEquals("goosee01", SPUtil.get(app, "projectId", ""));
    }
}
