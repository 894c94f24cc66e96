// Stand-in for the Baidu map SDK: a change to apply to the map, here always a whole new status.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	final MapStatus mapStatus;

	MapStatusUpdate(MapStatus mapStatus) {
		this.mapStatus = mapStatus;
	}
}
