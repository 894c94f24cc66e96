/*
 * Shows a screen with a QR code bitmap and, when the launching intent has extras, a remote logo
 * image. onCreate sets the layout, registers the activity with AppManager, then runs initView,
 * genQRCode and genLogo in that order. initView has to run first because it finds the image views
 * and reads url, which the two later steps use. The back image closes the screen.
 */
package com.ellazo.merchant.activities.merchant;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.app.AppManager;
import com.ellazo.merchant.ui.ActivityHelper;
import com.ellazo.utilities.qrcode.EncodingHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantProfileQRCodeActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView ivBack;
	private ImageView ivQRCode;
	private ImageView ivLogo;
	/**
	 * Logo image address taken from the intent's "value" extra; it stays null when the intent
	 * carries no extras.
	 */
	private String url;
	Bundle bundle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_profile_qrcode);
		AppManager.getAppManager().addActivity(this);
		initView();
		genQRCode();
		genLogo();
	}
	
	/**
	 * Looks up the image views, hooks the back image to onClick and reads url. Both generators
	 * depend on the results.
	 */
	private void initView(){
		ivQRCode = (ImageView) findViewById(R.id.iv_qrcode);
		ivLogo = (ImageView) findViewById(R.id.iv_logo);
		ivBack = (ImageView) findViewById(R.id.iv_update_merchant_profile_qrcode_back);
		ivBack.setOnClickListener(this);
		
		
		Intent intent = getIntent();   
		bundle = intent.getExtras();
		if(bundle != null) {			 
			 url = intent.getStringExtra("value");
		}
	}

	private void genQRCode() {
		try {
			// The encoded text is a fixed string, not url, and 550 is the size argument given to
			// createQRCode. On WriterException the empty catch leaves the image view as the layout
			// defined it.
			Bitmap code = EncodingHandler.createQRCode("http://www.merchant-shop.example/mobile/user/#/grocery", 550);
			ivQRCode.setImageBitmap(code);
		} catch (WriterException e) {
		}
	}
	
	private void genLogo() {
		// Null and empty url are both skipped, so setRemoteImage is called only with a non-empty
		// value.
		if(null != url && !"".equals(url)){
			ActivityHelper.setRemoteImage(this, R.id.iv_logo, url);
		}
	}

	@Override
	protected void afterRequest(int action, JSONObject json, JSONArray dataJson) {
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_merchant_profile_qrcode, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// action_settings is consumed with no action; any other item goes to the base class.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back image finishes the activity and then also runs the base back handling.
		case R.id.iv_update_merchant_profile_qrcode_back:
			finish();
			super.onBackPressed();
			break;
		default:
			break;
		}
	}

}
