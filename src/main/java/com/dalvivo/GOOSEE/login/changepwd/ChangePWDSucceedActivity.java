/*
 * Confirms that a reset request was sent, showing the address from the "email" extra set by
 * ChangePWDActivity, and gives no way back to that screen. Both the button and the back key start
 * UserLoginActivity with NEW_TASK and CLEAR_TASK. Those flags clear every activity of the task,
 * this one included, so the login screen is left as the only one.
 */
package com.dalvivo.GOOSEE.login.changepwd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.login.UserLoginActivity;

/**
 * 忘记密码-- 发送请求后成功跳转不可返回的界面
 */
public class ChangePWDSucceedActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwdsucceed);
        initActionbar();
        initView();
    }

    private void initView() {
        // Null if the extra is missing, which leaves the address text empty.
        String email = getIntent().getStringExtra("email");
        TextView loginOut = (TextView) findViewById(R.id.ib_loginout);
        TextView emailTextView = (TextView) findViewById(R.id.changepwd_email);

        drawerSwitch.setVisibility(View.INVISIBLE);
        titleTV.setText(R.string.changepwd_title);
        titleTV.setVisibility(View.VISIBLE);

        emailTextView.setText(email);


        loginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentToLoginActivity();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super isn't called, so the default back handling never finishes this screen; the cleared
        // task removes it instead.
        intentToLoginActivity();
    }

    /**
     * 跳转到登陆界面
     */
    private void intentToLoginActivity() {
        Intent backLoginIntent = new Intent(ChangePWDSucceedActivity.this, UserLoginActivity.class);
        backLoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(backLoginIntent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }


}
