/*
 * Password reset screen: a click on submit reads the email field and posts it as a
 * USER_PASSWORD_RETRIEVE request. afterRequest then either confirms the reset and opens the login
 * screen, or shows the server's message in a toast. The back icon is routed through this
 * activity's own onClick and returns to the previous screen.
 */
package com.ellazo.merchant.activities.user;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.models.BaseModel;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPasswordRetrieveActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_password_retrieve);
		initView();
	}

	public void initView() {
		ivBack = (ImageView) findViewById(R.id.btn_password_retrieve_back);
		ivBack.setOnClickListener(this);		
		
		// The email field and the submit button are handed to ActivityHelper.setInputEnabled
		// together, the same way the login screen pairs its fields with its button.
		EditText[] editTexts = new EditText[] {
				(EditText) findViewById(R.id.user_passwrod_retrieve_email) };

		Button btn = (Button) findViewById(R.id.user_password_retrieve_submit);

		ActivityHelper.setInputEnabled(editTexts, btn);

		ActivityHelper.setOnclickCallback(this,
				R.id.user_password_retrieve_submit, new ActivityHelper.ClickHandler() {

					@Override
					public void onClick() {

						// The email is read at click time and posted without an emptiness check
						// here; an error reply is shown by afterRequest.
						requestPasswordRetrieve(ActivityHelper.getEditText(
								UserPasswordRetrieveActivity.this,
								R.id.user_passwrod_retrieve_email));
					}// end onClick()
				});// end setOnClickCallback
	}// init view

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_user_password_retrieve, menu);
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

	protected void requestPasswordRetrieve(String email) {
		HTTPParams params = new HTTPParams();
		params.addParam("email", email);
		post(params, HTTPRestfulRequest.USER_PASSWORD_RETRIEVE);

	}// end requestPasswordRetrieve

	@Override
	protected void afterRequest(int action, JSONObject json, JSONArray extra) {
		// Only USER_PASSWORD_RETRIEVE responses are handled; replies for any other action are
		// ignored.
		switch (action) {
		case HTTPRestfulRequest.USER_PASSWORD_RETRIEVE:
			// BaseModel.isSuccess picks the branch. On failure the toast shows the text from
			// BaseModel.getMessage(json), so the server decides what the user reads.
			if (BaseModel.isSuccess(json)) {
				Log.d("USER_PASSWORD_RETRIEVE", json.toString());
				Toast.makeText(getApplicationContext(), "重置成功!", Toast.LENGTH_SHORT).show();
				showSingletonActivity(this, UserLoginActivity.class);

			} else {
				Toast.makeText(getApplicationContext(),
						BaseModel.getMessage(json), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;

		}
	}

	 @Override
	public void onClick(View v) {
		 switch (v.getId()) {
			case R.id.btn_password_retrieve_back:
				// The superclass back handling is called directly, so the back icon acts like the
				// system back key.
				super.onBackPressed();
				break;
	
			default:
				break;
			}
		
	}

}
