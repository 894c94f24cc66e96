// Stand-in for the Baidu map SDK: settings of the location layer; only the mode type is used.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
	}
}
