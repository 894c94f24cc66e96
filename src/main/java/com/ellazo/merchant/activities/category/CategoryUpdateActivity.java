/*
 * Edits one category whose id, name and order arrive as intent extras from the list screen.
 * initView pre-fills the two inputs and wires the save button. saveEdit reads the inputs back into
 * the fields, then requestUpdate posts CATEGORY_UPDATE with id, name and order while a progress
 * dialog is shown. afterRequest and onRequestFailed both dismiss that dialog; on success the
 * activity returns RESULT_OK with the edited name and order and finishes.
 */
package com.ellazo.merchant.activities.category;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.app.AppManager;
import com.ellazo.merchant.models.BaseModel;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;
import com.ellazo.merchant.ui.ActivityHelper.ClickHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更新品类
 * 
 */
public class CategoryUpdateActivity extends BaseActivity {

	ProgressDialog dialog;

	/**
	 * id is fixed from the intent. name and order start from the intent and are overwritten by
	 * saveEdit.
	 */
	String id;
	String name;
	String order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_update);
		AppManager.getAppManager().addActivity(this);

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		order = intent.getStringExtra("order");

		initView();
	}

	@Override
	protected void onRequestFailed(int action, JSONObject json) {
		// Runs the base failure handling, then dismisses the progress dialog so it does not stay
		// on screen after a failed update.
		super.onRequestFailed(action, json);
		cancelUI();
	}

	@Override
	protected void afterRequest(int action, JSONObject json, JSONArray extra) {
		cancelUI();

		switch (action) {
		// CATEGORY_UPDATE is the update request sent by requestUpdate.
		case HTTPRestfulRequest.CATEGORY_UPDATE:
			if (BaseModel.isSuccess(json)) {
				Intent intent = new Intent();
				// The result extras are read from the inputs at reply time, not from the fields
				// that were sent.
				intent.putExtra("name", ActivityHelper.getEditText(this, R.id.et_category_update_name));
				intent.putExtra("order", ActivityHelper.getEditText(this, R.id.et_category_update_order));

				setResult(RESULT_OK, intent);
				Log.d("category", "update setResult");

				finish();
			}
			// On a rejected update the screen stays open with the edits kept.
			break;
		}
	}

	private void initView() {
		ActivityHelper.setOnclickCallback(this, R.id.btn_category_info_back, new ClickHandler() {
			@Override
			public void onClick() {
				CategoryUpdateActivity.this.back();
			}
		});

		ActivityHelper.setEditText(this, R.id.et_category_update_name, name);
		ActivityHelper.setEditText(this, R.id.et_category_update_order, order);

		ActivityHelper.setOnclickCallback(this, R.id.category_update_btn, new ClickHandler() {
			@Override
			public void onClick() {
				saveEdit();
			}
		});

		EditText[] ets = { (EditText) findViewById(R.id.et_category_update_name) };

	}

	private void showProgressDialog() {
		// Kept in the field so cancelUI can dismiss it from either reply path.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在更新...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void cancelUI() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		switch (item.getItemId()) {
		case R.id.action_settings:
			return true;
		default:
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	public void saveEdit() {
		// Must run before requestUpdate, which posts the fields rather than reading the views.
		name = ActivityHelper.getEditText(this, R.id.et_category_update_name);
		order = ActivityHelper.getEditText(this, R.id.et_category_update_order);
		requestUpdate();
	}

	private void requestUpdate() {
		showProgressDialog();

		HTTPParams params = new HTTPParams();
		params.addParam("id", id);
		params.addParam("name", name);
		// Order is always sent, even when empty, unlike the add screen, which omits an empty
		// order.
		params.addParam("order", order);

		Log.d("CATEGORY_LIST", "order:" + order);
		post(params, HTTPRestfulRequest.CATEGORY_UPDATE);
	}
}
