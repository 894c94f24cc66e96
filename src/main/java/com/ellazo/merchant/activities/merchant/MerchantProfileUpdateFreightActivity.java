/*
 * Lets the user edit a merchant's delivery fee and send it to the server. initView fills the edit
 * field from the intent's "value" extra and keeps the extras bundle. update() resends the bundle's
 * "phone", "address" and "intro" entries along with the new fee. Save calls update(), which shows
 * a progress dialog and posts under MERCHANT_UPDATE. On success, afterRequest returns RESULT_OK
 * with the edited text and finishes; onRequestFailed only dismisses the dialog.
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

public class MerchantProfileUpdateFreightActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack; 
	private TextView tvSave;
	/**
	 * Taken from the "merchantId" extra and null without extras. A value of null or "0" makes
	 * update() close the screen instead of posting.
	 */
	private String merchantId;
	/**
	 * Assigned by showProgressDialog and dismissed by cancelUI; null before any save.
	 */
	ProgressDialog dialog;
	
	/**
	 * Launching intent's extras. update() copies the unedited profile fields from here.
	 */
	Bundle bundle = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_profile_update_freight);
		AppManager.getAppManager().addActivity(this);
		initView();
	}
	
	@Override
	protected void onRequestFailed(int action, JSONObject json) {
		super.onRequestFailed(action, json);
		// Runs after the base failure handling so a failed post does not leave the dialog showing.
		cancelUI();
	}
	@Override
	protected void afterRequest(int action, JSONObject json, JSONArray dataJson) {
		switch (action) {
			// Only the MERCHANT_UPDATE response from update() is handled; a success dismisses the dialog
			// and closes the screen.
			case HTTPRestfulRequest.MERCHANT_UPDATE:
				if (BaseModel.isSuccess(json)) {
					cancelUI();
					Intent intent = new Intent();    
					// The returned "value" is the fee text at the time the success response is
					// handled, e.g. "5" when "5" was saved.
					intent.putExtra("value", ActivityHelper.getEditText(this, R.id.et_merchant_update_freight));
				    this.setResult(RESULT_OK,   intent);   
				    finish(); 
				}
				break;		
		}
	}
	
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_update_merchant_freight_back);
		ivBack.setOnClickListener(this);
		
		tvSave = (TextView) findViewById(R.id.tx_update_save);
		tvSave.setOnClickListener(this);
		
		Intent intent = getIntent();   
		bundle = intent.getExtras();
		if(bundle != null) {			 
			 merchantId = intent.getStringExtra("merchantId");
			 String freight = intent.getStringExtra("value");
			 // A missing "value" extra leaves null to be passed to setEditText.
			 ActivityHelper.setEditText(this, R.id.et_merchant_update_freight, freight);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_merchant_profile_update_freight, menu);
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
		// For example, merchantId "9" posts the request, while "0" or null takes the else branch.
		// Since merchantId is set only when bundle is non-null, the bundle reads below never see a
		// null bundle.
		if( !"0".equals(merchantId) && null != merchantId){
			HTTPParams params = new HTTPParams();
			params.addParam("id", merchantId);
			String freight =  ActivityHelper.getEditText(this, R.id.et_merchant_update_freight);
			// The fee is sent as the raw field text under "delivery_fee", with no parsing here.
			params.addParam("delivery_fee", freight);
			params.addParam("phone", bundle.getString("phone"));
			params.addParam("address", bundle.getString("address"));
			params.addParam("intro", bundle.getString("intro"));
			post(params, HTTPRestfulRequest.MERCHANT_UPDATE);
		} else {
			// Dismisses the just-shown dialog, then finishes and runs the base back handling
			// without setting a result.
			cancelUI();
			finish(); 
			super.onBackPressed();
		}
	}
	
	private void showProgressDialog() {
		// Each call creates a new dialog and overwrites the field; it cannot be closed by an
		// outside touch.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在更新...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();	
	}
	
	private void cancelUI(){
		// Skips dismissal when no dialog has been created yet.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tx_update_save:
				update();
				break;	
			// The back image finishes the activity and then also calls the base back handling.
			case R.id.iv_update_merchant_freight_back:
				finish();
				super.onBackPressed();
				break;
			default:
				break;
		}
		
	}

}
