/*
 * Shows a list of subscriptions and their count. onCreate binds the views and asks for page 1 at
 * once. requestList opens a loading dialog and posts; afterRequest or onRequestFailed dismisses it
 * through cancelUI. On success the shared SubscriptionList is parsed in place and the adapter is
 * refreshed. An alert replaces the list when the reply has no items, and the count from the reply
 * fills a counter view.
 */
package com.ellazo.merchant.activities.subscription;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.app.AppManager;
import com.ellazo.merchant.models.SubscriptionList;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;
import com.ellazo.merchant.ui.LoadingDialog;
import com.ellazo.merchant.views.SubscriptionListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionListActivity extends BaseActivity {
	
	private TextView tvAlert;
	private LoadingDialog dialog;
	ListView listView = null;
	SubscriptionListAdapter subscriptionListAdapter;
	/**
	 * Sent once from onCreate; nothing in this class changes it afterwards.
	 */
	int page = 1;
	/**
	 * Shared with the adapter; parseJSON refills it in place, so the adapter only needs
	 * notifyDataSetChanged.
	 */
	SubscriptionList subscriptionList = new SubscriptionList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription_list);
		AppManager.getAppManager().addActivity(this);
		initView();
		requestList(page);
	}

	private void initView() {
		tvAlert = (TextView) findViewById(R.id.tv_subscription_list_alert);
		listView = (ListView) findViewById(R.id.subscription_list_view);
		subscriptionListAdapter = new SubscriptionListAdapter(getApplicationContext(), subscriptionList);
		// The list is disabled, and the click handler below does nothing, so rows give no response
		// to taps.
		listView.setEnabled(false);
		listView.setAdapter(subscriptionListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		
		// The back button is wired through the helper and calls the base class's back().
		ActivityHelper.setOnclickCallback(this, R.id.btn_subscription_list_back, new ActivityHelper.ClickHandler() {

			@Override
			public void onClick() {
				back();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_subscription_statistics, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens its own loading dialog before posting. A page below 1 is sent as 1, and the reply is
	 * handled as action SUBSCRIPTION_LIST.
	 */
	protected void requestList(int page) {
		// The dialog opens before the page is checked, so each call shows a fresh loading dialog.
		showProgressDialog();
		if (page < 1) {
			page = 1;
		}
		HTTPParams params = new HTTPParams();
		params.addParam("page", String.valueOf(page));
		post(params, HTTPRestfulRequest.SUBSCRIPTION_LIST);
	}

	private void showProgressDialog() {
		dialog = new LoadingDialog(this, R.style.LoadingDialog);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
	}

	private void cancelUI() {
		// Dismisses only when a dialog has been created.
		if(dialog != null) dialog.dismiss();
	}

	@Override
	protected void onRequestFailed(int action, JSONObject json) {
		super.onRequestFailed(action, json);
		cancelUI();
	}

	@Override
	protected void afterRequest(int action, JSONObject json, JSONArray extra) {
		// Dismisses before the action is checked, so the dialog closes for any reply.
		cancelUI();
		switch (action) {
		case HTTPRestfulRequest.SUBSCRIPTION_LIST:
			Log.d("SUBSCRIPTION_LIST", json.toString());
			subscriptionList.parseJSON(json);
			if (subscriptionList.getItems().size() == 0) {
				tvAlert.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			subscriptionListAdapter.notifyDataSetChanged();
			// The counter shows the count reported in the reply, not the number of items parsed.
			ActivityHelper.setTextView(this, R.id.tv_subscription_number, String.valueOf(subscriptionList.getCount()));
			break;
		default:
			break;
		}
	}
}
