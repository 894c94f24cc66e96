/*
 * Shows one barcode's format and text and lets the user bind it to merchandise or remove the
 * binding. The barcode fields arrive as intent extras. A non-null "merchandise" extra starts the
 * screen in unbind mode with the merchandise shown; otherwise it starts in bind mode. Bind mode
 * launches BarcodeBindActivity for a result and switches to unbind mode when RESULT_OK comes back.
 * Unbind mode posts BARCODE_UNBIND and switches to bind mode when afterRequest sees success. Both
 * actions set RESULT_OK on this activity, so the list that opened it reloads.
 */
package com.ellazo.merchant.activities.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.models.BaseModel;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;
import com.ellazo.merchant.ui.CustomAlertDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarcodeInfoActivity extends BaseActivity implements View.OnClickListener
{
	private ImageView ivBack;
	private RelativeLayout rlToBind;
	private LinearLayout llMerchandiseInfo;
	String format = "";
	String text = "";
	String image = "";
	String name = "";
	String brand = "";
	String desc = "";
	/**
	 * Merchandise id from the extra; whether it is null alone decides the starting mode.
	 */
	String merchandise = "";
	/**
	 * Barcode identifier, passed to BarcodeBindActivity as its "id" extra and sent as the barcode
	 * parameter of the unbind request.
	 */
	String barcode = "";
	boolean bound;
	public static final int INTENT_REQUEST = 16;
	/**
	 * Request code for BarcodeBindActivity; onActivityResult acts only on this code.
	 */
	public static final int INTENT_REQUEST_BIND = 17;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_info);
		Intent intent = getIntent();
		barcode = intent.getStringExtra("barcode");
		format = intent.getStringExtra("format");
		text = intent.getStringExtra("text");
		image = intent.getStringExtra("url");
		merchandise = intent.getStringExtra("merchandise");
		name = intent.getStringExtra("name");
		brand = intent.getStringExtra("brand");
		desc = intent.getStringExtra("desc");
		bound = intent.getBooleanExtra("bound", false);
		initView();
		if(merchandise != null)
		{
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("id", merchandise);
			map.put("name", name);
			map.put("brand", brand);
			map.put("desc", desc);
			updateMerchandiseKV(map);
			showUnbind();
		}
		else
		{
			showBind();
		}
	}

	private void initView()
	{
		ivBack = (ImageView)findViewById(R.id.btn_barcode_info_back);
		ivBack.setOnClickListener(this);
		TextView tvFormat = (TextView) this.findViewById(R.id.barcode_info_format);
		tvFormat.setText(format);

		TextView tvText = (TextView) this.findViewById(R.id.barcode_info_text);
		tvText.setText(text);

	}

    @Override
    protected void afterRequest(int action, JSONObject json, JSONArray extra){
    	switch (action)
    	{
    		// BARCODE_UNBIND is the unbind response from unbindBarcode. On success the screen switches
    		// to bind mode; on failure the server message is shown.
    		case HTTPRestfulRequest.BARCODE_UNBIND:{
    			// BaseModel.isSuccess reads the outcome from the raw reply. On success showBind
    			// also clears the merchandise fields.
    			if(BaseModel.isSuccess(json))
    			{
    				ActivityHelper.setTextView(this, R.id.tv_barcode_info_bind, "绑定已经解除！");
    				showBind();
    			}
    			else
    			{
    				Toast.makeText(getApplicationContext(), BaseModel.getMessage(json) , Toast.LENGTH_SHORT).show();
    			}
    			// The bind row is enabled again in both outcomes, so the user can retry after a
    			// failure.
    			ActivityHelper.setEnable(this, R.id.tv_barcode_info_bind, true);
    			break;
    		}
    	}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_barcode_info, menu);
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
			case R.id.btn_barcode_info_back:
				this.finish();
				onBackPressed();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{

		// Any result other than RESULT_OK, such as BarcodeBindActivity being closed without
		// binding, leaves the screen as it was.
		if (resultCode == RESULT_OK) {

			switch (requestCode)
			{

				case INTENT_REQUEST_BIND:{

					HashMap<String, String> map = new HashMap<String,String>();
					// These keys match the extras BarcodeBindActivity puts on its result intent
					// after a successful bind.
					map.put("id", intent.getStringExtra("id"));
					map.put("name", intent.getStringExtra("name"));
					map.put("desc", intent.getStringExtra("desc"));
					map.put("brand", intent.getStringExtra("brand"));
					ActivityHelper.setTextView(this, R.id.tv_barcode_info_bind, "绑定成功!");
					showUnbind();
					updateMerchandiseKV(map);
					break;
				}
				default:
					break;
			}
		}
	}

	public void bindBarcode()
	{
		Intent intent = new Intent(this,BarcodeBindActivity.class);
		// BarcodeBindActivity parses this extra as an integer, so barcode must hold a decimal
		// number for the bind screen to load its list.
		intent.putExtra("id", barcode);
		startActivityForResult(intent, INTENT_REQUEST_BIND);
	}

	public void showUnbind()
	{
		ActivityHelper.setTextView(this, R.id.tv_barcode_info_bind, "已绑定商品，点击解除绑定");
		findViewById(R.id.sv_bind_info).setVisibility(View.VISIBLE);
		// Tapping the bind row in this mode asks for confirmation before unbinding.
		ActivityHelper.setOnclickCallback(this, R.id.rl_barcode_info_bind, new ActivityHelper.ClickHandler() {
			@Override
			public void onClick()
			{
				new CustomAlertDialog(BarcodeInfoActivity.this)
				.builder()
				.setTitle("解除绑定")
				.setCancelable(true)
				.setContent("确定解除绑定吗?")
				.setRightButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						unbindBarcode();
						// RESULT_OK is set as soon as the request is sent, before its reply, so
						// the calling list reloads whatever the outcome.
						setResult(RESULT_OK, new Intent());
					}
				})
				.setLeftButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
					}
				}).show();
			}
		});
	}

	public void showBind()
	{
		// Hides the merchandise panel and blanks its fields, then sets a tap on the bind row to
		// open the picker.
		findViewById(R.id.sv_bind_info).setVisibility(View.GONE);
		ActivityHelper.setTextView(this, R.id.tv_barcode_info_bind, "未绑定商品，点击绑定");
		clearMerchandise();
		ActivityHelper.setOnclickCallback(this, R.id.rl_barcode_info_bind, new ActivityHelper.ClickHandler() {
			@Override
			public void onClick()
			{
				BarcodeInfoActivity.this.bindBarcode();
				// Setting RESULT_OK here makes BarcodeListActivity reload its list when this
				// screen closes, even if the picker is left without binding.
				setResult(RESULT_OK, new Intent());
			}
		});
	}

	public void updateMerchandiseKV(HashMap<String,String> map)
	{
		// Only name, desc and brand are shown; the map's id entry is not displayed.
		ActivityHelper.setTextView(this, R.id.et_merchandise_info_name, map.get("name"));
		ActivityHelper.setTextView(this, R.id.et_merchandise_info_desc, map.get("desc"));
		ActivityHelper.setTextView(this, R.id.et_merchandise_info_brand, map.get("brand"));
	}

	public void clearMerchandise()
	{
		ActivityHelper.setTextView(this, R.id.et_merchandise_info_name, "");
		ActivityHelper.setTextView(this, R.id.et_merchandise_info_desc, "");
		ActivityHelper.setTextView(this, R.id.et_merchandise_info_brand, "");
	}

	public void unbindBarcode()
	{
		HTTPParams params = new HTTPParams();
		params.addParam("barcode", barcode);
		// Only the barcode is sent; the reply arrives in afterRequest as action BARCODE_UNBIND.
		post( params, HTTPRestfulRequest.BARCODE_UNBIND );
	}
}
