/*
 * Edits the price of one merchandise record and posts it back to the server. initView fills the
 * price field from the "value" extra and keeps the extras bundle. update sends the edited price
 * together with the name, desc, brand and category copied from that bundle. On a successful
 * MERCHANDISE_UPDATE response, afterRequest returns the entered price as the "value" result and
 * closes the screen. The save button is hidden when no usable id was passed in.
 */
package com.ellazo.merchant.activities.merchandise.update;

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

public class MerchandiseUpdatePriceActivity extends BaseActivity implements View.OnClickListener{
	private ImageView ivBack;
	private TextView tvSave;
	ProgressDialog dialog;
	String value;
	/**
	 * Kept from the launching intent so update can resend the name, desc, brand and category
	 * fields unchanged next to the new price.
	 */
	Bundle bundle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchandise_update_price);
		AppManager.getAppManager().addActivity(this);
		initView();
	}
	
	
	@Override
	protected void onRequestFailed(int action, JSONObject stateObj) {
		// Base class handling runs first, then the progress dialog from update is dismissed.
		super.onRequestFailed(action, stateObj);
		cancelUI();
	}
	
	@Override
	protected void afterRequest(int action, JSONObject stateObj,
			JSONArray models) {
		switch (action) {
		case HTTPRestfulRequest.MERCHANDISE_UPDATE:
			// Only a success state ends the screen. The price entered in the field is put in the
			// result intent under "value" so the caller can show it.
			if (BaseModel.isSuccess(stateObj)) {
				cancelUI();
				Intent mIntent = new Intent();
				mIntent.putExtra("value", ActivityHelper.getEditText(MerchandiseUpdatePriceActivity.this,R.id.et_merchandise_update_price));
				setResult(RESULT_OK, mIntent);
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

	private void cancelUI() {
		// dialog exists only after update has run, hence the null check.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	/**
	 * Taken from the "merchantId" extra. When it is null or "0", no update request is ever built.
	 */
	private String merchandiseId;

	private void initView(){
		ivBack = (ImageView)findViewById(R.id.iv_update_merchandise_price_back);
		ivBack.setOnClickListener(this);
		tvSave = (TextView)findViewById(R.id.tx_update_save);
		tvSave.setOnClickListener(this);
		
		Intent intent = getIntent();
		bundle = intent.getExtras();
		// When no extras are passed, both the id and the value stay null. The save button is then
		// hidden, and the price field is left unset.
		if (bundle != null) {
			
			merchandiseId = intent.getStringExtra("merchantId");
			value = intent.getStringExtra("value");
			ActivityHelper.setEditText(MerchandiseUpdatePriceActivity.this, R.id.et_merchandise_update_price, value);
			
		}
		if ("0".equals(merchandiseId) || merchandiseId == null) {
			tvSave.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_merchandise_update_price, menu);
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

	private void update(){
		showProgressDialog();
		// The same null or "0" test as initView. bundle is known to be non-null whenever this
		// branch is taken, since the id comes from the extras.
		if (!"0".equals(merchandiseId) && merchandiseId != null) {
			HTTPParams params = new HTTPParams();
			params.addParam("id", merchandiseId);
			// The price is sent exactly as typed in the field; the other four fields come from the
			// bundle.
			params.addParam("price",ActivityHelper.getEditText(this,R.id.et_merchandise_update_price));
			params.addParam("desc", bundle.getString("desc"));
			params.addParam("brand", bundle.getString("brand"));
			params.addParam("name",bundle.getString("name"));
			params.addParam("category", bundle.getString("category"));

			post(params, HTTPRestfulRequest.MERCHANDISE_UPDATE);
		}else{
			// No usable id, so the screen closes with no result and nothing is posted.
			finish();
			super.onBackPressed();
		}
		
	}

	@Override
	public void onClick(View v) {
		// The back icon returns without a result. Save runs update, which either posts the change
		// or closes the screen.
		switch (v.getId()) {
		case R.id.iv_update_merchandise_price_back:
			super.onBackPressed();
			break;
		case R.id.tx_update_save:
			update();
			break;

		default:
			break;
		}
		
	}
	
	
}
