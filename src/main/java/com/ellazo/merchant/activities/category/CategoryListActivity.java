/*
 * Lists categories fetched from the server and routes to adding, editing and deleting them.
 * categoryList is shared with CategoryListAdapter. requestList clears it and notifies the adapter
 * before posting CATEGORY_LIST, and afterRequest refills it from the reply and switches between
 * the list and the empty alert. Row taps open CategoryUpdateActivity and the add icon opens
 * CategoryAddActivity, both under INTENT_REQUEST_INFO, and a RESULT_OK from either reloads the
 * list. A long press opens a dialog whose delete choice posts CATEGORY_REMOVE, and that reply
 * reloads the list.
 */
package com.ellazo.merchant.activities.category;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.models.CategoryList;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;
import com.ellazo.merchant.ui.ActivityHelper.ClickHandler;
import com.ellazo.merchant.views.CategoryListAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 品类列表页面
 * 
 * 
 */
public class CategoryListActivity extends BaseActivity implements OnClickListener {
	/**
	 * The add and edit screens share this code, so onActivityResult cannot tell them apart and
	 * reloads after either.
	 */
	public static final int INTENT_REQUEST_INFO = 32;
	AlertDialog alertDialog;

	CategoryListAdapter categoryListAdapter;
	ProgressDialog dialog;
	ImageView ivAddCategory;

	ListView listView = null;
	/**
	 * Only assigned here, so every load in this class asks for page 1.
	 */
	int page = 1;
	/**
	 * The adapter is constructed with this same instance, so clear and parseJSON change what it
	 * shows; each change is followed by notifyDataSetChanged.
	 */
	CategoryList categoryList = new CategoryList();
	private TextView tvAlert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_list);
		initView();
	}

	private void initView() {
		tvAlert = (TextView) findViewById(R.id.tv_category_list_alert);
		ivAddCategory = (ImageView) findViewById(R.id.iv_category_add);
		ivAddCategory.setOnClickListener(this);
		ActivityHelper.setOnclickCallback(this, R.id.btn_category_list_back, new ClickHandler() {
			@Override
			public void onClick() {
				CategoryListActivity.this.back();
			}
		});

		listView = (ListView) findViewById(R.id.category_list_view);

		// Must exist before requestList at the end of initView, which notifies this adapter.
		categoryListAdapter = new CategoryListAdapter(getApplicationContext(), categoryList);
		listView.setAdapter(categoryListAdapter);

		// 点击进入品类编辑
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on an empty list do nothing. The row's id, name and order go to the edit
				// screen as the extras it reads in onCreate.
				if (categoryList != null && categoryList.getItems().size() > 0
						&& position - 1 < categoryList.getItems().size()) {

					HashMap<String, Object> item = (HashMap<String, Object>) categoryList.getItems().get(position);

					Intent intent = new Intent(CategoryListActivity.this, CategoryUpdateActivity.class);
					intent.putExtra("id", (String) item.get("id"));
					intent.putExtra("name", (String) item.get("name"));
					intent.putExtra("order", (String) item.get("order"));

					startActivityForResult(intent, INTENT_REQUEST_INFO);

					Log.d("category", "on item click");

				}
			}
		});

		// 长按品类弹出删除对话框
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so no item click follows it.
				HashMap<String, Object> item = (HashMap<String, Object>) categoryList.getItems().get(position);
				showMyDialog((String) item.get("name"), (String) item.get("id"));
				return true;
			}
		});

		requestList(page);
	}

	private void showMyDialog(String title, final String id) {
		// The dialog is shown first and its window content is then replaced with selection_dialog,
		// so that layout is what appears.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();

		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.selection_dialog);
		window.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);

		final TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
		tvTitle.setText(title);

		TextView tv_content_1 = (TextView) window.findViewById(R.id.tv_content_1);
		tv_content_1.setText("删除此类别");

		tv_content_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissed before the request, so the list reload after CATEGORY_REMOVE runs with no dialog
				// on screen.
				alertDialog.dismiss();

				requestCategoryRemove(id);
			}
		});

		TextView tv_content_2 = (TextView) window.findViewById(R.id.tv_content_2);
		tv_content_2.setText("取消");
		tv_content_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	private void requestCategoryRemove(String id) {
		HTTPParams params = new HTTPParams();
		// String.valueOf on a null String gives the text "null".
		params.addParam("id", String.valueOf(id));

		// CATEGORY_REMOVE is the delete request. Its reply reloads the list in afterRequest.
		post(params, HTTPRestfulRequest.CATEGORY_REMOVE);
	}

	private void showProgressDialog(String message) {
		dialog = new ProgressDialog(this);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void cancelUI() {
		// Called at the start of every reply; the null check covers replies that arrive when no
		// progress dialog was created.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	protected void requestList(int page) {
		// Get data
		categoryList.clear();
		categoryListAdapter.notifyDataSetChanged();
		// Pages below 1 are clamped: 0 or -3 become 1.
		int currentPage = page < 1 ? 1 : page;

		/*
		 * Post data to server
		 */
		HTTPParams params = new HTTPParams();
		params.addParam("page", String.valueOf(currentPage));
		post(params, HTTPRestfulRequest.CATEGORY_LIST);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_category_list, menu);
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

	@Override
	protected void afterRequest(int action, JSONObject json, JSONArray extra) {
		cancelUI();

		switch (action) {
		case HTTPRestfulRequest.CATEGORY_LIST:
			Log.d("CATEGORY_LIST", json.toString());

			categoryList.parseJSON(json);

			// An empty reply shows the alert and hides the list; any other shows the list again.
			if (categoryList.getItems().size() == 0) {
				tvAlert.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				tvAlert.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}

			categoryListAdapter.notifyDataSetChanged();

			break;
		case HTTPRestfulRequest.CATEGORY_REMOVE:
			// The reload runs without checking the reply, so the list shows the server's state
			// whether or not the delete succeeded.
			requestList(page);
			break;
		}
	}

	/**
	 * 接受 add中created code
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case INTENT_REQUEST_INFO:
			if (resultCode == RESULT_OK) {
				Log.d("category", "onActivityResult");

				// requestList clears again; clearing here empties the view even when the adapter
				// is null and no reload is sent.
				categoryList.clear();
				if (categoryListAdapter != null) {
					categoryListAdapter.notifyDataSetChanged();
					requestList(page);

					Log.d("category", "onActivityResult request data");
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_category_add:
			// Uses the same request code as editing, so a successful add triggers the reload in
			// onActivityResult.
			Intent intent = new Intent(this, CategoryAddActivity.class);
			startActivityForResult(intent, INTENT_REQUEST_INFO);
			break;
		}
	}
}
