/*
 * Handles the first login with a participant code and later unlocking with a local password. On
 * each resume, bootupCheck reads the stored code and password hash. With no code, the button sends
 * the field text to the backend through LoginTask. With a code, an unlocked app goes straight to
 * the dashboard and a locked one shows a PIN dialog once. LoginTask first fetches stored user data
 * and restores it, then logs in. On success it saves the code and group and offers to create a
 * PIN. Both answers lead back to bootupCheck.
 */
package com.brisaro.charite.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.quarovel.charite.R;
import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.backend.ChariteApi;
import com.brisaro.charite.persistence.User;
import com.brisaro.charite.persistence.UserStorage;
import com.brisaro.charite.util.AddDocumentUtil;
import com.brisaro.charite.util.DebugHelper;
import com.brisaro.charite.util.SimpleCrypto;
import com.brisaro.charite.views.PinLockDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import okhttp3.Response;

public class LoginActivity extends FragmentActivity {

    private EditText loginField;
    private Button loginButton;
    private User mUser;
    private ChariteApplication mApp;
    /**
     * Built once in onCreate and shown by LoginTask after a successful login.
     */
    private AlertDialog pwdCreateDialog;
    private boolean bPwdSet = false;
    /**
     * Read from the user in bootupCheck and compared with the encrypted field text when the button
     * is pressed after a code is known.
     */
    private String pwdHash;

