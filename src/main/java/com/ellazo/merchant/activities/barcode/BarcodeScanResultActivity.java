/*
 * Shows a scanned barcode's text and format, taken from the launching intent, looks that code up
 * on the server, and lets the user bind or unbind a product to it. onCreate starts the lookup, and
 * afterRequest parses the reply into bc. updateMerchandise then moves the screen into bind mode
 * (showBind) or unbind mode (showUnbind), and each mode rewires the click of the same row. Binding
 * goes through BarcodeBindActivity and returns in onActivityResult with the product fields.
 * Unbinding posts a request whose successful reply returns the screen to bind mode.
 */
package com.ellazo.merchant.activities.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.models.Barcode;
import com.ellazo.merchant.models.BaseModel;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;
import com.ellazo.merchant.ui.ActivityHelper.ClickHandler;
import com.ellazo.merchant.ui.CustomAlertDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 扫码结果
 *
 */
public class BarcodeScanResultActivity extends BaseActivity implements OnClickListener{

	public static final int INTENT_REQUEST = 32;
	/**
	 * Request code for the bind screen; onActivityResult matches on it to read the chosen product.
	 */
	public static final int INTENT_REQUEST_BIND = 513;

	String format = "";
	String text = "";
	boolean found = false;
	/**
	 * Filled by parseJSON when the lookup (BARCODE_QUERY) returns. Bind and unbind read the id from
	 * bc.barcode, so both must run only after that reply.
	 */
	Barcode bc = new Barcode();
	/**
	 * Holds the product fields returned by the bind screen and is replaced with a fresh map on
	 * each successful bind.
	 */
	HashMap<String, String> map = new HashMap<>();

	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_scan_result);

		initView();

		// get intent's data
		Intent intent = getIntent();
		// Both extras must pass notEmpty for a lookup to be sent; otherwise the status line shows
		// a not-found message and no request is made.
		text = intent.getStringExtra("text");
		format = intent.getStringExtra("format");

		if (notEmpty(text) && notEmpty(format)) {
			ActivityHelper.setTextView(this, R.id.barcode_info_text, text);
			ActivityHelper.setTextView(this, R.id.barcode_info_format, format);

			queryBarcode();

		} else {
			ActivityHelper.setTextView(this, R.id.tv_barcode_scan_result_button, "未扫描到相应的条码!");
		}
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.btn_barcode_scan_result_back);
		ivBack.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_barcode_scan_result, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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
		// BARCODE_QUERY is the barcode lookup sent by queryBarcode, BARCODE_UNBIND the unbind sent
		// by unbindBarcode.
		switch (action) {
		case HTTPRestfulRequest.BARCODE_QUERY:
			Log.d("BARCODE_LIST", json.toString());
			
			bc.parseJSON(json);
			// updateMerchandise branches only on whether the parse left bc.merchandise null.
			updateMerchandise();
			
			break;
		case HTTPRestfulRequest.BARCODE_UNBIND:
			if (BaseModel.isSuccess(json)) {
				ActivityHelper.setTextView(BarcodeScanResultActivity.this, R.id.tv_barcode_scan_result_button, "绑定已经解除！");
				showBind();
			} else {
				Toast.makeText(getApplicationContext(), BaseModel.getMessage(json), Toast.LENGTH_SHORT).show();
			}
			// Runs after both success and failure, so the status button is enabled again whatever
			// the reply.
			ActivityHelper.setEnable(BarcodeScanResultActivity.this, R.id.tv_barcode_scan_result_button, true);
			break;
		}
	}

	/**
	 * After a failed lookup the status button becomes a retry: each tap reruns queryBarcode.
	 * Failures of other actions are ignored here.
	 */
	protected void onRequestFailed(int action) {
		switch (action) {
		case HTTPRestfulRequest.BARCODE_QUERY:
			ActivityHelper.setOnclickCallback(this, R.id.tv_barcode_scan_result_button, new ClickHandler() {

				@Override
				public void onClick() {
					BarcodeScanResultActivity.this.queryBarcode();

				}
			});
			break;

		default:
			break;
		}
	};

	/**
	 * Sends the scanned format and text under the keys "format" and "code"; the reply comes back
	 * through afterRequest as BARCODE_QUERY.
	 */
	public void queryBarcode() {
		HTTPParams params = new HTTPParams();
		params.addParam("format", format);
		params.addParam("code", text);

		Toast.makeText(getApplicationContext(), "format:" + format + ",text:" + text, Toast.LENGTH_SHORT).show();

		post(params, HTTPRestfulRequest.BARCODE_QUERY);

	}
	
	public void updateMerchandise() {
		// A null merchandise means no product is bound, so the screen offers binding. Otherwise it
		// offers unbinding and fills name, brand and description from the returned map.
		if ( bc.merchandise == null) {
			ActivityHelper.setTextView(BarcodeScanResultActivity.this, R.id.tv_barcode_scan_result_button, "商品未找到!请绑定相关的产品!");
			showBind();
		} else {
			ActivityHelper.setTextView(BarcodeScanResultActivity.this, R.id.tv_barcode_scan_result_button, "找到绑定商品!");
			showUnbind();
			updateMerchandiseKV(bc.merchandise);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_barcode_scan_result_back:
			super.onBackPressed();
			break;
		}
	}

	/**
	 * The bind screen receives the barcode id as extra "id"; its result arrives in
	 * onActivityResult under INTENT_REQUEST_BIND.
	 */
	public void bindBarcode() {
		Intent intent = new Intent(this, BarcodeBindActivity.class);
		intent.putExtra("id", bc.barcode.get("id"));
		startActivityForResult(intent, INTENT_REQUEST_BIND);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled bind, leaves the screen unchanged
		// and never reads data.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case INTENT_REQUEST_BIND:
			// The product comes from the bind screen's "id", "name", "desc" and "brand" extras. bc
			// is not touched, so a later unbind still sends the id from bc.barcode.
			map = new HashMap<>();
			map.put("id", data.getStringExtra("id"));
			map.put("name", data.getStringExtra("name"));
			map.put("desc", data.getStringExtra("desc"));
			map.put("brand", data.getStringExtra("brand"));
			
			ActivityHelper.setTextView(BarcodeScanResultActivity.this, R.id.tv_barcode_scan_result_button, "绑定成功!");
			showUnbind();
			updateMerchandiseKV(map);

			break;
		}
	}

	/**
	 * Shows the product panel and makes the row open a confirm dialog. Only the right button sends
	 * the unbind; the left button's listener does nothing.
	 */
	public void showUnbind() {
		ActivityHelper.setTextView(BarcodeScanResultActivity.this, R.id.tv_barcode_scan_result_button, "已绑定商品，点击解除绑定");
		findViewById(R.id.sv_scan_result).setVisibility(View.VISIBLE);
		ActivityHelper.setOnclickCallback(this, R.id.rl_scan_result, new ClickHandler() {
			
			@Override
			public void onClick() {
				new CustomAlertDialog(BarcodeScanResultActivity.this).builder().setTitle("解除绑定").setCancelable(false)
						.setContent("确定解除绑定吗?").setRightButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								unbindBarcode();
							}
						}).setLeftButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						}).show();
				
			}
		});
	}
	
	/**
	 * Hides the product panel, blanks its fields and points the row at the bind flow. showBind and
	 * showUnbind both set the row's callback, so whichever ran last decides what a tap does.
	 */
	public void showBind() {
		findViewById(R.id.sv_scan_result).setVisibility(View.GONE);
		ActivityHelper.setTextView(BarcodeScanResultActivity.this, R.id.tv_barcode_scan_result_button, "未绑定商品,点击绑定");
		clearMerchandise();
		
		ActivityHelper.setOnclickCallback(this, R.id.rl_scan_result, new ClickHandler() {
			
			@Override
			public void onClick() {
				bindBarcode();
				
			}
		});
	}
	
	/**
	 * A key missing from the map is passed to setTextView as null.
	 */
	public void updateMerchandiseKV(HashMap<String, String> map) {
		ActivityHelper.setTextView(BarcodeScanResultActivity.this, R.id.et_barcode_scan_name, map.get("name"));
		ActivityHelper.setTextView(BarcodeScanResultActivity.this, R.id.et_barcode_scan_brand, map.get("brand"));
		ActivityHelper.setTextView(BarcodeScanResultActivity.this, R.id.et_barcode_scan_desc, map.get("desc"));
	}
	
	public void clearMerchandise() {
		ActivityHelper.setTextView(BarcodeScanResultActivity.this, R.id.et_barcode_scan_name, "");
		ActivityHelper.setTextView(BarcodeScanResultActivity.this, R.id.et_barcode_scan_brand, "");
		ActivityHelper.setTextView(BarcodeScanResultActivity.this, R.id.et_barcode_scan_desc, "");
	}
	
	/**
	 * Sends the barcode id under the key "barcode"; the reply is handled by the BARCODE_UNBIND
	 * case of afterRequest.
	 */
	public void unbindBarcode() {
		HTTPParams params = new HTTPParams();
		params.addParam("barcode", bc.barcode.get("id"));
		post(params, HTTPRestfulRequest.BARCODE_UNBIND);
	}
	
}
