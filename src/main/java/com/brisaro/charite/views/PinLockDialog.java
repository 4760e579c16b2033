/*
 * Modal four-digit PIN entry that either unlocks the app or sets a new PIN, driven by a small
 * state machine. Each field moves focus forward once filled, and filling the last field calls
 * processPassword, which acts on mDialogState. UNLOCKING compares the entered PIN, encrypted with
 * SimpleCrypto, against the value stored on the User. Choosing a new PIN takes two entries that
 * must match before the value is saved on the User. The PinDialogResponse callback is told whether
 * the dialog ended in success.
 */
package com.brisaro.charite.views;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quarovel.charite.R;
import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.persistence.User;
import com.brisaro.charite.util.SimpleCrypto;

public class PinLockDialog extends Dialog {

	private ChariteApplication mApp;
	private Context mContext;
	private User mUser;
	private PinDialogResponse mResponse;

	private TextView mTitle;
	private TextView mSubtitle;
	private EditText mDigit0;
	private EditText mDigit1;
	private EditText mDigit2;
	private EditText mDigit3;
	private Button mCancelButton;
	private DialogState mDialogState;
	/**
	 * The stored value is read once in init. Null means no PIN exists yet, so the dialog starts by
	 * asking for a new one.
	 */
	private String mCurrentPasswordHash;
	/**
	 * Encrypted first entry of a new PIN, which is compared with the second entry in
	 * VERIFYING_MATCH_STAGE_2.
	 */
	private String mVerificationPasswordStage1;
	private String mSafetyPasswordHash;
	/**
	 * Number of the current unlock attempt, shown in the subtitle. Because it starts at 1, the
	 * third wrong entry ends the dialog.
	 */
	private int mNumTries = 1;
	/**
	 * When true, a correct PIN leads to choosing a new one instead of unlocking, and the cancel
	 * button is shown.
	 */
	private boolean bSetNewPassword;

	/**
	 * UNLOCKING checks the stored PIN. STAGE_1 takes a new PIN, and STAGE_2 asks for it a second
	 * time.
	 */
	enum DialogState {
		UNLOCKING, VERIFYING_MATCH_STAGE_1, VERIFYING_MATCH_STAGE_2;
	}

	public PinLockDialog(Context context, boolean setNewPassword, PinDialogResponse response) {
		super(context);


		mContext = context;
		mApp = (ChariteApplication) context.getApplicationContext();
		mUser = mApp.getUser();
		bSetNewPassword = setNewPassword;
		mResponse = response;
		init();
	}

	private void init() {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pinlock_dialog);
		// Outside touches cannot close the dialog. The back key still does, through the overridden
		// onBackPressed, which reports failure.
		setCancelable(false);

		mTitle = (TextView) findViewById(R.id.dialog_title);
		mSubtitle = (TextView) findViewById(R.id.dialog_subtitle);
		mSubtitle.setText("");

		mDigit0 = (EditText) findViewById(R.id.digit0);
		mDigit0.setInputType(InputType.TYPE_CLASS_NUMBER);
		mDigit0.setTransformationMethod(PasswordTransformationMethod.getInstance());
		mDigit1 = (EditText) findViewById(R.id.digit1);
		mDigit1.setInputType(InputType.TYPE_CLASS_NUMBER);
		mDigit1.setTransformationMethod(PasswordTransformationMethod.getInstance());
		mDigit2 = (EditText) findViewById(R.id.digit2);
		mDigit2.setInputType(InputType.TYPE_CLASS_NUMBER);
		mDigit2.setTransformationMethod(PasswordTransformationMethod.getInstance());
		mDigit3 = (EditText) findViewById(R.id.digit3);
		mDigit3.setInputType(InputType.TYPE_CLASS_NUMBER);
		mDigit3.setTransformationMethod(PasswordTransformationMethod.getInstance());

		Keylistener kl = new Keylistener();

		mDigit0.setOnKeyListener(kl);
		mDigit1.setOnKeyListener(kl);
		mDigit2.setOnKeyListener(kl);
		mDigit3.setOnKeyListener(kl);

