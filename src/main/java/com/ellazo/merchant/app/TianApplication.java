/*
 * Android application object that keeps a static handle to itself, opens AppStorage when created
 * and copies any saved "Cookie" value into HTTPRequest.cookies, so requests made after start-up
 * carry the stored session.
 */
package com.ellazo.merchant.app;

import android.app.Application;
import android.util.Log;

import com.ellazo.merchant.network.HTTPRequest;
import com.ellazo.storage.AppStorage;
import com.umeng.analytics.MobclickAgent;

public class TianApplication extends Application {
	private static final String TAG = "TianApplication";
	public static TianApplication instance = null;

	public AppStorage appStorage;

	public static TianApplication getInstance() {
		if (instance == null){
			instance = new TianApplication();
			MobclickAgent.updateOnlineConfig(instance);  //初始化友盟
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getInstance hands back this object instead of building one of its own.
		instance = this;
		appStorage = AppStorage.getInstance(getApplicationContext());

		String Cookies = appStorage.getGlobal("Cookie");
		if(Cookies != null) {
			Log.d(TAG, "App"+ Cookies);
			HTTPRequest.cookies = Cookies;
		}
	}

}
