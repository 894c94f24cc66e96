/*
 * Lets the user edit a merchant's minimum delivery price and send it to the server. initView fills
 * the edit field from the intent's "value" extra and keeps the extras bundle, whose "phone",
 * "address" and "intro" entries update() resends with the new limit. Save calls update(), which
 * shows a progress dialog and posts under MERCHANT_UPDATE. On success, afterRequest returns
 * RESULT_OK with the edited text and finishes; onRequestFailed only dismisses the dialog.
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

public class MerchantProfileUpdateLimitedPriceActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack; 
	private TextView tvSave;
	/**
	 * Read from the "merchantId" extra and null when the intent has no extras. A value of null or
	 * "0" makes update() close the screen without posting.
	 */
	private String merchantId;
	/**
	 * Created by showProgressDialog and dismissed by cancelUI; null until a save starts.
	 */
	ProgressDialog dialog;
	
	/**
	 * Launching intent's extras, the source of the fields update() sends unchanged.
	 */
	Bundle bundle = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_profile_update_limited_price);
		AppManager.getAppManager().addActivity(this);
		initView();
	}
	
	@Override
	protected void onRequestFailed(int action, JSONObject json) {
		super.onRequestFailed(action, json);
		// The base failure handling runs first, then the progress dialog is dismissed.
		cancelUI();
	}
	@Override
	protected void afterRequest(int action, JSONObject json, JSONArray dataJson) {
		switch (action) {
			// MERCHANT_UPDATE is posted by update(); responses for any other action code are ignored.
			case HTTPRestfulRequest.MERCHANT_UPDATE:
				if (BaseModel.isSuccess(json)) {
					cancelUI();
					Intent intent = new Intent();    
					// The caller receives the limit text present at response time, e.g. "20" after
					// saving "20".
					intent.putExtra("value", ActivityHelper.getEditText(this, R.id.et_merchant_update_limited_price));
				    this.setResult(RESULT_OK,   intent);   
				    finish(); 
				}
				break;		
		}
	}
	
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_update_merchant_limited_price_back);
		ivBack.setOnClickListener(this);
		
		tvSave = (TextView) findViewById(R.id.tx_update_save);
		tvSave.setOnClickListener(this);
		
		Intent intent = getIntent();   
		bundle = intent.getExtras();
		if(bundle != null) {			 
			 merchantId = intent.getStringExtra("merchantId");
			 String limitedPrice = intent.getStringExtra("value");
			 // The limit comes in as a string extra; a missing one gives null.
			 ActivityHelper.setEditText(this, R.id.et_merchant_update_limited_price, limitedPrice);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_merchant_profile_update_limited_price, menu);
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

	private void showProgressDialog() {
		// Builds a new dialog on every call and replaces the field; outside touches do not close
		// it.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在更新...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();	
	}
	
	private void cancelUI(){
		// Protects against dismissing before any dialog was shown.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	private void update() {
		showProgressDialog();
		// merchantId is assigned only when bundle is non-null, so the bundle reads here always
		// have a bundle. For example, "4" posts, while "0" or null closes the screen.
		if(!"0".equals(merchantId) && null != merchantId){
			HTTPParams params = new HTTPParams();
			params.addParam("id", merchantId);
			String limitedPrice =  ActivityHelper.getEditText(this, R.id.et_merchant_update_limited_price);
			// The limit is sent as the raw field text under "delivery_limit"; nothing here parses
			// or checks it.
			params.addParam("delivery_limit", limitedPrice);
			params.addParam("phone", bundle.getString("phone"));
			params.addParam("address", bundle.getString("address"));
			params.addParam("intro", bundle.getString("intro"));
			post(params, HTTPRestfulRequest.MERCHANT_UPDATE);
		} else {
			// Dismisses the dialog just shown, then finishes and runs the base back handling,
			// leaving no result.
			cancelUI();
			finish(); 
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tx_update_save:
				update();
				break;	
			// The back image finishes the activity and then also calls the base back handling.
			case R.id.iv_update_merchant_limited_price_back:
				finish();
				super.onBackPressed();
				break;
			default:
				break;
		}
		
	}

}
