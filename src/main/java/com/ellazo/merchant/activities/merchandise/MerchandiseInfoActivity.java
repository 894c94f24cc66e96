/*
 * Shows one merchandise item passed in through the starting Intent and lets the merchant edit its
 * fields, replace its image and toggle whether it is online. onCreate must run initView before
 * requestMerchandise, because requestMerchandise reads the text views that initView looks up. Each
 * editable row opens a TextValueUpdateDialog, and its result comes back through onActivityResult
 * and onReceiveValue, which update the view, the shared bundle and the screen's result. The save
 * button and a newly chosen image both post MERCHANDISE_UPDATE, built from the current text of the
 * views. The online row asks for confirmation, posts MERCHANDISE_ONLINE and flips the local online
 * flag in afterRequest.
 */
package com.ellazo.merchant.activities.merchandise;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.activities.merchandise.update.MerchandiseUpdateBrandActivity;
import com.ellazo.merchant.activities.merchandise.update.MerchandiseUpdateCategoryActivity;
import com.ellazo.merchant.activities.merchandise.update.MerchandiseUpdateDescActivity;
import com.ellazo.merchant.activities.merchandise.update.MerchandiseUpdateNameActivity;
import com.ellazo.merchant.activities.merchandise.update.MerchandiseUpdatePriceActivity;
import com.ellazo.merchant.app.AppManager;
import com.ellazo.merchant.models.BaseModel;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;
import com.ellazo.merchant.ui.CustomAlertDialog;
import com.ellazo.merchant.ui.ImageChooserDialog;
import com.ellazo.merchant.ui.TextValueUpdateDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchandiseInfoActivity extends BaseActivity implements View.OnClickListener {

	
	TextView tvdescription;
	TextView tvbrand;
	TextView tvname;
	TextView tvprice;
	TextView tvonline;
	TextView tvcategory;
	private ImageView btnmerchandisetdetailback;
	private RelativeLayout rlonline;
	/**
	 * Holds the last progress dialog shown; it stays null until a progress dialog is first shown.
	 */
	private String onlineStatusstr;
	ProgressDialog dialog ;
	private String id;
	String newName =null;
	String newDesc=null;
	String newBrand=null;
	String newPrice =null;
	String newurl=null;
	String newImage=null;
	String newCategoryId = null;
	String newCategoryName = null;
	/**
	 * Current online state, first read from the Intent and then flipped on each successful
	 * MERCHANDISE_ONLINE reply; it picks which confirmation dialog the online row opens.
	 */
	boolean online =false;
	
	ImageChooserDialog icd = null;
	
	public static final int INTENT_REQUEST = 0x40;
	/**
	 * Each update screen has its own code so onActivityResult and onReceiveValue can tell whose
	 * result arrived; for example, 0x44 marks a price result.
	 */
	public static final int INTENT_REQUEST_NAME = 0x41;
	public static final int INTENT_REQUEST_DESC = 0x42;
	public static final int INTENT_REQUEST_BRAND = 0x43;
	public static final int INTENT_REQUEST_PRICE = 0x44;
	public static final int INTENT_REQUEST_CATEGORY = 0x45;
	
	/**
	 * Holds the five update dialogs built in initUpdators, so every activity result can be offered
	 * to each of them.
	 */
	private ArrayList<TextValueUpdateDialog> tvList = new ArrayList<TextValueUpdateDialog>();
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchandise_info);
		AppManager.getAppManager().addActivity(this);
		initView();
		requestMerchandise();
		
	}
	

	@Override
	protected void onRequestFailed(int action, JSONObject response) {
		super.onRequestFailed(action, response);
		// Closes the progress dialog for any failed action, so a failed online toggle does not
		// leave it showing.
		cancelUI();
	}
	
	@Override
	protected void afterRequest(int action, JSONObject json, JSONArray bodyArray) {
		switch (action) {
		case HTTPRestfulRequest.MERCHANDISE_UPDATE:
			if (BaseModel.isSuccess(json)) {
				// Sets RESULT_OK so the starting screen receives it when this one finishes.
				setResult(RESULT_OK, new Intent());
			}
			break;
		case HTTPRestfulRequest.MERCHANDISE_ONLINE:
			if (BaseModel.isSuccess(json)) {
				cancelUI();
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				// The flag is flipped rather than read from the reply; the two dialogs always send
				// the opposite of the current flag, so flipping keeps it in step with what was
				// sent.
				online = !online;
				if (online) {
					tvonline.setText("已上架,点击下架");
				}else{
					tvonline.setText("未上架，点击上架");
				}
			}
			break;

		default:
			break;
		}
	}

	private void requestMerchandise(){
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		newName = intent.getStringExtra("name");
		newDesc = intent.getStringExtra("desc");
		newBrand = intent.getStringExtra("brand");
		newPrice = intent.getStringExtra("price");
		newurl = intent.getStringExtra("url");
		newCategoryId = intent.getStringExtra("category");
		newCategoryName = intent.getStringExtra("categoryName");
		online = intent.getBooleanExtra("online",false);
		ActivityHelper.setTextView(this,R.id.et_merchandise_info_name, newName);
		ActivityHelper.setTextView(this,R.id.et_merchandise_info_desc, newDesc);
		ActivityHelper.setTextView(this,R.id.tv_merchandise_info_price, newPrice);
		ActivityHelper.setTextView(this,R.id.et_merchandise_info_brand, newBrand);
		ActivityHelper.setTextView(this,R.id.et_merchandise_info_category, newCategoryName);
		
		// The category id is only put in the bundle when the Intent carried one, so a missing id
		// leaves the key absent rather than set to null.
		if(newCategoryId!=null){
			bundle.putString("category", newCategoryId);
		}
		
		bundle.putString("id", id);
		// These values are read back from the views just filled above, so this step has to follow
		// the setTextView calls.
		bundle.putString("name", tvname.getText().toString());
		bundle.putString("desc", tvdescription.getText().toString());
		bundle.putString("brand", tvbrand.getText().toString());
		bundle.putString("price", tvprice.getText().toString());
		
		if (online) {
			tvonline.setText("已上架,点击下架");
		}else{
			tvonline.setText("未上架，点击上架");
		}
		ActivityHelper.setRemoteImage(this, R.id.merchandise_info_image, newurl);


		ActivityHelper.setOnclickCallback(this, R.id.tx_user_profile_update_save, new ActivityHelper.ClickHandler() {
			@Override
			public void onClick() {
				requestMerchandiseUpdate();
			}
		});
		// Runs last so that the dialogs capture the text views' values after they have been filled
		// from the Intent.
		initUpdators();
	}
	
	
	private void initView(){
		Integer[] ids = new Integer[]{
			R.id.tv_right_image,
			R.id.tv_right_desc,
			R.id.tv_right_price,
			R.id.tv_right_brand,
			R.id.tv_right_category,
			R.id.tv_right_name,
		};
		// Applies the icon font to each right-hand arrow label in the ids array.
		for (int i = 0; i < ids.length; i++) {
			ActivityHelper.setTextViewFont(this, "fontawesome-webfont.ttf", ids[i]);
		}
		tvprice = (TextView) findViewById(R.id.tv_merchandise_info_price);
		tvdescription = (TextView)findViewById(R.id.et_merchandise_info_desc);
		tvbrand= (TextView)findViewById(R.id.et_merchandise_info_brand);
		tvname = (TextView)findViewById(R.id.et_merchandise_info_name);
		tvonline = (TextView) findViewById(R.id.tv_merchandise_info_online);
		btnmerchandisetdetailback = (ImageView)findViewById(R.id.btn_merchandise_info_back);
		tvcategory = (TextView) findViewById(R.id.et_merchandise_info_category);

		btnmerchandisetdetailback.setOnClickListener(this);
		
		// The chooser is bound to the image view. Its result comes back through onActivityResult.
		icd = new ImageChooserDialog(this, R.id.merchandise_info_image);
		
		rlonline = (RelativeLayout)findViewById(R.id.rl_merchandise_info_online_status);
		rlonline.setOnClickListener(this);
		ActivityHelper.setOnclickCallback(this, R.id.rl_merchandise_pic, new ActivityHelper.ClickHandler() {
			
			@Override
			public void onClick() {
				icd.show();
			}
		});
	}
	
	private void showOnlineDialog(){
		new CustomAlertDialog(this)
		.builder()
		.setTitle("上架商品")
		.setCancelable(true)
		.setContent("商品信息已填好,确定上架?")
		.setRightButton("确定",new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Posts the request before showing the progress dialog; afterRequest or
				// onRequestFailed closes it through cancelUI.
				online("true");
				showProgressDialog("正在上架...");
			}
		} )
		.setLeftButton("取消",new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
			}
		})
		.show();
		}
	/**
	 * Sends the item id and the wanted state as the string "true" or "false".
	 */
	private void online(String state){
		HTTPParams params = new HTTPParams();
		params.addParam("id", id);
		params.addParam("online", state);
		post(params, HTTPRestfulRequest.MERCHANDISE_ONLINE);
	}
	private void showOffLineDialog(){
		new CustomAlertDialog(this)
		.builder()
		.setTitle("下架商品")
		.setCancelable(true)
		.setContent("商品下架后将不可购买,确定下架?")
		.setRightButton("确定",new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Mirrors the online dialog, asking for the offline state instead.
				online("false");
				showProgressDialog("正在下架...");
			}
		} )
		.setLeftButton("取消",new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
			}
		})
		.show();
	}

	private void showProgressDialog(String str){
		dialog = new ProgressDialog(this);
		dialog.setMessage(str);
		// Touches outside the dialog do not close it while the request is pending. cancelUI closes
		// it on success of MERCHANDISE_ONLINE or on any failure.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	private void cancelUI(){
		// The null check covers failures that arrive before any progress dialog was shown, such as
		// a failed MERCHANDISE_UPDATE.
		if(dialog!=null)
		dialog.dismiss();
	}
	
	/**
	 * One Bundle instance is handed to every update dialog, so later puts for name, desc, brand,
	 * price or category change the same object each dialog holds.
	 */
	Bundle bundle = new Bundle();
	
	/**
	 * The id parameter hides the field of the same name. The click on rowId starts the dialog for
	 * that row.
	 */
	private TextValueUpdateDialog getTVUD(String id,int rowId,int textViewId,final Class<?> clazz,final int requestCode,String value,Bundle bundle ){
		// Declared final so the click handler below can capture it.
		final TextValueUpdateDialog  tvud = new TextValueUpdateDialog(this, id,textViewId, clazz,requestCode,value,bundle);
		ActivityHelper.setOnclickCallback(this, rowId, new ActivityHelper.ClickHandler() {
				@Override
				public void onClick() {
					tvud.start();
				
				}
			});
		return tvud;
			
		}
	private void initUpdators() {
		// Each call ties a row, the view it edits, the screen to open, its request code and the
		// current text together, for example the name row with INTENT_REQUEST_NAME.
		tvList.add(getTVUD(id,R.id.rl_merchandise_info_name,R.id.et_merchandise_info_name,
				MerchandiseUpdateNameActivity.class, INTENT_REQUEST_NAME,tvname.getText().toString(),bundle));
		tvList.add(getTVUD(id,R.id.rl_merchandise_info_desc,R.id.et_merchandise_info_desc,
				MerchandiseUpdateDescActivity.class, INTENT_REQUEST_DESC,tvdescription.getText().toString(),bundle));
		tvList.add(getTVUD(id,R.id.rl_merchandise_info_price,R.id.tv_merchandise_info_price,
				MerchandiseUpdatePriceActivity.class, INTENT_REQUEST_PRICE,tvprice.getText().toString(),bundle));
		tvList.add(getTVUD(id,R.id.rl_merchandise_info_brand,R.id.et_merchandise_info_brand,
				MerchandiseUpdateBrandActivity.class, INTENT_REQUEST_BRAND,tvbrand.getText().toString(),bundle));
		tvList.add(getTVUD(id,R.id.rl_merchandise_info_category,R.id.et_merchandise_info_category,
				MerchandiseUpdateCategoryActivity.class, INTENT_REQUEST_CATEGORY,tvcategory.getText().toString(),bundle));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results are not routed here by code: the image chooser and every update dialog are given
		// each RESULT_OK result together with its request code.
		if (resultCode == RESULT_OK) {
			icd.handleRequestEnd(requestCode, data, new ImageChooserDialog.FileReceiver() {
				
				@Override
				public void onFileReceived(String imageTmpPath) {
					newImage = imageTmpPath;
					// A newly picked image is uploaded at once, together with the current text
					// fields.
					requestMerchandiseUpdate();
				}
			});
			// The category screen hands back the chosen id beside its name; later updates send it.
			if (requestCode == INTENT_REQUEST_CATEGORY) {
				newCategoryId = data.getStringExtra("category");
				bundle.putString("category", newCategoryId);
			}
			// A dialog that recognises the result reports the value through onValue, which hands
			// it on to onReceiveValue.
			for (int i = 0; i < tvList.size(); i++) {
				TextValueUpdateDialog tvud = tvList.get(i);
				tvud.handleRequestEnd(requestCode, data, new TextValueUpdateDialog.ValueReceiver() {
					
					@Override
					public void onValue(int requestCode, String value) {
						onReceiveValue(requestCode, value);
					}
				});
			}
		}
	
	}
	
	public void onReceiveValue(int type, String value) {
		Intent data = new Intent();
		// RESULT_OK is set for every value received, before the type is checked, so even an
		// unmatched code marks the screen as changed.
		setResult(RESULT_OK, data);
		switch (type) {
		// Each case stores the value, copies it into the shared bundle and shows it; for example,
		// a price result with code 0x44 updates newPrice, the "price" key and the price view.
		case INTENT_REQUEST_NAME:
			newName = value;
			bundle.putString("name", newName);
			ActivityHelper.setTextView(this, R.id.et_merchandise_info_name, newName);
			break;
		case INTENT_REQUEST_DESC:
			newDesc = value;
			bundle.putString("desc", newDesc);
			ActivityHelper.setTextView(this, R.id.et_merchandise_info_desc, newDesc);
			break;
		case INTENT_REQUEST_BRAND:
			newBrand = value;
			bundle.putString("brand", newBrand);
			ActivityHelper.setTextView(this, R.id.et_merchandise_info_brand, newBrand);
			break;
		case INTENT_REQUEST_PRICE:
			newPrice = value;
			bundle.putString("price", newPrice);
			ActivityHelper.setTextView(this, R.id.tv_merchandise_info_price, newPrice);
			break;
		default:
			break;
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_merchandise_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any further action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	protected void requestMerchandiseUpdate() {
		HTTPParams params = new HTTPParams();
		params.addParam("id", id);
		// Sends what the views currently show rather than the new fields, so it relies on
		// onReceiveValue having written each value into its view.
		params.addParam("name", tvname.getText().toString());
		params.addParam("desc", tvdescription.getText().toString());
		params.addParam("brand", tvbrand.getText().toString());
		params.addParam("price", tvprice.getText().toString());
		// The category is only sent when an id is known, either from the Intent or from the
		// category screen.
		if(newCategoryId!=null){
			params.addParam("category", newCategoryId);
		}
		if (newImage != null) {
			Bitmap bitmap = getImage(newImage);
			File file = new File(newImage);
			if (file.exists()) {
				// re-encode the chosen image as JPEG in place before uploading it
				try {
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
					// JPEG quality 80 on the 0 to 100 scale overwrites the temporary file, so the
					// upload sends the re-encoded copy.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					bos.flush();
					bos.close();
					bitmap.recycle();
				} catch (IOException e) {
				}
				// The image is attached only when the temporary file exists; otherwise the update
				// goes out with text fields only.
				params.addFile("image", newImage);
			}
		}
		post(params, HTTPRestfulRequest.MERCHANDISE_UPDATE);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_merchandise_info_back:
			finish();
			onBackPressed();
			break;
		case R.id.rl_merchandise_info_online_status:
			// Chooses the confirmation dialog by the current state: an online item is offered
			// going offline, and the reverse.
			if (online) {
				showOffLineDialog();
			}else{
				showOnlineDialog();
			}
			break;
		default:
			break;
		}
	}
}
