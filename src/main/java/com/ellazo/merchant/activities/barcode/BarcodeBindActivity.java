/*
 * Lets the user pick a merchandise item to bind to a barcode whose numeric id arrives as the "id"
 * intent extra. Pages of merchandise are fetched by posting MERCHANDISE_LIST with a page number.
 * afterRequest parses each reply into the shared merchandiseList, which the list adapter reads,
 * and sets up the paging bar. Tapping an item asks for confirmation and posts BARCODE_BIND with
 * both ids; a successful reply copies the bound merchandise fields onto the result intent, returns
 * RESULT_OK and finishes. Swipe refresh and the prev/next buttons all reload through
 * clearAndNotify, which empties the list before requesting pageIndex.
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
import android.widget.Toast;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.app.AppManager;
import com.ellazo.merchant.models.BarcodeBinder;
import com.ellazo.merchant.models.MerchandiseList;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;
import com.ellazo.merchant.ui.CustomAlertDialog;
import com.ellazo.merchant.ui.LoadingDialog;
import com.ellazo.merchant.views.MerchandiseListAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarcodeBindActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener
{
	private static final String TAG = "BarcodeBindActivity";
	private ImageView ivBack;
	private ListView listView = null;
	private MerchandiseListAdapter adapter;
	/**
	 * Shared between the adapter and afterRequest: each MERCHANDISE_LIST reply is parsed into this
	 * same object, so the adapter shows the new page once it is notified.
	 */
	MerchandiseList merchandiseList = new MerchandiseList();
	private LoadingDialog dialog;//加载动画
	/**
	 * One-based page to request; the prev/next buttons move it by one, and request sends any value
	 * below 1 as page 1.
	 */
	private int pageIndex = 1;
	private TextView tvPrev, tvNext;
	private RelativeLayout rlLoadMore;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Numeric barcode id parsed from the "id" extra, sent as the barcode parameter of the bind
	 * request.
	 */
	int id;
	HashMap<String, Object> merchandise = null;
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchandise_bind);
		AppManager.getAppManager().addActivity(this);
		String id = getIntent().getStringExtra("id");

		// The extra must be a decimal integer string, since Integer.parseInt throws otherwise.
		// Without the extra the views are never set up and no list is requested.
		if(id != null)
		{
			this.id = Integer.parseInt(id);
			initView();
		}
	}

	private void initView()
	{
		// The loading dialog opened here is dismissed when the first list reply or failure
		// arrives.
		showProgressDialog();
		ivBack = (ImageView)findViewById(R.id.btn_merchandise_bind_back);
		ivBack.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.merchandise_bind_list_view);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_bind);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_green_light,
									android.R.color.holo_orange_light, android.R.color.holo_red_light);
		rlLoadMore = (RelativeLayout)findViewById(R.id.rl_barcode_bind_load_more);
		tvPrev = (TextView)findViewById(R.id.tv_barcode_bind_prev);
		tvNext = (TextView)findViewById(R.id.tv_barcode_bind_next);
		tvPrev.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		// updateList must run before clearAndNotify, because clearAndNotify only sends the request
		// once the adapter exists; in the other order the first page would never be requested.
		updateList();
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

    protected void request(int page)
    {
    	// Page 0 or below, for example after pageIndex is decremented from 1, is sent as page 1.
    	if(page < 1)
    		page = 1;
        HTTPParams params = new HTTPParams();
		params.addParam("page", String.valueOf(page));
		post(params, HTTPRestfulRequest.MERCHANDISE_LIST);
    }

	@Override
    protected void onRequestFailed(int action, JSONObject json)
    {
		super.onRequestFailed(action, json);
		// A failed request closes the loading dialog and stops the refresh spinner, as a reply does.
		dialog.dismiss();
		mSwipeLayout.setRefreshing(false);
    }

	@Override
    protected void afterRequest(int action, JSONObject json, JSONArray extra)
    {

    	switch (action)
    	{
    		case HTTPRestfulRequest.MERCHANDISE_LIST:
    		{
    			// parseJSON fills the shared merchandiseList, including the page number and total
    			// page count read below.
    			merchandiseList.parseJSON(json);
    			Log.d("MERCHANDISE_LIST", json.toString());
    			if(merchandiseList.getItems().size() == 0)
    			{
    			    Toast.makeText(this, "暂无商品数据,先去商品列表添加商品", Toast.LENGTH_LONG).show();
    			}
    			// With one page or none the paging bar is hidden. Otherwise it shows page/total,
    			// hides prev on the first page and hides next on the last. For page 2 of 3 the
    			// text reads 第2页/共3页 and both buttons are visible; for page 3 of 3 next is hidden.
    			if(merchandiseList.getTotal() <= 1)
    			{
    				rlLoadMore.setVisibility(View.GONE);
    			}
    			else
    			{
    				rlLoadMore.setVisibility(View.VISIBLE);
    				ActivityHelper.setTextView(this, R.id.tv_barcode_bind_page_info,
		    				"第" + merchandiseList.getPage() + "页/共" + merchandiseList.getTotal() + "页");
    				if(merchandiseList.getPage() == 1)
    					tvPrev.setVisibility(View.GONE);
    				else
    					tvPrev.setVisibility(View.VISIBLE);
    				if(merchandiseList.getPage() == merchandiseList.getTotal())
    					tvNext.setVisibility(View.GONE);
    				else
    					tvNext.setVisibility(View.VISIBLE);
    			}
    			// Closing the loader and spinner and then notifying the adapter ends every list
    			// load, whether it came from start-up, paging or refresh.
    			dialog.dismiss();
    			mSwipeLayout.setRefreshing(false);
    			adapter.notifyDataSetChanged();
    			break;
    		}
    		case HTTPRestfulRequest.BARCODE_BIND:
    		{
    			BarcodeBinder bb = new BarcodeBinder();
    			bb.parseJSON(json);
    			Log.d(TAG, "json:" + json);
    			// The result is attached to the intent that started this activity;
    			// BarcodeInfoActivity reads id, name, desc and brand from it in onActivityResult.
    			Intent intent = getIntent();
    			// On failure the result is set to RESULT_CANCELED, but the activity stays open so
    			// another item can be chosen.
    			if (bb.isSuccess())
    			{
    				Bundle bundle = new Bundle();
    				bundle.putString("id", bb.merchandise.get("id"));
    				bundle.putString("name", bb.merchandise.get("name"));
    				bundle.putString("desc", bb.merchandise.get("desc"));
    				bundle.putString("brand", bb.merchandise.get("brand"));
    				bundle.putString("url", bb.merchandise.get("url"));
    				Log.d(TAG, "name:" + bb.merchandise.get("name") + ",desc:" + bb.merchandise.get("desc") + ",url:" + bb.merchandise.get("url"));
    				intent.putExtras(bundle);
    				setResult(RESULT_OK, intent);
    				// finish hands control back to the caller, which then receives RESULT_OK with
    				// the merchandise extras.
    				finish();
    			}
    			else
    			setResult(RESULT_CANCELED, intent);

    			break;
    		}
    	}
    }

	public void updateList()
	{
		// The adapter holds merchandiseList itself, so later parses into that object appear after
		// notifyDataSetChanged.
		adapter = new MerchandiseListAdapter(getApplicationContext(), merchandiseList);
		listView.setAdapter(adapter);
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the current page's items, so the map is read from the same list
				// the adapter displays.
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) merchandiseList
						.getItems().get(position);
				showConfirmDialog("绑定此商品？", item);
			}
		};
		listView.setOnItemClickListener(onItemClickListener);
			}

	private void showConfirmDialog(String title, final HashMap<String, Object> item)
	{
		new CustomAlertDialog(this).builder()
		.setTitle("绑定")
		.setContent("绑定此条形码到商品？")
		.setLeftButton("取消", new View.OnClickListener()
		{
			public void onClick(View v) {

			}
		}).setRightButton("绑定", new View.OnClickListener() {
			public void onClick(View v)
			{
				merchandise = item;
				try
				{
					// The item id must be a String holding a decimal integer. A value of another
					// type throws ClassCastException, which is logged, and then no bind request is
					// sent.
					Integer merchandiseId = Integer.parseInt((String)item.get("id"));
					requestBarcodeBind(id, merchandiseId);
				}
				catch(ClassCastException e)
				{
					e.printStackTrace();
				}

				dialog.cancel();//关闭动画
			}
		})
		.setCancelable(true)
		.show();
	}

	/**
	 * Both ids are sent as decimal text; the response is handled as action BARCODE_BIND.
	 */
	protected void requestBarcodeBind(Integer barcode, Integer merchandise)
	{
        HTTPParams params = new HTTPParams();
		params.addParam("barcode", ""+barcode);
		params.addParam("merchandise",""+merchandise);
		post( params, HTTPRestfulRequest.BARCODE_BIND );
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_merchandise_bind, menu);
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
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_merchandise_bind_back:
				this.finish();
				super.onBackPressed();
				break;
			case R.id.tv_barcode_bind_prev:
				showProgressDialog();
				// Prev is only visible above page 1, so pageIndex normally stays at least 1;
				// request clamps it anyway.
				pageIndex--;
				clearAndNotify();
				break;
			case R.id.tv_barcode_bind_next:
				showProgressDialog();
				pageIndex++;
				clearAndNotify();
				break;
			default:
				break;
		}
	}

    private void clearAndNotify()
	{
		// The list is emptied and the adapter notified before the request, so the old page
		// disappears while the new one loads.
		merchandiseList.clear();
    	// adapter is null only before updateList has run, and in that case nothing is requested.
    	if(adapter!=null)
    	{
    		adapter.notifyDataSetChanged();
			request(pageIndex);
    	}
	}

	@Override
    public void onRefresh()
    {
		// Reloads the current page 2000 ms after the swipe; the spinner stops when afterRequest or
		// onRequestFailed handles the reply.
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
