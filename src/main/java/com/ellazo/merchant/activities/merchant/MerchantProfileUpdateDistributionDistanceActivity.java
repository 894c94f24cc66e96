/*
 * Lets the user edit a merchant's delivery distance and send it to the server. initView fills the
 * edit field from the intent's "value" extra and keeps the extras bundle. update() resends the
 * bundle's "phone", "address" and "intro" entries with the new distance. Save calls update(),
 * which shows a progress dialog and posts under MERCHANT_UPDATE. On success, afterRequest returns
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

public class MerchantProfileUpdateDistributionDistanceActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack; 
	private TextView tvSave;
	/**
	 * Read from the "merchantId" extra and null when there are no extras. A value of null or "0"
	 * makes update() close the screen without posting.
	 */
	private String merchantId;
	/**
	 * Replaced on each showProgressDialog call and dismissed by cancelUI; null until the first
	 * save.
	 */
	ProgressDialog dialog;
	
	/**
	 * Extras of the launching intent, used by update() for the fields this screen does not edit.
	 */
	Bundle bundle = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_profile_update_distribution_distance);
		AppManager.getAppManager().addActivity(this);
		initView();
	}
	
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_update_merchant_distance_back);
		ivBack.setOnClickListener(this);
		
		tvSave = (TextView) findViewById(R.id.tx_update_save);
		tvSave.setOnClickListener(this);
		
		Intent intent = getIntent();   
		bundle = intent.getExtras();
		if(bundle != null) {			 
			 merchantId = intent.getStringExtra("merchantId");
			 // The distance arrives as a string extra and goes straight into the edit field; a
			 // missing extra gives null.
			 String distance = intent.getStringExtra("value");
			 ActivityHelper.setEditText(this, R.id.et_merchant_update_distance, distance);
		}
	}
	
	private void showProgressDialog() {
		// A new dialog is made on every call; touching outside it does not close it.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在更新...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();	
	}
	
	private void update() {
		showProgressDialog();
		// merchantId is only assigned when bundle is non-null, so the bundle reads in this branch
		// always have a bundle. For example, "22" posts, while "0" or null closes the screen.
		if(!"0".equals(merchantId) && null != merchantId){
			HTTPParams params = new HTTPParams();
			params.addParam("id", merchantId);
			String distributionDistance =  ActivityHelper.getEditText(this, R.id.et_merchant_update_distance);
			// The field text is sent as typed under "delivery_distance"; no number parsing or
			// range check happens here. The other three parameters come from the caller's extras.
			params.addParam("delivery_distance", distributionDistance);
			params.addParam("phone", bundle.getString("phone"));
			params.addParam("address", bundle.getString("address"));
			params.addParam("intro", bundle.getString("intro"));
			post(params, HTTPRestfulRequest.MERCHANT_UPDATE);
		} else {
			// Dismisses the dialog just shown, then finishes and runs the base back handling with
			// no result set.
			cancelUI();
			finish(); 
			super.onBackPressed();
		}
	}
	
	private void cancelUI(){
		// Covers a call before any dialog exists.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	@Override
	protected void onRequestFailed(int action, JSONObject json) {
		super.onRequestFailed(action, json);
		// The base failure handling runs first, then the dialog is dismissed.
		cancelUI();
	}
	@Override
	protected void afterRequest(int action, JSONObject json, JSONArray dataJson) {
		switch (action) {
			// MERCHANT_UPDATE is the code update() uses for this post.
			case HTTPRestfulRequest.MERCHANT_UPDATE:
				if (BaseModel.isSuccess(json)) {
					cancelUI();
					Intent intent = new Intent();    
					// The caller gets the field's text at response time under "value", so "3"
					// typed and saved is returned as "3".
					intent.putExtra("value", ActivityHelper.getEditText(this, R.id.et_merchant_update_distance));
				    this.setResult(RESULT_OK,   intent);   
				    finish(); 
				}
				break;		
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_merchant_profile_distribution_distance, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// action_settings is consumed with no action; other items go to the base class.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tx_update_save:
				update();
				break;	
			// The back image finishes the activity and then also calls the base back handling.
			case R.id.iv_update_merchant_distance_back:
				finish();
				super.onBackPressed();
				break;
			default:
				break;
		}
		
	}

}
