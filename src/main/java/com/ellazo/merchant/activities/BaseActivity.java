package com.ellazo.merchant.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.ellazo.conf.AppConf;
import com.ellazo.merchant.network.HTTPAsyncTask;
import com.ellazo.merchant.network.HTTPAsyncTaskInterface;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRequest;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.storage.AppStorage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of every screen: posts requests to the backend and hands each reply back on the UI thread,
 * a null reply to onRequestFailed and any other to afterRequest.
 */
public class BaseActivity extends Activity implements HTTPAsyncTaskInterface {

	/**
	 * When true the back key does nothing on this screen.
	 */
	protected boolean ignoreBackKey = false;

	protected void post(HTTPParams params, int action) {
		HTTPRestfulRequest request = new HTTPRestfulRequest(AppConf.restfulUrl);
		new HTTPAsyncTask(this, request, params, action).execute();
	}

	@Override
	public void onPostExecute(int action, JSONObject json, JSONArray extra, Boolean handleError) {
		// Keeps the session of the last reply, so a new start of the app sends it again.
		AppStorage storage = AppStorage.getInstance(getApplicationContext());
		if (HTTPRequest.cookies != null && !HTTPRequest.cookies.equals(storage.getGlobal("Cookie"))) {
			storage.setGlobal("Cookie", HTTPRequest.cookies);
		}
		if (json == null) {
			onRequestFailed(action, json);
		} else {
			afterRequest(action, json, extra);
		}
	}

	protected void afterRequest(int action, JSONObject json, JSONArray extra) {
	}

	protected void onRequestFailed(int action, JSONObject json) {
		Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
		onRequestFailed(action);
	}

	protected void onRequestFailed(int action) {
	}

	public void back() {
		finish();
	}

	@Override
	public void onBackPressed() {
		if (!ignoreBackKey) {
			super.onBackPressed();
		}
	}

	/**
	 * Opens the screen on top, closing whatever stood above an instance of it already running.
	 */
	public void showSingletonActivity(Activity activity, Class<?> cls) {
		Intent intent = new Intent(activity, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	public Bitmap getImage(String path) {
		return BitmapFactory.decodeFile(path);
	}

	protected boolean notEmpty(String str) {
		return str != null && !str.isEmpty();
	}
}
