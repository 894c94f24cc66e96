/*
 * Lets the user edit a merchant's address and send the change to the server. initView fills the
 * edit field from the intent's "value" extra and keeps the extras bundle. update() resends that
 * bundle's "name", "phone" and "intro" entries along with the new address. Save calls update(),
 * which shows a progress dialog and posts under the MERCHANT_UPDATE code. On success, afterRequest
 * returns RESULT_OK with the edited text and finishes; onRequestFailed only dismisses the dialog.
 */
package com.ellazo.merchant.activities.merchant;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.app.AppManager;
import com.ellazo.merchant.models.BaseModel;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantProfileUpdateAddressActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack; 
	private TextView tvSave;
	/**
	 * Read from the "merchantId" extra, so it is null when the intent has no extras. A value of
	 * null or "0" stops update() from posting.
	 */
	private String merchantId;
	/**
	 * Set by showProgressDialog and dismissed by cancelUI. It is null until the first save.
	 */
	ProgressDialog dialog;
	
	/**
	 * Extras of the launching intent. update() reads the unchanged profile fields from it.
	 */
	Bundle bundle = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_profile_update_address);
		AppManager.getAppManager().addActivity(this);
		initView();
	}
	
	@Override
	protected void onRequestFailed(int action, JSONObject json) {
		super.onRequestFailed(action, json);
		// Runs after the base failure handling, so a failed post never leaves the progress dialog
		// on screen.
		cancelUI();
	}
	@Override
	protected void afterRequest(int action, JSONObject json, JSONArray dataJson) {
		switch (action) {
			// MERCHANT_UPDATE is the request code that update() passes to post(); responses for any
			// other code are ignored here.
			case HTTPRestfulRequest.MERCHANT_UPDATE:
				// If isSuccess returns false, nothing in this method changes the screen.
				if (BaseModel.isSuccess(json)) {
					cancelUI();
					Intent intent = new Intent();    
					// The caller receives whatever text is in the address field when the response
					// arrives, under the key "value".
					intent.putExtra("value", ActivityHelper.getEditText(this, R.id.et_merchant_profile_value_address));
				    this.setResult(RESULT_OK,   intent);   
				    finish(); 
				}
				break;		
		}
	}
	
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_update_merchant_profile_address_back);
		ivBack.setOnClickListener(this);
		
		tvSave = (TextView) findViewById(R.id.tx_user_profile_update_save);
		tvSave.setOnClickListener(this);
		
		Intent intent = getIntent();   
		bundle = intent.getExtras();
		if(bundle != null) {			 
			 merchantId = intent.getStringExtra("merchantId");
			 String address = intent.getStringExtra("value");
			 // A missing "value" extra passes null to setEditText.
			 ActivityHelper.setEditText(this, R.id.et_merchant_profile_value_address, address);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_update_profile_address, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void update() {
		showProgressDialog();
		// For example, merchantId "0" or null skips the request, dismisses the dialog and leaves
		// the screen open, while "15" goes on to post. merchantId is only set when bundle is
		// non-null, so bundle is non-null inside this branch.
		if(!"0".equals(merchantId) && null != merchantId){
			HTTPParams params = new HTTPParams();
			params.addParam("id", merchantId);
			String address =  ActivityHelper.getEditText(this, R.id.et_merchant_profile_value_address);
			params.addParam("address", address);
			params.addParam("name", bundle.getString("name"));
			params.addParam("phone", bundle.getString("phone"));
			params.addParam("intro", bundle.getString("intro"));
			post(params, HTTPRestfulRequest.MERCHANT_UPDATE);
		} else {
			cancelUI();
		}
	}
	/**
	 * Each call builds a new dialog and replaces the field, so cancelUI dismisses only the latest
	 * one. Touching outside the dialog does not close it.
	 */
	private void showProgressDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在更新...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();	
	}
	
	private void cancelUI(){
		// Guards the case where cancelUI runs before any dialog was created.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tx_user_profile_update_save:
			update();
			break;
		// The back image finishes the activity and then also calls the base back handling.
		case R.id.iv_update_merchant_profile_address_back:
			finish();
			super.onBackPressed();
			break;
		default:
			break;
		}
	
	}

}
