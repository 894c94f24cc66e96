/*
 * Shows a merchant's merchandise one server page at a time and lets the user filter by category,
 * reorder, page, refresh, add, open and delete items. Nearly every list change goes through
 * clearAndNotify, which empties the shared MerchandiseList, redraws the adapter and posts a list
 * request for pageIndex built from the categoryId, order and online fields. afterRequest then
 * refills that same list, sets the empty alert and pager visibility, and clamps pageIndex to the
 * server's page count. Categories are fetched once from initView and kept as parallel name and id
 * arrays that the category popup reads. Deletion runs from a long press through a confirmation
 * dialog and a removal request to, on success, a reload of the current page.
 */
package com.ellazo.merchant.activities.merchandise;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.app.AppManager;
import com.ellazo.merchant.models.BaseModel;
import com.ellazo.merchant.models.CategoryList;
import com.ellazo.merchant.models.MerchandiseList;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;
import com.ellazo.merchant.ui.LoadingDialog;
import com.ellazo.merchant.views.MerchandiseListAdapter;
import com.ellazo.merchant.views.MerchandiseSortPopupWindow;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Merchant screen listing merchandise one server page at a time, with category, sort order and
 * online/offline filters. Request action codes pair each post() with its afterRequest case:
 * MERCHANDISE_LIST list, MERCHANDISE_REMOVE removal, CATEGORY_LIST categories.
 */
