/*
 * Drives the mail login and the forgotten-password screens through their buttons and waits for
 * each request to finish. In the login test, an empty or wrong password is refused with the same
 * error text and nothing is stored, while the right password opens the shop and stores the hashed
 * password. In the reset test, an SNS member's mail is refused, and a normal mail leads to a
 * confirmation screen that returns to the login and clears the task. logIn is public static for
 * reuse by other tests.
 */
package com.dalvivo.GOOSEE.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.login.changepwd.ChangePWDActivity;
import com.dalvivo.GOOSEE.login.changepwd.ChangePWDSucceedActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserLoginActivityTest extends AppTestBase {

    /**
     * Types mail and password and taps the login button; waits while a login is under way and
     * returns the error text shown, or null when the screen went on to another one.
     */
    public static String logIn(UserLoginActivity login, String mail, String password) {
        ((EditText) login.findViewById(R.id.et_login_mail)).setText(mail);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        TextView error = (TextView) login.findViewById(R.id.tv_login_error);
        login.findViewById(R.id.btn_mail_login).performClick();
        // The wait ends either way: the error becomes visible on refusal, or the activity finishes
        // when it moves on.
        idleUntil(() -> error.getVisibility() == View.VISIBLE || login.isFinishing());
        return login.isFinishing() ? null : error.getText().toString();
    }

    @Test
    public void aMemberLogsInByMailAndTheShopOpensWhileAWrongPasswordOrAnEmptyFieldIsRefused() {
        SPUtil.put(app, "projectId", "goosee01");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_unlogin_email_login_layout).performClick();
        UserLoginActivity login = open(nextStarted(settings));
        String refused = "メールアドレスとパスワードを正しく入力してください";
        assertEquals(refused, logIn(login, "taro@example.com", ""));
        // A wrong password gets the same text as an empty field, so the text alone does not tell
        // the two apart.
        assertEquals(refused, logIn(login, "taro@example.com", "hanako5678"));
        assertEquals("", SPUtil.get(app, "memberMail", ""));
        assertNull(logIn(login, "taro@example.com", "taro1234"));
        assertEquals(TopActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(EncryptUtil.SHA1(EncryptUtil.SHA1("taro1234")), SPUtil.get(app, "memberPwd", ""));
    }

    /**
     * Types the mail, taps the reset button and waits until the error shows or the screen
     * finishes; it returns the error view whichever happened.
     */
    private static TextView resetFor(ChangePWDActivity reset, String mail) {
        ((EditText) reset.findViewById(R.id.et_inputmemberMail)).setText(mail);
        reset.findViewById(R.id.ib_changpwd).performClick();
        TextView error = (TextView) reset.findViewById(R.id.tv_input_error);
        idleUntil(() -> error.getVisibility() == View.VISIBLE || reset.isFinishing());
        return error;
    }

    @Test
    public void aForgottenPasswordIsResetByMailExceptForAnSnsMember() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        ChangePWDActivity reset = open(nextStarted(login));
        assertEquals("SNSで登録した会員はパスワードを再設定できません",
                resetFor(reset, "jiro.sns@example.com").getText().toString());
        // The returned view is not needed here; the call only waits until the reset screen has
        // gone on.
        resetFor(reset, "taro@example.com");
        ChangePWDSucceedActivity sent = open(nextStarted(reset));
        assertEquals("taro@example.com", ((TextView) sent.findViewById(R.id.changepwd_email)).getText().toString());
        sent.findViewById(R.id.ib_loginout).performClick();
        Intent back = shadowOf(sent).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), back.getComponent().getClassName());
        // The back-to-login intent carries FLAG_ACTIVITY_CLEAR_TASK, so the reset screens do not
        // stay on the back stack.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
