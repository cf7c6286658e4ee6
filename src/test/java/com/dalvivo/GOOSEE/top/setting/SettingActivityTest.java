/*
 * Exercises the settings screen through its rows. The tests cover which layout a visitor or a
 * member sees, the version line, the help pages, logout with its confirm dialog, and sign-in with
 * a Google account typed into the account picker. When the shop asks for more information, sign-in
 * continues into its extra-information web form. That form is sent by building by hand the link
 * the web view would make, using the static sent() helper, which the VIP settings test also uses.
 * Each test sets its starting state with SPUtil and reads results back from the preferences and
 * the test server.
 */
package com.dalvivo.GOOSEE.top.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.login.AddInformationActivity;
import com.dalvivo.GOOSEE.splash.SplashActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTestBase {

    private SettingActivity settings() {
        // Each call builds a fresh screen, so a preference changed between calls shows up in the
        // new layout.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static int shown(Activity screen, int id) {
        // Gives a View visibility constant such as View.VISIBLE or View.GONE.
        return screen.findViewById(id).getVisibility();
    }

    private HelpActivity help(SettingActivity settings, int row) {
        settings.findViewById(row).performClick();
        return open(nextStarted(settings));
    }

    @Test
    public void settingsShowTheRowsOfTheLoginStateTheVersionAndTheHelpPages() {
        SettingActivity out = settings();
        assertEquals(View.VISIBLE, shown(out, R.id.setting_unlogin_layout));
        assertEquals(View.GONE, shown(out, R.id.setting_login_layout));
        assertTrue(((TextView) out.findViewById(R.id.setting_version)).getText().toString().endsWith("2.1.0"));
        HelpActivity help = help(out, R.id.setting_userhelp);
        assertEquals("ヘルプ", help.titleTV.getText().toString());
        assertTrue(page(webView(help, R.id.help_webView)).contains("Enter a shop ID"));
        HelpActivity policy = help(out, R.id.setting_policy);
        assertEquals("プライバシーポリシー", policy.titleTV.getText().toString());
        assertTrue(page(webView(policy, R.id.help_webView)).contains("never sell"));

        // A stored memberMail alone is enough for a new settings screen to show the logged-in
        // rows.
        SPUtil.put(app, "memberMail", "taro@example.com");
        SettingActivity in = settings();
        assertEquals(View.VISIBLE, shown(in, R.id.setting_login_layout));
        assertEquals(View.GONE, shown(in, R.id.setting_unlogin_layout));
    }

    @Test
    public void logoutSendsTheShownShopClearsThePreferencesAndRestartsTheApp() {
        SPUtil.put(app, "projectId", "goosee01");
        SPUtil.put(app, "memberMail", "taro@example.com");
        // memberPwd holds the plain password hashed twice with SHA1, the same form the VIP
        // settings test compares.
        SPUtil.put(app, "memberPwd", EncryptUtil.SHA1(EncryptUtil.SHA1("taro1234")));
        SettingActivity settings = settings();
        settings.findViewById(R.id.setting_login_out_layout).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ログアウトしますか？", shadowOf(ask).getMessage().toString());
        // On this confirm dialog, the negative button is the one that carries out the logout.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(SplashActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertEquals("", SPUtil.get(app, "memberMail", ""));
        assertEquals("", SPUtil.get(app, "projectId", ""));
        // The logout request finishes after the screen has closed, so the test waits; the server
        // records it as "projectId mail".
        idleUntil(() -> !server.logouts().isEmpty());
        assertEquals(Collections.singletonList("goosee01 taro@example.com"), server.logouts());
    }

    /**
     * Taps the Google row, types the address into the account picker, taps OK and hands the
     * picker's result back as the system would.
     */
    private static void googleSignIn(Activity screen, String address) {
        screen.findViewById(R.id.setting_unlogin_google_layout).performClick();
        Intent pick = nextStarted(screen);
        Activity picker = open(pick);
        // The picker's form is the first child of its content view, with the address field at
        // index 0 and the OK button at index 1.
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(address);
        form.getChildAt(1).performClick();
        // Robolectric does not deliver activity results by itself, so the picker's result code and
        // intent are handed to the settings screen here.
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void aGoogleAccountSignsInAndTheShopOpensButAnotherMembersAddressIsRefused() {
        SPUtil.put(app, "projectId", "goosee01");
        SettingActivity settings = settings();
        googleSignIn(settings, "saburo@example.com");
        // A new address signs in at once: the top screen starts, the mail is stored,
        // facebookLoginSuccess is set and loginAppType becomes 1070.
        assertEquals(TopActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertEquals("saburo@example.com", SPUtil.get(app, "memberMail", ""));
        assertEquals(true, SPUtil.get(app, "facebookLoginSuccess", false));
        assertEquals("1070", ((AppApplication) app).loginAppType);

        // Removing only the mail lets the second sign-in run as a visitor again.
        SPUtil.remove(app, "memberMail");
        SettingActivity again = settings();
        // This address already belongs to another member, so sign-in is refused with a dialog
        // naming it and no mail is stored.
        googleSignIn(again, "taro@example.com");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("taro@example.com は既に登録されています",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", SPUtil.get(app, "memberMail", ""));
    }

    /**
     * The link that the web view makes of the page's form when it is sent with the typed fields.
     */
    static String sent(String page, String typed) {
        // The (?s) flag lets .* cross line breaks, and the greedy .* before <form picks the last
        // form tag that has a space before action; its action replaces the whole page. If the page
        // has no such tag, the page is kept unchanged.
        StringBuilder link = new StringBuilder(page.replaceFirst("(?s).*<form[^>]* action=\"([^\"]+)\".*", "$1"));
        // The typed fields come first and must already be URL-encoded by the caller, e.g.
        // mail=taro.new%40example.com.
        link.append('?').append(typed);
        // Each hidden input adds &name=value with the value encoded. An input matches only if its
        // attributes come in type, name, value order and its name is made of word characters; for
        // example, type="hidden" name="from" value="shoplogin" after nickname=Kei gives
        // action?nickname=Kei&from=shoplogin.
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
        while (hidden.find()) {
            link.append('&').append(hidden.group(1)).append('=').append(Uri.encode(hidden.group(2)));
        }
        return link.toString();
    }

    /**
     * Signs in with Google, checks that the extra-information form records the page it came from,
     * sends the form with a nickname, and returns the intent started after it.
     */
    private Intent signInThroughTheShopsForm(String address, String fromPage) {
        SettingActivity settings = settings();
        googleSignIn(settings, address);
        AddInformationActivity form = open(nextStarted(settings));
        WebView web = webView(form, R.id.information_web);
        assertTrue(page(web).contains("value=\"" + fromPage + "\""));
        // Counting the dialogs before sending lets the check below see exactly the two new ones.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(web, sent(page(web), "nickname=Kei"));
        Intent next = nextStarted(form);
        // the form's loading dialog, then the shop login's
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
        return next;
    }

    @Test
    public void aNewGoogleMemberOfAShopThatAsksForMoreFillsInItsFormAndGoesOn() {
        SPUtil.put(app, "projectId", "bakery03");
        // The device is new to bakery03, so the form follows the shop login and carries shoplogin.
        Intent top = signInThroughTheShopsForm("shiro@example.com", "shoplogin");
        assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
        // Once this device is in the shop, the sign-in itself answers with the form.
        SPUtil.removes(app, new String[]{"memberMail", "memberPwd", "facebookId", "facebookLoginSuccess"});
        // In this second round the form comes from the sign-in itself and carries facebook
        // instead.
        top = signInThroughTheShopsForm("goro@example.com", "facebook");
        assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
        assertEquals("goro@example.com", SPUtil.get(app, "memberMail", ""));
        // A non-empty facebookId is stored for the Google member.
        assertTrue(SPUtil.get(app, "facebookId", "").toString().length() > 0);
    }
}