    /**
     * Decides what the login button does: false sends the field to the backend, true checks it
     * against the local hash. Set in bootupCheck when a code is stored and after a successful
     * login.
     */
    private boolean bCodeSupplied = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);

        mApp = (ChariteApplication) getApplication();
        mUser = mApp.getUser();

        pwdCreateDialog = initPwdCreateDialog();


        loginField = (EditText) findViewById(R.id.loginField);

        // On focus the field drops either prefill hint so the user types into an empty field; on
        // leaving it empty the login hint comes back.
        loginField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (loginField.getText().toString().equals(getString(R.string.login_field_prefill)) ||
                            loginField.getText().toString().equals(getString(R.string.login_field_prefill_pwd))) {
                        loginField.setText("");
                    }
                } else {
                    if (loginField.getText().length() == 0) {
                        loginField.setText(getString(R.string.login_field_prefill));
                    }
                    if (bPwdSet) {
                        if (loginField.getText().toString().equals(getString(R.string.login_field_prefill_pwd))) {
                            loginField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        }
                    }
                }
            }
        });
        loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!bCodeSupplied) {
                    String loginData = loginField.getText().toString();
                    // The same text goes in as both user and password, so the backend gets the
                    // participant code for both parameters.
                    new LoginTask(LoginActivity.this).execute(loginData, loginData);
                } else {
                    try {
                        // The match uses equals on the encrypted strings, so this key must stay
                        // identical to the one in PasswordCreateActivity.
                        String localPwdHash = SimpleCrypto.encrypt("V0l$oai3", loginField.getText().toString());
                        if (localPwdHash.equals(pwdHash)) {
                            Intent i = new Intent(LoginActivity.this, DashboardActivity.class);
                            // Clear top with a new task puts the dashboard in place of anything
                            // above it, and finish removes the login screen so back does not
                            // return here.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            finish();
                            startActivity(i);
                        } else {
                            Toast.makeText(LoginActivity.this, getString(R.string.error_pwd_invalid), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Any exception here is only logged; the user gets no message and stays on
                        // this screen.
                        Log.d("SMF", "encryption problem in login");
                    }
                }
            }
        });
        findViewById(R.id.RelativeLayout1).requestFocus();
        // The backend reset checkbox is shown only when DebugHelper allows it; LoginTask reads its
        // state before the request.
        if (DebugHelper.useResetBackendData(mApp)) {
            CheckBox box = (CheckBox) findViewById(R.id.load_from_backend);
            box.setVisibility(View.VISIBLE);
        }
        // When enabled, a date picker sets the study start day at once; it opens on today's date.
        if (DebugHelper.useCustomStartDate(mApp)) {
            final GregorianCalendar g = new GregorianCalendar();
            DatePickerDialog d = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    GregorianCalendar g = new GregorianCalendar();
                    // clear zeroes every field first, so the stored millis hold the picked date at
                    // midnight local time with no time of day from now. Month is zero-based in
                    // both the picker and Calendar.set, so picking March passes 2 straight
                    // through.
                    g.clear();
                    g.set(year, monthOfYear, dayOfMonth);
                    mUser.setStudyStartDay(g.getTimeInMillis());
                }

            }, g.get(Calendar.YEAR), g.get(Calendar.MONTH), g.get(Calendar.DAY_OF_MONTH));
            d.setTitle("DEBUG: Starttermin wählen");
            d.show();
        }
    }

    @Override
    protected void onResume () {
        // bootupCheck runs on every resume, so coming back from the PIN dialog or from the
        // background decides again where to go.
        bootupCheck();
        super.onResume();
    }

    /**
     * With no stored code nothing happens and the login form stays. The isPinDlgDisplayed guard
     * keeps a second PIN dialog from opening while one is already up. A wrong entry finishes this
     * activity; a right one unlocks the app, clears the flag and moves on.
     */
    private void bootupCheck() {
        String code =  mUser.getUserCode();
        pwdHash = mUser.getPasswordHash();
        if (code != null) {
            bCodeSupplied = true;
            if (mApp.isLocked() == false) {
                    advanceToDashboard();
            } else {
                if (!mApp.isPinDlgDisplayed()) {
                    // check password:

                    PinLockDialog.PinDialogResponse resp = new PinLockDialog.PinDialogResponse() {
                        @Override
                        public void getResponse(boolean successful) {
                            Log.d("SMF", "pinlock loginact.");
                            if (!successful) {
                                LoginActivity.this.finish();
                            } else {
                                // continue app with valid password
                                LoginActivity.this.mApp.lockApp(false);
                                LoginActivity.this.mApp.setPinlockDialogDisplayed(false);
                                advanceToDashboard();
                            }
                        }
                    };
                    PinLockDialog pinDlg = new PinLockDialog(this, false, resp);
                    pinDlg.show();
                    // The flag is set right after show, so a resume while the dialog is open does
                    // not start another.
                    mApp.setPinlockDialogDisplayed(true);
                }
            }
        }
    }

    private void advanceToDashboard() {
        Intent i = new Intent(LoginActivity.this, DashboardActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(i);
    }

    /**
     * The dialog cannot be cancelled, so the user must answer. Yes opens the PIN creation dialog,
     * whose response calls bootupCheck whatever the outcome. No calls bootupCheck directly.
     * Because a code is stored by then, bootupCheck goes on to the dashboard or the PIN check,
     * depending on the lock state.
     */
    private AlertDialog initPwdCreateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.pwd_create_dlg_head))
                .setMessage(getString(R.string.pwd_create_dlg_body))
                .setCancelable(false)
                .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        PinLockDialog.PinDialogResponse resp = new PinLockDialog.PinDialogResponse() {
                            @Override
                            public void getResponse(boolean successful) {
                                LoginActivity.this.bootupCheck();
                            }
                        };
                        PinLockDialog dlg = new PinLockDialog(LoginActivity.this, true, resp);
                        dlg.show();
                    }
                })
                .setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        bootupCheck();
                    }
                });
        return builder.create();
    }



    /**
     * Runs two requests in order, user storage first, then login, and returns the login response,
     * or null when no answer came back.
     */
    private class LoginTask extends AsyncTask<String, Void, Response> {

        private ProgressDialog loginProgress;
        private boolean loadDataFromBackend = false;

        private Context mContext;

        public LoginTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            loginProgress = new ProgressDialog(mContext);
            loginProgress.setTitle("Login");
            loginProgress.setMessage("Verbindung zum Loginservice...");
            loginProgress.show();
            // The checkbox is read here on the UI thread, because doInBackground must not touch
            // views.
            CheckBox box = (CheckBox) findViewById(R.id.load_from_backend);
            if (box != null) {
                loadDataFromBackend = box.isChecked();
            }
        }

        @Override
        protected Response doInBackground(String... params) {
            String user = params[0];
            String pw = params[1];
            Response response = null;
            try {
                response = ChariteApi.getInstance().userStorage(user, pw);
                // In debug mode, data is restored only when the checkbox was ticked. Otherwise it
                // is restored on any 200 storage response.
                if (DebugHelper.useResetBackendData(mApp)) {
                    if (loadDataFromBackend && response != null && response.code() == 200) {
                        UserStorage.recoverData(LoginActivity.this, response.body().string());
                    }
                } else {
                    if (response != null && response.code() == 200) {
                        UserStorage.recoverData(LoginActivity.this, response.body().string());
                    }
                }
                // Closing the storage response releases it before the variable is reused for the
                // login call.
                response.close();
                // The user is marked initialized once the storage call is done, before the login
                // result is known.
                mApp.getUser().setInitialized(true);
                response = ChariteApi.getInstance().login(user, pw);
                int status = response.code();
                if (status == 200) {
                    // On a successful login, documents are updated right here on the background
                    // thread, before onPostExecute runs.
                    AddDocumentUtil.updateIfNeeded(ChariteApplication.instance);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // No answer from the login itself: not the storage response already read above.
                response = null;
            }

            // A null result leads to the connection problem toast in onPostExecute.
            return response;
        }

        @Override
        protected void onPostExecute(Response response) {
            // The progress dialog is dismissed first, so it goes away whatever the outcome.
            loginProgress.dismiss();
            if (response != null) {
                try {
                    int status = response.code();
                    Log.d("Http Status", "" + status);

                    if (status == 200) {
                        // The body is read line by line and joined without line breaks. Only the
                        // exact text "INTERVENTION" puts the user in the intervention group; any
                        // other text leaves them outside it.
                        InputStream content = response.body().byteStream();
                        StringBuilder sb = new StringBuilder();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        String token = sb.toString();
                        Log.d("WebService", token);
                        content.close();
                        // The saved code is the field text now, not the string passed to the task,
                        // so an edit made during the request would be saved instead.
                        mUser.setUserCode(loginField.getText().toString());
                        mUser.setInIntervention(token.equals("INTERVENTION"));

                        // The flow goes on in the dialog's buttons, which both call bootupCheck.
                        pwdCreateDialog.show(); // password code in dialog, continue after setting password

                        // From now on the button checks the local password instead of calling the
                        // backend.
                        bCodeSupplied = true;

                    } else if (status == 401) {
                        // Only 401 and 429 get a message; other non-200 statuses close the
                        // response silently.
                        Toast.makeText(LoginActivity.this, getString(R.string.usercode_invalid), Toast.LENGTH_LONG).show();
                    } else if (status == 429) {
                        Toast.makeText(LoginActivity.this, getString(R.string.too_many_logins), Toast.LENGTH_LONG).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes the non-null response on every path, including
                    // after its body was read.
                    response.close();
                }
            } else {
                Toast.makeText(LoginActivity.this, "Verbindungsproblem", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