public class MerchandiseListActivity extends BaseActivity implements OnClickListener,
		OnRefreshListener {
	private static final String TAG = "MerchandiseListActivity";
	/**
	 * Category filter sent with each list request; null or empty means no filter. A popup row sets
	 * it from categoryIdArr and the "all" row sets it to empty.
	 */
	private String categoryId;
	/**
	 * Sort key sent to the server: "sells", "visits", "price", or empty for the default order, in
	 * which case no order parameter is sent.
	 */
	private String order;
	private SwipeRefreshLayout mSwipeLayout;
	private View swipeRefresh;
	ListView listView;
	/**
	 * The same instance is handed to the adapter in initView and is cleared and re-parsed in
	 * place, so notifyDataSetChanged shows whatever it holds at that moment.
	 */
	MerchandiseList merchandiseList = new MerchandiseList();
	MerchandiseListAdapter merchandiseListAdapter;
	private ImageView ivBack;
	private ArrayAdapter<String> adapter;
	ListView categoryListView = null;
	/**
	 * One-based page for the next list request. Prev and next move it, every filter or sort change
	 * resets it to 1, and afterRequest clamps it to the range the server reports.
	 */
	private int pageIndex = 1;
	CategoryList categoryList = new CategoryList();
	private TextView tvTitle,tvOrderSales,tvOrderPopularity,tvOrderPrice,tvOrderDefault,tvOrderOnline,tvOrderOffline;
	private TextView tvAllCategory;
	MerchandiseSortPopupWindow	popupWindow;
	/**
	 * categoryArr starts empty, so a popup opened before the CATEGORY_LIST response lists no rows;
	 * categoryIdArr stays null until that response.
	 */
	private String[] categoryArr = {}, categoryArrNew, categoryIdArr;
	private ImageView ivAdd;
	/**
	 * Both request codes are 0x50, and the add and info screens are each started with
	 * INTENT_REQUEST_INFO, so onActivityResult handles results from both in one case.
	 */
	public static final int INTENT_REQUEST = 0x50;
	public static final int INTENT_REQUEST_INFO = 0x50;
	private LinearLayout llSortPopup,llSortBar;
	private RelativeLayout rlTitleBar,rlAlert,rlLoadMore,rlOrderDefault,rlOrderSales,rlOrderPopularity,rlOrderPrice,rlOffline,rlOnline;
	AlertDialog alertDialog;
	private LoadingDialog dialog;
	private TextView tvPrev;
	private TextView tvNext;
	/**
	 * Online filter: "1" lists online items, "0" offline items, and null or empty sends no online
	 * parameter.
	 */
	private String online = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchandise_list);
		// Registers the activity with the app-wide AppManager.
		AppManager.getAppManager().addActivity(this);
		initView();
		ActivityHelper.setOnclickActivity(this, R.id.iv_merchandise_search,
				MerchandiseQueryActivity.class);
	}

	/**
	 * Builds the list request. A page below 1, such as 0 after a prev from page 1, is sent as page
	 * 1. Each filter is added only when non-empty, so with no category, order or online value only
	 * the page parameter is posted.
	 */
	protected void requestList(int page) {
		if(page < 1) page = 1;
		HTTPParams params = new HTTPParams();
		params.addParam("page", String.valueOf(page));
		if (categoryId != null && !"".equals(categoryId))
			params.addParam("category", categoryId);
		if (order != null && !"".equals(order))
			params.addParam("order", order);
		if (online != null && !"".equals(online)) {
			params.addParam("online",online);
		}
		Log.d(TAG, "params:" + params.toString());
		// merchandise list request
		post(params, HTTPRestfulRequest.MERCHANDISE_LIST);
	}
	
	/**
	 * Only page 1 of the categories is ever requested; the reply is handled in the CATEGORY_LIST
	 * case of afterRequest.
	 */
	private void requestCategories(int page) {
		if(page < 1) page = 1;
		HTTPParams params = new HTTPParams();
		params.addParam("page", String.valueOf(page));
		// category list request
		post(params, HTTPRestfulRequest.CATEGORY_LIST);
	}

	/**
	 * The progress dialog shown here is dismissed by the first list response (MERCHANDISE_LIST) or by
	 * onRequestFailed.
	 */
	protected void initView() {
		showProgressDialog();
		// 下拉菜单
		Integer[] ids = { R.id.tv_merchandise_list_sort};
		for (int i = 0; i < ids.length; i++) {
			ActivityHelper.setTextViewFont(this,"fontawesome-webfont.ttf", ids[i]);
		}
		// Sent before the views are wired up; the popup reads categoryArr and categoryIdArr once
		// this reply has filled them.
		requestCategories(1);
		tvOrderDefault = (TextView) findViewById(R.id.tv_merchandise_list_order_default);
		tvOrderPopularity = (TextView) findViewById(R.id.tv_merchandise_list_order_popularity);
		tvOrderPrice = (TextView) findViewById(R.id.tv_merchandise_list_order_price);
		tvOrderSales = (TextView) findViewById(R.id.tv_merchandise_list_order_sales);
		tvOrderOnline = (TextView) findViewById(R.id.tv_merchandise_list_online);
		tvOrderOffline = (TextView) findViewById(R.id.tv_merchandise_list_offline);
		rlOffline = (RelativeLayout) findViewById(R.id.rl_merchandise_list_offline);
		rlOnline = (RelativeLayout) findViewById(R.id.rl_merchandise_list_online);
		rlOrderDefault = (RelativeLayout) findViewById(R.id.rl_merchandise_list_order_default);
		rlOrderPopularity = (RelativeLayout) findViewById(R.id.rl_merchandise_list_order_popularity);
		rlOrderPrice = (RelativeLayout) findViewById(R.id.rl_merchandise_list_order_price);
		rlOrderSales = (RelativeLayout) findViewById(R.id.rl_merchandise_list_order_sales);
		// All six sort and filter rows share this activity's onClick, which picks the case by view
		// id.
		rlOrderDefault.setOnClickListener(this);
		rlOrderPopularity.setOnClickListener(this);
		rlOrderPrice.setOnClickListener(this);
		rlOrderSales.setOnClickListener(this);
		rlOnline.setOnClickListener(this);
		rlOffline.setOnClickListener(this);
		llSortBar = (LinearLayout) findViewById(R.id.ll_merchandise_list_sort);
		swipeRefresh = findViewById(R.id.swipe_refresh_merchandise_list);
		tvTitle = (TextView) findViewById(R.id.tv_merchandise_title);
		llSortPopup = (LinearLayout) findViewById(R.id.ll_merchandise_list_sort_popup);
		llSortPopup.setOnClickListener(this);
		rlAlert = (RelativeLayout) findViewById(R.id.rl_merchandise_list_alert);
		ivAdd = (ImageView) findViewById(R.id.iv_merchandise_add);
		ivAdd.setOnClickListener(this);
		ivBack = (ImageView) findViewById(R.id.btn_merchandise_list_back);
		rlLoadMore = (RelativeLayout) findViewById(R.id.rl_merchandise_list_load_more);
		rlTitleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
		ivBack.setOnClickListener(this);
		tvPrev = (TextView) findViewById(R.id.tv_merchandise_list_prev);
		tvNext = (TextView) findViewById(R.id.tv_merchandise_list_next);
		tvNext.setOnClickListener(this);
		tvPrev.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.merchandise_list_view);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_merchandise_list);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// The adapter must exist before clearAndNotify runs, because clearAndNotify sends no
		// request while the adapter is null.
		merchandiseListAdapter = new MerchandiseListAdapter(
				getApplicationContext(), merchandiseList);
		listView.setAdapter(merchandiseListAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Ignores taps while the list is empty, for example while a new page is still
				// loading after clearAndNotify.
				if (merchandiseList != null
						&& merchandiseList.getItems().size() > 0) {
						if (position - 1 < merchandiseList.getItems().size()) {
							// Each item is a map. Its values are copied into the intent under the
							// same keys; "online" is read as a Boolean and every other value as a
							// String.
							@SuppressWarnings("unchecked")
							HashMap<String, Object> item = (HashMap<String, Object>) merchandiseList
									.getItems().get(position);
							Intent intent = new Intent(
									MerchandiseListActivity.this,
									MerchandiseInfoActivity.class);
							intent.putExtra("id", (String) item.get("id"));
							intent.putExtra("url", (String) item.get("url"));
							intent.putExtra("name", (String) item.get("name"));
							intent.putExtra("brand", (String) item.get("brand"));
							intent.putExtra("desc", (String) item.get("desc"));
							intent.putExtra("price", (String) item.get("price"));
							intent.putExtra("online", (Boolean) item.get("online"));
							intent.putExtra("category",(String) item.get("category"));
							intent.putExtra("categoryName", (String) item.get("categoryName"));
							// When the info screen finishes with RESULT_OK, onActivityResult
							// reloads the current page.
							startActivityForResult(intent, INTENT_REQUEST_INFO);
						}
					}
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes the item list directly; the item's name becomes the
				// dialog title and its id the removal target.
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) merchandiseList
				.getItems().get(position);
				showMyDialog((String) item.get("name"),(String) item.get("id"));
				// Returning true consumes the long press, so the ordinary item click does not fire
				// as well.
				return true;
			}
			
		});

		// First list load for page 1, and the response that dismisses the progress dialog opened
		// at the start of this method.
		clearAndNotify();
	}

	/**
	 * Builds a new popup on every tap. It lists categoryArr, empty until the CATEGORY_LIST response
	 * arrives, and a row position indexes both it and categoryIdArr, so they must share length and order.
	 */
	private void initCategoryPopupWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View contentView = layoutInflater.inflate(
				R.layout.popupwindow_merchandise_list_sort, null);
		// A local final reference, captured by both listeners below so either can dismiss this
		// particular popup.
		final PopupWindow popupWindow = new PopupWindow(contentView);
		popupWindow.setContentView(contentView);
		tvAllCategory = (TextView) contentView
				.findViewById(R.id.tv_merchandise_list_category_all);
		categoryListView = (ListView) contentView
				.findViewById(R.id.listview_merchandise_list_category);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.arrayadapter_listview_style, categoryArr);

		// Fixed width of 300 pixels, with the height following the content.
		popupWindow.setWidth(300);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Focusable and touchable outside, together with the background set below, so a tap
		// outside the popup or the back key closes it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		int[] location = new int[2];
		// The popup is placed just under the sort bar. For example, a bar at screen y 200 with
		// height 96 puts the popup's top at y 296, horizontally centred.
		llSortPopup.getLocationOnScreen(location);
		ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(colorDrawable);
		popupWindow.setAnimationStyle(R.style.AnimationPreview);
		popupWindow.showAtLocation(llSortPopup, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				0, location[1] + llSortPopup.getHeight());
		categoryListView.setAdapter(adapter);
		// The "all" row clears the category filter, restores the default title and reloads from
		// page 1.
		tvAllCategory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				tvTitle.setText(getString(R.string.tyk_all_merchandises));
				categoryId = "";
				pageIndex = 1;
				clearAndNotify();
			}
		});

		// The position indexes both arrays, giving the id to filter on and the name shown as the
		// title; the list then reloads from page 1.
		categoryListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				categoryId = categoryIdArr[position];
				String category = categoryArr[position];
				Log.d(TAG,"category" +  category);
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				tvTitle.setText(category);
				pageIndex = 1;
				clearAndNotify();
			}
		});
	}


	/**
	 * Posts the item id; the reply is handled in the MERCHANDISE_REMOVE case, which reloads the
	 * page on success.
	 */
	protected void requestMerchandiseRemove(String mid) {
		HTTPParams params = new HTTPParams();
		params.addParam("id", String.valueOf(mid));
		// merchandise removal request
		post(params, HTTPRestfulRequest.MERCHANDISE_REMOVE);
	}

	/**
	 * The window content is replaced only after show(). The first option closes the dialog and
	 * sends the removal request for id; the second only closes it.
	 */
	private void showMyDialog(String title, final String id) {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.selection_dialog);
		window.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
		tvTitle.setText(title);
		TextView tv_content_1 = (TextView) window
				.findViewById(R.id.tv_content_1);
		tv_content_1.setText("删除此商品");
		tv_content_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				requestMerchandiseRemove(id);
			}
		});
		TextView tv_content_2 = (TextView) window
				.findViewById(R.id.tv_content_2);
		tv_content_2.setText("取消");
		tv_content_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Replaces the dialog field each time it is called. The back key cancels the dialog, but a
	 * touch outside it does not.
	 */
	private void showProgressDialog() {
		dialog = new LoadingDialog(this,R.style.LoadingDialog);
		dialog.show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);	
	}
	@Override
	protected void onRequestFailed(int action, JSONObject result) {
		super.onRequestFailed(action, result);
		dialog.dismiss();
		mSwipeLayout.setRefreshing(false);
	}
	@Override
	protected void afterRequest(int action, JSONObject json, JSONArray jsonArray) {
		switch (action) {
		case HTTPRestfulRequest.MERCHANDISE_LIST:
			Log.d(TAG, json.toString());
			// Refills the shared list from the response, including the current page and total page
			// count read below.
			merchandiseList.parseJSON(json);
			// With no items, the empty-state alert replaces the swipe-refresh list; otherwise the
			// list is shown and the alert hidden.
			if (merchandiseList.getItems().size() == 0) {
				rlAlert.setVisibility(View.VISIBLE);
				swipeRefresh.setVisibility(View.GONE);
			} else {
				rlAlert.setVisibility(View.GONE);
				swipeRefresh.setVisibility(View.VISIBLE);
			}
			// With one page or none, the pager row stays hidden and pageIndex goes back to 1.
			if (merchandiseList.getTotal() <= 1) {
				rlLoadMore.setVisibility(View.GONE);
				pageIndex = 1;
			} else {
				rlLoadMore.setVisibility(View.VISIBLE);
				// Clamps pageIndex back into 1..total after prev/next or a removal pushed it
				// out. For example, total 5 and pageIndex 6 becomes 5 with "next" hidden. When the
				// server reports page 1, pageIndex becomes 1.
				if (merchandiseList.getPage() == 1 || pageIndex <= 1) {
					pageIndex = 1;
					tvPrev.setVisibility(View.GONE);
				} else {
					tvPrev.setVisibility(View.VISIBLE);
				}

				if (merchandiseList.getPage() == merchandiseList.getTotal() ||pageIndex >= merchandiseList.getTotal()) {
					pageIndex = merchandiseList.getTotal();
					tvNext.setVisibility(View.GONE);
				} else {
					tvNext.setVisibility(View.VISIBLE);
				}
				// Shows pageIndex and the total page count, e.g. page 2 of 5, using the value
				// after clamping.
				ActivityHelper.setTextView(this,R.id.tv_merchandise_list_page_info,"第" + pageIndex + "页" + "/共" +merchandiseList.getTotal() + "页");
			}
			// The list response, or a failed request, stops the spinner and the pull-to-refresh
			// indicator. A successful removal reaches here through the reload it triggers.
			dialog.dismiss();
			mSwipeLayout.setRefreshing(false);
			updateList();
			break;
		case HTTPRestfulRequest.MERCHANDISE_REMOVE:
			// On success the current page is reloaded, so the removed item disappears and the
			// pager is recomputed. On failure the list is left as it is.
			if (BaseModel.isSuccess(json)) {
				Toast.makeText(this, "删除成功！", Toast.LENGTH_SHORT).show();
				clearAndNotify();
			} else {
				Toast.makeText(getApplicationContext(), "删除失败！", Toast.LENGTH_SHORT).show();
			}
			break;
		case HTTPRestfulRequest.CATEGORY_LIST:
			categoryList.parseJSON(json);
			// Names for the popup rows; the ids parsed below are read at the same position, so
			// both must come from this one response.
			categoryArr = categoryList.parseCategoryArr(json);
			categoryArrNew = new String[categoryArr.length + 1];
			categoryArrNew[categoryArrNew.length - 1] = "全部";
			categoryIdArr = categoryList.parseCategoryIdArr(json);
			Log.d("CATEGORY_LIST", categoryArrNew.length + "new length");
			break;

		default:
			break;
		}
	}

	/**
	 * Handles a "remove" event locally by dropping the item with eventId from the loaded list and
	 * redrawing, without a server request.
	 */
	protected void parseEvent(String event, String eventId) {
		if (event.equals("remove")) {
			merchandiseList.remove(eventId);
			updateList();
		} 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case INTENT_REQUEST_INFO:
			// Any RESULT_OK from the add or info screen reloads the current page with the current
			// filters; other results leave the list untouched.
			if (resultCode == RESULT_OK) {
				data.getStringExtra("event");
				data.getStringExtra("id");
				clearAndNotify();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Makes the pager row visible; afterRequest otherwise sets its visibility from the total page
	 * count.
	 */
	private void loadMoreView() {
		rlLoadMore.setVisibility(View.VISIBLE);
	}

	/**
	 * Redraws the list from the current contents of merchandiseList.
	 */
	public void updateList() {
		merchandiseListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		// reload the list after a short delay
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				clearAndNotify();
			}
		}, 2000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_merchandise_list_back:
			finish();
			super.onBackPressed();
			break;
		case R.id.ll_merchandise_list_sort_popup:
			// Builds and shows a fresh category popup on every tap.
			initCategoryPopupWindow();
			break;
		case R.id.iv_merchandise_add:
			Intent intent = new Intent(MerchandiseListActivity.this,
					MerchandiseAddActivity.class);
			startActivityForResult(intent, INTENT_REQUEST_INFO);
			break;
		// Each sort or filter option highlights its own label in R.color.tian and greys the rest.
		// Each choice starts again from page 1.
		case R.id.rl_merchandise_list_order_default:
			showProgressDialog();
			tvOrderSales.setTextColor(getResources().getColor(R.color.gray));
			tvOrderPopularity.setTextColor(getResources().getColor(R.color.gray));
			tvOrderDefault.setTextColor(getResources().getColor(R.color.tian));
			tvOrderPrice.setTextColor(getResources().getColor(R.color.gray));
			tvOrderOnline.setTextColor(getResources().getColor(R.color.gray));
			tvOrderOffline.setTextColor(getResources().getColor(R.color.gray));
			order = "";
			online = "";
			pageIndex = 1;
			clearAndNotify();
			break;
		case R.id.rl_merchandise_list_order_sales:
			showProgressDialog();
			tvOrderSales.setTextColor(getResources().getColor(R.color.tian));
			tvOrderPopularity.setTextColor(getResources().getColor(R.color.gray));
			tvOrderDefault.setTextColor(getResources().getColor(R.color.gray));
			tvOrderPrice.setTextColor(getResources().getColor(R.color.gray));
			tvOrderOnline.setTextColor(getResources().getColor(R.color.gray));
			tvOrderOffline.setTextColor(getResources().getColor(R.color.gray));
			order = "sells";
			online = "";
			pageIndex = 1;
			clearAndNotify();
			break;
		case R.id.rl_merchandise_list_order_popularity:
			showProgressDialog();
			tvOrderSales.setTextColor(getResources().getColor(R.color.gray));
			tvOrderPopularity.setTextColor(getResources().getColor(R.color.tian));
			tvOrderDefault.setTextColor(getResources().getColor(R.color.gray));
			tvOrderPrice.setTextColor(getResources().getColor(R.color.gray));
			tvOrderOnline.setTextColor(getResources().getColor(R.color.gray));
			tvOrderOffline.setTextColor(getResources().getColor(R.color.gray));
			order = "visits";
			online = "";
			pageIndex = 1;
			clearAndNotify();
			break;
		case R.id.rl_merchandise_list_order_price:
			showProgressDialog();
			tvOrderSales.setTextColor(getResources().getColor(R.color.gray));
			tvOrderPopularity.setTextColor(getResources().getColor(R.color.gray));
			tvOrderDefault.setTextColor(getResources().getColor(R.color.gray));
			tvOrderPrice.setTextColor(getResources().getColor(R.color.tian));
			tvOrderOnline.setTextColor(getResources().getColor(R.color.gray));
			tvOrderOffline.setTextColor(getResources().getColor(R.color.gray));
			order = "price";
			online = "";
			pageIndex = 1;
			clearAndNotify();
			break;
		case R.id.rl_merchandise_list_online:
			showProgressDialog();
			tvOrderOnline.setTextColor(getResources().getColor(R.color.tian));
			tvOrderSales.setTextColor(getResources().getColor(R.color.gray));
			tvOrderPopularity.setTextColor(getResources().getColor(R.color.gray));
			tvOrderDefault.setTextColor(getResources().getColor(R.color.gray));
			tvOrderPrice.setTextColor(getResources().getColor(R.color.gray));
			tvOrderOffline.setTextColor(getResources().getColor(R.color.gray));
			online = "1";
			order = "";
			pageIndex = 1;
			clearAndNotify();
			break;
		case R.id.rl_merchandise_list_offline:
			showProgressDialog();
			tvOrderOffline.setTextColor(getResources().getColor(R.color.tian));
			tvOrderSales.setTextColor(getResources().getColor(R.color.gray));
			tvOrderPopularity.setTextColor(getResources().getColor(R.color.gray));
			tvOrderDefault.setTextColor(getResources().getColor(R.color.gray));
			tvOrderPrice.setTextColor(getResources().getColor(R.color.gray));
			tvOrderOnline.setTextColor(getResources().getColor(R.color.gray));
			order = "";
			online = "0";
			pageIndex = 1;
			clearAndNotify();
			break;
		case R.id.tv_merchandise_list_prev:
			showProgressDialog();
			// From page 1 this gives 0. requestList then sends page 1 and afterRequest sets
			// pageIndex back to 1, hiding prev.
			pageIndex--;
			clearAndNotify();
			break;
		case R.id.tv_merchandise_list_next:
			showProgressDialog();
			// Past the last page, for example 6 of 5, the request still goes out and afterRequest
			// clamps pageIndex to 5 and hides next.
			pageIndex++;
			clearAndNotify();
			break;
		default:
			break;
		}
	}
	/**
	 * Empties the list first so the old page vanishes while the new one loads. It requests
	 * pageIndex only once the adapter exists, so it is a no-op for the network before initView
	 * creates the adapter.
	 */
	private void clearAndNotify(){
		merchandiseList.clear();
		if (merchandiseListAdapter != null) {
			merchandiseListAdapter.notifyDataSetChanged();
			requestList(pageIndex);
		}
	}
}
