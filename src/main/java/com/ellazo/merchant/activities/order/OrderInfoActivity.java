/*
 * Displays one order's details entirely from Intent extras, with no network request. Text extras
 * go straight into text views, and OrderListAdapter.statusLabel turns the four status flags into
 * one label. The merchandise JSON text is parsed into a SubMerchandiseList that backs the list
 * view.
 */
package com.ellazo.merchant.activities.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.app.AppManager;
import com.ellazo.merchant.models.SubMerchandiseList;
import com.ellazo.merchant.ui.ActivityHelper;
import com.ellazo.merchant.views.OrderListAdapter;
import com.ellazo.merchant.views.SubMerchandiseListAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows one order from the extras OrderListActivity and OrderQueryActivity put in, with its
 * merchandise read from the "merchandises" JSON text.
 */
public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack;
	private ListView listView;
	/**
	 * Created with the screen, so the adapter gets a non-null list even when parsing throws.
	 */
	private SubMerchandiseList merchandiseList = new SubMerchandiseList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_order_info_back);
		ivBack.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_order_info_merchandise_list);

		Intent intent = getIntent();
		ActivityHelper.setTextView(this, R.id.tv_order_info_order_number, intent.getStringExtra("no"));
		// Same form as the order list: "YYYY-MM-DDThh:mm:ss.000Z" becomes "YYYY-MM-DD hh:mm:ss".
		String createAt = intent.getStringExtra("createdAt");
		// The createdAt extra must be present, because the replacements are called on it directly.
		createAt = createAt.replaceAll("T", " ").replaceAll(".000Z", "");
		ActivityHelper.setTextView(this, R.id.tv_order_info_create_time, createAt);
		ActivityHelper.setTextView(this, R.id.tv_order_info_user_name, intent.getStringExtra("receiver"));
		ActivityHelper.setTextView(this, R.id.tv_order_info_phone, intent.getStringExtra("phone"));
		ActivityHelper.setTextView(this, R.id.tv_order_info_address, intent.getStringExtra("address"));
		ActivityHelper.setTextView(this, R.id.tv_order_info_total_price, intent.getStringExtra("summary"));

		// A missing flag defaults to false; statusLabel decides which label wins when several
		// flags are true.
		ActivityHelper.setTextView(this, R.id.tv_order_info_status, OrderListAdapter.statusLabel(
				intent.getBooleanExtra("is_cancelled", false), intent.getBooleanExtra("is_finished", false),
				intent.getBooleanExtra("is_payed", false), intent.getBooleanExtra("is_commented", false)));

		// A JSONException from parsing is ignored, so the screen still opens with the order's
		// other fields and the list shows whatever was parsed.
		try {
			merchandiseList.parseJSONArray(new JSONArray(intent.getStringExtra("merchandises")));
		} catch (JSONException e) {
		}
		listView.setAdapter(new SubMerchandiseListAdapter(this, merchandiseList));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_order_info_back:
			finish();
			break;
		default:
			break;
		}
	}
}
