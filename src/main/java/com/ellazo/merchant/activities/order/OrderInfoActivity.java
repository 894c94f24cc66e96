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
		createAt = createAt.replaceAll("T", " ").replaceAll(".000Z", "");
		ActivityHelper.setTextView(this, R.id.tv_order_info_create_time, createAt);
		ActivityHelper.setTextView(this, R.id.tv_order_info_user_name, intent.getStringExtra("receiver"));
		ActivityHelper.setTextView(this, R.id.tv_order_info_phone, intent.getStringExtra("phone"));
		ActivityHelper.setTextView(this, R.id.tv_order_info_address, intent.getStringExtra("address"));
		ActivityHelper.setTextView(this, R.id.tv_order_info_total_price, intent.getStringExtra("summary"));

		boolean is_commented = intent.getBooleanExtra("is_commented", false);
		boolean is_payed = intent.getBooleanExtra("is_payed", false);
		boolean is_finished = intent.getBooleanExtra("is_finished", false);
		boolean is_cancelled = intent.getBooleanExtra("is_cancelled", false);
		// A cancelled order says so whatever its other flags are; the rest follow the order list.
		if (is_cancelled) {
			ActivityHelper.setTextView(this, R.id.tv_order_info_status, "已取消");
		} else if (is_finished) {
			ActivityHelper.setTextView(this, R.id.tv_order_info_status, "已完成");
		} else if (is_payed && !is_commented) {
			ActivityHelper.setTextView(this, R.id.tv_order_info_status, "待评价");
		} else if (!is_payed) {
			ActivityHelper.setTextView(this, R.id.tv_order_info_status, "待支付");
		}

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
