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

/**
 * Edits the store phone and hands the saved text back to the caller with RESULT_OK.
 */
public class MerchantProfileUpdatePhoneActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack; 
	private TextView tvSave;
	private String merchantId;
	ProgressDialog dialog;
	
	Bundle bundle = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_profile_update_phone);
		AppManager.getAppManager().addActivity(this);
		initView();
	}
	
	@Override
	protected void onRequestFailed(int action, JSONObject json) {
		super.onRequestFailed(action, json);
		cancelUI();
	}
	@Override
	protected void afterRequest(int action, JSONObject json, JSONArray dataJson) {
		switch (action) {
			// MERCHANT_UPDATE matches the request code used in update(); other actions fall through untouched.
			case HTTPRestfulRequest.MERCHANT_UPDATE:
				if (BaseModel.isSuccess(json)) {
					cancelUI();
					Intent intent = new Intent();    
					// The result carries the field's current text, which the caller can show
					// without reloading.
					intent.putExtra("value", ActivityHelper.getEditText(this, R.id.et_merchant_profile_value_phone));
				    this.setResult(RESULT_OK,   intent);   
				    finish(); 
				}
				break;		
		}
	}
	private void showProgressDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在更新...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();	
	}
	
	private void cancelUI(){
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.btn_update_merchant_profile_phone_back);
		ivBack.setOnClickListener(this);
		
		tvSave = (TextView) findViewById(R.id.tx_user_profile_update_save);
		tvSave.setOnClickListener(this);
		
		Intent intent = getIntent();   
		bundle = intent.getExtras();
		if(bundle != null) {			 
			 merchantId = intent.getStringExtra("merchantId");
			 // "value" is the existing phone used to prefill the field.
			 String phone = intent.getStringExtra("value");
			 ActivityHelper.setEditText(this, R.id.et_merchant_profile_value_phone, phone);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_update_profile_phone, menu);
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
		// merchantId being non-null implies the extras bundle was present, so the bundle lookups
		// below cannot hit a null bundle.
		if(!"0".equals(merchantId) && null != merchantId){
			HTTPParams params = new HTTPParams();
			params.addParam("id", merchantId);
			String phone =  ActivityHelper.getEditText(this, R.id.et_merchant_profile_value_phone);
			params.addParam("phone", phone);
			// Name, address and intro are copied from the extras so the request carries the full
			// profile alongside the new phone.
			params.addParam("name", bundle.getString("name"));
			params.addParam("address", bundle.getString("address"));
			params.addParam("intro", bundle.getString("intro"));
			post(params, HTTPRestfulRequest.MERCHANT_UPDATE);
		} else {
			cancelUI();
			finish(); 
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
				case R.id.tx_user_profile_update_save:
					update();
					break;
				case R.id.btn_update_merchant_profile_phone_back:
					// Back leaves through the default back handling, with no result set.
					super.onBackPressed();
					break;
				default:
					break;
		}
	}
}
