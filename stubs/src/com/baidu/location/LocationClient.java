// Stand-in for the Baidu location SDK's client: while started, hands each fix of Android's GPS
// provider to its listener.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class LocationClient {
	private final LocationManager locationManager;
	private BDLocationListener listener;
	private LocationClientOption option = new LocationClientOption();

	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (listener != null) {
				listener.onReceiveLocation(new BDLocation(location));
			}
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Asks the GPS provider for a fix every scan span, delivered on the main thread.
	 */
	public void start() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0,
				gpsListener, Looper.getMainLooper());
	}

	public void stop() {
		locationManager.removeUpdates(gpsListener);
	}
}
