/*
 * Home screen from which each part of the merchant app is opened. onCreate registers the screen
 * with AppManager, starts a Umeng update check, then initView applies an icon font to the tile
 * glyphs and makes each tile open its activity on touch. After that umengInit sets up Umeng
 * sharing, and a parameterless MERCHANT_PROFILE request is posted. Its reply fills the Merchant
 * model and writes the merchant's name into the header. The "more" icon builds a popup that offers
 * an about screen, a manual update check and a feedback screen.
 */
package com.ellazo.merchant.activities.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.AboutActivity;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.activities.barcode.BarcodeListActivity;
import com.ellazo.merchant.activities.category.CategoryListActivity;
import com.ellazo.merchant.activities.location.MerchantLocationActivity;
import com.ellazo.merchant.activities.merchandise.MerchandiseListActivity;
import com.ellazo.merchant.activities.merchant.MerchantProfileActivity;
import com.ellazo.merchant.activities.order.OrderListActivity;
import com.ellazo.merchant.activities.subscription.SubscriptionListActivity;
import com.ellazo.merchant.app.AppManager;
import com.ellazo.merchant.models.Merchant;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;
import com.ellazo.utilities.UMeng;
import com.ellazo.utilities.camera.BarcodeCaptureActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserHomeActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "UserHomeActivity";
	private ImageView ivMore;

	View viewBarcode;

	boolean updated = false;

	Location location;
	UMeng umeng;
	Merchant merchant = new Merchant();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_user_home);
		UmengUpdateAgent.update(this);
		initView();
		umengInit();
		// Clears the base class's ignoreBackKey flag for this screen.
		ignoreBackKey = false;
		requestProfile();
	}

	private void umengInit() {
		umeng = new UMeng(this);
		umeng.initShare();
	}

	protected void requestProfile() {
		HTTPParams params = new HTTPParams();
		// The profile request needs no parameters.
		post(params, HTTPRestfulRequest.MERCHANT_PROFILE);
	}

	protected void initView() {
		ivMore = (ImageView) findViewById(R.id.iv_home_more);
		ivMore.setOnClickListener(this);

		// Each of these views gets the font file applied, so its text renders as an icon glyph.
		Integer[] ids = { R.id.user_home_icon_scan, R.id.user_home_icon_barcode, R.id.user_home_icon_merchandise,
				R.id.user_home_icon_location, R.id.user_home_icon_user_profile,
				R.id.user_home_icon_merchant_profile, R.id.user_home_icon_order, R.id.user_home_icon_subscription,
				R.id.user_home_icon_category };

		for (int i = 0; i < ids.length; i++) {
			ActivityHelper.setTextViewFont(this, "fontawesome-webfont.ttf", ids[i]);
		}
		// Each included tile opens the given activity when touched, with a scale animation.
		ActivityHelper.setOnTouchActivityWithScaleAnimation(this, R.id.inc_barcode, BarcodeListActivity.class);
		ActivityHelper.setOnTouchActivityWithScaleAnimation(this, R.id.inc_merchandise, MerchandiseListActivity.class);
		ActivityHelper.setOnTouchActivityWithScaleAnimation(this, R.id.inc_user_profile, UserProfileActivity.class);
		ActivityHelper.setOnTouchActivityWithScaleAnimation(this, R.id.inc_merchant_profile,
				MerchantProfileActivity.class);
		ActivityHelper.setOnTouchActivityWithScaleAnimation(this, R.id.inc_location, MerchantLocationActivity.class);
		ActivityHelper.setOnTouchActivityWithScaleAnimation(this, R.id.inc_scanner, BarcodeCaptureActivity.class);
		ActivityHelper.setOnTouchActivityWithScaleAnimation(this, R.id.inc_order, OrderListActivity.class);
		ActivityHelper.setOnTouchActivityWithScaleAnimation(this, R.id.inc_subscription_statistics,
				SubscriptionListActivity.class);
		ActivityHelper.setOnTouchActivityWithScaleAnimation(this, R.id.inc_category, CategoryListActivity.class);
	}

	@Override
	protected void afterRequest(int action, JSONObject json, JSONArray extra) {
		switch (action) {
		case HTTPRestfulRequest.MERCHANT_PROFILE:
			// Parsing must come before updateProfile, which reads merchant.name.
			merchant.parseJSON(json);
			Log.d(TAG, "json:" + json);
			updateProfile();
			break;
		}
		// Logs every reply, including actions other than MERCHANT_PROFILE.
		Log.d(TAG, "HTTP AFTER REQUEST:" + json.toString());
	}

	/* 初始化弹出的popupwindow */
	@SuppressWarnings("deprecation")
	private void initPopupWindow() {
		View contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popupwindow_home_more, null);

		// A new popup is built on each tap of the more icon, with its listeners bound to this
		// instance.
		final PopupWindow popupWindow = new PopupWindow(contentView);

		popupWindow.setContentView(contentView);
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

		// Focusable and outside-touchable together with a background drawable let a touch outside
		// the popup or the back key dismiss it.
		ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(colorDrawable);

		popupWindow.setAnimationStyle(R.style.AnimationPreview);
		// Drops down directly under the more icon, with no offset.
		popupWindow.showAsDropDown(ivMore, 0, 0);

		RelativeLayout rlAbout = (RelativeLayout) contentView.findViewById(R.id.rl_home_more_about);
		RelativeLayout rlUpdate = (RelativeLayout) contentView.findViewById(R.id.rl_home_more_update);
		RelativeLayout rlFeedback = (RelativeLayout) contentView.findViewById(R.id.rl_home_more_feedback);
		rlAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				startActivity(new Intent(UserHomeActivity.this, AboutActivity.class));
			}
		});
		rlUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The listener is set before forceUpdate so that this manual check reports its
				// result here; status values other than 0 to 3 show nothing.
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

					@Override
					public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
						switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(UserHomeActivity.this, updateInfo);
							break;
						case 1: // has no update
							Toast.makeText(UserHomeActivity.this, "已经是最新版本", Toast.LENGTH_SHORT).show();
							break;
						case 2: // none wifi
							Toast.makeText(UserHomeActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
							break;
						case 3: // time out
							Toast.makeText(UserHomeActivity.this, "超时", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
				UmengUpdateAgent.forceUpdate(UserHomeActivity.this);

			}
		});
		rlFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// A new feedback agent is made on each tap and opens the feedback screen.
				FeedbackAgent agent = new FeedbackAgent(UserHomeActivity.this);
				agent.startFeedbackActivity();
			}
		});
	}

	public void updateProfile() {
		// Shows merchant.name, which is filled only after the profile reply has been parsed.
		ActivityHelper.setTextView(this, R.id.tv_user_home_merchant, merchant.name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//home界面更多按钮
		case R.id.iv_home_more:
			initPopupWindow();
			break;
		default:
			break;
		}
	}
}
