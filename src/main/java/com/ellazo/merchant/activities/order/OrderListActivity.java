/*
 * Shows the merchant's orders one server page at a time, filtered by an order status and by a
 * period in days. onCreate calls initView, which binds the views and listeners and then calls
 * requestAndRefresh; that sets up the adapter and row clicks and sends the first ORDER_LIST
 * request. afterRequest parses the reply into the shared orderList, switches between the
 * empty-list notice and the list, and sets up the pager. Tab, period, prev/next and
 * pull-to-refresh handlers change the filter fields (days, the three status flags, pageIndex) and
 * then call clearAndNotify, which empties the list and requests again. Tapping a row opens
 * OrderInfoActivity with that order's fields as extras.
 */
package com.ellazo.merchant.activities.order;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.app.AppManager;
import com.ellazo.merchant.models.OrderList;
import com.ellazo.merchant.models.SubMerchandiseList;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;
import com.ellazo.merchant.ui.LoadingDialog;
import com.ellazo.merchant.views.OrderListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{
	
	private static final String TAG = "OrderListActivity";
	/**
	 * Request code passed to startActivityForResult when a row opens OrderInfoActivity.
	 */
	public static final int INTENT_REQUEST_ORDER_INFO = 0x50;

	private TextView tvTitle;
	private ImageView ivClassification;
	private TextView tvAllType,tvFinished,tvCancelled,tvPayed;
	private SwipeRefreshLayout mSwipeLayout;
	private TextView tvAlert;
	View swipeRefresh;
	private ListView listView;
	private OrderListAdapter orderListAdapter;
	private ArrayList<String> horizontalList;
	private ImageView ivBack;
	/**
	 * One-based page to request. Each tab or period choice sets it back to 1, and prev/next move
	 * it by one. The clamp in requestList changes only the value sent, not this field.
	 */
	private int pageIndex = 1;
	private TextView tvPrev,tvNext;
	private RelativeLayout rlLoadMore;
	public static SubMerchandiseList merchandiseList = new SubMerchandiseList();
	private LoadingDialog dialog;
	private RelativeLayout rlAllType,rlCancelled,rlFinished,rlPayed;
	/**
	 * Period filter as a count of days in text form. When it is null or "", requestList sends no
	 * days parameter, so all periods are listed. Only the period popup sets it.
	 */
	private String days;
	/**
	 * Status filters. Each tab handler sets at most one of the three to true. If several were set,
	 * requestList would send only the first in the order finished, payed, cancelled.
	 */
	private boolean isFinished;
	private boolean isPayed;
	private boolean isCancelled;
	/**
	 * Single data source for the screen. afterRequest fills it, clearAndNotify empties it, the
	 * adapter reads it, and row clicks index into its items by list position.
	 */
	OrderList orderList = new OrderList();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		AppManager.getAppManager().addActivity(this);
		//从服务器获取第一页的数据
		initView();
	}

	/**
	 * Without these two calls the loading dialog and the refresh spinner would stay on screen
	 * after a failed request.
	 */
	@Override
	protected void onRequestFailed(int requestId, JSONObject responseJSON) {
		super.onRequestFailed(requestId, responseJSON);
		dialog.dismiss();
		mSwipeLayout.setRefreshing(false);
	}

	@Override
	protected void afterRequest(int requestId, JSONObject responseJSON,
			JSONArray responseJSONArray) {
		// Only the order list reply is handled here; any other request id is ignored.
		switch (requestId) {
		// 订单列表请求
		case HTTPRestfulRequest.ORDER_LIST:
			Log.d(TAG, responseJSON.toString());
			//解析
			orderList.parseJSON(responseJSON);
			//如果为空，则显示列表为空，显示提示信息
			if(orderList.getItems().size() == 0){
				tvAlert.setVisibility(View.VISIBLE);
				swipeRefresh.setVisibility(View.GONE);
			}else{
				tvAlert.setVisibility(View.GONE);
				swipeRefresh.setVisibility(View.VISIBLE);
			}
			// getTotal is the number of pages. For example, page 2 of 5 shows "第2页/共5页" with both
			// prev and next visible. On page 5 of 5 only prev shows, and with one page or none the
			// pager is hidden.
			if(orderList.getTotal() <= 1){
				rlLoadMore.setVisibility(View.GONE);
			}else{
				rlLoadMore.setVisibility(View.VISIBLE);
				ActivityHelper.setTextView(this, 
						R.id.tv_order_list_page_info, 
						"第"+orderList.getPage() + "页/共"+orderList.getTotal()+"页");
				if(orderList.getPage() == 1){
					tvPrev.setVisibility(View.GONE);
				}else{
					tvPrev.setVisibility(View.VISIBLE);
				}
				if(orderList.getPage() == orderList.getTotal()){
					tvNext.setVisibility(View.GONE);
				}else{
					tvNext.setVisibility(View.VISIBLE);
				}
			}
			// notifyDataSetChanged runs after parseJSON has filled orderList, so the adapter
			// redraws from the new rows.
			dialog.dismiss();
			mSwipeLayout.setRefreshing(false);
			orderListAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
	/**
	 * Creates a new dialog on each call and stores it in dialog, which the reply and failure
	 * handlers dismiss. The back key can cancel it, but a tap outside it cannot.
	 */
	private void showProgressDialog() {
		dialog = new LoadingDialog(this,R.style.LoadingDialog);
		dialog.show();
		//点击加载框以外的区域
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
	}
	private void initView() {
		// The dialog is created before any request is sent, so dialog is set by the time
		// afterRequest or onRequestFailed runs.
		showProgressDialog();
		tvTitle = (TextView) findViewById(R.id.tv_order_list_title);
		tvAllType = (TextView) findViewById(R.id.tv_order_list_order_all);
		tvCancelled = (TextView) findViewById(R.id.tv_order_list_order_cancelled);
		tvFinished = (TextView) findViewById(R.id.tv_order_list_order_finished);
		tvPayed = (TextView) findViewById(R.id.tv_order_list_order_payed);
		rlAllType = (RelativeLayout)
				findViewById(R.id.rl_order_list_order_all);
		rlCancelled = (RelativeLayout)
				findViewById(R.id.rl_order_list_order_cancelled);
		rlFinished = (RelativeLayout)
				findViewById(R.id.rl_order_list_order_finished);
		rlPayed = (RelativeLayout) 
				findViewById(R.id.rl_order_list_order_payed);
		rlAllType.setOnClickListener(this);
		rlCancelled.setOnClickListener(this);
		rlFinished.setOnClickListener(this);
		rlPayed.setOnClickListener(this);
		ivClassification = (ImageView) findViewById(R.id.iv_order_classification);
		ivClassification.setOnClickListener(this);
		tvAlert = (TextView) findViewById(R.id.tv_order_list_alert);
		swipeRefresh= findViewById(R.id.swipe_refresh_order_list);
		listView = (ListView) findViewById(R.id.lv_order_list);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_order_list);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		ivBack = (ImageView) findViewById(R.id.btn_order_list_back);
		ivBack.setOnClickListener(this);
		rlLoadMore = (RelativeLayout) findViewById(R.id.rl_order_list_load_more);
		tvPrev = (TextView) findViewById(R.id.tv_order_list_prev);
		tvNext = (TextView) findViewById(R.id.tv_order_list_next);
		tvNext.setOnClickListener(this);
		tvPrev.setOnClickListener(this);
		// The search icon opens OrderQueryActivity through the helper. No request is sent for it
		// from here.
		ActivityHelper.setOnclickActivity(this, 
				R.id.iv_order_search, 
				OrderQueryActivity.class);
		// Called last because it needs listView, and the reply handler needs the pager and alert
		// views found above.
		requestAndRefresh();
	}

	private void requestAndRefresh() {
		// The adapter wraps the orderList object itself, not a copy. Later calls to parseJSON and
		// clear show up on the next notifyDataSetChanged without setting the adapter again.
		orderListAdapter = new OrderListAdapter(orderList,this);
		listView.setAdapter(orderListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each item is a map built by OrderList.parseJSON. The text fields and the four
				// boolean flags are copied into extras by key. The merchandises array is passed as
				// JSON text, because a JSONArray cannot be put in an Intent directly.
				HashMap<String, Object> item = (HashMap<String, Object>) orderList.getItems().get(position);
				Intent intent = new Intent(OrderListActivity.this,OrderInfoActivity.class);
				intent.putExtra("id", (String)item.get("id"));
				intent.putExtra("phone", (String)item.get("phone"));
				intent.putExtra("name", (String)item.get("name"));
				intent.putExtra("address", (String)item.get("address"));
				intent.putExtra("summary", (String)item.get("summary"));
				intent.putExtra("createdAt", (String)item.get("createdAt"));
				intent.putExtra("no", (String)item.get("no"));
				intent.putExtra("is_commented", (Boolean)item.get("is_commented"));
				intent.putExtra("is_finished", (Boolean)item.get("is_finished"));
				intent.putExtra("is_payed", (Boolean)item.get("is_payed"));
				intent.putExtra("is_cancelled", (Boolean)item.get("is_cancelled"));
				intent.putExtra("receiver", (String)item.get("receiver"));
				JSONArray json = (JSONArray)item.get("merchandises");
				intent.putExtra("merchandises", json.toString());
				for (int i = 0; i < json.length(); i++) {
					try {
						json.getJSONObject(i);
					} catch (JSONException e) {
					}
				}
				startActivityForResult(intent, INTENT_REQUEST_ORDER_INFO);
			}
		}); 
		
		notifyData();
	}
	
	/**
	 * The adapter is always created just before this call, so this sends the request for the
	 * current page, which is 1 when the screen opens.
	 */
	private void notifyData(){
		if (orderListAdapter != null){
			orderListAdapter.notifyDataSetChanged();
			//从网络请求数据过来。
			requestList(pageIndex);
		}
	
	}
	
	/**
	 * Builds the POST parameters from the current filters. For example, the payed tab with the
	 * seven-day period on page 2 sends page=2, days=7 and is_payed=true. The all-orders tab with
	 * days "" sends only page.
	 */
	private void requestList(int pageIndex){
		if (pageIndex < 1) {
			pageIndex = 1;
		}
		HTTPParams params = new HTTPParams();
		params.addParam("page",String.valueOf(pageIndex));
		if(days != null && !"".equals(days)){
			params.addParam("days", days);
		}
		if(isFinished){
			params.addParam("is_finished","true");
		}else if(isPayed){
			params.addParam("is_payed","true");
		}else if(isCancelled){
			params.addParam("is_cancelled", "true");
		}
		Log.d(TAG, "OrderListActivity params:" + params.toString());
		post(params, HTTPRestfulRequest.ORDER_LIST);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_order_list, menu);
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

	@Override
	public void onClick(View v) {
		// Each tab case highlights its own label in tian and grays the other three, sets the
		// status flags and goes back to page 1. It keeps days, so a tab and a period filter apply
		// together.
		switch (v.getId()) {
		case R.id.btn_order_list_back:
			// finish() is followed by the default back handling as well. Either one closes the
			// screen.
			finish();
			super.onBackPressed();
			break;
			//订单分类
		case R.id.iv_order_classification:
			initClassificationPopupWindow();
			break;
		case R.id.rl_order_list_order_all:
			showProgressDialog();
			tvFinished.setTextColor(getResources().getColor(R.color.gray));
			tvAllType.setTextColor(getResources().getColor(R.color.tian));
			tvPayed.setTextColor(getResources().getColor(R.color.gray));
			tvCancelled.setTextColor(getResources().getColor(R.color.gray));
			isFinished = false;
			isCancelled = false;
			isPayed = false;
			pageIndex = 1;
			clearAndNotify();
			break;
			//tab 的点击事件
		case R.id.rl_order_list_order_payed:
			showProgressDialog();
			tvFinished.setTextColor(getResources().getColor(R.color.gray));
			tvAllType.setTextColor(getResources().getColor(R.color.gray));
			tvPayed.setTextColor(getResources().getColor(R.color.tian));
			tvCancelled.setTextColor(getResources().getColor(R.color.gray));
			isFinished = false;
			isCancelled = false;
			isPayed = true;
			pageIndex = 1;
			clearAndNotify();
			break;
		case R.id.rl_order_list_order_cancelled:
			showProgressDialog();
			tvFinished.setTextColor(getResources().getColor(R.color.gray));
			tvAllType.setTextColor(getResources().getColor(R.color.gray));
			tvPayed.setTextColor(getResources().getColor(R.color.gray));
			tvCancelled.setTextColor(getResources().getColor(R.color.tian));
			isFinished = false;
			isCancelled = true;
			isPayed = false;
			pageIndex = 1;
			clearAndNotify();
			break;
		case R.id.rl_order_list_order_finished:
			showProgressDialog();
			tvFinished.setTextColor(getResources().getColor(R.color.tian));
			tvAllType.setTextColor(getResources().getColor(R.color.gray));
			tvPayed.setTextColor(getResources().getColor(R.color.gray));
			tvCancelled.setTextColor(getResources().getColor(R.color.gray));
			isFinished = true;
			isCancelled = false;
			isPayed = false;
			pageIndex = 1;
			clearAndNotify();
			break;
		// Prev is shown only when the page is not 1, and next only when it is not the last page,
		// so these steps stay within 1..total as long as the pager matches the last reply.
		case R.id.tv_order_list_prev:
			
			showProgressDialog();
			pageIndex --;
			clearAndNotify();
			break;
		case R.id.tv_order_list_next:
			showProgressDialog();
			pageIndex ++;
			clearAndNotify();
			break;
		default:break;

		}
	}
	/**
	 * Builds a new popup under the classification icon on each click. Each row sets days to its
	 * period (1, 7, 30, 90, 180 or 365, or "" for all) and the matching title, goes back to page 1
	 * and reloads. The status flags stay as they are.
	 */
	private void initClassificationPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
		View contentView = inflater.inflate(R.layout.popupwindow_order_classification, null);
		final PopupWindow popupWindow = new PopupWindow(contentView);
		popupWindow.setContentView(contentView);
		popupWindow.setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);  
		popupWindow.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);  

		// Being focusable and touchable outside, together with the background set below, lets the
		// popup close itself on outside taps and on the back key.
		popupWindow.setFocusable(true);  
		popupWindow.setOutsideTouchable(true);  

		// 刷新状态  
		popupWindow.update();  
		ColorDrawable colorDrawable = new ColorDrawable(0);  
		// 点back键和其他地方使其消失
		popupWindow.setBackgroundDrawable(colorDrawable);  

		// 设置popWindow的显示和消失动画  
		popupWindow.setAnimationStyle(R.style.AnimationPreview);  
		//在底部显示  
		popupWindow.showAsDropDown(ivClassification, 0, 0);  

		RelativeLayout rlAll = (RelativeLayout) contentView.findViewById(R.id.rl_order_all);
		RelativeLayout rlToday = (RelativeLayout) contentView.findViewById(R.id.rl_order_today);
		RelativeLayout rlWeekly = (RelativeLayout) contentView.findViewById(R.id.rl_order_weekly);
		RelativeLayout rlMonthly = (RelativeLayout) contentView.findViewById(R.id.rl_order_monthly);
		RelativeLayout rlSeasonly = (RelativeLayout) contentView.findViewById(R.id.rl_order_three_months);
		RelativeLayout rlHalfYear = (RelativeLayout) contentView.findViewById(R.id.rl_order_six_months);
		RelativeLayout rlYearly = (RelativeLayout) contentView.findViewById(R.id.rl_order_yearly);
		rlAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//更新adapter
				showProgressDialog();
				// The popup is dismissed before the reload, so the new list is not hidden behind
				// it.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				tvTitle.setText("全部订单");
				// An empty string, like null, makes requestList leave out the days parameter.
				days = "";
				pageIndex = 1;
				clearAndNotify();
			}
		});
		rlToday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog();
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				days = "1";

				tvTitle.setText("今天的订单");
				pageIndex = 1;
				clearAndNotify();
			}
		});
		rlWeekly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog();
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				days = "7";
				tvTitle.setText("七天内订单");
				pageIndex = 1;
				clearAndNotify();
			}
		});
		rlMonthly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog();
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				days = "30";
				tvTitle.setText("三十天内订单");
				pageIndex = 1;
				clearAndNotify();;
			}
		});
		rlSeasonly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog();
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				days = "90";
				tvTitle.setText("九十天内订单");
				pageIndex = 1;
				clearAndNotify();
			}
		});
		rlHalfYear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog();
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				days = "180";
				tvTitle.setText("半年内订单");
				pageIndex = 1;
				clearAndNotify();
			}
		});
		rlYearly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog();
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				days = "365";
				tvTitle.setText("一年内订单");
				pageIndex = 1;
				clearAndNotify();
			}
		});
	}	
	private void loadMoreView(){
		rlLoadMore.setVisibility(View.VISIBLE);
	}
	//当改变了tab或者改变了筛选条件或者点击了上一页，下一页在这里清空数据源并且重新获取服务器数据
	private void clearAndNotify(){
		// The rows are cleared and the adapter told before the request, so old orders are not
		// shown while the next page loads. pageIndex is kept as it is: a tab or period choice sets
		// it back to 1 first, prev/next change it, and refresh reloads the current page.
		orderList.clear();
		// The adapter is set during onCreate, so after that this check always passes and every
		// call sends a request.
		if (orderListAdapter != null) {
			orderListAdapter.notifyDataSetChanged();
			requestList(pageIndex);
		}
	}

	@Override
	public void onRefresh() {
		// The reload starts 2000 ms after the pull; the reply, or a failed request, stops the
		// spinner.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				clearAndNotify();
			}
		}, 2000);
	}
}
