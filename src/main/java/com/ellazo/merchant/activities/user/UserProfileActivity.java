/*
 * Profile screen that fetches the current user with a USER_PROFILE request, fills the username,
 * email, phone and intro fields from the parsed User, and then builds one TextValueUpdateDialog
 * per editable row. Edits and a newly chosen logo come back through onActivityResult. A new text
 * value updates the shared User and, except for the username, starts another fetch. A new logo
 * sends a USER_UPDATE request carrying every field plus the image file. Logging out shows a
 * progress dialog and posts USER_LOGOUT; on success it clears the stored account and opens the
 * login screen.
 */
package com.ellazo.merchant.activities.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.activities.user.profile.UserProfileUpdateEmailActivity;
import com.ellazo.merchant.activities.user.profile.UserProfileUpdateIntroActivity;
import com.ellazo.merchant.activities.user.profile.UserProfileUpdatePhoneActivity;
import com.ellazo.merchant.models.BaseModel;
import com.ellazo.merchant.models.User;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;
import com.ellazo.merchant.ui.ImageChooserDialog;
import com.ellazo.merchant.ui.LoadingDialog;
import com.ellazo.merchant.ui.TextValueUpdateDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileActivity extends BaseActivity implements
		View.OnClickListener {

	public final static int INTENT_REQUEST = 32;

	/**
	 * Request codes given to each update dialog; onReceiveValue matches the type it receives
	 * against these same values.
	 */
	public final static int INTENT_REQUEST_USERNAME = 33;
	public final static int INTENT_REQUEST_EMAIL = 34;
	public final static int INTENT_REQUEST_PHONE = 35;
	public final static int INTENT_REQUEST_INTRO = 36;

	/**
	 * A single User instance shared by parsing, display, edits and the update request; its fields
	 * are overwritten in place.
	 */
	private User user = new User();
	/**
	 * Path of the most recently chosen logo file, null until the image chooser delivers one.
	 */
	private String logo = null;
	private ImageChooserDialog icd = null;
	private TextView tvEmail, tvIntro, tvPhone;
	/**
	 * Rebuilt after every profile fetch, so each row's dialog carries the latest value.
	 */
	private ArrayList<TextValueUpdateDialog> tvList = new ArrayList<TextValueUpdateDialog>();
	private ImageView ivBack;
	private LoadingDialog dialog;
	ProgressDialog logoutDialog;
	/**
	 * Refilled by updateProfile and handed to every update dialog.
	 */
	Bundle bundle = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);

		initView();
		// The loading dialog must be created before the request, because both afterRequest and
		// onRequestFailed dismiss it without a null check.
		showProgressDialog();
		requestProfile();
	}

	private void showProgressDialog() {
		dialog = new LoadingDialog(this, R.style.LoadingDialog);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
	} // showProgressDialog()

	// builds an update dialog and opens it when the given row is clicked
	private TextValueUpdateDialog getTVUD(String userId, int id, int tvId,
			Class<?> activityClass, int requestCode, String value,
			Bundle bundle) {

		final TextValueUpdateDialog tvud = new TextValueUpdateDialog(this,
				userId, tvId, activityClass, requestCode, value, bundle);
		ActivityHelper.setOnclickCallback(this, id, new ActivityHelper.ClickHandler() {
			@Override
			public void onClick() {
				tvud.start();
			}
		});
		return tvud;
	}// end getTVUD()

	/**
	 * Clearing first keeps one dialog per row; otherwise each refetch after an edit would add
	 * three more dialogs that all receive the next result. Email and phone take their starting
	 * values from the text views that updateProfile has just filled, so this must run after it.
	 */
	private void updateAfterProfileFetched() {
		tvList.clear();
		tvList.add(getTVUD(String.valueOf(user.id), R.id.rl_user_profile_email,
				R.id.user_profile_value_email,
				UserProfileUpdateEmailActivity.class, INTENT_REQUEST_EMAIL, tvEmail.getText().toString(), bundle));
		tvList.add(getTVUD(String.valueOf(user.id), R.id.rl_user_profile_phone,
				R.id.user_profile_value_phone,
				UserProfileUpdatePhoneActivity.class, INTENT_REQUEST_PHONE, tvPhone.getText().toString(), bundle));
		tvList.add(getTVUD(String.valueOf(user.id), R.id.rl_user_profile_intro,
				R.id.user_profile_value_intro,
				UserProfileUpdateIntroActivity.class, INTENT_REQUEST_INTRO, user.intro, bundle));
	} // end updateAfterProfileFetched()

	private void initView() {

		Integer[] ids = { R.id.tv_right_intro, R.id.tv_right_phone,
				R.id.tv_right_email, R.id.tv_right_logo };
		for (int i = 0; i < ids.length; i++)
			ActivityHelper.setTextViewFont(this, "fontawesome-webfont.ttf",
					ids[i]);
		tvEmail = (TextView) findViewById(R.id.user_profile_value_email);
		tvIntro = (TextView) findViewById(R.id.user_profile_value_intro);
		tvPhone = (TextView) findViewById(R.id.user_profile_value_phone);

		icd = new ImageChooserDialog(this, R.id.user_profile_logo);

		ivBack = (ImageView) findViewById(R.id.btn_user_info_back);
		ivBack.setOnClickListener(this);

		ActivityHelper.setOnclickCallback(this, R.id.rl_user_profile_logout,
				new ActivityHelper.ClickHandler() {
					@Override
					public void onClick() {
						logout();
					}
				});

		// user profile options
		ActivityHelper.setOnclickCallback(this, R.id.rl_avatar,
				new ActivityHelper.ClickHandler() {
					@Override
					public void onClick() {
						icd.show();
					}
				});

		ActivityHelper.setOnclickCallback(this, R.id.rl_user_profile_logout,
				new ActivityHelper.ClickHandler() {
					@Override
					public void onClick() {
						logout();
						requestUserLogout();
					}
				});
	}// end initView

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (resultCode == RESULT_OK) {
			// Results other than RESULT_OK, such as a cancelled picker, are ignored. A successful
			// result is offered to the image chooser and then to every update dialog, each getting
			// the same request code and intent.
			icd.handleRequestEnd(requestCode, intent,
					new ImageChooserDialog.FileReceiver() {

						@Override
						public void onFileReceived(String filename) {
							logo = filename;
							user.logo = filename;
							requestUserLogoUpdate();

						} // end onFileReceived
					});

			for (int i = 0; i < tvList.size(); i++) {
				TextValueUpdateDialog tvud = tvList.get(i);
				tvud.handleRequestEnd(requestCode, intent,
						new TextValueUpdateDialog.ValueReceiver() {

							@Override
							public void onValue(int type, String value) {
								onReceiveValue(type, value);

							}// end onValue
						});
			}// end for
		}// end if(resultCode==RESULT_OK)
	}// end onActivityResult()

	/**
	 * A username change only updates the local User. Email, phone and intro changes also refetch
	 * the profile, which refreshes the screen and rebuilds the dialogs with the new values.
	 */
	public void onReceiveValue(int type, String value) {
		switch (type) {
		case INTENT_REQUEST_USERNAME:
			user.username = value;
			break;
		case INTENT_REQUEST_EMAIL:
			user.email = value;
			requestProfile();
			break;
		case INTENT_REQUEST_PHONE:
			user.phone = value;
			requestProfile();
			break;
		case INTENT_REQUEST_INTRO:
			user.intro = value;
			requestProfile();
			break;
		default:
			break;

		}
	}// end onReceiveValue()

	/**
	 * Only shows the dialog; the USER_LOGOUT response or failure handler is what closes it.
	 */
	private void logout() {
		logoutDialog = new ProgressDialog(this);
		logoutDialog.setMessage("正在退出登录...");
		logoutDialog.setCanceledOnTouchOutside(false);
		logoutDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_user_profile, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	protected void requestProfile() {
		HTTPParams params = new HTTPParams();
		post(params, HTTPRestfulRequest.USER_PROFILE);
	}

	@Override
	protected void onRequestFailed(int action, JSONObject json) {
		// The loading dialog is closed for any failed action, and the logout dialog only when the
		// failed action is USER_LOGOUT.
		super.onRequestFailed(action, json);
		dialog.dismiss();
		if (action == HTTPRestfulRequest.USER_LOGOUT)
			logoutDialog.dismiss();
	}// end onRequestFailed

	@Override
	protected void afterRequest(int action, JSONObject json, JSONArray extra) {
		switch (action) {
		case HTTPRestfulRequest.USER_PROFILE:
			// This order matters: parse into user, write the views, then build the dialogs from
			// those views, and finally close the loading dialog.
			user.parseJSON(json);
			Log.d("user.json", ":" + json);
			updateProfile();
			updateAfterProfileFetched();
			dialog.dismiss();

			break;
		case HTTPRestfulRequest.USER_LOGOUT:
			logoutDialog.dismiss();
			// The stored account is cleared only on success. On a failure reply the dialog closes
			// and the user stays on this screen.
			if (BaseModel.isSuccess(json)) {

				SharedPreferences preferences = getSharedPreferences(
						"first_pref", MODE_PRIVATE);
				SharedPreferences.Editor mEditor = preferences.edit();
				mEditor.putBoolean("isAccountExist", false);
				mEditor.putString("username", "");
				mEditor.putString("password", "");
				mEditor.commit();

				// This screen is finished before the login screen is shown, so it does not remain
				// in the back stack.
				finish();

				showSingletonActivity(this, UserLoginActivity.class);
			}

			break;
		default:
			break;
		}
	}

	public void updateProfile() {

		String noIntro = "这个家伙很懒，什么都没有填写";
		ActivityHelper.setTextView(this, R.id.user_profile_value_intro,
				user.intro, noIntro);
		if (user.logo != null)
			ActivityHelper.setRemoteImage(this, R.id.user_profile_logo,
					user.logo);

		ActivityHelper.setTextView(this, R.id.user_profile_value_username,
				user.username);
		ActivityHelper.setTextView(this, R.id.user_profile_value_phone,
				user.phone);
		ActivityHelper.setTextView(this, R.id.user_profile_value_email,
				user.email);

		// Refreshed on every fetch; phone and email are read back from the text views rather than
		// from the User fields.
		bundle.putString("intro", user.intro);
		bundle.putString("phone", tvPhone.getText().toString());
		bundle.putString("email", tvEmail.getText().toString());

	}// end updateProfile()

	protected void requestUserLogoUpdate() {
		HTTPParams params = new HTTPParams();

		// Every profile field is sent alongside the logo, each converted with String.valueOf, so a
		// null field goes out as the text "null".
		params.addParam("id", String.valueOf(user.id));
		params.addParam("username", String.valueOf(user.username));
		params.addParam("phone", String.valueOf(user.phone));
		params.addParam("email", String.valueOf(user.email));
		params.addParam("intro", String.valueOf(user.intro));

		// The chosen image is re-encoded as JPEG at quality 80 and written over the same file, and
		// that file is then attached as the "logo" part. An IOException while writing is dropped
		// and the file is still attached. If the file does not exist, no image part is added.
		if (logo != null) {
			Bitmap bitmap = getImage(logo);
			File file = new File(logo);
			if (file.exists()) {
				/* 1. 将Bitmap压缩 使用Bitmap的compress函数可以将Bitmap压缩 */
				try {
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(file));
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					bos.flush();
					bos.close();
					// The bitmap is recycled once written and is not used again afterwards.
					bitmap.recycle();
				} catch (IOException e) {
				}
				params.addFile("logo", logo);
			}
		}

		Log.d("MerchantProfile", "id:" + user.id + ",username" + user.username
				+ ",email:" + tvEmail.getText().toString() + ",phone:"
				+ tvPhone.getText().toString() + ",intro:"
				+ tvIntro.getText().toString() + ",image:" + logo);

		Log.d("USERPROFILE", "" + logo.length());

		post(params, HTTPRestfulRequest.USER_UPDATE);

	}// end requestUserLogoUpdate

	protected void requestUserLogout() {
		HTTPParams params = new HTTPParams();
		post(params, HTTPRestfulRequest.USER_LOGOUT);
	}// end requestLogout()

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_user_info_back:
			
			// On the back icon, finish runs before the superclass back handling.
			finish();
			super.onBackPressed();
			break;

		default:
			break;
		}
	}
}//end class
