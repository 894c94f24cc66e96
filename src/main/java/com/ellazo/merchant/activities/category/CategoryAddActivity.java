/*
 * Form for adding a category with a name and an order value. initView wires the add button and the
 * back icon, and hands both inputs with the button to ActivityHelper.setInputEnabled. Tapping add
 * shows a progress dialog and posts CATEGORY_ADD. afterRequest parses the reply into category and
 * dismisses the dialog; on success it clears the inputs, returns RESULT_OK and finishes, so the
 * calling list can reload.
 */
package com.ellazo.merchant.activities.category;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.app.AppManager;
import com.ellazo.merchant.models.Category;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;
import com.ellazo.merchant.ui.ActivityHelper.ClickHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加品类
 * 
 */
public class CategoryAddActivity extends BaseActivity {

	ProgressDialog dialog;
	/**
	 * Reused for every reply: parseJSON refills it, and isSuccess reports on the last reply
	 * parsed.
	 */
	Category category = new Category();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_add);
		// Registers this screen with AppManager.
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	private void initView() {
		ActivityHelper.setOnclickCallback(this, R.id.category_add_btn, new ClickHandler() {
			@Override
			public void onClick() {
				sendAddNewCategory();
			}
		});

		EditText etName = (EditText) findViewById(R.id.et_category_add_name);
		EditText etOrder = (EditText) findViewById(R.id.et_category_add_order);
		Button btn = (Button) findViewById(R.id.category_add_btn);
		EditText[] ets = { etName, etOrder };
		ActivityHelper.setInputEnabled(ets, btn);

		ActivityHelper.setOnclickCallback(this, R.id.iv_add_category_back, new ClickHandler() {
			@Override
			public void onClick() {
				CategoryAddActivity.this.back();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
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

	private void showProgressDialog() {
		// A new dialog is built on each call and kept in the field so that cancelUI can dismiss it
		// when the reply arrives.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在添加分类,请稍候...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void cancelUI() {
		// Guards the case where a reply arrives before any dialog was shown.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void afterRequest(int action, JSONObject json, JSONArray extra) {
		switch (action) {
		// CATEGORY_ADD is the add request sent by requestCategoryAdd.
		case HTTPRestfulRequest.CATEGORY_ADD:
			Log.d("MERCHANDISE_LIST", json.toString());

			category.parseJSON(json);
			cancelUI();
			// The fields are cleared only on success, so a rejected add keeps the typed input.
			if (category.isSuccess()) {
				ActivityHelper.setEditText(this, R.id.et_category_add_name, "");
				ActivityHelper.setEditText(this, R.id.et_category_add_order, "");
			}

			// 添加成功
			// 刷新list页面
			if (category.isSuccess()) {
				// Returns an empty intent. CategoryListActivity reloads its list on RESULT_OK for
				// its request code.
				setResult(RESULT_OK, new Intent());
				Log.d("category", "add setResult");

				finish();
			}

			break;
		}
	}

	protected void sendAddNewCategory() {
		String name = ActivityHelper.getEditText(this, R.id.et_category_add_name);
		String order = ActivityHelper.getEditText(this, R.id.et_category_add_order);

		// Only null values block the request. Whether the order is sent is then decided by
		// notEmpty in requestCategoryAdd.
		if (name != null && order != null) {
			showProgressDialog();
			requestCategoryAdd(name, order);
		}
	}

	protected void requestCategoryAdd(String name, String order) {
		HTTPParams params = new HTTPParams();
		params.addParam("name", name);
		// Order is optional: when notEmpty rejects it, only the name is posted.
		if (notEmpty(order)) {
			params.addParam("order", order);
		}

		Log.d("CATEGORY_LIST", "order:" + order);
		post(params, HTTPRestfulRequest.CATEGORY_ADD);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		}
	}

	@Override
	public void back() {
		finish();
		super.onBackPressed();
	}
}
