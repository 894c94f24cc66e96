/*
 * Lets the user edit the name of one merchandise record and send it to the server. The launching
 * intent supplies the id under the "merchantId" key, the current name under "value", and the
 * record's other fields. initView copies these in. update posts every field, with the name taken
 * from the edit text. Once the server reports success, afterRequest returns the new name to the
 * caller as the "value" result extra and closes the screen.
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

public class MerchandiseUpdateNameActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView ivBack;
	private TextView tvSave;
	ProgressDialog dialog;
	String value;
	/**
	 * Holds the launching intent's extras. update reads desc, brand, price and category from it,
	 * so the fields not edited on this screen are sent back as they came in.
	 */
	Bundle bundle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchandise_update_name);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	@Override
	protected void onRequestFailed(int action, JSONObject stateObj) {
		// Runs the base class handling first, then dismisses the progress dialog opened by update.
		super.onRequestFailed(action, stateObj);
		cancelUI();
	}

	@Override
	protected void afterRequest(int action, JSONObject stateObj,
			JSONArray models) {
		switch (action) {
		case HTTPRestfulRequest.MERCHANDISE_UPDATE:
			// Only a successful MERCHANDISE_UPDATE closes the screen. The "value" result is read
			// from the edit text again at this point, so the caller receives the name as it now
			// stands in the field.
			if (BaseModel.isSuccess(stateObj)) {
				cancelUI();
				Intent mIntent = new Intent();
				mIntent.putExtra(
						"value",
						ActivityHelper.getEditText(this,
								R.id.et_merchandise_update_name));
				setResult(RESULT_OK, mIntent);
				finish();
			}
			break;
		}

	}

	/**
	 * Read from the "merchantId" extra. A null or "0" value means there is no saved record to
	 * update.
	 */
	private String merchandiseId;

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_update_merchandise_name_back);
		ivBack.setOnClickListener(this);
		tvSave = (TextView) findViewById(R.id.tx_update_save);
		tvSave.setOnClickListener(this);

		Intent intent = getIntent();
		bundle = intent.getExtras();
		// With no extras the id stays null, so the save button is hidden below.
		if (bundle != null) {

			merchandiseId = intent.getStringExtra("merchantId");
			value = intent.getStringExtra("value");
			ActivityHelper
					.setEditText(this, R.id.et_merchandise_update_name, value);

		}
		// Hiding save for a null or "0" id means update can only be reached with a usable id.
		if ("0".equals(merchandiseId) || merchandiseId == null) {
			tvSave.setVisibility(View.GONE);
		}
	}

	private void showProgressDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在更新...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void cancelUI() {
		// dialog is created only in update, so it is null until the first save.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_update_merchandise_name, menu);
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

	private void update() {
		// The dialog is shown before the branch. With a valid id it stays up until afterRequest or
		// onRequestFailed dismisses it.
		showProgressDialog();
		if (!"0".equals(merchandiseId) && merchandiseId != null) {
			HTTPParams params = new HTTPParams();
			params.addParam("id", merchandiseId);
			params.addParam("name",
					ActivityHelper.getEditText(this,
							R.id.et_merchandise_update_name));
			// bundle is non-null here, because a non-null id can only have been set in initView
			// when extras were present.
			params.addParam("desc", bundle.getString("desc"));
			params.addParam("brand", bundle.getString("brand"));
			params.addParam("price", bundle.getString("price"));
			params.addParam("category", bundle.getString("category"));

			post(params, HTTPRestfulRequest.MERCHANDISE_UPDATE);
		} else {
			// With no usable id there is nothing to post, so the screen closes without setting a
			// result.
			finish();
			super.onBackPressed();
		}

	}

	@Override
	public void onClick(View v) {
		// Save starts the update. The back icon leaves without setting a result, so the caller
		// keeps its old value.
		switch (v.getId()) {
		case R.id.tx_update_save:
			update();
			break;
		case R.id.iv_update_merchandise_name_back:
			super.onBackPressed();
			break;
		}

	}

}
