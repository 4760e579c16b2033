/*
 * Lets the user set a four-character password and stores it encrypted on the user. The input field
 * swaps its prefill hint for an empty field on focus and puts it back when left empty. On submit,
 * an empty field or any length other than four shows a message and the screen stays. Four
 * characters are encrypted with a fixed key and saved as the user's password hash, and then the
 * screen closes.
 */
package com.brisaro.charite.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quarovel.charite.R;
import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.persistence.User;
import com.brisaro.charite.util.SimpleCrypto;
import com.brisaro.charite.views.ButtonPlus;

public class PasswordCreateActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.password_create);
        final User user = ((ChariteApplication) getApplicationContext()).getUser();

        final EditText pwdInput = (EditText) findViewById(R.id.pwd1);

        pwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText field = (EditText)v;
                if (hasFocus) {
                    if (field.getText().toString().equals(getString(R.string.pwd_create_field_prefill1))) {
                        field.setText("");
                    }
                } else {
                    // When the field is left empty, the hint comes back. Submitting without typing
                    // then checks the hint text itself, which is not empty, so only its length
                    // decides the message.
                    if (field.getText().length() == 0) {
                        field.setText(getString(R.string.pwd_create_field_prefill1));
                    }
                }
            }
        });

        ButtonPlus btn = (ButtonPlus) findViewById(R.id.pwd_submit);

        btn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                try {
                    if (TextUtils.isEmpty(pwdInput.getText())) {
                        Toast.makeText(PasswordCreateActivity.this,
                                getResources().getString(R.string.pwd_create_empty),
                                Toast.LENGTH_LONG).show();
                    } else if (pwdInput.getText().length() != 4) {
                        Toast.makeText(PasswordCreateActivity.this,
                                getResources().getString(R.string.pwd_create_too_short),
                                Toast.LENGTH_LONG).show();
                    } else {

                        // LoginActivity compares with equals after encrypting with this same key,
                        // so both places must keep it identical.
                        String pwdHash = SimpleCrypto.encrypt("V0l$oai3", pwdInput.getText().toString());
                        user.setPasswordHash(pwdHash);
                        PasswordCreateActivity.this.finish();
                    }
                } catch (Exception e) {
                    Log.d("SMF", "encryption problem in password_create");
                    PasswordCreateActivity.this.finish();
                }
            }
        });
        // Focus is requested on the root layout at start, so if that layout can take focus, the
        // field starts unfocused and keeps its hint.
        findViewById(R.id.RelativeLayout1).requestFocus();
    }
}
