/*
 * Login screen that checks the username and password fields and posts them as a USER_LOGIN request
 * through BaseActivity.post. When afterRequest sees a response code of 0, it saves the username to
 * the "first_pref" preferences and opens the user home screen. A login-button click runs login,
 * which shows a progress dialog and then requestLogin. cancelUI closes that dialog when a field is
 * empty, when the request fails, or when any response arrives. Two eye icons switch the password
 * between hidden and plain text, and a non-repeated back key press is consumed.
 */
package com.ellazo.merchant.activities.user;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity {
	private static final String TAG = "UserLoginActivity";
	private EditText etUsername;
	private EditText etPassword;
	private ImageView ivEye, ivEyeLight;
	private Button btnLogin;
	/**
	 * A new dialog is created on every login attempt; cancelUI checks it for null because the
	 * request callbacks can run before any attempt has created it.
	 */
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);

		initView();

	}

	public void initView() {
		ActivityHelper.setOnclickActivity(this, R.id.btn_login_to_register,
				UserRegisterActivity.class);

		btnLogin = (Button) findViewById(R.id.user_login_btn);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d("BUTTON_HANDLER", "CLICKED");
				login();
			}
		});

		etUsername = (EditText) findViewById(R.id.user_login_username);
		etPassword = (EditText) findViewById(R.id.user_login_password);

		EditText[] editTexts = new EditText[] { etPassword, etUsername };
		ActivityHelper.setInputEnabled(editTexts, btnLogin);

		ActivityHelper.setOnclickCallback(this,
				R.id.tv_user_login_password_retrieve, new ActivityHelper.ClickHandler() {
					@Override
					public void onClick() {
						showSingletonActivity(UserLoginActivity.this,
								UserPasswordRetrieveActivity.class);
					}
				});

		ivEye = (ImageView) findViewById(R.id.iv_eye);
		ivEyeLight = (ImageView) findViewById(R.id.iv_eye_light);

		// The two icons take turns: the plain eye is visible while the password is hidden, and the
		// lit eye while it is shown as text.
		ivEye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivEye.setVisibility(View.GONE);
				ivEyeLight.setVisibility(View.VISIBLE);

				// Plain text is shown by swapping the transformation method; the text itself is
				// not changed.
				etPassword
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				// After the display changes, the cursor is put at the end of the password. The
				// cast is guarded because Selection only works on a Spannable.
				CharSequence charSequence = etPassword.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});

		ivEyeLight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivEyeLight.setVisibility(View.GONE);
				ivEye.setVisibility(View.VISIBLE);

				etPassword
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				CharSequence charSequence = etPassword.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});

	}// end init view

	public void login() {
		// The dialog must exist and be showing before requestLogin runs, since requestLogin
		// dismisses it through cancelUI when validation fails.
		dialog = new ProgressDialog(this);
		dialog.setMessage("登录ing,请稍候...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		requestLogin();

	}// end login

	protected void requestLogin() {
		HTTPParams params = getLoginParams();

		// A null result means getLoginParams has already shown a toast, so no request is sent and
		// only the dialog is closed.
		if (params != null)
			post(params, HTTPRestfulRequest.USER_LOGIN);
		else
			cancelUI();
	}//requestLogin()

	/**
	 * Returns null when either field is empty. The username is checked first, so with both fields
	 * empty only the username toast appears and focus goes to that field. Otherwise both values
	 * are added under "username" and "password".
	 */
	protected HTTPParams getLoginParams() {
		HTTPParams params = null;

		String username = ActivityHelper.getEditText(this,
				R.id.user_login_username);

		String password = ActivityHelper.getEditText(this,
				R.id.user_login_password);

		if ("".equals(username)) {
			Toast.makeText(this, R.string.user_login_username_no_input,
					Toast.LENGTH_SHORT).show();
			ActivityHelper.focus(this, R.id.user_login_username);
		} else if ("".equals(password)) {
			Toast.makeText(this, R.string.user_login_password_no_input,
					Toast.LENGTH_SHORT).show();
			ActivityHelper.focus(this, R.id.user_login_password);

		} else {
			params = new HTTPParams();
			params.addParam("username", username);
			params.addParam("password", password);
		}
		return params;
	}//getLoginParams()

	private void autoRequest() {

		HTTPParams params = new HTTPParams();
		params.addParam("username", "demo_user");
		params.addParam("password", "PASSWORD_PLACEHOLDER");

		post(params, HTTPRestfulRequest.USER_LOGIN);
	}// autoRequest()

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_user_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRequestFailed(int action, JSONObject json) {
		super.onRequestFailed(action, json);
		cancelUI();
	}

	protected void cancelUI() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void afterRequest(int action, JSONObject json, JSONArray extra) {
		cancelUI();
		try {
			// json.getInt throws JSONException when "code" is missing or not numeric; that is
			// caught below. Any code other than 0 leaves the user on this screen with the dialog
			// closed.
			int code = json.getInt("code");
			if (code == 0) {
				// KEEP THE ACCOUNT, NOT THE PASSWORD
				SharedPreferences preferences = getSharedPreferences(
						"first_pref", MODE_PRIVATE);
				SharedPreferences.Editor mEditor = preferences.edit();
				mEditor.putBoolean("isAccountExist", true);
				mEditor.putString("username", etUsername.getText().toString()
						.trim());
				// Removing the key also clears any password value stored earlier under it, such as
				// the empty string UserProfileActivity writes on logout.
				mEditor.remove("password");
				mEditor.commit();

				finish();
				startHome();
			}
		} catch (JSONException e) {
			Log.d(TAG, "ERROR:" + e.getStackTrace());
		}
		Log.d(TAG, "HTTP AFTER REQUEST:" + json.toString());
	}

	protected void startHome() {
		showSingletonActivity(this, UserHomeActivity.class);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press with repeat count 0 is consumed. Every other key, including repeated back
		// presses, returns false without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return false;
	}
}
