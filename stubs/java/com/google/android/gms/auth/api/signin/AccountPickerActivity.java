/*
 * Stand-in for the Google account picker of Google Play services, a sign-in service of the device
 * that cannot be had here: the user types the account's e-mail address and taps OK. The account
 * id is made from the address, so one address is always the same account.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class AccountPickerActivity extends Activity {
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_ID = "id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText email = new EditText(this);
        email.setHint("Google account e-mail");
        email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = email.getText().toString().trim().toLowerCase();
                if (!address.isEmpty()) {
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, address)
                            .putExtra(EXTRA_ID, String.valueOf(address.hashCode() & 0x7fffffff)));
                    finish();
                }
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(email);
        layout.addView(ok);
        setContentView(layout);
    }
}
