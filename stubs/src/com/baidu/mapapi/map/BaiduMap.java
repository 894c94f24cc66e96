// Stand-in for the Baidu map SDK's map: keeps the status it is given and reports each change to
// its listener, as the real map does once it has moved. No location layer is drawn.
package com.baidu.mapapi.map;

public class BaiduMap {

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private MapStatus mapStatus;
	private OnMapStatusChangeListener listener;

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		this.listener = listener;
	}

	public void setMapStatus(MapStatusUpdate update) {
		moveTo(update.mapStatus);
	}

	/**
	 * Moves at once; the end state is the same as after an animation.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		moveTo(update.mapStatus);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	private void moveTo(MapStatus status) {
		if (listener != null) {
			listener.onMapStatusChangeStart(mapStatus);
		}
		mapStatus = status;
		if (listener != null) {
			listener.onMapStatusChange(status);
			listener.onMapStatusChangeFinish(status);
		}
	}
}
