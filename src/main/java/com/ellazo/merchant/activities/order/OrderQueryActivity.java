/*
 * Searches orders by typed text and shows the results one page at a time. Typing in the box
 * reveals a search row. Tapping that row, or the prev and next links, opens a loading dialog, sets
 * pageIndex, clears the shared OrderList and posts the query through requestList. The reply comes
 * back to afterRequest, which refills that same OrderList the adapter reads, switches between the
 * list and the empty alert, sets up the pager and dismisses the dialog. Tapping a row copies that
 * order's fields into an Intent and opens OrderInfoActivity for a result.
 */
package com.ellazo.merchant.activities.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.app.AppManager;
import com.ellazo.merchant.models.OrderList;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;
import com.ellazo.merchant.ui.LoadingDialog;
import com.ellazo.merchant.views.OrderListAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderQueryActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack;
	
	private RelativeLayout rlSearch;
	private TextView tvSearch;
	private EditText etSearch;
	
	private RelativeLayout rlLoadMore;
	private TextView tvPrev;
	private TextView tvNext;
	/**
	 * Shown in place of the list when a reply has no items.
	 */
	private TextView tvAlert;
	/**
	 * Built anew by showProgressDialog on each search or pager tap, and dismissed when the reply
	 * or the failure arrives.
	 */
	private LoadingDialog dialog;
	ListView listView = null;
	OrderListAdapter orderListAdapter;
	/**
	 * One list shared by the adapter and afterRequest: it is cleared and refilled in place, so the
	 * adapter shows new rows after notifyDataSetChanged without being rebuilt.
	 */
	OrderList orderList = new OrderList();
	
	/**
	 * 1-based page of the current result set. A new search sets it back to 1, prev/next change it
	 * before each request, and requestList sends any value below 1 as page 1.
	 */
	private int pageIndex = 1;
	
	/**
	 * Request code used when an order's detail screen is opened for a result.
	 */
	public static final int INTENT_REQUEST_ORDER_INFO = 80;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_query);
		AppManager.getAppManager().addActivity(this);
		initView();
	}
	
	private void initView(){
		ivBack = (ImageView) findViewById(R.id.iv_order_search_back);
		ivBack.setOnClickListener(this);
		rlLoadMore = (RelativeLayout) findViewById(R.id.rl_order_query_load_more);
		tvPrev = (TextView) findViewById(R.id.tv_order_query_prev);
		tvNext = (TextView) findViewById(R.id.tv_order_query_next);
		tvPrev.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		tvAlert = (TextView) findViewById(R.id.tv_order_query_alert);
		listView = (ListView) findViewById(R.id.lv_order_search_list);
		rlSearch = (RelativeLayout) findViewById(R.id.rl_order_search);
		rlSearch.setOnClickListener(this);
		tvSearch = (TextView) findViewById(R.id.tv_order_search);
		etSearch = (EditText) findViewById(R.id.et_order_search);
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text hides the search row, so a search needs something typed; the row's
				// label mirrors the trimmed text, e.g. "  abc " shows "abc".
				if(s.length() > 0){
					rlSearch.setVisibility(View.VISIBLE);
					tvSearch.setText(etSearch.getText().toString().trim());
				}else{
					rlSearch.setVisibility(View.GONE);
				}
			}
		});
		
		// Only attaches the adapter and the row handler; nothing is requested until the search row
		// or a pager link is tapped.
		requestAndRefresh();
	}

	private void requestAndRefresh() {
		orderListAdapter = new OrderListAdapter(orderList,this);
		listView.setAdapter(orderListAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is used as an index into orderList, the list the adapter was built
				// on; each item is a map whose values are cast per key to String, Boolean or
				// JSONArray.
				HashMap<String, Object> item = (HashMap<String, Object>) orderList.getItems().get(position);
				Intent i = new Intent(OrderQueryActivity.this,OrderInfoActivity.class);
				i.putExtra("id", (String) item.get("id"));
				i.putExtra("phone", (String) item.get("phone"));
				i.putExtra("receiver", (String) item.get("receiver"));
				i.putExtra("address", (String) item.get("address"));
				i.putExtra("summary", (String) item.get("summary"));
				i.putExtra("createdAt", (String) item.get("createdAt"));
				i.putExtra("no", (String) item.get("no"));
				i.putExtra("is_commented", (Boolean) item.get("is_commented"));
				i.putExtra("is_finished", (Boolean) item.get("is_finished"));
				i.putExtra("is_payed", (Boolean) item.get("is_payed"));
				i.putExtra("is_cancelled", (Boolean) item.get("is_cancelled"));
				JSONArray merchandiseOrders = (JSONArray) item.get("merchandises");
				
				// The array travels as its JSON text, since an org.json JSONArray cannot itself be
				// put into an Intent.
				i.putExtra("merchandises", merchandiseOrders.toString());
				for (int j = 0; j < merchandiseOrders.length(); j++) {
					try {
						merchandiseOrders.getJSONObject(j);
					} catch (JSONException e) {
					}
				}
				startActivityForResult(i,INTENT_REQUEST_ORDER_INFO);
			}
		});
	}
	
	private void notifyData(){
		if(orderListAdapter != null){
			orderListAdapter.notifyDataSetChanged();
			requestList(pageIndex);
		}
	}
	
	/**
	 * Sends the current query with a page number. An empty box sends an empty "q". The reply
	 * arrives in afterRequest under action ORDER_QUERY.
	 */
	private void requestList(int page){
		// Clamps the page sent, not the field, so a pageIndex of 0 is posted as page=1 while
		// pageIndex stays 0.
		if(page < 1){
			page= 1;
		}
		HTTPParams params  = new HTTPParams();
		params.addParam("page", String.valueOf(page));
		// The box is read at send time rather than saved at search time, so a prev or next tap
		// uses whatever text is typed at that moment.
		params.addParam("q", etSearch.getText().toString().trim());
		Log.d("OrderQuery", "json" + params.toString());
		post(params, HTTPRestfulRequest.ORDER_QUERY);
	}
	@Override
	protected void onRequestFailed(int action, JSONObject json) {
		super.onRequestFailed(action, json);
		dialog.dismiss();
	}
	
	@Override
	protected void afterRequest(int action, JSONObject json, JSONArray extra) {
		switch (action) {
		case HTTPRestfulRequest.ORDER_QUERY:
			// Parsing refills the shared list in place; the adapter is told about it at the end of
			// this case.
			orderList.parseJSON(json);
			Log.d("OrderQuery", "json" + json.toString());
			if(orderList.getItems().size() == 0){
				tvAlert.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else{
				tvAlert.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			// The pager is shown only when there is more than one page; with 3 pages, page 1 shows
			// only next, page 2 shows both and page 3 shows only prev.
			if (orderList.getTotal() <=1) {
				rlLoadMore.setVisibility(View.GONE);
			} else {
				rlLoadMore.setVisibility(View.VISIBLE);
				// Label shows the current page and the total page count from the reply.
				ActivityHelper.setTextView(this,R.id.tv_order_query_page_info,"第" + orderList.getPage() + "页/共" + orderList.getTotal() + "页");
				if (orderList.getPage()== 1) {
					tvPrev.setVisibility(View.GONE);
				} else {
					tvPrev.setVisibility(View.VISIBLE);
				}
				if (orderList.getPage() == orderList.getTotal()) {
					tvNext.setVisibility(View.GONE);
				} else {
					tvNext.setVisibility(View.VISIBLE);
				}
			}
			dialog.dismiss();
			orderListAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_order_query, menu);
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
	 * A new dialog is made on every call; the back key can cancel it but a touch outside it
	 * cannot.
	 */
	private void showProgressDialog() {
		dialog = new LoadingDialog(this, R.style.LoadingDialog);
		dialog.show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
	}
	private void clearAndNotify(){
		// Clearing first empties the visible list while the request is pending; the adapter exists
		// from onCreate on, so a request is sent on every call.
		orderList.clear();
		if(orderListAdapter != null){
			orderListAdapter.notifyDataSetChanged();
			requestList(pageIndex);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_order_search_back://搜索界面返回按钮
			finish();
			super.onBackPressed();
			break;
		case R.id.rl_order_search:
			showProgressDialog();
			// A new search always restarts at page 1.
			pageIndex = 1;
			clearAndNotify();
			break;
		case R.id.tv_order_query_prev:
			showProgressDialog();
			// Prev is hidden on page 1 and next on the last page, and this keeps pageIndex within
			// the reply's page range.
			pageIndex--;
			clearAndNotify();
			break;
		case R.id.tv_order_query_next:
			showProgressDialog();
			pageIndex++;
			clearAndNotify();
			break;
		default:
			break;
			
		}
	}

}
