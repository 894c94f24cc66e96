/*
 * Lists the merchant's barcodes one page at a time and opens BarcodeInfoActivity for a tapped
 * entry. clearAndNotify empties the shared BarcodeList, notifies the adapter and posts
 * BARCODE_LIST for pageIndex. afterRequest parses the reply into the same object, toggles the
 * empty-state text and the paging bar, and stops the loader and spinner. The prev/next buttons,
 * swipe refresh and a RESULT_OK from the detail screen all go through clearAndNotify, so each
 * reload shows the page held in pageIndex.
 */
package com.ellazo.merchant.activities.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.app.AppManager;
import com.ellazo.merchant.models.BarcodeList;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;
import com.ellazo.merchant.ui.LoadingDialog;
import com.ellazo.merchant.views.BarcodeListAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarcodeListActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener
{
	private static final String TAG = "BarcodeListActivity";
	public static final int INTENT_REQUEST = 16;//跳转界面的请求码
	public static final int INTENT_REQUEST_NAME = 17;//跳转界面的请求码
	private ImageView ivBack;
	private SwipeRefreshLayout mSwipeLayout;
	ListView listView = null;
	private BarcodeListAdapter adapter;
	private RelativeLayout rlLoadMore;
	private TextView tvPrev, tvNext, tvAlert;
	private LoadingDialog dialog;//加载动画
	/**
	 * One-based page to load; only the prev/next buttons change it.
	 */
	private int pageIndex = 1;
	/**
	 * Shared by the adapter and afterRequest; each reply is parsed into this object in place.
	 */
	BarcodeList bl = new BarcodeList();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_list);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	protected void initView()
	{
		// The loader shown here is closed by the first list reply or failure.
		showProgressDialog();
		tvAlert = (TextView) findViewById(R.id.tv_barcode_list_alert);
		ivBack = (ImageView)findViewById(R.id.btn_barcode_list_back);
		ivBack.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.barcode_list_view);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_barcode_list);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_green_light,
									android.R.color.holo_orange_light, android.R.color.holo_red_light);
		rlLoadMore = (RelativeLayout)findViewById(R.id.rl_barcode_list_load_more);
		tvPrev = (TextView)findViewById(R.id.tv_barcode_list_prev);
		tvNext = (TextView)findViewById(R.id.tv_barcode_list_next);
		tvPrev.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		// The adapter is created before the clearAndNotify call at the end of this method, because
		// clearAndNotify only sends a request when the adapter exists.
		adapter = new BarcodeListAdapter(getApplicationContext(), bl);
		listView.setAdapter(adapter);
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) bl.getItems().get(position);
				Intent intent = new Intent(BarcodeListActivity.this,BarcodeInfoActivity.class);
				// Every value is cast to String except "bound", which is cast to Boolean, so the
				// maps from BarcodeList must hold those types or the cast throws. A null
				// merchandise entry makes the detail screen open in bind mode.
				intent.putExtra("merchandise", (String)item.get("merchandise"));
				intent.putExtra("barcode", (String)item.get("barcode"));
				intent.putExtra("format", (String)item.get("format"));
				intent.putExtra("text", (String)item.get("text"));
				intent.putExtra("url", (String)item.get("url"));
				intent.putExtra("name", (String)item.get("name"));
				intent.putExtra("brand", (String)item.get("brand"));
				intent.putExtra("desc", (String)item.get("desc"));
				intent.putExtra("bound", (Boolean)item.get("bound"));
				intent.putExtra("price",(String)item.get("price"));
				// The detail screen sets RESULT_OK once the user starts a bind or unbind, which
				// triggers the reload in onActivityResult.
				startActivityForResult(intent, INTENT_REQUEST);
				
			}
		};
		listView.setOnItemClickListener(onItemClickListener);
		clearAndNotify();
	}

	/**
	 * 显示数据加载动画
	 */
	private void showProgressDialog()
	{
		dialog = new LoadingDialog(this, R.style.LoadingDialog);
		dialog.show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);// 点击dialog外部不取消
	}

	/**
	 * 刷新列表 和 分页数据
	 */
	private void clearAndNotify()
	{
		bl.clear();
    	if(adapter!=null)
    	{
    		adapter.notifyDataSetChanged();
			requestList(pageIndex);
    	}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case INTENT_REQUEST:
				if (resultCode == RESULT_OK)
				{
					// The list reloads on the same page it showed before the detail screen opened.
					clearAndNotify();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_barcode_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings)
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
    protected void onRequestFailed(int action, JSONObject json){
		super.onRequestFailed(action, json);
		// Closes the loading dialog and stops the refresh spinner so a failed request does not
		// leave them on screen.
		dialog.dismiss();
		mSwipeLayout.setRefreshing(false);
    }

    @Override
    protected void afterRequest(int action, JSONObject json, JSONArray extra)
    {
    	Log.d(TAG,"HTTP AFTER REQUEST:" + json.toString());
    	switch (action)
    	{
    		case HTTPRestfulRequest.BARCODE_LIST:
    		{
    			Log.d("BARCODE_LIST", json.toString());
    			bl.parseJSON(json);
    			// An empty page hides the list and shows the alert text instead.
    			if(bl.getItems().size() == 0)
    			{
    				tvAlert.setVisibility(View.VISIBLE);
    				listView.setVisibility(View.GONE);
    			}
    			else
    			{
    				tvAlert.setVisibility(View.GONE);
    				listView.setVisibility(View.VISIBLE);
    			}
    			// With one page or none the paging bar is hidden. Otherwise, for page 1 of 4 it
    			// reads 第1页/共4页 with prev hidden and next shown, and on page 4 of 4 next is hidden
    			// instead.
    			if(bl.getTotal() <= 1)
    			{
    				rlLoadMore.setVisibility(View.GONE);
    			}
    			else
    			{
    				rlLoadMore.setVisibility(View.VISIBLE);
    				ActivityHelper.setTextView(this, R.id.tv_barcode_list_page_info,
		    				"第" + bl.getPage() + "页/共" + bl.getTotal() + "页");
    				if(bl.getPage() == 1)
    					tvPrev.setVisibility(View.GONE);
    				else
    					tvPrev.setVisibility(View.VISIBLE);
    				if(bl.getPage() == bl.getTotal())
    					tvNext.setVisibility(View.GONE);
    				else
    					tvNext.setVisibility(View.VISIBLE);
    			}
    			// Closing the loader, stopping the spinner and notifying the adapter finish each
    			// load, whether it came from start-up, paging, refresh or a return from the detail
    			// screen.
    			dialog.dismiss();
    			mSwipeLayout.setRefreshing(false);
    			adapter.notifyDataSetChanged();
    			break;
    		}
    		default:
    			break;
    	}
    }

	protected void requestList(int page)
	{
		Log.d("inside request","page = "+page);
		// A page below 1 is sent as page 1.
		if(page < 1)
		{
			page = 1;
		}
        HTTPParams params = new HTTPParams();
		params.addParam("page", String.valueOf(page));
		post(params, HTTPRestfulRequest.BARCODE_LIST);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_barcode_list_back:
				this.finish();
				super.onBackPressed();
				break;
			case R.id.tv_barcode_list_prev:
				// Each page change opens a new loading dialog and stores it in the field, and the
				// reply dismisses whichever dialog the field holds at that point.
				showProgressDialog();
				// Prev is visible only above page 1, so pageIndex normally stays at least 1.
				pageIndex--;
				clearAndNotify();
				break;
			case R.id.tv_barcode_list_next:
				showProgressDialog();
				pageIndex++;
				clearAndNotify();
				break;
			default:
				break;
		}
	}

	@Override
    public void onRefresh()
    {
		// Waits 2000 ms, then reloads the current page; the reply or a failure stops the spinner.
		new Handler().postDelayed(new Runnable()
		{
    		@Override
    		public void run()
    		{
    			clearAndNotify();
    		}
    	}, 2000);
    }
}
