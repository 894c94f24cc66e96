/*
 * Collects a new item's name, brand, description, price, category and optional picture, and posts
 * them as MERCHANDISE_ADD. onCreate builds the views and requests the first page of categories.
 * The CATEGORY_LIST reply fills a spinner, whose selection writes the category id into category.
 * onActivityResult stores the picked image path in filename. Tapping add shows a progress dialog
 * and reads the edit texts. requestMerchandiseAdd adds only the non-empty optional fields,
 * recompresses the picture in place and posts. A successful reply closes the screen with
 * RESULT_OK, while onRequestFailed dismisses the dialog.
 */
package com.ellazo.merchant.activities.merchandise;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.app.AppManager;
import com.ellazo.merchant.models.CategoryList;
import com.ellazo.merchant.models.Merchandise;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;
import com.ellazo.merchant.ui.ImageChooserDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form for adding a merchandise item. Categories are loaded with CATEGORY_LIST and the item is
 * posted with MERCHANDISE_ADD. On success the screen returns RESULT_OK.
 */
public class MerchandiseAddActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = MerchandiseAddActivity.class
			.getSimpleName();

	/**
	 * Reused for each MERCHANDISE_ADD reply; its isSuccess decides whether the screen closes.
	 */
	Merchandise merchandise = new Merchandise();
	CategoryList categoryList = new CategoryList();

	ImageChooserDialog icd;

	private EditText etName;

	private Button btnAdd;

	ProgressDialog dialog;

	private ImageView ivBack;

	private Spinner spinner;
	/**
	 * Display names and ids taken from the same CATEGORY_LIST reply; the spinner shows
	 * categoryArr, and a selected position is looked up in categoryIdArr.
	 */
	private String[] categoryArr;
	private ArrayAdapter<String> adapter;
	private String[] categoryIdArr;
	/**
	 * Selected category id, null until the spinner reports a selection; a null or empty value is
	 * left out of the request.
	 */
	String category;
	/**
	 * Path of the picked image, null until the chooser returns one; a later pick replaces it.
	 */
	String filename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchandise_add);
		AppManager.getAppManager().addActivity(this);

		// 初始化视图
		initView();

		// Only page 1 is requested, so the spinner lists just the categories on that page.
		requestCategories(1);
	}

	private void initView() {

		ivBack = (ImageView) findViewById(R.id.iv_add_merchandise_back);
		ivBack.setOnClickListener(this);

		// 初始化拍照的实例对象
		icd = new ImageChooserDialog(this, R.id.iv_merchandise_add_image);

		// 商品名称
		etName = (EditText) findViewById(R.id.et_merchandise_add_name);

		// 添加
		btnAdd = (Button) findViewById(R.id.merchandise_add_btn);
		btnAdd.setOnClickListener(this);

		spinner = (Spinner) findViewById(R.id.spinner_category);

		// 名字不为空的时候，提交按钮才可用
		EditText[] ets = { etName };
		ActivityHelper.setInputEnabled(ets, btnAdd);

		ActivityHelper.setOnclickCallback(this, R.id.iv_merchandise_add_image,
				new ActivityHelper.ClickHandler() {
					@Override
					public void onClick() {
						icd.show();
					}
				});

	}

	private void updateCategoryList() {
		// A null array leaves the spinner as it was, with no adapter and no selection listener.
		if (categoryArr != null) {
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, categoryArr);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		}
	}

	/** page begin at 1 */
	private void requestCategories(int page) {
		// For example, requestCategories(0) or requestCategories(-3) sends page "1".
		if (page < 1) {
			page = 1;
		}
		HTTPParams params = new HTTPParams();
		params.addParam("page", String.valueOf(page));
		post(params, HTTPRestfulRequest.CATEGORY_LIST);
	}

	/********************************* UI AND EVENT *************************/
	private void showProgressDialog() {
		dialog = new ProgressDialog(MerchandiseAddActivity.this);
		dialog.setMessage("正在添加添加,请稍候...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void cancelUI() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/*********************************** END ******************************/

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_add_merchandise, menu);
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

	/********************************* REQUEST AND RESPONSE *****************************/

	@Override
	protected void onRequestFailed(int action, JSONObject info) {
		super.onRequestFailed(action, info);
		cancelUI();
	}

	@Override
	protected void afterRequest(int action, JSONObject info, JSONArray array) {
		switch (action) {
		case HTTPRestfulRequest.MERCHANDISE_ADD:
			merchandise.parseJSON(info);
			// Dismissing the dialog and setting RESULT_OK happen only here; an unsuccessful reply
			// leaves the screen open.
			if (merchandise.isSuccess()) {
				cancelUI();
				setResult(RESULT_OK, new Intent());
				finish();
			}
			break;
		case HTTPRestfulRequest.CATEGORY_LIST:
			categoryList.parseJSON(info);
			// Both arrays are replaced together before the spinner is rebuilt, so a position is
			// never looked up in ids from a different reply.
			categoryArr = categoryList.parseCategoryArr(info);
			categoryIdArr = categoryList.parseCategoryIdArr(info);
			updateCategoryList();
			break;
		}
	}

	protected void sendAddNewMerchandise() {
		String name = ActivityHelper.getEditText(this, R.id.et_merchandise_add_name);
		String brand = ActivityHelper.getEditText(this, R.id.et_merchandise_add_brand);
		String desc = ActivityHelper.getEditText(this, R.id.et_merchandise_add_desc);
		String price = ActivityHelper.getEditText(this, R.id.et_merchandise_add_price);

		// Only name is checked here. The other values are filtered one by one in
		// requestMerchandiseAdd, while category and filename come from fields set earlier by the
		// spinner and the chooser.
		if (name != null) {
			requestMerchandiseAdd(name, brand, desc, category, price, filename);
		}
	}

	protected void requestMerchandiseAdd(String name, String brand,
			String desc, String category, String price, String filename) {
		HTTPParams params = new HTTPParams();
		params.addParam("name", name);
		// Each optional field is sent only when it is non-null and not "", so a blank brand is
		// simply absent from the request.
		if (notEmpty(brand)) {
			params.addParam("brand", brand);
		}
		if (notEmpty(desc)) {
			params.addParam("desc", desc);
		}
		if (notEmpty(category)) {
			params.addParam("category", category);
		}
		if (notEmpty(price)) {
			params.addParam("price", price);
		}
		if (notEmpty(filename)) {

			// The picked file is rewritten in place as a JPEG at quality 80 before it is attached,
			// so the upload sends the recompressed bytes rather than the original ones.
			Bitmap bm = getImage(filename);

			// 文件是一个文件，不是一个图片，
			File file = new File(filename);
			if (file.exists()) {
				try {
					BufferedOutputStream bos = null;
					bos = new BufferedOutputStream(new FileOutputStream(file));
					bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);// 80质量
					bos.flush();
					bos.close();
					// Recycled once it is written, because the bitmap is not used after
					// compression.
					bm.recycle();
				} catch (IOException e) {
				}
			}
			// Attached by path whether or not the rewrite above ran.
			params.addFile("image", filename);
		}
		post(params, HTTPRestfulRequest.MERCHANDISE_ADD);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; any other result leaves filename as it was.
		switch (resultCode) {
		case RESULT_OK:
			icd.handleRequestEnd(requestCode, data, new ImageChooserDialog.FileReceiver() {
				@Override
				public void onFileReceived(String filename) {
					MerchandiseAddActivity.this.filename = filename;
				}
			});
			break;
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.iv_add_merchandise_back:
			finish();
			super.onBackPressed();
			break;
		// 提交
		case R.id.merchandise_add_btn:
			// Shown before sending, so the MERCHANDISE_ADD reply or onRequestFailed has a dialog
			// to dismiss.
			showProgressDialog();
			sendAddNewMerchandise();
			break;
		}
	}

	// inner class ------------------------------------

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// position indexes categoryIdArr, which has the same order as the names shown in the
			// spinner.
			category = categoryIdArr[position];
			Log.d("MERCHANDISE_LIST", "category" + category);
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

}