		mDigit0.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A filled field is made unfocusable so focus cannot return to it by touch;
				// resetInputFields and gotoFieldAndClear make fields focusable again. Clearing a
				// field also arrives here with empty text, which does nothing.
				if (s.length() != 0) {
					// digit filled, set focus to next
					mDigit0.setFocusable(false);
					mDigit0.setFocusableInTouchMode(false);
					mDigit1.requestFocus();
				}
			}
		});

		mDigit1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() != 0) {
					// digit filled, set focus to next
					mDigit1.setFocusable(false);
					mDigit1.setFocusableInTouchMode(false);
					mDigit2.requestFocus();
				}
			}
		});

		mDigit2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() != 0) {
					// digit filled, set focus to next
					mDigit2.setFocusable(false);
					mDigit2.setFocusableInTouchMode(false);
					mDigit3.requestFocus();
				}
			}
		});

		mDigit3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing this field during a reset re-enters here with empty text, so
				// processPassword is not called a second time.
				if (s.length() != 0) {
					// last digit filled, process the entered pin
					processPassword();
				}
			}
		});

		mCancelButton = (Button) findViewById(R.id.btn_cancel);
		mCancelButton.setVisibility(bSetNewPassword ? View.VISIBLE : View.GONE);
		mCancelButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mResponse != null) {
					mResponse.getResponse(false);
				}
				dismiss();
			}
		});

		mCurrentPasswordHash = mUser.getPasswordHash();
		if (mCurrentPasswordHash != null) {
			changeState(DialogState.UNLOCKING);
		} else {
			changeState(DialogState.VERIFYING_MATCH_STAGE_1);
		}

		resetInputFields();

	}

	@Override
	public void onBackPressed() {

		if (mResponse != null) {
			mResponse.getResponse(false);
		}
		dismiss();
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	private void popKeyboard() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public void dismiss() {
		// Hides the keyboard that show() forced open, using the window token of a field in the
		// dialog's window.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mDigit3.getWindowToken(), 0);
		super.dismiss();
	}

	@Override
	public void show() {
		// Requests an always-visible keyboard so the digits can be typed without first tapping a
		// field.
		popKeyboard();
		super.show();
	}

	/**
	 * Called after a wrong attempt and on every state change, so each new entry starts with four
	 * empty fields and focus on the first one.
	 */
	private void resetInputFields() {
		mDigit0.setFocusable(true);
		mDigit0.setFocusableInTouchMode(true);
		mDigit0.setText(null);
		mDigit0.requestFocus();
		mDigit1.setFocusable(true);
		mDigit1.setFocusableInTouchMode(true);
		mDigit1.setText(null);
		mDigit2.setFocusable(true);
		mDigit2.setFocusableInTouchMode(true);
		mDigit2.setText(null);
		mDigit3.setFocusable(true);
		mDigit3.setFocusableInTouchMode(true);
		mDigit3.setText(null);
	}

	/**
	 * Used by the delete key: the chosen field becomes focusable again, gains focus and loses its
	 * digit. Indexes outside 0 to 3 do nothing.
	 */
	private void gotoFieldAndClear(int focusToIndex) {
		switch (focusToIndex) {
		case 0:
			mDigit0.setFocusable(true);
			mDigit0.setFocusableInTouchMode(true);
			mDigit0.requestFocus();
			mDigit0.setText(null);
			break;
		case 1:
			mDigit1.setFocusable(true);
			mDigit1.setFocusableInTouchMode(true);
			mDigit1.requestFocus();
			mDigit1.setText(null);
			break;
		case 2:
			mDigit2.setFocusable(true);
			mDigit2.setFocusableInTouchMode(true);
			mDigit2.requestFocus();
			mDigit2.setText(null);
			break;
		case 3:
			mDigit3.setFocusable(true);
			mDigit3.setFocusableInTouchMode(true);
			mDigit3.requestFocus();
			mDigit3.setText(null);
			break;
		}
	}

	private void processPassword() {

		if (mDialogState == DialogState.UNLOCKING) {

			if (validatePassword()) {
				if (bSetNewPassword) {
					changeState(DialogState.VERIFYING_MATCH_STAGE_1);
				} else {
					if (mResponse != null) {
						mResponse.getResponse(true);
					}
					// Only a plain unlock clears the app lock; the new-PIN path does not call
					// lockApp.
					mApp.lockApp(false);
					dismiss();
				}
			} else {
				// mNumTries counts from 1. Wrong entries at tries 1 and 2 raise it to 2 and 3, and
				// a wrong entry at try 3 ends the dialog with failure.
				if (mNumTries > 2) {
					mResponse.getResponse(false);
					Toast.makeText(mContext, "Sie haben Ihre Pin 3 mal falsch eingegeben.", Toast.LENGTH_LONG).show();
					dismiss();
				} else {
					mNumTries++;
					mSubtitle.setText(mNumTries + ". Versuch");
					resetInputFields();
				}
			}

		} else if (mDialogState == DialogState.VERIFYING_MATCH_STAGE_1) {
			// The first entry is kept only until the second entry is compared. A mismatch returns
			// to stage 1, and the next first entry overwrites this value.
			mVerificationPasswordStage1 = getEnteredPasswordHash();
			changeState(DialogState.VERIFYING_MATCH_STAGE_2);
		} else if (mDialogState == DialogState.VERIFYING_MATCH_STAGE_2) {

			String newPasswordHash = getEnteredPasswordHash();
			if (mVerificationPasswordStage1.equals(newPasswordHash)) {
				// success
				mUser.setPasswordHash(newPasswordHash);
				if (mResponse != null) {
					mResponse.getResponse(true);
				}

				dismiss();
			} else {
				// failure
				changeState(DialogState.VERIFYING_MATCH_STAGE_1);
			}
		}
	}

	private void changeState(DialogState state) {

		switch (state) {
		case UNLOCKING:
			mTitle.setText("Bitte geben Sie Ihre Pin ein");
			break;
		case VERIFYING_MATCH_STAGE_1:
			mTitle.setText("Bitte w\u00e4hlen Sie eine neue Pin");
			mSubtitle.setText("");
			// mDialogState still holds the previous state here, because it is assigned only after
			// the switch. That is how a return from stage 2 is recognized as a mismatch.
			if (mDialogState == DialogState.VERIFYING_MATCH_STAGE_2) {
				Toast.makeText(mContext, "Keine \u00dcbereinstimmung. Bitte geben Sie die Pin erneut ein.",
						Toast.LENGTH_LONG).show();
			}
			break;
		case VERIFYING_MATCH_STAGE_2:
			mTitle.setText("Bitte Wiederholen Sie die Pin");
			break;
		}

		resetInputFields();
		mDialogState = state;
	}

	private String getEnteredPasswordHash() {
		// Joins the four fields in order; for example, the digits 1, 2, 3 and 4 give "1234".
		String password = mDigit0.getText().toString() + mDigit1.getText().toString() + mDigit2.getText().toString()
				+ mDigit3.getText().toString();
		String cyphertext = null;
		try {
			// Encrypts under a fixed key string. On any exception the method returns null.
			cyphertext = SimpleCrypto.encrypt("PIN_CRYPTO_KEY", password);
		} catch (Exception e) {
			return cyphertext;
		}
		return cyphertext;

	}

	private boolean validatePassword() {

		if (mCurrentPasswordHash != null) {
			String pwdHash = getEnteredPasswordHash();

			// A null result from getEnteredPasswordHash never validates.
			if (pwdHash != null && pwdHash.equals(mCurrentPasswordHash)) {
				return true;
			}
		}
		return false;
	}

	class Keylistener implements View.OnKeyListener {

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {

			// Acts only when the delete key is released. Other keys return false and are handled
			// normally.
			if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_DEL)) {
				int focusToIndex = -1;

				int resIdOfView = view.getId();
				// In the first field, delete just clears that field, since there is no earlier
				// one.
				if (resIdOfView == R.id.digit0) {
					mDigit0.setText("");
					return true;
				} else if (resIdOfView == R.id.digit1) {
					// Focus sits on the next empty field, so delete there clears the digit before
					// it. For example, delete in digit2 clears and focuses digit1.
					focusToIndex = 0;
				} else if (resIdOfView == R.id.digit2) {
					focusToIndex = 1;
				} else if (resIdOfView == R.id.digit3) {
					focusToIndex = 2;
				}

				if (focusToIndex != -1) {
					gotoFieldAndClear(focusToIndex);
					return true;
				}
			}
			return false;
		}

	}

	/**
	 * Receives true after a successful unlock or a saved new PIN. It receives false on cancel,
	 * back, or the third wrong PIN.
	 */
	public interface PinDialogResponse {
		public void getResponse(boolean success);
	}

}
