/*
 * Shows a Baidu map with the device position and centres it once, either on the saved shop
 * position or on the first location fix. After each pan, the map centre is kept as the candidate
 * shop position. onCreate initialises the SDK and lays out the views. initView sends the
 * LOCATION_INFO request, and then the location client is started. The listener's first fix reads
 * lastLatitude and lastLongitude, so the saved position wins only if its reply has already been
 * handled. The update tap posts currentLl as LOCATION_UPDATE behind a progress dialog, which
 * afterRequest or onRequestFailed dismisses.
 */
package com.ellazo.merchant.activities.location;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.models.BaseModel;
import com.ellazo.merchant.models.Location;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the merchant set the shop position by panning the map: the map centre after a pan becomes
 * the new position (LOCATION_UPDATE). The saved position is fetched with LOCATION_INFO.
 */
public class MerchantLocationActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = MerchantLocationActivity.class
			.getSimpleName();

	MapView mMapView;
	BaiduMap mBaiduMap;

	ProgressDialog dialog;

	private ImageView ivBack;
	private TextView tvUpdate;

	// UI相关
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	BitmapDescriptor mCurrentMarker;
	private MyLocationConfiguration.LocationMode mCurrentMode;

	// 定位相关
	LocationClient mLocClient;

	/**
	 * Created with the activity so it can be registered in onCreate; as an inner class it reads
	 * the map fields and isFirstLoc directly.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Map centre after the last finished pan; null until the first status change finishes, and the
	 * update tap does nothing while it is null.
	 */
	LatLng currentLl;

	/**
	 * Cleared on the first fix so that later fixes, arriving about every second, only move the
	 * location marker and never re-centre the map.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	Location location = new Location();

	/**
	 * Saved shop coordinates as strings from the LOCATION_INFO reply; both stay null until that
	 * reply is handled.
	 */
	private String lastLatitude;
	private String lastLongitude;

	MapStatus mapStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because inflating the layout creates the MapView, which
		// needs the SDK initialised.
		SDKInitializer.initialize(getApplicationContext());

		setContentView(R.layout.activity_merchant_location);

		// Also sends the LOCATION_INFO request, so its reply races with the first location fix
		// from the client started below.
		initView();

		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);

		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms; only the first one centres the map.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);

		mLocClient.start();
	}

	@Override
	protected void onRequestFailed(int action, JSONObject info) {
		super.onRequestFailed(action, info);
		// Dismisses the update dialog so that a failed update leaves the screen open for another
		// try.
		cancelUI();
	}

	@Override
	protected void afterRequest(int action, JSONObject info, JSONArray array) {
		switch (action) {

		// LOCATION_UPDATE: the screen closes only when the reply reports success; otherwise the
		// dialog is dismissed and the merchant stays here.
		case HTTPRestfulRequest.LOCATION_UPDATE:
			cancelUI();
			if (BaseModel.isSuccess(info)) {
				// 跳回商家中心界面
				finish();
				super.onBackPressed();
			}
			break;
		// LOCATION_INFO gives the saved shop position. It is used only if it arrives before the first
		// location fix; after that the map has already been centred.
		case HTTPRestfulRequest.LOCATION_INFO:
			location.parseJSON(info);
			lastLatitude = location.latitude;
			lastLongitude = location.longitude;
			break;
		}
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.btn_location_back);
		ivBack.setOnClickListener(this);

		tvUpdate = (TextView) findViewById(R.id.tv_location_update);
		tvUpdate.setOnClickListener(this);

		// 地方标注红色图标
		Toast.makeText(this, "用红色图标标注店铺位置", Toast.LENGTH_SHORT).show();

		requestMerchantLocation();

	}

	private void showProgressDialog() {
		dialog = new ProgressDialog(MerchantLocationActivity.this);
		dialog.setMessage("正在更新店铺位置...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void cancelUI() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 点击"修改"和"返回"事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_location_back:
			// 跳回商家中心界面
			finish();
			super.onBackPressed();
			break;
		case R.id.tv_location_update:
			if (currentLl != null) {
				showProgressDialog();
				updatePosition();
			}
			break;
		}
	}

	/**
	 * 更新位置
	 */
	private void updatePosition() {
		HTTPParams params = new HTTPParams();
		// The coordinates come from the map centre, not from the device fix, in the bd09ll system
		// set on the client option, and are sent as decimal strings.
		params.addParam("latitude", String.valueOf(currentLl.latitude));
		params.addParam("longitude", String.valueOf(currentLl.longitude));
		post(params, HTTPRestfulRequest.LOCATION_UPDATE);
	}

	/**
	 * True for any non-null string other than ""; a single space counts as non-empty.
	 */
	public boolean notEmpty(String val) {
		return val != null && !"".equals(val);
	}

	/**
	 * 商家当前店铺GPS位置
	 */
	private void requestMerchantLocation() {
		HTTPParams params = new HTTPParams();
		post(params, HTTPRestfulRequest.LOCATION_INFO);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();

			mBaiduMap.setMyLocationData(locData);

			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll;

				// Both saved strings must be present and parse as decimal numbers. For example,
				// "39.9" and "116.4" centre the map on that saved point, while a missing value
				// falls back to this fix.
				if (notEmpty(lastLatitude) && notEmpty(lastLongitude)) {
					ll = new LatLng(Double.parseDouble(lastLatitude),
							Double.parseDouble(lastLongitude));
				} else {
					ll = new LatLng(location.getLatitude(),
							location.getLongitude());
				}

				// The target decides where the map centres; the zoom is fixed at 20 whichever
				// source supplied the target.
				MapStatus mapStatus = new MapStatus.Builder().target(ll).zoom(20) // 设置缩放级别
						.build();

				// Registered before the status is applied, so a finish callback from this first
				// move can already set currentLl.
				mBaiduMap
						.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

							@Override
							public void onMapStatusChangeStart(MapStatus status) {
								// 不需要进行任何动作
							}

							@Override
							public void onMapStatusChangeFinish(MapStatus status) {
								// Reads the centre from mBaiduMap rather than from the status
								// argument. For example, after the pin is panned onto a new spot,
								// that centre becomes what updatePosition sends.
								currentLl = mBaiduMap.getMapStatus().target;
								Log.d("Location", "Location:"
										+ currentLl.latitude + ","
										+ currentLl.longitude);
							}

							@Override
							public void onMapStatusChange(MapStatus status) {

							}
						});

				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(mapStatus);

				// Sets the status at once, then animates the same update; both target the same
				// centre and zoom.
				mBaiduMap.setMapStatus(mapStatusUpdate);

				mBaiduMap.animateMapStatus(mapStatusUpdate);

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}

	}

	@Override
	protected void onPause() {
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {

		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// 在activity执行onDestroy时执行mMapView. onDestroy ()，实现地图生命周期管理
		mMapView.onDestroy();
		// The location client was stopped first; clearing the view here is what the listener's
		// null check relies on for any fix delivered late.
		mMapView = null;
		super.onDestroy();
	}
}
