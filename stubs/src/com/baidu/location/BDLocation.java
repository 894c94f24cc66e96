// Stand-in for the Baidu location SDK: one position fix, taken from an Android Location.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final Location location;

	BDLocation(Location location) {
		this.location = location;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return location.getAccuracy();
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}
}
