/*
 * Builds the about screen. It registers itself with AppManager, then fills two text views with the
 * app name and the installed version. Tapping the back image closes it.
 */
package com.ellazo.merchant.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ellazo.merchant.R;
import com.ellazo.merchant.app.AppManager;
import com.ellazo.merchant.ui.ActivityHelper;

/**
 * Shows the app's name and the version of the installed package.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_about_back);
		ivBack.setOnClickListener(this);
		ActivityHelper.setTextView(this, R.id.tv_tian, getString(R.string.app_name));
		ActivityHelper.setTextView(this, R.id.tv_title, getVersionName());
	}

	/**
	 * Reads versionName from the package info of this app's own package; a NameNotFoundException
	 * gives an empty title instead of a crash.
	 */
	private String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_about_back:
			finish();
			break;
		default:
			break;
		}
	}
}
